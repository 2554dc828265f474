/*
 * Singleton lock that forwards acquire, release and reset to a lazily chosen delegate: NullLock
 * when Platform.hpvmhost() reports support, otherwise the PrmLock singleton. Because all three
 * entry points are overridden, its own refcnt and concrete hooks are bypassed and the delegate
 * keeps the count.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

/**
 * Lock for npars; delegates to a null lock on HPVM hosts and to the PRM lock
 * otherwise.
 */
class NparLock extends WorkloadManagementLock {
    protected static NparLock instance = null;
    /**
     * Null until first chosen, and again after reset.
     */
    private WorkloadManagementLock delegate = null;

    static synchronized NparLock getInstance() {
        if (instance == null) {
            instance = new NparLock();
        }
        assert (instance instanceof NparLock);
        return instance;
    }

    private NparLock() {
        chooseDelegate();
    }

    /**
     * Chooses only when no delegate is held, so a choice sticks until reset.
     */
    private void chooseDelegate() {
        if (delegate == null) {
            if (Platform.hpvmhost().isSupported()) {
                delegate = NullLock.getInstance();
            } else {
                delegate = PrmLock.getInstance();
            }
        }
    }

    @Override
    String acquire() throws PlatformException {
        chooseDelegate();
        return delegate.acquire();
    }

    @Override
    void release() throws PlatformException {
        chooseDelegate();
        delegate.release();
    }

    @Override
    void reset() throws PlatformException {
        // Resets the delegate before dropping it, so a count held on PrmLock is cleared as well.
        if (delegate != null) {
            delegate.reset();
        }
        delegate = null;
    }

    @Override
    protected String concreteAcquire() throws PlatformException {
        assert false : "This method should not be reached"; //$NON-NLS-1$
        return null;
    }

    @Override
    protected void concreteRelease() throws PlatformException {
        assert false : "This method should not be reached"; //$NON-NLS-1$
    }
}
