package com.hp.gwlm.common;

import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.IOException;

/**
 * Reads a GWLM long property and
 * warns about invalid property values. 
 *
 */
public abstract class GwlmLongProperty {

	private final String domain;
	private final String propName;
	private final long defaultValue;
	

	/**
	 * Creates a Gwlm long property.
	 * @param domain the GWLM properties domain (i.e. agent, broker).
	 * @param propName the GWLM property name.
	 * @param defaultValue the GWLM property default value.
	 */
	public GwlmLongProperty(String domain, String propName, long defaultValue) {
		this.domain = domain;
		this.propName = propName;
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Returns the current value.
	 * @return the new long property value.
	 */
	public long getValue() {
		long longValue;
		try {
			String strVal = Utils.getGwlmProperty(domain, propName);
			if((null == strVal)) {
				longValue = defaultValue;
			}
			else { //detect invalid property value issue. For instance, non-number value. 
				try {
					// Long.valueOf does not trim, so " 12" fails, as do values outside the long
					// range. Both end in the warning path, while "12" gives 12.
					longValue = Long.valueOf(strVal).longValue();
				}
				catch(NumberFormatException nfe) {
					Log.warning(Utils.getMessageText(MessageKey.INVALID_PROPERTY_VALUE, new Object[]{propName, strVal}));
					longValue = defaultValue;
				}
			}
		}
		catch (IOException e) {
			longValue = defaultValue;
		}
		return longValue;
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
	public long getDefault() {
		return defaultValue;
	}
}
