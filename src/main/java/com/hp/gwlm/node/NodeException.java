package com.hp.gwlm.node;

import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.util.BundleKey;

/**
* Instances of this class indicate an error within the node process.
*/
public class NodeException extends com.hp.gwlm.common.GwlmException {

   /**
   * Constructor
   *
   * @param key A messsage key.
   * @param arguments Arguments to construct a localized message.
   *
   * @see GwlmException#GwlmException(BundleKey,Object[])
   */
   public NodeException(BundleKey key, Object[] arguments) {
      super(key, arguments);
   }

   /**
   * Constructor
   *
   * @param key A messsage key.
   * @param arguments Arguments to construct a localized message.
   * @param cause Throwable that forced this exception to be thrown.
   *
   * @see GwlmException#GwlmException(BundleKey,Object[],Throwable)
   */
   public NodeException(BundleKey key, Object[] arguments, Throwable cause) {
      super(key, arguments, cause);
   }

   /**
   * Constructor
   *
   * @param error A catalog message for initialization; it also becomes the cause.
   */
   public NodeException(GwlmCatMsg error) {
      // The catalog message is also passed as the cause, so it must be a Throwable at runtime or
      // the cast throws ClassCastException.
      this(error.getKey(), error.getArgs(), (Throwable) error);
   }

   /**
   * Constructor
   *
   * @param cause Throwable that forced this exception to be thrown.
   *
   * @see GwlmException#GwlmException(BundleKey,Object[],Throwable)
   */
   public NodeException(Throwable cause) {
      // No key or arguments are set; only the cause carries information.
      super(null, null, cause);
   }

}
