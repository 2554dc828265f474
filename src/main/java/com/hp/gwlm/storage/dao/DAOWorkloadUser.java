package com.hp.gwlm.storage.dao;

import com.hp.gwlm.storage.utils.DBWorkloadUsers;

import java.util.Date;

/**
 * The interface for the WorkloadUser Meta Table objects.
 */
public interface DAOWorkloadUser extends DAOAbstractBase {

    /**
     * Store the users for an <code>Workload Descriptor</code> on the
     * database.
     * 
     * @throws DAOException
     */
    public void store(long id, String[] users, long timeStamp)
            throws DAOException;

    /**
     * Delete all of the <code>WorkloadUser</code> objects passed in that were
     * created before the specified date.
     * 
     * @param date
     *            Date to delete all <code>WorkloadUser</code> objects from the
     *            database.
     * @throws DAOException
     */
    public void truncate(Date date) throws DAOException;

    /**
     * Find all of the <code>User</code> objects for an
     * <code>Workload Descriptor</code>
     * 
     * @param id
     * @return User[] object array.
     * @throws DAOException
     */
    public String[] find(long id) throws DAOException;

    /**
     * Find all ofthe <code>User</code> objects for a Workload ID and timestamp
     * passed in.
     * 
     * @param id
     *            ID of Workload descriptor for users.
     * @param timeStamp
     *            TimeStamp of Workload descriptor for user record.
     * @return
     * @throws DAOException
     */
    public String[] find(long id, long timeStamp) throws DAOException;

    /**
     * Find all of the Users stored in the database for all workloads for
     * all TimeStamps.
     * 
     * @return DBWorkloadUsers[] Array.
     * @throws DAOException
     */
    public DBWorkloadUsers[] findAll() throws DAOException;

}
