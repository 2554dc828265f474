/*
 * Runs the icod_stat command, parses its colon-separated global, vpar and npar lines into cached
 * CPU counts and flags, and runs icod_modify to change them. isIcapStatusValid is the gate. Every
 * count getter goes through it, and it reruns icod_stat only while the cache is invalid and the
 * manageWithIcap agent property was on when the helper was built. Once a parse succeeds, the
 * cached values are reused until invalidateIcapStatus is called, and setNparCurCpus and
 * incNparCurCpus adjust the cached current count in between. The slowest run time of each command
 * is tracked and logged.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Helper class for handling ICAP related functionality.
class IcapHelper {
    /**
     * Set true only after a complete successful parse. The counters below are reported only while
     * it is true.
     */
    private boolean icapStatusValid;
    private boolean icapSupported;
    private boolean ticapSupported;

    private int totalCpus;
    private int icapCpus;
    private int inactiveCpus;
    private int activeTiCpus;
    private long ticapSeconds;

    /**
     * Partition number of the npar that holds the local vpar, or -1 when the output has no local
     * vpar line.
     */
    private int localVparPartition;
    private int nparMaxCpus;
    private int nparMinCpus;
    private int nparCurCpus;

    /**
     * Longest icod_stat and icod_modify run times seen so far, in milliseconds; they only feed log
     * messages.
     */
    private long maxIcodStatTime;
    private long maxIcodModifyTime;

    private static final String HPUX_ICOD_STAT_PATH = "/usr/sbin/icod_stat";
    private static final String HPUX_ICOD_MODIFY_PATH = "/usr/sbin/icod_modify";

    private String icodstatusPath;
    private String icodmodifyPath;
    /**
     * Read once at construction, so changing the property later has no effect on an existing
     * helper.
     */
    private boolean icapEnabledProperty;

    private static final String ICAP_ENABLED =
                    "com.hp.gwlm.platform.icap.manageWithIcap";

    static String getIcapEnabledPropertyName() {
        return ICAP_ENABLED;
    }

    boolean getIcapEnabledProperty() {
        return icapEnabledProperty;
    }

    /**
     * Only the value on, in any letter case, enables management. A missing property, or an
     * IllegalArgumentException or IOException while reading it, leaves management off.
     */
    void initIcapEnabledProperty() {
        boolean enabled = false;

        try {
            String propStr = Utils.getGwlmProperty("agent", ICAP_ENABLED);
            enabled = (propStr != null)
                          ? propStr.equalsIgnoreCase("on")
                          : false;
        }
        catch (IllegalArgumentException iae) {
            enabled = false;
        }
        catch (IOException ioException) {
            enabled = false;
        }
        icapEnabledProperty = enabled;
    }

    /**
     * Uses the fixed /usr/sbin locations of both commands.
     */
    IcapHelper() {
        this.icodstatusPath = HPUX_ICOD_STAT_PATH;
        this.icodmodifyPath = HPUX_ICOD_MODIFY_PATH;
        initIcapEnabledProperty();
    }

    // Uses the given paths for the icod_stat and icod_modify commands.
    IcapHelper(String icodstatusPath, String icodmodifyPath) {
        this.icodstatusPath = icodstatusPath;
        this.icodmodifyPath = icodmodifyPath;
        initIcapEnabledProperty();
    }

    /**
     * Returns the cached flag when it is already valid. It always returns false when the property
     * is off, since the flag can then never become true. Otherwise it reparses from scratch, so
     * while parsing keeps failing, each getter call runs icod_stat again.
     */
    public boolean isIcapStatusValid() {
        if (icapStatusValid || !icapEnabledProperty) {
            return icapStatusValid;
        }

        // Cleared first so that a run failing before the global line is parsed leaves both flags
        // false.
        icapSupported = false;
        ticapSupported = false;

        // Retry budget: a failing run sleeps and retries while loop is above zero. Starting at 3,
        // the command runs at most four times, and the fourth failure gives up with a warning.
        int loop = 3;
        String[] cmd = new String[] { icodstatusPath, "-M" };
        String cmdOutput = null;
        Pattern pattern;
        Matcher matcher;
        int partition;
        String nparName = null;
        // The loop exits only with command output. A missing command, or exit status 2 read as no
        // ICAP support, returns false at once without retrying.
        while (true) {
            try {
                long startTime = System.currentTimeMillis();
                cmdOutput = Util.runCmd(cmd);
                long icodStatTime = System.currentTimeMillis() - startTime;
                Log.finest("IcodStatTime time: " +
                           icodStatTime + " milliseconds");
                if (icodStatTime > maxIcodStatTime) {
                    maxIcodStatTime = icodStatTime;
                    Log.finer("New max icod_stat time: " +
                              maxIcodStatTime + " milliseconds");
                }
                break;
            }
            catch (NoSuchCommandPlatformException nsex) {
                // No command.
                // Return with icapStatusValid == false.
                return icapStatusValid;
            }
            catch (PlatformException pex) {
                if( pex.getExitStatus() == 2 ) {
                    // No ICAP support.
                    // Return with icapStatusValid == false.
                    return icapStatusValid;
                }

                Log.fine(pex.getLocalizedMessage());

                // The pause comes before the budget check, so the last failed attempt also waits a
                // second before giving up.
                try {
                    Thread.sleep( 1000 );
                } catch (InterruptedException iex ) {
                    // just wake up
                }

                if( loop <= 0 ) {
                    Log.warning(Utils.getMessageText(MessageKey.ICOD_STAT_GIVE_UP, null));
                    return icapStatusValid;
                }

                --loop;
            }
        }

        // Parse global line.
        pattern = Pattern.compile( "^global:(.*):(\\d+):(\\d+):(\\d+):"+
                                    ".*:.*:.*:.*:(\\d+):(\\d+):"+
                                    ".*:$", Pattern.MULTILINE );
        // Captures fields 1 to 4, 9 and 10 after global. For global:y:8:2:1:a:b:c:d:0:3600:x: this
        // yields icapSupported true, totalCpus 8, icapCpus 2, inactiveCpus 1, activeTiCpus 0 and
        // ticapSeconds 3600.
        matcher = pattern.matcher( cmdOutput );
        if (!matcher.find()) {
            Log.warning(
                Utils.getMessageText( MessageKey.ICOD_STAT_NO_GLOBAL_INFO,
                                      new Object[]{ cmdOutput } ) );
            return icapStatusValid;
        }
        icapSupported = matcher.group(1).equals("y");
        Log.finest("icapStatus icapSupported: " + icapSupported);
        totalCpus = Integer.parseInt(matcher.group(2));
        Log.finest("icapStatus totalCpus: " + totalCpus);
        icapCpus = Integer.parseInt(matcher.group(3));
        Log.finest("icapStatus icapCpus: " + icapCpus);
        inactiveCpus = Integer.parseInt(matcher.group(4));
        Log.finest("icapStatus inactiveCpus: " + inactiveCpus);
        activeTiCpus = Integer.parseInt(matcher.group(5));
        Log.finest("icapStatus activeTiCpus: " + activeTiCpus);
        ticapSeconds = Long.parseLong(matcher.group(6));
        Log.finest("icapStatus ticapSeconds: " + ticapSeconds);
        // Temporary capacity counts as supported only when both icapCpus and ticapSeconds are
        // positive. In the example above, 2 and 3600 make it true.
        ticapSupported = icapCpus > 0  && ticapSeconds > 0;

        // Find the npar partition containing the local vpar, if any.
        localVparPartition = -1;
        // The first vpar line whose third field is y marks the local vpar, and its second field,
        // the npar partition number, is kept.
        pattern = Pattern.compile( "^vpar:(.*):(\\d+):y:.*:.*:.*:.*:.*"+
                                   ":.*:.*:.*:.*:.*:.*:.*:$",
                                   Pattern.MULTILINE );
        matcher = pattern.matcher( cmdOutput );
        if (matcher.find()) {
            localVparPartition = Integer.parseInt(matcher.group(2));
            Log.finest("Local vpar " + matcher.group(1) +
                             " is contained in npar #" +localVparPartition);
        }

        // Find local npar.
        pattern = Pattern.compile( "^npar:(.*):(\\d+):(.*):(\\d+):(\\d+):"+
                                    "(\\d+):.*:.*:.*:.*:.*:.*:.*:.*:.*:$",
                                   Pattern.MULTILINE );
        // Takes the first npar line whose third field is y or whose partition matches the local
        // vpar's. Captured partition numbers are never negative, so with -1 only the y flag can
        // select a line.
        matcher = pattern.matcher( cmdOutput );
        while (matcher.find()) {
            partition = Integer.parseInt(matcher.group(2));
            if (!matcher.group(3).equals("y") &&
                    partition != localVparPartition)
                continue;

            nparName = matcher.group(1);
            // Fields four to six of the npar line are the maximum, current and minimum CPU counts,
            // in that order.
            nparMaxCpus = Integer.parseInt(matcher.group(4));
            nparCurCpus = Integer.parseInt(matcher.group(5));
            nparMinCpus = Integer.parseInt(matcher.group(6));
            Log.finest("Local npar " + nparName + " in partition " + partition +
            " Max: " + nparMaxCpus + " Cur: " + nparCurCpus + " Min: " + nparMinCpus);
            break;
        }

        // Without a local npar line the status stays invalid, even though the global values above
        // were already stored.
        if (nparName == null) {
            Log.warning(
                Utils.getMessageText( MessageKey.ICOD_STAT_NO_LOCAL_NPAR,
                                      new Object[]{ cmdOutput } ));
            return icapStatusValid;
        }

        // Reached only after all three parses succeed. From here on the getters use the cached
        // values without running the command.
        icapStatusValid = true;
        return icapStatusValid;
    }

    /**
     * Forces the next getter or isIcapStatusValid call to run icod_stat and parse again.
     */
    void invalidateIcapStatus() {
        icapStatusValid = false;
    }

    boolean isIcapSupported() {
        return isIcapStatusValid() && icapSupported;
    }

    boolean isTicapSupported() {
        return isIcapStatusValid() && ticapSupported;
    }

    // Return true if local VPAR is contained within an NPAR.
    boolean inVparInNpar() {
        // Needs a valid status but not icapSupported, unlike the count getters below.
        return isIcapStatusValid() &&  localVparPartition >= 0;
    }

    //returns seconds of temporary capacity remaining
    long getTicapSeconds() {
        // Each getter below returns 0 when the status is invalid or the global flag was not y, so
        // a 0 does not separate no capacity from no data.
        return isIcapSupported() ? ticapSeconds : 0;
    }

    //returns ICAP cpu count
    int getIcapCpus() {
        return isIcapSupported() ? icapCpus : 0;
    }

    //returns number of inactive cpus
    int getInactiveCpus() {
        return isIcapSupported() ? inactiveCpus : 0;
    }

    //returns number of active TI cpus
    int getActiveTiCpus() {
        return isIcapSupported() ? activeTiCpus : 0;
    }

    //returns integer number of total active and inactive cpus on this host
    int getTotalCpus() {
        return isIcapSupported() ? totalCpus : 0;
    }

    //returns maximum number of cpus this npar may contain
    int getNparMaxCpus() {
        return isIcapSupported() ? nparMaxCpus : 0;
    }

    //returns minimum number of cpus this npar may contain
    int getNparMinCpus() {
        return isIcapSupported() ? nparMinCpus : 0;
    }

    //returns number of active cpus this npar currently contains
    int getNparCurCpus() {
        return isIcapSupported() ? nparCurCpus : 0;
    }

    /**
     * These change only the cached current count, without running icod_modify or checking
     * validity. A later reparse overwrites them.
     */
    void setNparCurCpus(int val) {
        nparCurCpus = val;
    }

    void incNparCurCpus(int val) {
        nparCurCpus += val;
    }

    //changes ICAP settings
    //@param cell option passed to icod_modify
    //@param val desired value to increase or decrease by
    void icodModify(String cell, int val)
        throws PlatformException {
        // When support is off, nothing is run. A PlatformException from the command itself passes
        // on to the caller.
        if (!isIcapSupported()) {
            Log.warning(
                "Icap modify attempted without icod support: " + val);
            return;
        }

        // Slots 3 and 4 start with the same default argument, and one of them is then rewritten.
        // With temporary capacity, slot 3 becomes -t, giving path, cell, val, -t and the default.
        // Without it, slot 4 is set to null, leaving path, cell, val and the default.
        String[] icodModify = { icodmodifyPath,
                                cell,
                                Integer.toString(val),
                                "gWLM:gWLM",
                                "gWLM:gWLM" };
        // The field is read directly because isIcapSupported above has just made sure the status
        // is valid.
        if (ticapSupported) {
            icodModify[3] = "-t";
        }
        else {
            icodModify[4] = null;
        }
        long startTime = System.currentTimeMillis();
        String cmdOutput = Util.runCmd(icodModify);
        long stopTime = System.currentTimeMillis();
        // Only the first four arguments are logged.
        Log.finest(
            icodModify[0] + " " + icodModify[1] + " " +
            icodModify[2] + " " + icodModify[3] +
            "; output: " + cmdOutput);
        long icodModifyTime = stopTime - startTime;
        Log.finest("Icod_modify time: " +
            icodModifyTime + " milliseconds");
        // Only a run slower than every earlier one updates the maximum and is logged at finer
        // level.
        if (icodModifyTime > maxIcodModifyTime) {
            maxIcodModifyTime = icodModifyTime;
            Log.finer("New max icod_modify time: " +
                this.maxIcodModifyTime + " milliseconds");
        }
    }
}
