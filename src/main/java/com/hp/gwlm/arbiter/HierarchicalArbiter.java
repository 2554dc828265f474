/*
 * Builds a fresh arbitration tree from leaf and branch container descriptors, runs allocation over
 * all resource types, and writes the resulting per-container amounts back to the descriptors.
 * allocateResources inserts every leaf that is not stopped and every branch under a new
 * ArbiterRootNode. The root then fills a map keyed by container ID, and setAllocations reads that
 * map. allocationHistory persists across calls on the same instance, so each container's
 * allocation from the previous pass is remembered.
 */
package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HierarchicalArbiter {

    private ArbiterRootNode arbiterRootNode = null;

    
    public HierarchicalArbiter(ContainerDescriptor[] leafNodes, ContainerDescriptor[] branchNodes) {
    }

    public Map allocateResources(ContainerDescriptor[] leafNodes, ContainerDescriptor[] branchNodes, BasicResource resource) {
     
        // A new root is made on each call, so tree nodes from an earlier pass are never reused;
        // only the allocation history carries over between calls.
        arbiterRootNode = new ArbiterRootNode();
        HashMap allocationMap = null;
        ContainerDescriptor container;
        ArbiterInfo info;
        ArbiterLeafNode leafNode;
        ArbiterBranchNode branchNode;

        for (int i=0; i<leafNodes.length; i++) {
            container = leafNodes[i];
            
            // if the container is stopped, do not allocate for it
            if (container.isStopped()) {
                continue;
            }
            
            info = new ArbiterInfo(true, container);
            leafNode = new ArbiterLeafNode(info);
            arbiterRootNode.insertNode(leafNode);
        }

        if (branchNodes != null) {
            for (int i=0; i<branchNodes.length; i++) {
                container = branchNodes[i];
                info = new ArbiterInfo(false, container);
                branchNode = new ArbiterBranchNode(info);
                arbiterRootNode.insertNode(branchNode);
            }
        }

        // The root fills this map with container ID (as Long) to BasicResource entries;
        // setAllocations and the caller both read it.
        allocationMap = new HashMap();
        arbiterRootNode.allocateResources(BasicResource.listTypes(), resource, allocationMap);

        setAllocations(leafNodes, branchNodes, allocationMap);

        return allocationMap;
    }

    // Keep track of how much was allocated in the last few rounds of arbitration
    private final static int ALLOCATION_HISTORY_SIZE = 2;
    private Map allocationHistory = new HashMap();
    /**
     * Returns the value recorded for this container on the previous call, or its current size on
     * the first call, then records the new allocation. Trace: the first call sees [size] and
     * returns size; appending gives [size, alloc], and trimming leaves [alloc]. The next call
     * therefore returns that alloc.
     */
    private BasicResource updateAllocationHistory(ContainerDescriptor container, BasicResource allocation) {
        Long CID = new Long(container.getID());
        LinkedList history = (LinkedList) allocationHistory.get(CID);
        BasicResource answer;

        if (history == null) {
            history = new LinkedList();
            history.addFirst(container.getSize());
        }

        answer = (BasicResource) history.getLast();

        history.addLast(allocation);
        if (history.size() >= ALLOCATION_HISTORY_SIZE) {
            history.removeFirst();
        }

        allocationHistory.put(CID, history);

        return answer;
    }

    private BasicResource setAllocations(ContainerDescriptor[] leafNodes, Map allocationMap) {
        ContainerDescriptor container;
        Long ID;
        BasicResource allocation;
        BasicResource totalResource = new BasicResource();

        for (int i=0; i<leafNodes.length; i++) {
            container = leafNodes[i];
            ID = new Long(leafNodes[i].getID());
            allocation = (BasicResource) allocationMap.get(ID);

            // Stopped leaves were never inserted into the tree, so they have no map entry and are
            // given zero here.
            if (allocation == null) {
                allocation = new BasicResource(0.0);
            }

            totalResource = totalResource.sum(allocation);

            // The container receives the previous-round value first and this round's allocation
            // second, in that order.
            container.updateEntitlement(updateAllocationHistory(container, allocation));
            container.updateEntitlement(allocation);
        }

        return totalResource;
    }
    private void setAllocations(ContainerDescriptor[] leafNodes, ContainerDescriptor[] branchNodes, Map allocationMap) {
        BasicResource leafResource = setAllocations(leafNodes, allocationMap);

        if (branchNodes != null) {
            // Branch descriptors get their entitlements the same way; only the leaf total is
            // logged below.
            setAllocations(branchNodes, allocationMap);
        }

        Log.finest("Post-arbitration arbitration domain size: " + leafResource);
    }
}
