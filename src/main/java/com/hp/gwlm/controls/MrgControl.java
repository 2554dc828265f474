/*
 * Wraps one mrg compartment, identified by a numeric mrgid, and implements the concrete hooks of
 * AbstractControl for it. A class-wide bit set records which mrg ids are taken: the first
 * constructor fills it from the platform's discovery walk, creation sets a bit and destruction
 * clears it, so a new mrg gets the lowest free id. CPU cannot be acquired or released through an
 * mrg, and utilization is reported as absolute values rather than tick differences. All instances
 * share the PrmLock singleton.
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

import java.util.BitSet;
import java.util.logging.Level;

/**
 * Represents a Container implementation of an MRG compartment.
 */
class MrgControl extends AbstractControl implements ContainerControl {
    /**
     * Granularity attached to every descriptor the constructor writes back.
     */
    private static final BasicResource GRANULARITY =
            ContainerTypes.getGranularity("mrg"); //$NON-NLS-1$
    /**
     * Native id text of the default mrg; isDefault compares it with the decimal text of mrgid, and
     * a default mrg is never destructed.
     */
    private static final String DEFAULT_MRG =
            ContainerTypes.getDefaultNativeID("mrg"); //$NON-NLS-1$
    /**
     * Bit i set means mrg id i is taken. It is null until initialize runs and is shared by all
     * instances; ids are cast to int to index it.
     */
    private static BitSet usedGroups = null;
    /**
     * Lets initialize run discovery once, until reset clears it.
     */
    private static boolean initialized = false;
    /**
     * The PrmLock singleton, the same object every control built on PrmLock.getInstance receives,
     * so its reference count is shared.
     */
    private static final PrmLock MRG_LOCK = PrmLock.getInstance();

    /**
     * the system ID.
     */
    private long mrgid;

    /**
     * Resolves descriptor[0] to a concrete mrg, creating one when needed, and writes the resulting
     * id back into descriptor[0]. A PlatformException or IllegalArgumentException raised after
     * super calls rollbackCtor before it propagates.
     */
    MrgControl(
            final ContainerDescriptor[] descriptor) throws IllegalArgumentException, UnsupportedContainerException,
                AnotherWorkloadManagerException, PlatformException {
        // We just have one compartment here (the mrg), so use
        // descriptor[0].
        super(descriptor, MRG_LOCK);
        try {
            final ContainerDescriptor desc = descriptor[0];
            // The cast truncates, so a CPU size of 0.9 becomes 0 and is rejected below.
            final long size =
                    (long) desc.getSize().get("CPU"); //$NON-NLS-1$
            if (size <= 0) {
                throw new IllegalArgumentException(
                        "Invalid MRG compartment size"); //$NON-NLS-1$
            }
            // Must come before any use of usedGroups, which is null until the first initialize.
            initialize();
            // A null or empty native id asks for a new mrg with the lowest free id: with ids 0, 1
            // and 3 taken, findFreeMrg returns 2.
            if (desc.getNativeId() == null || desc.getNativeId().equals("")) { //$NON-NLS-1$
                // caller needs a new mrg
                mrgid = findFreeMrg();
                Platform.mrg().create(mrgid, size);
                // The bit is set only after create returns, so a failed create leaves the id free.
                usedGroups.set((int) mrgid);
            } else {
                // instantiate a wrapper around an existing mrg
                mrgid = Long.parseLong(desc.getNativeId());
                // The parseLong above throws NumberFormatException for non-numeric ids; that is an
                // IllegalArgumentException, so it also passes through rollbackCtor. The assert
                // only runs when assertions are enabled.
                if (Platform.mrg().exists(mrgid)) {
                    // got an existing mrg, sanity check
                    assert usedGroups.get((int) mrgid);
                } else {
                    // A numeric id that does not exist yet is created under exactly that id and
                    // marked taken.
                    Platform.mrg().create(mrgid, size);
                    usedGroups.set((int) mrgid);
                }
            }

            // Update the structure to contain what we have
            descriptor[0] =
                    new ContainerDescriptor(descriptor[0], String.valueOf(mrgid), GRANULARITY);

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
        return Platform.mrg().isSupported();
    }

    @Override
    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        // One-element arrays: the platform fills slot 0 with the used and the available amount for
        // this mrg, and MrgUtilizationMemento returns those values as they are instead of
        // differences.
        final long[] busy = new long[1];
        final long[] total = new long[1];

        Platform.mrg().computeUtilization(mrgid, busy, total);

        return new MrgUtilizationMemento(busy, total);
    }

    @Override
    double concreteComputeSize() throws PlatformException {
        return Platform.mrg().computeSize(mrgid);
    }

    /**
     * Both resource hooks are empty, so a CPU request to an mrg changes nothing on the platform.
     */
    @Override
    public void concreteAcquireResources(
            final BasicResource resources) throws PlatformException {
        // MRG container cannot help increase amount of resources under
        // management.
    }

    @Override
    public void concreteReleaseResources(
            final BasicResource resources) throws PlatformException {
        // can't return resources to the system, so there's nothing to do
    }

    @Override
    public void concreteDestruct() throws PlatformException {
        // leave default compartment alone
        if (!isDefault()) {
            // Destruct and clearing the bit run under the class monitor that findFreeMrg also
            // takes, so a lookup sees the id free only after both are done; if destruct throws,
            // the bit stays set.
            synchronized (getClass()) {
                Platform.mrg().destruct(mrgid);
                usedGroups.clear((int) mrgid);
            }
        }
    }

    @Override
    public void concreteAdopt(final long process)
            throws PlatformException {
        Platform.mrg().adopt(mrgid, process);
    }

    @Override
    public boolean isDefault() {
        return DEFAULT_MRG.equals(String.valueOf(mrgid));
    }

    /**
     * Makes the next constructor rediscover used ids and resets the shared lock; usedGroups is
     * rebuilt only during that rediscovery.
     */
    static synchronized void reset() throws PlatformException {
        initialized = false;
        MRG_LOCK.reset();
    }

    // find next unused MRG
    private long findFreeMrg() {
        synchronized (getClass()) {
            return usedGroups.nextClearBit(0);
        }
    }

    /**
     * Enables the mrg facility, then marks every id the discovery walk yields. The flag is set
     * only after the walk finishes, so a PlatformException leaves it false and the next
     * constructor retries.
     */
    private static synchronized void initialize() throws PlatformException {
        if (initialized) {
            return;
        }

        try {
            Platform.mrg().enable();
            usedGroups = new BitSet();
            usedGroups.clear();
            // The walk ends when discoverFirst or discoverNext returns a negative value.
            for (long grp = Platform.mrg().discoverFirst(); grp >= 0; grp =
                    Platform.mrg().discoverNext(grp)) {
                usedGroups.set((int) grp);
            }

            initialized = true;
        } catch (final PlatformException e) {
            Log.fine("Error in MrgControl initializer"); //$NON-NLS-1$
            Log.log(Level.FINE, e);
            throw e;
        }
    }
}
