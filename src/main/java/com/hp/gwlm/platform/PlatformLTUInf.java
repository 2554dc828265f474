/*
 * Checks a license string, returning text plus a status in the array.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

public interface PlatformLTUInf {
    String checkLicense( String license, int[] status )
        throws PlatformException;
}
