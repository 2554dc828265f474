/*
 * Pairs a remote observer with a count of consecutive transmission failures: each failure adds
 * one, a success resets it to zero, and remove() reports true once the count reaches 6. Equality
 * and hash code come from the wrapped observer alone, so a fresh entry for the same observer finds
 * the one already listed.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.util.RemoteObserver;

import java.io.Serializable;

/**
 * Class RemoteEntry is a wrapper for the RemoteObserver. This wrapper has a
 * count to track remote update failures.
 */
class RemoteEntry implements Serializable {
    private RemoteObserver rmo;
    private int count;

    RemoteEntry(RemoteObserver o) {
        assert (o != null);
        rmo = o;
        count = 0;
    }

    void transmitFailure() {
        count++;
    }

    void transmitSuccess() {
        count = 0;
    }

    boolean remove() {
        if (count >= 6) {
            return true;
        }
        return false;
    }

    RemoteObserver getRmo() {
        return rmo;
    }

    public boolean equals(Object o) {
        if ((o instanceof RemoteEntry) && (((RemoteEntry) o).rmo.equals(rmo))) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return rmo.hashCode();
    }

    static Class remoteEntryClass;

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the lookup failure as its cause.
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
