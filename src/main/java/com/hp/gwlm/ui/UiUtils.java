package com.hp.gwlm.ui;

import com.hp.gwlm.cms.Discovery;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmOnOffProperty;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.res.GuiMessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Miscellaneous functionality shared between components of the graphical user
 * interface.
 */
public class UiUtils {

    /**
     * One shared instance; isNestedPartitionsEnabled reads its value on each call.
     */
    private final static PartitionNestingProperty PROP_NESTED_PARTITIONS = new PartitionNestingProperty();

    /**
     * Finds a message string suitable for presenting to the user. Handles
     * whether or not <code>RemoteException</code> is nested.
     */
    public static String getMessage(Exception e) {
	String s = e.getLocalizedMessage();
	Throwable t = e.getCause();
	// A Throwable built from only a cause takes cause.toString() as its message, so that text, or
	// no message at all, means the cause's own message is the more useful one.
	if (t != null && (s == null || s.equals(t.toString()))) {
	    s = t.getLocalizedMessage();
	    if (s == null) {
		s = t.toString();
	    }
	}
	// RemoteException folds the nested exception's text into its own message, so the cause's
	// message always wins here even when the outer one is set.
	if (e instanceof RemoteException && t != null) {
	    s = t.getLocalizedMessage();
	    if (s == null) {
		s = t.toString();
	    }
	} else if (e instanceof RuntimeException) {
	    Log.log(Level.FINE, e);
	}
	// Last resort when neither exception has a message, e.g. "outer CAUSED_BY inner", with the
	// middle word localised.
	if (s == null) {
	    if (t != null) {
		s = new StringBuffer().append(e.toString()).append(" ")
			.append(Utils.getMessageText(MessageKey.CAUSED_BY, null))
			.append(" ").append(t.toString()).toString();
	    } else {
		s = e.toString();
	    }
	}
	return s;
    }

    /**
     * Visits the subtree starting at a node to allow performing the same action
     * on all nodes quickly.
     * 
     * @param cdTree
     *            the nodes with container descriptors as user data to visit
     * @param cdTreeVisitor
     *            the functionality to use on each visited node
     * @return true if the visitor returned true on any visited node, false
     *         otherwise
     */
    public static boolean visitCdTree(MultiwayTree[] cdTree,
	    CdTreeVisitor cdTreeVisitor) {
	if (cdTree != null && cdTreeVisitor != null) {
	    // Preorder walk: each node is visited before its children, and the first true ends the
	    // whole walk. Null arguments give false.
	    for (int i = 0; i < cdTree.length; i++) {
		if (cdTreeVisitor.visitCD((ContainerDescriptor) cdTree[i]
			.getUserObject())) {
		    return true;
		}
		if (visitCdTree(cdTree[i].getChildren(), cdTreeVisitor)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Return true to stop the walk early.
     */
    public interface CdTreeVisitor {
	boolean visitCD(ContainerDescriptor cd);
    }

    /**
     * Assigns container ids to the given container descriptors.
     * 
     * @param cds
     *            the list of container descriptors to assign ids to
     */
    public static void addContainerIdsWithSkip(ContainerDescriptor[] cds,
	    long cmsId, int thisMany) {
	ContainerDescriptor.addContainerIdsWithSkip(cds, cmsId, thisMany,
		"default");
    }

    public static void addContainerIds(ContainerDescriptor[] cds, long cmsId) {
	addContainerIdsWithSkip(cds, cmsId, 0);
    }

    /**
     * Used to hide default FSS[s].
     * 
     * @param in
     *            The set of ContainerDescription components filterable by host.
     *            FSS entries are changed in place: a lone default FSS is
     *            replaced by a "default" one, otherwise the default FSS is
     *            removed.
     */
    public static void hideFSS0(ContainerDescriptor[][] in) {
	String fss0Id = ContainerTypes.getDefaultNativeID("fss");
	for (int i = 0; i < in.length; i++) {
	    // Precondition: every row has at least one descriptor. Only rows whose first entry is fss
	    // are changed; native id "0" marks the default FSS.
	    assert in[i].length > 0;
	    if (in[i][0].getType().equals("fss")) {
		if (in[i].length == 1) {
		    assert in[i][0].getNativeId().equals("0");
		    // A lone default FSS is rebuilt from itself with the same ID and the type's default
		    // native id, so the row still has an entry.
		    in[i][0] = new ContainerDescriptor(in[i][0], in[i][0].getID(),
			    fss0Id, fss0Id);
		} else {
		    ArrayList out = new ArrayList(in.length - 1);
		    for (int j = 0; j < in[i].length; j++) {
			if (!in[i][j].getNativeId().equals("0")) {
			    out.add(in[i][j]);
			}
		    }
		    // Exactly one default FSS per row is expected to be dropped. The row is replaced in
		    // the caller's outer array, not edited in place.
		    assert out.size() == in[i].length - 1;

		    in[i] = (ContainerDescriptor[]) out
			    .toArray(new ContainerDescriptor[out.size()]);
		}
	    }
	}
    }

    /**
     * Takes in arrays of ContainerDescriptor arrays
     * 
     * @param cds
     *            tree nodes holding container descriptors
     * @param type
     *            String containing the name of the type of container desired.
     * @return ContainerDescriptor[][] containing filtered arrays
     */
    public static ContainerDescriptor[][] getCommuneContainers(
	    MultiwayTree[] cds, String type) {
	// Nodes with no children add nothing. Example: roots A and B, where A has fss children f0 and
	// f1 and B has none of that type, give the row [f0, f1] plus whatever B's subtree yields.
	Vector communeCds = new Vector();
	for (int i = 0; i < cds.length; i++) {
	    MultiwayTree[] cdChildren = cds[i].getChildren();
	    if (cdChildren != null && cdChildren.length > 0) {
		Vector singleCdArray = new Vector(cdChildren.length);
		for (int j = 0; j < cdChildren.length; j++) {
		    ContainerDescriptor cd0 = null;
		    ContainerDescriptor cd = null;
		    cd = (ContainerDescriptor) cdChildren[j].getUserObject();
		    // A node's matching children form one row, so each row holds siblings under a single
		    // parent. Npar children are kept only when ICAP is supported.
		    if (cd.getType().equals(type)) { // make sure it's the right
						     // type of CD
			if (cd0 == null) {
			    cd0 = cd;
			}
			if (!cd.getType().equals("npar")
				|| cd.isIcapSupported()) {
			    assert cd0.getParentId().equals(cd.getParentId());
			    singleCdArray.add(cd); // then add it
			}
		    }
		}
		int size = singleCdArray.size();
		if (size > 0) {
		    ContainerDescriptor[] value = (ContainerDescriptor[]) singleCdArray
			    .toArray(new ContainerDescriptor[size]);
		    communeCds.add(value);
		} else {
		    // if we get here, we didn't have any items of interest at
		    // this level.
		    ContainerDescriptor[][] recursCds = getCommuneContainers(
			    cdChildren, type);
		    for (int k = 0; k < recursCds.length; k++) {
			communeCds.add(recursCds[k]);
		    }
		}
	    }
	}

	ContainerDescriptor[][] retval = new ContainerDescriptor[communeCds
		.size()][];
	for (int i = 0; i < communeCds.size(); i++) {
	    retval[i] = (ContainerDescriptor[]) (communeCds.get(i));
	}
	return retval;
    }

    /**
     * @return a list of Deployed ResourceDomainDescription objects whose
     *         container descriptors match the given arguments, or
     *         <code>null</code> if the configuration couldn't be read
     */
    public static ResourceDomainDescriptor[] matchDeployedRDD(
	    ContainerDescriptor[] cds) {
	TreeSet rv = new TreeSet();
	ResourceDomainDescriptor[] rdds;
	try {
	    rdds = ConfigMediator.listRDDs();
	} catch (ConfigException e) {
	    return null;
	}
	for (int i = 0; i < cds.length; i++) {
	    if (cds[i].isManaged()) {
		// find whether a managed container exists already in a deployed
		// rdd
		for (int j = 0; j < rdds.length; j++) {
		    if (rdds[j].isDeployed()
			    && rdds[j].getContainerDescriptor(cds[i]) != null) {
			rv.add(rdds[j]);
			// move the matching rdd to the front
			if (j > 0) {
			    ResourceDomainDescriptor rdd = rdds[0];
			    rdds[0] = rdds[j];
			    rdds[j] = rdd;
			}
			break;
		    }
		}
	    }
	}
	return (ResourceDomainDescriptor[]) rv.toArray(new ResourceDomainDescriptor[rv
		.size()]);
    }

    /**
     * Determine and return the most sensible container for the given identifier
     * among the set of containers that belong in the given set of container
     * descriptors.
     * 
     * @param roots
     *            the tree of container descriptors
     * @param type
     *            the type of container to designate
     * @param id
     *            identifier such as name id or nativeid of resource domain
     * @return ContainerDescription for the domainId of the given type existing
     *         in the given tree of containers or, a newly created container if
     *         type is <b>not</b> OS, NPAR, VPAR or HPVM, or <code>null</code>
     *         if none is found
     */
    public static ContainerDescriptor designateContainer(MultiwayTree roots,
	    String type, String id) {
	assert roots != null;
	assert type != null;
	assert !type.equals("hpvmhost");

	MultiwayTree[] cdTree = { roots };
	ContainerDescriptor[][] containers = UiUtils.getCommuneContainers(
		cdTree, type);
	if (containers.length == 0) {
	    return null;
	}
	// At most one sibling row is expected below a single root.
	assert containers.length == 1;
	ContainerDescriptor container = null;
	if (type.equals("vpar")
		|| type.equals("os")
		|| type.equals("npar")) {
	    assert containers[0].length == 1;
	    container = containers[0][0];
	} else if (type.equals("hpvm")) {
	    // Hpvm is matched by name or native id. A blank id or no match gives null.
	    if (id == null || id.length() == 0) {
		return null;
	    }
	    for (int j = 0; j < containers[0].length; j++) {
		container = containers[0][j];
		if (id.equals(container.getName())
			|| id.equals(container.getNativeId())) {
		    return container;
		}
		container = null;
	    }
	} else { // create a new one for the given parameters
	    BasicResource zero = new BasicResource();
	    BasicResource unit = ContainerTypes.getGranularity(type);
	    // For other types a new container is built from the type's granularity. Host and parent id
	    // come from the first existing sibling, so it sits beside them.
	    container = new ContainerDescriptor(unit, zero, unit, zero,
		    -1L, "",
		    containers[0][0].getHostName(), type, null, 0L,
		    containers[0][0].getParentId(), false, null);
	}
	return container;
    }

    /**
     * @param host
     *            the raw MsgHost/cmdnode name of the host in question
     * @return the first deployed resource domain that includes the given host or
     *         <code>null</code> if none of the deployed ones does or the
     *         configuration couldn't be read
     */
    public static ResourceDomainDescriptor findDeployedRDDOnHost(String host) {
	ResourceDomainDescriptor[] rdds = null;
	try {
	    rdds = ConfigMediator.listRDDs();
	} catch (ConfigException e) {
	    return null;
	}
	for (int i = 0; i < rdds.length; i++) {
	    // Returns the first deployed match in the order listRDDs gives.
	    if (rdds[i].isDeployed() && rdds[i].hasHost(host)) {
		return rdds[i];
	    }
	}
	return null;
    }

    /**
     * @param host
     *            the raw MsgHost/cmdnode name of the host in question
     * @return a list of RDDs that include the given host, or <code>null</code>
     *         if the configuration couldn't be read
     */
    public static ResourceDomainDescriptor[] findDefinedRDDOnHost(String host) {
	Vector notDeployed = new Vector();
	ResourceDomainDescriptor[] rdds = null;
	try {
	    rdds = ConfigMediator.listRDDs();
	} catch (ConfigException e) {
	    return null;
	}
	for (int i = 0; i < rdds.length; i++) {
	    // Collects every domain on the host, deployed or not.
	    if (rdds[i].hasHost(host)) {
		notDeployed.add(rdds[i]);
	    }
	}

	return (ResourceDomainDescriptor[]) notDeployed
		.toArray(new ResourceDomainDescriptor[notDeployed.size()]);
    }

    /**
     * Find a name for a new RDD based on the given host's name.
     * 
     * @param hostname
     *            host's name; must not be null
     * @return "<em>hostname</em>.srd" if that's not currently in use as an RDD name
     *         by <em>hostname</em>, else "<em>hostname</em>.srd.<em>nn</em>"
     *         for the smallest <em>nn</em> numerically with no leading 0's
     */
    public static String getSRDName(String hostname) {
	assert hostname != null;
	// Example: "alpha.beta" becomes "alpha.srd", then "alpha.srd.2" if that name is taken.
	hostname = Utils.legalizeIdentifier(getShortHostName(hostname)
		+ ".srd");
	try {
	    if (ConfigMediator.getRDD(hostname) == null) {
		return hostname;
	    } else {
		// Suffixes start at 2, so ".1" is never produced. If 2 to 999 are all taken or the
		// configuration can't be read, the base name is returned unchanged.
		for (int i = 2; i <= 999; i++) {
		    String iStr = Utils.customFormat("#", i);
		    if (ConfigMediator.getRDD(hostname + "." + iStr) == null) {
			return hostname + "." + iStr;
		    }
		}
	    }
	} catch (ConfigException e) {
	}
	return hostname;
    }

    /**
     * Find a name for a new RDD based on the given array of ContainerDescriptor
     * objects.
     * 
     * @param roots
     *            the tree of container descriptors
     * @param cds
     *            an array of ContainerDescriptor objects
     * @return the name RDD name
     */
    public static String getSRDName(MultiwayTree[] roots,
	    ContainerDescriptor[] cds) {
	assert cds.length != 0;
	String name = null;
	// Base SRD name on parent name, unless it's pset or unnamed. Use
	// hostname in those cases.
	ContainerDescriptor parentCd = findParentCD(roots, cds[0]);

	if (parentCd == null) {
	    name = cds[0].getHostName();
	} else {
	    name = parentCd.getName();

	    // Pset parents and parents with no name fall back to the host name. Example: a vpar parent
	    // named "vp1" with fss containers gives "vp1.fss".
	    if (parentCd.getType().equals("pset")
		    || name.length() == 0) {
		name = parentCd.getHostName();
	    }
	}
	// The short-name cut also applies to a container name, so a dotted parent name keeps only its
	// text before the first dot.
	name = Utils.legalizeIdentifier(getShortHostName(name) + "."
		+ cds[0].getType());
	try {
	    if (ConfigMediator.getRDD(name) == null) {
		return name;
	    } else {
		for (int i = 2; i <= 999; i++) {
		    String iStr = Utils.customFormat("#", i);
		    if (ConfigMediator.getRDD(name + "." + iStr) == null) {
			return name + "." + iStr;
		    }
		}
	    }
	} catch (ConfigException e) {
	}
	return name;
    }

    /**
     * Find the parent container of a given container descriptor within a
     * MultiwayTree containing CDs.
     */
    private static ContainerDescriptor findParentCD(MultiwayTree[] roots,
	    ContainerDescriptor cd) {

	String type = cd.getType();
	String parentId = cd.getParentId();
	String host = cd.getHostName();
	ContainerDescriptor parentCd = null;
	for (int i = 0; i < roots.length; i++) {
	    MultiwayTree[] cdChildren = roots[i].getChildren();
	    // The parent is recognised by its first child only: a node whose first child has the same
	    // type, parent id and host as cd is taken as the parent. The search is depth first and
	    // returns the first match.
	    if (cdChildren.length > 0) {
		ContainerDescriptor c = (ContainerDescriptor) cdChildren[0]
			.getUserObject();
		if (c.getType().equals(type) && c.getParentId().equals(parentId)
			&& c.getHostName().equals(host)) {
		    parentCd = (ContainerDescriptor) roots[i].getUserObject();
		} else {
		    parentCd = findParentCD(cdChildren, cd);
		}
		if (parentCd != null) {
		    return parentCd;
		}
	    }
	}
	return parentCd;
    }

    /**
     * @return <code>true</code> iff at least one of the containers in the tree
     *         of container descriptors is considered managed
     * @param cdTree
     *            the tree to consider
     */
    public static boolean isAnyHostManaged(MultiwayTree[] cdTree) {
	class VisitedHostsFinder implements CdTreeVisitor {
	    public boolean visitCD(ContainerDescriptor cd) {
		return cd.isManaged();
	    }
	}
	return visitCdTree(cdTree, new VisitedHostsFinder());
    }

    /**
     * Finds the managed containers' ancestors from a tree of container
     * descriptors.
     * 
     * @param cdTree
     *            a tree containing the managed containers
     * @param cds
     *            the container descriptors, the ancestors of which will be
     *            searched
     * @return the ancestor container descriptors found
     */
    public static ContainerDescriptor[] findAncestorCDs(MultiwayTree cdTree[],
	    ContainerDescriptor cds[]) {
	return ContainerDescriptor.findAncestors(cds, (ContainerDescriptor[]) MultiwayTree
		.getUserObjectsArray(cdTree, new ContainerDescriptor[0]));
    }

    /**
     * Finds the given containers in the given tree
     * 
     * @param cdTree
     *            a tree containing the managed containers
     * @param hosts
     *            hostnames to correlate with elements of the types array
     * @param types
     *            container types mapping to those provided in the hosts array
     * @return containers whose host and type match one of the given pairs
     */
    public static ContainerDescriptor[] findContainersToManage(
	    MultiwayTree[] cdTree, String[] hosts, String[] types) {
	assert hosts.length == types.length;
	ContainerDescriptor[] cds = (ContainerDescriptor[]) MultiwayTree
		.getUserObjectsArray(cdTree, new ContainerDescriptor[0]);
	ArrayList retval = new ArrayList();
	for (int k = 0; k < cds.length; k++) {
	    ContainerDescriptor cd = cds[k];
	    String host = cd.getHostName();
	    String type = cd.getType();
	    for (int i = 0; i < hosts.length; i++) {
		// Only the first pair with a matching host counts. If that pair's type differs, later
		// pairs for the same host are not tried.
		if (host.equals(hosts[i])) {
		    if (type.equals(types[i])) {
			retval.add(cd);
		    }
		    break;
		}
	    }
	}
	return (ContainerDescriptor[]) retval
		.toArray(new ContainerDescriptor[retval.size()]);
    }

    public static boolean isAvailableContainerType(MultiwayTree[] cdTree,
	    String type) {
	return visitCdTree(cdTree, new CheckContainerType(type));
    }

    public static boolean isAllowedIcap(MultiwayTree[] cdTree) {
	VerifyIcapSupport verifier = new VerifyIcapSupport();
	// The visit result is ignored; the answer comes from the state the visitor collected.
	visitCdTree(cdTree, verifier);
	return verifier.getIcapAllowed();
    }

    private static final class CheckContainerType implements CdTreeVisitor {
	private String type;

	public boolean visitCD(ContainerDescriptor cd) {
	    return type.equals(cd.getType());
	}

	CheckContainerType(String t) {
	    type = t;
	}
    }

    public static final class VerifyIcapSupport implements CdTreeVisitor {
	private String nparNativeId = null;

	private String nparParentId = null;

	private int children = 0;

	private boolean allowIcap = true;

	/**
	 * Any vpar turns ICAP off for good, and returning true then stops the walk. Otherwise children
	 * counts ICAP-capable npars under the latest parent and restarts at 1 when the parent changes.
	 */
	public boolean visitCD(ContainerDescriptor cd) {
	    String type = cd.getType();
	    if (type.equals("vpar")) {
		allowIcap = false;
	    } else if (type.equals("npar")) {
		nparNativeId = cd.getNativeId();
		if (cd.isIcapSupported()) {
		    if (nparParentId == null) {
			nparParentId = cd.getParentId();
			children = 1;
		    } else if (cd.getParentId().equals(nparParentId)) {
			children++;
		    } else {
			// start over
			nparParentId = cd.getParentId();
			children = 1;
		    }
		}
	    }
	    return !allowIcap;
	}

	public boolean getIcapAllowed() {
	    // ICAP needs no vpar anywhere and at least one ICAP-capable npar.
	    return allowIcap && children >= 1;
	}
    }

    /**
     * @param hostname
     *            name of host
     * @return host name up to the first dot
     */
    public static String getShortHostName(String hostname) {
	// Example: "a.b.c" gives "a"; a name with no dot is returned unchanged.
	int i = hostname.indexOf('.');
	if (i != -1) {
	    hostname = hostname.substring(0, i);
	}
	return hostname;
    }

    /**
     * @return WkldName for a workload based on a CD
     * @param cd
     *            ContainerDescriptor upon which to base workload name.
     * @param distinguish
     *            suffix appended for pset and mrg containers
     */
    public static String getWkldName(ContainerDescriptor cd, String distinguish) {
	String wn = getShortHostName(cd.getHostName());
	String type = cd.getType();
	// Whole-OS types keep the bare short host name. A default container gets ".OTHER", pset and
	// mrg get the suffix, hpvm uses the container's own name, and other types keep the host name.
	if (!ContainerTypes.isWholeOS(type)) {
	    if (cd.isDefault()) {
		wn += ".OTHER";
	    } else if (type.equals("pset")) {
		// Example: host "alpha.beta" with a pset of native id "3" gives "alpha.pset3".
		wn = wn + ".pset" + distinguish;
	    } else if (type.equals("hpvm")) {
		wn = cd.getName();
	    } else if (type.equals("mrg")) {
		wn = wn + ".mrg" + distinguish;
	    }
	}

	// Guarantee no duplication
	wn = Utils.legalizeIdentifier(wn);
	try {
	    if (ConfigMediator.getWkld(wn) == null) {
		return wn;
	    } else {
		// Same numbering as the domain names: ".2" to ".999", and the base name is returned if
		// none is free or the read fails.
		for (int i = 2; i <= 999; i++) {
		    String iStr = Utils.customFormat("#", i);
		    if (ConfigMediator.getWkld(wn + "." + iStr) == null) {
			return wn + "." + iStr;
		    }
		}
	    }
	} catch (ConfigException e) {
	}

	return wn;
    }

    /**
     * @return unique wkld name based on the container's characteristics
     * @param cd
     *            container descriptor upon which to construct wkld name
     */
    public static String getWkldName(ContainerDescriptor cd) {
	return getWkldName(cd, cd.getNativeId());
    }

    /**
     * Check if the polies are qualified for delete. They are deleted if not
     * used by any wkld.
     */
    public static String[] validatePolicyDelete(PolicyDescriptor[] pdArray) {
	ArrayList msgs = new ArrayList();
	String policyName = null;
	Workload[] wkldArray = null;
	for (int i = 0; i < pdArray.length; i++) {
	    policyName = pdArray[i].getName();
	    try {
		wkldArray = ConfigMediator.getWklds(pdArray[i]);
	    } catch (Exception e) {
		msgs.add(Utils.getMessageText(MessageKey.CFG_READ_ERR,
			new Object[] { "policy", policyName }));
		continue;
	    }
	    // An empty result means every given policy may be deleted; read failures are reported per
	    // policy and do not stop the loop.
	    if (wkldArray.length > 0) {
		msgs.add(Utils.getMessageText(MessageKey.DEL_USED_POL,
			new Object[] { policyName }));
	    }
	}
	return (String[]) msgs.toArray(new String[msgs.size()]);
    }

    public static String[] validateWorkloadDelete(Workload[] wArray) {
	ArrayList msgs = new ArrayList();
	for (int i = 0; i < wArray.length; i++) {
	    ResourceDomainDescriptor[] rddArray = null;
	    try {
		rddArray = ConfigMediator.getRDDs(wArray[i]);
	    } catch (Exception e) {
		msgs.add(getMessage(e));
		continue;
	    }
	    if (rddArray != null && rddArray.length > 0) {
		msgs.add(Utils.getMessageText(MessageKey.DEL_USED_WL,
			new Object[] { wArray[i].getName() }));
	    }
	}
	// The help line is added once, after all the per-workload messages, and only if there is at
	// least one.
	if (msgs.size() > 0) {
	    msgs.add(Utils.getMessageText(MessageKey.DEL_USED_WL_HELP, null));
	}
	return (String[]) msgs.toArray(new String[msgs.size()]);
    }

    public static String[] validateAssoDelete(Workload[] wArray) {
	ArrayList msgs = new ArrayList();
	for (int i = 0; i < wArray.length; i++) {
	    ResourceDomainDescriptor[] rddArray = null;
	    try {
		rddArray = ConfigMediator.getRDDs(wArray[i]);
	    } catch (Exception e) {
		msgs.add(getMessage(e));
		continue;
	    }
	    if (rddArray != null && rddArray.length > 0) {
		msgs.add(Utils.getMessageText(MessageKey.DEL_USED_ASSOC,
			new Object[] { wArray[i].getName() }));
	    }
	}
	return (String[]) msgs.toArray(new String[msgs.size()]);
    }

    /**
     * Check if the rdds are qualified for delete.
     */
    public static String[] validateRDDDelete(ResourceDomainDescriptor[] rddArray) {
	ArrayList msgs = new ArrayList();
	ResourceDomainDescriptor freshRdd = null;
	String rddName = null;
	for (int i = 0; i < rddArray.length; i++) {
	    rddName = rddArray[i].getName();
	    try { // reconcile rddArray[i] with the real one on the server
		// The caller's copy may be stale, so the domain is read again by name. A domain that no
		// longer exists is reported as a read error, and a deployed one blocks deletion.
		freshRdd = ConfigMediator.getRDD(rddName);
	    } catch (Exception e) {
		msgs.add(Utils.getMessageText(MessageKey.CFG_READ_ERR,
			new Object[] { "shared resource domain", rddName }));
		continue;
	    }
	    if (freshRdd == null) {
		msgs.add(Utils.getMessageText(MessageKey.CFG_READ_ERR,
			new Object[] { "shared resource domain", rddName }));
	    } else if (freshRdd != null && freshRdd.isDeployed()) {
		msgs.add(Utils.getMessageText(MessageKey.DEL_BUSY_SRD,
			new Object[] { rddName }));
	    }
	}
	return (String[]) msgs.toArray(new String[msgs.size()]);
    }

    /**
     * @return the owned resource of an OwnBorrow policy, the target of a Fixed
     *         policy, or <code>null</code> otherwise
     */
    public static BasicResource getOwnedFixedSize(PolicyDescriptor pd) {
	if (pd.getType().equals("OwnBorrow")) {
	    return pd.getOwned(); // OwnBorrow policy
	} else if (pd.getType().equals("Fixed")) {
	    return pd.getTarget(); // Fixed policy
	} else {
	    return null;
	}
    }

    /**
     * @return the owned or fixed size of the workload's policy, or
     *         <code>null</code> if it has none
     */
    public static BasicResource getOwnedFixedSize(Workload w) {
	PolicyDescriptor[] pdArray = w.getPolicyDescriptors();
	if (pdArray.length == 0) {
	    return null;
	}
	// A workload is expected to carry at most one policy; none gives null.
	assert pdArray.length == 1;
	return getOwnedFixedSize(pdArray[0]);
    }

    /**
     * @return Container types manageable on the given hosts within the given
     *         managed hierarchy
     * 
     * @param hosts
     *            names of every host to be managed
     * @param cdTree
     *            tree of container descriptors
     * @param mustBeType
     *            container type <b>only</b> returnable, if not
     *            <code>null</code>
     * @param parentId
     *            native id of parent containers if exists, or
     *            <code>null</code>
     */
    public static ArrayList getManageableContainerTypes(String[] hosts,
	    MultiwayTree[] cdTree, String mustBeType, String parentId) {
	boolean lastWasVpar = false;
	ArrayList types = new ArrayList();
	if (mustBeType != null) {
	    types.add(mustBeType);
	} else {
	    if (hosts.length == 1) {
		types.add("fss");
		types.add("pset");
		types.add("hpvm");
	    }
	    types.add("vpar");
	    types.add("npar");
	}
	for (Iterator it = types.iterator(); it.hasNext();) {
	    String type = (String) it.next();
	    // Vpar is listed before npar so this check can see it: once vpar containers exist, npar is
	    // dropped even if vpar itself is later removed, because the flag is set before the
	    // row-count and host checks.
	    if (type.equals("npar") && lastWasVpar) {
		it.remove();
		continue;
	    }
	    ContainerDescriptor[][] containers = UiUtils.getCommuneContainers(
		    cdTree, type);
	    if (containers.length == 0) {
		it.remove();
		continue;
	    } else {
		lastWasVpar = type.equals("vpar");
		// A type is kept only when its containers form exactly one sibling row; containers of that
		// type under two different parents make it unmanageable as a single domain.
		if (containers.length != 1) {
		    it.remove();
		    continue;
		}
	    }
	    // Every host must own at least one container in the row. With an empty hosts array the
	    // loop never runs, found stays false and the type is removed.
	    boolean found = false;
	    for (int i = 0; i < hosts.length; i++) {
		found = false;
		for (int j = 0; j < containers[0].length; j++) {
		    String s = hosts[i];
		    String t = containers[0][j].getHostName();
		    found = s.equals(t);
		    if (found) {
			break;
		    }
		}
		if (!found) {
		    break;
		}
	    }
	    if (!found) {
		it.remove();
	    } else if (parentId != null
		    && !containers[0][0].getParentId().equals(parentId)) {
		it.remove();
	    }
	}
	return types;
    }

    /**
     * Ensure that the given RDD descriptor has a complete set of ancestor
     * container descriptors.
     * 
     * @param tree
     *            the set of discovered domains from which to determine
     *            ancestors, or <code>null</code> to discover them
     * @param rdd
     *            the RDD to receive the ancestors
     * @return <code>false</code> if ancestors are needed but nested partitions
     *         are disabled, <code>true</code> otherwise
     */
    public static boolean attachAncestorDescriptors(MultiwayTree[] tree,
	    ResourceDomainDescriptor rdd) throws UnknownHostException,
	    NodeException, Exception {
	// The order matters: nothing is needed when there are no ancestors, and the property is only
	// consulted when ancestors are needed.
	if (!rdd.needsAncestors()) {
	    return true;
	}
	if (!isNestedPartitionsEnabled()) {
	    return false;
	}
	if (tree == null) {
	    tree = new Discovery(rdd.getAllHosts()).get();
	}
	ContainerDescriptor[] ancestors = UiUtils.findAncestorCDs(tree, rdd
		.getContainerDescriptors());
	// The domain's timestamp seeds the ids of the new ancestors.
	UiUtils.addContainerIds(ancestors, rdd.getTimeStamp());
	rdd.detachAncestors(); // ensure clean job
	// The new ancestor set replaces any set attached earlier instead of adding to it.
	rdd.attachAncestors(ancestors);
	return true;
    }

    /**
     * @return a localised message describing the use of a policy, typically to
     *         explain a possible side-effect of its use
     */
    public static String getPolicyNote(PolicyDescriptor policy) {
	// CPU values are turned into strings by appending "". Types not listed here give an empty
	// note.
	if (policy.getType().equals("Fixed")) {
	    return Utils.getGUIMessageText(
		    GuiMessageKey.INITCONFIG_POLICY_FIXED_NOTE,
		    new Object[] { policy.getTarget().get(
			    "CPU")
			    + "" });
	} else if (policy.getType().equals("OwnBorrow")) {
	    return Utils
		    .getGUIMessageText(
			    GuiMessageKey.INITCONFIG_POLICY_OWNBORROW_NOTE,
			    new Object[] {
				    policy.getMin()
					    .get("CPU") + "",
				    policy.getMax()
					    .get("CPU") + "",
				    policy.getWeight().get("CPU")
					    + "" });
	} else if (policy.getType().equals("Utilization")) {
	    return Utils
		    .getGUIMessageText(
			    GuiMessageKey.INITCONFIG_POLICY_UTILIZATION_NOTE,
			    new Object[] { policy.getTarget().get(
				    "CPU")
				    + "" });
	} else if (policy.getType().equals("Custom")) {
	    return Utils.getGUIMessageText(
		    GuiMessageKey.INITCONFIG_POLICY_CUSTOM_NOTE, new Object[] {
			    policy.getDataInput(),
			    policy.getTarget().get("CPU")
				    + "",
			    policy.getProportionality().get(
				    "CPU") });
	} else {
	    return "";
	}
    }

    /**
     * @return the format string for the given type of resources
     */
    public static String getResourceFormatPattern(String containerType) {
	String pattern = null;

	// Sub-CPU types show two decimals, e.g. half a CPU as "0.50"; other types show whole numbers.
	if (ContainerTypes.isSubCPU(containerType)) {
	    pattern = "0.00";
	} else {
	    pattern = "0";
	}

	return pattern;
    }

    public static boolean isNestedPartitionsEnabled() {
	return PROP_NESTED_PARTITIONS.getValue();
    }

    public static boolean isAdvisoryModeSupported(
	    ResourceDomainDescriptor rdd) {
	ContainerDescriptor[] cds = rdd.getContainerDescriptors();
	if (cds == null) {
	    return true;
	}
	for (int i = 0; i < cds.length; i++) {
	    // A single hpvm container rules out advisory mode; a domain with no descriptor list allows
	    // it.
	    if ("hpvm".equals(cds[i].getType())) {
		return false;
	    }
	}
	return true;
    }

    public static class PartitionNestingProperty extends GwlmOnOffProperty {
	PartitionNestingProperty() {
	    // Off unless set in the CMS property scope.
	    super("CMS", "com.hp.gwlm.util.nestedpartitions", false);
	}
    }
}
