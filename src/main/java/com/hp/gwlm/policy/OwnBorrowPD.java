/*
 * Builds an OwnBorrow utilization policy by filling the inherited descriptor fields. PDFactory's
 * reflective create reaches the five-argument constructor for {name, type, min, owned, max}, and
 * its typed create uses the nine-argument one.
 */
package com.hp.gwlm.policy;

import com.hp.gwlm.common.BasicResource;

class OwnBorrowPD extends BaseUtilizationPD {

	static final BasicResource DEFAULT_RATE = new BasicResource(0.0, 0.0);

	static final String DEFAULT_INPUT = "_Utilization_";
	
	private static final long serialVersionUID = 4306403145741484063L;

	/*
	 * this constructor is intended to be used by the PDFactory only
	 */
	OwnBorrowPD(String name, String type, BasicResource minimum,
			BasicResource owned, BasicResource maximum) {
		this.name = name;
		this.type = type;
		this.owned = owned;
		this.minimum = minimum;
		this.maximum = maximum;
		// Weight copies owned, so a policy owning 0.25 CPU also gets weight 0.25.
		this.weight = owned;
		this.target = DEFAULT_TARGET;
		this.dataInput = DEFAULT_INPUT;
		this.convergenceRate = DEFAULT_RATE;
	}

	/*
	 * this constructor takes all fields of the PD except the data input
	 */
	OwnBorrowPD(String name, String type, Integer priority, BasicResource min,
			BasicResource owned, BasicResource max, BasicResource weight, BasicResource target,
			BasicResource convergenceRate) {
		this.name = name;
		this.type = type;
		this.priority = priority;
		this.minimum = min;
		this.maximum = max;
		this.owned = owned;
		this.weight = weight;
		this.target = target;
		this.convergenceRate = convergenceRate;
		// The data input is always DEFAULT_INPUT; PDFactory's dataInput argument never reaches
		// this class.
		this.dataInput = DEFAULT_INPUT;
	}
	
}
