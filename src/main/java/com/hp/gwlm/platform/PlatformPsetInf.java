package com.hp.gwlm.platform;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;

/**
 * Processor sets (psets) of the platform. Implemented by the HP-UX, Linux
 * and simulator PlatformPset.
 */
public interface PlatformPsetInf {
    boolean isSupported();
    boolean exists( long psetId );

    // Create a pset; returns its id.
    long create( long size ) throws PlatformException;
    void destruct( long psetId ) throws PlatformException;
    /**
     * usefulTicks and totalTicks are out parameters filled by the call.
     */
    void computeUtilization( long psetId, long[] usefulTicks,
                             long[] totalTicks ) throws PlatformException;
    long computeSize( long psetId ) throws PlatformException;
    int getUtilizationSize() throws PlatformException;

    // Move cpus from the default pset into the pset, and back.
    void acquireCpu( long psetId, long cpus ) throws PlatformException;
    /**
     * The reverse of acquireCpu: the cpus go back to the default pset.
     */
    void releaseCpu( long psetId, long cpus ) throws PlatformException;

    // Iterate the existing psets; a negative id means no more.
    long discoverFirst() throws PlatformException;
    /**
     * Pass the previous id to get the next one; a negative result ends the iteration.
     */
    long discoverNext( long psetId ) throws PlatformException;

    // Out: minimum, maximum and current cpus of the pset.
    void discoverCpu( long psetId, long[] minCpus, long[] maxCpus,
                      long[] curCpus ) throws PlatformException;
    /**
     * Places process pid in the pset.
     */
    void adopt( long psetId, long pid )
        throws PlatformException, NoSuchProcessPlatformException;
}
