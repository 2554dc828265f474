/*
 * Wraps a DAOContainer with a class-wide cache of container descriptors keyed by ID and
 * configuration commit time. Only find(id, time) reads the cache, loading every row through
 * findAll on first use. Store and truncate write the database first and then the cache, and the
 * other calls pass through.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

/**
 * Caching Interface for DAOContainer Data Access Object.
 */
public class CacheContainer extends CacheAbstractBase implements DAOContainer {
	
	private DAOContainer dao = null;
	
	private static boolean isValid = false;
	private static DataObjectCache cache = null;
	
	static {
		cache = new DataObjectCache();
	}

	public CacheContainer(DAOContainer dao) { 
		this.dao = dao;
		base = dao;
	}
	
	public void flushCache() {
		
		synchronized(cache) {
			cache.clear();
		}
	}
	
    public long findNextID() throws DAOException {
    	
    	return dao.findNextID();
    }

    public void store(ContainerDescriptor container, long importTimeStamp) throws DAOException {
        synchronized(cache) {
        	dao.store(container, importTimeStamp);
        	// Reached only after dao.store returns, so a failed write adds nothing to the cache.
        	cache.put(container.getID(), importTimeStamp, container);
        }
    }

    public void truncate(Date date) throws DAOException {
    	
    	synchronized(cache) {
    		dao.truncate(date);
    		cache.truncate(date);
    	}
    }

    public ContainerDescriptor find(long id, long importTimeStamp) throws DAOException {
        
    	synchronized(cache) {
        	if (isValid == false) {
        		updateCache();
        	}
    		if (cache.contains(id, importTimeStamp)) {
                ContainerDescriptor cd = (ContainerDescriptor) cache.get(id, importTimeStamp);
                // A null stored under the key is returned as null; otherwise a clone is handed
                // out, so callers do not receive the cached instance itself.
                if (cd == null)
                    return null;
                else
                    return (ContainerDescriptor) cd.clone();
    		}
        }
    	return dao.find(id, importTimeStamp);
    }

    public ContainerDescriptor[] findAll() throws DAOException {
       
    	return dao.findAll();
    }
    
    private void updateCache() throws DAOException {
    	
    	ContainerDescriptor[] containers = dao.findAll();
    	for (int i=0; i<containers.length; i++) {
    		// Entries placed by store are kept, and loaded rows fill only keys not yet present.
    		if (!cache.contains(containers[i].getID(), containers[i].getTimeStamp())) {
    			cache.put(containers[i].getID(), containers[i].getTimeStamp(), containers[i]);
    		}
    	}
    	isValid = true;
    }

}
