package com.hp.gwlm.cms;

import com.hp.gwlm.common.ResourceDomainDescriptor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote collector of monitoring data. The <code>MonitoringMgr</code>
 * sends it the new samples of the resource domains it watches, and tells
 * it when a domain goes away.
 */
public interface DataCollection extends Remote {

    /**
     * Called when a resource domain being monitored has shut down.
     */
    public void shutdown(ResourceDomainDescriptor rdd) throws RemoteException;

    /**
     * Called with the new samples of the monitored resource domains.
     */
    public void update(ResourceDomainDescriptor[] rdds) throws RemoteException;
}
