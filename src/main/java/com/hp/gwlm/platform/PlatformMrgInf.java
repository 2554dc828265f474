package com.hp.gwlm.platform;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;

/**
 * Memory resource groups (MRG) of the platform. Implemented by the HP-UX
 * and simulator PlatformMrg; Linux answers it through an UnsupportedProxy.
 */
public interface PlatformMrgInf {
    boolean isSupported();
    boolean exists( long memGroup );

    // Turn memory resource groups on.
    void enable();
    /**
     * The caller chooses the group id, unlike PlatformPsetInf.create.
     */
    void create( long memGroup, long size ) throws PlatformException;
    void destruct( long memGroup ) throws PlatformException;
    /**
     * used and total are out parameters filled by the call.
     */
    void computeUtilization( long memGroup, long[] used,
                             long[] total ) throws PlatformException;
    long computeSize( long memGroup ) throws PlatformException;

    // Iterate the existing groups; a negative id means no more.
    long discoverFirst() throws PlatformException;
    /**
     * Pass the previous id to get the next one; stop at a negative id.
     */
    long discoverNext( long memGroup ) throws PlatformException;

    // Out: granularity, maximum size, current size of the group.
    void discoverMem( long memGroup, long[] granularity, long[] maxSize,
                      long[] curSize ) throws PlatformException;
    /**
     * Places process pid in the memory group.
     */
    void adopt( long memGroup, long pid )
        throws PlatformException, NoSuchProcessPlatformException;
}
