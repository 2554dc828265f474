/*
 * Holds one row of the policy-workloads table. The constructor stores the values and the getters
 * return them, with the three CPU figures formatted as text and wrapped by MxUtils.makeMxTag.
 */
package com.hp.gwlm.ui.monitor;

import com.hp.gwlm.ui.MxUtils;
import com.hp.gwlm.util.Utils;

/**
 * Row data for the policy-workloads table.
 */

public class PolicyWorkloadsRD {
	
	// The field names
	private String policyType;
	private String wkldName;
	private String srdName;
	private String hostname;
	private String context;
	private String cntrlMode;
	private double curAlloc;
	private double curRequest;
	private double curUtil;

	public PolicyWorkloadsRD(String pType, String work, String srd, String host, String type, 
			String cont, double alloc, double req, double util) {
		policyType = pType;
		wkldName = work;
		srdName = srd;
		hostname = host;
		context = type;
		cntrlMode = cont;
		curAlloc = alloc;
		curRequest = req;
		curUtil = util;
	}
	
	public Object getWkldName () {
		return wkldName;
	}

	public Object getSRDName () {
		return srdName;
	}
	
	public Object getHostname () {
		return hostname;
	}
	
	public Object getType () {
		return context;
	}
	
	public Object getCntrlMode () {
		return cntrlMode;
	}
	
	public Object getCurAlloc () {
		// Allocation and request always use one-decimal formatting with a CPU suffix, whatever the
		// policy type.
		String ca = new String(Utils.customFormat("##.#", curAlloc) + " CPU");
		return MxUtils.makeMxTag(ca);
	}
	
	public Object getCurRequest () {
		String cr = new String(Utils.customFormat("##.#", curRequest) + " CPU");
		return MxUtils.makeMxTag(cr);
	}
	
	public Object getCurUtil () {
		String postfix = "%";
		String format = "##0.00";
		
		// Custom policies show the raw number unformatted. Fixed policies use one decimal with a
		// CPU suffix, and every other type uses two decimals with a percent sign.
		if (policyType.equals("Custom")) {
			return MxUtils.makeMxTag(Double.toString(curUtil));
		} 
		
		if (policyType.equals("Fixed")) {
			postfix = " CPU";
			format = "##.#";
		}
		
		return MxUtils.makeMxTag(Utils.customFormat(format, curUtil) + postfix);
	}
}
