package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformHpvmInf;

/**
 * HP-UX specific hpvm Functionality.
 */

public class PlatformHpvm implements PlatformHpvmInf {

    /** Return the only instance of this platform's hpvm. */

    public static synchronized PlatformHpvm getInstance( ) {
        // Lazily creates the single instance. The native calls here are not serialized, but calls
        // made through the PlatformHpvmSync wrapper around this instance are. getUtilizationSize
        // is 1, so utilization arrays need one element.
        if (instance == null) {
            instance = new PlatformHpvm( );
        }
        return instance;
    }

    static { System.loadLibrary("gwlmos"); }

    /** Constructor.
      *  Never called by user. */

    private PlatformHpvm( ) { }

    /**
     *  @see com.hp.gwlm.platform.PlatformHpvmInf#getUtilizationSize( )
     */
    public int getUtilizationSize( ) { return 1; }

    /**
     ** @see com.hp.gwlm.platform.PlatformHpvmInf#setCpu
     **  (String, double)
     */
    public native void setCpu(String name, double cpus)
                                         throws PlatformException;
    /**
     *  @see com.hp.gwlm.platform.PlatformHpvmInf#exists(String)
     */
    public native boolean exists(String name);

    /**
     * @see com.hp.gwlm.platform.PlatformHpvmInf#computeUtilization
     *                    (String, long[], long[])
     */
    public native void computeUtilization(String name, long[] rawUtil,
                   long[] capacity)
                   throws PlatformException;

    /** Gets the current CPU size of a guest.
     * @param name The guest name.
     * @return The resource count.
     */

    public native double computeSize(String name)
                                   throws PlatformException;

    /** Gets the saved resource count defined for the entire freepool.
     *
     *  @return The saved resource count.
     */

    public native double savedFreePoolSize( )
                           throws PlatformException;
    /**
     *  @see com.hp.gwlm.platform.PlatformHpvmInf#setStartable
     **  (String, boolean)
     */
    public native void setStartable(String name, boolean state)
                                        throws PlatformException;

    private static PlatformHpvm instance;
}
