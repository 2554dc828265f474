package com.hp.gwlm.platform.linux;

import com.hp.gwlm.platform.UnixLTU;

/**
 * Linux Systems LTU Platform
 */

public final class PlatformLTU extends UnixLTU {

    // PlatformLTU supported on this platform
    static {
        // Loaded once when the class initializes. If the library cannot be loaded, first use of
        // the class fails.
        System.loadLibrary(LinuxUtil.SHLIB_NAME);
    }

    private static PlatformLTU instance;

    // prevent outside instantiation
    static synchronized PlatformLTU getInstance() {
        if (instance == null) {
            instance = new PlatformLTU();
        }
        return instance;
    }

    private PlatformLTU() {
    }
}
