package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

import java.util.Collection;

/**
 * Helper class to perform OS Instance-level discovery
 */
class OsDiscovery {

    /**
     * Create a new OS discovery object.  This will do all of the discovery
     * necessary for OS-related data, and call any and all lower levels
     * of discovery.
     *
     * @param parent	The parent node of this node in the tree
     * @param managedWklds	List of previously known containers
     *
     * @exception PlatformException if anything goes wrong
     */
    OsDiscovery(MultiwayTree parent, Collection managedWklds)
	throws PlatformException {

	// Get some basic info
       	long[] granularity = new long[1];
       	long[] max = new long[1];
        long[] cur = new long[1];
        String name;
        String nativeId;
        String myType;
	// Every discovered container at this level and below records this hostname, and it is part of
	// the managed-match key.
	String hostname =  Platform.os().discoverHostname();

	// Discover the correct system container
	if (Platform.hpvmhost().isSupported()) {
	    // hpvmhost is tested before vpar, so a system supporting both is typed hpvmhost.
	    myType = "hpvmhost";
	    name = Platform.hpvmhost().discoverName();
	    nativeId = Platform.hpvmhost().discoverNativeId();
	    Platform.hpvmhost().discoverCpu(granularity, max, cur);
	 } else if (Platform.vpar().isSupported()) { 
	    myType = "vpar";
	    name = Platform.vpar().discoverName();
	    nativeId = Platform.vpar().discoverNativeId();
	    Platform.vpar().discoverCpu(granularity, max, cur);
	 } else {
	    myType = "os";
	    // A plain OS instance uses the hostname as its name.
	    name = hostname;
	    nativeId = Platform.os().discoverNativeId();
	    Platform.os().discoverCpu(granularity, max, cur);
	 }

	// Find out if this is already being managed
 	ContainerDescriptor p = (ContainerDescriptor)parent.getUserObject();
	String parentNativeId = p.getNativeId();
	BasicResource inGran = new BasicResource(granularity[0], 0);
	BasicResource inMax = new BasicResource(max[0], 0);
	BasicResource inCur = new BasicResource(cur[0], 0);
 	// Matching includes the type, so a container previously managed under a different type does
 	// not match.
 	ContainerDescriptor wNCD =
	    DiscoveryUtil.matchManaged(managedWklds, myType, hostname, nativeId);

 	// Create a container descriptor for this OS instance
 	ContainerDescriptor cd =
	    DiscoveryUtil.buildCD(wNCD,
		    inGran, inMax, inCur,
		    name, hostname, myType, nativeId,
		    parentNativeId);


	// Inherit icap/ticap supported from the parent
	cd.setIcapSupported(p.isIcapSupported());
	cd.setTicapSupported(p.isTicapSupported());

	// Link the OS instance to the tree
	MultiwayTree newNode = new MultiwayTree(cd);
	parent.add(newNode);

	// Do lower level discovery against this node
	if (myType == "hpvmhost") {
	    // The == test relies on myType holding the same literal assigned above. An equal string
	    // built elsewhere would not compare equal. HPVM hosts get no pset, FSS or MRG discovery.
	    new HpvmDiscovery(newNode, managedWklds);
	} else {
	    new PsetDiscovery(newNode, managedWklds);

	    // discover fss groups only if there are no psets
	    if (newNode.getChildren().length == 0) {
		// This depends on PsetDiscovery running first. When psets exist, FSS groups are discovered
		// only under the default pset.
		new FssDiscovery(newNode, managedWklds);
	    } 

	    // MRG discovery runs whether or not psets or FSS groups were found.
	    new MrgDiscovery(newNode, managedWklds);
	}

    }

}
