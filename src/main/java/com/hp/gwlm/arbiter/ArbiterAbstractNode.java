package com.hp.gwlm.arbiter;

import java.util.HashMap;

abstract class ArbiterAbstractNode implements ArbiterNodeMgr {
    protected ArbiterInfoMgr info;
    
    public ArbiterInfoMgr getNodeInfo() {
        return this.info;
    }
    
    public long getNodeId() {
        return getNodeInfo().getNodeId();
    }
    
    /**
     * Boxes the id; like getNodeId, this fails if the node has no info.
     */
    public Long getNodeIdObj() {
        return new Long(getNodeId());
    }
    
    /**
     * Check whether this node's info is a parent of the given node's info.
     * @param other
     * @return false if this node has no info
     */
    public boolean isParentContainerOf(ArbiterNodeMgr other) {
        return (this.info != null) ? 
                this.info.isParentOf(other.getNodeInfo()) : false;
    }
    
    public abstract void initForResourceAllocation(String containerName);
    public void finishResourceAllocation() {
        this.info.finishResourceAllocation();
    }
    
    public abstract long allocateResource(long amount);
    
    /**
     * Which is more deserving of the next resource: this node or the
     * given one?  Returns null if neither is.
     * @param other
     * @return
     */
    public abstract ArbiterNodeMgr whichIsMoreDeserving(ArbiterNodeMgr other);
    
    public void updateAllocationMap(HashMap map) {
        getNodeInfo().updateAllocationMap(map);
    }
    /**
     * Nodes without children keep no cached choice, so there is nothing to clear.
     */
    public void clearMostDeservingChild() {
        /* default no-op */
    }
    /**
     * Nodes without children return null here, not an empty array.
     */
    public ArbiterNodeMgr[] getChildNodes() {
        return null;
    }
}
