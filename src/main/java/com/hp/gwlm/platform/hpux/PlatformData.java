package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;

/**
 * Implementation class for PlatformDataInf that contains all
 * natives methods for interface.
 */
class PlatformData implements PlatformDataInf {

    static { System.loadLibrary("gwlmos"); }

    /**
     * Single lazily created instance. The native getters need the gwlmos library, which the static
     * block loads when the class initializes, before any call.
     */
    static synchronized PlatformData getInstance( ) {
        if (instance == null) {
            instance = new PlatformData( );
        }
        return instance;
    }

    /** Constructor.
     *
     *  Never called by user.
     */
    private PlatformData( ) { }

    /**
     * Get serial number.
     *
     * @return machine serial number.
     */
    public native String getMachineSerial( )
        throws PlatformException;

    /**
     * Get model identifier.
     *
     * @return machine model identifier.
     */
    public native String getMachineIdent( )
    throws PlatformException;

    private static PlatformData instance;
}
