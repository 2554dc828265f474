package com.hp.gwlm.repository;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.ConfigManager;
import com.hp.gwlm.storage.ConfigManagerFactory;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.util.Log;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Adapter that provides configuration data from the Data Store.
 */
class DatabaseAdapter implements ConfigAdapter {

    // These variables contain the contents of the configuration store.
    private Map wklds;
    /**
     * Each map is keyed by descriptor ID as a Long, with CachedObject values; every put and remove
     * must box the ID the same way.
     */
    private Map rdds;
    private Map pds;

    /**
     * Time of the last configuration read from the store, or the value returned by the last store.
     * It stays null until the first read, which forces the first refresh.
     */
    private Date lastRead;
    /**
     * Last update time reported by the store. It is refreshed on every cacheNeedsUpdate call.
     */
    private Date lastWrite;

    // For handling exceptions and retrying operations.
    private Retryer retry;

    // Edit session tracking.
    private long editSession = -1;
    /**
     * -1 means no ID has been fetched from the store in the current session. The four generators
     * are reset together at every session boundary.
     */
    private long nextWkID = -1;
    private long nextPDID = -1;
    private long nextRDID = -1;
    private long nextCDID = -1;

    /**
     * Creates a new DatabaseAdapter.
     */
    public DatabaseAdapter() {

        // Allocate variables.
        pds = new HashMap();
        rdds = new HashMap();
        wklds = new HashMap();

        // Initialize configuration store exception handling.
        retry = new Retryer();
    }

    /**
     * Notifies DatabaseAdapter that an edit session has been started.  This
     * call allows the DatabaseAdapter instance to initialize itself.
     *
     * @param sessionID Edit session ID.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void notifyCreateEditSession(long sessionID)
        throws ConfigException {

        // Resetting the generators makes the first ID request in this session go back to the store
        // instead of continuing from an earlier session's counter.
        editSession = sessionID;
        nextWkID = -1;
        nextPDID = -1;
        nextRDID = -1;
        nextCDID = -1;

        // Read up-to-date configuration data from the config store, if needed.
        updateCacheIfNeeded();
    }

    /**
     * Notifies DatabaseAdapter that the active edit session has been removed.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void notifyRemoveEditSession()
        throws ConfigException {

        // The finally block ends the session even when storing fails, so a failed store leaves no
        // session open and the ConfigException still reaches the caller.
        try {
            // Persist configuration data, if needed.
            storeCacheIfNeeded();
        } finally {
            // No matter what occurs while persisting configuration data,
            // the edit session and ID generators are now invalid.
            nextWkID = -1;
            nextPDID = -1;
            nextRDID = -1;
            nextCDID = -1;
            editSession = -1;
        }
    }

    /**
     * Notifies the DatabaseAdapter that the active edit session has been
     * discarded. 
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void notifyDiscardEditSession()
        throws ConfigException {

        // Return our cache's memory to the heap. 
        pds.clear();
        // Clearing the maps also drops unsaved new descriptors. Once the caches are empty,
        // cacheNeedsUpdate reloads from the store on the next read.
        rdds.clear();
        wklds.clear();

        // Reset our transient data. 
        nextWkID = -1;
        nextPDID = -1;
        nextRDID = -1;
        nextCDID = -1;
        editSession = -1;
    }

    // Resource Management Commands.

    /**
     * Returns a unique workload ID to the configuration engine.  An edit
     * session must be in progress as a prerequisite to using this method.
     *
     * @return A unique workload ID.
     *
     * @exception ConfigException if an error occurs.
     */
    public long uniqueWkldID()
        throws ConfigException {

        // Only the first request in a session calls the store. Later requests count up locally;
        // for example, if the store returns 500, the following calls return 501, 502 and so on.
        if (nextWkID == -1) {

            // This is the first call in an edit session to this method.  Call
            // the back end data store service to return the next workload ID
            // to use.
            retry.perform(new Command() {
                    public void command(ConfigManager configMgr)
                        throws StorageException, RemoteException {
                        nextWkID = configMgr.createUniqueWkldID();
                    }
                });

            // Return the next ID to use.  Note that we're basically pulling
            // ID's in batchs from the ID generator in order to reduce the
            // number of calls to the data store service.
            return nextWkID;

        } else {

            // Increment our cache of generated workload ID's by 1.
            nextWkID++;
            return nextWkID;
        }
    }

    /**
     * Returns a unique policy descriptor ID to the configuration engine.
     * An edit session must be in progress as a prerequisite to using this
     * method.
     *
     * @return A unique policy descriptor ID.
     *
     * @exception ConfigException if an error occurs.
     */
    public long uniquePDID()
        throws ConfigException {

        if (nextPDID == -1) {

            // This is the first call in an edit session to this method.  Call
            // the back end data store service to return the next policy
            // descriptor ID to use.
            retry.perform(new Command() {
                    public void command(ConfigManager configMgr)
                        throws StorageException, RemoteException {
                        nextPDID = configMgr.createUniquePDID();
                    }
                });

            // Return the next ID to use.  Note that we're basically pulling
            // ID's in batchs from the ID generator in order to reduce the
            // number of calls to the data store service.
            return nextPDID;

        } else {

            // Increment our cache of generated policy descriptor ID's by 1.
            nextPDID++;
            return nextPDID;
        }
    }

    /**
     * Returns a unique resource domain descriptor ID to the configuration
     * engine.  An edit session must be in progress as a prerequisite to using
     * this method.
     *
     * @return A unique resource domain descriptor ID.
     *
     * @exception ConfigException if an error occurs.
     */
    public long uniqueRDDID()
        throws ConfigException {

        if (nextRDID == -1) {

            // This is the first call in an edit session to this method.  Call
            // the back end data store service to return the next resource
            // domain descriptor ID to use.
            retry.perform(new Command() {
                    public void command(ConfigManager configMgr)
                        throws StorageException, RemoteException {
                        nextRDID = configMgr.createUniqueRDDID();
                    }
                });

            // Return the next ID to use.  Note that we're basically pulling
            // ID's in batchs from the ID generator in order to reduce the
            // number of calls to the data store service.
            return nextRDID;

        } else {

            // Increment our cache of generated resource domain descriptor
            // ID's by 1.
            nextRDID++;
            return nextRDID;
        }
    }

    /**
     * Returns a unique ResourceDomainDescriptor controller ID.  An edit
     * session must be in progress as a prerequisite to using this method.
     *
     * @return A unique controller ID.
     *
     * @exception ConfigException if an error occurs.
     */
    public long uniqueCDID()
        throws ConfigException {

        if (nextCDID == -1) {

            // This is the first call in an edit session to this method.  Call
            // the back end data store service to return the next resource
            // domain controller ID to use.
            retry.perform(new Command() {
                    public void command(ConfigManager configMgr)
                        throws StorageException, RemoteException {
                        nextCDID = configMgr.createUniqueCDID();
                    }
                });

            // Return the next ID to use.  Note that we're basically pulling
            // ID's in batchs from the ID generator in order to reduce the
            // number of calls to the data store service.
            return nextCDID;

        } else {

            // Increment our cache of generated controller ID's by 1.
            nextCDID++;
            return nextCDID;
        }
    }

    // CRUD Commands.

    /**
     * Puts the workload descriptor into the configuration store at the end of
     * the edit session
     *
     * @param wkld Workload descriptor to be persisted.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void putDescriptor(Workload wkld)
        throws ConfigException {

        // Replacing an entry keeps its isNew flag, so a descriptor first put in this session stays
        // new across later puts. An ID not seen before is marked new, which keeps it through a
        // cache refresh until it is stored.
        if (wklds.containsKey(new Long(wkld.getID())))
            wklds.put(new Long(wkld.getID()), new CachedObject(wkld,
                ((CachedObject) wklds.get(new Long(wkld.getID()))).isNew()));
        else
            wklds.put(new Long(wkld.getID()), new CachedObject(wkld, true));
    }

    /**
     * Adds the policy descriptor to the configuration store at the end of the
     * edit session.
     *
     * @param pd The specified policy descriptor.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void putDescriptor(PolicyDescriptor pd)
        throws ConfigException {

        if (pds.containsKey(new Long(pd.getID())))
            pds.put(new Long(pd.getID()), new CachedObject(pd,
                ((CachedObject) pds.get(new Long(pd.getID()))).isNew()));
        else
            pds.put(new Long(pd.getID()), new CachedObject(pd, true));
    }

    /**
     * Adds the resource domain descriptor to the configuration store at the
     * end of the edit session.
     *
     * @param rdd The specified resource domain descriptor.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void putDescriptor(ResourceDomainDescriptor rdd)
        throws ConfigException {

        if (rdds.containsKey(new Long(rdd.getID())))
            rdds.put(new Long(rdd.getID()), new CachedObject(rdd,
                ((CachedObject) rdds.get(new Long(rdd.getID()))).isNew()));
        else
            rdds.put(new Long(rdd.getID()), new CachedObject(rdd, true));
    }

    /**
     * Removes the workload descriptor from the configuration store and the
     * cache.
     *
     * @param wkld The specified workload descriptor.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void removeDescriptor(final Workload wkld)
        throws ConfigException {

        // Remove descriptor data from the config store and the cache.
        retry.perform(new Command() {
                public void command(ConfigManager configMgr)
                    throws StorageException, RemoteException {
                    // The store is changed first. If this throws ConfigException, the cache entry
                    // below is left in place.
                    configMgr.remove(wkld);
                }
            });

        wklds.remove(new Long(wkld.getID()));
    }

    /**
     * Removes the policy descriptor from the configuration store and the
     * cache.
     *
     * @param pd The specified policy descriptor.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void removeDescriptor(final PolicyDescriptor pd)
        throws ConfigException {

        // Remove descriptor data from config store and cache.
        retry.perform(new Command() {
                public void command(ConfigManager configMgr)
                    throws StorageException, RemoteException {
                    configMgr.remove(pd);
                }
            });

        pds.remove(new Long(pd.getID()));
    }

    /**
     * Removes the resource domain descriptor from the configuration store and
     * the cache.
     *
     * @param rdd The specified resource domain descriptor.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized void removeDescriptor(final ResourceDomainDescriptor rdd)
        throws ConfigException {

        // Remove descriptor data from config store and the cache.
        retry.perform(new Command() {
                public void command(ConfigManager configMgr)
                    throws StorageException, RemoteException {
                    configMgr.remove(rdd);
                }
            });

        rdds.remove(new Long(rdd.getID()));
    }

    // Bulk Read Commands.

    /**
     * Returns all workloads that belong to this configuration.
     *
     * @return All workloads that belong to this configuration. 
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized Workload[] readAllWklds()
        throws ConfigException {

        // Read up-to-date configuration data from the config store, if needed.
        updateCacheIfNeeded();

        int count = wklds.size();
        Workload wkld;
        PolicyDescriptor[] pds;
        CachedObject obj;

        Workload[] results = new Workload[count];
        int where = 0;

        // Place the current values in the config store into the
        // results array.
        Iterator iter = wklds.values().iterator();

        while (iter.hasNext()) {

            wkld = (Workload) ((CachedObject) iter.next()).getObject();

            // Make sure the workload's policy descriptors are in sync with
            // the policy descriptor cache.
            pds = wkld.getPolicyDescriptors();
            for (int i = 0; i < pds.length; i++) {
                // Every policy attached to a cached workload must also be in the policy cache. The
                // assert checks this only when assertions are enabled.
                assert this.pds.containsKey(new Long(pds[i].getID()));
                obj = (CachedObject) this.pds.get(new Long(pds[i].getID()));
                // The workload is re-bound to the cached policy instance, so later changes made
                // through the policy cache are seen through the workload.
                wkld.detachPolicy(pds[i]);
                wkld.attachPolicy((PolicyDescriptor) obj.getObject());
            }
            results[where++] = wkld;
        }

        return results;
    }

    /**
     * Returns all policy descriptors.
     *
     * @return All policy descriptors.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized PolicyDescriptor[] readAllPDs()
        throws ConfigException {

        // Read up-to-date configuration data from the config store, if needed.
        updateCacheIfNeeded();

        int count = pds.size();

        PolicyDescriptor[] results = new PolicyDescriptor[count];
        int where = 0;

        // Place the current values in the config store into the
        // results array.
        Iterator iter = pds.values().iterator();
        while (iter.hasNext())
            results[where++] = (PolicyDescriptor) ((CachedObject) iter.next()).getObject();

        return results;
    }

    /**
     * Returns all resource domain descriptors.
     *
     * @return All resource domain descriptors.
     *
     * @exception ConfigException if an error occurs.
     */
    public synchronized ResourceDomainDescriptor[] readAllRDDs()
        throws ConfigException {

        // Read up-to-date configuration data from the config store, if needed.
        updateCacheIfNeeded();

        int count = rdds.size();

        ResourceDomainDescriptor[] results = new ResourceDomainDescriptor[count];
        int where = 0;

        // Place the current values in the config store into the
        // results array.
        Iterator iter = rdds.values().iterator();
        while (iter.hasNext())
            results[where++] = (ResourceDomainDescriptor) ((CachedObject) iter.next()).getObject();

        return results;
    }

    // Cache management related methods.

    private synchronized void updateCacheIfNeeded()
        throws ConfigException {

        // Read up-to-date configuration data from the config store, if
        // the cache contains out-of-date data. 
        if (cacheNeedsUpdate()) {
            // Only entries loaded from the store are purged. Descriptors added in this session
            // survive and are then merged with the freshly read data.
            clearCache();
            updateCache();
        }
    }

    private synchronized void storeCacheIfNeeded()
        throws ConfigException {

        // Persist the cached descriptors to the config store.
        storeCache();
    }

    private boolean isEmpty() {

        // Check if all caches are empty.
        return wklds.isEmpty() && rdds.isEmpty() && pds.isEmpty();
    }

    private boolean isBefore(Date date1, Date date2) {

        // Check if this Date object represents an instant in time that is
        // before the specified date.
        return date1.before(date2);
    }

    /**
     * Returns true on the first read (lastRead null), or when all caches are empty. It also
     * returns true when the store reports a write after lastRead. It returns false when the store
     * reports no update time, unless lastRead is null.
     */
    private boolean cacheNeedsUpdate()
        throws ConfigException {

        // The cache needs to be refreshed if a write to the configuration
        // store has occurred since the last read request
        try {
            // This asks the store on every call, so every read and session start costs at least
            // one store round trip.
            retry.perform(new Command() {
                    public void command(ConfigManager configMgr)
                        throws StorageException, RemoteException {
                        lastWrite = configMgr.getLastUpdateTime();
                    }
                });
        } catch (ConfigException ce) {
            throw ce;
        }

        if (lastRead != null) {
            if (lastWrite == null) {
                return false;
            } else if (isEmpty()) {
                return true;
            } else {
                // This is strictly before, so a write stamped at the same instant as lastRead does
                // not trigger a reload.
                return isBefore(lastRead, lastWrite);
            }
        } else {
            return true;
        }
    }

    private void clearCache()
        throws ConfigException {

        // Purge cache of data from config store, keeping only new entries.
        for (Iterator iter = wklds.values().iterator(); iter.hasNext();)
            if (!((CachedObject) iter.next()).isNew())
                iter.remove();

        for (Iterator iter = pds.values().iterator(); iter.hasNext();)
            if (!((CachedObject) iter.next()).isNew())
                iter.remove();

        for (Iterator iter = rdds.values().iterator(); iter.hasNext();)
            if (!((CachedObject) iter.next()).isNew())
                iter.remove();
    }

    private void updateCache()
        throws ConfigException {

        // Get current values from the configuration store and place them
        // in our caches.
        Log.fine("Updating out-of-date cache.");
        retry.perform(new Command() {
                public void command(ConfigManager configMgr)
                    throws StorageException, RemoteException {

                    CachedObject obj;

                    ConfigTransport config = configMgr.getCurrentConfiguration();
                    // lastRead comes from the transport's own date rather than the local clock.
                    // This keeps the comparison with getLastUpdateTime on one clock.
                    lastRead = new Date(config.getDate());

                    // These locals shadow the fields, so the fields are reached through
                    // DatabaseAdapter.this. A retry runs the whole command again, and the repeated
                    // puts overwrite by ID.
                    Workload[] wklds = config.getAllWorkloads();
                    for (int i = 0; i < wklds.length; i++) {
                        // Entries loaded from the store are not new, so the next clearCache
                        // removes them. A store entry with the same ID as a kept new entry
                        // replaces it.
                        obj = new CachedObject(wklds[i], false);
                        DatabaseAdapter.this.wklds.put(new Long(wklds[i].getID()), obj);
                    }

                    PolicyDescriptor[] pds = config.getAllPolicies();
                    for (int i = 0; i < pds.length; i++) {
                        obj = new CachedObject(pds[i], false);
                        DatabaseAdapter.this.pds.put(new Long(pds[i].getID()), obj);
                    }

		    ResourceDomainDescriptor[] tmp = config.getAllResourceDomains();
                    for (int i = 0; i < tmp.length; i++) {
                        obj = new CachedObject(tmp[i], false);
                        DatabaseAdapter.this.rdds.put(new Long(tmp[i].getID()), obj);
                    }
                }
            });
    }

    private void storeCache()
        throws ConfigException {

        Log.fine("Storing the configuration.");
        retry.perform(new Command() {
                public void command(ConfigManager configMgr)
                        throws StorageException, RemoteException {

                    // The transport is built inside the command, so a retry rebuilds it from the
                    // current cache contents.
                    ConfigTransport config = new ConfigTransport();
                    CachedObject obj;

                    for (Iterator iter = DatabaseAdapter.this.wklds.values().iterator(); iter.hasNext();) {
			obj = (CachedObject)iter.next();
			// After a store, every entry counts as persisted, and a later refresh may replace it.
			if (obj.isNew()) obj.markAsOld();
			config.addWorkload((Workload) obj.getObject());
		    }
                    for (Iterator iter = DatabaseAdapter.this.pds.values().iterator(); iter.hasNext();) {
			obj = (CachedObject)iter.next();
			if (obj.isNew()) obj.markAsOld();
			config.addPolicy((PolicyDescriptor) obj.getObject());
		    }

                    for (Iterator iter = DatabaseAdapter.this.rdds.values().iterator(); iter.hasNext();) {
			obj = (CachedObject)iter.next();
			if (obj.isNew()) obj.markAsOld();
			ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) obj.getObject();
			config.addResourceDomain(rdd);
			// Reset transient values in each resource domain
			rdd.resetTransientValues();
		    }

                    // lastRead takes the value returned by the store. This adapter's own write
                    // then does not make cacheNeedsUpdate report a newer write.
                    lastRead = configMgr.storeConfiguration(config);
                }
            });
    }

    // Command pattern to streamline the code that does the java.rmi exception
    // handling.
    private abstract class Command implements Retryable {
        /**
         * Implementations run against the ConfigManager handed in and may run twice: once from
         * attempt and once from retry.
         */
        abstract void command(ConfigManager configMgr)
            throws StorageException, RemoteException;
        public void attempt()
            throws StorageException, RemoteException {
            // The first attempt uses ConfigManagerFactory.create(). The retry uses create(true).
            command(ConfigManagerFactory.create());
        }
        public void retry()
            throws StorageException, RemoteException {
            command(ConfigManagerFactory.create(true));
        }
    }

    // Retryable operation definition.
    private interface Retryable {
        void attempt() throws StorageException, RemoteException;
        void retry() throws StorageException, RemoteException;
    }

    // Convenience class to handle retrying a data store service operation
    // when an exception occurs.
    private class Retryer {

        Retryer() {
        }

        /**
         * Only RemoteException and its subclass ConnectException are retried, and only once.
         * StorageException is wrapped in ConfigException without a retry.
         */
        void perform(Retryable r) throws ConfigException {

            try {
                r.attempt();
            } catch (ConnectException ce) {
                retry(r);
            } catch (RemoteException re) {
                retry(r);
            } catch (StorageException se) {
                throw new ConfigException(se);
            }
        }

        /**
         * A failure on the retry is wrapped and thrown; no further attempt is made.
         */
        private void retry(Retryable r) throws ConfigException {

            try {
                r.retry();
            } catch (StorageException se) {
                throw new ConfigException(se);
            } catch (RemoteException re) {
                throw new ConfigException(re);
            }
        }
    }

    // Represents an object in the configuration store cache.
    private class CachedObject {

        private Object obj;
        /**
         * True for a descriptor put in the current session and not yet stored. clearCache keeps
         * such entries, and storeCache clears the flag.
         */
        private boolean isNew;

        CachedObject(Object obj, boolean isNew) {

            this.obj = obj;
            this.isNew = isNew;
        }

        Object getObject() {

            return obj;
        }

        boolean isNew() {

            return isNew;
        }

        void markAsOld() {

	    isNew = false;
	}

    }
}
