package com.hp.gwlm.ui.monitor;

import com.hp.gwlm.ui.MxUtils;
import com.hp.gwlm.util.Utils;

/**
 * Row data for the workloads table of the real-time monitor: a workload
 * with its policy, host, compartment type, shared resource domain and
 * mode, and the last sample's CPU utilization and allocation, as
 * Monitor.updateWorkloadData builds them.
 */

public class WorkloadRD {

	// The field names
	private String policyType;
	private String wkldName;
	private String srdName;
	private String policyName;
	private String hostname;
	private String context;
	private String cntrlMode;
	private double curUtil;
	private double curAlloc;

	/**
	 * pType must not be null, because getCurAlloc calls equals on it; type is stored as the
	 * compartment type and cont as the control mode.
	 */
	public WorkloadRD(String pType, String work, String srd, String policy, String host,
			String type, String cont, double util, double alloc) {
		policyType = pType;
		wkldName = work;
		srdName = srd;
		policyName = policy;
		hostname = host;
		context = type;
		cntrlMode = cont;
		curUtil = util;
		curAlloc = alloc;
	}

	public Object getWkldName () {
		return wkldName;
	}

	public Object getSRDName () {
		return srdName;
	}

	public Object getPolicyName () {
		return policyName;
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

	/**
	 * CPU utilization of the compartment, in percent.
	 */
	public Object getCurUtil () {
		// Shown as a percentage with two decimals whatever the policy type.
		return MxUtils.makeMxTag(Utils.customFormat("##0.00", curUtil) + "%");
	}

	/**
	 * CPU value the policy reads (Monitor gives the policy's reading):
	 * CPUs for a fixed policy, the plain metric value for a custom one,
	 * a percentage otherwise.
	 */
	public Object getCurAlloc () {
		String postfix = "%";
		String format = "##0.00";

		// Custom values are shown unrounded and without a unit, e.g. 0.1 gives "0.1".
		if (policyType.equals("Custom")) {
			return MxUtils.makeMxTag(Double.toString(curAlloc));
		}

		// Fixed policies count CPUs: one fractional digit and " CPU" in place of "%".
		if (policyType.equals("Fixed")) {
			postfix = " CPU";
			format = "##.#";
		}

		return MxUtils.makeMxTag(Utils.customFormat(format, curAlloc) + postfix);
	}
}
