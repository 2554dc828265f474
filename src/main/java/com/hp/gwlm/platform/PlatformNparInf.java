/*
 * Operations on the local npar: support and ICAP checks, naming, CPU discovery, sizing,
 * utilization, setting an integer CPU count and temporary capacity seconds. Values that do not fit
 * a single return come back through long arrays filled for the caller.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

public interface PlatformNparInf {
    boolean isSupported();
    boolean isIcapSupported();
    String discoverName() throws PlatformException;
    void computeUtilization( long[] utilizationTicks,
                             long[] activeTicks ) throws PlatformException;
    long computeSize() throws PlatformException;
    void setCpu( int cpus ) throws PlatformException;
    int getUtilizationSize() throws PlatformException;
    String discoverNativeId() throws PlatformException;
    void discoverCpu( long[] curActiveCpuTotal, long[] curInactiveCpuTotal,
                      long[] cpuTotal ) throws PlatformException;
    boolean updateIcapStatus();
    int discoverInactiveCpus() throws PlatformException;
    int discoverTotalCpus() throws PlatformException;
    
    boolean isTicapSupported();
    long discoverTicapSeconds() throws PlatformException;
}
