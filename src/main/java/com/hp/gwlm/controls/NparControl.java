/*
 * Presents the nPar as a container: the constructor only checks the requested size and takes the
 * native id the platform discovers, and CPU changes set the partition's absolute CPU count.
 * Acquire can grow or shrink, while release only shrinks. There is nothing to create, destruct or
 * adopt, and every instance reports itself as default. Locking goes through NparLock, whose
 * backing lock depends on the host.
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
 * Represents a Container implementation of an Npar compartment.
 */
class NparControl extends AbstractControl implements ContainerControl {
    private static final BasicResource GRANULARITY =
            ContainerTypes.getGranularity("npar"); //$NON-NLS-1$
    /**
     * NparLock singleton; it forwards to NullLock or PrmLock depending on the host.
     */
    private static final NparLock NPAR_LOCK = NparLock.getInstance();

    /**
     * Ignores any native id in descriptor[0] and replaces the descriptor with one carrying the
     * discovered id; failures after super call rollbackCtor before propagating.
     */
    NparControl(
            final ContainerDescriptor[] descriptor) throws IllegalArgumentException, UnsupportedContainerException,
                AnotherWorkloadManagerException, PlatformException {
        // We just have one compartment here (the npar), so use
        // descriptor[0].
        super(descriptor, NPAR_LOCK);
        try {
            final ContainerDescriptor desc = descriptor[0];
            // Truncating cast: a size under one CPU becomes 0 and is rejected.
            final long size =
                    (long) desc.getSize().get("CPU"); //$NON-NLS-1$
            if (size <= 0) {
                throw new IllegalArgumentException(
                        "Invalid compartment descriptor, size <= 0"); //$NON-NLS-1$
            }

            final String validId = Platform.npar().discoverNativeId();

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
        return Platform.npar().isSupported();
    }

    @Override
    public void concreteAcquireResources(
            final BasicResource resources) throws PlatformException {
        // Sets the absolute CPU count to the rounded request whenever it differs from the current
        // size, so this call can also shrink: current 4, requested 2.6 gives setCpu(3).
        final double requestedAmount =
                resources.get("CPU"); //$NON-NLS-1$
        final double currentAmount = concreteComputeSize();

        Log.finest("Npar control acquire; current size: " //$NON-NLS-1$
                + currentAmount + " --> target size: " + requestedAmount); //$NON-NLS-1$

        // always an integral number of cpus
        if (requestedAmount != currentAmount) {
            if (requestedAmount < currentAmount) {
                Log.finest("NparControl acquiring " //$NON-NLS-1$
                        + (requestedAmount - currentAmount) + " resources"); //$NON-NLS-1$
            }

            // A request of 4.2 against a current 4 still differs and calls setCpu(4), which keeps
            // the same count.
            Platform.npar().setCpu((int) Math.round(requestedAmount));
        }
    }

    @Override
    public void concreteReleaseResources(
            final BasicResource resources) throws PlatformException {
        // Only a smaller request reaches the platform: current 6, requested 3.4 gives setCpu(3); a
        // larger request is left to acquire.
        final double requestedAmount =
                resources.get("CPU"); //$NON-NLS-1$
        final double currentAmount = concreteComputeSize();

        Log.finest("Npar control release; current size: " //$NON-NLS-1$
                + currentAmount + " --> target size: " //$NON-NLS-1$
                + requestedAmount);

        // only shrink here; growing is done on acquire
        if (requestedAmount < currentAmount) {
            Platform.npar().setCpu((int) Math.round(requestedAmount));
        }
    }

    @Override
    public void concreteAdopt(final long process)
            throws PlatformException {
        // Adoption is not supported for nPars
    }

    @Override
    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        // Each array length comes from a separate getUtilizationSize call; if the two results
        // differ, UtilizationMemento throws IllegalArgumentException.
        final long[] busy = new long[getUtilizationSize()];
        final long[] total = new long[getUtilizationSize()];

        Platform.npar().computeUtilization(busy, total);
        // The memento copies both arrays; two mementos compared through diffUseful and diffTotal
        // give the tick differences.
        return new UtilizationMemento(busy, total);
    }

    @Override
    double concreteComputeSize() throws PlatformException {
        return Platform.npar().computeSize();
    }

    private int getUtilizationSize() throws PlatformException {
        return Platform.npar().getUtilizationSize();
    }

    @Override
    void concreteDestruct() throws PlatformException {
        // nothing to clean up in the npar case
    }

    /**
     * Always true, so every nPar wrapper counts as a default container.
     */
    @Override
    public boolean isDefault() {
        // all NPARs are treated as default containers
        return true;
    }

    /*
     * Resets the lock state
     */
    static synchronized void reset() throws PlatformException {
        // NparLock.reset resets its current delegate and forgets it, so the next acquire chooses
        // NullLock or PrmLock again.
        NPAR_LOCK.reset();
    }

}
