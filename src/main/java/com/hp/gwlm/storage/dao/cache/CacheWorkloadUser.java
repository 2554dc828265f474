/*
 * Caches the user-name lists of workloads by workload ID and timestamp, in a cache shared by every
 * instance of the class, in front of a workload-user DAO. store writes to the DAO and then puts
 * the same names into the cache, all under the cache lock. The first timed find fills the cache
 * from the DAO's findAll; later timed finds answer from the cache when it holds the ID and time
 * and otherwise query the DAO.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.utils.DBWorkloadUsers;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

public class CacheWorkloadUser extends CacheAbstractBase
                               implements DAOWorkloadUser
{
    private DAOWorkloadUser dao = null;
    /**
     * Static; updateCache sets it once and flushCache leaves it set.
     */
    private static boolean  isValid = false;
    
    private static DataObjectCache cache = null;
    
    static
    {
        cache = new DataObjectCache();
    }

    public CacheWorkloadUser(DAOWorkloadUser dao)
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
    
    public void store(long wlmID, String[] userNames, long timeToStore) throws DAOException
    {
        synchronized (cache)
        {
            // Built before the DAO write, but cached only after that write returns without an
            // exception.
            DBWorkloadUsers dbUsers = new DBWorkloadUsers(wlmID, timeToStore);
            dbUsers.addUsers(userNames);

            dao.store(wlmID, userNames, timeToStore);
            cache.put(wlmID, timeToStore, dbUsers);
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

    public String[] find(long wID) throws DAOException
    {
        return dao.find(wID);
    }

    public String[] find(long wID, long time) throws DAOException
    {
        synchronized (cache)
        {
            if (isValid == false)
            {
                updateCache();
            }
            
            if (cache.contains(wID, time))
            {
                // The user array from the cached entry is returned directly, without a copy made
                // here.
                return ((DBWorkloadUsers) cache.get(wID, time)).getUsers();
            }
        }
        
        // Reached when the cache does not hold the ID and time, outside the lock.
        return dao.find(wID, time);
    }

    public DBWorkloadUsers[] findAll() throws DAOException
    {
        return dao.findAll();
    }

    private void updateCache() throws DAOException
    {
        DBWorkloadUsers[] dbWLUsers = dao.findAll();
       
        for (int i = 0; i < dbWLUsers.length; i++)
        {
            // Entries put earlier by store are kept rather than overwritten.
            if (cache.contains(dbWLUsers[i].getID(), dbWLUsers[i].getTimeStamp()) == false)
            {
                cache.put(dbWLUsers[i].getID(), dbWLUsers[i].getTimeStamp(), dbWLUsers[i]);
            }
        }
        
        isValid = true;
    }
}
