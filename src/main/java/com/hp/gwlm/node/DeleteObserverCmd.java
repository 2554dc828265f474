package com.hp.gwlm.node;

import com.hp.gwlm.util.RemoteObserver;

import java.rmi.RemoteException;

/**
 * Command that calls {@link ResourceDomain#deleteObserver ResourceDomain.deleteObserver}.
 * Deletes an observer from a resource domain.
 */
class DeleteObserverCmd extends ClusterCmd {

    private RemoteObserver observer;

    /**
     * Constructor
     *
     * @param observer the observer being deleted.
     */
    DeleteObserverCmd(RemoteObserver observer) {
        this.observer=observer;
    }

    /**
     * @see ClusterCmd#visit(ResourceDomain)
     *
     * Use the instance variable observer to delete the observer from the resource domain and return
     * this.
     */
    ClusterCmd visit(ResourceDomain element) throws RemoteException {
        // Returning this lets the same command instance be carried to each visited resource domain
        // in turn.
        element.deleteObserver(observer);
        return this;
    }
}
