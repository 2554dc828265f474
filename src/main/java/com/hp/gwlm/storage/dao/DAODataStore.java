package com.hp.gwlm.storage.dao;

/**
 * The interface for the data store objects.
 */
public interface DAODataStore {

    /**
     * Determine if the database schema exists.
     * 
     * @return
     */
    public boolean exists(String testDB);

    /**
     * Create database schema.
     * 
     * @throws DAOException
     */
    public void create(String clientVersion, String testDB, String errorLog)
            throws DAOException;

    /**
     * Destroy database schema.
     * 
     * (This will remove all of the schema and data stored.)
     * 
     * @throws DAOException
     */
    public void destroy(String testDB, String password) throws DAOException;

    /**
     * Clear database schema of all data.
     * 
     * (This will NOT delete any of the schema.)
     * 
     * @throws DAOException
     */
    public void clear(String testDB, String testTimeStamp, String errorLog)
            throws DAOException;

    /**
     * Close any prepared statements.
     * 
     * @throws DAOException
     */
    public void close() throws DAOException;

    /**
     * Get the Number of Table in the database.
     * 
     * @return Number of Tables in the database.
     */
    public long getTableCount(String testDB);
}
