/*
 * Repository failure type, built either around a caught exception with no message key, or from a
 * message key with optional arguments.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

public class ConfigException extends GwlmException {
    public ConfigException(Exception inner) {
        super(null, null, inner);
    }

    public ConfigException(MessageKey key) {
        super(key, (Object[]) null);
    }

    public ConfigException(MessageKey key, Object[] message_args) {
        super(key, message_args);
    }
}
