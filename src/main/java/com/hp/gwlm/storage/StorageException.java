/*
 * Storage-layer GwlmException built either from a message key with optional arguments, or by
 * wrapping a lower-level exception with no key.
 */
package com.hp.gwlm.storage;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

public class StorageException extends GwlmException {
    
    public StorageException(Exception e) {
        super(null, null, e);
    }
    
    public StorageException(MessageKey messageKey) {
        super(messageKey, null);
    }

    public StorageException(MessageKey messageKey, Object[] args) {
        super(messageKey, args);
    }
}
