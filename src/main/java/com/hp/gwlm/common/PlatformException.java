/*
 * Carries a message key and arguments for a failed platform operation, plus an exit status that
 * stays 0 unless the three-argument constructor sets it.
 */
package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;

public class PlatformException extends GwlmException
                               implements GwlmCatMsg {

    private int exitStatus = 0;

    public PlatformException(BundleKey msg, Object[] args) {
        super(msg, args);
    }

    public PlatformException(BundleKey msg, Object[] args, int exitStatus) {
        super(msg, args);
        this.exitStatus = exitStatus;
    }

    public int getExitStatus() {
        return exitStatus;
    }

    /**
     * Exit status stays 0 here; the cause is attached afterwards through initCause.
     */
    public PlatformException(BundleKey message, Object[] objects, Throwable cause) {
        this(message, objects);
        this.initCause(cause);
    }
}
