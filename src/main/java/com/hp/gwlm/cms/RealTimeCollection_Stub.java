/*
 * Client-side proxy for the remote collection: shutdown and update are forwarded through the
 * RemoteRef given at construction. The static initializer resolves both Method objects from
 * DataCollection once, and each call passes its argument array and a fixed long to
 * RemoteRef.invoke.
 */
package com.hp.gwlm.cms;

import com.hp.gwlm.common.ResourceDomainDescriptor;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RealTimeCollection_Stub extends RemoteStub implements
        DataCollection, Remote {

    private static final long serialVersionUID = 2;

    private static Method $method_shutdown_0;

    private static Method $method_update_1;

    /**
     * Class objects cached by the static initializer so each is loaded through loadClass at most
     * once.
     */
    static Class dataCollectionClass;

    static Class rddClass;

    static Class rddArrayClass;

    static {
        // A missing method becomes NoSuchMethodError, so class initialization fails and the stub
        // cannot be used.
        try {
            java.lang.Class cl = (dataCollectionClass != null ? dataCollectionClass
                    : (dataCollectionClass = loadClass("com.hp.gwlm.cms.DataCollection")));
            $method_shutdown_0 = cl.getMethod("shutdown",
                    new java.lang.Class[] { (rddClass != null ? rddClass
                            : (rddClass = loadClass("com.hp.gwlm.common.ResourceDomainDescriptor"))) });
            // The update parameter type is found by the JVM binary name of an array of
            // ResourceDomainDescriptor.
            $method_update_1 = (dataCollectionClass != null ? dataCollectionClass
                    : (dataCollectionClass = loadClass("com.hp.gwlm.cms.DataCollection")))
                    .getMethod(
                            "update",
                            new java.lang.Class[] { (rddArrayClass != null ? rddArrayClass
                                    : (rddArrayClass = loadClass("[Lcom.hp.gwlm.common.ResourceDomainDescriptor;"))) });
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    // constructors
    public RealTimeCollection_Stub(RemoteRef ref) {
        super(ref);
    }

    // methods from remote interfaces

    // implementation of shutdown(ResourceDomainDescriptor)
    public void shutdown(ResourceDomainDescriptor $param_ResourceDomainDescriptor_1)
            throws RemoteException {
        try {
            ref.invoke(this, $method_shutdown_0,
                    new java.lang.Object[] { $param_ResourceDomainDescriptor_1 },
                    4542021613544167527L);
        } catch (RuntimeException e) {
            // RuntimeException and RemoteException pass through unchanged; any other checked
            // exception is wrapped in UnexpectedException, as only RemoteException is declared.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of update(ResourceDomainDescriptor[])
    public void update(ResourceDomainDescriptor[] $param_arrayOf_ResourceDomainDescriptor_1)
            throws RemoteException {
        try {
            ref.invoke(this, $method_update_1,
                    new java.lang.Object[] { $param_arrayOf_ResourceDomainDescriptor_1 },
                    -7145841369951893168L);
        } catch (RuntimeException e) {
            // Same exception mapping as shutdown.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /* methods for supporting the RMI runtime. */

    static java.lang.Class loadClass(String $param_classname_1) {
        try {
            // A missing class becomes NoClassDefFoundError carrying the original message.
            return java.lang.Class.forName($param_classname_1);
        } catch (java.lang.ClassNotFoundException $ex) {
            throw new java.lang.NoClassDefFoundError($ex.getMessage());
        }
    }
}
