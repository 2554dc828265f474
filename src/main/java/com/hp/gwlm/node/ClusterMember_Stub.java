/*
 * Client-side Java RMI proxy for a cluster member. Each public method packs its arguments into an
 * Object array and forwards the call through the inherited RemoteRef, together with a reflected
 * Method and a fixed long identifier. The static initializer resolves every Method once from
 * either the ResourceDomainMgr or the ClusterMemberOps interface, and every call depends on that
 * block having completed. Replies come back as Object and are cast or unboxed to the declared
 * return type. RuntimeException, RemoteException and, where a method declares it, NodeException
 * pass through unchanged; any other exception is wrapped in UnexpectedException.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.RemoteObserver;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Implements both remote interfaces, so one stub instance serves callers that hold it as a
 * ResourceDomainMgr and callers that hold it as a ClusterMemberOps.
 */
public final class ClusterMember_Stub extends RemoteStub implements ResourceDomainMgr, ClusterMemberOps, Remote {
    /**
     * Holds the reflected addObserver method, set in the static initializer; like the other
     * $method_ fields, it is handed to ref.invoke so the remote reference knows which operation to
     * run.
     */
    private static Method $method_addObserver_0;
    /**
     * Pins the serialization version of this stub, which is Serializable through RemoteObject, so
     * a stub written by one JVM can be read by another JVM that has a matching class.
     */
    private static final long serialVersionUID = 2;
    private static Method $method_destruct_1;
    private static Method $method_getRDD_2;
    private static Method $method_flushLocalDataCache_3;
    private static Method $method_nextSamples_4;
    private static Method $method_rejoin_5;
    private static Method $method_moveProcessesToWorkload_6;
    private static Method $method_assemble_7;
    private static Method $method_getWarnings_8;
    private static Method $method_ping_9;
    private static Method $method_deleteObserver_10;
    private static Method $method_setCacheProperties_11;
    private static Method $method_reduceSize_12;
    private static Method $method_increaseSize_13;
    private static Method $method_doDestruct_14;
    private static Method $method_applyOp_15;
    private static Method $method_apply_16;
    /**
     * These fields form a lazily filled Class cache. Each expression in the static block reads the
     * field first and calls class$ only while it is still null, so each name is loaded through
     * Class.forName at most once.
     */
    static Class class$com$hp$gwlm$node$ResourceDomainMgr;
    static Class class$com$hp$gwlm$util$RemoteObserver;
    static Class class$com$hp$gwlm$node$ClusterMemberOps;
    static Class class$com$hp$gwlm$node$ClusterCmd;
    static Class class$java$util$ArrayList;
    static Class class$java$lang$String;
    static Class class$com$hp$gwlm$common$ResourceDomainDescriptor;
    static Class array$Lcom$hp$gwlm$common$Workload;
    static Class class$java$util$Map;
    static Class class$java$net$InetAddress;
    static Class class$java$util$Properties;
    static {
        // Only NoSuchMethodException is handled here; a class that cannot be loaded fails inside
        // class$ with an Error instead.
        try {
            // For addObserver the declaring interface is ResourceDomainMgr and the parameter list
            // is a single RemoteObserver. getMethod needs the exact parameter types, so a
            // signature change in the interface makes this lookup throw.
            $method_addObserver_0 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("addObserver", new Class[]{class$com$hp$gwlm$util$RemoteObserver != null ? class$com$hp$gwlm$util$RemoteObserver : (class$com$hp$gwlm$util$RemoteObserver = class$("com.hp.gwlm.util.RemoteObserver"))});
            // apply and applyOp are both looked up on ClusterMemberOps with the same single
            // ClusterCmd parameter; only their names and later their identifiers tell them apart.
            $method_apply_16 = (class$com$hp$gwlm$node$ClusterMemberOps != null ? class$com$hp$gwlm$node$ClusterMemberOps : (class$com$hp$gwlm$node$ClusterMemberOps = class$("com.hp.gwlm.node.ClusterMemberOps"))).getMethod("apply", new Class[]{class$com$hp$gwlm$node$ClusterCmd != null ? class$com$hp$gwlm$node$ClusterCmd : (class$com$hp$gwlm$node$ClusterCmd = class$("com.hp.gwlm.node.ClusterCmd"))});
            $method_applyOp_15 = (class$com$hp$gwlm$node$ClusterMemberOps != null ? class$com$hp$gwlm$node$ClusterMemberOps : (class$com$hp$gwlm$node$ClusterMemberOps = class$("com.hp.gwlm.node.ClusterMemberOps"))).getMethod("applyOp", new Class[]{class$com$hp$gwlm$node$ClusterCmd != null ? class$com$hp$gwlm$node$ClusterCmd : (class$com$hp$gwlm$node$ClusterCmd = class$("com.hp.gwlm.node.ClusterCmd"))});
            // Primitive parameters are matched with Long.TYPE and Integer.TYPE rather than the
            // wrapper classes, because getMethod treats long and Long as different types. The
            // three ArrayList slots resolve to the same cached Class.
            $method_assemble_7 = (class$com$hp$gwlm$node$ClusterMemberOps != null ? class$com$hp$gwlm$node$ClusterMemberOps : (class$com$hp$gwlm$node$ClusterMemberOps = class$("com.hp.gwlm.node.ClusterMemberOps"))).getMethod("assemble", new Class[]{Long.TYPE, class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr")), class$java$util$ArrayList != null ? class$java$util$ArrayList : (class$java$util$ArrayList = class$("java.util.ArrayList")), class$java$util$ArrayList != null ? class$java$util$ArrayList : (class$java$util$ArrayList = class$("java.util.ArrayList")), Integer.TYPE, class$java$util$ArrayList != null ? class$java$util$ArrayList : (class$java$util$ArrayList = class$("java.util.ArrayList"))});
            $method_deleteObserver_10 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("deleteObserver", new Class[]{class$com$hp$gwlm$util$RemoteObserver != null ? class$com$hp$gwlm$util$RemoteObserver : (class$com$hp$gwlm$util$RemoteObserver = class$("com.hp.gwlm.util.RemoteObserver"))});
            // A method with no parameters is looked up with an empty Class array.
            $method_destruct_1 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("destruct", new Class[0]);
            $method_doDestruct_14 = (class$com$hp$gwlm$node$ClusterMemberOps != null ? class$com$hp$gwlm$node$ClusterMemberOps : (class$com$hp$gwlm$node$ClusterMemberOps = class$("com.hp.gwlm.node.ClusterMemberOps"))).getMethod("doDestruct", new Class[0]);
            $method_flushLocalDataCache_3 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("flushLocalDataCache", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))});
            $method_getRDD_2 = (class$com$hp$gwlm$node$ClusterMemberOps != null ? class$com$hp$gwlm$node$ClusterMemberOps : (class$com$hp$gwlm$node$ClusterMemberOps = class$("com.hp.gwlm.node.ClusterMemberOps"))).getMethod("getRDD", new Class[0]);
            // The Workload[] parameter is resolved by its JVM array name through Class.forName,
            // which loads the array class for that component type.
            $method_getWarnings_8 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("getWarnings", new Class[]{class$com$hp$gwlm$common$ResourceDomainDescriptor != null ? class$com$hp$gwlm$common$ResourceDomainDescriptor : (class$com$hp$gwlm$common$ResourceDomainDescriptor = class$("com.hp.gwlm.common.ResourceDomainDescriptor")), array$Lcom$hp$gwlm$common$Workload != null ? array$Lcom$hp$gwlm$common$Workload : (array$Lcom$hp$gwlm$common$Workload = class$("[Lcom.hp.gwlm.common.Workload;")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))});
            $method_increaseSize_13 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("increaseSize", new Class[]{class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))});
            $method_moveProcessesToWorkload_6 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("moveProcessesToWorkload", new Class[]{class$java$util$ArrayList != null ? class$java$util$ArrayList : (class$java$util$ArrayList = class$("java.util.ArrayList")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Boolean.TYPE});
            $method_nextSamples_4 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("nextSamples", new Class[]{Long.TYPE, Long.TYPE});
            $method_ping_9 = (class$com$hp$gwlm$node$ClusterMemberOps != null ? class$com$hp$gwlm$node$ClusterMemberOps : (class$com$hp$gwlm$node$ClusterMemberOps = class$("com.hp.gwlm.node.ClusterMemberOps"))).getMethod("ping", new Class[0]);
            $method_reduceSize_12 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("reduceSize", new Class[]{class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))});
            // rejoin takes a ClusterMemberOps as its first parameter, so the same cached Class
            // serves both as the declaring interface and as a parameter type.
            $method_rejoin_5 = (class$com$hp$gwlm$node$ClusterMemberOps != null ? class$com$hp$gwlm$node$ClusterMemberOps : (class$com$hp$gwlm$node$ClusterMemberOps = class$("com.hp.gwlm.node.ClusterMemberOps"))).getMethod("rejoin", new Class[]{class$com$hp$gwlm$node$ClusterMemberOps != null ? class$com$hp$gwlm$node$ClusterMemberOps : (class$com$hp$gwlm$node$ClusterMemberOps = class$("com.hp.gwlm.node.ClusterMemberOps")), class$java$net$InetAddress != null ? class$java$net$InetAddress : (class$java$net$InetAddress = class$("java.net.InetAddress"))});
            $method_setCacheProperties_11 = (class$com$hp$gwlm$node$ResourceDomainMgr != null ? class$com$hp$gwlm$node$ResourceDomainMgr : (class$com$hp$gwlm$node$ResourceDomainMgr = class$("com.hp.gwlm.node.ResourceDomainMgr"))).getMethod("setCacheProperties", new Class[]{class$java$util$Properties != null ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties"))});
        } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, so class initialization fails and the stub class
            // cannot be used at all, rather than being left with a null Method field.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    /**
     * RemoteObject stores the given RemoteRef in its protected field ref, which every method below
     * uses for invoke.
     */
    public ClusterMember_Stub(RemoteRef ref) {
        super(ref);
    }
    /**
     * The invoke result is ignored because the interface method returns nothing.
     */
    public void addObserver(RemoteObserver observer) throws NodeException, RemoteException {
        try {
            // The long argument is the method hash that RemoteRef.invoke takes to name the
            // operation on the server; it must stay paired with $method_addObserver_0.
            ref.invoke(this, $method_addObserver_0, new Object[]{observer}, -6074780432259177742L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Sends the command and returns the server's ClusterCmd reply.
     */
    public ClusterCmd apply(ClusterCmd cmd) throws NodeException, RemoteException {
        try {
            Object e = ref.invoke(this, $method_apply_16, new Object[]{cmd}, 6220483044751692072L);
            // The Object result is cast, so a reply of another type surfaces as
            // ClassCastException, which the RuntimeException clause rethrows unchanged.
            return (ClusterCmd)e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Uses the same parameter type as apply but a separate Method and identifier; no reply value
     * is read.
     */
    public void applyOp(ClusterCmd cmd) throws NodeException, RemoteException {
        try {
            ref.invoke(this, $method_applyOp_15, new Object[]{cmd}, 501294210959027775L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Returns whatever ResourceDomainMgr the server sends back, cast from Object.
     */
    public ResourceDomainMgr assemble(long session, ResourceDomainMgr engine, ArrayList up, ArrayList down, int size, ArrayList rejoined) throws NodeException, RemoteException {
        try {
            // The six arguments go in declaration order, matching the parameter array built in the
            // static block. session and size are autoboxed to Long and Integer because invoke
            // takes an Object array.
            Object e = ref.invoke(this, $method_assemble_7, new Object[]{session, engine, up, down, size, rejoined}, 7250274060173551315L);
            return (ResourceDomainMgr)e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Loads a class by name for the static Class caches, so each lookup in the static block can be
     * written inline.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes a NoClassDefFoundError that carries only
            // its message, so callers inside the static block need no extra handler.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Mirrors addObserver, with its own Method and identifier.
     */
    public void deleteObserver(RemoteObserver observer) throws NodeException, RemoteException {
        try {
            ref.invoke(this, $method_deleteObserver_10, new Object[]{observer}, 5487539953356277717L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    public void destruct() throws NodeException, RemoteException {
        try {
            // No arguments are sent, so null is passed as the argument array.
            ref.invoke(this, $method_destruct_1, null, -1615896253113719184L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Declared on ClusterMemberOps, unlike destruct, which comes from ResourceDomainMgr. The two
     * therefore use different Method objects and identifiers.
     */
    public void doDestruct() throws NodeException, RemoteException {
        try {
            ref.invoke(this, $method_doDestruct_14, null, 8695570992331137520L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * The name string is the only argument; the call returns nothing.
     */
    public void flushLocalDataCache(String name) throws NodeException, RemoteException {
        try {
            ref.invoke(this, $method_flushLocalDataCache_3, new Object[]{name}, -1848377955811246554L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Declares only RemoteException, so its catch chain has no NodeException clause, and a
     * NodeException from the server would be wrapped in UnexpectedException.
     */
    public ResourceDomainDescriptor getRDD() throws RemoteException {
        try {
            Object e = ref.invoke(this, $method_getRDD_2, null, -3743748284936038042L);
            return (ResourceDomainDescriptor)e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Returns the raw List from the server. The Workload array travels as a single element of the
     * Object array, not spread into separate arguments.
     */
    public List getWarnings(ResourceDomainDescriptor rdd, Workload[] workloads, String metric) throws NodeException, RemoteException {
        try {
            Object e = ref.invoke(this, $method_getWarnings_8, new Object[]{rdd, workloads, metric}, -7890841879555957273L);
            return (List)e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * The server's int result arrives boxed as an Integer and is unboxed with intValue before it
     * is returned.
     */
    public int increaseSize(Map amount) throws NodeException, RemoteException {
        try {
            Object e = ref.invoke(this, $method_increaseSize_13, new Object[]{amount}, -1592278325632473960L);
            return ((Integer)e).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * The pids list, the workload name and the flag are sent in that order.
     */
    public void moveProcessesToWorkload(ArrayList pids, String workload, boolean binding) throws NodeException, RemoteException {
        try {
            // binding is wrapped in a Boolean by hand so that it fits the Object argument array.
            ref.invoke(this, $method_moveProcessesToWorkload_6, new Object[]{pids, workload, new Boolean(binding)}, 5344020600642761062L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Declares only RemoteException. Both ids are boxed by hand into Long, and the reply is cast
     * to a ContainerDescriptor array.
     */
    public ContainerDescriptor[] nextSamples(long originId, long sequenceId) throws RemoteException {
        try {
            Object e = ref.invoke(this, $method_nextSamples_4, new Object[]{new Long(originId), new Long(sequenceId)}, 5257235292422100860L);
            return (ContainerDescriptor[])e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Sends no arguments and ignores the result. A transport failure reaches the caller as the
     * RemoteException thrown by invoke.
     */
    public void ping() throws RemoteException {
        try {
            ref.invoke(this, $method_ping_9, null, 5866401369815527589L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Same shape as increaseSize: one Map argument and an Integer reply unboxed to int.
     */
    public int reduceSize(Map amount) throws NodeException, RemoteException {
        try {
            Object e = ref.invoke(this, $method_reduceSize_12, new Object[]{amount}, -1581549687846745017L);
            return ((Integer)e).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Sends another member, typed as ClusterMemberOps, and its address in that order.
     */
    public void rejoin(ClusterMemberOps peer, InetAddress inetAddress) throws NodeException, RemoteException {
        try {
            ref.invoke(this, $method_rejoin_5, new Object[]{peer, inetAddress}, -5906794158502120800L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Forwards one Properties object and reads no reply.
     */
    public void setCacheProperties(Properties properties) throws NodeException, RemoteException {
        try {
            ref.invoke(this, $method_setCacheProperties_11, new Object[]{properties}, -84217470480120260L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (NodeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
