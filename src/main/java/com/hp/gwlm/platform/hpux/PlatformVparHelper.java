/*
 * Reads and changes the CPU assignment of the virtual partition this process runs in. It does so
 * by running the vparstatus and vparmodify commands through ProcUtil and parsing their text
 * output. Every command helper turns a null result into a command-not-found PlatformException, and
 * a nonzero exit status into a command-failed one that carries the joined command line and stderr.
 * The static parse methods take only output text, and parseVparstatus builds the per-partition
 * VparStatus map that the min/max/unbound, CPU count, pending and total queries all read. The
 * partition name is fetched once and cached per instance, and vparModify keeps the longest
 * successful run time seen.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.ProcUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Class that does actual interfacing with the HPUX platform.
// This class and its methods must not require the native library.
class PlatformVparHelper {
    /**
     * Parsed record of one partition's line of vparstatus -M output; bound and unbound are CPU
     * counts derived by parseVparstatus from path lists and count fields, not raw fields.
     */
    static class VparStatus {
        protected String name;
        protected int min, max, bound, unbound;
        protected boolean pending;

        VparStatus(String name, int min, int max, int bound,
                   int unbound, boolean pending) {
            this.name    = name;
	    this.min     = min;
	    this.max     = max;
	    this.bound   = bound;
	    this.unbound = unbound;
            this.pending = pending;
        }

        /**
         * Hashing the toString form keeps hashCode consistent with equals, since toString includes
         * every field that equals compares.
         */
        public int hashCode() {
	    return toString().hashCode();	// needed with equals()
	}

        public boolean equals(Object o) {
            if (! (o instanceof VparStatus)) {
                return false;
            }
            VparStatus vs = (VparStatus) o;
	    return (name.equals(vs.name) &&
                    min     == vs.min &&
                    max     == vs.max &&
                    bound   == vs.bound &&
                    unbound == vs.unbound &&
                    pending == vs.pending);
	}
 
        /**
         * Produces, for example, name="v1";min=1;max=4;bound=2;unbound=0;pending=false, which is
         * also what the debugging main prints.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("name=");
            sb.append("\"" + name + "\"");
            sb.append(";min=");
            sb.append(min);
            sb.append(";max=");
            sb.append(max);
            sb.append(";bound=");
            sb.append(bound);
            sb.append(";unbound=");
            sb.append(unbound);
            sb.append(";pending=");
            sb.append(pending);
            return sb.toString();
        }
    }

    // paths of vparstatus & vparmodify
    private final String vparstatusPath, vparmodifyPath;

    /**
     * Cached result of getMyVparName; it is null until the first successful call and is never
     * reset afterwards.
     */
    private String myVparName = null;
    /**
     * Longest wall-clock time in milliseconds of any successful vparmodify run; it starts at 0, so
     * the first success taking over 0 ms logs a new maximum.
     */
    private long   maxVparmodifyTime;

    /**
     * Both paths are final and fixed at construction; the other constructor takes them as given
     * instead of these defaults.
     */
    PlatformVparHelper() {
        // default paths
        vparstatusPath  = "/usr/sbin/vparstatus";
        vparmodifyPath  = "/usr/sbin/vparmodify";
    }

    // with custom command paths
    PlatformVparHelper(String vparstatusPath, String vparmodifyPath) {
        this.vparstatusPath = vparstatusPath;
        this.vparmodifyPath = vparmodifyPath;
    }

    // Returns the name of the invoking VPAR.
    String getMyVparName() throws PlatformException {
        // cache it to avoid excess forks to vparstatus
        if (myVparName != null) {
            return myVparName;
        }

        // name of the current VPAR
        String[] cmd = new String[] { vparstatusPath, "-M", "-w" };

        // The one-element status array receives the exit code from run.
        ProcUtil p   = new ProcUtil(cmd);
        int[] status = new int[1];

        String ret = p.run(status);
        // A null output from run is reported as the command being absent, before the exit status
        // is looked at.
        if (ret == null) {
            throw new PlatformException(
                MessageKey.PLATFORM_COMMAND_NOT_FOUND,
                new Object[] {vparstatusPath});
        }
        if (status[0] != 0) {
            throw new PlatformException(
                MessageKey.PLATFORM_COMMAND_FAILED,
                new Object[] {Util.stringJoin(cmd, " "), p.getStderr()});
        }

        // Trimming drops surrounding whitespace such as the trailing newline; the trimmed name is
        // both cached and returned.
        return myVparName = ret.trim();
    }

    // Adds (positive) or removes (negative) CPUs on this VPAR.
    void vparModify(int add_or_remove) throws PlatformException {
        // Zero means no change, so no command runs and getMyVparName is not even called.
        if (add_or_remove == 0) {
            return;
        }

        // For example -3 becomes vparmodify -p <name> -d cpu::3 and 2 becomes -a cpu::2; the sign
        // picks the option and Math.abs gives the count.
        String[] cmd = new String[] {vparmodifyPath, "-p", getMyVparName(),
                                     ((add_or_remove > 0) ? "-a" :"-d"),
				     "cpu::" + Math.abs(add_or_remove)};
        ProcUtil p     = new ProcUtil(cmd);
        int[] status   = new int[1];
        long endTime, startTime;

        // The timing brackets only the run call; it is taken for failed runs too, but logged and
        // compared only after both checks pass.
        startTime = System.currentTimeMillis();
        String ret = p.run(status);
        endTime = System.currentTimeMillis();
        if (ret == null) {
            throw new PlatformException(
                 MessageKey.PLATFORM_COMMAND_NOT_FOUND,
                 new Object[] {vparmodifyPath});
        }
        if (status[0] != 0) {
            throw new PlatformException(
                MessageKey.PLATFORM_COMMAND_FAILED,
                new Object[] {Util.stringJoin(cmd, " "), p.getStderr()});
        }

        Log.finest(Util.stringJoin(cmd, " ") + "; output: " + ret);


        endTime -= startTime;
        Log.finest("Vparmodify time: " + endTime + " milliseconds");

        // Only a strictly longer time replaces the maximum, which is then logged at the finer
        // level.
        if (endTime > maxVparmodifyTime) {
            maxVparmodifyTime = endTime;
            Log.finer("New max vparmodify time: " + maxVparmodifyTime +
                " milliseconds");
        }
    }

    // Gets min, max, available and unbound CPU values for this VPAR,
    // each in the first element of its array.
    void getCpuValues(long[] min, long[] max, long[] available,
                             long[] unbound)
                             throws PlatformException {
        // The two helpers run vparstatus separately, first the full listing for min, max and
        // unbound, then the -A listing for available, so the values come from two snapshots.
        String myName = getMyVparName();
        getMinMaxUnbound(myName, min, max, unbound);
        getAvailable(myName, available);
    }

    // Populates min, max and unbound from the vparstatus output.
    private void getMinMaxUnbound(String vparName, long[] min, long[] max,
                                  long[] unbound)
                                  throws PlatformException {
        parseMinMaxUnbound(vparName, runVparstatus(), min, max, unbound);
    }

    // Parses the values obtained from vparstatus.
    static void parseMinMaxUnbound(String vparName, String output,
                                   long[] min, long[] max,
                                   long[] unbound)
                                   throws PlatformException {

        // An empty map means no line matched the expected field layout, or every line was skipped
        // during parsing.
        TreeMap vparStatusValues = parseVparstatus(output);

        if (vparStatusValues == null || vparStatusValues.size() == 0) {
            throw new PlatformException(
                          MessageKey.VPARSTATUS_PARSE_OUTPUT,
                          new Object[] {"min/max cpus"});
        }

        Iterator vpIt = vparStatusValues.values().iterator();
        // Unbound is reset here and accumulated over the other partitions, so the caller's array
        // need not be zeroed.
        unbound[0] = 0;
        boolean found = false;
        while (vpIt.hasNext()) {
            VparStatus vs = (VparStatus) vpIt.next();
            // A pending change on any partition, not only this one, aborts the whole query.
            if (vs.pending) {
                throw new PlatformException(
                    MessageKey.DISCOVERY_PENDING_CPUS, null);
            }
            // Example for this partition: min 1 with bound 3 reports min 3; max is copied as is.
            if (vs.name.equals(vparName)) {
                // report the larger of min and bound as min
                min[0] =
                        Math.max(vs.min, vs.bound);
                max[0] = vs.max;
                found = true;
            } else {
                // sum the unbounds of everything but this VPAR
                long u = vs.unbound;
                // CPUs below min get bound and not counted as Unbound
                int bminu = vs.min - vs.bound;
                // Example for another partition: min 2, bound 1, unbound 4 gives bminu 1, so 3 is
                // added; when bound already meets min nothing is subtracted.
                if (bminu > 0) {
                    u -= bminu;
                }
                unbound[0] += u;
            }
        }

        // Failing to find this partition is treated as a parse failure, even when other partitions
        // were parsed.
        if (!found) {
            throw new PlatformException(
                          MessageKey.VPARSTATUS_PARSE_OUTPUT,
                          new Object[] {"min/max cpus"});
        }

        return;
    }

    // Runs vparstatus.
    private String runVparstatus() throws PlatformException {
        // Unlike getMyVparName, -w is not passed; the output is handed whole to parseVparstatus,
        // which reads it line by line.
        String[] cmd = new String[] { vparstatusPath, "-M" };

        ProcUtil p   = new ProcUtil(cmd);
        int[] status = new int[1];

        String ret = p.run(status);
        if (ret == null) {
            throw new PlatformException(
                MessageKey.PLATFORM_COMMAND_NOT_FOUND,
                new Object[] {vparstatusPath});
        }
        if (status[0] != 0) {
            throw new PlatformException(
                MessageKey.PLATFORM_COMMAND_FAILED,
                new Object[] {Util.stringJoin(cmd, " "), p.getStderr()});
        }

        return ret;
    }

    // Parses the output of the `vparstatus -M` command into a map of
    // VparStatus objects keyed by VPAR name.
    static TreeMap parseVparstatus(String vparstatusOutput) {

        TreeMap map = new TreeMap();

        // Each line must hold colon-separated fields. The sixth field starts with min/max, then
        // three comma lists of hardware paths (groups 4 to 6), an optional pending field (group 7)
        // and an optional trio of count fields (groups 8 to 10), followed by three more colon
        // fields. MULTILINE makes ^ and $ match at every line, and lines that do not fit are left
        // out of the map without notice.
        Pattern p = Pattern.compile(
            "^(.*?):.*?:.*?:.*?:.*?" +
            ":(\\d*)/(\\d*);([.0-9<>,]*);([.0-9<>,]*);([.0-9<>,]*)" +
            "(?:;([.0-9<>,]*)){0,1}" +
            "(?:;([0-9,]*);([0-9,]*);([0-9 ,]*)){0,1}" +
            ":.*?:.*?:.*$", Pattern.MULTILINE);
        Matcher m = p.matcher(vparstatusOutput);

        // assemble TreeMap of VparStatus objects
        while (m.find()) {
            String name;
            int min, max;
            int given_cpu; // Number of physical CPUS
            int boot_cpu; // Number of CPUS from the boot hdw_paths
            int allow_cpu; // Number of CPUS in Allowed Hdw Paths

            boolean pending;
            // Get the paths and count the actual cpus
            String[] booted_paths;

            name = m.group(1);

            // The pattern allows empty digits, so a line with an empty min or max makes parseInt
            // throw NumberFormatException out of this method.
            min   = Integer.parseInt(m.group(2).trim());
            max   = Integer.parseInt(m.group(3).trim());

            // an empty group splits into one empty element, counted as 0
            booted_paths = m.group(4).split(",");
            // For example "0.10,0.11" counts 2 paths.
            given_cpu = booted_paths[0].length() > 0 ? booted_paths.length  : 0;

            booted_paths = m.group(5).split(",");
            boot_cpu = booted_paths[0].length() > 0 ? booted_paths.length  : 0;

            booted_paths = m.group(6).split(",");
            allow_cpu  = booted_paths[0].length() > 0 ? booted_paths.length  : 0;


            // Group 7 is null when the optional field is absent; a blank field also counts as not
            // pending.
            String m7 = m.group(7);
            pending = (m7 != null && m7.trim().length() > 0);

            String  str_cpus = m.group(8);
            String  str_boot = m.group(9);
            String  str_cell = m.group(10);
            // The count fields are used only when present; without them bound is the group 4 plus
            // group 5 path counts and unbound is the group 6 count.
            if( str_cpus  != null || str_boot != null  || str_cell != null ) {
                if (null == str_cpus || null == str_boot || null == str_cell) {
                    Log.fine(name + ": unexpected CPU count field: " +
                        str_cpus + ";" + str_boot + ";" + str_cell);
                    continue;
                }

                // Each rejection below uses continue, which drops this partition from the map
                // entirely rather than storing partial values.
                if (boot_cpu > 1) {
                    Log.fine(name + ": expected 1 boot CPU but counted " +
                        boot_cpu);
                    continue;
                }
                int cell_cpus;
                try {
                    // The count field may be empty or hold commas, either of which fails parseInt
                    // and skips the entry.
                    cell_cpus = Integer.parseInt(str_cpus);
                } catch (NumberFormatException nfe) {
                    Log.fine(name + ": expected to parse integer field: " +
                        str_cpus);
                    continue;
                }
                boolean hasLocalBootPath = false;
                // When the group 4 paths fall one short of the count, the boot path is taken as
                // one of those CPUs: 1 path, count 2 and 1 boot path give given 2 and boot 0, and
                // the local boot path flag is set.
                if (given_cpu < cell_cpus) {
                    given_cpu ++;
                    boot_cpu --;
                    hasLocalBootPath = true;
                }
                // After that adjustment the path count must equal the count field exactly, and at
                // most one boot CPU may have been moved; otherwise the entry is skipped.
                if (given_cpu != cell_cpus || boot_cpu < 0) {
                    Log.fine(name + ": mismatch NCS counts and HW paths");
                    continue;
                }
                // move cell local CPUs from allowed to bound
                if (str_cell.length() > 0) {
                    // The returned number is moved from the unbound tally to the bound tally; the
                    // boot path's own cell is discounted only when the boot path was not already
                    // counted above.
                    int unknownCpus = parseCellLocalProcessorCount(
                        str_cell, m.group(5), !hasLocalBootPath);
                    if (unknownCpus < 0) {
                        Log.fine(name + ": failed to parse CLP counts");
                        continue;
                    }
                    given_cpu += unknownCpus;
                    allow_cpu -= unknownCpus;
                }
            }
            // Bound is the given CPUs plus any boot CPU not folded into them; unbound is what
            // remains of the allowed count.
            map.put(name, new VparStatus( name, min, max,
                                          given_cpu + boot_cpu , allow_cpu ,
                                          pending ));
        }
        return map;
    }

    /**
     * Sums the counts in a comma list of space-separated cell and count pairs. It subtracts one
     * when asked to and the boot path's leading cell appears in the list. It returns -1 for a pair
     * that does not split in two and -2 for a count that is not an integer.
     */
    private static int parseCellLocalProcessorCount( String clpCounts,
                                                     String bootPaths,
                                                     boolean hasOtherCLPs) {
        int cpus = 0;
        Set clps = new TreeSet();

        // each entry is a "cell count" pair
        String[] clpCountArray = clpCounts.split(",");
        for (int i = 0; i < clpCountArray.length; i++) {
            // Splitting on a single space means extra spaces yield a part count other than two,
            // which fails the entry.
            String[] clpCountPair = clpCountArray[i].split(" ");
            if (clpCountPair.length != 2) {
                Log.fine("could not split CLP count \"" +
                    clpCountArray[i] + "\"");
                return -1;
            }

            try {
                cpus += Integer.parseInt(clpCountPair[1]);
            } catch (NumberFormatException nfe) {
                Log.fine("could not parse CLP count \"" +
                    clpCountArray[i] + "\"");
                return -2;
            }

            // The set only records which cells were named; duplicates do not matter for the boot
            // path test below.
            clps.add(clpCountPair[0]);
        }
        // ASSUME: boot path contains the bootable cpu
        if (hasOtherCLPs && 
            clps.contains(bootPaths.split("[./]")[0])) {
                // For example counts "0 2,1 1" give 3, and a boot path starting "1." or "1/" with
                // hasOtherCLPs true then gives 2.
                cpus--;
            }

        return cpus;
    }

    // Gets available CPUS on this VPAR.
    private void getAvailable(String vparName, long[] available)
                              throws PlatformException {
        // The name from getMyVparName is passed with -p; the output is read by parseAvailable.
        String[] cmd = new String[] { vparstatusPath,
                                      "-M", "-A", "-p", vparName };

        ProcUtil p = new ProcUtil(cmd);
        int[] status = new int[1];

        String ret = p.run(status);
        if (ret == null) {
            throw new PlatformException(MessageKey.PLATFORM_COMMAND_NOT_FOUND,
                                        new Object[] {vparstatusPath});
        }
        if (status[0] != 0) {
            throw new PlatformException(
                MessageKey.PLATFORM_COMMAND_FAILED,
                new Object[] {Util.stringJoin(cmd, " "), p.getStderr()});
        }
        parseAvailable(ret, available);
    }

    static void parseAvailable(String output, long[] available)
                                                   throws PlatformException {
        // Without MULTILINE, ^ anchors at the start of the text and .*? does not cross newlines,
        // so the number comes from the first line: the first run of digits right after a semicolon
        // that still leaves three colons later on that line.
        Pattern p = Pattern.compile("^.*?;(\\d+);?.*?:.*?:.*?:.*?");
        Matcher m = p.matcher(output);
        if (m.find()) {
            // The group holds only digits, so parseInt can fail here only on a value too large for
            // an int.
            available[0] = Integer.parseInt(m.group(1));
        } else {
            throw new PlatformException(
                MessageKey.VPARSTATUS_PARSE_OUTPUT,
                new Object[] {"available cpus"});
        }
    }

    // Returns bound + unbound summed over all VPARs
    int getActiveCpuTotal() throws PlatformException {
        // Lines the parser skipped contribute nothing to the total.
        TreeMap tree = parseVparstatus(runVparstatus());

        int count = 0;
        Iterator it = tree.values().iterator();
        while (it.hasNext()) {
            VparStatus vp = (VparStatus) it.next();
            count += vp.bound + vp.unbound;
        }

        return count;
    }

    // Parses output to get bound + unbound
    static int parseCpuCount(String vparName, String output) {
        TreeMap map = parseVparstatus(output);
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            VparStatus vs = (VparStatus) it.next();
            if (vs.name.equals(vparName)) {
                return (vs.bound + vs.unbound);
            }
        }

        // A partition absent from the parsed map yields 0 rather than an exception.
        return 0;
    }

    // Parses output to get pending attribute
    static boolean parsePending(String vparName, String output) {
        TreeMap map = parseVparstatus(output);
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            VparStatus vs = (VparStatus) it.next();
            if (vs.name.equals(vparName)) {
                return vs.pending;
            }
        }

        // An unknown partition reads as not pending.
        return false;
    }

    // Gets CPU count and pending state.
    void getStatus(int[] numcpu, boolean[] pending)
                            throws PlatformException {
        assert numcpu.length == 1 && pending.length == 1;

        String myName   = getMyVparName();
        // One vparstatus run feeds both parses, so the count and the pending flag come from the
        // same snapshot.
        String output = runVparstatus();

        numcpu[0]  = parseCpuCount(myName, output);
        pending[0] = parsePending(myName, output);
    }

    // For debugging.
    public static void main(String[] args) throws IOException {
        // Reads vparstatus -M lines from standard input and prints the first parsed record for
        // each line.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        VparStatus[] arr = new VparStatus[0];
        String s;

        while ((s = in.readLine()) != null) {
            // Each line is parsed alone, so each map holds at most one record.
            arr = (VparStatus[]) parseVparstatus(s).values().toArray(arr);
            System.out.println(arr[0]);
        }

        return;
    }
}
