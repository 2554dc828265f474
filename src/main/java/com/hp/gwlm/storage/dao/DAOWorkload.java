package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.Workload;

import java.util.Date;

/**
 * The interface for the Workload Meta Table objects.
 */
public interface DAOWorkload extends DAOAbstractBase {

    /**
     * Get the next available ID.
     * 
     * @return
     * @throws DAOException
     */
    public long findNextID() throws DAOException;

    /**
     * Find all of the Workload IDs stored in the database.
     * 
     * @return Workload IDs array.
     * @throws DAOException
     */
    public long[] findAllIDs(boolean activeOnly) throws DAOException;

    /**
     * Find the Workload IDs associated with the regular expression and date
     * range passed in.
     * 
     * @param regularExpression
     * @param dateRange
     * @return
     * @throws DAOException
     */
    public long[] findIDs(String regularExpression, DateRange dateRange)
            throws DAOException;

    /**
     * Remove the workload descriptor from the database.
     * 
     * @param wkld
     * @param timeStamp
     * @throws DAOException
     */
    public void remove(Workload wkld, long timeStamp) throws DAOException;

    /**
     * Store the <code>WorkloadDescriptor</code> on the database.
     * 
     * @throws DAOException
     */
    public void store(Workload wkld, long timeStamp) throws DAOException;

    /**
     * Delete all of the <code>Workload Descriptor</code> objects passed in that
     * were created before the specified date.
     * 
     * @param date
     *            Date to delete all <code>WorkloadDescriptor</code> objects
     *            from the database.
     * @throws DAOException
     */
    public void truncate(Date date) throws DAOException;

    /**
     * Find the Workload Descriptor with ID passed in.
     * 
     * @param id
     * @param ignoreExecutionIntervals
     * @return <code>WorkloadDescriptor</code> or <code>null</code> if not found.
     * @throws DAOException
     */
    public Workload find(long id, boolean ignoreExecutionIntervals)
            throws DAOException;

    /**
     * Find the Workload Descriptor with ID/Time passed in.
     * 
     * @param id
     * @param importTimeStamp
     * @param ignoreExecutionIntervals
     * @return <code>WorkloadDescriptor</code> or <code>null</code> if not found.
     * @throws DAOException
     */
    public Workload find(long id, long importTimeStamp,
            boolean ignoreExecutionIntervals) throws DAOException;

    /**
     * Find all of the Workload Descriptors stored in the database.
     * 
     * @return Workload Descriptor[] object array.
     * @throws DAOException
     */
    public Workload[] findAll() throws DAOException;

    /**
     * Upgrade the schema from version 1.0 to version 2.0
     * 
     * @throws DAOException
     */
    public void upgrade1dot0to2dot0() throws DAOException;

    /**
     * Update all of the fields for one <code>WorkloadDescriptor</code>.
     * 
     * @throws DAOException
     */
    public void update(Workload wkld, long importTimeStamp) throws DAOException;

}
