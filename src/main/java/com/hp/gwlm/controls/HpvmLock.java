/*
 * Provides the single lock object shared by HPVM guest controls. Acquiring it takes the host's
 * external-manager lock through the platform, which writes a descriptor into lockfd; releasing it
 * passes that descriptor back and resets it to -1, meaning not held.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

//============================================================================
class HpvmLock
extends WorkloadManagementLock
{
    protected static HpvmLock instance = null;

    /**
     * A one-element array so the platform call can write the descriptor back into it.
     */
    private int[] lockfd = new int[1];

    //=== Public interface ----------------------------------------------------

    static synchronized HpvmLock getInstance()
    {
        // Created lazily under the class lock, so every caller shares one instance.
        if (instance == null)
        {
            instance = new HpvmLock();
        }

        assert instance instanceof HpvmLock;

        return instance;
    }

    //=== Private concrete implementations of empty inheritable methods ---------------------------

    private HpvmLock()
    {
        lockfd[0] = -1;
    }

    /*virtual*/protected String concreteAcquire()
    throws PlatformException
    {
        return Platform.hpvmhost().acquireExternalManagerLock (lockfd);
    }

    /*virtual*/protected void concreteRelease()
    throws PlatformException
    {
        Platform.hpvmhost().releaseExternalManagerLock (lockfd[0]);

        lockfd[0] = -1;
    }
}
