package com.hp.gwlm.storage.dao;

import com.hp.gwlm.storage.utils.DBAssociations;

import java.util.Date;

/**
 * The interface for the Associations Meta Table objects.
 */
public interface DAOAssociations extends DAOAbstractBase {

    /*****************************************************************************************
     * GENERAL Methods *
     *****************************************************************************************/

    /**
     * Store the association of RD, CD, PD and workload IDs to the database.
     * 
     * @throws DAOException
     */
    public void store(long rdID, long cdID, long pdID, long wkldID,
            long timeStamp) throws DAOException;

    /**
     * Delete all of the <code>Associations</code> from the database since
     * the date specified.
     * 
     * @param date
     *            Date to delete all objects from the database.
     * @throws DAOException
     */
    public void truncate(Date date) throws DAOException;

    /**
     * Find the current Configuration Commit Time maximum timestamp.
     * 
     * @return
     * @throws DAOException
     */
    public long findCurrentConfigTime() throws DAOException;

    /**
     * Find the Configuration Commit Times for a workload ID.
     * 
     * @param wkldID
     * @return
     * @throws DAOException
     */
    public long[] findAllConfigTimes(long wkldID) throws DAOException;

    /**
     * Find the adjacent Configuration Commit Time prior to the commit time
     * specified.
     * 
     * @param timeStamp
     * @return
     * @throws DAOException
     */
    public Date findAdjacentConfigTime(Date timeStamp) throws DAOException;

    /**
     * Find all of the workload IDs.
     * 
     * @return Workload IDs array.
     * @throws DAOException
     */
    public long[] findAllWkldIDs() throws DAOException;

    /**
     * Find a workload IDs for a RD ID.
     * 
     * @param resourceDomainID
     *            ID of RD to find.
     * @return
     * @throws DAOException
     */
    public long[] findWkldIDs(long resourceDomainID) throws DAOException;

    /**
     * Find all of the RD IDs for a workload ID.
     * 
     * @param wkldID
     * @return Resource Domain IDs array.
     * @throws DAOException
     */
    public long[] findRDIDs(long wkldID) throws DAOException;

    /**
     * Find the RD IDs for a workload ID and configuration commit timestamp.
     * 
     * @param wkldID
     * @param configurationCommitTime
     * @return
     * @throws DAOException
     */
    public long[] findRDIDs(long wkldID, long configurationCommitTime)
            throws DAOException;

    /**
     * Find the CD IDs for a RD ID and time stamp.
     * 
     * @param rdID
     * @param configurationCommitTime
     * @return
     * @throws DAOException
     */
    public long[] findCDIDsByRD(long rdID, long configurationCommitTime)
            throws DAOException;

    /**
     * Find the CD IDs for a workload ID and configuration commit timestamp.
     * 
     * @param wkldID
     * @param configurationCommitTime
     * @return
     * @throws DAOException
     */
    public long[] findCDIDsByWkld(long wkldID, long configurationCommitTime)
            throws DAOException;

    /**
     * Search the database for the associated IDs that match this
     * <code>WorkloadID/ResourceDomainID/ConfigurationCommitTime</code> tuple.
     * Returns <code>null</code> if not found.
     * 
     * @param wkldID
     * @param rdID
     * @param configurationCommitTime
     * @return CD ID
     * @throws DAOException
     */
    public long[] findCDIDs(long wkldID, long rdID,
            long configurationCommitTime) throws DAOException;

    /**
     * Find a PD ID for a workload ID.
     * 
     * @param wkldID
     *            ID of Workload for which PDs are desired.
     * @return
     * @throws DAOException
     */
    public long[] findPDIDs(long wkldID) throws DAOException;

    /**
     * Find the PD IDs for a workload ID and configuration commit timestamp.
     * 
     * @param wkldID
     * @param configurationCommitTime
     * @return
     * @throws DAOException
     */
    public long[] findPDIDs(long wkldID, long configurationCommitTime)
            throws DAOException;

    /**
     * Determine if the workload ID/configuration commit timestamp tuple exists.
     * 
     * @param wkldID
     * @param configurationCommitTime
     * @return
     * @throws DAOException
     */
    public boolean existsWkld(long wkldID, long configurationCommitTime)
            throws DAOException;

    /**
     * Find all of the associations stored in the database.
     * 
     * @return Associations[] object array.
     * @throws DAOException
     */
    public DBAssociations[] findAll() throws DAOException;

    /**
     * Find all of the associations stored in the database for a workload ID.
     */
    public DBAssociations[] findAll(long wkldID) throws DAOException;

}
