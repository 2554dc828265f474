package com.hp.gwlm.storage.dao;

/**
 * The interface for the abstract database access objects.
 */
public interface DAOAbstractBase {

    /**
     * Create (or update) database schema.
     * 
     * @throws DAOException
     */
    public void create() throws DAOException;

    /**
     * Destroy database schema.
     * 
     * (This will remove all of the schema and data stored.)
     * 
     * @throws DAOException
     */
    public void destroy() throws DAOException;

    /**
     * Clear database schema of all data.
     * 
     * (This will NOT delete any of the schema.)
     * 
     * @throws DAOException
     */
    public void clear() throws DAOException;

    /**
     * Determine if the database schema exists.
     * 
     * @return
     */
    public boolean exists();

    /**
     * Determine if the specific table schema exists.
     * 
     * @return
     */
    public boolean exists(int tableType);

    /**
     * Close any prepared statements.
     * 
     * @throws DAOException
     */
    public void close() throws DAOException;

}
