package com.hp.gwlm.platform.linux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformOsInf;
import com.hp.gwlm.platform.UnixOs;

import java.util.BitSet;

/**
 * Linux-specific <code>PlatformOsInf</code> implementation.  This class
 * supplies the methods for querying resources related to the operating 
 * system's management of CPU resources: number of cpus in the system and 
 * information about individual processes.
 * 
 */
public class PlatformOs extends UnixOs implements PlatformOsInf {

    /**
     * Static Block:  Load the required shared library.
     */
    static {
        // Loaded once when the class initializes, before any instance exists.
        System.loadLibrary(LinuxUtil.SHLIB_NAME);
    }

    private static PlatformOs instance;

    /** Array of Tasks instances for each App Mgr Process that we use to retrieve
     *  process information when callers make multiple queries to the PlatformOs
     *  to discover processes. Modifications to this field should only occur
     *  from within the getFirstProcess() method. 
     */
    private static Task[] appMgrTasks;

    // prevent outside instantiation
    static synchronized PlatformOs getInstance() {
        if (instance == null) {
            instance = new PlatformOs();
        }
        return instance;
    }

    /**
     * Creates the OS Platfrom.  Called only from getInstance.
     */
    private PlatformOs() {
    }

    /**
     * Gets the minimum, maximum, and current number of cpus for the entire
     * system.
     * 
     * @param min array[1] is filled with the minimum number of cpus.  The
     *            minimum on Linux will always be the number of procs found in 
     *            the /proc/cpuinfo file.
     * @param max array[1] is filled with the maximum number of cpus.  The
     *            maximum on Linux will always be the number of procs found in
     *            the /proc/cpuinfo file.
     * @param current array[1] is filled with the current number of cpus.  The
     *                current on Linux will always be the number of procs
     *                found in the /proc/cpuinfo file. 
     * 
     * @throws PlatformException if there is a problem reading from the
     *         /proc filesystem while trying to find the number of procs.
     */
    public void discoverCpu(long[] min, long[] max, long[] current)
        throws PlatformException {

        // Each output array must hold exactly one element.
        if (min == null || min.length != 1) {
            throw new IllegalArgumentException(
                "min argument incorrect size.");
        } else if (max == null || max.length != 1) {
            throw new IllegalArgumentException(
                "max argument incorrect size.");
        } else if (current == null || current.length != 1) {
            throw new IllegalArgumentException(
                "current argument incorrect size.");
        }
        // Only /proc/cpuinfo is consulted, so min, max and current are always the same count.
        long numCpus = LinuxUtil.computeNumProcs();
        min[0] = numCpus;
        max[0] = numCpus;
        current[0] = numCpus;
    }

    /**
     * Computes a snapshot of utilization information for the current system.
     * Compute the CPU information from the /proc filesystem.  On Linux,
     * the cpu size will ALWAYS be sUtilizationSize.
     * 
     * @param useful System usage in clock ticks.  Must be
     *            <code>sUtilizationSize</code> array.
     * @param total System total in clock ticks.  Must be 
     *            <code>sUtilizationSize</code> array.
     * 
     * @throws PlatformException if there are problems getting the information
     *        from the /proc filesystem.
     */
    public void computeUtilization(long[] useful, long[] total)
        throws PlatformException {
        // Both arrays must match the pset utilization size. getUsage writes at CPU ids 0 to
        // count-1, so the count must not exceed that size.
        if (useful == null
            || useful.length != PlatformPset.getInstance().getUtilizationSize()) {
            throw new IllegalArgumentException("useful array incorrect size.");
        } else if (total == null
            || total.length != PlatformPset.getInstance().getUtilizationSize()) {
            throw new IllegalArgumentException("total array incorrect size.");
        }
        // BitSet of size cpuTime means index 0 is always cpu id 0 and so
        // on. For convenience, the set is growable so the set values can be set
        // before the index. But we will never set any indexes beyond
        // sUtilizationSize.
        int cpuTime = LinuxUtil.computeNumProcs();
        // Marks ids 0 to n-1, treating CPU ids as contiguous from 0. For example, 4 processors set
        // bits 0 to 3.
        BitSet cpuBitSet = new BitSet();
        for (int i = 0; i < cpuTime; i++) {
            cpuBitSet.set(i);
        }
        // Accumulates into useful and total, so zeroed arrays yield ticks since boot.
        LinuxUtil.getUsage(cpuBitSet, useful, total);
    }

    /**
     * Gives the number of cpus in the system.  The method determines the number
     * of procs that have been found.
     * 
     * @return The size of the cpu in the pset.  This will always be the number
     *         of cpus active in the system.  It is not set by the caller.
     * @throws PlatformException if there is a problem reading from /proc/cpuinfo
     */
    public long computeSize() throws PlatformException {
        return LinuxUtil.computeNumProcs();
    }

    /**
     * Returns information about the App Mgr process.
     * 
     * This method stuffs Tasks for each process and then returns the information
     * about the first task.  It does not return information about any further
     * processes; callers use getNextProcess for each remaining process.
     */
    public long getFirstProcess(long[] ids, long[] parentIds,
        long[] uids, char[] commands, char[] keys, char[] nativeIds,
        long[] startTimes) throws PlatformException {
        // Replaces the shared static snapshot that getNextProcess walks. This is unsynchronized,
        // so all callers share one snapshot.
        appMgrTasks = Task.getAppMgrTasks();
        // An empty task array throws ArrayIndexOutOfBoundsException here.
        Task firstTask = appMgrTasks[0];
        copyFromTask(appMgrTasks[0], ids, parentIds, uids, commands, keys,
            nativeIds, startTimes);
        // 1 is the cursor for the first getNextProcess call, since index 0 was just copied.
        return 1;
    }

    /**
     * Returns info for other App Mgr processes.  Uses the
     * <code>appMgrTasks</code> static field.
     */
    public long getNextProcess(long curPosition,
        long[] ids, long[] parentIds, long[] uids, char[] commands,
        char[] keys, char[] nativeIds, long[] startTimes)
        throws PlatformException {

        // curPosition is the index of the task to copy. getFirstProcess must have run first, or
        // appMgrTasks is null.
        int nextPos = (int) curPosition;

        if (nextPos >= appMgrTasks.length) {
            // -1 tells the caller the list is exhausted.
            return -1L;
        }

        copyFromTask(appMgrTasks[nextPos], ids, parentIds, uids,
            commands, keys, nativeIds, startTimes);

        // The returned value is the cursor for the next call.
        return nextPos + 1;
    }

    /**
     * Utility method for copying fields from a <code>Task</code> object
     * to the passed in arrays.
     */
    private static void copyFromTask(Task task, long[] ids,
        long[] parentIds, long[] uids, char[] commands, char[] keys,
        char[] nativeIds, long[] startTimes) {
        // Each long array receives its value at index 0.
        ids[0] = task.getId();
        parentIds[0] = task.getParentId();
        uids[0] = task.getUid();
        startTimes[0] = task.getStartTime();

        // The whole buffer is cleared so a shorter string leaves nothing from a longer earlier
        // one. For example, "java" into char[8] gives four letters and four NULs. A string that
        // fills the buffer is truncated with no terminator.
        for (int i = 0; i < commands.length; i++) {
            commands[i] = '\0';
        }
        String cmd = task.getCommand();
        cmd.getChars(0, Math.min(cmd.length(), commands.length), commands, 0);

        for (int i = 0; i < keys.length; i++) {
            keys[i] = '\0';
        }
        String key = task.getKey();
        key.getChars(0, Math.min(key.length(), keys.length), keys, 0);

        for (int i = 0; i < nativeIds.length; i++) {
            nativeIds[i] = '\0';
        }
        // The native id is written as decimal text.
        String nativeIdString = String.valueOf(task.getNativeId());
        nativeIdString.getChars(0, Math.min(nativeIdString.length(), nativeIds.length),
            nativeIds, 0);
    }

    /**
     * Compute the size of the CPU utilization information.  This is the
     * same as the pset platform's utilization size.
     * 
     * @return The int size of the data.
     * @throws PlatformException if there are problems
     */
    public int getUtilizationSize() throws PlatformException {
        return PlatformPset.getInstance().getUtilizationSize();
    }
 
    /**
     * Obtain a lock to provent modifications to the platform.  This is not
     * implemented on Linux.
     * @return null
     */
    public String acquireWorkloadManagementLock() throws PlatformException {
        // null means no lock was taken.
        return null;
    }
    
    /**
     * Release a lock to prevent modifications to the platform.
     * This is not implemented on Linux
     */
    public void releaseWorkloadManagementLock() throws PlatformException {
        // nothing to do
    }
}
