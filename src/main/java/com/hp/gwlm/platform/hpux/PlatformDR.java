package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.platform.PlatformDRInf;
import com.hp.gwlm.platform.UnixDR;

/**
  * HP-UX specific dr functionality.
 */
public class PlatformDR
        extends UnixDR
        implements PlatformDRInf {

    static { System.loadLibrary("gwlmos"); }

    /** Return the only instance of this platform's dr.
      */
    public static synchronized PlatformDR getInstance( ) {
        // Lazily creates the single instance. All DR behavior comes from UnixDR, with gwlmos
        // loaded at class initialization.
        if (instance == null) {
            instance = new PlatformDR( );
        }
        return instance;
    }

    /** Constructor.
      *
      *  Never called by user.
      */
    private PlatformDR( ) { }

    private static PlatformDR instance;
}
