package com.hp.gwlm.node;

import com.hp.gwlm.util.RemoteObserver;

import java.rmi.RemoteException;

/**
 * We need to propagate the add to all containers.
 */
class AddObserverCmd extends ClusterCmd
{
  private RemoteObserver rmo;

  AddObserverCmd (RemoteObserver rmo) 
  {
    this.rmo = rmo;
  }

  /**
   * Returning this keeps the same command, so the add reaches every resource domain visited.
   */
  ClusterCmd visit (ResourceDomain rd) throws RemoteException {
    rd.addObserver (rmo);
    return this;
  }
}
