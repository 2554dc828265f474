/*
 * Holds a message bundle key, its arguments and a cause, and turns them into the message text for
 * GwlmException.
 */
package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;
import com.hp.gwlm.util.Utils;

import java.io.Serializable;

public class GwlmExceptionUtil implements GwlmCatMsg, Serializable {

	private BundleKey messageKey;
	private Object[] args;
	private Throwable cause;
	
	private static final long serialVersionUID = -2508830584367388110L;
	

	GwlmExceptionUtil(BundleKey messageKey, Object[] args, Throwable cause) {
		this.messageKey = messageKey;
		this.args = args;
		this.cause = cause;
	}

	String getLocalizedMessage() {
		// Without a key, the text falls back to the cause's toString, or to null when there is no
		// cause either.
		if(null == messageKey) {
			return null == cause ? null : cause.toString();
		}
		return Utils.getMessageText(this);
	}

	String getMessage() {
		return getLocalizedMessage();
	}

	public Object[] getArgs() {
		return args;
	}

	public BundleKey getKey() {
		return messageKey;
	}
}
