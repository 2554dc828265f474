package com.hp.gwlm.storage.dao;

import com.hp.gwlm.storage.dao.pgsql.PgsqlFactory;

/**
 * The DAO Factory class.
 */
public abstract class DAOFactory {

    /**
     * Constant that indicates the type of factory.
     */
    public static final int FACTORY_PGSQL = 1;

    /**
     * See if the DAO layer is started.
     * 
     * @return
     */
    public abstract boolean isRunning();

    /**
     * Startup phase of the DAO layer.
     * 
     * @throws DAOException
     */
    public abstract void startup(boolean runRecovery, boolean hasWLMContainer)
            throws DAOException;

    /**
     * Shutdown phase of the DAO layer.
     * 
     * @param drainUserConnections
     * @param endConnection
     * @throws DAOException
     */
    public abstract void shutdown(boolean drainUserConnections,
            boolean endConnection) throws DAOException;

    /**
     * Create the transaction object.
     * 
     * @return Transaction object.
     * @throws DAOException
     */
    public abstract Transaction createTransaction(boolean isTransactional)
            throws DAOException;

    /**
     * Get the Version Database Object referenced by the Factory.
     * 
     * @return <code>DAOVersion</code> object.
     * @throws DAOException
     */
    public abstract DAOVersion getVersion() throws DAOException;

    /**
     * Get the Version Database Object referenced by the Factory.
     * 
     * @return <code>DAOVersion</code> object.
     * @throws DAOException
     */
    public abstract DAOVersion getVersion(Transaction transaction)
            throws DAOException;

    /**
     * Get the Associations Database Object referenced by the Factory.
     * 
     * @return <code>DAOAssociations</code> object.
     * @throws DAOException
     */
    public abstract DAOAssociations getAssociations() throws DAOException;

    /**
     * Get the Associations Database Object referenced by the Factory.
     * 
     * @return <code>DAOAssociations</code> object.
     * @throws DAOException
     */
    public abstract DAOAssociations getAssociations(Transaction transaction)
            throws DAOException;

    /**
     * Get the Data Sample Database object referenced by the Factory.
     * 
     * @return <code>DAODataSample</code> object.
     * @throws DAOException
     */
    public abstract DAODataSample getDataSample() throws DAOException;

    /**
     * Get the Data Sample Database object referenced by the Factory.
     * 
     * @return <code>DAODataSample</code> object.
     * @throws DAOException
     */
    public abstract DAODataSample getDataSample(Transaction transaction)
            throws DAOException;

    /**
     * Get the Workload Database Object referenced by the Factory.
     * 
     * @return <code>DAOWorkload</code> object.
     * @throws DAOException
     */
    public abstract DAOWorkload getWorkload() throws DAOException;

    /**
     * Get the Workload Database Object referenced by the Factory.
     * 
     * @return <code>DAOWorkload</code> object.
     * @throws DAOException
     */
    public abstract DAOWorkload getWorkload(Transaction transaction)
            throws DAOException;

    /**
     * Get the Workload-Application Database Object referenced by the Factory.
     * 
     * @return <code>DAOWorkloadApp</code> object.
     * @throws DAOException
     */
    public abstract DAOWorkloadApp getWorkloadApp() throws DAOException;
    
    /**
     * Get the Workload-Application Database Object referenced by the Factory.
     * 
     * @return <code>DAOWorkloadApp</code> object.
     * @throws DAOException
     */
    public abstract DAOWorkloadApp getWorkloadApp(Transaction transaction)
            throws DAOException;

    /**
     * Get the Workload-User Database Object referenced by the Factory.
     * 
     * @return <code>DAOWorkloadUser</code> object.
     * @throws DAOException
     */
    public abstract DAOWorkloadUser getWorkloadUser() throws DAOException;

    /**
     * Get the Workload-User Database Object referenced by the Factory.
     * 
     * @return <code>DAOWorkloadUser</code> object.
     * @throws DAOException
     */
    public abstract DAOWorkloadUser getWorkloadUser(Transaction transaction)
            throws DAOException;

    /**
     * Get the Applications Database Object referenced by the Factory.
     * 
     * @return <code>DAOApplication</code> object.
     * @throws DAOException
     */
    public abstract DAOApplication getApplication() throws DAOException;

    /**
     * Get the Applications Database Object referenced by the Factory.
     * 
     * @return <code>DAOApplication</code> object.
     * @throws DAOException
     */
    public abstract DAOApplication getApplication(Transaction transaction)
            throws DAOException;

    /**
     * Get the Policies Database Object referenced by the Factory.
     * 
     * @return <code>DAOPolicy</code> object.
     * @throws DAOException
     */
    public abstract DAOPolicy getPolicy() throws DAOException;

    /**
     * Get the Policies Database Object referenced by the Factory.
     * 
     * @return <code>DAOPolicy</code> object.
     * @throws DAOException
     */
    public abstract DAOPolicy getPolicy(Transaction transaction)
            throws DAOException;

    /**
     * Get the Containers Database Object referenced by the Factory.
     * 
     * @return <code>DAOContainer</code> object.
     * @throws DAOException
     */
    public abstract DAOContainer getContainer() throws DAOException;

    /**
     * Get the Containers Database Object referenced by the Factory.
     * 
     * @return <code>DAOContainer</code> object.
     * @throws DAOException
     */
    public abstract DAOContainer getContainer(Transaction transaction)
            throws DAOException;

    /**
     * Get the Resource Domain Database Object referenced by the Factory.
     * 
     * @return <code>DAOResourceDomain</code> object.
     * @throws DAOException
     */
    public abstract DAOResourceDomain getResourceDomain() throws DAOException;

    /**
     * Get the Resource Domain Database Object referenced by the Factory.
     * 
     * @return <code>DAOResourceDomain</code> object.
     * @throws DAOException
     */
    public abstract DAOResourceDomain getResourceDomain(Transaction transaction)
            throws DAOException;

    /**
     * Get the DataStore Object referenced by the Factory.
     * 
     * @return <code>DAODataStore</code> object.
     * @throws DAOException
     */
    public abstract DAODataStore getDataStore() throws DAOException;

    /**
     * Get a DAOFactory of the type passed in.
     * 
     * @param whichFactory
     * @return
     * @throws DAOException
     */
    public static DAOFactory getFactory(int whichFactory) throws DAOException {
        // Only FACTORY_PGSQL is recognised. Adding another back end means adding its constant
        // above and a case here that returns that back end's factory.
        switch (whichFactory) {
        case FACTORY_PGSQL:
            return PgsqlFactory.getInstance();
        default:
            // Any other value throws IllegalArgumentException, which is unchecked. A caller that
            // only catches the declared DAOException will not catch it, so pass only the constants
            // defined in this class.
            throw new IllegalArgumentException("Invalid type: " + whichFactory);
        }
    }

}
