package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.DiscoveredFssGroup;
import com.hp.gwlm.platform.Platform;

import java.util.Collection;
import java.util.Iterator;

/**
 * Helper class to perform FSS group-level discovery
 */

class FssDiscovery {
    /**
     * These totals stay zero when FSS is unsupported. Only sharesToCpus reads them.
     */
    private double totalShares;
    private double totalSharesSansZero;
    private double nCpus;

    /**
     * Create a new FSS discovery object.  This will do all discovery
     * necessary for FSS-related data in the given node in the
     * discovery tree.
     *
     * @param pNode	the parent node in the discovery tree
     * @param mlist	list of previously known containers
     *
     * @exception PlatformException	if a platform call fails
     */
    FssDiscovery(MultiwayTree pNode, Collection mlist)
	throws PlatformException {

	// Only do anything when HP-UX fss is supported
	if (!Platform.fss().isSupported()) {
	    // No FSS children are added under pNode in this case.
	    return;
	}
	
	// Save some common info
	totalShares = Platform.fss().computeTotal();
	// Shares left after group 0. This is the denominator for every group other than 0.
	totalSharesSansZero = totalShares - Platform.fss().computeSize(0L);
	nCpus = Platform.fss().getFssCpus();
	String hostname = Platform.os().discoverHostname();
	ContainerDescriptor p = (ContainerDescriptor)pNode.getUserObject();
	String parentNativeId = p.getNativeId();
		
	// Find all of the FSS Groups
	Collection groups = Platform.fss().discover();
	// Each discovered group becomes a direct child of pNode.
	Iterator it = groups.iterator();
	while (it.hasNext()) {
	    DiscoveredFssGroup fssG = (DiscoveredFssGroup)it.next();

	    long id = fssG.getId();

 	    // Create a container descriptor for this fss group
	    double newCur = sharesToCpus(id, fssG.getCur());
	    double newMax = sharesToCpus(id, fssG.getMax());
	    BasicResource granularity = ContainerTypes.getGranularity("fss");
	    BasicResource max = new BasicResource(newMax, 0);
	    BasicResource cur = new BasicResource(newCur, 0);
	    String type = "fss";
	    // The group ID as a decimal string serves as both name and nativeId, and it is the key
	    // used to match managed containers.
	    String name = Long.toString(id);
	    ContainerDescriptor fssGCD =
		    DiscoveryUtil.matchManaged(mlist, type, hostname, name);
 	    ContainerDescriptor cd =
		    DiscoveryUtil.buildCD(fssGCD,
			granularity, max, cur,
			name, hostname, type, name, parentNativeId);

	    // Copy the icap/ticap supported flags from the parent to the
	    // new container
	    cd.setIcapSupported(p.isIcapSupported());
	    // FSS groups take icap/ticap support from the node they hang under.
	    cd.setTicapSupported(p.isTicapSupported());

	    // Add this new node to the parent
	    pNode.add(new MultiwayTree(cd));
	}
    }

    /**
     * Convert a value in FSS shares to the equivalent number of cpus.
     *
     * @param gid	the FSS group ID
     * @param value	the value in fss shares
     *
     * @return the equivalent number of cpus
     *
     * @exception PlatformException	if a platform call fails
     */
    private double sharesToCpus(long gid, long value)
	throws PlatformException {
		
	// Group 0 is measured against all shares, the others against the
	// shares left after group 0
	double size = gid == 0L ? totalShares : totalSharesSansZero;
	// Example: totalShares 100, group 0 holding 20, nCpus 4. Group 0 with 20 shares gives 20/100*4
	// = 0.8 cpus. Group 3 with 40 shares gives 40/80*4 = 2.0 cpus. A zero size yields Infinity or
	// NaN, not an exception.
	return value / size * nCpus;
    }

}
