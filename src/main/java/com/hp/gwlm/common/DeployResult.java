package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.List;

/**
 * Class used to return results of a step in the
 * deploy process to the next step.
 *
 */
public class DeployResult implements Serializable {
    private final ResourceDomainDescriptor deployedRDD;
    private final List deployWarnings;

    private static final long serialVersionUID = 1000670295720615528L;
	
    public DeployResult(ResourceDomainDescriptor deployedRDD, List deployWarnings) {
		this.deployedRDD = deployedRDD;
		this.deployWarnings = deployWarnings;
	}
		
	public ResourceDomainDescriptor getRDD() {
		return deployedRDD;
	}
	/**
	 * Returns null, not an empty array, when no warning list was given. Every element must be a
	 * String, or toArray throws ArrayStoreException.
	 */
	public String[] getWarnings() {
		if(null == this.deployWarnings)
			return null;

		return (String[]) this.deployWarnings.toArray( new String[ 0 ] );
    }
}
