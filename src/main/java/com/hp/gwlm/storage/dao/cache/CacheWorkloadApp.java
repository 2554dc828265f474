/*
 * Caches the application lists of workloads by workload ID and timestamp, in a cache shared by
 * every instance of the class, in front of a workload-application DAO. store writes through to the
 * DAO and then caches the same list, all under a lock on the cache. The first find with a time
 * loads the DAO's findAll into the cache; later timed finds return the cached array when present
 * and otherwise query the DAO.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.utils.DBWorkloadApps;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

public class CacheWorkloadApp extends CacheAbstractBase
                              implements DAOWorkloadApp
{
    private DAOWorkloadApp dao = null;
    /**
     * Static; set once by updateCache and not cleared by flushCache.
     */
    private static boolean         isValid    = false;
    private static DataObjectCache cache      = null;
    
    static
    {
        cache = new DataObjectCache();
    }

    public CacheWorkloadApp(DAOWorkloadApp dao)
    {
        this.dao = dao;
        this.base = dao;
    }
    
    public void flushCache()
    {
        synchronized (cache)
        {
            cache.clear();
        }
    }
 
    public void store(long wlmID, Application[] apps, long timeToStore) throws DAOException
    {
        synchronized (cache)
        {
            // The entry is built before the DAO call but put into the cache only after that call
            // returns without an exception.
            DBWorkloadApps dbApps = new DBWorkloadApps(wlmID, timeToStore);
            dbApps.addApps(apps);

            dao.store(wlmID, apps, timeToStore);
            cache.put(wlmID, timeToStore, dbApps);
        }
    }
    
    public void truncate(Date date) throws DAOException
    {
        synchronized (cache)
        {
            dao.truncate(date);
            cache.truncate(date);
        }
    }

    public Application[] find(long wID) throws DAOException
    {
        return dao.find(wID);
    }

    public Application[] find(long wID, long time) throws DAOException
    {
        synchronized (cache)
        {
            if (isValid == false)
            {
                updateCache();
            }
            
            if (cache.contains(wID, time))
            {
                // The array from the cached entry is returned without cloning, unlike the workload
                // and resource-domain caches.
                return ((DBWorkloadApps) cache.get(wID, time)).getApps();
            }
        }
        
        // Reached when the cache does not hold the ID and time, after the lock is released.
        return dao.find(wID, time);
    }

    public DBWorkloadApps[] findAll() throws DAOException
    {
        return dao.findAll();
    }

    private void updateCache() throws DAOException
    {
        DBWorkloadApps[] dbWLApps = dao.findAll();
       
        for (int i = 0; i < dbWLApps.length; i++)
        {
            // Entries already placed by store are kept rather than replaced.
            if (cache.contains(dbWLApps[i].getID(), dbWLApps[i].getTimeStamp()) == false)
            {
                cache.put(dbWLApps[i].getID(), dbWLApps[i].getTimeStamp(), dbWLApps[i]);
            }
        }
        
        isValid = true;
    }
}
