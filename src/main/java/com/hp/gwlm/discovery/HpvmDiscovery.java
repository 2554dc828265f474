package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helper class to perform HP-UX Virtual Machine discovery
 */

public class HpvmDiscovery {
    /**
     * Add all discovered HP-UX Virtual Machines as children of the given
     * hpvmhost node.
     */
    HpvmDiscovery(MultiwayTree pNode, Collection mlist)
	throws PlatformException {

		// Add all of the HP-UX Virtual Machines as children
		// of the hpvmhost container
		// Save some common info
		ContainerDescriptor p = (ContainerDescriptor)pNode.getUserObject();
		// Guests become direct children of the hpvmhost node, in discovery order.
		String parentNativeId = p.getNativeId();
		Collection guestList = doDiscovery(parentNativeId,
				p.isIcapSupported(),p.isTicapSupported(),mlist);
		Iterator it = guestList.iterator();
		while (it.hasNext()) {
			// The elements are ContainerDescriptors built by doDiscovery.
			pNode.add(new MultiwayTree(it.next()));
		}
    }

	/**
	 * Collect all HP-UX virtual machines into an array of ContainerDescriptors
	 */
	public HpvmDiscovery(Collection retList, String parentNativeId,
			boolean icapSupported, boolean ticapSupported,
			Collection mlist) throws PlatformException {

		// Do the discovery and add all of the guests
		// to the supplied list
		retList.addAll(doDiscovery(parentNativeId,
				icapSupported, ticapSupported, mlist));

	}

	/**
	 * Shared by both constructors. Always returns a new list, which is empty when HPVM is
	 * unsupported or the platform reports no guests.
	 */
	private Collection doDiscovery(String parentNativeId,
			boolean icapSupported, boolean ticapSupported,
			Collection managedWklList) throws PlatformException {

		// Only do anything when HP-UX Virtual Machines is supported.
		// If not supported then return an empty Collection.
		ArrayList retList = new ArrayList();
		if (!Platform.hpvmhost().isSupported()) {
			return retList;
		}

		// Collect data
		Object[] guestNativeId = new Object[1];
		// Each one-element array is an out parameter. The platform call stores a whole per-guest
		// array into slot 0.
		Object[] name = new Object[1];
		Object[] granularity = new Object[1];
		Object[] max = new Object[1];
		Object[] cur = new Object[1];
		Object[] apid = new Object[1];
		Object[] active = new Object[1];

		// numRet is the guest count. Zero or a negative value yields an empty list.
		int numRet = Platform.hpvmhost().discover(guestNativeId,
				name, granularity, max, cur, apid, active);
		if (numRet <= 0) {
			return retList;
		}

		// The platform must store exactly these array types, or the casts throw
		// ClassCastException.
		String[] inputGuestNativeId = (String[])guestNativeId[0];
		String[] inputName = (String[])name[0];
		double[] inputGranularity = (double[])granularity[0];
		double[] inputMax = (double[])max[0];
		double[] inputCur = (double[])cur[0];
		int[] inputApid = (int[])apid[0];
		boolean[] inputActive = (boolean[])active[0];
		// These checks run only with assertions enabled. Otherwise an array shorter than numRet
		// throws ArrayIndexOutOfBoundsException in the loop below.
		assert( numRet == inputGuestNativeId.length );
		assert( numRet == inputName.length );
		assert( numRet == inputGranularity.length );
		assert( numRet == inputMax.length );
		assert( numRet == inputCur.length );
		assert( numRet == inputApid.length );
		assert( numRet == inputActive.length );

		String hostname = Platform.os().discoverHostname();
		String myType = "hpvm";
		
		for (int i = 0; i < numRet; i++) {
			// Create a container descriptor for this vm guest
			BasicResource inGran = new BasicResource(inputGranularity[i], 0);
			BasicResource inMax = new BasicResource(inputMax[i], 0);
			BasicResource inCur = new BasicResource(inputCur[i], 0);

			// Find out if there is a matching container already being
			// managed by GW/LM
			ContainerDescriptor guestCD =
				DiscoveryUtil.matchManaged(managedWklList, myType,
	            hostname, inputGuestNativeId[i]);

			// The system flag is the inverse of active, so inactive guests are built as system
			// containers.
			ContainerDescriptor cd = DiscoveryUtil.buildCD(guestCD,
				inGran, inMax, inCur, inputName[i],
				hostname, myType, inputGuestNativeId[i], parentNativeId,
				!(inputActive[i]));

			// Inherit icap/ticap supported from the hpvm host
			cd.setIcapSupported(icapSupported);
			// The flags come from the caller, not from the platform.
			cd.setTicapSupported(ticapSupported);

			retList.add(cd);
		}

		return retList;
	}

}
