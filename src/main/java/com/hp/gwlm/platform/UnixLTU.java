/*
 * Abstract base whose license check is carried out in native code.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

public abstract class UnixLTU implements PlatformLTUInf {
    public native String checkLicense( String name, int[] status )
        throws PlatformException;
}
