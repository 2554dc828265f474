package com.hp.gwlm.cms;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.repository.ConfigException;

import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the monitoring of the deployed resource domains: routes
 * the data of the domains to the <code>DataCollection</code>s that ask for
 * it. <code>MonitoringMultiplexor</code> implements it; it is bound as
 * "GWLMMonitoringMgr".
 */
public interface MonitoringMgr extends Remote {

    /**
     * Starts monitoring every deployed resource domain for the data collection.
     */
    public void startMonitoring(DataCollection dc) throws ConfigException, RemoteException;

    /**
     * Starts monitoring one resource domain for the data collection.
     */
    public void startMonitoring(ResourceDomainDescriptor rdd, DataCollection dc) throws UnknownHostException,
            Exception;

    /**
     * Stops monitoring every domain watched by the data collection.
     */
    public void stopMonitoring(DataCollection dc) throws RemoteException;

    /**
     * Re-registers the monitoring with the domain's node managers.
     */
    public void restart(ResourceDomainDescriptor rdd) throws RemoteException;
}
