/*
 * Host-side HPVM operations: support checks, discovery of the host and its guests, an external
 * manager lock and the scheduler mode. Results beyond the return value come back through array
 * parameters.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

public interface PlatformHpvmhostInf {
    public static final int
        HPVM_MODE_NORMAL = 0,
        HPVM_MODE_RAW = 1,
        HPVM_MODE_CAP = 2;

    boolean isSupported();
    boolean isAvailable();
    String discoverName() throws PlatformException;
    String discoverNativeId() throws PlatformException;
    void discoverCpu( long[] procTotal, long[] curProcCount,
                      long[] vcpuTotal ) throws PlatformException;
    int discover( Object[] names, Object[] nativeIds, Object[] states,
                  Object[] cpuCounts, Object[] memorySize, Object[] managerFlags,
                  Object[] prevState ) throws PlatformException;
    /**
     * The lock mode is handed back through the one-element-style int array;
     * releaseExternalManagerLock takes a mode as a plain int.
     */
    String acquireExternalManagerLock( int[] lockMode )
        throws PlatformException;
    void releaseExternalManagerLock( int lockMode )
        throws PlatformException;
    long getSchedulerMode() throws PlatformException;
    void setSchedulerMode( long mode ) throws PlatformException;
}
