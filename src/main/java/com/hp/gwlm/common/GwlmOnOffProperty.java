package com.hp.gwlm.common;

import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.IOException;

/**
 * Reads a GWLM on/off property and
 * warns about invalid property values. 
 *
 */
public abstract class GwlmOnOffProperty{

	private final String domain;
	private final String propName;
	private final boolean defaultValue;
	

	/**
	 * Creates a Gwlm boolean property.
	 * @param domain the GWLM properties domain (i.e. agent, broker).
	 * @param propName the GWLM property name.
	 * @param defaultValue the GWLM property default value.
	 */
	public GwlmOnOffProperty(String domain, String propName, boolean defaultValue) {
		this.domain = domain;
		this.propName = propName;
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Returns the current value.
	 * @return the new boolean property value.
	 */
	public boolean getValue() {
		try {
			String val = Utils.getGwlmProperty(domain, propName);
			if(null == val) {
				return defaultValue;
			}
			if(val.equalsIgnoreCase("off")) {
				return false;
			}
			if(val.equalsIgnoreCase("on")) {
				return true;
			}
			Log.warning(Utils.getMessageText(MessageKey.INVALID_PROP_VALUE_USE_DEFAULT, null));
			return defaultValue;
		} catch (IOException e) {
			return defaultValue;
		}
	}
	
	
	/**
	 * Returns the name of this property.
	 * @return the name of this property.
	 */
	public String getName() {
		return propName;
	}
	
	/**
	 * Returns the default value of this property.
	 * @return the default value of this property.
	 */
	public boolean getDefault() {
		return defaultValue;
	}
}
