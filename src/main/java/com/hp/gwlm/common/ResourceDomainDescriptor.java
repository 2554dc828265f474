package com.hp.gwlm.common;

import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.util.GwlmMath;
import com.hp.gwlm.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/**
 * A ResourceDomainDescriptor represents a collection of resource containers and their associated state.
 * The actual resource containers are represented by ContainerDescriptors.
 */
public class ResourceDomainDescriptor implements Serializable, Comparable, Cloneable {

    /**
     * Default interval for RDD.  Units should be milliseconds.
     */
    public static final long DEFAULT_RDD_INTERVAL = 15000;

    public static final String ADVISORY_MODE = "Advisory";
    public static final String MANAGED_MODE = "Managed";

    public static final String DEPLOYED_STATUS = "Deployed";
    public static final String UNDEPLOYED_STATUS = "Undeployed";

    private static ArrayList validModes = new ArrayList();

    static {
        validModes.add(ADVISORY_MODE);
        validModes.add(MANAGED_MODE);
    }

    public static final String TICAP_MODE_NONE = "none";
    public static final String TICAP_MODE_OFF = "off";
    public static final String TICAP_MODE_ALL = "all";

    public static final String TICAP_MODE_OFF_LBL = "No TiCAP use";
    public static final String TICAP_MODE_ALL_LBL = "TiCAP for all requests";

    private static ArrayList validTicapModes = new ArrayList();

    static {
        validTicapModes.add(TICAP_MODE_OFF);
        validTicapModes.add(TICAP_MODE_ALL);
    }

    private static Hashtable ticapModeLabels = new Hashtable();

    static {
        ticapModeLabels.put(TICAP_MODE_OFF, TICAP_MODE_OFF_LBL);
        ticapModeLabels.put(TICAP_MODE_ALL, TICAP_MODE_ALL_LBL);
    }

    /**
     * lists the currently supported Ticap mode/ values
     */
    public static String[] listTicapModes() {
        // Only "off" and "all"; "none" is accepted by setTicapMode but not listed.
        return (String[]) validTicapModes.toArray(new String[validTicapModes.size()]);
    }

    /**
     * returns true if the specified Ticap mode is a supported value.
     *
     * @param mode - the specified mode name.
     */
    public static boolean isValidTicapMode(String mode) {
        return (validTicapModes.contains(mode));
    }

    /**
     * returns a human readable label to describe the Ticap mode value.
     *
     * @param mode - the Ticap mode value.
     */
    public static String getTicapModeLabel(String mode) {
        // Labels exist only for "off" and "all". "none" and unknown modes give null, and a null
        // mode throws NullPointerException from Hashtable.
        return ((String) ticapModeLabels.get(mode));
    }

    /**
     * Return a list of supported resource domain modes.
     */
    public static String[] listModeTypes() {
        // A fresh array on every call, so callers cannot change validModes through it.
        String[] types = (String[]) validModes.toArray(new String[0]);
        String[] result = new String[types.length];
        System.arraycopy(types, 0, result, 0, types.length);
        return result;
    }

    /**
     * Flag indicating whether an RDD is deployed.
     */
    private boolean deployed = false;
    /**
     * Identifier for this RDD.
     */
    protected long id = -1;
    /**
     * Management mode of this RDD - one of ADVISORY_MODE or MANAGED_MODE.
     */
    protected String mode = ADVISORY_MODE;

    private String ticapMode = TICAP_MODE_NONE;

    /**
     * The name of this RDD.
     */
    protected String name;
    /**
     * Optional human readable description for this RDD.
     */
    private String desc;
    private long interval = DEFAULT_RDD_INTERVAL;
    private long timeStamp;

    /**
     * A map of all the non-ancestor ContainerDescriptors for this RDD.
     */
    protected LinkedHashMap containers = new LinkedHashMap();
    /**
     * A map of all the ancestor ContainerDescriptors for this RDD.
     */
    private LinkedHashMap ancestors = null;

    /**
     * The max number of real time samples to cache when polling container real time values.
     */
    public static final String REALTIME_CACHE_SIZE = "com.hp.gwlm.node.cachesize";
    public static final String REALTIME_DEFAULT_CACHE_SIZE = "20";

    /**
     * The number of real time samples to aggregate when polling container real time values.
     */
    public static final String AGGREGATE_SAMPLES = "com.hp.gwlm.node.samples";
    public static final String AGGREGATE_DEFAULT_SAMPLES = "5";

    private static final long serialVersionUID = 1323070992818104140L;

    private Map getContainers() {
        return containers;
    }

    /**
     * Resets the transient values of all the containers and clears the ancestors of this RDD.
     */
    public void resetTransientValues() {
        // Ancestors are cleared but the map is kept, so hasAncestors becomes false.
        for (Iterator i = containers.values().iterator(); i.hasNext();) {
            ContainerDescriptor containerDescriptor = (ContainerDescriptor) i.next();
            containerDescriptor.resetTransientValues();
        }
        if (ancestors != null) {
            ancestors.clear();
        }
    }

    /**
     * True when TiCAP is enabled and the first container is not an npar. Also true when any later
     * container is not a sibling of the first by its sibling-matching string. An empty RDD needs
     * none, and neither does a single container without TiCAP.
     */
    public boolean needsAncestors() {
        String match = null;
        String type = null;
        ContainerDescriptor[] containerDescriptors = getContainerDescriptors();
        if (containerDescriptors.length > 0) {
            type = containerDescriptors[0].getType();
            match = containerDescriptors[0].getSiblingMatchingString();
            if (isTicapEnabled() && !type.equals("npar"))
                return true;
        }

        for (int i = 1; i < containerDescriptors.length; i++)
            if (!containerDescriptors[i].isSiblingOf(match))
                return true;

        return false;
    }

    /**
     * Indicates if any of the Container Descriptors for this RDD are ancestors (inactive parent nodes which
     * receive the sum of their running child containers).
     */
    public boolean hasAncestors() {
        // An allocated but empty map counts as no ancestors.
        return (ancestors != null && ancestors.size() != 0);
    }

    private Map getAncestorsMap() {
        // Created lazily, so any call through here, even a lookup, allocates the map.
        if (ancestors == null)
            ancestors = new LinkedHashMap();

        return ancestors;
    }

    /**
     * Assigns the RDD ID to the ResourceDomainDescriptor.  RDD ID can be assigned only once.
     */
    public void assignID(long rdid) throws IllegalArgumentException {
        // Any id of 0 or more blocks reassignment, including one passed to a constructor.
        // Assigning a negative value leaves the ID assignable.
        if (id >= 0)
            throw new IllegalArgumentException("Resource Domain ID is immutable. ");

        id = rdid;
    }

    /**
     * Returns the ID for this RDD.
     */
    public long getID() {
        return id;
    }

    /**
     * Returns the management mode of this RDD - one of ADVISORY_MODE or MANAGED_MODE.
     */
    public String getMode() {
        return mode;
    }

    /**
     * @return the description for this RDD.
     */
    public String getDescription() {
        if (desc != null)
            return desc;
        else
            return "";
    }

    /**
     * Set the description for this RDD.
     *
     * @param desc description for the RDD.
     */
    public void setDescription(String desc) {
        assert desc != null;
        this.desc = desc;
    }

    /**
     * @return the ticap mode for this RDD.
     */
    public String getTicapMode() {
        if (ticapMode != null)
            return ticapMode;
        else
            return TICAP_MODE_NONE;
    }

    /**
     * Indicates whether this RDD is in managed or advisory mode.
     *
     * @return true if the RDD is managed, otherwise false.
     */
    public boolean isManaged() {
        return getMode().equals(MANAGED_MODE);
    }

    /**
     * Returns the name of this RDD.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the total hardware size of all the containers in this RDD.
     * Returns a BasicResource based system consisting of the hardware sizes of the containers.
     * The sum is calculated for every resource.
     *
     * @return RDD size
     */
    public BasicResource getSize() {
        BasicResource size = new BasicResource();
        ContainerDescriptor[] cds = getContainerDescriptors();
        for (int i = 0; i < cds.length; i++)
            size = size.sum(cds[i].getSize());
        return size;
    }

    /**
     * Returns the total entitlements of all the containers in this RDD.
     * Returns a BasicResource based system consisting of the current entitlements of the containers.
     * The sum is calculated for every resource.
     *
     * @return RDD entitlement
     */
    public BasicResource getEntitlement() {
        BasicResource res = new BasicResource();
        ContainerDescriptor[] cds = getContainerDescriptors();
        for (int i = 0; i < cds.length; i++)
            res = res.sum(cds[i].getEntitlement());
        return res;
    }

    /**
     * @return the total of all the next entitlements of all the
     *         containers in this RDD.
     * @see com.hp.gwlm.common.ContainerDescriptor#getNextEntitlement()
     */
    public BasicResource getNextEntitlement() {
        BasicResource res = new BasicResource();
        ContainerDescriptor[] cds = getContainerDescriptors();
        for (int i = 0; i < cds.length; i++)
            res = res.sum(cds[i].getNextEntitlement());
        return res;
    }

    /**
     * Returns the time stamp for this RDD.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns the size-weighted average utilization of the containers in this RDD.
     *
     * @return utilization of this RDD
     */
    public BasicResource getUtilization() {
        // Running size-weighted mean per resource. Each step multiplies the previous mean back by
        // the old total, adds utilization times size, and divides by the new total. Example: size
        // 4 at 0.5, then size 2 at 1.0, gives (0.5*4 + 1.0*2)/6 ≈ 0.667. An empty RDD returns an
        // empty BasicResource.
        BasicResource subTotalSize = new BasicResource();
        BasicResource runningAvg = new BasicResource();
        ContainerDescriptor[] childCds = getContainerDescriptors();
        for (int i = 0; i < childCds.length; i++) {
            ContainerDescriptor cd = childCds[i];
            runningAvg = runningAvg.multiply(subTotalSize).sum(cd.getUtilization().multiply(cd.getSize()));
            subTotalSize = subTotalSize.sum(cd.getSize());
            runningAvg = runningAvg.divideBy(subTotalSize);
        }
        return runningAvg;
    }

    /**
     * Returns the size-weighted average utilization of all child containers of every RDD in the list.
     *
     * @param rdds list of RDD
     * @return utilization of the union container
     */
    public static BasicResource getUtilization(ResourceDomainDescriptor[] rdds) {
        // Children of all RDDs are weighted together, so the result is not an average of per-RDD
        // averages. Null returns an empty result.
        BasicResource runningSize = new BasicResource();
        BasicResource runningAvg = new BasicResource();
        if (rdds == null)
            return runningAvg;
        for (int i = 0; i < rdds.length; i++) {
            ContainerDescriptor[] childCds = rdds[i].getContainerDescriptors();
            for (int j = 0; j < childCds.length; j++) {
                ContainerDescriptor cd = childCds[j];
                runningAvg = runningAvg.multiply(runningSize).sum(cd.getUtilization().multiply(cd.getSize()));//muliply size
                runningSize = runningSize.sum(cd.getSize());
                runningAvg = runningAvg.divideBy(runningSize);//get average utilization, divide by the totol (size)
            }
        }
        return runningAvg;
    }

    /**
     * Returns a list of the children of this RDD.  The list is an array of ContainerDescriptors.
     *
     * @return list of ContainerDescriptors
     */
    public ContainerDescriptor[] getContainerDescriptors() {
        // A snapshot array in insertion order, so callers may attach or detach while iterating it.
        synchronized (this) {
            Collection cds = containers.values();
            return (ContainerDescriptor[]) cds.toArray(new ContainerDescriptor[cds.size()]);
        }
    }

    public ContainerDescriptor getContainerDescriptor(ContainerDescriptor cd) {
        return (cd == null ? null : getContainerDescriptor(cd.getID()));
    }

    public ContainerDescriptor getContainerDescriptor(String uniqueIdStr) {
        // Null or empty IDs match nothing; otherwise the first matching container wins.
        if(uniqueIdStr == null || uniqueIdStr.length() <= 0)
            return null;
        ContainerDescriptor[] cds = getContainerDescriptors();
        for (int i = 0; i < cds.length; i++) {
            if(cds[i].uniqueIdStringMatch(uniqueIdStr))
                return cds[i];
        }
        return null;
    }

    /**
     * Looks only at non-ancestor containers.
     */
    private ContainerDescriptor getContainerDescriptor(long cdId) {
        return (ContainerDescriptor) containers.get(new Long(cdId));
    }

    /**
     * Adds a ContainerDescriptor to the RDD.
     */
    public void attachContainer(ContainerDescriptor cd) {
        // Ancestors go to the separate ancestor map, and null is ignored. A duplicate ID is caught
        // only by the assertion; with assertions off it replaces the earlier entry.
        if (cd != null) {
            if (cd.isAncestor())
                attachAncestor(cd);
            else {
                assert !containers.containsKey(new Long(cd.getID()));
                containers.put(new Long(cd.getID()), cd);
            }
        }
    }

    /**
     * Adds an array of ContainerDescriptors to the RDD.
     */
    public void attachContainers(ContainerDescriptor[] cds) {
        for (int i = 0; i < cds.length; i++)
            attachContainer(cds[i]);
    }

    /**
     * Remove ContainerDescriptors from the RDD.
     */
    public void detachContainer(ContainerDescriptor cd) {
        if (cd != null) {
            if (cd.isAncestor())
                detachAncestor(cd);
            else {
                assert containers.containsKey(new Long(cd.getID()));
                containers.remove(new Long(cd.getID()));
            }
        }
    }

    /**
     * Removes all the children ContainerDescriptors from this RDD.  Returns a list of ContainerDescriptor objects
     */
    public ContainerDescriptor[] detachContainers() {
        ContainerDescriptor[] cds = getContainerDescriptors();
        // Only non-ancestors are removed; ancestors stay attached.
        containers.clear();
        return cds;
    }

    /**
     * Returns a list of the ancestor containers of this RDD.
     */
    public ContainerDescriptor[] getAncestorDescriptors() {
        return getAncestorDescriptors(null);
    }

    /**
     * With cds null every ancestor is returned. Otherwise only ancestors found for the given
     * containers are returned, each once. An empty cds array yields none, not all.
     */
    public ContainerDescriptor[] getAncestorDescriptors(ContainerDescriptor[] cds) {
        Collection cdList = null;

        // Only the read of the ancestors map is inside the lock; the values view is used after it
        // is released.
        synchronized (this) {
            if (hasAncestors())
                cdList = ancestors.values();
        }

        if (null == cdList) {

            return new ContainerDescriptor[0];
        }

        if (null != cds) {
            ContainerDescriptor[] ancestors = (ContainerDescriptor[]) cdList.toArray(new ContainerDescriptor[cdList.size()]);
            Collection ancSubtree = new HashSet();
            for (int j = 0; j < cds.length; j++)
                ancSubtree.addAll(CdUtils.findAncestorCds(cds[j], ancestors));
            cdList = ancSubtree;
        }

        return CdUtils.orderCds(cdList);
    }

    /**
     * Returns a list of the ancestors ContainerDescriptor descriptors for this RDD, ordered by hierarchy order.
     */
    public ArrayList selectAncestorDescriptors(boolean localUnionsOnly, ContainerDescriptor[] cds) {

        // With cds null, all non-ancestor containers are used. An ancestor is kept only if it is
        // global, or local when localUnionsOnly, relative to the combined list. Kept ancestors are
        // grouped by hierarchy order, lowest first, and keep their getAncestorDescriptors order
        // within a group.
        if (cds == null)
            cds = getContainerDescriptors();

        ContainerDescriptor[] ancestors = getAncestorDescriptors(cds);
        // cdList holds the ancestors followed by cds, so each ancestor is tested against the full
        // set.
        int n = ancestors.length, m = cds.length, mn = n + m, i = 0, j = 0;
        ContainerDescriptor[] cdList = new ContainerDescriptor[mn];

        for (i = 0; i < n; i++)
            cdList[i] = ancestors[i];

        for (j = 0; j < m; j++)
            cdList[i++] = cds[j];

        TreeMap treeMap = new TreeMap();

        int order;
        boolean uLevel, gLevel;
        ContainerDescriptor cd;
        for (j = 0; j < n; j++) {
            cd = (ancestors[j]);
            order = ContainerTypes.getHierarchyOrder(cd.getType());
            gLevel = cd.isGlobalAncestor(cdList);
            uLevel = cd.isLocalAncestor(cdList);
            if ((localUnionsOnly && uLevel) || (!localUnionsOnly && gLevel)) {
                Integer key = new Integer(order);
                ArrayList siblings = (ArrayList) treeMap.get(key);
                if (siblings == null)
                    siblings = new ArrayList();
                siblings.add(cd);
                treeMap.put(key, siblings);
            }
        }

        ArrayList ordered = new ArrayList();

        // Draining the TreeMap from firstKey flattens the groups in ascending key order.
        while (treeMap.size() > 0)
            ordered.addAll((ArrayList) treeMap.remove(treeMap.firstKey()));

        return ordered;

    }

    ContainerDescriptor getAncestorDescriptor(long cdId) {
        return (ContainerDescriptor) getAncestorsMap().get(new Long(cdId));
    }

    public ContainerDescriptor getAncestorDescriptor(ContainerDescriptor cd) {
        return (cd == null ? null : getAncestorDescriptor(cd.getID()));
    }

    /**
     * Adds an ancestor ContainerDescriptor to the RDD.
     */
    public void attachAncestor(ContainerDescriptor cd) {
        assert cd.isAncestor();
        assert !getAncestorsMap().containsKey(new Long(cd.getID()));
        getAncestorsMap().put(new Long(cd.getID()), cd);
    }

    /**
     * Attaches an array of ContainerDescriptors as the ancestors of this RDD.
     */
    public void attachAncestors(ContainerDescriptor[] cds) {
        for (int i = 0; i < cds.length; i++) {
            // Marked first because attachAncestor asserts isAncestor.
            cds[i].setAncestor(true);
            attachAncestor(cds[i]);
        }
    }

    public void findAndAddAncestors(ContainerDescriptor[] liveCds) {
        ContainerDescriptor[] ancestors = ContainerDescriptor.findAncestors(getContainerDescriptors(), liveCds);
        // Runs before attaching, since the ancestor map keys on each descriptor's getID() at the
        // time it is put.
        ContainerDescriptor.addContainerIdsWithSkip(ancestors, getTimeStamp(), 0, null);
        attachAncestors(ancestors);
    }

    /**
     * Removes an ancestor ContainerDescriptor from this RDD.
     */
    public ContainerDescriptor detachAncestor(long cdId) {
        assert getAncestorsMap().containsKey(new Long(cdId));
        return (ContainerDescriptor) getAncestorsMap().remove(new Long(cdId));
    }

    public void detachAncestor(ContainerDescriptor cd) {
        detachAncestor(cd.getID());
    }

    /**
     * Removes all ancestor ContainerDescriptors from this RDD.  Returns a list of the ancestor ContainerDescriptors.
     */
    public ContainerDescriptor[] detachAncestors() {
        ContainerDescriptor[] cds = getAncestorDescriptors();
        // Drops the map entirely; the next use recreates it.
        ancestors = null;
        return cds;
    }

    /**
     * Return true if the RDD has at least one member with this workload.
     */
    public boolean hasWorkload(Workload wkld) {
        for (Iterator i = containers.values().iterator(); i.hasNext();) {
            ContainerDescriptor cd = (ContainerDescriptor) i.next();
            if (cd.isLinked(wkld))
                return true;
        }
        return false;
    }

    /**
     * Return all cds with this workload.
     */
    public ContainerDescriptor[] getCDs(Workload wkld) {

        // Result order matches container iteration order.
        Stack stack = new Stack();

        for (Iterator i = containers.values().iterator(); i.hasNext();) {
            ContainerDescriptor cd = (ContainerDescriptor) i.next();
            if (cd.isLinked(wkld)) stack.push(cd);
        }

        return (ContainerDescriptor[]) stack.toArray(new ContainerDescriptor[0]);
    }

    public ContainerDescriptor getDefaultCD() {
        // Uses the first container's type. Returns null when that type has no default native ID or
        // no container has it.
        String type = getType();
        ContainerDescriptor defaultCd = null;
        String defaultNativeID = ContainerTypes.getDefaultNativeID(type);
        if (defaultNativeID == null)
            return null;
        Iterator iter = containers.values().iterator();
        while (iter.hasNext()) {
            ContainerDescriptor cd = (ContainerDescriptor) iter.next();
            String nID = cd.getNativeId();
            if (nID != null) {
                if (nID.equals(defaultNativeID)) {
                    defaultCd = cd;
                    break;
                }
            }
        }
        return defaultCd;
    }

    /**
     * Given a set of Workload objects, identify those that are
     * referred by the Workload field of any of the ContainerDescriptor
     * of this RDD, and setup the PolicyDescriptors of
     * those ContainerDescriptors to be identical to that of the
     * matching Workload object.
     *
     * @param workloads
     */
    public void attachPolicies(Workload[] workloads) {
        // A container linked to several workloads gets attachPolicy once per workload, in array
        // order.
        for (int i = 0; workloads != null && i < workloads.length; i++) {
            Iterator iter = containers.values().iterator();
            while (iter.hasNext()) {
                ContainerDescriptor cd = (ContainerDescriptor) iter.next();
                if (cd.isLinked(workloads[i]))
                    cd.attachPolicy(workloads[i].getPolicyDescriptors());
            }
        }
    }

    /**
     * Creates an unnamed ResourceDomainDescriptor.
     */
    public ResourceDomainDescriptor() {
        this.name = null;
        this.timeStamp = 0;
    }

    /**
     * mode is stored as given, without the check setMode applies.
     */
    public ResourceDomainDescriptor(long id, String name, String mode, boolean deployed, long timeStamp) {
        this.id = id;
        this.name = name;
        this.mode = mode;
        this.deployed = deployed;
        this.timeStamp = timeStamp;
    }

    public ResourceDomainDescriptor(long id, String name, String mode, String ticapMode, boolean deployed, long timeStamp) {
        this.id = id;
        this.name = name;
        this.mode = mode;
        // Goes through setTicapMode, so an unknown value throws IllegalArgumentException.
        setTicapMode(ticapMode);
        this.deployed = deployed;
        this.timeStamp = timeStamp;
    }

    /**
     * Creates a ResourceDomainDescriptor without any child containers.
     */
    public ResourceDomainDescriptor(long id, String name, long timeStamp) {
        this.id = id;
        this.name = name;
        this.timeStamp = timeStamp;
    }

    /**
     * Creates a ResourceDomainDescriptor from a source ResourceDomainDescriptor with the given children and
     * timestamp. The ancestors of the source are copied with the new timestamp.
     *
     * @param sourceRDD a source ResourceDomainDescriptor
     * @param children  array of realtime ContainerDescriptors
     * @param timeStamp the timestamp of the new ResourceDomainDescriptor
     */
    public ResourceDomainDescriptor(ResourceDomainDescriptor sourceRDD, ContainerDescriptor[] children, long timeStamp) {

        // Children are stored as given and must already carry timeStamp. Ancestors are stored as
        // new descriptors built from the source's with the new timestamp.
        this.deployed = sourceRDD.deployed;
        this.id = sourceRDD.id;
        this.mode = sourceRDD.mode;
        this.ticapMode = sourceRDD.ticapMode;
        this.interval = sourceRDD.interval;
        this.name = sourceRDD.name;
        this.desc = sourceRDD.desc;
        this.timeStamp = timeStamp;

        for (int i = 0; i < children.length; i++) {
            assert !containers.containsKey(new Long(children[i].getID()));
            containers.put(new Long(children[i].getID()), children[i]);
            assert children[i].getTimeStamp() == this.timeStamp;
        }

        ContainerDescriptor[] ancestors = sourceRDD.getAncestorDescriptors();
        for (int i = 0; i < ancestors.length; i++) {
            assert !getAncestorsMap().containsKey(new Long(ancestors[i].getID()));
            ContainerDescriptor ancestor = new ContainerDescriptor(ancestors[i], timeStamp);
            getAncestorsMap().put(new Long(ancestors[i].getID()), ancestor);
            assert ancestor.getTimeStamp() == this.timeStamp;
        }

    }

    /**
     * Creates a ResourceDomainDescriptor with the fields given.
     *
     * @param rdid      the ID of the new ResourceDomainDescriptor
     * @param name      the name of the new ResourceDomainDescriptor
     * @param children  a collection of ContainerDescriptors which belong to the new ResourceDomainDescriptor
     * @param timeStamp the timestamp of the new ResourceDomainDescriptor
     */
    public ResourceDomainDescriptor(long rdid, String name, ContainerDescriptor[] children, long timeStamp) {
        this.id = rdid;
        this.name = name;
        this.timeStamp = timeStamp;

        // Children are stored as given and must already carry timeStamp. With assertions off, a
        // duplicate ID replaces the earlier entry.
        for (int i = 0; i < children.length; i++) {
            assert !containers.containsKey(new Long(children[i].getID()));
            containers.put(new Long(children[i].getID()), children[i]);
            assert children[i].getTimeStamp() == this.timeStamp;
        }
    }

    public String[] getAllHosts() {

        // Drops duplicate hosts and keeps first-seen order.
        Set hosts = new LinkedHashSet();

        ContainerDescriptor[] cds = getContainerDescriptors();
        for (int i = 0; i < cds.length; i++)
            hosts.add(cds[i].getHostName());

        return (String[]) hosts.toArray(new String[hosts.size()]);
    }

    public boolean hasHost(String host) {
        // host must be non-null.
        ContainerDescriptor[] cds = getContainerDescriptors();
        for (int i = 0; i < cds.length; i++)
            if (host.equals(cds[i].getHostName()))
                return true;
        return false;
    }

    public String getType() {
        ContainerDescriptor[] cds = getContainerDescriptors();
        // Type of the first container in insertion order; "" when empty.
        if (cds.length > 0)
            return cds[0].getType();
        else
            return "";
    }

    public String getStatus() {
        return (isDeployed() ? DEPLOYED_STATUS : UNDEPLOYED_STATUS);
    }

    public boolean isDeployed() {
        return deployed;
    }

    public boolean isTicapEnabled() {
        return getTicapMode().equals(TICAP_MODE_ALL);
    }

    public void markAsDeployed() {
        deployed = true;
    }

    public void markAsUndeployed() {
        deployed = false;
    }

    public String toString() {
        return
                "Name:" + getName() + ", ID:" + getID() + ",  " + new Date(getTimeStamp());
    }

    // This Overrides the hashCode contract for equals
    public int hashCode() {
        return Utils.hashLong(this.id);
    }


    /**
     * Set the mode of this RDD.
     *
     * @param mode one of "Advisory" or "Managed", as defined by this ResourceDomainDescriptor.
     * @throws IllegalArgumentException if mode is not recognized.
     */
    public void setMode(String mode) {
        if (validModes.contains(mode))
            this.mode = mode;
        else
            throw new IllegalArgumentException("Illegal mode: " + mode);
    }

    /**
     * Set the ticap mode of this RDD.
     *
     * @param mode one of "none" , "off" , "all" as defined by this ResourceDomainDescriptor.
     * @throws IllegalArgumentException if mode is not recognized.
     */
    public void setTicapMode(String mode) {
        // Null, empty and "none" all store TICAP_MODE_NONE, which isValidTicapMode and
        // listTicapModes do not include.
        if (mode == null || mode.length() == 0 || mode.equals(TICAP_MODE_NONE))
            ticapMode = TICAP_MODE_NONE;
        else if (validTicapModes.contains(mode))
            ticapMode = mode;
        else
            throw new IllegalArgumentException("Illegal TiCAP mode: " + mode);
    }

    /**
     * Set the interval of this RDD.
     *
     * @param deltaT The interval for this RDD.
     *               The value is expressed in units of milliseconds.
     * @throws IllegalArgumentException if interval is not valid.
     */
    public void setInterval(long deltaT) {
        // Accepts 1000 ms up to, but not including, Long.MAX_VALUE / 1000, so the interval times
        // 1000 still fits in a long.
        if (deltaT >= 1000 && deltaT < (Long.MAX_VALUE / 1000)) {
            interval = deltaT;
        } else
            throw new IllegalArgumentException("Illegal interval: " + deltaT / 1000);
    }

    /**
     * Get the interval of this RDD.
     *
     * @return The interval for this RDD.
     *         The value is expressed in units of milliseconds.
     */
    public long getInterval() {
        return interval;
    }

    /**
     * For each non-null container, sets the maximum to its own minimum plus delta where
     * isMaxAdjustable allows it. New containers also get a size equal to that minimum. Each entry
     * is then replaced by a copy stamped with this RDD's timestamp. Example: minimum 2 units and
     * delta 3 give a maximum of 5 units.
     */
    private void adjustMaxima(long delta, String rname, double gran, ContainerDescriptor[] objects, boolean isNewlyAdded)
            throws GwlmException {
        for (int i = 0; i < objects.length; i++) {
            ContainerDescriptor cd = objects[i];
            if (null != cd) {
                BasicResource newMaximum = new BasicResource(cd.getMaximum());
                BasicResource mins = new BasicResource(cd.getMinimum());
                BasicResource newSize = new BasicResource(cd.getSize());

                long min = GwlmMath.cvt(mins.get(rname), gran);

                long newMax = min + delta;
                // A negative delta, or a sum that overflows, puts the maximum below the minimum
                // and is reported as SRD_TOO_SMALL.
                if (newMax < min)
                    throw new GwlmException(MessageKey.SRD_TOO_SMALL, null);

                boolean isMaxAdjustable = cd.isMaxAdjustable(rname);

                if (isMaxAdjustable)
                    newMaximum.put(rname, GwlmMath.cvt(newMax, gran));

                if (isNewlyAdded) {
                    newSize.put(rname, GwlmMath.cvt(min, gran));
                }

                objects[i] = new ContainerDescriptor
                        (cd, cd.getName(), mins, newMaximum, newSize, timeStamp);

                if (objects[i].isAncestor())
                    getAncestorsMap().put(new Long(objects[i].getID()), objects[i]);
                else
                    containers.put(new Long(objects[i].getID()), objects[i]);
            }
        }
    }

    /**
     * Adds or removes a group of free-pool siblings, all siblings of movedContainers[0]. If the
     * group holds the default container, removal must take every current sibling with it and
     * resizes nothing. Addition with the default is allowed only while no sibling exists yet.
     * Without the default, the group is sized against the current siblings.
     */
    private void adjustFreePoolSiblings(ContainerDescriptor[] movedContainers, boolean isAdd)
            throws GwlmException {

        if (movedContainers.length > 0) {
            ContainerDescriptor[] currentContainers =
                    CdUtils.findSiblings(movedContainers[0], getContainerDescriptors());

            int defaultContainerIndex = CdUtils.findDefaultIndex(movedContainers);
            final String resourceName = "CPU";

            if (defaultContainerIndex >= 0) {

                ContainerDescriptor defaultCD = movedContainers[defaultContainerIndex];

                if (!isAdd) {
                    for (int i = 0; i < currentContainers.length; i++)
                        if (CdUtils.findCdIndex(currentContainers[i], movedContainers) < 0)
                            throw new GwlmException(MessageKey.DEFAULT_CONTAINER_REMOVAL, null);

                    for (int i = 0; i < movedContainers.length; i++)
                        this.containers.remove(new Long(movedContainers[i].getID()));

                    return;

                }

                if (currentContainers.length > 0)
                    throw new GwlmException(MessageKey.DEFAULT_CONTAINER_ADDITION, null);

                containers.put(new Long(defaultCD.getID()), defaultCD);

                if (movedContainers.length == 1) return;

                else {

                    // The default is already stored; nulling its slot lets the remaining new
                    // siblings be sized against it as the only old sibling. This writes into the
                    // caller's array.
                    movedContainers[defaultContainerIndex] = null;
                    currentContainers = new ContainerDescriptor[]{defaultCD};
                }
            }

            adjustFreePoolSiblingsResource(movedContainers, currentContainers, 0L, resourceName, isAdd);

        }
    }

    /**
     * Removes containers whose workload has a single Fixed policy and hands back their size above
     * that policy's target. Example: size 4 with a Fixed target of 2 adds 2 to excess and 2 to
     * minFixed. A container without such a policy aborts the call, but containers handled earlier
     * in the loop stay removed.
     */
    private void adjustNonFreePoolSiblings(ContainerDescriptor[] movedContainers)
            throws GwlmException {

        ContainerDescriptor startOfChain = null;

        double excess = 0.0;
        double minFixed = 0.0;

        final String resourceName = "CPU";

        for (int i = 0; i < movedContainers.length; i++) {
            Object[] errArgs = null;
            Workload wId = null;

            startOfChain = movedContainers[i];
            try {
                wId = ConfigMediator.getWkld(startOfChain.getWkldID());
            } catch (Exception e) {
                errArgs = new Object[]{startOfChain.getName()};
                throw new GwlmException(MessageKey.NO_WORKLOAD, errArgs);
            }
            assert wId != null;


            errArgs = new Object[]{startOfChain.getType()};

            PolicyDescriptor[] wkldPolicies = wId.getPolicyDescriptors();

            if (wkldPolicies == null)
                throw new GwlmException(MessageKey.VPAR_NOT_FIXED, errArgs);

            assert wkldPolicies.length == 1;

            if (!wkldPolicies[0].getType().equals("Fixed"))
                throw new GwlmException(MessageKey.VPAR_NOT_FIXED, errArgs);

            minFixed += wkldPolicies[0].getTarget().get(resourceName);
            excess += (startOfChain.getSize().get(resourceName) -
                    wkldPolicies[0].getTarget().get(resourceName));

            this.containers.remove(new Long(startOfChain.getID()));
        }

        // After the loop startOfChain is the last removed container, so redistribution starts from
        // its siblings, ancestors included and itself excluded. Whatever they cannot absorb moves
        // one level up: the parent shrinks by minFixed and its siblings are tried next. With an
        // empty array excess is 0 and nothing runs.
        while (excess != 0.0) {
            ContainerDescriptor[] sills = CdUtils.findSiblings(startOfChain, getContainerDescriptors(), getAncestorDescriptors());

            int unwanted = CdUtils.findCdIndex(startOfChain, sills);

            if (unwanted >= 0) sills[unwanted] = null;

            excess = adjustNonFreePoolSiblingsResource(sills, excess, resourceName);

            if (excess == 0.0) break;

            ContainerDescriptor parentCd = startOfChain.findParent(getAncestorDescriptors());

            // The climb stops at a complex. Reaching one, or a container without a parent, with
            // excess left is an error.
            if ((parentCd == null) || parentCd.getType().equals("complex"))
                throw new GwlmException(MessageKey.FIXED_CONTAINER_REMOVAL, null);

            BasicResource parentSize = parentCd.getSize();

            parentSize.put(resourceName, parentSize.get(resourceName) - minFixed);

            parentCd.updateSize(parentSize);

            startOfChain = parentCd;
        }
    }

    /**
     * Adds containers not yet present. Free-pool types are added as a whole sibling group when the
     * group's first member is reached.
     */
    public void addContainers(ContainerDescriptor[] newContainers) throws GwlmException {

        assert newContainers != null;

        for (int i = 0; i < newContainers.length; i++)
            assert getContainerDescriptor(newContainers[i]) == null;

        for (int i = 0; i < newContainers.length; i++) {

            ContainerDescriptor cd = newContainers[i];

            // Later members of a group placed by an earlier iteration are found here and skipped.
            if (getContainerDescriptor(cd) == null) {

                if (!ContainerTypes.defaultIsFreePool(cd.getType())) {
                    // Non-free-pool containers are stored as copies carrying this RDD's timestamp.
                    final ContainerDescriptor copyCD =
                        new ContainerDescriptor(cd, this.timeStamp);
                    containers.put(new Long(copyCD.getID()), copyCD);
                } else {
                    ContainerDescriptor[] sills = CdUtils.findSiblings(cd, newContainers);

                    adjustFreePoolSiblings(sills, true);
                }
            }
        }
    }

    /**
     * Removes containers and redistributes their resources among the remaining siblings. Asking
     * for more removals than there are containers fails with REMOVE_ALL_CONTAINERS; an equal count
     * passes this check.
     */
    public void removeContainers(ContainerDescriptor[] doomedContainers)
            throws GwlmException {

        assert doomedContainers != null;
        assert containers.size() > 0;

        if (doomedContainers.length > this.containers.size())
            throw new GwlmException(MessageKey.REMOVE_ALL_CONTAINERS, null);

        for (int i = 0; i < doomedContainers.length; i++)
            assert getContainerDescriptor(doomedContainers[i]) != null;

        for (int i = 0; i < doomedContainers.length; i++) {

            ContainerDescriptor myCd = doomedContainers[i];

            // A container already removed with an earlier sibling group is skipped.
            if (getContainerDescriptor(myCd) == null) continue;

            String type = myCd.getType();

            ContainerDescriptor[] sills = CdUtils.findSiblings(myCd, doomedContainers);

            if (!ContainerTypes.defaultIsFreePool(type))
                adjustNonFreePoolSiblings(sills);
            else {

                int defaultContainerIndex = CdUtils.findDefaultIndex(sills);

                // Free-pool groups are removed directly when the RDD is undeployed or the group
                // has no default. A deployed default may be removed only when ancestors are
                // needed, only on its own, and only if another container remains. It then takes
                // the Fixed-policy path.
                if (!isDeployed() || (defaultContainerIndex == -1))
                    adjustFreePoolSiblings(sills, false);
                else {
                    if (!needsAncestors())
                        throw new GwlmException(MessageKey.DEFAULT_CONTAINER_REMOVAL, null);

                    if (sills.length > 1) {
                        Object[] args = new Object[]{type, myCd.getHostName()};
                        throw new GwlmException(MessageKey.NESTED_DEFAULT_CONTAINER_REMOVAL, args);
                    }
                    if (this.containers.size() == 1) {
                        throw new GwlmException(MessageKey.REMOVE_ALL_CONTAINERS, null);
                    }
                    adjustNonFreePoolSiblings(sills);
                }
            }
        }
    }

    ContainerDescriptor[] getContainersChildren(ContainerDescriptor cd) {

        ContainerDescriptor[] children = new ContainerDescriptor[0];

        // Only ancestors have children here; other containers get an empty array.
        if (cd.isAncestor())
            children = CdUtils.findChildren(cd, getContainerDescriptors(), getAncestorDescriptors());

        return children;
    }

    /**
     * Returns the container's own minimum. For an ancestor it returns the larger of that and its
     * children's minimums, summed recursively and rounded up to its granularity. Example: children
     * minimums 0.5 and 0.3 with granularity 0.25 sum to 0.8, which rounds up to 1.0.
     */
    BasicResource computeContainerMinimum(ContainerDescriptor cd) {
        ContainerDescriptor[] children = getContainersChildren(cd);
        BasicResource res = cd.getMinimum();

        BasicResource desiredMinimum = new BasicResource(0.0);

        if (children.length > 0) {
            for (int i = 0; i < children.length; i++)
                desiredMinimum = desiredMinimum.sum(computeContainerMinimum(children[i]));

            BasicResource delta = cd.getGranularity();

            desiredMinimum = desiredMinimum.normalizeBy(delta);
            desiredMinimum = desiredMinimum.ceil();
            desiredMinimum = desiredMinimum.multiply(delta);
        }

        return res.max(desiredMinimum);
    }

    /**
     * Rebalances one resource among free-pool siblings so their sizes stay within the pool. Sizes
     * and minimums use the granularity of the first non-null old sibling, and every sibling must
     * share its type. On add, each new sibling's minimum is taken from the others, the default
     * container first. On removal, each leaving sibling's current size goes back to the default
     * container; each removed sibling must also appear in oldSibs.
     */
    private void adjustFreePoolSiblingsResource(ContainerDescriptor[] newSibs,
                                                ContainerDescriptor[] oldSibs,
                                                long deltaDesired,
                                                String resourceName,
                                                boolean isAdd)
            throws GwlmException {

        long totalResource = 0, deflated_minimums = 0;

        String type = null;
        double gran = 0.0;

        for (int i = 0; i < oldSibs.length; i++) {

            final ContainerDescriptor ison = oldSibs[i];

            if (null == ison) continue;

            if (null == type) {
                type = ison.getType();
                gran = ison.getGranularity().get(resourceName);
            } else
                assert(type.equals(ison.getType()));

            totalResource += GwlmMath.cvt(ison.getSize().get(resourceName), gran);
            deflated_minimums += GwlmMath.cvt(ison.getMinimum().get(resourceName), gran);
        }

        for (int i = 0; (newSibs != null) && (i < newSibs.length); i++) {
            final ContainerDescriptor ison = newSibs[i];

            if (null == ison) continue;

            assert(type.equals(ison.getType()));

            long curSize = GwlmMath.cvt(ison.getSize().get(resourceName), gran);
            long min = GwlmMath.cvt(ison.getMinimum().get(resourceName), gran);

            if (isAdd) {
                deltaDesired += min;
                deflated_minimums += min;
            } else {
                deltaDesired -= curSize;
                deflated_minimums -= min;
                this.containers.remove(new Long(ison.getID()));
                oldSibs[CdUtils.findCdIndexById(ison.getID(), oldSibs)] = null;
            }
        }

        // Headroom shared by every sibling: pool total minus the sum of minimums. Example: old
        // sizes total 8 units with minimums 3; adding a sibling with minimum 1 gives deltaDesired
        // 1 and headroom 8 - 4 = 4. Each maximum then becomes its own minimum plus 4.
        long deltaAvailable = totalResource - deflated_minimums;

        // New siblings are also sized to their minimum here, and the loop below then pays for
        // that.
        if ((newSibs != null) && isAdd)
            adjustMaxima(deltaAvailable, resourceName, gran, newSibs, true);

        adjustMaxima(deltaAvailable, resourceName, gran, oldSibs, false);

        ContainerDescriptor defaultContainer = CdUtils.findDefault(oldSibs);

        assert defaultContainer != null;

        // minResidual is the lowest the default may shrink to; for an ancestor it also covers its
        // children's minimums.
        long oldResource = GwlmMath.cvt(defaultContainer.getSize().get(resourceName), gran);
        long minResidual =
                GwlmMath.cvt(computeContainerMinimum(defaultContainer).get(resourceName), gran);

        // next persists across passes, so each non-default sibling is drained at most once, in
        // list order.
        int next = 0;

        while (deltaDesired != 0) {
            long newResource;
            ContainerDescriptor defCont = null;
            if (isAdd) {
                long curResource;
                long newMin;
                // shrink the default container down to its minimum first, then take from
                // the siblings in the order they appear in the list

                if (oldResource <= minResidual) {
                    // If no remaining sibling is above its minimum, curResource stays 0 against
                    // newMin 1 and the assertion below fails.
                    curResource = 0;
                    newMin = 1;
                    while (next < oldSibs.length) {
                        defCont = oldSibs[next++];
                        curResource =
                                GwlmMath.cvt(defCont.getSize().get(resourceName), gran);
                        newMin = GwlmMath.cvt(defCont.getMinimum().get(resourceName), gran);
                        if (curResource > newMin) break;
                    }
                } else {
                    defCont = defaultContainer;
                    curResource = oldResource;
                    // Dropping oldResource to minResidual makes the default the source only on the
                    // first pass.
                    oldResource = minResidual;
                    newMin = minResidual;
                }

                assert curResource > newMin;

                long avail = curResource - newMin;

                // Take only what is still needed. Example: a donor with 3 spare units and 1 needed
                // gives 1 and stays 2 above its minimum.
                if (avail > deltaDesired) {
                    avail = deltaDesired;
                }

                deltaDesired -= avail;
                newResource = curResource - avail;
            } else {
                defCont = defaultContainer;
                // On removal deltaDesired holds minus the freed sizes, so subtracting it grows the
                // default; one pass is enough.
                newResource = oldResource - deltaDesired;
                deltaDesired = 0;
            }

            assert (defCont != null);

            final BasicResource oldSize = defCont.getSize();
            final BasicResource newSize = new BasicResource(oldSize);

            newSize.put(resourceName, GwlmMath.cvt(newResource, gran));
            defCont.updateSize(newSize);

            // A resized ancestor passes the same change on to its own children.
            if (defCont.isAncestor()) {
                double delta = newSize.get(resourceName) - oldSize.get(resourceName);
                adjustChildren(defCont, delta, resourceName);
            }
        }
    }

    /**
     * Propagates an ancestor's size change to its children, using the first child's type and
     * granularity. For free-pool children the sign is flipped. A parent that shrank becomes a
     * positive demand taken from the children. A parent that grew goes to the default child
     * through the removal path.
     */
    private void adjustChildren(ContainerDescriptor parent, double deltaDesired, String resourceName)
            throws GwlmException {

        ContainerDescriptor[] cds = getContainersChildren(parent);

        if (cds.length < 1)
            return;

        assert cds[0] != null;

        if (ContainerTypes.defaultIsFreePool(cds[0].getType())) {
            long change = GwlmMath.cvt(deltaDesired, cds[0].getGranularity().get(resourceName));
            adjustFreePoolSiblingsResource(null, cds, -change, resourceName, change < 0);
        } else {
            adjustNonFreePoolSiblingsResource(cds, deltaDesired, resourceName);
        }
    }

    /**
     * Moves deltaRequired into or out of the siblings one granule at a time, in array order.
     * Growth stops at each maximum and shrinking stops at the computed minimum. Returns what could
     * not be placed. Ancestors are replaced in the ancestor map and their children adjusted in
     * turn.
     */
    private double adjustNonFreePoolSiblingsResource
            (ContainerDescriptor[] sibs, double deltaRequired, String resourceName)
            throws GwlmException {

        String type = null;
        double gran = 0.0;

        for (int i = 0; i < sibs.length; i++) {

            if (deltaRequired == 0) break;

            double hardUpperMax;
            double softLowerMax;
            double oldSize;

            boolean eligible;

            final ContainerDescriptor ison = sibs[i];

            if (null == ison) continue;

            if (null == type) {
                type = ison.getType();
                gran = ison.getGranularity().get(resourceName);
            } else
                assert(type.equals(ison.getType()));

            eligible = false;

            softLowerMax = 

                    computeContainerMinimum(ison).get(resourceName);
            hardUpperMax = ison.getMaximum().get(resourceName);

            final BasicResource oldRes = ison.getSize();
            final BasicResource newRes = new BasicResource(oldRes);

            oldSize = newRes.get(resourceName);

            double newSize = oldSize;

            assert(softLowerMax >= gran);
            assert(gran > 0.0);

            // move the size one granule at a time towards the maximum or the minimum
            if (deltaRequired > 0) {
                // Steps are whole granules, so the remainder can pass zero. Example: 0.3 with
                // granularity 0.25 takes two steps, adds 0.5 and returns -0.2.
                while ((newSize < hardUpperMax) && (deltaRequired > 0.0)) {
                    newSize +=


                            gran;
                    deltaRequired -= gran;
                    eligible = true;
                }

            } else if (deltaRequired < 0) {

                while ((newSize > softLowerMax) && (deltaRequired < 0.0)) {
                    newSize -= gran;
                    deltaRequired += gran;
                    eligible = true;
                }
            }

            // Siblings that could not move at all are left as they are, not replaced.
            if (!eligible) continue;

            double deltaApplied = newSize - oldSize;

            newRes.put(resourceName, newSize);

            ContainerDescriptor updatedCD = new ContainerDescriptor
                    (ison,
                            ison.getName(),
                            ison.getMinimum(),
                            ison.getMaximum(),
                            newRes,
                            timeStamp);

            if (updatedCD.isAncestor()) {
                getAncestorsMap().put(new Long(updatedCD.getID()), updatedCD);
                adjustChildren(updatedCD, deltaApplied, resourceName);
            } else
                containers.put(new Long(updatedCD.getID()), updatedCD);
        }

        return deltaRequired;
    }


    /**
     * Orders by name, while equals and hashCode use the ID, so two RDDs with the same name compare
     * as 0 yet may be unequal. This RDD's name must be non-null.
     */
    public int compareTo(Object o) throws ClassCastException {

        if (o instanceof ResourceDomainDescriptor) {
            ResourceDomainDescriptor idsc = (ResourceDomainDescriptor) o;
            return name.compareTo(idsc.getName());
        } else
            throw new ClassCastException("Cannot compare to object: " + o);
    }

    /**
     * Equality is by ID only, so two RDDs that still have ID -1 are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof ResourceDomainDescriptor) {
            ResourceDomainDescriptor other = (ResourceDomainDescriptor) o;
            if (this.id == other.getID())
              return true;
            else
              return false;
        } else
            return false;
    }

    /**
     * The maps are new but share their ContainerDescriptors with this RDD. getAncestorsMap creates
     * an empty ancestors map on this RDD if it had none.
     */
    public Object clone() {
        try {
            ResourceDomainDescriptor copy = (ResourceDomainDescriptor) super.clone();
            copy.containers = (LinkedHashMap) this.containers.clone();
            copy.ancestors = (LinkedHashMap) ((LinkedHashMap) this.getAncestorsMap()).clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage());  // should never happen
        }
    }

    public static ResourceDomainDescriptor[] toArray(Collection c) {
        return (ResourceDomainDescriptor[]) c.toArray(new ResourceDomainDescriptor[0]);
    }

    /**
     * Changes the name of this RDD.
     */
    public void rename(String n) {
        this.name = n;
    }


}
