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
 * Represents a Container implementation of an Os compartment.
 */
class OsControl extends AbstractControl implements ContainerControl {
    private static final BasicResource GRANULARITY =
            ContainerTypes.getGranularity("os"); //$NON-NLS-1$
    /**
     * This is the same PrmLock singleton the other controls use.
     */
    private static final PrmLock OSLOCK = PrmLock.getInstance();

    OsControl(final ContainerDescriptor[] descriptor)
            throws IllegalArgumentException, UnsupportedContainerException,
                AnotherWorkloadManagerException, PlatformException {
        // We just have one compartment here (the os), so use
        // descriptor[0].
        super(descriptor, OSLOCK);
        try {
            final ContainerDescriptor desc = descriptor[0];
            final long size =
                    (long) desc.getSize().get("CPU"); //$NON-NLS-1$
            if (size <= 0) {
                // Rolled back here because only PlatformException is caught below, so this
                // exception would skip the handler.
                super.rollbackCtor();
                throw new IllegalArgumentException(
                        "Invalid compartment descriptor, size <= 0"); //$NON-NLS-1$
            }
            // The id always comes from the platform, whatever the descriptor held.
            final String validId = Platform.os().discoverNativeId();

            // Update the structure to contain what we have
            descriptor[0] =
                    new ContainerDescriptor(descriptor[0], validId, GRANULARITY);

        } catch (final PlatformException e) {
            super.rollbackCtor();
            throw e;
        }
    }

    @Override
    public boolean concreteIsSupported() {
        // the OS container is only supported when not running in a vpar
        return !Platform.vpar().isSupported();
    }

    @Override
    public void concreteAcquireResources(
            final BasicResource resources) throws PlatformException {
        // nothing we can do to change this system's size
        resources.get("CPU"); //$NON-NLS-1$
        // The result is unused, but a failing platform call still throws PlatformException to the
        // caller.
        concreteComputeSize();
    }

    @Override
    public void concreteReleaseResources(
            final BasicResource resources) throws PlatformException {
        // nothing we can do to change this system's size
        resources.get("CPU"); //$NON-NLS-1$
        // As in acquire, the size is read only for its failure; the request is not acted on.
        concreteComputeSize();
    }

    @Override
    public void concreteAdopt(final long process)
            throws PlatformException {
        // Adoption is not supported for the OS container
    }

    @Override
    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        // The platform is asked for the length twice. If the two answers differ, the memento
        // constructor throws.
        final long[] busy = new long[getUtilizationSize()];
        final long[] total = new long[getUtilizationSize()];

        Platform.os().computeUtilization(busy, total);
        return new UtilizationMemento(busy, total);
    }

    @Override
    double concreteComputeSize() throws PlatformException {
        return Platform.os().computeSize();
    }

    int getUtilizationSize() throws PlatformException {
        return Platform.os().getUtilizationSize();
    }

    @Override
    void concreteDestruct() throws PlatformException {
        // nothing to clean up in the OS case
    }

    @Override
    public boolean isDefault() {
        // all OSes are treated as default containers
        return true;
    }

    /*
     * Resets the lock state
     */
    static synchronized void reset() throws PlatformException {
        OSLOCK.reset();
    }

}
