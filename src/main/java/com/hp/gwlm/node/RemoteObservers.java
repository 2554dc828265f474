/*
 * Keeps the remote observers as RemoteEntry wrappers in a list whose lock guards each change, and
 * passes resource domain data to them through a background queue. addObserver and notifyObservers
 * build a QueuePacket per observer and enqueue it. NotifyQueue later sends each packet, resetting
 * the entry's failure count on success and raising it on an IOException or a timeout.
 * notifyObservers drops entries that have reached the failure limit before queueing new data, and
 * shutdownObservers tells each observer to shut down, stops the queue and empties the list.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.TimedThreadedQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Keeps the list of registered remote observers and queues resource domain
 * updates for transmission to them.
 */
class RemoteObservers {
    /**
     * List of Observers
     */
    private List observers;

    private NotifyQueue queue = new NotifyQueue();

    RemoteObservers() {
        observers = new ArrayList();
    }

    void addObserver(RemoteObserver o,
                     ResourceDomainDescriptor[] resourceDomainDescriptors) {
        // A new wrapper is enough for the lookup because RemoteEntry equality depends only on the
        // observer.
        RemoteEntry re = new RemoteEntry(o);
        synchronized (observers) {
            if (observers.contains(re)) {
                Log.fine("Observer " + o.toString() + " already added.");
            } else {
                observers.add(re);
            }
        }

        // A null or empty descriptor array registers the observer without sending it anything;
        // otherwise the whole cache goes out as one packet.
        if (null != resourceDomainDescriptors) {
            if (resourceDomainDescriptors.length > 0) {
                /* transmit the data cache to this user */
                Log.fine("Sending data cache of size: "
                                 + resourceDomainDescriptors.length);
                queue.enqueue(new QueuePacket(re, resourceDomainDescriptors));
            }
        }
    }

    void deleteObserver(RemoteObserver o) {
        RemoteEntry re = new RemoteEntry(o);
        synchronized (observers) {
            if (!observers.contains(re)) {
                Log.fine("Observer " + o.toString()
                                 + " cannot be deleted, not on list.");
            } else {
                observers.remove(re);
            }
        }
    }

    ArrayList getObservers() {
        synchronized (observers) {
            // Hands back a shallow copy, so callers can walk it without holding the lock while the
            // list changes.
            return observers == null ? new ArrayList()
                    : (ArrayList) ((ArrayList) observers).clone();
        }
    }

    void setObservers(ArrayList observers) {
        synchronized (this.observers) {
            this.observers = observers;
        }
    }

    void shutdownObservers(ResourceDomainDescriptor rdd) throws NodeException {
        synchronized (observers) {
            // A failing shutdown call is logged and does not stop the loop; the entry is removed
            // either way.
            for (Iterator it = observers.iterator(); it.hasNext();) {
                try {
                    RemoteEntry re = (RemoteEntry) it.next();
                    (re.getRmo()).shutdown(rdd);
                } catch (Exception ex) {
                    Log.severe("Error shutting down observers: " + ex);
                    Log.log(Level.SEVERE, ex);
                }
                try {
                    it.remove();
                } catch (Exception ex) {
                    Log.severe("Error in removing observers: " + ex);
                    Log.log(Level.SEVERE, ex);
                }
            }
        }
        // The queue is stopped only after each observer has been told to shut down.
        try {
            queue.shutdown();
        } catch (Exception ex) {
            Log.severe("Error shutting down notification queue: " + ex);
            Log.log(Level.SEVERE, ex);
        }
        synchronized (observers) {
            observers.clear();
        }
    }

    void notifyObservers(ResourceDomainDescriptor rdd) {
        Log.fine("Sending Data to " + observers.size() + " Remote Observers");
        synchronized (observers) {
            // A null descriptor queues nothing and also skips the pruning.
            if (rdd != null) {
                for (Iterator it = observers.iterator(); it.hasNext();) {
                    RemoteEntry re = (RemoteEntry) it.next();
                    // Example: an entry whose last six sends failed has count 6, so it is dropped
                    // here instead of queued; a count of 5 still gets a packet.
                    if (re.remove()) {
                        it.remove();
                    } else {
                        queue.enqueue(new QueuePacket(re,
                                                      new ResourceDomainDescriptor[] { rdd }));
                    }
                }
            }
        }
    }

    class NotifyQueue extends TimedThreadedQueue {
        NotifyQueue() {
            super("Resource Domain Observer Queue", 10000);
        }

        public boolean timedProcess(Object obj) throws Exception {
            assert (obj instanceof QueuePacket);

            QueuePacket packet = (QueuePacket) obj;

            // Only IOException counts as a failure here; any other exception from update leaves
            // the count unchanged and propagates out of timedProcess.
            try {
                packet.transmit();
            } catch (IOException ex) {
                packet.transmitFailure();
                Log.fine("IO failure on transmit to observer");
            }
            return true;
        }

        public boolean onTimeout(Object obj) {
            assert (obj instanceof QueuePacket);

            QueuePacket packet = (QueuePacket) obj;
            packet.transmitFailure();
            Log.fine("Timeout failure on transmit to observer");
            return true;
        }
    }

    /**
     * Holds data queued for one remote observer. A failed or timed out
     * transmission is counted on the entry; after 6 consecutive failures the
     * entry is removed on the next notification.
     */
    class QueuePacket {
        private RemoteEntry dest;
        private Object[] data;

        QueuePacket(RemoteEntry dest, Object[] data) {
            this.dest = dest;
            this.data = data;
        }

        /**
         * The success reset runs only when update returns normally, so a throwing update leaves
         * the failure count as it was.
         */
        void transmit() throws Exception { 
            dest.getRmo().update(data);
            dest.transmitSuccess();
        }

        void transmitFailure() {
            dest.transmitFailure();
        }
    }

    static Class remoteObserversClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, with the lookup failure as its cause.
     */
    static Class loadClass(String className) throws NoClassDefFoundError {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(x);
            throw error;
        }
    }
}
