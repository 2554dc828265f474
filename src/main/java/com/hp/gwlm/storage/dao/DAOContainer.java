package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.ContainerDescriptor;

import java.util.Date;

/**
 * The interface for the Container Meta Table objects.
 */
public interface DAOContainer extends DAOAbstractBase {

    /**
     * Get the next available ID.
     * 
     * @return
     * @throws DAOException
     */
    public long findNextID() throws DAOException;

    /**
     * Store the <code>ContainerDescriptor</code> to the database.
     * 
     * @throws DAOException
     */
    public void store(ContainerDescriptor container, long configurationCommitTime)
            throws DAOException;

    /**
     * Delete all of the Container Descriptors stored in this database that
     * correspond to ones that were created after the date passed in.
     * 
     * @param date
     * @throws DAOException
     */
    public void truncate(Date date) throws DAOException;

    /**
     * Find the Container with ID passed in. Returns <code>null</code> if not
     * found.
     * 
     * @param id
     * @param configurationCommitTime
     * @return Container or <code>null</code> if not found.
     * @throws DAOException
     */
    public ContainerDescriptor find(long id, long configurationCommitTime)
            throws DAOException;

    /**
     * Find all of the objects stored in the database.
     * 
     * @return Container Descriptor[] object array.
     * @throws DAOException
     */
    public ContainerDescriptor[] findAll() throws DAOException;

}
