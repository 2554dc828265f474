package com.hp.gwlm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContainerTypes {
	public static final String PSET = "pset";
	public static final String OS = "os";
	public static final String VPAR = "vpar";
	public static final String COMPLEX = "complex";
	public static final String NPAR = "npar";
	public static final String FSS = "fss";
	public static final String HPVM = "hpvm";
	public static final String HPVMHOST = "hpvmhost";
	public static final String MRG = "mrg";

	// the granularity of every store is currently assumed to be the
	// same, but some containers (eg mrgs) can move resources non-evenly
	// around that granularity, so don't use these numbers as
	// absolutes...
	private static Map granMap = new HashMap();
	static {
        granMap.put(PSET,       new BasicResource(1.00,     0.0));
        granMap.put(OS,         new BasicResource(1.00,     0.0));
        granMap.put(VPAR,       new BasicResource(1.00,     0.0));
        granMap.put(COMPLEX,    new BasicResource(1.00,     0.0));
        granMap.put(NPAR,       new BasicResource(1.00,     0.0));
        granMap.put(FSS,        new BasicResource(0.05,     0.0));
        granMap.put(HPVM,       new BasicResource(0.01,     0.0));
        granMap.put(HPVMHOST,   new BasicResource(1.00,     0.0));
        granMap.put(MRG,        new BasicResource(1048576., 0.0));
	};
	// get the granularity for this type
	public static BasicResource getGranularity(String type) throws IllegalArgumentException {
		if(granMap.containsKey(type)) {
			return (BasicResource)granMap.get(type);
		}
		else {
			throw new IllegalArgumentException("unknown compartment type "+type);
		}
	}
	// get the minimum granularity for any type
	public static BasicResource getMinimumGranularity() {
	    BasicResource min;
		String[] types = listTypes();
		// Starts from 1.0, so the result is never coarser than 1.0 whatever the per-type values
		// are.
		min = new BasicResource(1.0);
		for(int i=0; i<types.length; i++) {
			min = min.min(getGranularity(types[i]));
		}
		return min;
	}
	// does this type refer to a partial CPU
	public static boolean isSubCPU(String type) {
		// Throws IllegalArgumentException for an unknown type, as getGranularity does.
		return getGranularity(type).get("CPU") < 1.0;
	}

	private static Map nativeIdMap = new HashMap();
	// NOTE: any nativeId that is non-null is useable by humans
	static {
		nativeIdMap.put(PSET, "0");
		nativeIdMap.put(OS, null);	// no set id
		nativeIdMap.put(VPAR, null); // no set id
		nativeIdMap.put(COMPLEX, null); // no set id
		nativeIdMap.put(NPAR, null); // no set id
		nativeIdMap.put(FSS, "1"); // not nullable
		nativeIdMap.put(HPVM, "HPVM_NONVM");	// na
		nativeIdMap.put(HPVMHOST, null); // no set id
		nativeIdMap.put(MRG, "0"); // not nullable
	}
	// Get the default nativeId for this type (nativeIds are used to
	// uniquely identify stores in a container once a agent is known).
	public static String getDefaultNativeID(String type) throws IllegalArgumentException {
		if(nativeIdMap.containsKey(type)) {
			return (String)nativeIdMap.get(type);
		}
		else {
			throw new IllegalArgumentException("unknown compartment type "+type);
		}
	}
    public static String getInvalidNativeId() {
        return "-1";
    }

	// does this type refer to the whole OS or a sub-OS?
	public static boolean isWholeOS(String type) {
		if(NPAR.equals(type))
			return true;
		if(VPAR.equals(type))
			return true;
		if(HPVMHOST.equals(type))
			return true;
		return false;
	}
	public static boolean isSubOS(String type) {
		// note, not including vPar because it can both be a whole OS and a sub-OS!
		if(PSET.equals(type))
			return true;
		if(FSS.equals(type))
			return true;
		if(MRG.equals(type))
			return true;
		if(HPVM.equals(type))
			return true;
		return false;
	}

	// order the H/W partition types from sub-os to whole-os
	private static ArrayList hierarchyOrder = new ArrayList();
	static {
	    hierarchyOrder.add(MRG);
		hierarchyOrder.add(FSS);
		hierarchyOrder.add(PSET);
		hierarchyOrder.add(HPVM);
		hierarchyOrder.add(VPAR);
		hierarchyOrder.add(OS);
		hierarchyOrder.add(HPVMHOST);
		hierarchyOrder.add(NPAR);
		hierarchyOrder.add(COMPLEX);
	}
	public static String[] listTypes() {
	    int size = hierarchyOrder.size();
	    return (String[])hierarchyOrder.toArray(new String[size]);
	}
	public static boolean isValidType(String type) {
	    return hierarchyOrder.contains(type);
	}
	// sort two cds by their type...
	public static int compareHierarchyOrder(String type1, String type2) {
		return hierarchyOrder.indexOf(type1) - hierarchyOrder.indexOf(type2);
	}
	public static int getHierarchyOrder(String type) {
	    return hierarchyOrder.indexOf(type);
	}

	// create a unique ID string for this type.  Most types don't have
	// a nativeId (so they only have one uniqueIdString) but it is still
	// handy to know the type in the uniqueId: it can be computed from
	// the placement id and the nativeId + prototype + type.
	// prefix is lowerCase().  Only add a prefix when
	// a nativeID exists.
	public static String makeUniqueIdString(String type, String prefix, String suffix, String delim) throws IllegalArgumentException {
		String nativeId = getDefaultNativeID(type);
		if(null == delim) { delim = ""; }
		String preString = "";
		if(null != prefix && null != nativeId)
			preString = prefix.toLowerCase()+delim;
		String postString = "";
		if(null != suffix)
			postString = delim+suffix;
		String uniqueIdString = preString+type+postString;
		return uniqueIdString;
	}

	// list of container types that require app mgrs once loaded, for including container types in RootPlan
    static public boolean needsAppMgr(String type) {
        return (type != null) && (type.equals(ContainerTypes.FSS) || type.equals(ContainerTypes.PSET) || type.equals(ContainerTypes.MRG));
    }

    // list of container types that are assumed to default to being free pool for populateFromHostnames
    static public boolean defaultIsFreePool(String type) {
        return (type != null) &&  (type.equals(ContainerTypes.FSS) || type.equals(ContainerTypes.PSET) || type.equals(ContainerTypes.MRG) || type.equals(ContainerTypes.HPVM));
    }

}
