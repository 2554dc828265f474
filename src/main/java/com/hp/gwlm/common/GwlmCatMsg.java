package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;

/**
 * A catalog message: a key of the message catalog together with the
 * arguments that fill in its text (see Utils.getMessageText(GwlmCatMsg)).
 * GwlmException and its subclasses carry their message this way, so that
 * an error can be passed on with its original message.
 */
public interface GwlmCatMsg {

    /**
     * @return the key of the message in the message catalog
     */
    public BundleKey getKey();

    /**
     * @return the arguments of the message, or null
     */
    public Object[] getArgs();
}
