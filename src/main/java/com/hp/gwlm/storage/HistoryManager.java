package com.hp.gwlm.storage;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * The <code>HistoryManager</code> interface is the remote access to the
 * history of workload samples and configurations kept on the CMS. Agents
 * store their samples through it; the reports and the CLI read and truncate
 * the history. <code>DataManager</code> implements it; it is bound as
 * "GWLMHistoryManager".
 */
public interface HistoryManager extends Remote {

    /**
     * Stores a set of samples sent by an agent.
     */
    public void storeHistory(SampleTransport history) throws StorageException, RemoteException;

    /**
     * Removes the samples older than the given time.
     */
    public void truncateHistory(Date ts) throws StorageException, RemoteException;

    /**
     * Removes the configurations older than the given time.
     */
    public void truncateConfigs(Date ts) throws StorageException, RemoteException;

    /**
     * Returns the IDs of all the workloads in the history.
     */
    public long[] getWorkloadIDs() throws StorageException, RemoteException;

    /**
     * Returns every configuration the workload was part of.
     */
    public ConfigTransport[] getConfigHistory(long wkldID) throws StorageException, RemoteException;

    /**
     * Reads the configuration history of the workload into the cache.
     */
    public void prefetchConfigHistory(long wkldID) throws StorageException, RemoteException;

    /**
     * Returns the samples of the workload under the policy within the range.
     */
    public SampleTransport[] getWorkloadHistory(long wkldID, long pdID, DateRange range) throws StorageException,
            RemoteException;

    /**
     * Returns the end of the last sample of the workload under the policy between the two dates.
     */
    public Date getLastSampleEnd(long wkldID, long pdID, Date slaBeg, Date slaEnd) throws StorageException,
            RemoteException;
}
