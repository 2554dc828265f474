package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

public interface PlatformOsInf {
    /**
     * The long[] and char[] parameters here and below are out-parameters filled in by the
     * implementation, so callers must pass non-null arrays that are already allocated.
     */
    void discoverCpu( long[] curActiveCpuTotal, long[] curInactiveCpuTotal, long[] cpuTotal ) throws PlatformException;
    String discoverHostname() throws PlatformException;
    String discoverNativeId() throws PlatformException;
    void computeUtilization( long[] utilizationTicks,
                             long[] activeTicks ) throws PlatformException;
    int getUtilizationSize() throws PlatformException;
    long computeSize() throws PlatformException;
    /**
     * Through UnsupportedProxy this throws rather than returning false, because its name matches
     * neither answered pattern.
     */
    boolean fnmatch( String pattern, String string, int flags );

    // In:
    //     key to fetch
    // Out:
    //     contents of record in "arg"
    void getKey( String key, char[] arg ) throws PlatformException;

    // In:
    //     value to convert to its corresponding uid
    // Out:
    //     uid corresponding to input value
    long getUid( String value ) throws PlatformException;

    // Out:
    //     pid, uid, gid, user, group, command, flags
    long getFirstProcess( long[] pid,
                          long[] uid, long[] gid,
                          char[] user, char[] group, char[] command,
                          long[] flags ) throws PlatformException;

    // Out:
    //     uid, gid, ppid, user, group, command, flags
    long getNextProcess( long inPid,
                         long[] uid, long[] gid, long[] ppid,
                         char[] user, char[] group, char[] command,
                         long[] flags )
        throws PlatformException;

    String getUserShell() throws PlatformException;

    String acquireWorkloadManagementLock() throws PlatformException;
    void releaseWorkloadManagementLock() throws PlatformException;

    // Translate a process id received from the native O/S into an internal
    // process id
    long parseProcessId( String id );

    // Translate an internal process id to a native process id
    String renderProcessId( long id );
}
