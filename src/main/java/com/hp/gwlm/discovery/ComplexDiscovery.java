package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

import java.util.Collection;

/**
 * Helper class to perform complex-level discovery
 */
class ComplexDiscovery {

    /**
     * Root of the discovered tree. It holds the complex-level descriptor, and every lower level
     * hangs beneath it.
     */
    private MultiwayTree myTree;

    /**
     * Perform discovery at the complex level.
     *
     * This first discovers the complex-level data, then calls the next
     * level down in the heirarchy, and combines the results of all of the
     * discovery.
     *
     * @param managedWklds  The array of containers previously managed by GW.
     *                      This info is used to copy any previously known
     *                      wklmIDs to the newly discovered containers
     * @throws PlatformException    if an error occurs
     */
    ComplexDiscovery(Collection managedWklds) throws PlatformException {

        // First get the basic info
        String hostname = Platform.os().discoverHostname();
        String nativeId = Platform.complex().discoverNativeId();
        // The complex descriptor below is built with a null parent and all-zero resources. It
        // therefore always gets ID -1 and workload -1, and it is never matched against
        // managedWklds.
        String name = Platform.complex().discoverName();

        // Use the platform's complex discovery to fill in the
        // complex-level container descriptor
        ContainerDescriptor cd = DiscoveryUtil.buildCD
            (null, new BasicResource(0, 0), new BasicResource(0, 0),
             new BasicResource(0, 0), name, hostname,
             "complex", nativeId, null);
        
        // Create a new tree node with the complex-level CD
        myTree = new MultiwayTree(cd);

        // Do nPar-level discovery
        new NparDiscovery(myTree, managedWklds);
    }

    /**
     * Return discovered tree
     *
     * @return tree of discovered data
     */
    MultiwayTree getTree() {
        // The tree is complete once the constructor returns, because NparDiscovery and the levels
        // below it fill it in during construction.
        return myTree;
    }
}
