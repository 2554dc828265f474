package com.hp.gwlm.repository;

import com.hp.gwlm.common.MessageKey;

/**
 * An exception that indicates that the provided name was not found within the repository.
 */
public class NameNotFoundException extends ConfigException {

    public NameNotFoundException(String name) {
    	// The name is the only argument of the REPOSITORY_NAME_NOT_FOUND message.
    	super(MessageKey.REPOSITORY_NAME_NOT_FOUND, new Object[] {name});
    }
}
