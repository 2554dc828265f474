/*
 * Wraps a resource-domain DAO with a cache keyed by domain ID and timestamp, shared by every
 * instance of the class. Writes go to the wrapped DAO first and then to the cache, both inside a
 * lock on the shared cache, so a DAO exception leaves the cache unchanged. The first time-specific
 * find loads everything the DAO's findAll returns into the cache. After that, a lookup for an ID
 * and time that the cache holds is answered with a clone, and a lookup it does not hold falls
 * through to the DAO. The remaining queries pass straight through.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.utils.DBResourceDomain;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

public class CacheResourceDomain extends CacheAbstractBase
                                 implements DAOResourceDomain
{
    private DAOResourceDomain dao = null;
    /**
     * Static, so one load serves every instance; only updateCache sets it, and flushCache leaves
     * it set, so after a flush a lookup the cache does not hold goes to the DAO instead of
     * triggering a reload.
     */
    private static boolean         isValid    = false;
    private static DataObjectCache cache      = null;
    
    static
    {
        cache = new DataObjectCache();
    }

    public CacheResourceDomain(DAOResourceDomain dao)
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

    public void remove(ResourceDomainDescriptor rd, long timeToStore) throws DAOException
    {
        synchronized (cache)
        {
            dao.remove(rd, timeToStore);
            cache.remove(rd.getID(), timeToStore);
        }
    }

    public void store(ResourceDomainDescriptor rd, long timeToStore) throws DAOException
    {
        synchronized (cache)
        {
            dao.store(rd, timeToStore);
            // Wrapped in a DBResourceDomain, the same type updateCache loads, because find casts
            // every cache entry to that type.
            cache.put(rd.getID(), timeToStore, new DBResourceDomain(timeToStore, rd));
            
            // Clear supplied container descriptors
            ContainerDescriptor[] cdArray = rd.getContainerDescriptors();
            // Runs after both the DAO write and the cache put, so both see rd with its container
            // descriptors still attached; the caller's rd comes back without them.
            for (int i = 0; i < cdArray.length; i++)
            {
            	rd.detachContainer(cdArray[i]);
            }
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
    
    public ResourceDomainDescriptor find(long rdID, long time, boolean mapped) throws DAOException
    {
        synchronized (cache)
        {
            if (isValid == false)
            {
                updateCache();
            }

            if (cache.contains(rdID, time))
            {
                DBResourceDomain dbRD = (DBResourceDomain) cache.get(rdID, time);
                ResourceDomainDescriptor result = dbRD.getRDD();
                
                // If the cached entry holds no descriptor, null is returned and the DAO is not
                // asked.
                if (result != null)
                {
                    return (ResourceDomainDescriptor) result.clone();
                }
                else
                {
                    return null;
                }
            }
        }
        
        // Reached when the cache does not hold the ID and time, outside the lock, so the DAO query
        // does not block other cache users.
        return dao.find(rdID, time, mapped);
    }
    
    public DBResourceDomain[] findAll() throws DAOException
    {
        return dao.findAll();
    }

    public DBResourceDomain[] findAllDeployed(long rdID) throws DAOException
    {
        return dao.findAllDeployed(rdID);
    }
    
    private void updateCache() throws DAOException
    {
        DBResourceDomain[] dbRD = dao.findAll();
       
        for (int i = 0; i < dbRD.length; i++)
        {
            // Entries already present, such as those put by store, are kept rather than replaced
            // by the loaded rows.
            if (cache.contains(dbRD[i].getID(), dbRD[i].getTimeStamp()) == false)
            {
                cache.put(dbRD[i].getID(), dbRD[i].getTimeStamp(), dbRD[i]);
            }
        }
        
        isValid = true;
    }
    
    public void upgrade1dot0to2dot0() throws DAOException
    {
    	dao.upgrade1dot0to2dot0();
    }
}
