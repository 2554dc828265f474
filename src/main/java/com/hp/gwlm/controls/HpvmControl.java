/*
 * Manages the CPU share of one HPVM guest, or of the free pool when the native ID is the default
 * one, by moving CPU between the guest and a shared free pool so that their total stays fixed.
 * Acquiring CPU shrinks the pool before enlarging the guest, and releasing CPU shrinks the guest
 * before growing the pool; each side rolls back if the other step fails. Static state is shared by
 * every instance under the class lock: the count of active controls, the cached pool size and
 * minimum, and the scheduler state saved when that count leaves zero and restored when it returns
 * to zero. HpvmDiscoData takes a snapshot of the host's guest table, which is used to size the
 * pool and to shrink running guests in proportion when the pool would fall below its minimum.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.GranMath;
import com.hp.gwlm.util.Log;

import java.util.logging.Level;

//============================================================================
/** Persistent abstraction of an HPVM-based workload in the WLM compartment
 *  model.
 */
class HpvmControl
extends AbstractControl
implements ContainerControl
{
    /**
     * Set once in the constructor after validation, and compared against FREE_POOL everywhere to
     * choose between pool and guest behaviour.
     */
    private String hpvmid; ///< Shadow of nativeID

    /**
     * Zero for the free pool and for stopped guests; otherwise written only by setCpu and
     * concreteComputeSize.
     */
    private double vmSize; ///< Cache of actual guest size

    /**
     * Refreshed at the end of every concreteComputeSize, which is what isStopped reports.
     */
    private boolean stopped; ///< State of guest: running or stopped

    /**
     * Changed only under the class lock: incremented by the constructor and decremented by
     * concreteDestruct, so the transitions 0 to 1 and 1 to 0 bracket the saved scheduler state.
     */
    private static int activeHpvmControls = 0; ///< Count of WLM-managed guests

    /**
     * Non-null only while at least one control is active; concreteDestruct restores it and then
     * clears it.
     */
    private static HpvmState predeployState = null; ///< State saved at first guest

    private static final String
        DEFAULT_NATIVE_ID = ContainerTypes.getDefaultNativeID("hpvm");

    private static final BasicResource
        GRANULARITY = ContainerTypes.getGranularity("hpvm");

    /**
     * All CPU arithmetic goes through this object, so sums and differences are rounded to the CPU
     * granularity of the "hpvm" type.
     */
    private static final GranMath HPVMMATH = // Resource-specific arithmetic
        new GranMath(GRANULARITY.get("CPU"));

    /**
     * The pool uses the default native ID, so it is resized with the same Platform.hpvm().setCpu
     * call as a guest, and isDefault is true for it.
     */
    private static final String FREE_POOL = DEFAULT_NATIVE_ID;

    /**
     * The cached pool size; shrinkFreePool, growFreePool and initializeFreePool write it only
     * after the platform call has succeeded.
     */
    private static double freePoolSize = 0.0;

    /**
     * The floor read from discovery by initializeFreePool; shrinkFreePool refuses to go below it.
     */
    private static double freePoolMin = 0.0;

    private static final HpvmLock HPVM_LOCK = HpvmLock.getInstance();

    //=== Public methods for ContainerControl interface

    HpvmControl (ContainerDescriptor[] descriptors)
    throws IllegalArgumentException, UnsupportedContainerException,
    AnotherWorkloadManagerException, PlatformException
    {
        // The superclass is built first with the shared lock; any later failure in this
        // constructor must undo it through rollbackCtor.
        super (descriptors, HPVM_LOCK);

        ContainerDescriptor descriptor = descriptors[0];

        try
        {
            String nativeId = descriptor.getNativeId();

            // A null or empty ID is a caller error (IllegalArgumentException), while an ID the
            // host does not know is a PlatformException that carries both the ID and the
            // descriptor name.
            if (nativeId == null || nativeId.equals(""))
            {
                // This is a contractual exception.
                throw new IllegalArgumentException ("Invalid guest OS id "
                    + nativeId);
            }
            else if (! Platform.hpvm().exists (nativeId))
            {
                throw new PlatformException (MessageKey.INVALID_HPVM_ID,
                    new Object[]{nativeId, descriptor.getName()});
            }

            hpvmid = nativeId;

            // The caller's array slot is replaced, so the caller sees a descriptor rebuilt with
            // the validated ID and the hpvm granularity.
            descriptors[0] = new ContainerDescriptor
                (descriptors[0], hpvmid, GRANULARITY);

            // Marks the guest startable; concreteDestruct clears this again.
            Platform.hpvm().setStartable (hpvmid, true);

            // The same class lock guards acquire, release and the pool, so the counter check and
            // the pool setup cannot interleave with a resize.
            synchronized (getClass())
            {
                if (activeHpvmControls == 0) // First active guest
                {
                    // Save guest scheduler state before anything is changed;
                    // it is restored when the last active guest is destructed.
                    predeployState = new HpvmState();
                    predeployState.save();

                    // The capping property chooses mode 2 or mode 0; the mode saved just before is
                    // what HpvmState.restore puts back.
                    if (new HpvmCappingProperty().getValue())
                    {
                        Platform.hpvmhost().setSchedulerMode (2L);
                    }
                    else
                    {
                        Platform.hpvmhost().setSchedulerMode (0L);
                    }

                    // Runs while the count is still zero, which lets initializeFreePool shrink
                    // running guests if the pool would fall below its minimum.
                    initializeFreePool();
                }
                // The increment comes after the pool setup, so if the setup throws, the count is
                // left as it was.
                activeHpvmControls++;
            }

            stopped = false;

            if (hpvmid.equals(FREE_POOL)) // No real guest control on pool
            {
                vmSize = 0.0;
            }
            else
            {
                // For a stopped guest, computeSize throws ContainerStoppedPlatformException; that
                // case is caught and recorded as size 0 and stopped, so construction does not
                // fail.
                try // Determine if the guest is running...
                {
                    vmSize = Platform.hpvm().computeSize (hpvmid);
                }
                catch (ContainerStoppedPlatformException e)
                {
                    vmSize = 0.0;
                    stopped = true; // ...in this case not.
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            // Undoes the superclass construction before rethrowing, so a failed constructor leaves
            // no registered control behind.
            super.rollbackCtor(); // Destruct this HpvmControl

            throw e;
        }
        catch (PlatformException e)
        {
            super.rollbackCtor(); // Destruct this HpvmControl

            throw e;
        }
    }

    //=== Concrete implementations of generic AbstractControl operations

    /*virtual */
    boolean concreteIsSupported()
    throws PlatformException
    {
        // An unsupported host returns false, while a supported but unavailable host is reported as
        // an error.
        if (! Platform.hpvmhost().isSupported())
        {
            return false;
        }

        if (! Platform.hpvmhost().isAvailable())
        {
            throw new PlatformException (MessageKey.HPVM_NOT_AVAILABLE, null);
        }

        return true;
    }

    /*virtual*/
    void concreteAcquireResources (BasicResource resource)
    throws PlatformException
    {
        // The pool's size follows the guests' sizes, so a direct request on the pool changes
        // nothing.
        if (hpvmid.equals (FREE_POOL))
        {
            Log.finest ("Acquire on FREE_POOL: " + hpvmid +
                ", " + resource + ": no-op");

            return;
        }

        Log.finest ("Acquire: " + hpvmid + ", " + resource);

        synchronized (getClass())
        {
            // delta is the requested size minus the current size. For example, cpu 3.0 and vmSize
            // 2.0 give a delta of 1.0, which is taken from the pool before the guest is set to
            // 3.0. A delta of zero or less is skipped, because shrinking is left to release.
            double cpu = resource.get ("CPU");

            double delta = HPVMMATH.subtract (cpu, vmSize);

            if (delta > 0.0)
            {
                // The pool is shrunk first, so an INSUFFICIENT_CPUS failure aborts before the
                // guest is touched.
                shrinkFreePool (delta);

                try
                {
                    Log.finest ("Acquire Try: " + hpvmid +
                        ", " + cpu);

                    setCpu (cpu);
                }
                catch (PlatformException e)
                {
                    // Returns delta to the pool so that the pool and guest totals stay as they
                    // were before the call.
                    growFreePool (delta); // rollback

                    throw e; // let caller deal
                }
            }
            else
            {
                Log.finest ("Acquire skipped: " + hpvmid +
                    ", " + resource + " <= " + vmSize);
            }
        }

        Log.finest ("Acquire finished: " + hpvmid);
    }

    /*virtual*/
    void concreteReleaseResources (BasicResource resource)
    throws PlatformException
    {
        if (hpvmid.equals (FREE_POOL))
        {
            Log.finest ("Release on FREE_POOL: " + hpvmid +
                ", " + resource + ": no-op");

            return;
        }

        Log.finest ("Release: " + hpvmid + ", " + resource);

        synchronized (getClass())
        {
            double cpu = resource.get ("CPU");

            double previousSize = vmSize;

            // delta is the current size minus the requested size. For example, vmSize 4.0 and cpu
            // 2.5 give 1.5: the guest is set to 2.5 first, then the pool grows by 1.5. This is the
            // reverse of acquire's order, so CPU is freed before the pool claims it.
            double delta = HPVMMATH.subtract (previousSize, cpu);

            if (delta > 0.0)
            {
                Log.finest ("Release Try: Platform.hpvm().setCpu(" +
                    hpvmid +"," + cpu + ")");

                // If this fails, the exception propagates before the pool has changed.
                setCpu (cpu);

                try
                {
                    growFreePool (delta);
                }
                catch (PlatformException e)
                {
                    Log.finest ("Release Restore: Platform.hpvm().setCpu(" +
                        hpvmid +"," + previousSize + ")");

                    // If growing the pool failed, the guest is put back to its previous size. If
                    // that also fails, the failure is only logged, and the pool error is still
                    // rethrown.
                    try
                    {
                        setCpu (previousSize); // rollback
                    }
                    catch (PlatformException e2) // *** Some guest lost somewhere ***
                    {
                        Log.finest ("Release Restore: Platform.hpvm().setCpu(" +
                            hpvmid +"," + previousSize + ") failed");

                        Log.log (Level.FINEST, e2);
                    }

                    throw e; // let caller deal
                }
            }
            else
            {
                Log.finest ("Release skipped: " + hpvmid +
                    ", " + resource + " >= " + previousSize);
            }
        }

        Log.finest ("Release finished: " + hpvmid);
    }

    /*virtual*/
    void concreteAdopt (long id)
    {
        // No-op for HPVM guests
    }

    /*virtual*/
    UtilizationMemento concreteComputeUtilization()
    throws PlatformException
    {
        // The array length comes from the platform. The memento's size is freePoolSize for the
        // pool and the cached vmSize for a guest.
        int utilizationSize = Platform.hpvm().getUtilizationSize();
        long[] usefulTicks = new long [utilizationSize];
        long[] totalTicks = new long [utilizationSize];

        Platform.hpvm().computeUtilization (hpvmid, usefulTicks, totalTicks);

        return new HpvmUtilizationMemento
        (
            usefulTicks,
            totalTicks,
            hpvmid.equals (FREE_POOL) ? freePoolSize : vmSize
        );
    }

    /*virtual*/
    double concreteComputeSize()
    throws PlatformException
    {
        // The pool's size is the cached value; the platform is not queried.
        if (hpvmid.equals (FREE_POOL))
        {
            assert ! stopped;

            return freePoolSize;
        }

        double computeSize;
        boolean nowStopped;

        try
        {
            // The platform is queried outside the lock; only the comparison with the cached state
            // is synchronized.
            computeSize = Platform.hpvm().computeSize (hpvmid);
            assert computeSize > 0.0;
            nowStopped = false;
        }
        catch (ContainerStoppedPlatformException e)
        {
            computeSize = 0.0;
            nowStopped = true;
        }

        synchronized (this)
        {
            // Four cases: stopped and still stopped changes nothing; stopped then running adopts
            // the new size and recomputes the pool; running then stopped sets the size to 0 and
            // recomputes the pool; running and still running expects the two sizes to match.
            if (stopped)
            {
                assert vmSize == 0.0;

                if (nowStopped) // Still stopped?
                {
                    // (vmSize is zero)
                }
                else // It's now running
                {
                    Log.finest ("HpvmControl.computeSize(" + hpvmid +
                        "): VM Started");

                    vmSize = computeSize;

                    // A start or stop changes the sum of running sizes, so the pool is recomputed
                    // from fresh discovery. With the active count nonzero, a pool below its
                    // minimum is set to that minimum rather than shrinking guests.
                    initializeFreePool();
                }
            }
            else // vmSize is non-zero:
            {
                if (nowStopped)
                {
                    Log.finest ("HpvmControl.computeSize(" + hpvmid +
                        "): VM Stopped");

                    vmSize = computeSize;

                    initializeFreePool();
                }
                else if (vmSize > 0.0 && vmSize != computeSize)
                {
                    // The cached size and the guest's size should track
                    // each other exactly.
                    Log.finest ("HpvmControl.computeSize(" + hpvmid +
                        "): vmSize (" + vmSize + ") != curSize(" +
                        computeSize + ")");

                    assert 0.0 == HPVMMATH.subtract (vmSize, computeSize);
                }
            }
        }

        // Recorded after the lock is released, so the next call compares against this observation.
        stopped = nowStopped;

        return vmSize;
    }

    /*virtual*/
    void concreteDestruct()
    throws PlatformException
    {
        // Clears startability before decrementing. The last active control restores the saved
        // state and drops it, so the next first guest saves a fresh copy.
        Platform.hpvm().setStartable (hpvmid, false);

        synchronized (getClass())
        {
            activeHpvmControls--;

            if (activeHpvmControls == 0 && predeployState != null)
            {
                predeployState.restore();

                predeployState = null;
            }
        }
    }

    //=== Generics and overrides from AbstractControl

    /*virtual*/
    boolean isStopped()
    {
        return stopped; // See concreteComputeSize
    }

    public boolean isDefault()
    {
        return DEFAULT_NATIVE_ID.equals (hpvmid);
    }

    /**
     * Zeros the count and discards the saved state without restoring it, then resets the shared
     * lock.
     */
    static synchronized void reset()
    throws PlatformException
    {
        activeHpvmControls = 0;
        predeployState = null;

        HPVM_LOCK.reset();
    }

    //=== Private methods

    private void shrinkFreePool (double amount)
    throws PlatformException
    {
        // Callers (acquire) hold the class lock, which also covers freePoolSize.
        assert Thread.holdsLock (getClass());

        double newFreePool = HPVMMATH.subtract (freePoolSize, amount);

        // For example, with a pool of 4.0, a minimum of 1.0 and an amount of 3.5, the new size 0.5
        // is below the minimum, so INSUFFICIENT_CPUS is thrown and nothing is changed.
        if (newFreePool < freePoolMin)
        {
            Log.finest ("shrinkFreePool: " + freePoolSize + " - " + amount
                + " < " + freePoolMin);

            throw new PlatformException (MessageKey.INSUFFICIENT_CPUS, null);
        }

        Log.finest ("shrinkFreePool: " + freePoolSize + " - " + amount
            + " = " + newFreePool);

        // The platform is set before the cache, so a failure leaves freePoolSize at the last size
        // that succeeded.
        Platform.hpvm().setCpu (FREE_POOL, newFreePool);

        freePoolSize = newFreePool;
    }

    private void growFreePool (double amount)
    throws PlatformException
    {
        assert Thread.holdsLock (getClass());

        // There is no upper bound check when growing; the amount is whatever release freed.
        double newFreePool = HPVMMATH.add (freePoolSize, amount);

        Log.finest ("growFreePool: " + freePoolSize + " + " + amount
            + " = " + newFreePool);

        Platform.hpvm().setCpu (FREE_POOL, newFreePool);

        freePoolSize = newFreePool;
    }

    /**
     * As a static synchronized method it takes the HpvmControl class lock, which the constructor
     * already holds when it calls this, so reentry is allowed.
     */
    private static synchronized void initializeFreePool()
    throws PlatformException
    {
        HpvmDiscoData data = new HpvmDiscoData();

        double runningVmSizes = data.getRunningVmSizes();

        freePoolMin = data.getFreePoolMin();

        long[] cpuA = new long[1];
        long[] cpuB = new long[1];
        long[] hostCpus = new long[1];

        Platform.hpvmhost().discoverCpu (cpuA, cpuB, hostCpus);

        // The pool is host CPUs minus running guests; for example, 8 host CPUs with 6.5 running
        // gives 1.5. Below the minimum, the first guest shrinks running guests to make room, and
        // later calls just set the pool to the minimum.
        double subtract = HPVMMATH.subtract (hostCpus[0], runningVmSizes);

        if (subtract < freePoolMin)
        {
            Log.finest ("Initial free pool value is lower than minimum " +
                ", calculated: " + subtract + ", from " +
                "hostCpus[" + hostCpus[0] + "] - guestCpus[" +  runningVmSizes + "]");

            if (activeHpvmControls == 0)
            {
                Log.fine ("initializeFreePool: compressing guests");

                subtract = compressGuests (data);
            }
            else
            {
                subtract = freePoolMin;
            }
        }

        Log.finest ("initializeFreePool: setting free pool to" + subtract);

        Platform.hpvm().setCpu (FREE_POOL, subtract);

        freePoolSize = subtract;
    }

    private static double compressGuests (HpvmDiscoData data)
    throws PlatformException
    {
        // Each running guest is scaled by range / runningTotal, where range is the pool's
        // discovered max minus its min, and all values are the long values from HPVMMATH.toLong.
        // For example, guests of 6 and 2 (total 8), a pool of 0, and a max and min of 6 and 2 give
        // a range of 4, new sizes of 3 and 1, and a returned pool of 8 - 4 = 4.
        int freePoolIndex =
            data.getFreePoolIndex();

        long runningTotal = 0;

        int guestIndex = -1;

        while ((guestIndex = data.getNextRunningVmIndex (guestIndex + 1)) >= 0)
        {
            runningTotal += HPVMMATH.toLong (data.getSize(guestIndex));
        }

        long total = runningTotal + HPVMMATH.toLong (data.getSize(freePoolIndex));

        long range = HPVMMATH.toLong (data.getMax (freePoolIndex)) -
                        HPVMMATH.toLong (data.getMin (freePoolIndex));

        // Requires the scaling factor to be at most 1, so no guest grows.
        assert runningTotal >= range : "" + runningTotal + " " + range;

        guestIndex = -1;

        long newRunningTotal = 0L;

        while ((guestIndex = data.getNextRunningVmIndex (guestIndex + 1)) >= 0)
        {
            long size = HPVMMATH.toLong (data.getSize(guestIndex));

            // Multiplying before dividing keeps precision; the integer division truncates, and
            // whatever is lost goes to the returned pool size.
            long newSize = (size * range) / runningTotal;

            assert newSize <= size : "" + newSize + " <= " + size;

            newRunningTotal += newSize;

            double dsize = HPVMMATH.toDouble (newSize);

            Log.fine ("Compressing guest " + data.getUuid (guestIndex)
                + " from " + data.getSize (guestIndex) + " to " + dsize);

            Platform.hpvm().setCpu (data.getUuid (guestIndex), dsize);
        }

        return HPVMMATH.toDouble (total - newRunningTotal);
    }

    /**
     * The parameter shadows the field; the cache is updated only after the platform call returns.
     * Used only for real guests, never for the pool.
     */
    private synchronized void setCpu (double vmSize)
    throws PlatformException
    {
        assert ! hpvmid.equals (FREE_POOL);

        Platform.hpvm().setCpu (hpvmid, vmSize);

        assert ! stopped;

        this.vmSize = vmSize;
    }

    //=== Private classes

    private class HpvmState
    {
        /**
         * The scheduler mode is the only setting saved.
         */
        private long mode;

        void save()
        throws PlatformException
        {
            mode = Platform.hpvmhost().getSchedulerMode();

            // *** stash other persistent scheduler settings here ***
        }

        void restore()
        throws PlatformException
        {
            // Discovery is taken before any change. The pool goes back to the platform's saved
            // size, each running guest goes to its discovered minimum (guests that turn out to be
            // stopped are skipped), and the scheduler mode is restored last.
            HpvmDiscoData data = new HpvmDiscoData();

            double savedFreePoolSize = Platform.hpvm().savedFreePoolSize();

            Platform.hpvm().setCpu (FREE_POOL, savedFreePoolSize);

            int guestIndex = -1;
            while ((guestIndex = data.getNextRunningVmIndex (guestIndex + 1)) >= 0)
            {
                try
                {
                    Platform.hpvm().setCpu (data.getUuid (guestIndex),
                        data.getMin (guestIndex));
                }
                catch (ContainerStoppedPlatformException e)
                {
                }
            }

            // *** restore other cached scheduler settings here ***

            Platform.hpvmhost().setSchedulerMode (mode);
        }

    }

    /**
     * A snapshot of the host's guest table as parallel arrays that share one index; one entry is
     * the free pool, found by its native ID.
     */
    static class HpvmDiscoData
    {
        private int count;

        private String[] uuids;
        private String[] names;
        private double[] mins;
        private double[] maxs;
        private double[] sizes;
        private int[] vcpus;
        private boolean[] states;

        private double runningVmSizes;
        private int fpIndex;

        int getCount()
        {
            return count;
        }

        String getUuid (int i)
        {
            return uuids[i];
        }

        double getMin (int i)
        {
            return mins[i];
        }

        double getMax (int i)
        {
            return maxs[i];
        }

        double getSize (int i)
        {
            return sizes[i];
        }

        boolean getState (int i)
        {
            return states[i];
        }

        private void initialize
            (
                int count,
                String[] uuids,
                String[] names,
                double[] mins,
                double[] maxs,
                double[] sizes,
                int[] vcpus,
                boolean[] states
            )
            throws PlatformException
        {
            // count is assigned before the length check; any array whose length differs raises
            // HPVM_DISCO_DATA_ERR.
            this.count = count;

            if (this.count != uuids.length ||
                this.count != names.length ||
                this.count != mins.length ||
                this.count != maxs.length ||
                this.count != sizes.length ||
                this.count != vcpus.length ||
                this.count != states.length)
            {
                // Arrays out of sync
                throw new PlatformException
                    (MessageKey.HPVM_DISCO_DATA_ERR, null);
            }

            this.uuids = uuids;
            this.names = names;
            this.mins = mins;
            this.maxs = maxs;
            this.sizes = sizes;
            this.vcpus = vcpus;
            this.states = states;

            double runningSum = 0.0;
            boolean fpFound = false;

            // Records the pool's index and sums the sizes of running non-pool entries; the pool is
            // excluded even when its state is true.
            for (int i = 0; i < this.count; i++)
            {
                if (getUuid(i).equals (HpvmControl.FREE_POOL))
                {
                    fpIndex = i;
                    fpFound = true;
                }
                else if (this.states[i])
                {
                    runningSum += this.sizes[i];
                }
            }

            assert fpFound;

            // Normalize the sum to our granularity
            long runningRounded = HPVMMATH.toLong (runningSum);
            runningVmSizes = HPVMMATH.toDouble (runningRounded);
        }

        HpvmDiscoData()
        throws PlatformException
        {
            Object [] uuidsOut = new Object[1];
            Object [] namesOut = new Object[1];
            Object [] minsOut = new Object[1];
            Object [] maxsOut = new Object[1];
            Object [] sizesOut = new Object[1];
            Object [] vcpusOut = new Object[1];
            Object [] statesOut = new Object[1];

            // discover fills each one-element Object array with a typed array; the casts below
            // require exactly those array types, and initialize checks their lengths against the
            // returned count.
            count = Platform.hpvmhost().discover (uuidsOut, namesOut, minsOut, maxsOut, sizesOut, vcpusOut, statesOut);

            initialize
            (
                count,
                (String[]) uuidsOut[0],
                (String[]) namesOut[0],
                (double[]) minsOut[0],
                (double[]) maxsOut[0],
                (double[]) sizesOut[0],
                (int[]) vcpusOut[0],
                (boolean[]) statesOut[0]
            );
        }

        HpvmDiscoData
            (
                String[] uuids,
                String[] names,
                double[] mins,
                double[] maxs,
                double[] sizes,
                int[] vcpus,
                boolean[] states
             )
        throws PlatformException
        {
            // Builds a snapshot from caller-supplied arrays with no platform call, taking the
            // count from the length of uuids.
            initialize (uuids.length, uuids, names, mins, maxs, sizes, vcpus, states);
        }

        double getRunningVmSizes()
        {
            return runningVmSizes;
        }

        int getFreePoolIndex()
        {
            return fpIndex;
        }

        double getFreePoolMin()
        {
            // The pool minimum is rounded to the granularity the same way as the running sum.
            long minRounded = HPVMMATH.toLong
                (mins[getFreePoolIndex()]);

            return HPVMMATH.toDouble (minRounded);
        }

        int getNextRunningVmIndex (int i)
        {
            // Returns the first index at or after i that is a running non-pool entry, or -1.
            // Callers start from -1 and pass the previous index + 1 to walk all running guests.
            for (int j = i; j < getCount(); j++)
            {
                if (! getUuid(j).equals (HpvmControl.FREE_POOL)
                    && getState(j))
                {
                    return j;
                }
            }

            return -1;
        }
    }
}
