package com.hp.gwlm.events;

import com.hp.gwlm.cms.GwlmCmsRemoteObject;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.RemoteException;

/**
 * Remote object on the CMS that receives events from EventDispatcher and hands them to an adaptor.
 */
public class EventHandler
    extends GwlmCmsRemoteObject
    implements EventHandlerMgr
{
    /** Adaptor to transform events to SIM format and send to CMS */
    private EventAdaptor adaptor;

    /**
     * Creates the remote object
     */
    public EventHandler() throws RemoteException {
        // getInstance returns null when HPSIM could not be set up; deliver then only logs.
        adaptor = HPSIMadaptor.getInstance();
    }

    /**
     * Creates the remote object with the given adaptor.
     */
    public EventHandler(EventAdaptor adaptor) throws RemoteException {
        this.adaptor = adaptor;
    }

    /**
     * Pass the event on to the adaptor. If no adaptor has been initialized,
     * an error is logged instead.
     */
    public void deliver(GwlmEvent event) throws RemoteException {
        assert(event != null);
        if (adaptor != null) {
            adaptor.deliver(event);
        } else {
            Log.severe(Utils.getMessageText(MessageKey.EVENT_SEND_ERROR, null));
        }
    }

}
