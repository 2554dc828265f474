package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

import java.util.HashMap;

/**
 * For each resource type the order is initForResourceAllocation, then allocateResource and the
 * deserving queries, then finishResourceAllocation. updateAllocationMap follows at least one pass.
 * Chunk amounts are counts of the current resource's granularity.
 */
interface ArbiterInfoMgr {
    // ====== Get immutable data =====================
    /**
     * Returns the id of this container ( tree nodes hold Longs, not longs )
     */
    public long getNodeId();
    /**
     * Returns the NativeId of this container
     * Used when resources are shared between containers ( ie. borrow/lending )
     */
    public String getNodeNativeID();
    /**
     * Returns the id of our parent container
     */
    public String getNodeParentID();
    /**
     * Returns the type of this container
     */
    public String getNodeType();
    /**
     * Returns the hostname of this container
     * Used when resources are shared between containers ( ie. borrow/lending )
     */
    public String getNodeHostName();
    /**
     * Discovers if this node is a parent of this other Mgr
     */
    public boolean isParentOf( ArbiterInfoMgr other );
    /**
     * Returns the total resources of this container
     */
    public BasicResource getSize();

    // ====== resource allocation implementation ==========
    /**
     * Called from ArbiterTree to setup for resource allocation
     */
    public void initForResourceAllocation( String resourceType );
    /**
     * Called to fully offer this resource from the layer above
     */
    public long allocateResource( long offered );
    /**
     * Called from ArbiterTree to finish allocation on this resource
     */
    public void finishResourceAllocation();
    /**
     * Produces an allocation map
     */
    public void updateAllocationMap( HashMap allocations );

    // ====== arbiter utility requests ===================
    /**
     * Returns the most deserving request of this neighbor and us
     */
    public ArbiterInfoMgr whichIsMoreDeserving( ArbiterInfoMgr other );
    /**
     * Returns true if this node's request is more deserving than the given priority and weight ratio
     */
    public boolean isMoreDeservingThan( int priority, double weightRatio );
    /**
     * Returns a posative value of any unsatisfied requests
     */
    public long getUnsatisfiedRequest( int requiredPriority );

    // ====== debug information ============================
    /**
     * Returns the maximum allocation for this node
     */
    public long getCurrentMaximum();
    /**
     * Returns the current allocation
     */
    public long getCurrentAllocation();
    /**
     * Returns the biggest request for this node and resource
     */
    public long getCurrentRequest();
    /**
     * Returns priority of current Request
     */
    public int getReqPriority();
    /**
     * Returns the current ratio of allocation to current weight
     */
    public double getReqWeightRatio();

    // ====== chunked resource granularity information =========
    /**
     * Returns the granularity of current resource type
     */
    public double getCurrentGranularity();
    /**
     * Sets the granularity of the resource type now being allocated, so initForResourceAllocation
     * must come first.
     */
    public void setCurrentGranularity( double g );
    /**
     * Converts a Resource amount value to a Chunk amount
     * This is accurate when multiplied by their granularity
     */
    public long toChunks( double amount );
    /**
     * Returns the multiplier between our chunks and their chunks
     * This value is the amount of our chunks to theirs ( not vice versa )
     * Multiply this value by our chunks to get their chunks
     * Multiply this value by their chunks to get our chunks
     */
    public long getChunkMultiplier( ArbiterInfoMgr other );
}
