package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

import java.util.Collection;

/**
 * Helper class to perform MRG-level discovery
 */

class MrgDiscovery {
    /**
     * Create a new MRG Discovery object.  This will do all of the discovery
     * necessary for MRG-related data associated with the given node in
     * the discovery tree.
     *
     * @param pNode the parent node in the discovery tree
     * @param mlist list of previously known containers
     *
     * @exception PlatformException if a platform call fails
     */
    MrgDiscovery(MultiwayTree pNode, Collection mlist)
	throws PlatformException {
	
	// Only do anything when HP-UX mrg is supported
	if (!Platform.mrg().isSupported()) {
	    // No MRG children are added when MRG is unsupported.
	    return;
	}

	long id;
	// Out parameters for discoverMem. They are overwritten for each group.
	long[] inG = new long[1];
	long[] inM = new long[1];
	long[] inC = new long[1];

	// Make sure MRG is enabled otherwise you won't find any groups
	Platform.mrg().enable();
	
	String hostname = Platform.os().discoverHostname();
	id = Platform.mrg().discoverFirst();
	ContainerDescriptor p = (ContainerDescriptor)pNode.getUserObject();
	String parentNativeId = p.getNativeId();

	// -2 marks the end of the group list
	while (id != -2L) {
	   Platform.mrg().discoverMem(id, inG, inM, inC);
	    
	    BasicResource granularity = new BasicResource(inG[0], 0);
	    BasicResource max = new BasicResource(inM[0], 0);
	    BasicResource cur = new BasicResource(inC[0], 0);

	    // Create a container descriptor for this mrg group
	    String myType = "mrg";
	    // The group ID as a decimal string serves as both name and nativeId, and it is the key for
	    // matching managed containers.
	    String name = Long.toString(id);
	    ContainerDescriptor mrgGCD =
		DiscoveryUtil.matchManaged(mlist, myType, hostname, name);
	    ContainerDescriptor cd = DiscoveryUtil.buildCD(mrgGCD,
		granularity, max, cur, name,  hostname, myType,
		name, parentNativeId);

	    // Add this new node to the parent
	    pNode.add(new MultiwayTree(cd));

	    // This must stay at the end of the loop body, or the loop never reaches -2.
	    id = Platform.mrg().discoverNext(id);
	}
    
    }
}
