package com.hp.gwlm.policy;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;

/**
 * Abstract base class for utilization policy descriptors (which include 
 * Utilization and OwnBorrow)
 */
abstract class BaseUtilizationPD extends PolicyDescriptor {
	
	/**
	 * Default target utilization of 75 for the first resource and 0 for the second. Validate
	 * rejects CPU targets above 100 and warns at 99 or more.
	 */
	static final BasicResource DEFAULT_TARGET = new BasicResource(75.0, 0.0);
	
	private static final long serialVersionUID = -7330058529979464697L;

	/**
	 * Returns a data label for use in plots
	 */
	public String getTargetDataLabel() {
		return "Target Utilization";
	}
	
	/**
	 * Returns a data label for use in plots
	 */
	public String getReadingDataLabel() {
		return "Measured Utilization";
	}
	
	/**
	 * Returns a data label for use in plots
	 */
	public String getTargetAxisLabel() {
		return "% Utilization";
	}
}
