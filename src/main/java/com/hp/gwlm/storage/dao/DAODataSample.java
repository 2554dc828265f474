package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.util.Date;

/**
 * The interface for the Transport Data Table objects.
 */
public interface DAODataSample extends DAOAbstractBase {

    /**
     * Store the <code>SampleTransport</code> object to the database.
     * 
     * @throws DAOException
     */
    public void store(SampleTransport data) throws DAOException;

    /**
     * Delete all of the Data Transport objects with start dates after the date
     * passed in.
     * 
     * @param startAfterDate
     * @throws DAOException
     */
    public void truncate(Date startAfterDate) throws DAOException;

    /**
     * Find all of the <code>SampleTransport</code> objects for a Workload with
     * dates between the range passed in.
     * 
     * @param wkldID
     * @param dates
     * @return SampleTransport[] object array.
     * @throws DAOException
     */
    public SampleTransport[] find(long wkldID, DateRange dates)
            throws DAOException;

    /**
     * Find all of the <code>SampleTransport</code> objects for a Workload and
     * Resource Domain with dates between the range passed in.
     * 
     * @param wkldID
     * @param rdID
     * @param dates
     * @return SampleTransport[] object array.
     * @throws DAOException
     */
    public SampleTransport[] find(long wkldID, long rdID, DateRange dates)
            throws DAOException;

    /**
     * Find the End Date of the last Sample stored in the database.
     * 
     * @param wkldID
     *            Workload ID to find.
     * @param rdID
     *            Resource Domain ID to find.
     * @param start
     *            Start date/time for range.
     * @param end
     *            End date/time for range.
     * @return Date Or <code>null</code> if none.
     * @throws DAOException
     */
    public Date getLastSampleEnd(long wkldID, long rdID, Date start, Date end)
            throws DAOException;

}
