package com.hp.gwlm.policy;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.util.Utils;

import java.util.HashMap;

class CustomPD extends PolicyDescriptor {

	private static final long serialVersionUID = -8945841787369753473L;

	/**
	 * this constructor is intended to be used exclusively within the package
	 * and is access control consistent with this intent.
	 * 
	 */
	CustomPD(String name, String type, Integer priority, BasicResource min,
			BasicResource owned, BasicResource max, BasicResource weight, BasicResource target,
			BasicResource convergenceRate, String dataInput) {
		this.name = name;
		this.type = type;
		this.priority = priority;
		this.minimum = min;
		this.owned = owned;
		this.maximum = max;
		this.weight = weight;
		this.target = target;
		this.convergenceRate = new BasicResource(convergenceRate);
		this.dataInput = dataInput;
	}

	/**
	 * Takes the data input and the proportionality of each resource type as maps
	 */
	CustomPD(String name, String type, Integer priority, BasicResource min,
			BasicResource owned, BasicResource max, BasicResource weight, BasicResource target,
			BasicResource convergenceRate, HashMap dataInput,
			HashMap proportionalities) {
		this.name = name;
		this.type = type;
		this.priority = priority;
		this.minimum = min;
		this.owned = owned;
		this.maximum = max;
		this.weight = weight;
		this.target = target;
		// The stored rate is the absolute rate, negated for each resource marked "Inverse". The
		// caller's sign is therefore never kept.
		this.convergenceRate = setConvergenceRate(convergenceRate,
				proportionalities);
		// Only the "CPU" entry of the data input map is kept; other keys are ignored. If there is
		// no "CPU" key, the data input is null.
		this.dataInput = (String) dataInput.get("CPU");
	}
	
	CustomPD(String name, String type, BasicResource target,
			HashMap dataInput, HashMap proportionalities) {
		this.name = name;
		this.type = type;
		this.target = target;
		convergenceRate = setConvergenceRate(convergenceRate,
				proportionalities);
		this.dataInput = (String) dataInput.get("CPU");
	}

	/**
	 * Returns the absolute convergence rate, negated for each resource type
	 * whose proportionality is "Inverse"
	 */
	private BasicResource setConvergenceRate(BasicResource convergenceRate,
			HashMap proportionalities) {
		// Taking the absolute value first makes the sign depend only on proportionality. For
		// example, 0.5 and -0.5 both become -0.5 when the type is "Inverse", and 0.5 otherwise.
		BasicResource rate = BasicResource.abs(convergenceRate);
		String[] tmpStr = BasicResource.listTypes();
		for (int i = 0; i < tmpStr.length; i++) {
			String tmpVal = (String) proportionalities.get(tmpStr[i]);
			// Resource types missing from the map keep the positive rate.
			if (tmpVal != null) {
				// An invalid value throws at once, so no PD is built and later types are not
				// examined.
				if (!isValidProportionality(tmpVal)) {
					throw new IllegalArgumentException(Utils
							.getMessageText(MessageKey.INVALID_POLICY_METRIC_RESPONSE,
									new Object[] {tmpVal}));
				}
				// The match is exact and case-sensitive.
				if (tmpVal.equals("Inverse")) {
					rate.put(tmpStr[i], -rate.get(tmpStr[i]));
				}
			}
		}
		return rate;
	}

	/**
	 * Returns a data label for use in plots
	 */
	public String getTargetDataLabel() {
		return "Target";
	}
	
	/**
	 * Returns a data label for use in plots
	 */
	public String getReadingDataLabel() {
		return "Reading";
	}
	
	/**
	 * Returns a data label for use in plots
	 */
	public String getTargetAxisLabel() {
		return "Metric Value";
	}

	/**
     * Returns a data label for use in plots
     */
    public final String getDataInputDataLabel() {
        return "Metric";
    }
}
