package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.utils.DBResourceDomain;

import java.util.Date;

/**
 * The interface for the Resource Domain Meta Table objects.
 */
public interface DAOResourceDomain extends DAOAbstractBase {

    /**
     * Get the next ID for a Resource Domain.
     * 
     * @return Next ID for a Resource Domain
     * @throws DAOException
     */
    public long findNextID() throws DAOException;

    /**
     * Remove the <code>Resource DomainDescriptor</code> from the database.
     * 
     * @param rd
     * @param timeStamp
     * @throws DAOException
     */
    public void remove(ResourceDomainDescriptor rd, long timeStamp)
            throws DAOException;

    /**
     * Store the <code>Resource DomainDescriptor</code> on the database.
     * 
     * @param rd
     * @param timeStamp
     * @throws DAOException
     */
    public void store(ResourceDomainDescriptor rd, long timeStamp)
            throws DAOException;

    /**
     * Delete all of the Resource Domains in the database with create dates
     * before the date passed in.
     * 
     * @param endDate
     * @throws DAOException
     */
    public void truncate(Date endDate) throws DAOException;

    /**
     * Find the Resource Domain with ID/TimeStamp passed in. Returns
     * <code>null</code> if not found.
     * 
     * @param id
     *            ID of Resource Domain to find.
     * @param timeStamp
     *            TimeStamp to order Resource Domain Descriptor.
     * @param ignoreSrdDescriptors
     *            Boolean indicating if Static Resource Domain Descriptors
     *            should be ignored.
     * @return
     * @throws DAOException
     */
    public ResourceDomainDescriptor find(long id, long timeStamp,
            boolean ignoreSrdDescriptors) throws DAOException;

    /**
     * Find only the Resource Domains deployable at the TimeStamp specified.
     * 
     * @param timeStamp
     * @return
     * @throws DAOException
     */
    public DBResourceDomain[] findAllDeployed(long timeStamp)
            throws DAOException;

    /**
     * Find all of the Resource Domains stored in the database.
     * 
     * @return
     * @throws DAOException
     */
    public DBResourceDomain[] findAll() throws DAOException;

    /**
     * Upgrade the schema from version 1.0 to version 2.0
     * 
     * @throws DAOException
     */
    public void upgrade1dot0to2dot0() throws DAOException;

}
