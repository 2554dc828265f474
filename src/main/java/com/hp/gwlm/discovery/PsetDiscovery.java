package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

import java.util.Collection;

/**
 * Helper class to perform pset-level discovery for an OS instance
 * (in other words, find everything contained in the OS)
 */

class PsetDiscovery {
    /**
     * Create a new PSet discovery object.  This will do all of the discovery
     * necessary for the pset-related data under the given OS node in the
     * discovery tree.
     *
     * @param pNode	the parent OS node in the discovery tree
     * @param managedWklds	list of previously known containers
     *
     * @exception PlatformException	if a platform call fails
     */
    PsetDiscovery(MultiwayTree pNode, Collection managedWklds)
	throws PlatformException {

	// Only do anything when PRM Psets are supported
	if (!Platform.pset().isSupported()) {
	    // No pset children are added when psets are unsupported.
	    return;
	}
	
	long id;
	long[] inG = new long[1];
	long[] inM = new long[1];
	long[] inC = new long[1];

	// Save some common info
	String hostname = Platform.os().discoverHostname();
	// -2 from discoverFirst means there are no psets at all.
	id = Platform.pset().discoverFirst();
	ContainerDescriptor p = (ContainerDescriptor)pNode.getUserObject();
	String parentNativeId = p.getNativeId();

	// -2 marks the end of the pset list
	while (id != -2L) {
	    // Overwrites the shared out arrays for this pset.
	    Platform.pset().discoverCpu(id, inG, inM, inC);
	    
	    BasicResource granularity = new BasicResource(inG[0], 0);
	    BasicResource max = new BasicResource(inM[0], 0);
	    BasicResource cur = new BasicResource(inC[0], 0);

	    // Create a container descriptor for this pset
	    String myType = "pset";
	    // The pset ID as a decimal string serves as both name and nativeId, and it is the key for
	    // matching managed containers.
	    String name = Long.toString(id);
	    ContainerDescriptor psetCD =
		DiscoveryUtil.matchManaged(managedWklds, myType, hostname, name);
	    ContainerDescriptor cd = DiscoveryUtil.buildCD(psetCD,
		granularity, max, cur, name,  hostname, myType,
		    name, parentNativeId);

	    // Set the icap support values based on the values for the
	    // parent container.
	    cd.setIcapSupported(p.isIcapSupported());
	    cd.setTicapSupported(p.isTicapSupported());

	    // Add this new node to the parent
	    MultiwayTree newNode = new MultiwayTree(cd);
	    // The node is added before FSS discovery so the FSS groups become children of this pset.
	    pNode.add(newNode);

	    // special case for the default pset
	    if (id == 0L) {
		// Only pset 0 gets FSS groups. OsDiscovery then skips its own FSS pass because psets are
		// present.
		new FssDiscovery(newNode, managedWklds);
	    }

	    // This must stay at the end of the loop body, or the loop never reaches -2.
	    id = Platform.pset().discoverNext(id);
	}
    
    }
}
