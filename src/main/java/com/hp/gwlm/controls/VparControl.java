/*
 * Presents the vPar as a container, following the same pattern as the nPar control but through
 * Platform.vpar() and the shared PrmLock singleton. The constructor validates the size and takes
 * the platform-discovered native id; CPU changes set the vPar's absolute CPU count, growing or
 * shrinking on acquire and only shrinking on release. Destruction and process adoption do nothing,
 * and every instance counts as default.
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
import com.hp.gwlm.util.Log;

/**
 * Represents a Container implementation of a Vpar compartment.
 */
class VparControl extends AbstractControl implements ContainerControl {
    private static final BasicResource GRANULARITY =
            ContainerTypes.getGranularity("vpar"); //$NON-NLS-1$
    /**
     * PrmLock singleton, shared with the mrg, os and pset controls.
     */
    private static final PrmLock VPAR_LOCK = PrmLock.getInstance();

    /**
     * Replaces descriptor[0] with one carrying the discovered id; failures after super call
     * rollbackCtor before propagating.
     */
    VparControl(
            final ContainerDescriptor[] descriptor) throws IllegalArgumentException, UnsupportedContainerException,
                AnotherWorkloadManagerException, PlatformException {
        // We just have one compartment here (the vpar), so use
        // descriptor[0].
        super(descriptor, VPAR_LOCK);
        try {
            final ContainerDescriptor desc = descriptor[0];
            // Truncating cast: a size under one CPU becomes 0 and is rejected.
            final long size =
                    (long) desc.getSize().get("CPU"); //$NON-NLS-1$
            if (size <= 0) {
                throw new IllegalArgumentException(
                        "Invalid compartment descriptor, size <= 0"); //$NON-NLS-1$
            }

            // Any native id the caller supplied is overwritten by this discovered one.
            final String validId = Platform.vpar().discoverNativeId();

            // Update the structure to contain what we have
            descriptor[0] =
                    new ContainerDescriptor(descriptor[0], validId, GRANULARITY);

        } catch (final PlatformException e) {
            super.rollbackCtor();
            throw e;
        } catch (final IllegalArgumentException e) {
            super.rollbackCtor();
            throw e;
        }
    }

    @Override
    public boolean concreteIsSupported() {
        return Platform.vpar().isSupported();
    }

    @Override
    public void concreteAcquireResources(
            final BasicResource resources) throws PlatformException {
        // Sets the absolute CPU count to the rounded request whenever it differs from the current
        // size: current 3, requested 5.5 gives setCpu(6), and current 5, requested 2.4 shrinks to
        // 2.
        final double requestedAmount =
                resources.get("CPU"); //$NON-NLS-1$
        final double currentAmount = concreteComputeSize();

        Log.finest("Vpar control acquire; current size: " //$NON-NLS-1$
                + currentAmount + " --> target size: " + requestedAmount); //$NON-NLS-1$

        // always an integral number of cpus
        if (requestedAmount != currentAmount) {
            if (requestedAmount < currentAmount) {
                Log.finest("VparControl acquiring " //$NON-NLS-1$
                        + (requestedAmount - currentAmount) + " resources"); //$NON-NLS-1$
            }

            // Equal sizes skip the platform call; a request of 3.2 against a current 3 still calls
            // setCpu(3).
            Platform.vpar().setCpu((int) Math.round(requestedAmount));
        }
    }

    @Override
    public void concreteReleaseResources(
            final BasicResource resources) throws PlatformException {
        // Only a smaller request reaches the platform: current 8, requested 6.5 gives setCpu(7).
        final double requestedAmount =
                resources.get("CPU"); //$NON-NLS-1$
        final double currentAmount = concreteComputeSize();

        Log.finest("Vpar control release; current size: " //$NON-NLS-1$
                + currentAmount + " --> target size: " //$NON-NLS-1$
                + requestedAmount);

        // only shrink here; growing is done on acquire
        if (requestedAmount < currentAmount) {
            Platform.vpar().setCpu((int) Math.round(requestedAmount));
        }
    }

    @Override
    public void concreteAdopt(final long process)
            throws PlatformException {
        // Adoption is not supported for vpars
    }

    @Override
    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        // Each length comes from a separate call; UtilizationMemento throws if the two lengths
        // differ.
        final long[] busy = new long[getUtilizationSize()];
        final long[] total = new long[getUtilizationSize()];

        Platform.vpar().computeUtilization(busy, total);
        return new UtilizationMemento(busy, total);
    }

    @Override
    double concreteComputeSize() throws PlatformException {
        return Platform.vpar().computeSize();
    }

    private int getUtilizationSize() throws PlatformException {
        return Platform.vpar().getUtilizationSize();
    }

    @Override
    void concreteDestruct() throws PlatformException {
        // nothing to clean up in the vpar case
    }

    /**
     * Always true, so every vPar wrapper counts as a default container.
     */
    @Override
    public boolean isDefault() {
        // all VPARs are treated as default containers
        return true;
    }

    /*
     * Resets the lock state
     */
    static synchronized void reset() throws PlatformException {
        // Resets the shared PrmLock, which affects every control that holds it.
        VPAR_LOCK.reset();
    }

}
