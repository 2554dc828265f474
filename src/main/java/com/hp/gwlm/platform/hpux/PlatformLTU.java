package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.platform.PlatformLTUInf;
import com.hp.gwlm.platform.UnixLTU;

/**
 * Final single-instance class. Its behavior comes from UnixLTU, with gwlmos loaded at class
 * initialization.
 */
public final class PlatformLTU
    extends UnixLTU
    implements PlatformLTUInf {

    static { System.loadLibrary("gwlmos"); }

    /** Return the only instance of this platform's LTU.
      */
    public static synchronized PlatformLTU getInstance( ) {
        if (instance == null) {
            instance = new PlatformLTU( );
        }
        return instance;
    }

    /** Instances of this class should be gotten only via getInstance() */
    private PlatformLTU( ) { }

    private static PlatformLTU instance;
}
