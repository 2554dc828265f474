package com.hp.gwlm.platform.linux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the CPU count, per-CPU tick counters and boot time from /proc text files.
 */
class LinuxUtil {

    // Shared Library
    static final String SHLIB_NAME = "gwlmos";

    // Constants specific to OS
    private static final String NUM_CPU_FILE = "/proc/cpuinfo";
    private static final String CPU_STAT_FILE = "/proc/stat";

    /**
     * -99 marks the value as not yet read. Any value of 0 or below makes getBootTime read the file
     * again.
     */
    private static long bootTime = -99;
    
    static final long JIFFIES_PER_SECOND = 1000;

    /**
     * Count and return the number of cpus on the system. This does no confirm
     * that the cpus are online, only that they exist as active cpus in the
     * system.
     * 
     * @throws PlatformException
     *         if problems reading the os cpu info file
     * 
     * @return int number of active cpus in the system.
     */
    protected static int computeNumProcs() throws PlatformException {
        int countProcs = 0;
        File cpuFile = new File(NUM_CPU_FILE);
        FileInputStream stream;
        try {
            stream = new FileInputStream(cpuFile);
        } catch (FileNotFoundException fnfe) {
            throw new PlatformException(MessageKey.FILE_NOT_FOUND,
                new Object[] { NUM_CPU_FILE });
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        // One matcher is reused for every line through reset.
        Matcher procIdLineMatcher = sProcIdPattern.matcher("");
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                procIdLineMatcher.reset(line);
                // Uses find rather than matches, so a "processor : N" anywhere in the line counts.
                // Each such line adds one CPU.
                if (procIdLineMatcher.find()) {
                    countProcs++;
                }
            }
        } catch (IOException ioe) {
            throw new PlatformException(MessageKey.FILE_NO_READ,
                new Object[] { NUM_CPU_FILE });
        } finally {
            Utils.closeNoThrow(reader);
        }
        // If no processor line matches, report 1 so callers never get a count of zero.
        if (countProcs == 0) {
            countProcs = 1;
        }

        return countProcs;
    }
    
    /**
     * Given a bitset of cpus, add the used time (sum of user, nice, system)
     * and total time (sum of user, nice, system, idle, iowait) in clock ticks
     * since boot for all cpus in the bitset.  Command should only be called
     * with a bitset with succesful total size <= sUtilizationSize.
     * 
     * This reads from the /proc/stat file.  To update just one cpu, read the
     * info directly from /proc/stat once and then digest it the way you need
     * to. 
     * 
     * @param cpuBitSet set of cpus, no ids < 0 or beyond sUtilizationSize;
     *                  null or empty returns without reading anything
     * @param systemUsedTime array[sUtilizationSize]
     * @param systemTotalTime array[sUtilizationSize]
     * 
     * @throws PlatformException if the /proc/stat is not found 
     */
    protected static void getUsage(BitSet cpuBitSet, long[] systemUsedTime,
        long[] systemTotalTime) throws PlatformException {
        File statFile = new File(CPU_STAT_FILE);

        // The arrays are only checked for being non-empty. A matched CPU id at or beyond their
        // length throws ArrayIndexOutOfBoundsException.
        if (systemUsedTime == null || systemUsedTime.length == 0) {
            throw new IllegalArgumentException("useful array not correct size.");
        }
        if (systemTotalTime == null || systemTotalTime.length == 0) {
            throw new IllegalArgumentException("total array not correct size.");
        }        
        // A null or empty set returns before the file is opened, leaving both arrays untouched.
        if (cpuBitSet == null || cpuBitSet.cardinality() < 1) {
            return;
        }

        FileInputStream stream;
        try {
            stream = new FileInputStream(statFile);
        } catch (FileNotFoundException fnfe) {
            throw new PlatformException(MessageKey.FILE_NOT_FOUND,
                new Object[] { CPU_STAT_FILE });
        }
        // The pattern needs digits after "cpu", so the all-CPU summary line is skipped.
        Matcher matcher = sMpstatLinePattern.matcher("");

        // Read the file for each cpu of interest and add the information to the
        // output values 
        BufferedReader reader = new BufferedReader(new InputStreamReader(
            stream));
        String cpuLine = null;
        try {
            while ((cpuLine = reader.readLine()) != null) {
                matcher.reset(cpuLine);
                if (matcher.find()) {
                    // The CPU id indexes both output arrays directly.
                    int thisCpuId = Integer.parseInt(matcher.group(1));
                    if (cpuBitSet.get(thisCpuId)) {
                        long user = Long.parseLong(matcher.group(2));
                        long nice = Long.parseLong(matcher.group(3));
                        long system = Long.parseLong(matcher.group(4));
                        long idle = Long.parseLong(matcher.group(5));
                        long iowait = Long.parseLong(matcher.group(6));
                        // Values are added, not assigned, so callers pass zeroed arrays to get
                        // totals since boot. For example, user 100, nice 5, system 20, idle 800
                        // and iowait 10 add 125 used and 935 total.
                        systemUsedTime[thisCpuId] += (user + nice + system);
                        systemTotalTime[thisCpuId] += (user + nice + system
                            + idle + iowait);
                    }
                }
            }
        } catch (IOException ioe) {
            // A read error returns quietly, keeping whatever was summed for CPUs already read.
            return;
        } finally {
            Utils.closeNoThrow(reader);
        }
    }

    /**
     * Get the boot time.  If we can't read from /proc/stat return -1 (may
     * indicate lack of privileges.
     */
    protected static long getBootTime() {
        // if bootTime has been set already, just return it
        if (bootTime > 0) {
            return bootTime;
        }
        // Stays 0 if no btime line is found. That 0 is returned but not cached, so the next call
        // reads again.
        long myBootTime = 0;
        File statFile = new File(CPU_STAT_FILE);
        FileInputStream stream;
        try {
            stream = new FileInputStream(statFile);
        } catch (FileNotFoundException fnfe) {
            return -1;
        }
        Matcher matcher = sBootTimePattern.matcher("");
        BufferedReader reader = new BufferedReader(new InputStreamReader(
            stream));
        String line = null;
        String btStr = "";
        try {
            while ((line = reader.readLine()) != null) {
                matcher.reset(line);
                if (matcher.find()) {
                    btStr = matcher.group(1);
                    // If several lines match, the last one wins.
                    myBootTime = Long.parseLong(btStr);
                }
            }
        } catch (IOException ioe) {
            return -1;
        } finally {
            Utils.closeNoThrow(reader);
        }
        // Cached only after a full read, and only kept while it is positive.
        bootTime = myBootTime;
        return bootTime;
    }

    /**
     * These static patterns sit below the methods but are initialized with the class, before any
     * of its static methods run.
     */
    private static Pattern sProcIdPattern = Pattern.compile(
        "processor\\s+:\\s+\\d+");

    /**
     * Anchored at both ends with a single whitespace, so a "btime" line in any other layout is
     * ignored.
     */
    private static Pattern sBootTimePattern = Pattern.compile(
        "^btime\\s(\\d+)$");


    /** Matches all lines starting with "cpu" but excluding ones that do not
     *  contain an ID for the cpu.  The cpu id is the first group, followed
     *  by the user, nice, system, idle and iowait groups.*/
    private static Pattern sMpstatLinePattern = Pattern.compile(
        "^cpu(\\d+)" + "\\s+" // cpu
        + "(\\d+)" + "\\s+" // user
        + "(\\d+)" + "\\s+" // nice
        + "(\\d+)" + "\\s+" // systm
        + "(\\d+)" + "\\s+" // idle
        + "(\\d+)"); // iowait
}
