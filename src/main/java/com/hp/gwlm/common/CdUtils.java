package com.hp.gwlm.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Lookup helpers over ContainerDescriptor arrays. Null arrays give -1 or null, and null entries
 * are skipped where checked.
 */
public class CdUtils {

	// find the Cd's index
	static public int findCdIndex(ContainerDescriptor cd, ContainerDescriptor[] cds) {
		if(null == cd || null == cds) {
			return -1;
		}
		for(int i=0; i<cds.length; i++) {
			if(cd == cds[i]) {
				return i;
			}
		}
		return -1;
	}
	// find the Cd
	static public ContainerDescriptor findCd(ContainerDescriptor cd, ContainerDescriptor[] cds) {
		int i = findCdIndex(cd, cds);
		// Returns the same instance as cd when found, since the match is by identity.
		return i >= 0 ? cds[i] : null;
	}

	// find the Cd by ID
	static public int findCdIndexById(long ID, ContainerDescriptor[] cds) {
		if(null != cds) {
			for(int i=0; i<cds.length; i++) {
				ContainerDescriptor cd = cds[i];
				if(cd != null && cd.getID() == ID) {
					return i;
				}
			}
		}
		return -1;
	}
	// find the Cd by ID
	static public ContainerDescriptor findCdById(long ID, ContainerDescriptor[] cds) {
		int i = findCdIndexById(ID, cds);
		return i >= 0 ? cds[i] : null;
	}

	// find the cd with given unique id string (skip over nulls)
	static public int findCdIndexByUniqueIdString(String uniqueIdString, ContainerDescriptor[] cds) {
		if(null == uniqueIdString || null == cds) {
			return -1;
		}
		for(int i=0; i<cds.length; i++) {
			ContainerDescriptor cd = cds[i];
			if(cd != null && cd.uniqueIdStringMatch(uniqueIdString)) {
				return i;
			}
		}
		return -1;
	}
	// find the cd with given unique id string
	static public ContainerDescriptor findCdByUniqueIdString(String uniqueIdString, ContainerDescriptor[] cds) {
		int i = findCdIndexByUniqueIdString(uniqueIdString, cds);
		return i>-1 ? cds[i] : null;
	}

	// find the next cd of the given type within a ContainerDescriptor array...
	// result is greater than or equal to start, unless no cds of type found
	// (skip over nulls)
	static public int findCdIndexOfType(String type, int start, ContainerDescriptor[] cds) {
		if(null == type || null == cds || start < 0) {
			return -1;
		}
		// A start past the end skips the loop and returns -1.
		for(int i=start; i<cds.length; i++) {
			ContainerDescriptor cd = cds[i];
			if(cd != null && type.equals(cd.getType())) {
				return i;
			}
		}
		return -1;
	}

	// find the default cd
	static public int findDefaultIndex(ContainerDescriptor[] cds) {
		if(null != cds) {
	        for(int i=0; i<cds.length; i++) {
	            ContainerDescriptor cd = cds[i];
	            if(null != cd && cd.isDefault()) {
					return i;
				}
	        }
		}
        return -1;
	}
    static public ContainerDescriptor findDefault(ContainerDescriptor[] cds) {
        int i = findDefaultIndex(cds);
        return i > -1 ? cds[i] : null;
    }

	// find the next sibling in a ContainerDescriptor array...
	// result is greater than or equal to start, unless no siblings found
	static public int findNextSiblingIndex(String siblingMatch, int start, ContainerDescriptor[] cds) {
		if(null != siblingMatch && null != cds) {
			// The i>=0 guard makes a negative start end the loop at once.
			for(int i=start; i>=0 && i<cds.length; i++) {
				ContainerDescriptor cd = cds[i];
				if(cd != null && cd.isSiblingOf(siblingMatch)) {
					return i;
				}
			}
		}
        return -1;
	}
	/**
	 * cd must be non-null, because its matching string is read before any check.
	 */
	static public int findNextSiblingIndex(ContainerDescriptor cd, int start, ContainerDescriptor[] cds) {
		return findNextSiblingIndex(cd.getSiblingMatchingString(), start, cds);
	}
    static public ContainerDescriptor findNextSibling(ContainerDescriptor cd, int start, ContainerDescriptor[] cds) {
        int i = findNextSiblingIndex(cd, start, cds);
        return i > -1 ? cds[i] : null;
    }


	// find the siblings of the given cd in a group of ContainerDescriptor arrays
	static public ContainerDescriptor[] findSiblings(ContainerDescriptor cd, ContainerDescriptor[][] cdss) {
		ArrayList siblings = new ArrayList();

		if(null != cdss && null != cd) {
	        String matchString = cd.getSiblingMatchingString();

            for(int i=0; i<cdss.length; i++) {
		        ContainerDescriptor[] cds = cdss[i];
                if(null == cds) {
                    continue;
                }
		        int start = 0;
		        int index = 0;
		        while (true) {
		            index = findNextSiblingIndex(matchString, start, cds);
		            if (index < 0) {
		                break;
		            }
		            siblings.add(cds[index]);
		            // Searching again from index+1 keeps the same entry from being found twice.
		            // For example, with matches at 1 and 4, the searches start at 0, 2 and 5.
		            start=index+1;
		        }
            }
		}
		return (ContainerDescriptor[])siblings.toArray(new ContainerDescriptor[siblings.size()]);
	}

	// find the siblings of the given cd in two arrays of ContainerDescriptors
	static public ContainerDescriptor[] findSiblings(ContainerDescriptor cd, ContainerDescriptor[] cds1, ContainerDescriptor[] cds2) {
	    return findSiblings(cd, new ContainerDescriptor[][] {cds1, cds2});
	}
	// find the siblings of the given cd in an ContainerDescriptor array
	static public ContainerDescriptor[] findSiblings(ContainerDescriptor cd, ContainerDescriptor[] cds) {
	    return findSiblings(cd, cds, null);
	}

    // find the children of the given cd
	static public ContainerDescriptor[] findChildren(ContainerDescriptor parent, ContainerDescriptor[][] cdss) {
		ArrayList children = new ArrayList();

		if(null != cdss && null != parent) {
    		for(int i=0; i<cdss.length; i++) {
    	        ContainerDescriptor[] cds = cdss[i];
	            if(null == cds) {
	                continue;
	            }
                for(int j=0; j<cds.length; j++) {
                    if (parent.isParentOf(cds[j])) {
                        children.add(cds[j]);
                    }
		        }
		    }
		}

		return (ContainerDescriptor[])children.toArray(new ContainerDescriptor[children.size()]);
	}
   // find the children of the given cd in two arrays of ContainerDescriptors
    static public ContainerDescriptor[] findChildren(ContainerDescriptor parent, ContainerDescriptor[] cds1, ContainerDescriptor[] cds2) {
        return findChildren(parent, new ContainerDescriptor[][] {cds1, cds2});
    }
    // find the children of the given cd in an ContainerDescriptor array
    static public ContainerDescriptor[] findChildren(ContainerDescriptor parent, ContainerDescriptor[] cds) {
        return findChildren(parent, cds, null);
    }

	/**
	 * Walks up through findParent until none is found, nearest parent first. child must be
	 * non-null.
	 */
	static ArrayList findAncestorCds(ContainerDescriptor child, ContainerDescriptor[] cds) {
		ArrayList ancestors = new ArrayList();
		for(ContainerDescriptor parent = child; ; ) {
			parent = parent.findParent(cds);
			if(null == parent) {
				break;
			}
			ancestors.add(parent);
		}

		return ancestors;
	}

	public static ContainerDescriptor findCdByWorkloadId(long wkldId, ContainerDescriptor[] cds) {
		if(null != cds) {
			for(int i=0; i<cds.length; i++) {
				ContainerDescriptor cd = cds[i];
				if(null != cd && wkldId == cd.getWkldID()) {
					return cd;
				}
			}
		}
	    return null;
	}

	public static String findHostnameforWkld(Workload wkld, ContainerDescriptor[] cds) {
		ContainerDescriptor cd = findCdByWorkloadId(wkld.getID(), cds);
		// Returns an empty string, not null, when no descriptor carries the workload's ID. wkld
		// must be non-null.
		return cd == null ? "" : cd.getHostName();
	}

	// order the Cd's based on their type
	static public ContainerDescriptor[] orderCds(ContainerDescriptor[] cds) {
		int numCds = cds.length;

		// map based on ContainerType
		MultiMap cdMap = new MultiMap();
		for(int i=0; i<numCds; i++) {
			ContainerDescriptor cd = cds[i];
			// Null entries are grouped under the key "null" so they can be appended at the end.
			String type = cd != null ? cd.getType() : "null";
			cdMap.put(type, cd);
		}

		// add back in order
		ArrayList cdsList = new ArrayList();
		String[] types = ContainerTypes.listTypes();
		for(int i=0; i<types.length; i++) {
			String type = types[i];
			if(cdMap.containsKey(type)) {
				cdsList.addAll(cdMap.get(type));
			}
		}
		// add back in nulls
		cdsList.addAll(cdMap.get("null"));

		// The list is copied back into the caller's array when it fits, so that array is reordered
		// in place and returned.
		return (ContainerDescriptor[])cdsList.toArray(cds);
	}

	static public ContainerDescriptor[] orderCds(Collection cds) {
		return orderCds((ContainerDescriptor[])cds.toArray(new ContainerDescriptor[cds.size()]));
	}

	/**
	 * Concatenates the arrays in order. With lengths 2 and 3 the result has 5 slots, and the
	 * second array is copied starting at index 2. A null outer array gives an empty result.
	 */
	static public ContainerDescriptor[] combineCdArrays(ContainerDescriptor[][] cdArrays) {
		int len = 0;
		for(int i=0; null != cdArrays && i<cdArrays.length; i++) {
			len += cdArrays[i].length;
		}
		ContainerDescriptor[] cds = new ContainerDescriptor[len];
		int start = 0;
		for(int i=0; null != cdArrays && i<cdArrays.length; i++) {
			len = cdArrays[i].length;
			System.arraycopy(cdArrays[i], 0, cds, start, len);
			start += len;
		}
		return cds;
	}

	/**
	 * Groups entries by sibling matching string, one inner array per key. A null or unknown type
	 * disables the type filter.
	 */
	static public ContainerDescriptor[][] findSiblingCds(String type, ContainerDescriptor[] cds) {
		MultiMap orphanMap = new MultiMap();
		for(int i=0; null != cds && i<cds.length; i++) {
			ContainerDescriptor cd = cds[i];
			if(null != cd &&
			   (null == type || !ContainerTypes.isValidType(type) || type.equals(cd.getType()))) {
				orphanMap.put(cd.getSiblingMatchingString(), cd);
			}
		}
		ContainerDescriptor[][] sibGroups = new ContainerDescriptor[orphanMap.keySize()][];
		int j = 0;
		for(Iterator keys = orphanMap.keySet().iterator(); keys.hasNext(); ) {
			Collection sibsCollection = orphanMap.get((String)keys.next());
			ContainerDescriptor[] sibs =
				(ContainerDescriptor[])sibsCollection.toArray(new ContainerDescriptor[sibsCollection.size()]);
			sibGroups[j++] = sibs;
		}
		return sibGroups;
	}
	static public ContainerDescriptor[][] findSiblingCds(ContainerDescriptor[] cds) {
		return findSiblingCds(null, cds);
	}

	// find all orphans in the list and group them by sibling
	static public ContainerDescriptor[][] findOrphans(ContainerDescriptor[] cds,
	                                                  ContainerDescriptor[] parents) {
		ArrayList orphans = new ArrayList();
		for(int i=0; i<cds.length; i++) {
			ContainerDescriptor cd = cds[i];
			if(null != cd && cd.findParentIndex(parents) < 0) {
				orphans.add(cd); // orphan
			}
		}
		// find parent orphans too!
		for(int i=0; i<parents.length; i++) {
			ContainerDescriptor cd = parents[i];
			if(null != cd && cd.findParentIndex(parents) < 0) {
				orphans.add(cd);
			}
		}

		ContainerDescriptor[][] siblingedOrphans = findSiblingCds((ContainerDescriptor[])orphans.toArray(new ContainerDescriptor[orphans.size()]));

		return siblingedOrphans;
	}
}
