package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Data rendezvous of the platform: a named shared slot through which an
 * outside data provider hands a value and its timestamp to the agent
 * (used by controller.DataReceiver). Implemented by UnixDR (HP-UX, Linux)
 * and the simulator's PlatformDR.
 */
public interface PlatformDRInf {
    // Create the rendezvous of the given name; returns its handle.
    long createRendezvous( String name ) throws PlatformException;

    // Destroy the rendezvous of the given handle and name.
    void destructRendezvous( long rvHandle, String name )
        throws PlatformException;

    // Last value written to the rendezvous.
    double getValue( long rvHandle );

    // Time the last value was written.
    long getTimestamp( long rvHandle );

    // Wait for and serve the data provider; returns a negative status
    // on failure.
    int listenRendezvous( long rvHandle ) throws PlatformException;
}
