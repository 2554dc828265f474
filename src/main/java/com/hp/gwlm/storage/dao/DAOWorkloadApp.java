package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.utils.DBWorkloadApps;

import java.util.Date;

/**
 * The interface for the WorkloadApp Meta Table objects.
 */
public interface DAOWorkloadApp extends DAOAbstractBase {

     /**
     * Store the applications for an <code>Workload Descriptor</code> on the
     * database.
     * 
     * @throws DAOException
     */
    public void store(long id, Application[] applications, long timeStamp)
            throws DAOException;

    /**
     * Delete all of the <code>WorkloadApp</code> objects passed in that were
     * created before the specified date.
     * 
     * @param date
     *            Date to delete all <code>WorkloadApp</code> objects from the
     *            database.
     * @throws DAOException
     */
    public void truncate(Date date) throws DAOException;

    /**
     * Find all of the applications for an <code>Workload Descriptor</code>
     * 
     * @param id
     * @return Application[] object array.
     * @throws DAOException
     */
    public Application[] find(long id) throws DAOException;

    /**
     * Find all of the applications for the Workload ID and timestamp passed in.
     * 
     * @param id
     *            ID for Workload.
     * @param timeStamp
     *            TimeStamp for the Workload record.
     * @return Application[] object array.
     * @throws DAOException
     */
    public Application[] find(long id, long timeStamp) throws DAOException;

    /**
     * Find all of the applications stored in the database for all workloads
     * for all TimeStamps.
     * 
     * @return DBWorkloadApps[] Array.
     * @throws DAOException
     */
    public DBWorkloadApps[] findAll() throws DAOException;

}
