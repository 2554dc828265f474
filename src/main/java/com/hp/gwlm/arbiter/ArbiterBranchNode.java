package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A node of the arbiter tree that has child nodes and distributes its
 * allocation among them.
 */
class ArbiterBranchNode extends ArbiterAbstractNode implements ArbiterNodeMgr {
    
    private ArrayList nodeList=null; // not all are branches
    private long childChunkMultiplier=0;
    private long currentMaximum=0;
    private double childChunkMultiplierAsDouble=0;
    private ArbiterNodeMgr mostDeservingChild = null; // not all are branches
    
    ArrayList getNodeList() {
        return this.nodeList;
    }
    
    public ArbiterNodeMgr[] getChildNodes() {
        ArbiterNodeMgr nodes[] = new ArbiterNodeMgr[nodeList.size()];
        nodes = (ArbiterNodeMgr[])nodeList.toArray(nodes);
        return nodes;
    }
    
    protected void addNode(ArbiterNodeMgr node) {
        this.nodeList.add(node);
    }
    
    /**
     * Insert the given node into the correct position in this 
     * container, or into a child container.  If this node's info is the
     * parent of the given node's info, it belongs in this node's list of
     * children.  Otherwise, it belongs in one of this node's children.
     * @param node
     * @return true if the node was inserted
     */
    public boolean insertNode(ArbiterNodeMgr node) {
        boolean inserted = false;
        boolean belongsHere = false;
        if (this.isParentContainerOf(node)) {
            belongsHere = true;
        } else {
            // drill down further
            Iterator i = this.nodeList.iterator();
            // Child order decides placement: the first child that accepts the node keeps it, and
            // false means no container in this subtree took it.
            while(i.hasNext() && ! inserted) {
                ArbiterNodeMgr child = (ArbiterNodeMgr)i.next();
                inserted = child.insertNode(node);
            }
        }
        if (belongsHere) {
            this.addNode(node);
            inserted = true;
        }
        return inserted;
    }
    public BasicResource getSize() {
        // With no children the result is an empty BasicResource.
        BasicResource sum = new BasicResource();
        Iterator i = this.nodeList.iterator();
        while(i.hasNext()) {
            ArbiterNodeMgr mc = (ArbiterNodeMgr)i.next();
            sum = sum.sum(mc.getSize());
        }
        return sum;
    }
    /*
     * Resource Allocation
     * 
     */
    public void initForResourceAllocation(String containerName) {
        this.info.initForResourceAllocation(containerName);
        mostDeservingChild = null;
        childChunkMultiplier = 0L;
        Iterator i = this.nodeList.iterator();
        while(i.hasNext()) {
            ArbiterNodeMgr ar = (ArbiterNodeMgr)i.next();
            ar.initForResourceAllocation(containerName);
            // This node's granularity is raised to the coarsest among its children.
            double myGranularity = this.info.getCurrentGranularity(); 
            double childGranularity = ar.getNodeInfo().getCurrentGranularity();
            
            if (childGranularity > myGranularity)
                this.info.setCurrentGranularity(childGranularity);
            
            long multiplier = ar.getNodeInfo().getChunkMultiplier(info);
            // A zero multiplier from a child leaves the value unset, so the next child sets it;
            // all children must agree, which is checked only when assertions are enabled.
            if (childChunkMultiplier==0) {
            	childChunkMultiplier = multiplier; 
                childChunkMultiplierAsDouble = childChunkMultiplier;
            } else {
                assert(multiplier == childChunkMultiplier);
            }
        }
        // Read after the children are initialized; clipRequests and isNodeFull measure the
        // remaining room against it.
        currentMaximum = this.info.getCurrentMaximum(); 
    }
    public void finishResourceAllocation() {
        Iterator i = nodeList.iterator();
        while(i.hasNext()) {
            ArbiterNodeMgr ar = (ArbiterNodeMgr)i.next();
            ar.finishResourceAllocation();
        }
        super.finishResourceAllocation();
    }
    private long clipRequests(long longTermRequests) {
        // the remaining capacity is in this node's units; the requests
        // are in the children's units, so convert before comparing.
        long capacity = currentMaximum - this.info.getCurrentAllocation();
        // Example: maximum 10, allocation 7 and multiplier 4 leave room for 12 child units, so a
        // request of 20 is clipped to 12.
        capacity *= childChunkMultiplier;
        if (capacity > longTermRequests)
            return longTermRequests;
        else
            return capacity; 
    }
    /**
     * Sum of the children's unsatisfied requests at the specified
     * priority level, in the children's units.
     * @param priority
     * @return
     */
    private long getMyUnsatisfiedRequests(int priority) {
        long longTermRequests = 0L;
        Iterator i = nodeList.iterator();
        while (i.hasNext()) {
            ArbiterNodeMgr ar = (ArbiterNodeMgr)i.next();
            longTermRequests += ar.getUnsatisfiedRequests(priority);
        }
        return longTermRequests;
    }
    public long getUnsatisfiedRequests(int priority) {
        // clip to the remaining capacity and convert to this node's units, rounding up
        long clippedRequests = clipRequests(getMyUnsatisfiedRequests(priority));
        // Example: 10 child units at a multiplier of 4 become 3 units here. With no children both
        // operands are zero, and the NaN casts to 0.
        long desiredAllocation = (long)Math.ceil(clippedRequests / childChunkMultiplierAsDouble);
        return desiredAllocation;
    }
    /**
     *  Allocate resource to the children: first in bulk while all the
     *  children's requests at the current priority fit, then one unit
     *  at a time to the most deserving child.
     */
    public long allocateResource(long amountInNonBulkCpu) {
        
        // The amount arrives in this node's units and is handed out in the children's units.
        long amountInClassicCpu =  amountInNonBulkCpu * childChunkMultiplier;
        long amountAllocated = amountInNonBulkCpu;
        
        while(amountInClassicCpu > 0) {
            this.mostDeservingChild = null;
            
            /* Bulk Operation 
             * To avoid finding the most deserving node for each single
             * classic CPU, hand every child its whole unsatisfied request
             * at the current priority when that is possible.
             */

            // step 1: look into the necessary "critical point"
            int currentPriority = getCurrentPriority();
            
            // The bulk step runs only when every child's request at this priority fits both the
            // remaining room and the amount left, so each child gets exactly what it asked for.
            long myUnsatisfiedRequests =  getMyUnsatisfiedRequests(currentPriority);
            
            // step 2: stop when there are no requests, when they would be
            // clipped, or when they exceed the amount left to hand out
            if ( myUnsatisfiedRequests <= 0 || myUnsatisfiedRequests != clipRequests(myUnsatisfiedRequests)
                    || amountInClassicCpu < myUnsatisfiedRequests) {
                break;
            }
            Iterator i = nodeList.iterator();
            while(i.hasNext()) {
                ArbiterNodeMgr child = (ArbiterNodeMgr)i.next();
                long unsatisfiedRequests = child.getUnsatisfiedRequests(currentPriority);
                if (unsatisfiedRequests > 0) {
                    long mountAssigned = child.allocateResource(unsatisfiedRequests);
                    assert(mountAssigned == unsatisfiedRequests);
                    amountInClassicCpu -= mountAssigned; 
                }
            }
            // Allocation changes which child is most deserving, so the cached child is dropped
            // before the next pass.
            this.mostDeservingChild = null;
        }
        
        /* Atomic Distribution Operation: one unit at a time */
        while(amountInClassicCpu > 0) {
            // Each pass hands out one child unit; the loop ends early when no child can take more,
            // and the rest stays undistributed.
            this.mostDeservingChild = null;
            ArbiterNodeMgr mon = this.findMostDeservingChild();
            if (mon == null) break;
            long appropriation = mon.allocateResource(1);
            assert(0 != appropriation);
            assert(1 == appropriation);
            amountInClassicCpu -= 1;
            this.mostDeservingChild = null; // so that the next time this is hit, you have a fresh guy
        }
        // The requested amount is recorded and returned whole, even when the loops stopped early.
        this.info.allocateResource(amountAllocated);
        return amountAllocated;
    }

    
    private int getCurrentPriority() {
        int currentPriority; 
        ArbiterNodeMgr mostDeservingLeaf = getMostDeservingLeaf(); 
        if (mostDeservingLeaf != null) {
            currentPriority =  mostDeservingLeaf.getNodeInfo().getReqPriority();
        } else {
            // MAX_VALUE is used when no leaf below this node can take more.
            currentPriority = Integer.MAX_VALUE;
        }
        return currentPriority;
    }
    
    /**
     * Get the most deserving leaf for further allocation here, found
     * through the (cached) most deserving child.
     * @return null if there is none
     */
    public ArbiterNodeMgr getMostDeservingLeaf() {
        ArbiterNodeMgr mostDeservingLeaf = null;
        ArbiterNodeMgr mostDeservingChild = findMostDeservingChild();
        if (mostDeservingChild != null) {
            mostDeservingLeaf = mostDeservingChild.getMostDeservingLeaf();
            assert(mostDeservingLeaf==null || mostDeservingLeaf instanceof ArbiterLeafNode);
        }
        return mostDeservingLeaf;
    }
    
    public ArbiterNodeMgr whichIsMoreDeserving(ArbiterNodeMgr m) {
        ArbiterNodeMgr whoDesReally = null;
        // if the current node can accept another request, run the
        // comparison (else just return null)
        ArbiterNodeMgr leftHandSide = getMostDeservingLeaf();
        if (leftHandSide != null)
            whoDesReally = (leftHandSide == leftHandSide.whichIsMoreDeserving(m)) ? this:null;
        if (whoDesReally == null && m!=null && m.getMostDeservingLeaf()!=null) 
            whoDesReally = m;
        return whoDesReally;
    }
    boolean isNodeFull() {        
        // A node is full once its allocation reaches the maximum, and a full node offers no child.
        long capacityInMine = currentMaximum - this.info.getCurrentAllocation();
        return (capacityInMine<=0);
    }
    /**
     * If this node is full, there is no most deserving child.  Otherwise
     * the cached child is returned, or, if none is cached, every child
     * is compared to find it.
     */
    private ArbiterNodeMgr findMostDeservingChild() {
        if (isNodeFull()) {
            this.mostDeservingChild = null;
        } else {
            // The cached choice is reused until something clears it; otherwise the children are
            // compared pairwise, starting from null.
            if (this.mostDeservingChild == null) {
                // traverse the entire subtree only if we don't have a best guess available already
                Iterator i = nodeList.iterator();
                while (i.hasNext()) {
                    ArbiterNodeMgr child = (ArbiterNodeMgr)i.next();
                    this.mostDeservingChild = child.whichIsMoreDeserving(this.mostDeservingChild);
                }
            } 
        }
        return this.mostDeservingChild;
    }
    
    public void clearMostDeservingChild() {
        // Clears the whole subtree, not only this node's cache.
        Iterator i = this.nodeList.iterator();
        while(i.hasNext()) {
            ArbiterNodeMgr mc = (ArbiterNodeMgr)i.next();
            mc.clearMostDeservingChild();
        }
        this.mostDeservingChild = null;
    }

    boolean nodeUpdatesAllocationMap() {
        return true;
    }
    public void updateAllocationMap(HashMap map) {
        // Children write their entries before this node writes its own.
        Iterator i = this.nodeList.iterator();
        while(i.hasNext()) {
            ArbiterNodeMgr mc = (ArbiterNodeMgr)i.next();
            mc.updateAllocationMap(map);
        }
        if (nodeUpdatesAllocationMap())
            super.updateAllocationMap(map);
    }
    protected ArbiterBranchNode() {
        this(new ArbiterInfo());
    }
    protected ArbiterBranchNode(ArbiterInfoMgr arbiterInfo) {
        this.info = arbiterInfo;
        this.nodeList = new ArrayList(); 
    }
}
