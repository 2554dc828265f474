/*
 * Wraps a DAOAssociations and caches association rows in one class-wide map from a (key,
 * configuration time) pair to a list of DBAssociations. The first cached lookup fills the map from
 * findAll. After that, the workload/time queries answer from a list when its pair is present and
 * otherwise ask the wrapped DAO. Writes go to the database first and then to the list, all under
 * the cache lock, and flushCache empties the map and forces a reload on the next lookup. Lookups
 * keyed by anything other than a workload and configuration time, including findCDIDsByRD, pass
 * straight through.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DBAssociations;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Caching Interface for DAOAssociations Data Access Object.
 */
public class CacheAssociations extends CacheAbstractBase implements DAOAssociations {
	
	private DAOAssociations dao = null;
	
	/**
	 * Class-wide: all instances share this flag and map, so a flush or store through one wrapper
	 * is seen by all of them.
	 */
	private static boolean isValid = false;
	private static DataObjectCache cache = null;
	
	static {
		cache = new DataObjectCache();
	}

	public CacheAssociations(DAOAssociations dao) { 
		this.dao = dao;
		base = dao;
	}
	
	public void flushCache() {
		
		synchronized(cache) {
			cache.clear();
			// Clearing the flag makes the next cached lookup reload every row from findAll.
			isValid = false;
		}
	}
	
    public void store(long rdID, long cdID, long pdID, long wkldID, long configTime) throws DAOException {
        
        synchronized(cache) {

        	dao.store(rdID, cdID, pdID, wkldID, configTime);
        	// The list for a pair is created on first use, so one pair can hold several RD/CD/PD
        	// rows.
        	if (!cache.contains(wkldID, configTime)) {
        		cache.put(wkldID, configTime, new ArrayList());
        	}
        	DBAssociations assoc = new DBAssociations(wkldID, rdID, cdID, pdID, configTime);
        	List asList = (List) cache.get(wkldID, configTime);
        	// Skips an association equal to one already listed, relying on DBAssociations
        	// equality, so repeated stores leave a single entry.
        	if (!asList.contains(assoc)) {
        		asList.add(assoc);
        	}
        }
    }
    
    public void truncate(Date date) throws DAOException {
    	
    	synchronized(cache) {
    		dao.truncate(date);
    		// The database is truncated before the cache, so a failing DAO call leaves the cached
    		// entries untouched.
    		cache.truncate(date);
    	}
    }

    public long findCurrentConfigTime() throws DAOException {
    	
    	return dao.findCurrentConfigTime();
    }
    
    public long[] findAllConfigTimes(long wkldID) throws DAOException {
    	
        return dao.findAllConfigTimes(wkldID);
    }
    
    public Date findAdjacentConfigTime(Date timeStamp) throws DAOException {
    	
        return dao.findAdjacentConfigTime(timeStamp);
    }
    
    public long[] findAllWkldIDs() throws DAOException {

    	return dao.findAllWkldIDs();
    }
    
    public long[] findWkldIDs(long rdID) throws DAOException {

    	return dao.findWkldIDs(rdID);
    }
    
    public long[] findRDIDs(long wkldID) throws DAOException {

    	return dao.findRDIDs(wkldID);
    }

    public long[] findRDIDs(long wkldID, long configTime) throws DAOException {
        
    	synchronized(cache) {
        	if (isValid == false) {
        		updateCache();
        	}
    		// A missing pair is not proof of absence, since the DAO is then queried outside the
    		// lock. For example, a list of three associations returns three RD IDs in list order,
    		// repeats included.
    		if (cache.contains(wkldID, configTime)) {
                List list = (List) cache.get(wkldID, configTime);
                Iterator iter = list.iterator();
                long ids[] = new long[list.size()];
                int i = 0;
                while (iter.hasNext()) {
                	DBAssociations assoc = (DBAssociations) iter.next();
                	ids[i++] = assoc.getRDID();
                }
                return ids;
    		}
        }
    	return dao.findRDIDs(wkldID, configTime);
    }
    
    public long[] findCDIDsByRD(long rdID, long configTime) throws DAOException {

    	return dao.findCDIDsByRD(rdID, configTime);
    }
    
    public long[] findCDIDsByWkld(long wkldID, long configTime) throws DAOException {
    	
    	synchronized(cache) {
        	if (isValid == false) {
        		updateCache();
        	}
    		if (cache.contains(wkldID, configTime)) {
                // Same walk as findRDIDs, collecting CD IDs instead.
                List list = (List) cache.get(wkldID, configTime);
                Iterator iter = list.iterator();
                long ids[] = new long[list.size()];
                int i = 0;
                while (iter.hasNext()) {
                	DBAssociations assoc = (DBAssociations) iter.next();
                	ids[i++] = assoc.getCDID();
                }
                return ids;
    		}
        }
    	return dao.findCDIDsByWkld(wkldID, configTime);
    }
    
    public long[] findCDIDs(long wkldID, long rdID, long configTime) throws DAOException {
        
    	synchronized(cache) {
        	if (isValid == false) {
        		updateCache();
        	}
    		if (cache.contains(wkldID, configTime)) {
                List list = (List) cache.get(wkldID, configTime);
                Iterator iter = list.iterator();
                // Only the first association whose RD matches is returned, as a one-element array.
                // For example, the list [(rd 5, cd 7), (rd 6, cd 8)] with rdID 6 gives {8}, while
                // rdID 9 finds no match and falls through to the DAO.
                long ids[] = new long[1];
                while (iter.hasNext()) {
                	DBAssociations assoc = (DBAssociations) iter.next();
                    if (assoc.getRDID() == rdID) {
                        ids[0] = assoc.getCDID();
                    	return ids;
                    }
                }
    		}
        }
    	return dao.findCDIDs(wkldID, rdID, configTime);
    }
    
    public long[] findPDIDs(long wkldID) throws DAOException {

    	return dao.findPDIDs(wkldID);
    }

    public long[] findPDIDs(long wkldID, long configTime) throws DAOException {
        
    	synchronized(cache) {
        	if (isValid == false) {
        		updateCache();
        	}
    		if (cache.contains(wkldID, configTime)) {
                // Same walk again, collecting PD IDs.
                List list = (List) cache.get(wkldID, configTime);
                Iterator iter = list.iterator();
                long ids[] = new long[list.size()];
                int i = 0;
                while (iter.hasNext()) {
                	DBAssociations assoc = (DBAssociations) iter.next();
                	ids[i++] = assoc.getPDID();
                }
                return ids;
    		}
        }
    	return dao.findPDIDs(wkldID, configTime);
    }
    
    public boolean existsWkld(long wkldID, long configTime) throws DAOException {
        
    	synchronized(cache) {
        	if (isValid == false) {
        		updateCache();
        	}
    		// An absent pair defers to the database rather than answering false.
    		if (cache.contains(wkldID, configTime)) {
                return true;
    		}
        }
        return dao.existsWkld(wkldID, configTime);
    }
    
    public DBAssociations[] findAll() throws DAOException {
       
    	return dao.findAll();
    }
    
    public DBAssociations[] findAll(long wkldId) throws DAOException {
        
    		return dao.findAll(wkldId);
    }
    
    private void updateCache() throws DAOException {
    	
    	// Rows are grouped by getID() and getTimeStamp(). Lists that already hold entries from
    	// store are extended, not replaced.
    	DBAssociations[] dbAssocs = dao.findAll();
    	for (int i=0; i<dbAssocs.length; i++) {
    		long id = dbAssocs[i].getID();
    		long configTime = dbAssocs[i].getTimeStamp();
    		if (!cache.contains(id, configTime)) {
    			cache.put(id, configTime, new ArrayList());
    		}
    		List list = (List) cache.get(id, configTime);
    		if (!list.contains(dbAssocs[i])) {
    			list.add(dbAssocs[i]);
    		}
    	}
    	isValid = true;
    }
}
