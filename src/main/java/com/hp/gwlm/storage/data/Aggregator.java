package com.hp.gwlm.storage.data;

import com.hp.gwlm.common.BasicResource;

/**
 * A method of combining several samples of a resource into one, used by
 * DataAggregator (e.g. SimpleAggregator, which averages them).
 */
public interface Aggregator {

    /**
     * @param resources the samples to combine
     * @return the combined resource
     */
    public BasicResource aggregate(BasicResource[] resources);
}
