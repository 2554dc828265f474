/*
 * Wraps a DAOPolicy with a class-wide cache of policy descriptors keyed by ID and import
 * timestamp. Only find(id, timestamp, flag) reads the cache, filling it from findAll on first use
 * and returning clones. Store, remove and truncate change the database first and then the cache,
 * under its lock. ID queries, the timestamp-free find, default-policy creation and the schema
 * upgrade go straight to the wrapped DAO and leave the cache as it is.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

/**
 * Caching Interface for DAOPolicy Data Access Object.
 */
public class CachePolicy extends CacheAbstractBase implements DAOPolicy {
	
	private DAOPolicy dao = null;
	
	private static boolean isValid = false;
	private static DataObjectCache cache = null;
	
	static {
		cache = new DataObjectCache();
	}

	public CachePolicy(DAOPolicy dao) { 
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

    public long[] findAllIDs(boolean activeOnly) throws DAOException {
    	
    	return dao.findAllIDs(activeOnly);
    }

    public long[] findIDs(String wlmEnvironmentName, DateRange dateRange) throws DAOException {
    	
    	return dao.findIDs(wlmEnvironmentName, dateRange);
    }
    
    public long findMaxDefaultID() throws DAOException {
    	
    	return dao.findMaxDefaultID();
    }

    public void remove(PolicyDescriptor pd, long importTimeStamp) throws DAOException {
        
        synchronized(cache) {
        	dao.remove(pd, importTimeStamp);
        	// The entry is dropped only after the database removal succeeds, so a thrown
        	// DAOException leaves the cached policy in place.
        	cache.remove(pd.getID(), importTimeStamp);
        }
    }

    public void store(PolicyDescriptor pd, long importTimeStamp) throws DAOException {
        synchronized(cache) {
        	dao.store(pd, importTimeStamp);
        	cache.put(pd.getID(), importTimeStamp, pd);
        }
    }

    public void truncate(Date date) throws DAOException {
    	
    	synchronized(cache) {
    		dao.truncate(date);
    		cache.truncate(date);
    	}
    }

    public PolicyDescriptor find(long id, boolean ignorePolicyIntervals) throws DAOException {
        
    	// Not cached: the cache has no key without a timestamp, so this always asks the DAO.
    	return dao.find(id, ignorePolicyIntervals);
    }

    public PolicyDescriptor find(long id, long importTimeStamp, boolean ignorePolicyIntervals) throws DAOException {
        
    	synchronized(cache) {
        	if (isValid == false) {
        		updateCache();
        	}
    		// On a hit, ignorePolicyIntervals is not consulted and the cached descriptor, as
    		// loaded by findAll or stored, is cloned. On a miss, the DAO receives the flag.
    		if (cache.contains(id, importTimeStamp)) {
                PolicyDescriptor pd = (PolicyDescriptor) cache.get(id, importTimeStamp);
                if (pd == null)
                    return null;
                else
                    return (PolicyDescriptor) pd.clone();
    		}
        }
    	return dao.find(id, importTimeStamp, ignorePolicyIntervals);
    }

    public PolicyDescriptor[] findAll() throws DAOException {
       
    	return dao.findAll();
    }
    
    private void updateCache() throws DAOException {
    	
    	PolicyDescriptor[] policies = dao.findAll();
    	for (int i=0; i<policies.length; i++) {
    		if (!cache.contains(policies[i].getID(), policies[i].getTimeStamp())) {
    			cache.put(policies[i].getID(), policies[i].getTimeStamp(), policies[i]);
    		}
    	}
    	isValid = true;
    }

	public void storeNewDefaultPDs(long timestamp) throws DAOException {
		// Default policies written here are not put into the cache, so until updateCache loads
		// them, finds for them fall through to the DAO.
		dao.storeNewDefaultPDs(timestamp);
	}
    
    public void upgrade1dot0to2dot0() throws DAOException {
    	dao.upgrade1dot0to2dot0();
    }
}
