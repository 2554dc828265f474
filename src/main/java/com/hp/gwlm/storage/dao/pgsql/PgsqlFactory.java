/*
 * Builds the PostgreSQL data access objects for the storage layer on connections taken from one of
 * two JDBC connection pools. startup loads the driver class named by PropertyManager and creates
 * the "gwlm" pool from property set 1 and/or the "psql" pool from property set 2; shutdown closes
 * the chosen pools and flushes the seven Cache wrapper types. Most DAO types have two getters: one
 * takes a fresh connection from the gwlm pool, the other accepts a PgsqlTransaction, builds the
 * DAO on it and registers any cache wrapper with that transaction. Every getter except
 * getDataStore dereferences gwlmPool, so startup must have created the gwlm pool before they are
 * called.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAODataSample;
import com.hp.gwlm.storage.dao.DAODataStore;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOFactory;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.dao.DAOVersion;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.storage.dao.cache.CacheAssociations;
import com.hp.gwlm.storage.dao.cache.CacheContainer;
import com.hp.gwlm.storage.dao.cache.CachePolicy;
import com.hp.gwlm.storage.dao.cache.CacheResourceDomain;
import com.hp.gwlm.storage.dao.cache.CacheWorkload;
import com.hp.gwlm.storage.dao.cache.CacheWorkloadApp;
import com.hp.gwlm.storage.dao.cache.CacheWorkloadUser;
import com.hp.gwlm.storage.utils.PropertyManager;
import com.hp.gwlm.storage.utils.jdbc.ConnectionPool;

import java.sql.SQLException;

/**
 * Single shared factory, reached only through getInstance because the constructor is private.
 */
public class PgsqlFactory extends DAOFactory {

	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static	PgsqlFactory		inst = null;
	/**
	 * True from the start of startup until shutdown is called or startup fails with one of its
	 * caught exceptions.
	 */
	private         boolean             isRunning = false;
	/**
	 * Pool behind all DAO getters and transactions; null until startup is called with gwlm true,
	 * and null again after shutdown with gwlm true.
	 */
	private			ConnectionPool		gwlmPool = null;
	/**
	 * Pool used only by getDataStore, which prefers it over gwlmPool; null until startup is called
	 * with psql true.
	 */
	private			ConnectionPool		psqlPool = null;
	private         PropertyManager     props = null;
	
	/**
	 * Connection count for the gwlm pool; the psql pool gets a single connection.
	 */
	private static final int GWLM_POOL_SIZE = 4;
	private static final int PSQL_POOL_SIZE = 1;
	
	private PgsqlFactory() {
	}

	/**
	 * Lazily creates the instance on the first call, so every caller afterwards receives the same
	 * factory and shares its pools and running flag.
	 */
	public static PgsqlFactory getInstance() throws DAOException {
		if (inst == null) {
			inst = new PgsqlFactory();
		}
		return inst;
	}
	
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#isRunning()
     */
    public boolean isRunning() {
        return isRunning;
    }

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#startup
     */
    public void startup(boolean gwlm, boolean psql) throws DAOException {
        // The two flags are independent, so one call can build either pool, both or neither.
        try {
            // initialize the DB connection pools
            PropertyManager manager = new PropertyManager();
			// Loading the class by name registers the JDBC driver before any pool opens a
			// connection with it.
			Class.forName(manager.getDBDriver());        	
            // The flag is raised before the pools are built; each catch below lowers it again, so
            // a failed startup never reports as running.
            isRunning = true;

			// if GWLM pool, create it
            if (gwlm) {
		        // Property index 1 selects the URL, user and password for the gwlm pool; index 2
		        // below selects those for the psql pool.
		        String dburl  = manager.getDBURL(1);
		        String dbUser = manager.getDBUser(1);
		        String dbPass = manager.getDBPass(1);
	            gwlmPool = new ConnectionPool(GWLM_POOL_SIZE, 
		        	                          dburl, 
		        	                          dbUser, 
		        	                          dbPass);
			}

			// if PSQL pool, create it
            if (psql) {
		        String dburl  = manager.getDBURL(2);
		        String dbUser = manager.getDBUser(2);
		        String dbPass = manager.getDBPass(2);
	            psqlPool = new ConnectionPool(PSQL_POOL_SIZE, 
		        	                          dburl, 
		        	                          dbUser, 
		        	                          dbPass);
			}

        } catch (java.sql.SQLException e) {
            // All three failure kinds are reduced to a DAOException carrying only the original
            // message.
            isRunning = false;
            throw new DAOException(e.getMessage());
        } catch (PropertyException e) {
            isRunning = false;
            throw new DAOException(e.getMessage());
        } catch (ClassNotFoundException e) {
            isRunning = false;
            throw new DAOException(e.getMessage());
        }
	}

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#shutdown
     */
    public void shutdown(boolean gwlm, boolean psql) throws DAOException {
        // The running flag drops first, whatever the flags are, even if no pool is shut down.
        try {
			isRunning = false;

            // if NON null GWLM pool, then shutdown the pool
			if (gwlm  &&  gwlmPool != null) {
	            // The field is cleared after shutdown so getDataStore and a later shutdown treat
	            // the pool as absent.
	            gwlmPool.shutdown();
	            gwlmPool = null;
	        }

            // if NON null PSQL pool, then shutdown the pool
			if (psql  &&  psqlPool != null) {
	            psqlPool.shutdown();
	            psqlPool = null;
	        }

            // Since these are cached classes, we need to make sure that 
            // they're flushed out on a shutdown
            CachePolicy cp = new CachePolicy(null);
            // Each wrapper is built around a null DAO only to reach flushCache; these seven
            // flushes run on every shutdown call, even when both flags are false.
            cp.flushCache();
            
            CacheContainer cc = new CacheContainer(null);
            cc.flushCache();
            
            CacheAssociations ca = new CacheAssociations(null);
            ca.flushCache();
            
            CacheResourceDomain crd = new CacheResourceDomain(null);
            crd.flushCache();
            
            CacheWorkload cw = new CacheWorkload(null);
            cw.flushCache();
            
            CacheWorkloadApp cwa = new CacheWorkloadApp(null);
            cwa.flushCache();
            
            CacheWorkloadUser cwu = new CacheWorkloadUser(null);
            cwu.flushCache();
            
        } catch (java.sql.SQLException e) {
            // If a pool shutdown throws, the steps after it, including the later pool and the
            // cache flushes, are skipped.
            throw new DAOException(e.getMessage());
        }
	}

	/**
	 * Start a new transaction with the given autocommit value.
	 * Always remember to rollback() or commit() the transaction.
	 * Until these operations are performed, the transaction will
	 * hold the connection to the database.
	 * @throws com.hp.gwlm.storage.dao.DAOException
	 */
	public Transaction createTransaction(boolean autoCommit) 
		throws DAOException {
		try {
			// The connection comes from the gwlm pool, so every open transaction occupies one of
			// its connections until it ends.
			return new PgsqlTransaction(gwlmPool.getConnection(), autoCommit);
		}
		catch (java.sql.SQLException e) {
        	throw new DAOException(e.getMessage());
        }
	}

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getVersion()
     */
    public DAOVersion getVersion() throws DAOException {
        try {
        	// Version data is returned unwrapped, with no cache layer, on its own pooled
        	// connection.
        	return new PgsqlVersion(gwlmPool.getConnection());
        }
        catch (java.sql.SQLException e) {
        	throw new DAOException(e.getMessage());
        }
    }
	
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getVersion(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOVersion getVersion(Transaction transaction) throws DAOException {
    	// Only transactions made by this factory are accepted, because the DAO must be built on
    	// the PgsqlTransaction's connection.
    	if (transaction instanceof PgsqlTransaction) {
        	return new PgsqlVersion((PgsqlTransaction)transaction);
    	}
    	else {
    		// Any other Transaction implementation, or null, fails here with the transaction error
    		// message key.
    		throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
    	}
    }
	
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getResourceDomain()
     */
    public DAOResourceDomain getResourceDomain() throws DAOException {
        try {
            PgsqlResourceDomain daoResDom = 
                new PgsqlResourceDomain(gwlmPool.getConnection());
            // The cache wrapper is what callers receive; it delegates to the database DAO built
            // just above.
            return new CacheResourceDomain(daoResDom);
        }
        catch (java.sql.SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }	

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getResourceDomain(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOResourceDomain getResourceDomain(Transaction transaction)
        throws DAOException {
    	if (transaction instanceof PgsqlTransaction) {
            PgsqlTransaction    trans = (PgsqlTransaction)transaction;
        	PgsqlResourceDomain daoRD = new PgsqlResourceDomain(trans);
        	CacheResourceDomain cacheDAORD = new CacheResourceDomain(daoRD);
        	// The transaction keeps a reference to every cache wrapper created on it, so each call
        	// adds another registration.
        	trans.addCacheObject(cacheDAORD);
        	return cacheDAORD;
    	}
    	else {
    		// Same rejection rule as in getVersion for non-Pgsql transactions.
    		throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
    	}
    }	

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getContainer()
     */
    public DAOContainer getContainer() throws DAOException {
        try {
            PgsqlContainer daoCont = 
                new PgsqlContainer(gwlmPool.getConnection());
            // Same two-layer result as getResourceDomain: pooled connection, database DAO, cache
            // wrapper.
            return new CacheContainer(daoCont);
        }
        catch (java.sql.SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }	

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getContainer(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOContainer getContainer(Transaction transaction)
        throws DAOException {
    	if (transaction instanceof PgsqlTransaction) {
            PgsqlTransaction trans    = (PgsqlTransaction)transaction;
        	PgsqlContainer   daoCont  = new PgsqlContainer(trans);
        	CacheContainer   cacheCont = new CacheContainer(daoCont);
            // Registered with the transaction exactly as the resource domain wrapper is.
            trans.addCacheObject(cacheCont);
            return cacheCont;
        }
        else {
            throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
        }
    }	

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getPolicy()
     */
    public DAOPolicy getPolicy() throws DAOException {
        try {
            PgsqlPolicy daoPolicy = 
                new PgsqlPolicy(gwlmPool.getConnection());
            // Policy access goes through CachePolicy, one of the caches flushed by shutdown.
            return new CachePolicy(daoPolicy);
        }
        catch (java.sql.SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }	

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getPolicy(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOPolicy getPolicy(Transaction transaction)
        throws DAOException {
    	if (transaction instanceof PgsqlTransaction) {
            PgsqlTransaction trans      = (PgsqlTransaction)transaction;
        	PgsqlPolicy      daoPolicy  = new PgsqlPolicy(trans);
        	CachePolicy      cachePolicy = new CachePolicy(daoPolicy);
            // Adds the policy cache wrapper to the transaction's set of cache objects.
            trans.addCacheObject(cachePolicy);
            return cachePolicy;
        }
        else {
            throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
        }
    }	

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getWorkload()
     */
    public DAOWorkload getWorkload() throws DAOException {
        try {
            PgsqlWorkload daoWkld = 
                new PgsqlWorkload(gwlmPool.getConnection());
            // Workload access is wrapped in CacheWorkload before being returned.
            return new CacheWorkload(daoWkld);
        }
        catch (java.sql.SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }   

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getWorkload(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOWorkload getWorkload(Transaction transaction)
        throws DAOException {
        if (transaction instanceof PgsqlTransaction) {
            PgsqlTransaction trans      = (PgsqlTransaction)transaction;
            PgsqlWorkload    daoWkld    = new PgsqlWorkload(trans);
            CacheWorkload    cacheWkld  = new CacheWorkload(daoWkld);
            // Registers the workload cache wrapper with the transaction that owns its connection.
            trans.addCacheObject(cacheWkld);
            return cacheWkld;
        }
        else {
            throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
        }
    }   

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getWorkloadApp()
     */
    public DAOWorkloadApp getWorkloadApp() throws DAOException {
        try {
            PgsqlWorkloadApp daoWkldApp = 
                new PgsqlWorkloadApp(gwlmPool.getConnection());
            // Each call takes another connection from the gwlm pool for the new DAO.
            return new CacheWorkloadApp(daoWkldApp);
        }
        catch (java.sql.SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }   

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getWorkloadApp(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOWorkloadApp getWorkloadApp(Transaction transaction)
        throws DAOException {
        if (transaction instanceof PgsqlTransaction) {
            PgsqlTransaction trans       = (PgsqlTransaction)transaction;
            PgsqlWorkloadApp daoWkldApp  = new PgsqlWorkloadApp(trans);
            CacheWorkloadApp cacheWkldApp= new CacheWorkloadApp(daoWkldApp);
            // The workload application wrapper joins the transaction's cache objects.
            trans.addCacheObject(cacheWkldApp);
            return cacheWkldApp;
        }
        else {
            throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
        }
    }   

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getWorkloadUser()
     */
    public DAOWorkloadUser getWorkloadUser() throws DAOException {
        try {
            PgsqlWorkloadUser daoWkldUser = 
                new PgsqlWorkloadUser(gwlmPool.getConnection());
            // Workload user access is wrapped in CacheWorkloadUser, another cache cleared on
            // shutdown.
            return new CacheWorkloadUser(daoWkldUser);
        }
        catch (java.sql.SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }   

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getWorkloadUser(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOWorkloadUser getWorkloadUser(Transaction transaction)
        throws DAOException {
        if (transaction instanceof PgsqlTransaction) {
            PgsqlTransaction  trans        = (PgsqlTransaction)transaction;
            PgsqlWorkloadUser daoWkldUser  = new PgsqlWorkloadUser(trans);
            CacheWorkloadUser cacheWkldUser= new CacheWorkloadUser(daoWkldUser);
            // Same registration step as the other cached transaction getters.
            trans.addCacheObject(cacheWkldUser);
            return cacheWkldUser;
        }
        else {
            throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
        }
    }   

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getAssociations()
     */
    public DAOAssociations getAssociations() throws DAOException {
        try {
            PgsqlAssociations daoAssociations = 
                new PgsqlAssociations(gwlmPool.getConnection());
            // Associations are cached through CacheAssociations, flushed with the others on
            // shutdown.
            return new CacheAssociations(daoAssociations);
        }
        catch (java.sql.SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }   

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getAssociations(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOAssociations getAssociations(Transaction transaction) 
        throws DAOException {
        if (transaction instanceof PgsqlTransaction) {
            PgsqlTransaction  trans         = (PgsqlTransaction)transaction;
            PgsqlAssociations daoAssoc      = new PgsqlAssociations(trans);
            CacheAssociations cacheAssoc    = new CacheAssociations(daoAssoc);
            // The associations wrapper is added to the transaction like the other cached types.
            trans.addCacheObject(cacheAssoc);
            return cacheAssoc;
        }
        else {
            throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
        }
    }   

    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getApplication()
     */
    public DAOApplication getApplication() throws DAOException {
        try {
            PgsqlApplication daoAppl = 
                new PgsqlApplication(gwlmPool.getConnection());
            // Unlike the cached types, the application DAO is returned bare, and shutdown has no
            // cache of its own to flush for it.
            return daoAppl;
        }
        catch (java.sql.SQLException e) {
        	throw new DAOException(e.getMessage());
        }
    }
	
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getApplication(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAOApplication getApplication(Transaction transaction) 
        throws DAOException {
        if (transaction instanceof PgsqlTransaction) {
            // No cache wrapper is created, so nothing is registered with the transaction.
            return new PgsqlApplication((PgsqlTransaction)transaction);
        }
        else {
            throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
        }
    }
	
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getDataSample()
     */
    public DAODataSample getDataSample() throws DAOException {
        try {
            PgsqlDataSample daoSample = 
                new PgsqlDataSample(gwlmPool.getConnection());
            // Data samples are also returned without a cache layer.
            return daoSample;
        }
        catch (java.sql.SQLException e) {
        	throw new DAOException(e.getMessage());
        }
    }
	
    /* (non-Javadoc)
     * @see com.hp.gwlm.storage.dao.DAOFactory#getDataSample(
     *         com.hp.gwlm.storage.dao.Transaction)
     */
    public DAODataSample getDataSample(Transaction transaction) 
        throws DAOException {
        if (transaction instanceof PgsqlTransaction) {
            // Built directly on the transaction, with no registration step.
            return new PgsqlDataSample((PgsqlTransaction)transaction);
        }
        else {
            throw new DAOException(MessageKey.STORAGE_TRANS_ERROR);
        }
    }
	/* (non-Javadoc)
	 * @see com.hp.gwlm.storage.dao.DAOFactory#getDataStore()
	 */
    public DAODataStore getDataStore() throws DAOException {
        try {
			// The psql pool wins when both exist; for example, after startup(true, true) the data
			// store uses the single psql connection, and after startup(true, false) it falls back
			// to the gwlm pool.
			if (psqlPool != null) {
	            PgsqlDataStore daoStore = 
	                new PgsqlDataStore(psqlPool.getConnection());
	            return daoStore;
			}
			else if (gwlmPool != null) {
	            PgsqlDataStore daoStore = 
	                new PgsqlDataStore(gwlmPool.getConnection());
	            return daoStore;
			}
    		else {
    			// With neither pool started the method returns null instead of throwing, so
    			// callers must check the result.
    			return null;
    		}
        }
        catch (java.sql.SQLException e) {
        	// Failure to obtain a pooled connection surfaces as a DAOException with the SQL
        	// message.
        	throw new DAOException(e.getMessage());
        }
	}

}
