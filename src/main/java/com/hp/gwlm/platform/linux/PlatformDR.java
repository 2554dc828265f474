/*
 * Linux singleton over the UnixDR behavior; the shared library is loaded when the class
 * initializes, before getInstance can hand out the instance.
 */
package com.hp.gwlm.platform.linux;

import com.hp.gwlm.platform.UnixDR;

public final class PlatformDR extends UnixDR {

    // PlatformDR supported on this platform

    static {
        System.loadLibrary(LinuxUtil.SHLIB_NAME);
    }

    private static PlatformDR instance;

    // Prevent outside instantiations
    static synchronized PlatformDR getInstance() {
        if (instance == null) {
            instance = new PlatformDR();
        }
        return instance;
    }

    private PlatformDR() {
    }
}
