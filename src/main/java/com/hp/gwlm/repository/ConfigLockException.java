/*
 * ConfigException for lock problems, thrown when the repository lock is held elsewhere, not held,
 * or owned by another session.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.MessageKey;

public class ConfigLockException extends ConfigException {
    public ConfigLockException(MessageKey key) {
        super(key, (Object[]) null);
    }

    public ConfigLockException(MessageKey key, Object[] message_args) {
        super(key, message_args);
    }
}
