/*
 * Wraps one processor set, identified by psetid, as a container. The constructor either creates a
 * pset sized from the descriptor or wraps an existing one, then writes the actual id back into
 * descriptor[0]. CPU requests become a count to add or remove relative to the current size, and
 * the default pset is never destructed. All instances share the PrmLock singleton.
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

/**
 * Represents a Container implementation of a pset compartment.
 */
class PsetControl extends AbstractControl implements ContainerControl {
    /**
     * Platform id of the wrapped pset, set only by the constructor.
     */
    private long psetid;
    private static final BasicResource GRANULARITY =
            ContainerTypes.getGranularity("pset"); //$NON-NLS-1$
    /**
     * isDefault compares this with the decimal text of psetid.
     */
    private static final String DEFAULT_NATIVE_ID =
            ContainerTypes.getDefaultNativeID("pset"); //$NON-NLS-1$
    private static final PrmLock PSET_LOCK = PrmLock.getInstance();

    PsetControl(final ContainerDescriptor[] descriptor)
            throws IllegalArgumentException, UnsupportedContainerException,
                AnotherWorkloadManagerException, PlatformException {
        // We just have one compartment here (the pset), so use
        // descriptor[0].
        super(descriptor, PSET_LOCK);
        try {
            final ContainerDescriptor desc = descriptor[0];
            // Truncating cast: 0.7 CPU becomes 0 and is rejected.
            final long size =
                    (long) desc.getSize().get("CPU"); //$NON-NLS-1$
            if (size <= 0) {
                throw new IllegalArgumentException(
                        "Invalid compartment, size <= 0"); //$NON-NLS-1$
            }
            // A null or empty id means a fresh pset, whose id the platform chooses and returns.
            if (desc.getNativeId() == null || desc.getNativeId().equals("")) { //$NON-NLS-1$
                // caller needs a new PSET
                psetid = Platform.pset().create(size);
            } else {
                // instantiate a wrapper around an existing PSET
                if (Platform.pset().exists(Long.parseLong(desc.getNativeId()))) {
                    psetid = Long.parseLong(desc.getNativeId());
                } else {
                    // A named pset that does not exist is replaced by a new one whose id comes
                    // from the platform and may differ from the one asked for; the descriptor
                    // written below carries the new id. A non-numeric id throws
                    // NumberFormatException, an IllegalArgumentException, and goes through
                    // rollbackCtor.
                    psetid = Platform.pset().create(size);
                }
            }

            // Update the structure to contain what we have
            descriptor[0] =
                    new ContainerDescriptor(descriptor[0], String.valueOf(psetid), GRANULARITY);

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
        return Platform.pset().isSupported();
    }

    @Override
    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        // Each length comes from a separate call; UtilizationMemento rejects the arrays if the two
        // lengths differ.
        final long[] busy = new long[getUtilizationSize()];
        final long[] total = new long[getUtilizationSize()];

        Platform.pset().computeUtilization(psetid, busy, total);
        return new UtilizationMemento(busy, total);
    }

    @Override
    double concreteComputeSize() throws PlatformException {
        return Platform.pset().computeSize(psetid);
    }

    private int getUtilizationSize() throws PlatformException {
        return Platform.pset().getUtilizationSize();
    }

    @Override
    public void concreteAcquireResources(
            final BasicResource resources) throws PlatformException {
        final double requestedAmount =
                resources.get("CPU"); //$NON-NLS-1$
        final double currentAmount = concreteComputeSize();

        // Acquires only the rounded difference: current 2, requested 4.4 gives acquireCpu(psetid,
        // 2). A gap above zero but under 0.5 rounds to 0 and still calls acquireCpu with 0.
        if (requestedAmount > currentAmount) {

            final long cpus = Math.round(requestedAmount - currentAmount);
            Platform.pset().acquireCpu(psetid, cpus);
        }
    }

    @Override
    public void concreteReleaseResources(
            final BasicResource resources) throws PlatformException {
        final double requestedAmount =
                resources.get("CPU"); //$NON-NLS-1$
        final double currentAmount = concreteComputeSize();

        // Mirror of acquire: current 5, requested 3.6 releases round(1.4) = 1 CPU, leaving 4.
        if (requestedAmount < currentAmount) {
            final long cpus = Math.round(currentAmount - requestedAmount);
            Platform.pset().releaseCpu(psetid, cpus);
        }
    }

    @Override
    public void concreteDestruct() throws PlatformException {
        // leave default compartment alone
        if (!isDefault()) {
            // The default pset is skipped, so destructing its wrapper leaves it on the platform.
            Platform.pset().destruct(psetid);
        }
    }

    @Override
    public void concreteAdopt(final long process)
            throws PlatformException {
        // Hands the process id to the platform for this pset.
        Platform.pset().adopt(psetid, process);
    }

    @Override
    public boolean isDefault() {
        return DEFAULT_NATIVE_ID.equals(String.valueOf(psetid));
    }

    /**
     * Resets the PrmLock shared with the mrg, os and vpar controls, not only this class's use of
     * it.
     */
    static synchronized void reset() throws PlatformException {
        PSET_LOCK.reset();
    }

}
