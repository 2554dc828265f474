/*
 * Simulated license check: a lazily created singleton whose checkLicense validates its arguments,
 * then reports status 0 and an unrestricted-license message for any non-null host name.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformLTUInf;

public final class PlatformLTU implements PlatformLTUInf {
	private static PlatformLTU instance;

	static synchronized PlatformLTU getInstance() {
        if (instance == null) {
        	instance = new PlatformLTU();
        }
        return instance;
    }
	
	private PlatformLTU() {}

    public String checkLicense(String hostname, int[] status) throws PlatformException {
        // The array length is checked before the host name, so an empty status array with a null
        // host name raises SimException rather than NullPointerException.
        if (status.length < 1) {
            throw new SimException("status array too small");
        }

        if (hostname == null) {
            throw new NullPointerException("path is null");
        }
        status[0] = 0;
        return "License is unrestricted";
    }
}
