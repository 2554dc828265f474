package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;

/**
 * A platform exception for the simulator carrying an unlocalized error message.
 */

class SimException extends PlatformException {

  public SimException(String message) {
    // The text becomes the only argument of UNLOCALIZED_MSG, so it is shown as written,
    // untranslated.
    super(MessageKey.UNLOCALIZED_MSG, new Object[] { message });
  }

  public SimException(String message, Throwable e) {
    super(MessageKey.UNLOCALIZED_MSG, new Object[] { message }, e);
  }
  
}
