package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

import java.util.HashMap;

/**
 * ArbiterTree specific methods
 *
 */
interface ArbiterNodeMgr {
    /**
     *  Called by recovery to do reconnect insertion
     *  Called by structural methods to insert us into the subtree
     *  Other performs our insertion, or returns false
     */
    public boolean insertNode( ArbiterNodeMgr other );
    /**
     * Discovers if this node is the parent to this other node
     */
    public boolean isParentContainerOf( ArbiterNodeMgr container );
    /**
     * Get the info node for this arbiter node
     */
    public ArbiterInfoMgr getNodeInfo();
    /**
     * Public handle to ttnode
     */
    public long getNodeId();
    /**
     * Public handle to ttnode
     */
    public Long getNodeIdObj();
    /**
     * Returns the totalSize of all resources in this subtree
     */
    public BasicResource getSize();
    /**
     * Init for resource allocation
     */
    public void initForResourceAllocation( String resourceType );
    /**
     * Finish resource allocation for this level
     */
    public void finishResourceAllocation();
    /**
     * Allocate from these resources
     */
    public long allocateResource( long amount );
    /**
     * Creates allocation map for a node
     */
    public void updateAllocationMap( HashMap allocations );
    /**
     * Get the unsatisfied requests for this priority level (recursive)
     */
    public long getUnsatisfiedRequests( int priority );
    /**
     * Returns the node that is more deserving of the two
     */
    public ArbiterNodeMgr whichIsMoreDeserving( ArbiterNodeMgr other );
    /**
     * Moves down the spine of the inequality--based on most suffering
     */
    public ArbiterNodeMgr getMostDeservingLeaf();
    /**
     * Clears the cached most deserving child
     */
    public void clearMostDeservingChild();
    /**
     * Gets the child nodes of these utility nodes
     */
    public ArbiterNodeMgr[] getChildNodes();
}
