package com.hp.gwlm.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote observer of a resource domain. An observer registered with a
 * node manager (NodeMgr.addObserver) is sent the changed resource domain
 * descriptors through update(), and shutdown() when the domain goes away.
 */
public interface RemoteObserver extends Remote {

    /**
     * @param args the ResourceDomainDescriptors of the changed domains
     * @throws RemoteException in case of RMI errors
     */
    public void update(Object[] args) throws RemoteException;

    /**
     * @param arg the ResourceDomainDescriptor of the domain that went away
     * @throws RemoteException in case of RMI errors
     */
    public void shutdown(Object arg) throws RemoteException;
}
