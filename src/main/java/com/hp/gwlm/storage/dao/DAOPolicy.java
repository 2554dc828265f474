package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.PolicyDescriptor;

import java.util.Date;

/**
 * The interface for the Policy Meta Table objects.
 */
public interface DAOPolicy extends DAOAbstractBase {

    /**
     * Get the next available ID.
     * 
     * @return
     * @throws DAOException
     */
    public long findNextID() throws DAOException;

    /**
     * Find all of the Policy IDs stored in the database.
     * 
     * @return Policy IDs array.
     * @throws DAOException
     */
    public long[] findAllIDs(boolean activeOnly) throws DAOException;

    /**
     * Find the Policy IDs stored in the database for the name and date range
     * passed in.
     * 
     * @return Policy IDs array.
     * @throws DAOException
     */
    public long[] findIDs(String wlmEnvironmentName, DateRange dates) throws DAOException;

    /**
     * Find the highest ID used for a Default Policy.
     * 
     * @return
     * @throws DAOException
     */
    public long findMaxDefaultID() throws DAOException;

    /**
     * Remove the <code>PolicyDescriptor</code> from the database.
     * 
     * @param pd
     * @param timeStamp
     * @throws DAOException
     */
    public void remove(PolicyDescriptor pd, long timeStamp) throws DAOException;

    /**
     * Store the <code>PolicyDescriptor</code> on the database.
     * 
     * @param pd
     * @param timeStamp
     * @throws DAOException
     */
    public void store(PolicyDescriptor pd, long timeStamp) throws DAOException;

    /**
     * Delete all of the Policy Descriptors stored in the database after the
     * date passed in.
     * 
     * @param date
     * @throws DAOException
     */
    public void truncate(Date date) throws DAOException;

    /**
     * Find the policy with ID passed in. Returns <code>null</code> if not
     * found.
     * 
     * @param id
     * @param ignorePolicyIntervals
     * @return <code>PolicyDescriptor</code> or <code>null</code> if not found.
     * @throws DAOException
     */
    public PolicyDescriptor find(long id, boolean ignorePolicyIntervals)
            throws DAOException;

    /**
     * Find all of the policies with ID passed in. Returns <code>null</code> if
     * not found.
     * 
     * @param id
     * @param importTimeStamp
     * @param ignorePolicyIntervals
     * @return <code>PolicyDescriptor</code> or <code>null</code> if not found.
     * @throws DAOException
     */
    public PolicyDescriptor find(long id, long importTimeStamp,
            boolean ignorePolicyIntervals) throws DAOException;

    /**
     * Find all of the Policies stored in the database.
     * 
     * @return <code>PolicyDescriptor</code>[] or <code>null</code> if not
     *         found.
     * @throws DAOException
     */
    public PolicyDescriptor[] findAll() throws DAOException;

    /**
     * Store the new default <code>PolicyDescriptor</code> objects on the
     * database.
     * 
     * @param timestamp
     * @throws DAOException
     */
    public void storeNewDefaultPDs(long timestamp) throws DAOException;

    /**
     * Upgrade the schema from version 1.0 to version 2.0
     * 
     * @throws DAOException
     */
    public void upgrade1dot0to2dot0() throws DAOException;

}
