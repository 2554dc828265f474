/*
 * Wraps a DAOApplication with a class-wide cache of applications keyed by ID and a fixed timestamp
 * slot of 0. The first find loads every row through findAll. Stores write to the database and then
 * to the cache, and cache misses fall back to the wrapped DAO.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DBApplication;
import com.hp.gwlm.storage.utils.DataObjectCache;

/**
 * Caching Interface for DAOApplication Data Access Object.
 */
public class CacheApplication extends CacheAbstractBase implements DAOApplication {
	
	private DAOApplication dao = null;
	
	/**
	 * Shared by every instance, like cache; it becomes true once updateCache has loaded all rows.
	 */
	private static boolean isValid = false;
	private static DataObjectCache cache = null;
	
	static {
		cache = new DataObjectCache();
	}

	public CacheApplication(DAOApplication dao) {
		this.dao = dao;
		base = dao;
	}
	
	public void flushCache() {
		
		synchronized(cache) {
			cache.clear();
		}
	}
	
    public long store(Application application) throws DAOException {
    	
        long id = 0;
        synchronized(cache) {
        	
        	// The database write comes first, so a failing store throws before the cache gains an
        	// entry.
        	id = dao.store(application);
        	
        	cache.put(id, 0, new DBApplication(id,application));
        }
        return id;
    }

    public Application find(long id) throws DAOException {
        
    	synchronized(cache) {
        	if (isValid == false) {
        		updateCache();
        	}
    		if (cache.contains(id, 0)) {
                DBApplication dbapp = (DBApplication) cache.get(id, 0);
                return dbapp.getApplication();
    		}
        }
    	return dao.find(id);
    }

    public DBApplication[] findAll() throws DAOException {
       
    	return dao.findAll();
    }
    
    private void updateCache() throws DAOException {
    	
    	DBApplication[] dbApps = dao.findAll();
    	for (int i=0; i<dbApps.length; i++) {
    		// Entries already put by store are kept rather than replaced by the loaded row.
    		if (!cache.contains(dbApps[i].getID(), 0)) {
    			cache.put(dbApps[i].getID(), 0, dbApps[i]);
    		}
    	}
    	isValid = true;
    }
}
