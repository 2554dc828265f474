/*
 * Storage-layer exception passed to GwlmException as a message key plus arguments: a plain string
 * becomes the single argument of STORAGE_EXCEPTION, and a bare key passes null arguments.
 */
package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

/**
 * Definition of an exception for the DAO objects.
 */
public class DAOException extends GwlmException {

    public DAOException(String message) {
        super(MessageKey.STORAGE_EXCEPTION, new Object[] { message });
    }

    public DAOException(MessageKey message) {
        super(message, null);
    }

    public DAOException(MessageKey message, Object[] arguments) {
        super(message, arguments);
    }

}
