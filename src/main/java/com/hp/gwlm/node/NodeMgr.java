package com.hp.gwlm.node;

import com.hp.gwlm.common.DeployResult;
import com.hp.gwlm.common.LicenseResult;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.RemoteObserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

/**
* The <code>NodeMgr</code> interface represents a remote object in the
* RMI space that manages <code>ResourceDomain</code> objects shared among
* cluster members. Each <code>ResourceDomain</code> can contain observers
* that are notified when certain events occur with that <code>ResourceDomain</code>.
*/

public interface NodeMgr extends Remote {

   /** Used to locate service. */
   static final String SERVER_NAME = "GWLMNodeManager";

   /** 2.0.0 remote exported version number */
   static final Version VERSION_02_00_00 = new Version(2, 0, 0);

   /** 1.1.1 remote exported version number */
   static final Version VERSION_01_01_01 = new Version(1, 1, 1);

   /** Holds the remote exported version number */
   static final Version CURRENT_VERSION = VERSION_02_00_00;

    /**
    * Performs a deployment of with the specified parameters.
    *
    * @param  c
    * @param  w  array of workload information assigned to resource domains
    *
    * @return deploy result
    * @throws SecurityException Thrown if there is an invalid certificate
    * 				presented to this operation.
    */
    public DeployResult deploy(ResourceDomainDescriptor c, Workload[] w)
        throws NodeException, RemoteException, ValidationException;


   /**
    * Removes a resource domain from the system.
    * @param r resource domain
    * @param force if true delete the domain even if it can not be removed
    * from all cluster members. Use caution while using this feature as it
    * can result in a partially removed ResourceDomain.
    * @exception NodeException incorrect
    * @exception RemoteException remote access fails
    * @throws SecurityException Thrown if there is an invalid certificate
    * 				presented to this operation.
    */
    public void unDeploy(ResourceDomainDescriptor r, boolean force) throws NodeException, RemoteException;


   /**
    * Adds an observer to a ResourceDomain.
    * @param observer that receives notification of an event
    * @param rdd unique instance of the resource
    * @exception NodeException if there is some node problem
    * @exception RemoteException remote access fails
    * @see ResourceDomainDescriptor
    * @see RemoteObserver
    * @throws SecurityException Thrown if there is an invalid certificate
    * 				presented to this operation.
    */
    public void addObserver(RemoteObserver observer,ResourceDomainDescriptor rdd) throws NodeException, RemoteException;

   /**
    * Removes an observer from a ResourceDomain. The observer must be
    * notified that it has been removed.
    *
    * @param observer that was receiving notifications
    * @param rdd unique instance of the resource
    * @see ResourceDomainDescriptor
    * @see RemoteObserver
    * @throws SecurityException Thrown if there is an invalid certificate
    * 				presented to this operation.
    */
    public void deleteObserver(RemoteObserver observer,ResourceDomainDescriptor rdd) throws RemoteException, NodeException;

   /**
    * Creates a resource cluster on a node by querying the resource domains on the node
    * for resource domain descriptors for running processes on the resource domains.
    *
    * @return a cluster containing on resource domain (this one).
    * @throws NodeException if the agent cannot be retrieve from any of the resource domains on this node
    * @throws RemoteException if this method throws a remote exception
    * @throws SecurityException Thrown if there is an invalid certificate
    * 				presented to this operation.
    */
   public MultiwayTree discover() throws RemoteException, NodeException;

   /**
    * Creates a ClusterMemberOps object in case discover is not called but node is to be
    * part of cluster.
    *
    * @param rd unique instance of the resource
    * @param wrkld workloads of the resource domain
    * @param copyDD copy this to the local data descriptor
    * @param cms contains the workload definition
    * @return cluster member interface
    * @throws RemoteException if there is trouble in the distributed system
    * @throws ValidationException if there is problem with the deployment inputs
    * @throws NodeException if there is some other node problem
    *
    * @throws SecurityException Thrown if there is an invalid certificate
    * 				presented to this operation.
    */
    public ClusterMemberOps newClusterMember(ResourceDomainDescriptor rd, Workload[] wrkld,
                                             boolean copyDD, String cms)
                                              throws RemoteException, NodeException, ValidationException;


    /**
     * Clears cluster members by throwing away the workloads and cluster member objects
     *
     * @param rdd unique instance of the resource
     * @throws RemoteException if there is trouble in the distributed system
     * @throws NodeException if there is some other node problem
     *
     * @throws SecurityException Thrown if there is an invalid certificate
     * 				presented to this operation.
     */
    public void clearClusterMember(ResourceDomainDescriptor rdd)
        throws RemoteException, NodeException;


     /**
      * Pushes the event configuration to the node.
      *
      * @param  dd the event configuration
      * @throws RemoteException if there is trouble in the distributed system
      *
      * @throws SecurityException Thrown if there is an invalid certificate
      * 				presented to this operation.
      */
    public void pushEventConfig(Properties dd)
        throws RemoteException;


   /**
    * Returns the cluster member requested
    *
    * @param rdd unique instance of the resource
    * @return cluster member interface
    * @throws RemoteException if there is trouble in the distributed system
    * @throws NodeException if there is some other node problem
    *
    * @throws SecurityException Thrown if there is an invalid certificate
    * 				presented to this operation.
    */
    public ClusterMemberOps getClusterMember(ResourceDomainDescriptor rdd)
        throws RemoteException, NodeException;

    /**
     * Flushes the data samples stored on local cache loaded from disk for node's cluster member.
     *
     * @throws RemoteException if there is trouble in the distributed system
     * @throws NodeException if there is some other node problem
     * @throws SecurityException Thrown if there is an invalid certificate
     * 				presented to this operation.
     */
    public void flushLocalDataCache()
        throws RemoteException, NodeException;


    /**
     * moves the processes to specified workload
     *
     * @param tredsDescrs move processes in this list
     * @param newWorkload move to this workload
     * @param undoing true if undoing moveProcesses
     * @throws RemoteException if there is trouble in the distributed system
     * @throws NodeException if there is some other node problem
     * @throws SecurityException Thrown if there is an invalid certificate
     * 				presented to this operation.
     */
    public void moveProcessesToWorkload(ArrayList tredsDescrs, String newWorkload, boolean undoing)
        throws RemoteException, NodeException;


    /**
     * Pushes a technology local cache
     *
     * @param dd the local cache properties
     *
     * @throws SecurityException Thrown if there is an invalid certificate
     * 				presented to this operation.
     */
    public void pushLocalCache(Properties dd)
        throws RemoteException, NodeException;


    /**
    * This remote call to check the license.
    *
    * @return LicenseResult Exported, serializable result contains one-liner and exit code
    * @throws NodeException whatever is thrown by the license check
    * @throws RemoteException thrown if there is an rmi error
    */
    public LicenseResult checkLicense() throws NodeException, RemoteException;


    /**
     * Retrieves the agent version from the installed agent. Used by
     * {@link NodeMgrs NodeMgrs} to verify the installed agent version
     * against the installed agent version on other cluster nodes.
     *
     * @throws RemoteException could not retrieve the agent version
     *
     * @throws SecurityException Thrown if there is an invalid certificate
     * 				presented to this operation.
     */
    public Version getVersion() throws RemoteException;

    /**
     * Sets the logging level of the agent on the node.
     *
     * @param level the logging level to be set
     *
     * @throws RemoteException could not set the logging level
     *
     * @throws SecurityException Thrown if there is an invalid certificate
     * 				presented to this operation.
     */
    public void setLoggingLevel(String level) throws RemoteException;
}
