package com.hp.gwlm.storage.dao;

/**
 * The interface for the Version Meta Table objects.
 */
public interface DAOVersion extends DAOAbstractBase {

    /* Database Versions, internal constants */
    public static final String SCHEMA_VERSION_1_0 = "1.0";
    /**
     * SCHEMA_CURRENT refers to the newest constant. Adding a schema version means adding its
     * constant and repointing this alias.
     */
    public static final String SCHEMA_VERSION_2_0 = "2.0";
    public static final String SCHEMA_CURRENT = SCHEMA_VERSION_2_0;

    /**
     * Get the database's <code>Version</code>.
     * 
     * @return Version of the Database.
     * @throws DAOException
     */
    public String getCurrentVersion() throws DAOException;

    /**
     * Set the database's <code>Version</code>.
     * 
     * @param version
     *            Version of the Database.
     * @throws DAOException
     */
    public void setCurrentVersion(String version) throws DAOException;

}
