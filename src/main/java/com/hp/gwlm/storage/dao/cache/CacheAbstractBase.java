/*
 * Base for the caching wrappers: it forwards each schema-level call (create, destroy, clear, both
 * exists forms, close) unchanged to the wrapped DAO, while subclasses add caching and define
 * flushCache.
 */
package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.storage.dao.DAOAbstractBase;
import com.hp.gwlm.storage.dao.DAOException;

/**
 * Caching Interface for the Abstract DAO Interface: <code>DAOAbstractBase</code>.
 */
public abstract class CacheAbstractBase implements DAOAbstractBase {
	
	/**
	 * Null until a subclass constructor assigns it, and every forwarding method here dereferences
	 * it.
	 */
	protected DAOAbstractBase base;

	public CacheAbstractBase() {
		
	}
	
	public abstract void flushCache();

    public void create() throws DAOException {
    	base.create();
    }

    public void destroy() throws DAOException {
    	base.destroy();
    }

    public void clear() throws DAOException {
    	base.clear();
    }

    public boolean exists() {
        return base.exists();
    }

    public boolean exists(int tableType) {
        return base.exists(tableType);
    }

    public void close() throws DAOException {
    	base.close();
    }
}
