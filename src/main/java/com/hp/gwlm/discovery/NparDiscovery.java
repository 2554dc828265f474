package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

import java.util.Collection;

/**
 * Helper class to perform nPartition-level discovery
 */

class NparDiscovery {
    /**
     * Either the new nPartition node, or the parent itself when there is no nPartition level.
     */
    private MultiwayTree mynode;

    /**
     * Create a new npar discovery object.  This will do all of the discovery
     * necessary for nPartition-related data, and call succesive lower levels
     * of discovery.
     *
     * @param parent	The parent of this node in the discovery tree
     * @param managedWklds	List of previously known containers
     *
     * @exception PlatformException if anything goes wrong.
     */
    NparDiscovery(MultiwayTree parent, Collection managedWklds)
	throws PlatformException {

	if (Platform.npar().isSupported()) {
	    long[] inG = new long[1];
	    long[] inM = new long[1];
	    long[] inC = new long[1];

	    // Get some basic info
	    ContainerDescriptor p = (ContainerDescriptor)parent.getUserObject();
	    String parentNativeId = p.getNativeId();
	    // The icap status is refreshed before isIcapSupported and isTicapSupported are read at the
	    // end of this block.
	    String nativeId = Platform.npar().discoverNativeId();

	    // Get icap status
	    Platform.npar().updateIcapStatus();

	    // Get cpu resource utilization
	    Platform.npar().discoverCpu(inG, inM, inC);

	    String hostname = Platform.os().discoverHostname();

	    // Create a container descriptor for this nPartition
	    String myName = Platform.npar().discoverName();
	    String myType = "npar";
	    BasicResource temp = new BasicResource(0, 0);
	    BasicResource granularity = new BasicResource(inG[0], 0);
	    BasicResource max = new BasicResource(inM[0], 0);
	    BasicResource cur = new BasicResource(inC[0], 0);
 	    ContainerDescriptor nparCD =
		    DiscoveryUtil.matchManaged(managedWklds, myType, hostname, nativeId);
 	    ContainerDescriptor cd =
		    DiscoveryUtil.buildCD(nparCD,
			granularity, max, cur,
			myName, hostname, myType, nativeId, parentNativeId);

	    // Set the specific icap capabilities for the current container
	    cd.setIcapSupported(Platform.npar().isIcapSupported());
	    // Unlike the other levels, the nPartition takes its icap flags from the platform rather
	    // than from its parent. Lower levels inherit these values.
	    cd.setTicapSupported(Platform.npar().isTicapSupported());

	    // Link in the nPartition to the tree
	    mynode = new MultiwayTree(cd);
	    parent.add(mynode);

	} else {
	    // No nPartition level; lower levels hang directly off the parent
	    mynode = parent;
	}

	// Add all of the lower levels in
	new OsDiscovery(mynode, managedWklds);

	// OsDiscovery has already run for either branch by this point.
	return;
    }
}
