package com.hp.gwlm.node;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.platform.Platform;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Class Process contains information about a process. Note that not all fields
 * are populated. It depends on what the platform returns.
 */
class Process {
    private long pid;
    private long uid;
    private long ppid;
    private long genid;

    private String name;
    private String key;
    private String nativeId;

    private Workload targetWorkload;
    /**
     * Shared empty array used as the toArray type argument.
     */
    private final static Process EMPTY_PROCESS[] = {};

    /**
     * Constructor method.
     * 
     * @param pid
     *            process identifier
     * @param ppid
     *            parent process identifier
     * @param uid
     *            user identification
     * @param name
     *            command line of the process
     * @param key
     *            unique key for file
     * @param nativeId
     *            native identifier
     * @param genid
     *            process generation number
     */
    Process(final long pid, final long ppid, final long uid, final String name,
            final String key, final String nativeId, final long genid) {
        this.pid = pid;
        this.ppid = ppid;
        this.uid = uid;
        this.name = name;
        this.key = key;
        this.nativeId = nativeId;
        this.targetWorkload = null;
        this.genid = genid;
    }

    /**
     * Returns the process ID.
     * 
     * @return long process ID
     */
    final long getPid() {
        return pid;
    }

    /**
     * Returns the parent process ID.
     * 
     * @return long parent process ID
     */
    final long getParentPid() {
        return ppid;
    }

    /**
     * Returns the user ID.
     * 
     * @return long user ID
     */
    final long getUid() {
        return uid;
    }

    final long getGenid() {
        return genid;
    }

    /**
     * Returns the name of the executable running in this process.
     * 
     * @return String name of executable
     */
    final String getName() {
        return name;
    }

    /**
     * Returns the key of the executable running in this process.
     * 
     * @return String key for executable
     */
    final String getKey() {
        return key;
    }

    /**
     * Returns the native identifier of this process.
     * 
     * @return String NativeId of executable
     */
    final String getNativeId() {
        return nativeId;
    }

    /**
     * Returns the first argument not starting with "-" given to the
     * executable running in this process.
     * 
     * @return String first non-option argument, or null if there is none
     */
    final String getArg1() {
        // Tokens are split on whitespace and the first one, the program, is skipped. E.g. "sh -x
        // run.sh a" gives "run.sh". Null for an empty name or options only.
        String arg1 = null;

        /* skip program basename */
        StringTokenizer st = new StringTokenizer(name);
        if (st.hasMoreTokens())
            st.nextToken();

        /* get first argument and return */
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (!token.startsWith("-")) {
                arg1 = token;
                break;
            }
        }

        return arg1;
    }

    /**
     * Gets a pointer to the workload targeted by this process.
     * 
     * @return Workload target
     */
    final Workload getTarget() {
        return targetWorkload;
    }

    /**
     * Set the target workload for this process.
     * 
     * @param w
     *            the Workload to set
     */
    final void setTarget(Workload w) {
        targetWorkload = w;
    }

    /**
     * Determines whether this process matches a list of applications.
     * 
     * @param appls
     *            array of Applications to match
     * @return true (success) false (failure)
     */
    final boolean matches(Application[] appls) {
        // Shells are matched by the script they run, falling back to the process name. For other
        // processes, if the name is an existing directory the whole name is used.
        String basename = null;

        /*
         * For shells, match against the first argument (e.g. the script being
         * run).
         */
        if (PathCache.lookupShell(getKey())) {
            // getArg1 may return null, and getBasename passes null through, which triggers the
            // fallback below.
            basename = PathCache.getBasename(getArg1());

            /*
             * In the case where no argument was provided, check process name.
             */
            if (basename == null)
                basename = PathCache.getBasename(getName());
        } else if ((basename = PathCache.getBasename(getName())) == null)
            basename = getName();

        for (int i = 0; i < appls.length; i++) {
            // The process key must be one of the file keys PathCache recorded for this application
            // at its last refresh.
            if (PathCache.appContainsKey(appls[i], getKey())) {
                /*
                 * The process key belongs to this application. Without
                 * alternate names that is a match, otherwise the basename must
                 * match one of them.
                 */
                String[] aliases = appls[i].getAltNames();
                // With no alternate names, the key match alone decides.
                if (aliases.length == 0)
                    return true;

                for (int j = 0; j < aliases.length; j++) {
                    // Alternate names are fnmatch patterns tested, with flags 1, against the
                    // basename.
                    if (Platform.os().fnmatch(aliases[j], basename, 1))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns all processes in the system container.
     * 
     * @throws PlatformException
     *             platform specific exception.
     * @return list of processes
     */
    static Process[] getProcs() throws PlatformException {
        long pid;
        long ppid;
        long uid;
        long genid;
        String name;
        String key;
        String nativeId;
        ArrayList plist = new ArrayList();
        pid = -1;

        // One-element arrays serve as out-parameters the platform fills for each process.
        long[] pids = new long[1];
        long[] ppids = new long[1];
        long[] uids = new long[1];
        long[] genids = new long[1];
        // Buffers are reused for every process. Names and native ids are trimmed, but keys are
        // not, so they match PathCache keys.
        char[] names = new char[1024];
        char[] keys = new char[64];
        char[] nativeIds = new char[16];

        pid = Platform.os().getFirstProcess(pids, ppids, uids, names, keys,
                                            nativeIds, genids);

        // -1 ends the iteration. If the first call returns -1, the result is an empty array.
        while (pid != -1) {
            name = new String(names).trim();
            key = new String(keys);
            nativeId = new String(nativeIds).trim();
            plist.add(new Process(pids[0],
                                  ppids[0],
                                  uids[0],
                                  name,
                                  key,
                                  nativeId,
                                  genids[0]));

            // The previous pid tells the platform where to continue.
            pid =
                    Platform.os().getNextProcess(pid,
                                                 pids,
                                                 ppids,
                                                 uids,
                                                 names,
                                                 keys,
                                                 nativeIds,
                                                 genids);
        }

        return (Process[]) plist.toArray(EMPTY_PROCESS);
    }

    /**
     * A process is identified by pid plus generation, so a reused pid with a new genid is a
     * different process.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Process))
            return false;

        Process p = (Process) obj;
        return (this.pid == p.pid) && (this.genid == p.genid);
    }

    public int hashCode() {
        // Uses only the pid, which stays consistent with equals.
        return (int) pid;
    }

    public String toString() {
        return "Process[name=" + name + ", pid=" + pid + ", ppid=" + ppid
                       + ", key="
                       + key
                       + ", uid="
                       + uid
                       + ", nativeid="
                       + nativeId
                       + ", genid="
                       + genid;
    }
}
