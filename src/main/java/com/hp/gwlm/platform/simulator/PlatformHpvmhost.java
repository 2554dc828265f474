package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformHpvmhostInf;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Simulator singleton for the HPVM host. Support is decided by the runtime type of the simulator's
 * host object.
 */
public class PlatformHpvmhost implements PlatformHpvmhostInf {
    private static PlatformHpvmhost instance;

    /* The String gWLM uses to lock and unlock the hpvm host for modification */
    final static String GWLM_LOCK_OWNER = "gWLM";

    /**
     * Return the singleton object.
     */
    static synchronized PlatformHpvmhost getInstance() {
        if (null == instance)
            instance = new PlatformHpvmhost();
        return instance;
    }

    private PlatformHpvmhost() {
    }

    /**
     * Indicates whether or not HP Virtual Machine is supported on this machine.
     * 
     * @return true if HP Virtual Machine Manager is supported, false otherwise.
     */
    public boolean isSupported() {
        try {
            // Callers of the lock and mode methods rely on this check: those methods cast or read
            // the host as an Hpvmhost.
            return (Simulator.getInstance().getHost() instanceof Hpvmhost);
        } catch (SimException ex) {
            return false;
        }
    }

    /**
     * Indicates whether HP Virtual Machine (HPVM) Manager is available to be
     * used on this machine.
     * 
     * @return true if HP Virtual Machine Manager is available, false otherwise.
     */
    public boolean isAvailable() {
        return isSupported();
    }

    /**
     * Discovers the name of the hpvmhost (where VM0 is running)
     * 
     * @return name of the hpvmhost
     * @throws SimException
     *             general simulator exceptions
     */
    public synchronized String discoverName() throws SimException {
        Hpvmhost host = Simulator.getInstance().getHpvmhost();
        // The assert only runs with -ea.
        assert (null != host);
        return host.getHostName();
    }

    /**
     * Returns the resource native id.
     * 
     * @return Resource native id.
     * @throws SimException
     *             general simulator exceptions
     */
    public synchronized String discoverNativeId() throws SimException {
        return discoverName();
    }

    public synchronized void discoverCpu(long[] singleMin, long[] singleMax,
            long[] singleTotal) throws SimException {

        // Each array needs at least one element. Only element 0 is written, and max and total both
        // take the host CPU count.
        if ((singleMin.length < 1) || (singleMax.length < 1)
                || (singleTotal.length < 1)) {
            throw new SimException("input array too small");
        }

        Hpvmhost host = Simulator.getInstance().getHpvmhost();
        assert (null != host);

        singleMin[0] = host.getCpuMin();
        singleMax[0] = singleTotal[0] = host.getCPUCount();
    }
    
    /**
     * Each Object[] is a one-element holder that receives a whole parallel array. Index i in every
     * array describes the same guest.
     */
    public int discover(Object[] names, Object[] ids, Object[] minCpus, Object[] maxCpus,
            Object[] cpuCount, Object[] activeCpus, Object[] startable) throws SimException {
        if ( names.length   != 1 || ids.length != 1 || minCpus.length    != 1 ||
             maxCpus.length != 1 || cpuCount.length != 1 || 
            activeCpus.length != 1 || startable.length != 1) {
            throw new SimException(
                    "Invalid return array lengths.");
        }
        
        Simulator sim = Simulator.getInstance();
        // Copying into a TreeSet puts the IDs in natural order, so the output order does not
        // depend on the simulator's set.
        TreeSet hpvms = new TreeSet(sim.getHpvmIDs());
        int count = hpvms.size();
        String [] outName = new String[count];
        double [] outMinCpus = new double[count];
        double [] outMaxCpus = new double[count];
        double [] outCpuCount = new double[count];
        int [] outActiveCpus = new int[count];
        boolean [] outStartable = new boolean[count];

        // With no guests, every holder is set to null and -1 is returned instead of a count.
        if (0 == count) {
            names[0] = null;
            ids[0] = null;
            minCpus[0] = null;
            maxCpus[0] = null;
            cpuCount[0] = null;
            activeCpus[0] = null;
            startable[0] = null;
            return -1;
        }
        
        int nonVM = -1;
        double totalSys = sim.getHost().getCPUCount();
        int index = 0;
        Iterator iter = hpvms.iterator();
        
        while (iter.hasNext() ) {
            outName[index] = (String) iter.next();
            Hpvm hpvm = getHpvm(outName[index]);
            if (hpvm == null){
                throw new SimException("Hpvm with name " + outName[index] + " does not exist");
            }
            outMinCpus[index] = hpvm.getCpuMin();
            outMaxCpus[index] = hpvm.getCpuMax();
            // The startable output carries the run state from getState(), not getStartable().
            outStartable[index] = hpvm.getState();
            // A stopped guest contributes 0 CPUs, so its CPUs stay in the remaining host total.
            outCpuCount[index] = outStartable[index] ? hpvm.getCpus() : 0;
            outActiveCpus[index] = hpvm.getVcpus();
            // The entry flagged isNonvm gets the host CPUs left after all other guests. Example:
            // 16 host CPUs, guests running with 4 and stopped with 2, gives 12. If several entries
            // are flagged, only the last one is overwritten.
            if ( hpvm.isNonvm() ) 
                nonVM = index;
            else
                totalSys -= outCpuCount[index];
            index++;
        }

        if ( nonVM != -1 )
            outCpuCount[nonVM] = totalSys;

        
        names[0] = outName;
        ids[0] = outName; // ids are the same as names
        minCpus[0] = outMinCpus;
        maxCpus[0] = outMaxCpus;
        cpuCount[0] = outCpuCount;
        activeCpus[0] = outActiveCpus;
        startable[0] = outStartable;
        return count;
    }
    /**
     * Acquire the HPVM lock to perform operations that modify the HPVM Host.
     * <p>
     * If the platform is already locked, this method should return the lock
     * owner if the lock is held by something other than gWLM.
     * 
     * @param status
     *            the lock status for gWLM, this is a return parameter. Upon
     *            successful locking, status[0] is 1 (Locked by gWLM), and upon
     *            unsuccessful locking, status[0] is 2 (Locked externally)
     * @return locker the lock owner
     * @throws SimException
     *             general simulator exceptions
     */
    public String acquireExternalManagerLock(int[] status) throws SimException {
        // status is set to 1 before locking, so it is still 1 if hpvmLock throws.
        status[0] = 1;
        return hpvmLock(GWLM_LOCK_OWNER);
    }

    /**
     * Release the HPVM lock held by gWLM and enable the HPVM Host for operations
     * that modify the HPVM Host.
     * 
     * @param status
     *            the lock status (not used)
     * @throws SimException
     *             general simulator exceptions including the case that the HPVM
     *             lock is not held by gWLM.
     */
    public synchronized void releaseExternalManagerLock(int status)
            throws SimException {
        // Release passes a null owner; the status argument is not used.
        hpvmLock(null);
    }

    /*
     * Use the Simulator to set new lock parameters for the Hpvm Host. This
     * utility is required because of the wrappers around the previous methods.
     */
    synchronized String hpvmLock(String lockingEntity) throws SimException {
        // Throws ClassCastException unless the host is an Hpvmhost, so isSupported() has to be
        // true first.
        return ((Hpvmhost) Simulator.getInstance().getHost())
                .hpvmLock(lockingEntity);
    }

    /**
     * Returns the String that represents the object that currently holds the
     * Hpvm Host lock.
     * 
     * @return the String that identifies the lock owner
     * @throws SimException
     *             general simulator exceptions
     */
    String getExternalManagerLockOwner() throws SimException {
        return ((Hpvmhost) Simulator.getInstance().getHost()).getHpvmLockOwner();
    }

    /*
     * Use the Simulator to find an existing Hpvm. This utility is needed to
     * convert from SimException to null in the previous methods.
     */
    private Hpvm getHpvm(String hpvmID) {
        Hpvm hpvm = null;
        try {
            hpvm = Simulator.getInstance().getHpvm(hpvmID);
        } catch (SimException ex) {
        }
        return hpvm;
    }

    /**
     * Returns the mode of the HPVM Scheduler (see
     * PlatformHpvmhostInf.getSchedulerMode for possible return values).
     * 
     * @return the current HPVM Scheduler mode
     * @throws SimException
     *             Exceptions
     */
    public long getSchedulerMode() throws SimException {
        Host host = Simulator.getInstance().getHost();
        return host.getHpvmMode();
    }

    /**
     * Sets the mode of the HPVM Scheduler (see
     * PlatformHpvmhostInf.getSchedulerMode for possible values).
     * 
     * @param mode
     *            the mode to set the HPVM Scheduler to
     * @throws SimException
     *             general simulator exceptions.
     */
    public void setSchedulerMode(long mode) throws SimException {
        Host host = Simulator.getInstance().getHost();
        host.setHpvmMode(mode);
    }

    static Class platformHpvmhostClass;

    /**
     * A missing class becomes a NoClassDefFoundError, with the ClassNotFoundException kept as its
     * cause.
     */
    static Class classForName(String klassName) {
        try {
            return Class.forName(klassName);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(ex);
        }
    }

}
