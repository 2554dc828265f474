package com.hp.gwlm.controls;

import com.hp.gwlm.common.PlatformException;

/**
 * Lock that guards nothing: used where no other workload manager can hold
 * the resources (the HPVM host, and npars on an HPVM host). Acquiring it
 * always succeeds and releasing it does nothing; the reference count of
 * WorkloadManagementLock is still kept.
 */
class NullLock extends WorkloadManagementLock {

    protected static NullLock instance = null;

    /**
     * Created on first use; synchronized so that concurrent first callers share one instance.
     */
    static synchronized NullLock getInstance() {
        if (instance == null) {
            instance = new NullLock();
        }
        assert (instance instanceof NullLock);
        return instance;
    }

    private NullLock() {
    }

    /**
     * Returning null means no other holder is reported, so acquiring never fails.
     */
    @Override
    protected String concreteAcquire() throws PlatformException {
        // No holder to report: the lock is always ours.
        return null;
    }

    @Override
    protected void concreteRelease() throws PlatformException {
        // Nothing to release.
    }
}
