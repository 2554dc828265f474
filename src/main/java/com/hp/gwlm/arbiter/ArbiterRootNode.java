package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

import java.util.HashMap;
import java.util.Iterator;

/**
 *  The root of this tree is a subclass of ArbiterBranchNode.
 *  However, it only fulfills part of ArbiterBranchNodes job, and cannot be shared
 *  as other nodes can.
 *
 */
public class ArbiterRootNode extends ArbiterBranchNode implements ArbiterNodeMgr {
    /**
     * The root is never a child of another node
     */
    public boolean isParentContainerOf( ArbiterNodeMgr node ) {
        // For the Arbiter's version, there is only exactly one parent node
        return false;
    }
    /**
     * Root version inserts other as a child, but then retakes any other orphaned nodes from its previous parent
     */
    public boolean insertNode( ArbiterNodeMgr node ) {
        // Cannot insert a node with itself!
        if( this == node ) {
            return false;
        }

        // Search through our children to see if any are the child of this new node
        boolean inserted = false;
        // Removal goes through the iterator, so the walk can go on after a child has moved.
        Iterator nit = getNodeList().iterator();
        while( nit.hasNext() ) {
            ArbiterNodeMgr child = (ArbiterNodeMgr) nit.next();
            // if the new node is the parent of a child of ours
            if( node.isParentContainerOf( child ) ) {
                // remove the child from us and insert into other
                nit.remove();
                // The child has left this list whatever node.insertNode returns.
                node.insertNode( child );
            }
        }

        // Insert node as a child of us if... we actually have ids ( tests can insert without ids )
        if( node.getNodeInfo().getNodeParentID() != null ) {
            // A node with a null parent id skips the branch insertion and is added directly below
            // the root.
            inserted = super.insertNode( node );
        }

        // If not a child, make us the parent of...
        if( !inserted ) {
            addNode( node );
        }

        // insertion at the root always succeeds
        return true;
    }
    /**
     * Allocates each resource type in turn and fills the allocation map
     * @param resourceTypes  the resource types to allocate
     * @param offered       the amount of resources to offer
     * @param allocations   map filled with the resulting allocations
     * @return              the total size of the tree
     */
    public BasicResource allocateResources( String[] resourceTypes, BasicResource offered, HashMap allocations ) {
        // The size is read once, before any allocation, and is what the method returns.
        BasicResource totalSize = getSize();
        // split between resource types in the tree
        for( int i=0; i<resourceTypes.length; i++ ) {
            double offeredAmount = 0.0;
            String resourceType = resourceTypes[i];
            if( offered != null ) {
                offeredAmount = offered.get( resourceType );
            }

            // A zero amount, a type missing from the offer or a null offer all mean offering the
            // whole tree size, so an explicit zero cannot be offered.
            if( offeredAmount == 0.0 ) {
                // if ( offered == null ) or we did not find what we wanted
                // then try to distribute hardware
                offeredAmount = totalSize.get( resourceType );
            }

            // allocate what we have been offered
            initForResourceAllocation( resourceType );
            // Order matters: initForResourceAllocation sets the granularity that toChunks uses,
            // and finishResourceAllocation converts chunks back to units before the next type
            // resets them.
            allocateResource( info.toChunks( offeredAmount ) );
            finishResourceAllocation();
        }
        // resource allocation has been decided, push down data to leaf containers' structures
        updateAllocationMap( allocations );
        return totalSize;
    }
    boolean isNodeFull() {
        // A root node cannot be full, we can always add more nodes!
        return false;
    }
    boolean nodeUpdatesAllocationMap() {
        // We do not want to do the work of updating allocations twice!
        return false;
    }
}
