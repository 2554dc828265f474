package com.hp.gwlm.events;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.ThreadedQueue;
import com.hp.gwlm.util.Utils;

import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * The Dispatcher class contains methods for manipulating a queue of events
 * enqueued by interested applications and then delivering them to a remote
 * EventHandler looked up on the CMS host.
 * The queue itself is the private DispatchQueue class, which extends
 * ThreadedQueue.
 */
public class EventDispatcher {
 
    /** Queue of events to be sent to event handler */
    private static DispatchQueue queue = new DispatchQueue();

    /** CMS host name */
    private static String cmsHost;

    /** Event handler on CMS */
    private static EventHandlerMgr eventHdlr;

    /*
     * Send error only once.
     */
    private static boolean sendErrorOnce;

    /**
     * Dispatcher constructor - initialize dispatcher queue.
     */
    public EventDispatcher(String cmsHost) {
        synchronized(getClass()) {
            // Both are null only after shutdown(), so this rebuilds the dispatch queue for a
            // restart.
            if (EventDispatcher.cmsHost == null && queue == null) {
                queue = new DispatchQueue();
            }
            // A null host keeps the current host. A new host drops the cached handler so the next
            // event looks it up again.
            if (cmsHost != null) {
                EventDispatcher.cmsHost = cmsHost;
                eventHdlr = null;
            }
        }
    }

    /**
     * Dispatcher constructor - no initialization.
     */
    public EventDispatcher() {
    }

    /**
     * Send a GWLM event to active dispatcher
     */
    public final void send( GwlmEvent gwlmEvent ) {
        synchronized(getClass()) {
            // Filtered events are dropped before queuing, and so is everything after shutdown()
            // nulls the queue. Severity is stamped from the configuration current at send time.
            if (queue != null && !EventStore.isFiltered(gwlmEvent.getType())) {
                gwlmEvent.setSeverity(EventStore.getSeverity(gwlmEvent.getType()));
                queue.enqueue( gwlmEvent );
            }
        }
    }

    /**
     * Return true if the queue is empty.
     * Return true for safety if dispatcher has not yet been initialized.
     */
    public final static synchronized boolean isEmpty() {
        if (queue == null) {
            return true;
        } else {
            return queue.isEmpty();
        }
    }

    /**
     * Call queue.shutdown to terminate dispatcher thread gracefully.
     */
    static final synchronized void shutdown() throws InterruptedException {
        // Events still queued at this point are reported as undelivered.
        if (queue.size() != 0) {
            Log.severe(Utils.getMessageText(MessageKey.EVENT_DELIVER_ERROR,
                       new Object[]{new Integer(queue.size()), cmsHost}));
        }
        // Clearing cmsHost and queue lets a later EventDispatcher(host) build a fresh queue.
        queue.shutdown();
        cmsHost = null;
        eventHdlr = null;
        queue = null;
    }

    /////////////////////////////////////////////////////////////////////////
    // Now shove the details of creating the event dispatching queue inside
    // a private class.
    //
    
    private static class DispatchQueue extends ThreadedQueue {

         DispatchQueue() {
            super("gWLM Event Dispatch Thread");
        }

        /**
         * sendErrorOnce starts false and only a successful lookup sets it, so a failure is logged
         * once after each success and never before the first one.
         */
        private void lookupHandler() {
            //
            // Prevent this thread from spamming the console.
            //
            try {
                if (cmsHost != null) {
                    /*
                     * Use the gWLM node port for the lookup.
                     */
                    CmsPort cmsPort = new CmsPort(Utils.getGwlmNodeProperties());
                    EventHandlerMgr tmp = (EventHandlerMgr)
                        Security.lookup(cmsHost, "GWLMEventHandlerMgr", cmsPort);
                    synchronized(getClass()) {
                        eventHdlr = tmp;
                        sendErrorOnce = true;
                    }
                }
            } catch(Exception e) {
                synchronized(getClass()) {
                    if (sendErrorOnce) {
                        sendErrorOnce = false;
                        Log.severe(Utils.getMessageText(MessageKey.EVENT_CONNECT_ERROR,
                                                        new Object[] {cmsHost}));
                        Log.log(Level.SEVERE, e);
                    }
                }
            }
        }
        
        /*
         * True when assertions are off.
         */
        private static final boolean assertionsDisabled =
            !EventDispatcher.class.desiredAssertionStatus();

        /**
         * processes a queue item.
         */
        public boolean process(Object object)
            throws Exception
        {
            if (!assertionsDisabled && !( object instanceof GwlmEvent ))
                throw new AssertionError();
            GwlmEvent gwlmEvent = (GwlmEvent) object;
            
            // Null when no lookup has succeeded yet, after shutdown(), or after a RemoteException
            // on the last delivery.
            if ( eventHdlr == null ) {
                /*
                 * Could have been set to null during shutdown.
                 */
                lookupHandler();
                if (eventHdlr == null) {
                    // false reports the event as not delivered.
                    return false;
                }
            }
            try {
                // A null item counts as processed.
                if (gwlmEvent != null) {
                    eventHdlr.deliver(gwlmEvent);
                }
                return true;
            } catch (RemoteException e) {
                Log.log(Level.SEVERE, e);
                // Drop the handler so the next event triggers a fresh lookup.
                eventHdlr = null;
                return false;
            }
        }
    } 
    //
    // End of EventDispatcher class
}
