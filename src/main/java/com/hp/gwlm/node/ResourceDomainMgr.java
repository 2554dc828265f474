package com.hp.gwlm.node;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.RemoteObserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Remote access to the part of a shared resource domain that runs on one
 * node. {@link ResourceDomain} is the local resource domain;
 * {@link ClusterMember} wraps it and forwards the domain-wide requests to the
 * master of the cluster. The master's resource domain gathers samples from
 * and resizes the containers of every member through this interface.
 */
public interface ResourceDomainMgr extends Remote {

    /**
     * Shuts down the resource domain.
     */
    void destruct() throws RemoteException, NodeException;

    /**
     * Registers an observer that is notified with each new sample of the domain.
     * @param observer the observer to add
     */
    void addObserver(RemoteObserver observer) throws RemoteException, NodeException;

    /**
     * Removes a registered observer.
     * @param observer the observer to delete
     */
    void deleteObserver(RemoteObserver observer) throws RemoteException, NodeException;

    /**
     * Sets the properties of the agent data cache (size and samples).
     * @param properties the cache properties
     */
    void setCacheProperties(Properties properties) throws RemoteException, NodeException;

    /**
     * Forces the local data cache to be sent to the CMS.
     * @param cms the CMS (or caller) asking for the flush
     */
    void flushLocalDataCache(String cms) throws RemoteException, NodeException;

    /**
     * Returns the latest sample of each container of the domain on this node.
     * @param id time stamp of the sampling round
     * @param clusterId ID of the cluster asking; a stale ID raises {@link InvalidClusterID}
     * @return the samples, or null if there are none
     */
    ContainerDescriptor[] nextSamples(long id, long clusterId) throws RemoteException;

    /**
     * Reduces the local containers to the given sizes.
     * @param resCapsToReduce map of container unique ID string to new size
     * @return the number of containers resized
     */
    int reduceSize(Map resCapsToReduce) throws RemoteException, NodeException;

    /**
     * Increases the local containers to the given sizes.
     * @param resCapsToIncrease map of container unique ID string to new size
     * @return the number of containers resized
     */
    int increaseSize(Map resCapsToIncrease) throws RemoteException, NodeException;

    /**
     * Returns the descriptor of the resource domain.
     */
    ResourceDomainDescriptor getRDD() throws RemoteException;

    /**
     * Gets the warnings of the workloads deployed on the domain.
     * @param rdd the deployed resource domain descriptor
     * @param workloads the workloads of the domain
     * @param cms the CMS of the agent
     * @return a list of warnings, or null
     */
    List getWarnings(ResourceDomainDescriptor rdd, Workload[] workloads, String cms)
            throws RemoteException, NodeException;

    /**
     * Moves the given processes into the named workload.
     * @param pids the processes to move
     * @param workloadName the target workload
     * @param namesEnforced how to complain about problems
     */
    void moveProcessesToWorkload(ArrayList pids, String workloadName, boolean namesEnforced)
            throws RemoteException, NodeException;

    /**
     * Checks that the agent holding the resource domain is reachable.
     */
    void ping() throws RemoteException;
}
