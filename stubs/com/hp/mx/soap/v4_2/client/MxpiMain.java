/*
 * Stand-in for HP Systems Insight Manager's class
 * com.hp.mx.soap.v4_2.client.MxpiMain.
 * This is not HP's code: HP SIM is a host program that is not available, so
 * this plain stand-in offers only what gWLM's event adaptor calls.
 */
package com.hp.mx.soap.v4_2.client;

import java.rmi.RemoteException;

/**
 * Client side of the HP SIM SOAP interface: adds events to the HP SIM
 * event log.  Get one from MxpiMainFactory.create(...).
 */
public interface MxpiMain {

    /**
     * Adds an event to the event log.
     *
     * @param logonToken   token returned by MxpiPartnerLibrary.logonAsRoot
     * @param node         the node the event is about
     * @param type         event type
     * @param severity     event severity
     * @param state        event state
     * @param extendedData further text lines of the event (may be null)
     * @return null when the event was added, otherwise a message telling
     *         why it was not
     * @throws RemoteException when the call fails, e.g. the logon token
     *         is not (or no longer) valid
     */
    String addEvent(String logonToken, String node, String type,
                    String severity, String state, String[] extendedData)
        throws RemoteException;
}
