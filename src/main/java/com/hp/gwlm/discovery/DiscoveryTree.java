package com.hp.gwlm.discovery;

import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;

import java.util.Collection;

/**
 * Controlling class to manage a tree of discovered containers.
 * 
 * As with other similar classes in this package, the methods of this class
 * are not thread safe.
 */
public class DiscoveryTree {
    /**
     * Set once by the constructor to the complex-level root node.
     */
    private MultiwayTree discoTree;

    /**
     * Create a new discovery tree.
     * Upon the creation of a discovery tree the actual discovery happens,
     * using whatever underlying platform data collection is necessary.
     *
     * @param managedWklds  The CDs of previously managed workloads.
     *                      The IDs of matched newly discovered containers
     *                      will be copied into the newly discovered CD.
     * @exception PlatformException if anything goes wrong.
     */
    public DiscoveryTree(Collection managedWklds)
        throws PlatformException {

           // All platform discovery happens here. A PlatformException from any level aborts
           // construction, so no partial tree is kept.
           discoTree = new ComplexDiscovery(managedWklds).getTree();
    }

    /**
     * Return the root the discovered tree
     *
     * @return The root of the discovered tree
     */
    public MultiwayTree getTree() {
        // Returns the same tree on every call. Discovery is not repeated.
        return discoTree;
    }



}
