package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;

import java.util.Collection;
import java.util.Iterator;

/**
 * Package level utility class in the discovery system.
 */

class DiscoveryUtil {
    /**
     * Returns the ContainerDescriptor if the specified matching criteria
     * exists within a Collection.
     *
     * @param clist  A collection of ContainerDescriptors.
     * @param type  type of the container to look for.
     * @param hostname  hostname criteria to find.
     * @param nativeId  nativeId criteria to find.
     * @return the container descriptor matching the given nativeId and hostname
     *         or null if no match is found.
     */
    static ContainerDescriptor matchManaged(Collection clist, String type, String hostname, String nativeId) { 
        // clist must be non-null and hold only ContainerDescriptors, or the cast throws
        // ClassCastException. An empty collection gives null.
        Iterator iter = clist.iterator();

        while (iter.hasNext()) {
            ContainerDescriptor mcd = (ContainerDescriptor)iter.next();
            // The stored descriptor's fields are the receivers, so a null argument simply fails to
            // match. A null field in a stored descriptor throws NullPointerException. If there are
            // duplicates, the first match in iteration order wins.
            if (mcd.getNativeId().equals(nativeId) &&
		mcd.getHostName().equals(hostname) &&
		mcd.getType().equals(type))
				return mcd;
        }
        // Null tells the caller the container is newly discovered.
        return null;
    }

	/**
	 * Build a container descriptor 
	 *
	 * @param parent		The parent of this container
	 * @param granularity           The current granularity
	 * @param max			The maximum amount supported
	 * @param cur			The current amount of the resource
	 * @param name			Application name of this container
	 * @param hostname		Name of host this container is running on
	 * @param type			Type of container
	 * @param nativeId		Unique ID as known by underlying OS
	 * @param parentNativeId	NativeId of this container's parent
	 * @param system		True if system container and false otherwise
	 *
	 * @return The new ContainerDescriptor
	 */
	static ContainerDescriptor buildCD(ContainerDescriptor parent,
			       BasicResource granularity,
			       BasicResource max,
			       BasicResource cur,
			       String name,
			       String hostname,
			       String type,
			       String nativeId,
			       String parentNativeId,
			       boolean system) {

		// -1 marks "no known ID or workload" when no managed descriptor matched.
		long id = -1L;
		boolean hasParent = false;
		long workload = -1L;

		// Callers pass the matched managed descriptor here, not the tree parent. Copying its ID
		// and workload ID lets a rediscovered container keep them.
		if (parent != null) {
			id = parent.getID();
			hasParent = true;
			workload = parent.getWkldID();
		}

	   	return new ContainerDescriptor(granularity,
				max, cur,
				id, name, hostname, type, nativeId,
				parentNativeId, hasParent, workload, system);
	}

	/**
	 * Build a container descriptor 
	 *
	 * @param parent		The parent of this container
	 * @param granularity           The current granularity
	 * @param max			The maximum amount supported
	 * @param cur			The current amount of the resource
	 * @param name			Application name of this container
	 * @param hostname		Name of host this container is running on
	 * @param type			Type of container
	 * @param nativeId		Unique ID as known by underlying OS
	 * @param parentNativeId	NativeId of this container's parent
	 *
	 * @return The new ContainerDescriptor
	 */
	static ContainerDescriptor buildCD(ContainerDescriptor parent,
			       BasicResource granularity,
			       BasicResource max,
			       BasicResource cur,
			       String name,
			       String hostname,
			       String type,
			       String nativeId,
			       String parentNativeId) {

    	// Containers built through this overload are never system containers.
    	return buildCD(parent, granularity, max, cur,
		       name, hostname, type, nativeId, parentNativeId, false);
	}


}
