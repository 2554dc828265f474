package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.utils.DBApplication;

/**
 * The interface for the Application Meta Table objects.
 */
public interface DAOApplication extends DAOAbstractBase {

    /**
     * Store the Application Meta Data.
     * 
     * @param application
     *            Application
     * @return long ID
     * @throws DAOException
     */
    public long store(Application application) throws DAOException;

    /**
     * Find the Application by ID. Returns <code>null</code> if not found.
     * 
     * @param id
     * @return Application object.
     * @throws DAOException
     */
    public Application find(long id) throws DAOException;

    /**
     * Find all of the Applications in this database.
     * 
     * @return Application[] object array.
     * @throws DAOException
     */
    public DBApplication[] findAll() throws DAOException;
}
