/*
 * Reports VSE repository failures as a GwlmException, either with a wrapped exception's message as
 * the sole argument of VSE_EMPTY_MESSAGE or with a bare message key and no arguments.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

public class VSERepositoryException extends GwlmException {

    public VSERepositoryException(Exception e){
        super(MessageKey.VSE_EMPTY_MESSAGE, new Object[] {e.getMessage()});
    }

    public VSERepositoryException(MessageKey key){
        super(key, null);
    }
    
}
