/*
 * Persists workload configuration snapshots and workload data samples through DAO objects from a
 * DAOFactory that is wrapped in a FactoryRestarter. Write methods open a transaction with
 * createTransaction(false) and either commit it or roll it back on a DAOException. Read methods
 * open one with createTransaction(true) and commit it in a finally block. Each configuration
 * snapshot is stamped with the time it was stored, and association rows at that time tie resource
 * domains, containers, policies and workloads together; getCurrentConfiguration and buildConfig
 * rebuild snapshots from those rows. The factory is guarded by this object's monitor, the history
 * cache by its own lock, and lastWrite caches the newest configuration time.
 */
package com.hp.gwlm.storage;

import com.hp.gwlm.cms.GwlmCmsRemoteObject;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAODataSample;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOFactory;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.DataObjectCache;
import com.hp.gwlm.storage.utils.FactoryRestarter;
import com.hp.gwlm.storage.utils.SampleTransport;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * A simple concrete implementation of the HistoryManager interface.
 * </p>
 * 
 */
public class DataManager extends GwlmCmsRemoteObject implements HistoryManager, ConfigManager {

    // Saved configurations
    private DataObjectCache history = null;

    // Connection factory
    private DAOFactory factory = null;

    // Last update - in memory for fast access
    private Date lastWrite;

    /**
     * Constructs a new DataManager
     * 
     * @throws StorageException
     *             if the history vector couldn't be created
     * @throws RemoteException
     */
    public DataManager() throws StorageException, RemoteException {

        // Every later call goes through the FactoryRestarter wrapper rather than the raw factory.
        // A DAOException from either step is turned into a StorageException, so no half-built
        // DataManager is returned.
        try {
            // Create the config history vector
            this.history = new DataObjectCache();

            // Chose the factory
            this.factory = DAOFactory.getFactory(1);

            // Make sure the factory can recover
            this.factory = new FactoryRestarter(factory);

        } catch (DAOException e) {
            // The DAOException is wrapped, not logged, unlike most other methods in this class.
            throw new StorageException(e);
        }
    }

    /**
     * Inside this method the parameter named history hides the cache field of the same name, so
     * history here is the sample being stored, not the DataObjectCache. Only getting the
     * transaction and DAO handle is done under the monitor; the store and commit run outside it,
     * so a slow insert does not block other synchronized methods.
     */
    public void storeHistory(SampleTransport history) throws StorageException, RemoteException {

        Transaction t = null;

        try {

            DAODataSample dao = null;

            /* ALL object entry points need to be sync'd */
            synchronized (this) {
                t = factory.createTransaction(false);
                dao = factory.getDataSample(t);
            }

            dao.store(history);
            t.commit();

        } catch (DAOException e) {

            // t is still null if createTransaction itself threw, so there is nothing to roll back.
            if (t != null)
                t.rollback();

            Log.severe(Utils.getMessageText(MessageKey.STORAGE_STORE_HISTORY, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }
    }

    /**
     * One currentTime stamps every workload, policy, resource domain, container and association
     * row, so the whole snapshot shares a single config time. For example, W1 with policies P1 and
     * P2, plus resource domain R1 holding container C1 whose workload ID is W1, gives rows for W1,
     * P1, P2, R1 and C1, then associations (R1,C1,P1,W1) and (R1,C1,P2,W1). A workload W2 with
     * policy P3 and no container later gets (-1,-1,P3,W2). Either failure path rolls back the
     * whole snapshot.
     */
    public synchronized Date storeConfiguration(ConfigTransport config) throws StorageException, RemoteException {

        boolean shouldAssociate = false;
        Transaction t = null;

        try {

            t = this.factory.createTransaction(false);

            // Get DAO handles
            DAOPolicy policyDAO = this.factory.getPolicy(t);
            DAOWorkload workloadDAO = this.factory.getWorkload(t);
            DAOContainer containerDAO = this.factory.getContainer(t);
            DAOAssociations assocDAO = this.factory.getAssociations(t);
            DAOResourceDomain rdDAO = this.factory.getResourceDomain(t);

            // Get the new timestamp
            long currentTime = System.currentTimeMillis();

            // Update workloads
            Workload[] workloads = config.getAllWorkloads();
            // Workloads are stored first so they exist before any association refers to them.
            for (int i = 0; i < workloads.length; i++) {
                workloadDAO.store(workloads[i], currentTime);
            }

            // Update policies
            PolicyDescriptor[] policies = config.getAllPolicies();
            // Every policy in the config is stored, even one no workload references.
            for (int i = 0; i < policies.length; i++) {
                policyDAO.store(policies[i], currentTime);
            }

            // Update resource domains
            ResourceDomainDescriptor[] resourceDomains = config.getAllResourceDomains();
            // Each resource domain is stored before its containers, and associations are written
            // per container.
            for (int i = 0; i < resourceDomains.length; i++) {

                // The containers come from the descriptor itself, so a resource domain with none
                // writes only its own row.
                ContainerDescriptor[] containers = resourceDomains[i].getContainerDescriptors();

                // Update RD and CD
                rdDAO.store(resourceDomains[i], currentTime);
                for (int j = 0; j < containers.length; j++) {
                    containerDAO.store(containers[j], currentTime);

                    // Find associated workload
                    Workload wd = findWorkload(workloads, containers[j].getWkldID());
                    // A container whose workload ID matches no workload in this config is stored
                    // but gets no association row.
                    if (wd != null) {

                        // Update association
                        PolicyDescriptor[] associatedPolicies = wd.getPolicyDescriptors();
                        // A matching workload with no policies writes no association here, and the
                        // second pass then handles it.
                        for (int k = 0; k < associatedPolicies.length; k++) {
                            // The flag is set only when a real association row is written.
                            shouldAssociate = true;
                            assocDAO.store(resourceDomains[i].getID(), containers[j].getID(),
                                    associatedPolicies[k].getID(), wd.getID(), currentTime);
                        }
                    }
                }
            }

            // Update associations where there is no container
            workloads = config.getAllWorkloads();
            // Second pass: for each workload that the first pass did not associate at currentTime,
            // store policy-only rows with -1 for the resource domain and container. existsWkld is
            // queried inside the same transaction, so it sees the rows written just above.
            for (int i = 0; i < workloads.length; i++) {

                // A workload with a container but no policies fails this test too, yet it still
                // writes nothing because its policy array is empty.
                if (!assocDAO.existsWkld(workloads[i].getID(), currentTime)) {
                    PolicyDescriptor[] associatedPolicies = workloads[i].getPolicyDescriptors();
                    for (int j = 0; j < associatedPolicies.length; j++) {
                        shouldAssociate = true;
                        // -1 marks a missing resource domain or container; the readers skip
                        // negative or -1 IDs when rebuilding.
                        assocDAO.store(-1, -1, associatedPolicies[j].getID(), workloads[i].getID(), currentTime);
                    }
                }
            }

            // If there are no active associations when store dummy associations
            if (!shouldAssociate) {
                // With no real association, a single all -1 row still puts currentTime into the
                // associations store, where getLastUpdateTime and getCurrentConfiguration look up
                // the current config time.
                assocDAO.store(-1, -1, -1, -1, currentTime);
            }

            // Commit the changes
            t.commit();

            // Update cached timestamp and return it
            lastWrite = new Date(currentTime);
            // lastWrite is set only after commit returns, so a failed store leaves the cached time
            // unchanged.
            return lastWrite;

        } catch (DAOException e) {

            // t is null only when createTransaction failed; otherwise all rows written at
            // currentTime are discarded.
            if (t != null)
                t.rollback();

            // The log message carries only the DAO error text, not the config contents.
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_STORE_CONFIG, new Object[] {e.getMessage()}));
            throw new StorageException(e);

        }
    }

    /**
     * Uses a DAO obtained without a transaction and closes it explicitly instead of committing.
     * Samples older than ts are handed to dao.truncate.
     */
    public synchronized void truncateHistory(Date ts) throws StorageException, RemoteException {

        try {
            // This variant of getDataSample takes no Transaction, unlike the one in storeHistory.
            DAODataSample dao = this.factory.getDataSample();

            // How ts bounds the deletion is decided by the DAO.
            dao.truncate(ts);
            dao.close();

        } catch (DAOException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Configuration rows are truncated up to the config time that findAdjacentConfigTime returns
     * for ts, not up to ts itself. Associations go first, then policies, containers, resource
     * domains, workloads, and the workload/application and workload/user links. Each step uses its
     * own DAO with no shared transaction, so a DAOException partway through leaves the stores
     * already truncated as they are. Nothing here removes entries from the history cache.
     */
    public synchronized void truncateConfigs(Date ts) throws StorageException, RemoteException {

        try {

            // Truncate the associations up to the adjacent config time
            DAOAssociations assocDAO = this.factory.getAssociations();

            // A null result means there is no config time to cut at; the DAO is closed and nothing
            // is truncated.
            Date oldestConfig = assocDAO.findAdjacentConfigTime(ts);
            if (oldestConfig == null) {
                assocDAO.close();
                return;
            }

            // Every store below is cut with this same oldestConfig, so all of them keep the same
            // set of config times.
            assocDAO.truncate(oldestConfig);
            assocDAO.close();

            // Truncate the policies
            DAOPolicy policyDAO = this.factory.getPolicy();

            policyDAO.truncate(oldestConfig);
            policyDAO.close();

            // Truncate the container
            DAOContainer containerDAO = this.factory.getContainer();

            containerDAO.truncate(oldestConfig);
            containerDAO.close();

            // Truncate the resource domain
            DAOResourceDomain rdDAO = this.factory.getResourceDomain();

            rdDAO.truncate(oldestConfig);
            rdDAO.close();

            // Truncate the workload
            DAOWorkload wdDAO = this.factory.getWorkload();

            wdDAO.truncate(oldestConfig);
            wdDAO.close();

            // Truncate the workload/application association
            DAOWorkloadApp wdAppDAO = this.factory.getWorkloadApp();

            wdAppDAO.truncate(oldestConfig);
            wdAppDAO.close();

            // Truncate the workload/user association
            DAOWorkloadUser wdUserDAO = this.factory.getWorkloadUser();

            wdUserDAO.truncate(oldestConfig);
            wdUserDAO.close();

        } catch (DAOException e) {
            throw new StorageException(e);
        }
    }

    /**
     * The IDs come from the associations store, so only workloads that appear in some association
     * row are returned. The monitor is held only while the transaction and DAO are obtained.
     */
    public long[] getWorkloadIDs() throws StorageException, RemoteException {

        Transaction t = null;

        try {

            DAOAssociations assocDAO = null;

            // synchronize
            synchronized (this) {
                t = this.factory.createTransaction(true);
                assocDAO = this.factory.getAssociations(t);
            }

            // The result is computed before the finally block commits, and the commit runs on both
            // the success and the error path.
            return assocDAO.findAllWkldIDs();

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_WD_IDS, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Looks up workload IDs by name and date range in the workload store under a read transaction
     * that is committed in finally.
     */
    public long[] getWorkloadIDs(String name, DateRange range) throws StorageException, RemoteException {

        Transaction t = null;
        Workload wd = null;

        try {

            DAOWorkload wdDAO = null;

            // synchronize
            synchronized (this) {
                t = this.factory.createTransaction(true);
                wdDAO = this.factory.getWorkload(t);
            }

            // The meaning of name and range matching is left to DAOWorkload.findIDs.
            return wdDAO.findIDs(name, range);

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_WD_IDS_RANGE, new Object[] {name, range, e
                    .getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Same pattern as the workload lookup, but against the policy store.
     */
    public long[] getPolicyIDs(String name, DateRange range) throws StorageException, RemoteException {

        Transaction t = null;
        Workload wd = null;

        try {

            DAOPolicy pdDAO = null;

            // synchronize
            synchronized (this) {
                t = this.factory.createTransaction(true);
                pdDAO = this.factory.getPolicy(t);
            }

            // The array is returned as the DAO builds it; errors are logged with the name and
            // range before being wrapped.
            return pdDAO.findIDs(name, range);

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_PD_IDS_RANGE, new Object[] {name, range, e
                    .getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Returns one ConfigTransport for each config time at which the workload has associations, in
     * the order findAllConfigTimes gives. A snapshot already in the cache under (wkldID, time) is
     * reused; otherwise buildConfig reads it in the same read transaction and it is cached. The
     * cache lock is released between the check and the put, so two callers can both build the same
     * entry, and the later put replaces the earlier one.
     */
    public ConfigTransport[] getConfigHistory(long wkldID) throws StorageException, RemoteException {

        Transaction t = null;
        Workload wd = null;

        try {

            DAOAssociations assocDAO = null;

            // synchronize
            synchronized (this) {
                t = this.factory.createTransaction(true);
                assocDAO = this.factory.getAssociations(t);
            }

            List list = new ArrayList();
            // The cache key pairs the workload ID with a config time, so a workload with three
            // config times has three cache entries.
            long[] configTimes = assocDAO.findAllConfigTimes(wkldID);

            for (int i = 0; i < configTimes.length; i++) {

                ConfigTransport config = null;

                // The cache is locked on its own object rather than on this, so cache access never
                // waits on the DataManager monitor.
                synchronized (history) {
                    if (history.contains(wkldID, configTimes[i])) {
                        config = (ConfigTransport)history.get(wkldID, configTimes[i]);
                        list.add(config);
                        continue;
                    }
                }

                // buildConfig is called with neither lock held; it takes the monitor only to get
                // DAO handles.
                config = buildConfig(wkldID, configTimes[i], t);

                synchronized (history) {
                    history.put(wkldID, configTimes[i], config);
                }

                // Update return list
                list.add(config);
            }

            // ConfigTransport.toArray turns the raw List into the typed array the interface
            // returns.
            return ConfigTransport.toArray(list);

        } catch (DAOException e) {
            Log.severe(Utils
                    .getMessageText(MessageKey.STORAGE_CFG_HIST, new Object[] {new Long(wkldID), e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Runs getConfigHistory only to fill the cache for the workload; the returned array is
     * dropped.
     */
    public void prefetchConfigHistory(long wkldID) throws StorageException, RemoteException {
        getConfigHistory(wkldID);
    }

    /**
     * Reads the samples of one workload within the date range, in a read transaction committed in
     * finally.
     */
    public SampleTransport[] getWorkloadHistory(long wkldID, DateRange range) throws StorageException, RemoteException {

        Transaction t = null;

        try {

            DAODataSample dao = null;

            // synchronize
            synchronized (this) {
                t = this.factory.createTransaction(true);
                dao = this.factory.getDataSample(t);
            }

            // The array comes straight from the DAO, without the history cache.
            return dao.find(wkldID, range);

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_WKLD_RANGE_HIST, new Object[] {new Long(wkldID), range,
                    e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Same as the two-argument form, but the samples are also narrowed by the policy ID.
     */
    public SampleTransport[] getWorkloadHistory(long pdID, long wkldID, DateRange range) throws StorageException,
            RemoteException {

        Transaction t = null;

        try {

            DAODataSample dao = null;

            // synchronize
            synchronized (this) {
                t = this.factory.createTransaction(true);
                dao = this.factory.getDataSample(t);
            }

            return dao.find(pdID, wkldID, range);

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_WKLD_RANGE_HIST, new Object[] {new Long(pdID), range,
                    e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Asks the sample store for the end time of the latest sample for the policy and workload
     * within the slaBeg to slaEnd window.
     */
    public Date getLastSampleEnd(long pdID, long wkldID, Date slaBeg, Date slaEnd) throws StorageException,
            RemoteException {

        Transaction t = null;

        try {

            DAODataSample dao = null;

            // synchronize
            synchronized (this) {
                t = this.factory.createTransaction(true);
                dao = this.factory.getDataSample(t);
            }

            // A DAOException here is wrapped without a log entry, unlike the other sample reads.
            return dao.getLastSampleEnd(pdID, wkldID, slaBeg, slaEnd);

        } catch (DAOException e) {
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Returns a new, unique workload ID suitable for inserting into the persistent store.
     * 
     * @return a new, unique workload ID suitable for inserting into the persistent store
     * @throws StorageException
     *             if the ID couldn't be obtained
     */
    public synchronized long createUniqueWkldID() throws StorageException, RemoteException {

        // The whole method holds the monitor. The ID comes from the workload DAO's findNextID
        // inside a read transaction, and this method writes nothing itself.
        Transaction t = null;

        try {
            t = this.factory.createTransaction(true);
            return this.factory.getWorkload(t).findNextID();

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_UNIQ_WDID, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Returns a new, unique policy ID suitable for inserting into the policy table
     * 
     * @return a new, unique policy ID suitable for inserting into the policy table
     * @throws StorageException
     *             if the ID couldn't be obtained
     */
    public synchronized long createUniquePDID() throws StorageException, RemoteException {

        // Same pattern as createUniqueWkldID, using the policy DAO's findNextID.
        Transaction t = null;

        try {
            t = this.factory.createTransaction(true);
            return this.factory.getPolicy(t).findNextID();

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_UNIQ_PDID, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Returns a new, unique container ID suitable for inserting into the persistent store
     * 
     * @return a new, unique container ID suitable for inserting into the persistent store
     * @throws StorageException
     *             if the ID couldn't be obtained
     */
    public synchronized long createUniqueCDID() throws StorageException, RemoteException {

        // Same pattern, using the container DAO's findNextID.
        Transaction t = null;

        try {
            t = this.factory.createTransaction(true);
            return this.factory.getContainer(t).findNextID();

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_UNIQ_CDID, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Returns a new, unique resource domain ID suitable for inserting into the persistent store
     * 
     * @return a new, unique resource domain ID suitable for inserting into the persistent store
     * @throws StorageException
     *             if the ID couldn't be obtained
     */
    public synchronized long createUniqueRDDID() throws StorageException, RemoteException {

        // Same pattern, using the resource domain DAO's findNextID.
        Transaction t = null;

        try {
            t = this.factory.createTransaction(true);
            return this.factory.getResourceDomain(t).findNextID();

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_UNIQ_RDID, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Disconnect a workload from the system. Marks the workload as deleted
     * 
     * @param wd
     *            the workload to remove
     * @throws StorageException
     *             if workload couldn't be removed
     */
    public synchronized void remove(Workload wd) throws StorageException, RemoteException {

        // The workload DAO's remove is given the current time, so the deletion is stamped like a
        // snapshot write. wd.getName() is used only in the error log.
        Transaction t = null;
        try {

            t = this.factory.createTransaction(false);
            this.factory.getWorkload(t).remove(wd, System.currentTimeMillis());
            t.commit();

        } catch (DAOException e) {

            // If the operation failed we should rollback the transaction
            if (t != null)
                t.rollback();

            Log.severe(Utils.getMessageText(MessageKey.STORAGE_REMOVE_WD,
                    new Object[] {wd.getName(), e.getMessage()}));
            throw new StorageException(e);
        }
    }

    /**
     * Disconnect a policy from the system. Marks the policy as deleted
     * 
     * @param pd
     *            the policy to remove
     * @throws StorageException
     *             if policy couldn't be removed
     */
    public synchronized void remove(PolicyDescriptor pd) throws StorageException, RemoteException {

        // Same commit or roll back pattern as removing a workload, applied to the policy store.
        Transaction t = null;
        try {

            t = this.factory.createTransaction(false);

            this.factory.getPolicy(t).remove(pd, System.currentTimeMillis());
            t.commit();

        } catch (DAOException e) {

            // If the operation failed we should rollback the transaction
            if (t != null)
                t.rollback();

            Log.severe(Utils
                    .getMessageText(MessageKey.STORAGE_REMOVE_PD, new Object[] {pd.getName(), e.getMessage()}));
            throw new StorageException(e);
        }
    }

    /**
     * Disconnect a resource domain from the system. Marks the resource domain as deleted
     * 
     * @param rdd
     *            the resource domain to remove
     * @throws StorageException
     *             if resource domain couldn't be removed
     */
    public synchronized void remove(ResourceDomainDescriptor rdd) throws StorageException, RemoteException {

        // Same pattern again, applied to the resource domain store.
        Transaction t = null;
        try {

            t = this.factory.createTransaction(false);

            this.factory.getResourceDomain(t).remove(rdd, System.currentTimeMillis());
            t.commit();

        } catch (DAOException e) {

            // If the operation failed we should rollback the transaction
            if (t != null)
                t.rollback();

            Log.severe(Utils.getMessageText(MessageKey.STORAGE_REMOVE_RD,
                    new Object[] {rdd.getName(), e.getMessage()}));
            throw new StorageException(e);
        }
    }

    /**
     * Resets the in memory last update timestamp
     */
    public synchronized void resetLastUpdateTime() {
        // With lastWrite cleared, the next getLastUpdateTime asks the associations store instead
        // of returning the cached time.
        this.lastWrite = null;
    }

    /**
     * Returns the last time the system stored a configuration. If there has not been a
     * configuration stored, a null is returned.
     * 
     * @return the most recent point in time when the configuration was updated
     * @throws StorageException
     *             if the time could not be found
     */
    public synchronized Date getLastUpdateTime() throws StorageException, RemoteException {

        // The cached lastWrite is returned first, with no transaction opened. Otherwise the newest
        // config time comes from the associations store. A negative time means no configuration
        // exists, so null is returned and the cache stays empty; the next call queries again.
        Transaction t = null;

        // Return in memory timestamp
        if (this.lastWrite != null) {
            return this.lastWrite;
        }

        try {

            t = this.factory.createTransaction(true);

            DAOAssociations dao = this.factory.getAssociations(t);
            long currentTime = dao.findCurrentConfigTime();

            // Zero counts as a valid time here; only negative values mean no configuration.
            if (currentTime >= 0) {
                this.lastWrite = new Date(currentTime);
                return this.lastWrite;
            }

            return null;

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_LAST_UPDATE, new Object[] {e
                    .getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Rebuilds the newest stored configuration. When the current config time T is not negative, it
     * loads the workloads, policies, and resource domains with their containers associated at T,
     * then attaches policies to workloads and links containers. For example, rows (R1,C1,P1,W1)
     * and (-1,-1,P3,W2) give W1 with P1 and linked to C1, W2 with P3, and R1 holding C1. Finally
     * it adds policies and workloads from findAllIDs(false) that are not yet present.
     */
    public synchronized ConfigTransport getCurrentConfiguration() throws StorageException, RemoteException {

        Transaction t = null;
        try {

            t = this.factory.createTransaction(true);

            // Get DAO handles
            DAOPolicy policyDAO = this.factory.getPolicy(t);
            DAOWorkload workloadDAO = this.factory.getWorkload(t);
            DAOContainer containerDAO = this.factory.getContainer(t);
            DAOAssociations assocDAO = this.factory.getAssociations(t);
            DAOResourceDomain rdDAO = this.factory.getResourceDomain(t);

            // Create the transport
            long currentTime = assocDAO.findCurrentConfigTime();
            // The transport is created even when currentTime is negative, and it carries that
            // value.
            ConfigTransport config = new ConfigTransport(currentTime);

            // If there is an active association then populate config
            if (currentTime >= 0) {

                // Load workloads
                long[] wkldIDs = assocDAO.findWkldIDs(currentTime);

                for (int i = 0; i < wkldIDs.length; i++) {
                    // Negative IDs come from placeholder association rows and are skipped.
                    if (wkldIDs[i] >= 0) {
                        config.addWorkload(workloadDAO.find(wkldIDs[i], currentTime, false));
                    }
                }

                // Load policies
                long[] pdIDs = assocDAO.findPDIDs(currentTime);

                for (int i = 0; i < pdIDs.length; i++) {
                    if (pdIDs[i] >= 0) {
                        config.addPolicy(policyDAO.find(pdIDs[i], currentTime, false));
                    }
                }

                // Load resource domains and associated containers
                long[] rdIDs = assocDAO.findRDIDs(currentTime);

                for (int i = 0; i < rdIDs.length; i++) {
                    // The -1 resource domain from policy-only rows is skipped, so containers are
                    // attached only through real resource domains.
                    if (rdIDs[i] >= 0) {

                        ResourceDomainDescriptor rdd = rdDAO.find(rdIDs[i], currentTime, false);
                        long[] cdIDs = assocDAO.findCDIDsByRD(rdIDs[i], currentTime);

                        for (int j = 0; j < cdIDs.length; j++) {
                            if (cdIDs[j] != -1) {
                                // Containers are looked up by ID and time only, without the
                                // boolean that the other find calls take.
                                rdd.attachContainer(containerDAO.find(cdIDs[j], currentTime));
                            }
                        }
                        config.addResourceDomain(rdd);
                    }
                }

                // Attach policies and linked containers to workloads
                for (int i = 0; i < wkldIDs.length; i++) {
                    if (wkldIDs[i] >= 0) {

                        // This relies on the first loop having added every non-negative workload
                        // ID to config.
                        Workload wd = config.getWorkload(wkldIDs[i]);

                        // Attach policies
                        long[] myPdIDs = assocDAO.findPDIDs(wkldIDs[i], currentTime);
                        for (int j = 0; j < myPdIDs.length; j++) {
                            if (myPdIDs[j] >= 0) {
                                // The policy is taken from config rather than reloaded, so the
                                // workload and the config share one PolicyDescriptor instance.
                                wd.attachPolicy(config.getPolicy(myPdIDs[j]));
                            }
                        }

                        // Link container
                        long[] myCdIDs = assocDAO.findCDIDsByWkld(wkldIDs[i], currentTime);
                        for (int j = 0; j < myCdIDs.length; j++) {
                            if (myCdIDs[j] != -1) {
                                ContainerDescriptor containerDD = config.getContainer(myCdIDs[j]);

                                // A container not attached to any loaded resource domain is not
                                // found in config and is left unlinked.
                                if (containerDD != null)
                                    containerDD.link(wd);
                            }
                        }
                    }
                }
            }

            // Now add any regular policies and workload lacking associations
            long[] pdIDs = policyDAO.findAllIDs(false);
            // These lookups also run when currentTime is negative, so with no associations at all
            // the result holds only these unassociated policies and workloads.
            for (int i = 0; i < pdIDs.length; i++) {
                if (config.getPolicy(pdIDs[i]) == null) {
                    config.addPolicy(policyDAO.find(pdIDs[i], currentTime, false));
                }
            }

            // Workloads absent from config, such as those with no association row, are loaded at
            // currentTime and added without policies or links.
            long[] wdIDs = workloadDAO.findAllIDs(false);
            for (int i = 0; i < wdIDs.length; i++) {
                if (config.getWorkload(wdIDs[i]) == null) {
                    config.addWorkload(workloadDAO.find(wdIDs[i], currentTime, false));
                }
            }

            return config;

        } catch (DAOException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_LAST_CONFIG, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }

        finally {
            if (t != null)
                t.commit();
        }
    }

    /**
     * Starts the storage engine, then checks inside a write transaction that the stored schema
     * version is exactly "2.0". The flags passed to factory.startup are the DAO layer's.
     */
    public synchronized void startup() throws StorageException {

        Transaction t = null;

        try {

            // Bring up the engine
            this.factory.startup(true, false);

            // Check the version
            t = this.factory.createTransaction(false);
            // The version comes from the version DAO in the same transaction that is committed
            // below.
            String version = this.factory.getVersion(t).getCurrentVersion();

            // Make sure we have the correct version
            if (!version.equals("2.0")) {
                // A mismatch throws a StorageException that carries the version found.
                throw new StorageException(MessageKey.STORAGE_SCHEMA, new Object[] {version});
            }

            t.commit();

        } catch (DAOException e) {

            // If the operation failed we should rollback the transaction
            if (t != null)
                t.rollback();

            Log.severe(Utils.getMessageText(MessageKey.STORAGE_STARTUP, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }
    }

    /**
     * Stops the engine through the restarter-wrapped factory and logs and wraps any DAOException.
     */
    public synchronized void shutdown() throws StorageException {

        try {
            this.factory.shutdown(true, false);
        } catch (DAOException e) {

            Log.severe(Utils.getMessageText(MessageKey.STORAGE_SHUTDOWN, new Object[] {e.getMessage()}));
            throw new StorageException(e);
        }
    }

    /**
     * Builds the snapshot of one workload at configTime. If the workload is not found at that
     * time, an empty ConfigTransport stamped with configTime is returned, and getConfigHistory
     * caches it like any other. Only getting the DAO handles holds the monitor; the reads run on
     * the caller's transaction t, which the caller commits.
     */
    private ConfigTransport buildConfig(long wkldID, long configTime, Transaction t) throws DAOException {

        DAOPolicy policyDAO = null;
        DAOWorkload workloadDAO = null;
        DAOContainer containerDAO = null;
        DAOAssociations assocDAO = null;
        DAOResourceDomain rdDAO = null;

        // Get DAO handles
        synchronized (this) {
            policyDAO = this.factory.getPolicy(t);
            workloadDAO = this.factory.getWorkload(t);
            containerDAO = this.factory.getContainer(t);
            assocDAO = this.factory.getAssociations(t);
            rdDAO = this.factory.getResourceDomain(t);
        }

        // Create the transport
        ConfigTransport config = new ConfigTransport(configTime);

        // Load workload
        Workload wd = workloadDAO.find(wkldID, configTime, true);

        // If valid workload descriptor found then attempt to find all of
        // its associated objects such as policies, resource domains and
        // containers
        if (wd != null) {

            // The workload is added to config first, and its policies and containers are attached
            // to this same object below.
            config.addWorkload(wd);

            // Load policies
            long[] pdIDs = assocDAO.findPDIDs(wkldID, configTime);
            for (int i = 0; i < pdIDs.length; i++) {
                if (pdIDs[i] >= 0) {
                    // Each policy is both attached to the workload and added to config, so one
                    // instance is reachable both ways.
                    PolicyDescriptor pd = policyDAO.find(pdIDs[i], configTime, true);
                    wd.attachPolicy(pd);
                    config.addPolicy(pd);
                }
            }

            // Load resource domain(s) and associated container(s)
            // for this workload
            long[] rdIDs = assocDAO.findRDIDs(wkldID, configTime);
            for (int i = 0; i < rdIDs.length; i++) {
                if (rdIDs[i] >= 0) {

                    ResourceDomainDescriptor rdd = rdDAO.find(rdIDs[i], configTime, true);
                    long[] cdIDs = assocDAO.findCDIDs(wkldID, rdIDs[i], configTime);

                    for (int j = 0; j < cdIDs.length; j++) {
                        if (cdIDs[j] != -1) {
                            rdd.attachContainer(containerDAO.find(cdIDs[j], configTime));
                        }
                    }
                    config.addResourceDomain(rdd);
                }
            }

            // Now add linked containers
            long[] cdIDs = assocDAO.findCDIDsByWkld(wkldID, configTime);

            // Linking happens after all resource domains are added, because config.getContainer
            // finds containers only through resource domains already in config.
            for (int j = 0; j < cdIDs.length; j++) {
                if (cdIDs[j] != -1) {

                    ContainerDescriptor containerDD = config.getContainer(cdIDs[j]);

                    if (containerDD != null)
                        containerDD.link(wd);
                }
            }
        }

        // Callers get config even when wd is null, so an empty snapshot is a normal result here.
        return config;
    }

    /**
     * A linear search that returns the first workload whose ID equals id, or null if none matches.
     * storeConfiguration calls it once for each container.
     */
    private Workload findWorkload(Workload[] wds, long id) {

        // Find workload that matches container
        for (int i = 0; i < wds.length; i++) {
            // IDs are compared as long values, so a container whose workload ID matches no
            // workload in the array falls through to null.
            if (wds[i].getID() == id) {
                return wds[i];
            }
        }

        // No associated workload
        return null;
    }
}
