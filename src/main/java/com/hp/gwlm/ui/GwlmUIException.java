package com.hp.gwlm.ui;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

/**
 * Exception which may be thrown by code in this package.  This 
 * exception has been defined so that the code which handles it can
 * easily determine if a particular exception is 'expected'
 * or if it was truly unexpected (e.g., a RuntimeException
 * caused by some bug).
 */
public class GwlmUIException extends GwlmException {

  /**
   * Creates the exception from plain message text, using
   * MessageKey.GUI_TEMPLATE_ERROR as the message key.
   */
  public GwlmUIException(String msg) {
    // Plain text becomes the single argument of the GUI_TEMPLATE_ERROR message.
    super(MessageKey.GUI_TEMPLATE_ERROR, new Object[]{msg});
  }

  /**
   * Creates the exception from an already formatted HTML
   * message, using MessageKey.GUI_TEMPLATE_EXCEPTION as the
   * message key.
   */
  public GwlmUIException(GwlmUIMsg msg) {
    // The encoded HTML of msg is passed as it is; a null msg throws NullPointerException.
    super(MessageKey.GUI_TEMPLATE_EXCEPTION, new Object[] {msg.getMessage()});
  }

}
