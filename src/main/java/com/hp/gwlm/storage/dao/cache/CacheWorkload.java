/*
 * Wraps a workload DAO with a cache keyed by workload ID and timestamp, shared by every instance
 * of the class. store, update, remove and truncate call the DAO first and then adjust the cache,
 * inside a lock on the cache, so a failed DAO call leaves the cache unchanged. The first find by
 * ID and time fills the cache from the DAO's findAll. From then on, the cache answers with clones
 * for the IDs and times it holds, and other lookups go to the DAO. Lookups without a time, ID
 * searches and findAll bypass the cache.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

public class CacheWorkload extends CacheAbstractBase
                           implements DAOWorkload
{
    private DAOWorkload dao = null;
    /**
     * Static and set only by updateCache; flushCache does not reset it, so a flush is not followed
     * by a reload.
     */
    private static boolean         isValid    = false;
    private static DataObjectCache cache      = null;
    
    static
    {
        cache = new DataObjectCache();
    }

    public CacheWorkload(DAOWorkload dao)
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

    public long findNextID() throws DAOException
    {
        return dao.findNextID();
    }

    public long[] findAllIDs(boolean mapped) throws DAOException
    {
        return dao.findAllIDs(mapped);
    }

    public long[] findIDs(String wlmID, DateRange drange) throws DAOException
    {
        return dao.findIDs(wlmID, drange);
    }

    public void remove(Workload wl, long timeToStore) throws DAOException
    {
        synchronized (cache)
        {
            dao.remove(wl, timeToStore);
            cache.remove(wl.getID(), timeToStore);
        }
    }

    public void store(Workload wl, long timeToStore) throws DAOException
    {
        synchronized (cache)
        {
            dao.store(wl, timeToStore);
            // The caller's Workload object is handed to the cache; find returns clones of what the
            // cache holds.
            cache.put(wl.getID(), timeToStore, wl);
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
    
    public Workload find(long workloadID, boolean mapped) throws DAOException
    {
        // Without a time, the lookup skips the cache and always queries the DAO.
        return dao.find(workloadID, mapped);
    }
    
    public Workload find(long wlID, long time, boolean mapped) throws DAOException
    {
        synchronized (cache)
        {
            if (isValid == false)
            {
                updateCache();
            }

            if (cache.contains(wlID, time))
            {
                Workload wl = (Workload) cache.get(wlID, time);
                
                // A null cached entry yields null without consulting the DAO.
                if (wl != null)
                {
                    return (Workload) wl.clone();
                }
                else
                {
                    return null;
                }
            }
        }
        
        // Reached when the cache does not hold the ID and time; the DAO call runs outside the
        // lock.
        return dao.find(wlID, time, mapped);
    }

    public Workload[] findAll() throws DAOException
    {
        return dao.findAll();
    }

    private void updateCache() throws DAOException
    {
        Workload[] wls = dao.findAll();
        
        for (int i = 0; i < wls.length; i++)
        {
            // Entries already written by store or update are kept, not overwritten by the loaded
            // rows.
            if (cache.contains(wls[i].getID(), wls[i].getTimeStamp()) == false)
            {
                cache.put(wls[i].getID(), wls[i].getTimeStamp(), wls[i]);
            }
        }
        
        isValid = true;
    }
    
    public void upgrade1dot0to2dot0() throws DAOException
    {
    	dao.upgrade1dot0to2dot0();
    }
    
    public void update(Workload originalWL, long timeToStore) throws DAOException
    {
        synchronized (cache)
        {
            dao.update(originalWL, timeToStore);
            // As with store, the cache changes only after the DAO update returns without an
            // exception, and the entry is keyed by the given time.
            cache.put(originalWL.getID(), timeToStore, originalWL);
        }
    }
}
