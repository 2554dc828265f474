/*
 * Reference-counted lock singleton whose first acquire and last release call the platform workload
 * management lock through Platform.os(). Every control that obtains it through getInstance shares
 * one refcnt.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

/**
 * Utility class to coordinate exclusive access to hardware resources through
 * PRM.
 */
class PrmLock extends WorkloadManagementLock {

    protected static PrmLock instance = null;

    static synchronized PrmLock getInstance() {
        if (instance == null) {
            instance = new PrmLock();
        }
        assert (instance instanceof PrmLock);
        return instance;
    }

    private PrmLock() {
    }

    @Override
    protected String concreteAcquire() throws PlatformException {
        // When this returns a non-null cookie, acquire passes it straight to the caller and leaves
        // refcnt at zero.
        return Platform.os().acquireWorkloadManagementLock();
    }

    @Override
    protected void concreteRelease() throws PlatformException {
        Platform.os().releaseWorkloadManagementLock();
    }
}
