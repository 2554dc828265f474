package com.hp.gwlm.cms;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the deployed configuration on the CMS, used by an agent
 * that restarts to find the resource domain it belongs to and to update the
 * CMS with the native IDs of its containers. <code>DeployedConfig</code>
 * implements it; it is bound as "GWLMDeployedConfigMgr".
 */
public interface DeployedConfigMgr extends Remote {

    /**
     * Locks the CMS configuration and returns the ID of the new edit session.
     */
    public long acquireLock(InetAddress node) throws ConfigException, RemoteException;

    /**
     * Returns a deployed resource domain that contains the node, or null.
     */
    public ResourceDomainDescriptor getDeployedRDD(long clientSessionId, long cmsSessionId, InetAddress node)
            throws RemoteException;

    /**
     * Returns the workloads of the given resource domain.
     */
    public Workload[] getWorkloads(long clientSessionId, long cmsSessionId) throws RemoteException;

    /**
     * Releases the lock, closing the edit session.
     */
    public void releaseLock(long clientSessionId) throws RemoteException;

    /**
     * Updates the native IDs of the deployed resource domain's containers.
     */
    public void updateDB(long id, ResourceDomainDescriptor rdd) throws ConfigException, RemoteException;
}
