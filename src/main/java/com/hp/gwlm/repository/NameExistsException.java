package com.hp.gwlm.repository;

import com.hp.gwlm.common.MessageKey;

/**
 * An exception that indicates that the provided name already exists within the repository.
 */
public class NameExistsException extends ConfigException {

    public NameExistsException(String name) {
        // The name is the only argument of the REPOSITORY_NAME_EXISTS message.
        super(MessageKey.REPOSITORY_NAME_EXISTS, new Object[] {name});
    }
}
