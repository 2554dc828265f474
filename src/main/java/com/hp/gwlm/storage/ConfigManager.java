package com.hp.gwlm.storage;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.utils.ConfigTransport;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * The <code>ConfigManager</code> interface is the remote access to the
 * persistent configuration store on the CMS: it hands out unique IDs,
 * stores and reads back the current configuration and marks workloads,
 * policies and resource domains as deleted. <code>DataManager</code>
 * implements it; it is bound as "GWLMConfigurationManager".
 */
public interface ConfigManager extends Remote {

    /**
     * Returns a new, unique workload ID suitable for inserting into the persistent store.
     */
    public long createUniqueWkldID() throws StorageException, RemoteException;

    /**
     * Returns a new, unique policy ID suitable for inserting into the policy table.
     */
    public long createUniquePDID() throws StorageException, RemoteException;

    /**
     * Returns a new, unique resource domain ID suitable for inserting into the persistent store.
     */
    public long createUniqueRDDID() throws StorageException, RemoteException;

    /**
     * Returns a new, unique container ID suitable for inserting into the persistent store.
     */
    public long createUniqueCDID() throws StorageException, RemoteException;

    /**
     * Disconnects a workload from the system. Marks the workload as deleted.
     */
    public void remove(Workload wd) throws StorageException, RemoteException;

    /**
     * Disconnects a policy from the system. Marks the policy as deleted.
     */
    public void remove(PolicyDescriptor pd) throws StorageException, RemoteException;

    /**
     * Disconnects a resource domain from the system. Marks the resource domain as deleted.
     */
    public void remove(ResourceDomainDescriptor rdd) throws StorageException, RemoteException;

    /**
     * Returns the last time the system stored a configuration, or null if none was stored.
     */
    public Date getLastUpdateTime() throws StorageException, RemoteException;

    /**
     * Returns the configuration currently in the store.
     */
    public ConfigTransport getCurrentConfiguration() throws StorageException, RemoteException;

    /**
     * Stores the configuration and returns the time stamp it was stored under.
     */
    public Date storeConfiguration(ConfigTransport config) throws StorageException, RemoteException;
}
