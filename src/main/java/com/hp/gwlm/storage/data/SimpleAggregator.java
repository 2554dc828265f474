package com.hp.gwlm.storage.data;

import com.hp.gwlm.common.BasicResource;

/**
 * This class is used to implement simple averaging on the datastore.
 * It sums the given resources with BasicResource.sum and divides the sum
 * by their count.
 */
public class SimpleAggregator implements Aggregator {

	/**
	 * Constructor for SimpleAggregator.
	 */
	public SimpleAggregator() {
		super();
	}

	/**
	 * 
     * Given an array of BasicResource, this method returns the average of those 
     * basic resource instances.
	 * 
	 * @param resources array of resource transports that are to be averaged
	 * 
	 * @return the average of the multiple resources supplied
	 * 
     * @see com.hp.gwlm.storage.data.Aggregator#aggregate(BasicResource[])
	 */
	public BasicResource aggregate(BasicResource[] resources) {

		// Start from an empty resource and add each element; three inputs are summed, then divided
		// by BasicResource(3, 3). For an empty array the divisor is built from zero.
		BasicResource average = new BasicResource();
		for (int i = 0; i < resources.length; i++) {
			average = average.sum(resources[i]);
		}
		return average.divideBy(new BasicResource(resources.length, resources.length));
	}

}
