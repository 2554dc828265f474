/*
 * Platform error that passes a raw message as its only message argument.
 */
package com.hp.gwlm.common;

public class JniPlatformException extends PlatformException {

    public JniPlatformException(String msg) {
        super(MessageKey.UNLOCALIZED_MSG, new Object[]{msg});
    }

}
