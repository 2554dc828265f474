/*
 * Native rendezvous handling: createRendezvous turns a name into a long handle, which the value,
 * timestamp, listen and destruct calls then take.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

public abstract class UnixDR implements PlatformDRInf {
    /**
     * Create and destruct lock the instance, so they never overlap on one object.
     */
    public synchronized native long createRendezvous( String name )
        throws PlatformException;
    public synchronized native void destructRendezvous( long rvHandle, String name )
        throws PlatformException;
    public native boolean rendezvousExists( String name )
        throws PlatformException;
    public native double getValue( long rvHandle );
    public native long getTimestamp( long rvHandle );
    public native int listenRendezvous( long rvHandle )
        throws PlatformException;
}
