/*
 * Operations on the local vpar: support check, naming, CPU discovery, sizing, utilization and
 * setting an integer CPU count. discoverCpu and computeUtilization return their results in
 * caller-supplied arrays.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

public interface PlatformVparInf {
    boolean isSupported();
    void computeUtilization( long[] utilizationTicks,
                             long[] activeTicks ) throws PlatformException;
    long computeSize() throws PlatformException;
    void setCpu( int cpus ) throws PlatformException;
    String discoverName() throws PlatformException;
    int getUtilizationSize() throws PlatformException;
    String discoverNativeId() throws PlatformException;
    void discoverCpu( long[] curActiveCpuTotal, long[] curInactiveCpuTotal,
                      long[] cpuTotal ) throws PlatformException;
}
