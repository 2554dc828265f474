package com.hp.gwlm.storage.dao;

/**
 * A transaction on the persistent store, created by
 * <code>DAOFactory.createTransaction()</code> and handed to the DAO getters.
 * Always end it with <code>commit()</code> or <code>rollback()</code>.
 */
public interface Transaction {

    /**
     * Commits the transaction
     */
    public void commit();

    /**
     * Rolls back the transaction
     */
    public void rollback();
}
