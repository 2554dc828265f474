package com.hp.gwlm.platform;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;

import java.util.Collection;

/**
 * Fair share scheduler (FSS) groups of the platform, sized in shares.
 * Implemented by the HP-UX and simulator PlatformFss; Linux answers it
 * through an UnsupportedProxy.
 */
public interface PlatformFssInf {
    /**
     * False where FSS groups are not available, as through the Linux UnsupportedProxy.
     */
    boolean isSupported();
    boolean exists( long fssGroup );
    /**
     * The caller chooses the group id, unlike PlatformPsetInf.create, which returns one. The size
     * is in shares.
     */
    void create( long fssGroup, long shares ) throws PlatformException;

    // Destroy a group; its processes move to the given group.
    void destruct( long fssGroup, long newGroup ) throws PlatformException;
    /**
     * usefulTicks and totalTicks are out parameters filled by the call.
     */
    void computeUtilization( long fssGroup, long[] usefulTicks,
                             long[] totalTicks ) throws PlatformException;
    long computeSize( long fssGroup ) throws PlatformException;
    /**
     * The new size is in shares, as in create.
     */
    void resize( long fssGroup, long shares ) throws PlatformException;

    // Returns a Collection of DiscoveredFssGroup.
    Collection discover() throws PlatformException;

    // Total of the shares of all groups.
    long computeTotal() throws PlatformException;
    void enableScheduler() throws PlatformException;
    void disableScheduler() throws PlatformException;
    /**
     * Places process pid in the group. NoSuchProcessPlatformException is declared apart from
     * PlatformException.
     */
    void adopt( long fssGroup, long pid )
        throws PlatformException, NoSuchProcessPlatformException;

    // Number of cpus the scheduler shares out.
    long getFssCpus() throws PlatformException;
}
