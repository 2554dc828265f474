/*
 * Localized exception that names an unsupported container type through the UNSUPP_CONTAINER
 * message key.
 */
package com.hp.gwlm.container;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

/**
 * Thrown for an unsupported container type.
 * 
 */
public class UnsupportedContainerException extends GwlmException
{
    public UnsupportedContainerException(String name) { super(MessageKey.UNSUPP_CONTAINER, new Object[]{name}); }
}
