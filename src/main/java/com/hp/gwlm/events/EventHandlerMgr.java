package com.hp.gwlm.events;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote receiver of gWLM events on the CMS. The agents'
 * <code>EventDispatcher</code> delivers its events to it, and it passes them
 * on to HP SIM. <code>EventHandler</code> implements it; it is bound as
 * "GWLMEventHandlerMgr".
 */
public interface EventHandlerMgr extends Remote {

    /**
     * Delivers an event for processing.
     */
    public void deliver(GwlmEvent event) throws RemoteException;
}
