package com.hp.gwlm.controls;

import com.hp.gwlm.common.PlatformException;

/**
 * Reference counted lock coordinating exclusive access to hardware resources.
 */
abstract class WorkloadManagementLock {
    /**
     * Number of current holders. The underlying lock is taken on the step from 0 and released on
     * the return to 0.
     */
    protected int refcnt = 0;

    String acquire() throws PlatformException {
        // The monitor is the concrete subclass, so each lock type counts separately.
        synchronized (getClass()) {
            if (refcnt == 0) {
                // We are the first to acquire the lock
                final String cookie = concreteAcquire();
                // A non-null cookie is returned without counting this caller as a holder.
                if (cookie != null) {
                    return cookie;
                }
            }

            // lock is held because:
            // a) we just acquired it (refcnt == 0), or
            // b) refcnt > 0, i.e. someone else acquired it
            refcnt++;
        }

        return null;
    }

    void release() throws PlatformException {
        synchronized (getClass()) {
            if (refcnt > 0) {
              refcnt--;
            }
            // Also reached when the count was already zero, so concreteRelease runs on each such
            // call.
            if (refcnt == 0) {
                concreteRelease();
            }
        }
    }

    void reset() throws PlatformException {
        synchronized (getClass()) {
            // Releases the underlying lock only when it is counted as held. Later release() calls
            // then find a zero count.
            if (refcnt > 0) {
                refcnt = 0;
                concreteRelease();
            }
        }

    }

    abstract protected String concreteAcquire() throws PlatformException;

    abstract protected void concreteRelease() throws PlatformException;
}
