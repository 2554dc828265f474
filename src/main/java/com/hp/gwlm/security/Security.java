package com.hp.gwlm.security;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * gWLM's access to RMI: binds the exported remote objects in an RMI
 * registry on the port of a SecurityPort (CmsPort, NodePort) and looks
 * them up on this or another host. Also gives the key store, trust store
 * and pass phrase set in the CMS properties for SSL connections.
 */
public class Security {

    /** Property naming the key store file */
    public static final String KEYSTORE_PROPERTY =
        "com.hp.gwlm.security.keyStore";

    /** Property naming the trust store file */
    public static final String TRUSTSTORE_PROPERTY =
        "com.hp.gwlm.security.trustStore";

    /** Property holding the pass phrase of the key and trust stores */
    public static final String PASSPHRASE_PROPERTY =
        "com.hp.gwlm.security.passPhrase";

    /** Registries created in this JVM; keys are Integer ports */
    private static Map registries = new HashMap();

    /**
     * Only static methods; never instantiated.
     */
    private Security() {}

    /**
     * Bind (or rebind) a remote object under the given name in the
     * registry on the given port, creating that registry in this JVM if
     * this JVM has none on that port yet.
     */
    public static void bind(String name, Remote obj, SecurityPort port)
        throws RemoteException, SecurityException
    {
        // Rebind replaces any existing binding, so binding again after a restart does not fail on
        // a taken name.
        getRegistry(getPort(port), true).rebind(name, obj);
    }

    /**
     * Remove the binding of the name from the registry on the given port
     * of this host.
     */
    public static void unbind(String name, SecurityPort port)
        throws RemoteException, NotBoundException, SecurityException
    {
        // Without create, this uses this JVM's registry if it made one, or else a registry run by
        // another process on this host.
        getRegistry(getPort(port), false).unbind(name);
    }

    /**
     * @return true if the name is bound in the registry on the given
     *         port of this host
     */
    public static boolean isBound(String name, SecurityPort port)
        throws RemoteException, SecurityException
    {
        // Matches the name exactly, including case.
        String[] names = getRegistry(getPort(port), false).list();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Look up a remote object in the registry on the given port of this
     * host.
     */
    public static Remote lookup(String name, SecurityPort port)
        throws RemoteException, NotBoundException, SecurityException
    {
        // A registry stub from LocateRegistry.getRegistry does not connect until this call, so an
        // unreachable registry fails here.
        return getRegistry(getPort(port), false).lookup(name);
    }

    /**
     * Look up a remote object in the registry on the given port of the
     * given host.
     */
    public static Remote lookup(String host, String name, SecurityPort port)
        throws RemoteException, NotBoundException, SecurityException
    {
        // References to other hosts are never cached in the registry map.
        return LocateRegistry.getRegistry(host, getPort(port)).lookup(name);
    }

    /**
     * @return the path of the key store (property
     *         com.hp.gwlm.security.keyStore of the CMS properties)
     */
    public static String getKeyStorePath() {
        return getSetting(KEYSTORE_PROPERTY,
                          Utils.getGwlmEtc() + "/security/gwlm.keystore");
    }

    /**
     * @return the path of the trust store (property
     *         com.hp.gwlm.security.trustStore of the CMS properties)
     */
    public static String getTrustStorePath() {
        return getSetting(TRUSTSTORE_PROPERTY,
                          Utils.getGwlmEtc() + "/security/gwlm.truststore");
    }

    /**
     * @return the pass phrase of the key and trust stores (property
     *         com.hp.gwlm.security.passPhrase of the CMS properties);
     *         empty if none is set
     */
    public static String getPassPhrase() {
        return getSetting(PASSPHRASE_PROPERTY, "");
    }

    /**
     * An unreadable properties file is logged at FINEST only, and the default is returned, the
     * same as for an unset property.
     */
    private static String getSetting(String property, String defaultValue) {
        String value = null;
        try {
            value = Utils.getGwlmProperty(Utils.CMS, property);
        } catch (IOException e) {
            Log.log(Level.FINEST, e);
        }
        return (value == null) ? defaultValue : value;
    }

    /**
     * Wraps PropertyException in this package's SecurityException, not java.lang's, so callers
     * handle one exception type.
     */
    private static int getPort(SecurityPort port) throws SecurityException {
        try {
            return port.get();
        } catch (PropertyException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * @param port the registry port
     * @param create whether to create the registry in this JVM if this
     *        JVM has none on that port
     * @return the registry of this JVM on the port, if any (or a newly
     *         created one); else a reference to the registry on the port
     *         of this host
     */
    private static synchronized Registry getRegistry(int port, boolean create)
        throws RemoteException
    {
        // Integer keys compare by value, so any boxing of the same port finds the entry.
        Integer key = new Integer(port);
        Registry registry = (Registry) registries.get(key);
        if (registry != null) {
            return registry;
        }
        if (!create) {
            return LocateRegistry.getRegistry(port);
        }
        registry = LocateRegistry.createRegistry(port);
        registries.put(key, registry);
        return registry;
    }
}
