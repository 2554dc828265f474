package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;

/**
 * Interface for getting machine data.
 */
interface PlatformDataInf {

    /**
     * Get serial number.
     *
     * @return machine serial number.
     */
    String getMachineSerial( )
        throws PlatformException;

    /**
     * Get model identifier.
     *
     * @return machine model identifier.
     */
    String getMachineIdent( )
        throws PlatformException;

}
