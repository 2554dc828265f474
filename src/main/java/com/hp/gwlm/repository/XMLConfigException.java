/*
 * Reports XML configuration failures as a GwlmException that carries a message bundle key, its
 * arguments and, optionally, a cause.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.util.BundleKey;

public class XMLConfigException extends GwlmException {

    public XMLConfigException(BundleKey key, Object[] args) {
        super (key, args);
    }

    public XMLConfigException(BundleKey key, Object[] args, Throwable t) {
        super (key, args, t);
    }

    /**
     * convenience type conversion method
     */
    public XMLConfigException(GwlmException e) {
        // Copies the given exception's key and arguments so the message text stays the same, and
        // keeps that exception as the cause.
        super (e.getKey(), e.getArgs(), e);
    }

}
