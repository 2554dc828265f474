/*
 * Stand-in for HP Systems Insight Manager's class
 * com.hp.mx.soap.v4_2.client.MxpiPartnerLibrary.
 * This is not HP's code: HP SIM is a host program that is not available, so
 * this plain stand-in offers only what gWLM's event adaptor calls.
 */
package com.hp.mx.soap.v4_2.client;

import java.rmi.RemoteException;

/**
 * Logon part of the HP SIM SOAP interface.  The objects made by
 * MxpiMainFactory implement both MxpiMain and this interface.
 */
public interface MxpiPartnerLibrary {

    /**
     * Logs on as root (a partner application on the HP SIM host).
     *
     * @param password the password ("" for a trusted partner)
     * @return the logon token to pass to MxpiMain.addEvent
     */
    String logonAsRoot(String password) throws RemoteException;
}
