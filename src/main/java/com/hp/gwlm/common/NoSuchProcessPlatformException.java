/*
 * Signals a missing process; the caller's text goes out as an unlocalized message argument.
 */
package com.hp.gwlm.common;

public class NoSuchProcessPlatformException extends PlatformException {

   public NoSuchProcessPlatformException(String msg) {
        super(MessageKey.UNLOCALIZED_MSG, new Object[] {msg});
    }

}
