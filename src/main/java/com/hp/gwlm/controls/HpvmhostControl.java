/*
 * Controls the VM host itself, which owns no movable CPU: acquire, release, adopt and destruct do
 * nothing. Size and utilization come from the host operating system through Platform.os(). The
 * constructor rejects a descriptor whose CPU size is not positive, then rebuilds it with the
 * native ID discovered from the host and the hpvmhost granularity. It uses the shared NullLock
 * instead of the HPVM lock.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.platform.Platform;

//============================================================================
class HpvmhostControl
extends AbstractControl
implements ContainerControl
{
    private static final BasicResource GRANULARITY =
        ContainerTypes.getGranularity("hpvmhost");

    /**
     * Passed to the superclass; reset resets it.
     */
    private static final NullLock HPVMHOSTLOCK = NullLock.getInstance();

    //=== Public methods for ContainerControl ---------------------------------

    HpvmhostControl (ContainerDescriptor[] descriptors)
    throws IllegalArgumentException, UnsupportedContainerException,
    AnotherWorkloadManagerException, PlatformException
    {
        super (descriptors, HPVMHOSTLOCK);

        try
        {
            // The cast to long truncates, so a size such as 0.5 is rejected as 0. Only
            // PlatformException is caught for rollback below; this IllegalArgumentException
            // propagates directly.
            if ((long)descriptors[0].getSize().get("CPU") <= 0)
            {
                // This is a contractual exception.
                throw new IllegalArgumentException
                    ("Invalid compartment descriptor, size <= 0");
            }

            // The discovered ID replaces the one the caller supplied, in the caller's array slot.
            String nativeId = Platform.hpvmhost().discoverNativeId();

            // Rebuild the descriptor to use the actual nativeId
            descriptors[0] =
                new ContainerDescriptor (descriptors[0], nativeId, GRANULARITY);
        }
        catch (PlatformException e)
        {
            super.rollbackCtor(); // Destruct the partially constructed hpvmhost
            throw e;
        }
    }

    //=== Concrete implementations of generic AbstractControl operations

    /*virtual */
    public boolean concreteIsSupported()
    {
        // Only availability is checked, unlike the guest control, which also checks isSupported.
        return Platform.hpvmhost().isAvailable();
    }

    /*virtual*/
    public void concreteAcquireResources (BasicResource resource)
    throws PlatformException
    {
        // No-op for the host
    }

    /*virtual*/
    public void concreteReleaseResources (BasicResource resource)
    throws PlatformException
    {
        // No-op for the host
    }

    /*virtual*/
    public void concreteAdopt (long id)
    throws PlatformException
    {
        // No-op for the host
    }

    /*virtual*/
    UtilizationMemento concreteComputeUtilization()
    throws PlatformException
    {
        // Both arrays are sized by separate getUtilizationSize calls, each of which asks the OS.
        long[] usefulTicks = new long [getUtilizationSize()];
        long[] totalTicks = new long [getUtilizationSize()];

        Platform.os().computeUtilization (usefulTicks, totalTicks);

        return new UtilizationMemento (usefulTicks, totalTicks);
    }

    /*virtual*/
    double concreteComputeSize()
    throws PlatformException
    {
        // The host's size is whatever the OS reports; no cached value is kept.
        return Platform.os().computeSize();
    }

    /*virtual*/
    int getUtilizationSize()
    throws PlatformException
    {
        return Platform.os().getUtilizationSize();
    }

    /*virtual*/
    void concreteDestruct()
    throws PlatformException
    {
        // Nothing to destruct
    }

    //=== Overrides and reset

    /*virtual*/
    public boolean isDefault()
    {
        // The host is always the default compartment of its type.
        return true;
    }

    static synchronized void reset()
    throws PlatformException
    {
        // There is no static state apart from the lock, so only the lock is reset.
        HPVMHOSTLOCK.reset();
    }
}
