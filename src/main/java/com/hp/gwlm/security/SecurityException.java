package com.hp.gwlm.security;

import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.util.BundleKey;

/**
 * Thrown by Security when a remote object can not be bound or looked up
 * because the security settings (such as the port of the registry) are
 * not valid.
 */
public class SecurityException extends GwlmException {

    /**
     * Fixed so serialized forms stay compatible across builds of this class.
     */
    private static final long serialVersionUID = -4410283165092736913L;

    public SecurityException(BundleKey key, Object[] args) {
        super(key, args);
    }

    public SecurityException(BundleKey key, Object[] args, Throwable cause) {
        super(key, args, cause);
    }

    /**
     * @param error a catalog message; it also becomes the cause.
     */
    public SecurityException(GwlmCatMsg error) {
        // The cast selects the cause-taking constructor; it throws ClassCastException if error is
        // not a Throwable at run time.
        this(error.getKey(), error.getArgs(), (Throwable) error);
    }
}
