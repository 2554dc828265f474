/*
 * Signals a missing platform command; its path is the only message argument.
 */
package com.hp.gwlm.common;

public class NoSuchCommandPlatformException extends PlatformException {

   public NoSuchCommandPlatformException(String path) {
        super(MessageKey.PLATFORM_COMMAND_NOT_FOUND, new Object[]{path});
    }
}
