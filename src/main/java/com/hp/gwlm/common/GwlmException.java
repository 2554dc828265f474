/*
 * Checked exception whose message text, arguments and key all come from a GwlmExceptionUtil that
 * each constructor builds from a bundle key, arguments and the cause.
 */
package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;

public class GwlmException extends Exception implements GwlmCatMsg {

	private GwlmExceptionUtil xUtil;
	
	private static final long serialVersionUID = 8896749036393573966L;
	
	public GwlmException(BundleKey messageKey) {
		xUtil = new GwlmExceptionUtil(messageKey, new Object[]{}, getCause());
	}

	public GwlmException(BundleKey messageKey, Object[] args) {
		xUtil = new GwlmExceptionUtil(messageKey, args, getCause());
	}
	
	
	public GwlmException(BundleKey messageKey, Object[] args, Throwable cause) {
		// initCause must run before the helper is built so that getCause() passes on the real
		// cause; the other constructors pass null.
		initCause(cause);
		xUtil = new GwlmExceptionUtil(messageKey, args, getCause());
	}

	
	public String getLocalizedMessage() {
		return xUtil.getLocalizedMessage();
	}

	public String getMessage() {
		return xUtil.getMessage();
	}

	public Object[] getArgs() {
		return xUtil.getArgs();
	}

	public BundleKey getKey() {
		return xUtil.getKey();
	}
}
