package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

/**
 *  Node class for an ArbiterTree leaf, or a ResourceContainer
 */
public class ArbiterLeafNode extends ArbiterAbstractNode implements ArbiterNodeMgr {
    /**
     * Leaves cannot take children, so insertion always fails
     */
    public boolean insertNode( ArbiterNodeMgr node ) {
        return false;
    }
    /**
     * Returns the totalSize of all resources in this subtree
     */
    public final BasicResource getSize() {
        return info.getSize();
    }
    /**
     * Called from ArbiterTree to setup for resource allocation
     */
    public final void initForResourceAllocation( String resourceType ) {
        info.initForResourceAllocation( resourceType );
    }
    /**
     * Need abiliity to allocate resources to our info object
     */
    public final long allocateResource( long offered ) {
        return info.allocateResource( offered );
    }
    /**
     * Call the info object looking for unsatisfied rrs
     */
    public final long getUnsatisfiedRequests( int priority ) {
        return getNodeInfo().getUnsatisfiedRequest( priority );
    }
    /**
     * Leafs are atomic
     */
    public ArbiterNodeMgr getMostDeservingLeaf() {
        // does the leaf's info have any suffering requests?
        if( getNodeInfo().whichIsMoreDeserving( null ) != null ) {
            // suffering, but it is us
            return this;
        }

        // not suffering at all
        return null;
    }
    /**
     * Returns this node if its more deserving than other
     */
    public ArbiterNodeMgr whichIsMoreDeserving( ArbiterNodeMgr other ) {
        // our default is null
        ArbiterInfoMgr otherMGR = null;
        if( other != null ) {
            // we have a node object for comparison
            ArbiterNodeMgr otherNode = other.getMostDeservingLeaf();
            // A null leaf means the other subtree has nothing to request, so the comparison runs
            // against null.
            if( otherNode != null ) {
                // always work off of their infoMgr
                otherMGR = otherNode.getNodeInfo();
            }
        }

        // Identity test: the info object returns itself when its own request wins. The call
        // advances pending requests on both sides.
        if( info == info.whichIsMoreDeserving( otherMGR ) ) {
            return this;
        }
        // we better not pick our own full request, they cannot do anything with it
        else if( otherMGR != null ) {
            // Returns the node passed in, not the leaf found inside it.
            return other;
        }
        // we cannot do anything with our full request
        return null;
    }

    /**
     * Constructor
     */
    public ArbiterLeafNode( ArbiterInfoMgr info ){
        // Every method dereferences info, so it must not be null.
        this.info = info;
    }
}
