/*
 * Signals a property failure as a message key plus arguments, optionally chained to an underlying
 * cause.
 */
package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;

public class PropertyException extends GwlmException {

   public PropertyException(BundleKey msg, Object[] args) {
        super(msg, args);
    }

   public PropertyException(BundleKey msg, Object[] args, Throwable cause) {
       super(msg, args, cause);
    }
}
