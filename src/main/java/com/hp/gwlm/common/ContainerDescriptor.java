/*
 * Describes one resource container: its size, minimum, maximum, granularity, utilization, current
 * and next entitlement, identity (numeric ID, name, host, type, native ID, parent ID) and a map of
 * attached policy descriptors keyed by policy ID. It also provides static helpers that work over
 * arrays of such descriptors. Parent/child relations are never stored as references; they are
 * recomputed each time by isParentOf, which matches a child's parent ID against a candidate's
 * native ID, and that test drives findParent, markAncestors, getDescendants and updateCdMaximums.
 * findAncestors uses the ancestor flag as shared scratch state, clearing it before and after a
 * marking pass. Most copy constructors build a fresh descriptor from an existing one and carry
 * over the workload link, entitlements and flags, so callers usually replace array entries rather
 * than mutate them; equality and hashing use only the numeric ID, while ordering compares names.
 */
package com.hp.gwlm.common;

import com.hp.gwlm.util.Utils;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class ContainerDescriptor
    implements Serializable, Comparable, Cloneable {
    /**
     * Current size; updateSize replaces it with a copy of the caller's value rather than keeping
     * the caller's object.
     */
    protected BasicResource size;
    /**
     * Starts empty and is only replaced by updateEntitlement, which moves the pending
     * nextEntitlement into it.
     */
    protected BasicResource entitlement = new BasicResource();
    private BasicResource nextEntitlement = new BasicResource();
    protected String        containerName;
    protected String        hostName;
    /**
     * -1 means no ID yet; assignID accepts a new value only while this stays negative, and
     * negative values also serve as temporary IDs.
     */
    protected long          id        = -1;
    protected BasicResource maximum;
    protected BasicResource minimum;
    /**
     * Null means the per-type default from ContainerTypes is used; see getGranularity.
     */
    protected BasicResource granularity;
    private long            timeStamp;
    /**
     * -1 means no workload is linked; link sets it and unlink resets it.
     */
    protected long          wkldID    = -1;
    /**
     * Keyed by Long policy ID, so attaching a policy with an existing ID replaces it and
     * getPolicyDescriptors returns policies in ascending ID order.
     */
    protected TreeMap       pds       = new TreeMap();
    protected BasicResource utilization;
    protected String        nativeId;
    protected String        type;
    /**
     * Compared with another container's nativeId by isParentOf to decide parentage; null means no
     * parent.
     */
    protected String        parentId;
    protected boolean       isManaged;
    private static final long serialVersionUID = 1140139058280377497L;
    protected boolean icapSupported = false;
    protected boolean ticapSupported = false;
    protected boolean isStopped = false;

    /**
     * Scratch flag used by the ancestor search helpers; findAncestors clears it on every given
     * candidate before and after use.
     */
    protected boolean ancestor = false;

    /**
     * Clears the per-poll flags and replaces utilization with an empty BasicResource; ID, limits,
     * entitlements, workload link and policies stay as they are.
     */
    public void resetTransientValues() {
        ancestor = false;
        isStopped = false;
        icapSupported = false;
        ticapSupported = false;
        utilization = new BasicResource();
    }

    /**
     * Find the index of the parent ContainerDescriptor, or -1 if none.
     */
    public int findParentIndex(ContainerDescriptor[] cds) {
        // The first matching entry wins, so if two candidates both qualify as parent the lower
        // index is returned.
        int foundIndex = -1;
        if (cds != null) {
            for (int i = 0; i < cds.length; i++) {
                ContainerDescriptor cd = cds[i];
                if (cd != null && cd.isParentOf(this)) {
                    foundIndex = i;
                    break;
                }
            }
        }
        return foundIndex;
    }

    /**
     * Same search as findParentIndex but returns the descriptor itself, or null when no entry
     * qualifies or cds is null.
     */
    public ContainerDescriptor findParent(ContainerDescriptor[] cds) {
        int foundIndex = findParentIndex(cds);
        if (foundIndex >= 0) {
            return cds[foundIndex];
        }
        return null;
    }

    /**
     * Set ancestor (or not) for all ContainerDescriptors in a list
     */
    public static void setAncestorState(boolean isAncestor,
                                        ContainerDescriptor[] cds) {
        // Null array and null entries are skipped, so this is a no-op on empty input.
        if (cds != null) {
            for (int i = 0; i < cds.length; i++) {
                ContainerDescriptor cd = cds[i];
                if (cd != null) {
                    cd.setAncestor( isAncestor);
                }
            }
        }
    }
    /**
     * Mark as ancestors the ascendents of the specified child containers,
     * according to the specified available parent containers.
     * Return the number of updated containers
     */
    public static int markAncestors(ContainerDescriptor[] childCds,
                                    ContainerDescriptor[] possibleAncestors) {
        // Walks up from each child: find its parent among possibleAncestors, mark it, then repeat
        // from that parent. The walk stops at the first already-marked ancestor, so a shared chain
        // is climbed once. Example: children A and B both have parent Y, whose parent is Z; A
        // marks Y and Z (count 2), B finds Y already marked and stops, so 2 is returned. childCds
        // must be non-null with no null entries, since it is read directly.
        int updatedCount = 0;
        for (int i = 0; i < childCds.length; i++) {
            ContainerDescriptor cd = childCds[i];
            for (;;) {
                ContainerDescriptor foundAncestor = cd.findParent( possibleAncestors);
                // Stopping on an already-marked parent also ends the loop if parent IDs ever lead
                // back to a container marked earlier in the same walk.
                if (foundAncestor != null && !foundAncestor.isAncestor()) {
                    foundAncestor.setAncestor( true);
                    cd = foundAncestor;
                    ++updatedCount;
                } else {
                    break;
                }
            }
        }
        return updatedCount;
    }
    /**
     * Return a new array with all ContainerDescriptors marked as
     * as ancestor or not (according to the searchAncestors argument).
     */
    public static ContainerDescriptor[] extractAncestorCds( ContainerDescriptor[] cds, boolean searchAncestors) {
        // Builds a new array of the non-null entries whose flag equals searchAncestors; a null
        // input gives an empty array, not null.
        ArrayList ret = new ArrayList();
        if ( cds != null) {
            for ( int i = 0; i < cds.length; ++i) {
                ContainerDescriptor cd = cds[i];
                if ( cd != null && cds[i].isAncestor() == searchAncestors) {
                    ret.add( cd);
                }
            }
        }
        return (ContainerDescriptor[])  ret.toArray( new ContainerDescriptor[ ret.size()]);
    }

    /**
     * Find all ancestor ContainerDescriptors of the specified list of
     * children among the possible ancestors.
     */
    public static ContainerDescriptor[] findAncestors(ContainerDescriptor[] children,
                                                      ContainerDescriptor[] possibleAncestors) {
        // Clearing first keeps flags left by an earlier search from being counted as ancestors of
        // these children.
        setAncestorState(false, possibleAncestors);
        markAncestors(children, possibleAncestors);
        ContainerDescriptor[] retArray = extractAncestorCds(possibleAncestors, true);
        // Clearing again afterwards leaves no flags set for later callers; two searches running at
        // once over overlapping arrays would share and overwrite these same flags.
        setAncestorState(false, possibleAncestors);
        return retArray;
    }

    /**
     * A null match string, such as a type with no default native ID, always gives false.
     */
    private boolean isDefault(String matchString) {
        if (matchString != null && matchString.equals(getNativeId()) ) {
            return true;
        }
        return false;
    }
    public boolean isDefault() {
        // A container is the default one of its type when its native ID equals the default native
        // ID that ContainerTypes gives for that type.
        return isDefault( ContainerTypes.getDefaultNativeID(getType()));
    }

    /**
     * Each entry is replaced by a copy stamped with time t. A default container is renamed to
     * windowsDefaultName when that is given, keeping its ID and native ID. Any entry still without
     * an ID gets the temporary negative ID -1 - i - skipCount. Example: skipCount 3 gives -4 for
     * index 0 and -5 for index 1, so passing the count already used as skipCount keeps temporary
     * IDs distinct across calls.
     */
    public static void addContainerIdsWithSkip (ContainerDescriptor[] cdLst, long t, int skipCount, String windowsDefaultName) {
        for (int i = 0; i < cdLst.length; i++) {
            cdLst[i] = new ContainerDescriptor(cdLst[i], t);
            if ( windowsDefaultName != null && cdLst[i].isDefault()) {
                cdLst[i] = new ContainerDescriptor(cdLst[i], cdLst[i].getID(), windowsDefaultName, cdLst[i].getNativeId());
            }

            // Only negative IDs are replaced, which is the same condition under which assignID
            // accepts a new value.
            if (cdLst[i].getID() < 0) {
                try {
                    cdLst[i].assignID(-1 - i - skipCount);
                } catch (IllegalArgumentException ex) {
                }
            }
        }
    }

    /**
     * Returns null for a null input; otherwise a new array that omits every entry with the given
     * ID, including duplicates, and may have length zero. Entries must be non-null.
     */
    public static ContainerDescriptor[] removeCdFromArray(long cdId, ContainerDescriptor[] cdArray) {
        ContainerDescriptor[] retcda = null;
        if (cdArray != null) {
            ArrayList cdl = new ArrayList();
            for (int i = 0; i < cdArray.length; ++i) {
                if ( cdArray[i].getID() != cdId) {
                    cdl.add( cdArray[i]);
                }
            }
            int cnt = cdl.size();
            retcda = new ContainerDescriptor[cnt];
            if ( cnt > 0) {
                retcda = (ContainerDescriptor[])cdl.toArray( retcda);
            }
        }
        return retcda;
    }
    /**
     * Find all children (recursively) of this container descriptor using the provided
     * array of possible descendants.
     */
    public ArrayList getDescendants( ContainerDescriptor[] targetContainers) {
        // Depth-first: each direct child is followed at once by its own descendants. The parent
        // links must form a tree, since a container reachable by two paths is added twice and a
        // cycle would recurse without end.
        ArrayList ret = new ArrayList();
        if ( targetContainers != null) {
            for ( int i = 0; i < targetContainers.length; ++i) {
                if ( isParentOf( targetContainers[i])) {
                    ret.add( targetContainers[i]);
                    ret.addAll( targetContainers[i].getDescendants( targetContainers));
                }
            }
        }
        return ret;
    }

    /**
     * Return the set of host addresses for all descendants, skipping containers
     * with an empty host name.
     */
    public HashSet getDescendantsHosts( ContainerDescriptor[] targetContainers) {
        // Collects descendants' hosts as address text so that two names for one machine count
        // once. Example: descendants with hosts "", "a" and "a" give a set of size 1.
        ArrayList allDescendants = getDescendants( targetContainers);
        HashSet retSet = new HashSet();
        String hn;
        String addressForm = null;;
        // Convert the host name to its address form where it resolves; otherwise keep the name.
        for ( Iterator dciter = allDescendants.iterator(); dciter.hasNext(); ) {
            hn = ((ContainerDescriptor)dciter.next()).getHostName();
            if ( hn.length() == 0) {
                continue; // do not count local containers
            }
            try {
                // For a name this does a resolver lookup that may block; a literal address comes
                // back as is. On failure the name itself is kept.
                InetAddress ia = InetAddress.getByName( hn);
                hn = ia.getHostAddress();
            } catch ( Exception ex) {
            }
            retSet.add( hn);
        }
        return retSet;
    }
    /**
     * Counts distinct non-empty hosts among all descendants; descendants with an empty host name
     * are not counted.
     */
    protected int getDescendantsHostCount( ContainerDescriptor[] targetContainers) {
        return getDescendantsHosts( targetContainers).size();
    }
    /**
     * True only when all counted descendants are on one host; with no counted descendants this and
     * isGlobalAncestor are both false.
     */
    public boolean isLocalAncestor( ContainerDescriptor[] targetContainers) {
        return getDescendantsHostCount( targetContainers) == 1;
    }
    public boolean isGlobalAncestor( ContainerDescriptor[] targetContainers) {
        return getDescendantsHostCount( targetContainers) > 1;
    }


    public boolean isIcapSupported() {
        return icapSupported;
    }
    public boolean isTicapSupported() {
        return ticapSupported;
    }
    public boolean isStopped() {
        return isStopped;
    }
    public boolean isAncestor() {
        return ancestor;
    }
    public void setIcapSupported( boolean icapSupported) {
        this.icapSupported = icapSupported;
    }
    public void setTicapSupported( boolean ticapSupported){
        this.ticapSupported = ticapSupported;
    }
    public void setStopped( boolean isStopped){
        this.isStopped = isStopped;
    }
    public void setAncestor( boolean ancestor){
        this.ancestor = ancestor;
    }
    public BasicResource getEntitlement() {
        return this.entitlement;
    }

    public BasicResource getNextEntitlement() {
        return this.nextEntitlement;
    }

    /**
     * Two-stage update: the pending value becomes current and the argument becomes pending, both
     * as copies. Example: with entitlement E and next N, calling with X gives entitlement N and
     * next X; a later call with Y gives X and Y. A value therefore takes effect one call after it
     * is passed.
     */
    public void updateEntitlement( BasicResource newEntitlement){
        entitlement = new BasicResource(nextEntitlement);
        nextEntitlement = new BasicResource(newEntitlement);
    }

    /**
     * The only way to give a specific granularity is the copy constructor that takes one; every
     * other path leaves it null.
     */
    public BasicResource getGranularity() {
        if ( granularity == null) {
            // revert to default
            return ContainerTypes.getGranularity( getType());
        }
        return granularity;
    }
    public BasicResource getSize() {
        return size;
    }

    public String getHostName() {
        return hostName;
    }

    public String getName() {
        return containerName;
    }

    public long getID() {
        return id;
    }

    public BasicResource getMaximum() {
        return maximum;
    }

    /**
     * Only the "CPU" resource of an "hpvm" container is reported as not adjustable; when
     * resourceName is non-null, type must be non-null.
     */
    public boolean isMaxAdjustable(String resourceName) {
        if (resourceName != null &&
            getType().equals("hpvm") &&
            resourceName.equals("CPU")) {
            return false;
        }

        return true;
    }

    public BasicResource getMinimum() {
        return minimum;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getWkldID() {
        return wkldID;
    }

    public BasicResource getUtilization() {
        return this.utilization;
    }

    public String getNativeId() {
        return nativeId;
    }

    /**
     * Builds a new array on each call, in ascending policy ID order; the descriptors in it are the
     * attached objects themselves.
     */
    public PolicyDescriptor[] getPolicyDescriptors() {
        if (pds == null) {
            return null;
        }
        return (PolicyDescriptor[])
            pds.values().toArray(new PolicyDescriptor[0]);
    }

    /**
     * Lookup is by the given descriptor's ID only, so any descriptor with the same ID finds the
     * attached one; null if none is attached.
     */
    public PolicyDescriptor getPolicyDescriptor(PolicyDescriptor pd) {
        if (pd == null) {
            return null;
        }
        return (PolicyDescriptor) this.pds.get(new Long(pd.getID()));
    }

    private TreeMap getPDs() {
        return pds;
    }

    /**
     * Keeps, in ID order, the attached policies whose request has a resource greater than
     * lowestCapacity, as judged by BasicResource.hasResourceGreaterThan.
     */
    public PolicyDescriptor[] getClippedPolicies(BasicResource lowestCapacity) {
        ArrayList clipped = new ArrayList();
        PolicyDescriptor[] pdl = getPolicyDescriptors();

        for ( int pi = 0; pi < pdl.length; ++pi) {
            if (pdl[pi].getRequest().hasResourceGreaterThan( lowestCapacity))
                clipped.add( pdl[pi]);
        }
        return (PolicyDescriptor[])clipped.toArray(new PolicyDescriptor[0]);
    }

    public String getType() {
        return type;
    }

    public boolean needsAppMgr() {
        return ContainerTypes.needsAppMgr( getType());
    }

    /**
     * Shared by getUniqueIdString and getSiblingMatchingString, so both keys are built with the
     * same separator.
     */
    protected static String getUniqueIdStringSeparator() {
        return "~";
    }
    /**
     * Identifies a container by type, host and native ID joined with "~".
     */
    public String getUniqueIdString() {
        return ContainerTypes.makeUniqueIdString( getType(), getHostName(), getNativeId(), getUniqueIdStringSeparator());
    }

    public boolean uniqueIdStringMatch( String idStr) {
        return (idStr != null) && (idStr.equals( getUniqueIdString()));
    }


    public String getParentId() {
        return parentId;
    }

    /**
     * Get "ID" string to use to find matches in ContainerDescriptor.isSiblingOf() test.
     */
    public String getSiblingMatchingString() {
        // Builds a key from type, host and parent ID in the same format as getUniqueIdString, so
        // containers with the same type, host and parent get equal keys.
        String t = getType();
        String p = getParentId();
        // a complex is matched by its own native ID
        if ( t.equals( "complex")) {
            p = getNativeId();
        } else if ( p == null) {
            p = ""; // use empty string if no parent specified
        }

        return ContainerTypes.makeUniqueIdString( t, getHostName(), p, getUniqueIdStringSeparator());
    }

    /**
     * Return whether the given containerId has the same provider host and parent-id.
     */
    public boolean isSiblingOf( String containerId) {
        // The argument must be a sibling matching string from getSiblingMatchingString, not a
        // unique ID string, or it will not match.
        if ( containerId != null) {
            return containerId.equals( getSiblingMatchingString());
        }
        return false;
    }

    /**
     * Return whether this container-descriptor is the immediate sibling of the provided cd.
     */
    public boolean isSiblingOf( ContainerDescriptor cd) {
        if ( cd != null) {
            return isSiblingOf( cd.getSiblingMatchingString());
        }
        return false;
    }
    /**
     * Answers whether this container is the parent of a container with the provided
     * parent ID, type and host (any can be null).
     */
    public boolean isParentOf( String potentialId, String potentialType, String potentialHost) {
        // The base test is that the child's parent ID equals this container's native ID. Example:
        // a "pset" on host h with native ID "p1" parents a child of type "fss" on h with parent ID
        // "p1", but not the same child on another host or of another type. Types other than pset,
        // fss and mrg accept any child whose parent ID matches, whatever its host or type. The
        // type field must be non-null.
        String t = getType();
        boolean isParentOf = potentialId != null && potentialId.equals( getNativeId());

        if ( isParentOf) { // psets only parent fss containers on the same host; fss and mrg never parent
            if ( t.equals( "pset")) {
                isParentOf = potentialHost != null && potentialHost.equals( getHostName()) &&
                             potentialType != null && potentialType.equals( "fss");
            } else if ( t.equals( "fss") || t.equals( "mrg") ){
                isParentOf = false;
            }
        }
        return isParentOf;
    }
    /**
     * A null child is never a child; otherwise the child's parent ID, type and host are checked as
     * above.
     */
    public boolean isParentOf( ContainerDescriptor testContainer) {
        if ( testContainer != null) {
            return isParentOf( testContainer.getParentId(), testContainer.getType(), testContainer.getHostName());
        }
        return false;
    }

    public boolean isManaged() {
        return isManaged;
    }

    /**
     * Every element must be a ContainerDescriptor, or toArray throws ArrayStoreException.
     */
    public static ContainerDescriptor[] toArray(Collection cdc) {
        return ((ContainerDescriptor[])
                cdc.toArray(new ContainerDescriptor[0]));
    }

    /**
     * Derived only from id, matching equals, so a descriptor's hash changes if assignID changes
     * its ID while it sits in a hash set.
     */
    public int hashCode() {
        return Utils.hashLong(id);
    }

    /**
     * The policy map is cloned, but TreeMap.clone is shallow, so policy descriptors are shared.
     * size, maximum and minimum are cloned without null checks and must be set; the other
     * resources are cloned only when present.
     */
    public Object clone() {
        try {
            ContainerDescriptor clonedDesc = (ContainerDescriptor) super.clone();
            clonedDesc.pds = (TreeMap) pds.clone();
            clonedDesc.size = (BasicResource) size.clone();
            clonedDesc.maximum = (BasicResource) maximum.clone();
            clonedDesc.minimum = (BasicResource) minimum.clone();
            if( utilization != null){
                clonedDesc.utilization = (BasicResource) utilization.clone();
            }
            if(entitlement != null){
                clonedDesc.entitlement = (BasicResource) entitlement.clone();
            }
            if(nextEntitlement != null){
                clonedDesc.nextEntitlement = (BasicResource) nextEntitlement.clone();
            }
            if ( granularity != null) {
                clonedDesc.granularity = (BasicResource) granularity.clone();
            }
            return clonedDesc;
        } catch (CloneNotSupportedException e) {
            //Should never reach here.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Only the ID is compared, so any two descriptors with no ID yet (both -1) are equal.
     */
    public boolean equals(Object a) {
        if (a instanceof ContainerDescriptor) {
            ContainerDescriptor c = (ContainerDescriptor) a;
            if (this.id == c.getID()) return true;
            else return false;
        }
        return false;
    }

    /**
     * Orders by name while equals uses ID, so in a TreeSet or TreeMap two containers with
     * different IDs but the same name compare as 0 and only one is kept. containerName must be
     * non-null.
     */
    public int compareTo(Object x) throws ClassCastException {
        if (x instanceof ContainerDescriptor) {
            ContainerDescriptor c = (ContainerDescriptor) x;
            return this.containerName.compareTo(c.getName());
        } else {
            throw new ClassCastException("Cannot compare to object: " + x);
        }
    }

    /**
     * A negative ID can be replaced any number of times, but a non-negative one is final. Example:
     * -4 to 17 is accepted; 17 to 18 throws.
     */
    public void assignID(long id) throws IllegalArgumentException {
        if (this.id >= 0) {
            throw new IllegalArgumentException("Compartment ID is immutable.");
        }
        this.id = id;
    }

    /**
     * A null descriptor is ignored; a descriptor whose ID is already attached replaces the earlier
     * one.
     */
    public void attachPolicy(PolicyDescriptor pd) {
        if (pd != null) {
            pds.put(new Long(pd.getID()), pd);
        }
    }

    public void attachPolicy(PolicyDescriptor[] pdl) {
        if (pdl != null) {
            for (int i = 0; i < pdl.length; i++) {
                attachPolicy(pdl[i]);
            }
        }
    }

    /**
     * Removal is by ID, so any descriptor with the attached policy's ID detaches it.
     */
    public void detachPolicy(PolicyDescriptor pd) {
        if (pd != null) {
            pds.remove(new Long(pd.getID()));
        }
    }

    public void detachPolicy(PolicyDescriptor[] pdl) {
        if (pdl != null) {
            for (int i = 0; i < pdl.length; i++) {
                detachPolicy(pdl[i]);
            }
        }
    }

    /**
     * Records the workload ID. For whole-OS containers, default sub-OS containers and "hpvm"
     * containers it also clears the workload's flags, sets the one matching flag and copies the
     * host name (and, for "hpvm", the native ID as UUID), which is the state isConjoined later
     * checks. Other types only store the ID.
     */
    public void link(Workload w) throws IllegalArgumentException {
        if (w.getID() == -1) {
            throw new IllegalArgumentException("Workload ID not assigned.");
        }
        wkldID = w.getID();
        if (ContainerTypes.isWholeOS(this.type)) {
            w.clearFlags();
            w.setIsWholeOS(true);
            w.setHostname(this.getHostName());
        } else if (ContainerTypes.isSubOS(this.type) && this.isDefault()) {
            w.clearFlags();
            w.setIsOther(true);
            w.setHostname(this.getHostName());
        } else if ("hpvm".equals(this.type)) {
            w.clearFlags();
            w.setIsVMGuest(true);
            w.setUUID(this.getNativeId());
            w.setHostname(this.getHostName());
        }
    }

    /**
     * The assertion runs only when assertions are enabled; otherwise the link is cleared without
     * checking the workload.
     */
    public void unlink(Workload w) {
        assert wkldID != -1 && wkldID == w.getID();
        wkldID = -1;
    }

    public boolean isLinked(Workload w) {
        return wkldID != -1 && wkldID == w.getID();
    }

    /**
     * Is this a container that by default should be conjoined with
     * any matching workload?
     *
     * @return true if this container is conjoinable.
     */
    public boolean isConjoinable() {
        // Applies the same three cases as the branches in link, so true here means link will also
        // set workload flags.
        if (ContainerTypes.isWholeOS(this.getType()) ||
            (ContainerTypes.isSubOS(this.getType()) && this.isDefault()) ||
            ("hpvm".equals(this.getType()))) {
            return true;
        }
        return false;
    }

    /**
     * Given the specified workload is this container conjoined with it?
     * Conjoined means that this container is implicitly (by default)
     * bound to the workload (for example, it's a whole OS container and
     * the workload's flag is set), or the container is HPVM and contains the
     * workload.
     *
     * @param w The workload to test if this compartments is conjoined with.
     * @return true if this compartment is conjoined with the specified
     *         workload.
     */
    public boolean isConjoined(Workload w) {
        /* NOTE: the order of the logic is important in this routine. */
        if ((w.isWholeOS() || w.isOther() || w.isVMGuest()) &&
            (!this.getHostName().equals(w.getHostname()))) {
            return false;
        }
        if (ContainerTypes.isWholeOS(this.getType()) && w.isWholeOS()) {
            return true;
        }
        if (ContainerTypes.isSubOS(this.getType()) && w.isOther() && this.isDefault()) {
            return true;
        }
        if ("hpvm".equals(this.getType())) {
            return w.isVMGuest() && this.getNativeId().equals(w.getUUID());
        }
        return false;
    }

    /**
     * Stores a copy, so later changes to the caller's object do not reach this descriptor.
     */
    public void updateSize( BasicResource adjustment){
        size = new BasicResource(adjustment);
    }

    /**
     * Leaves size, limits and utilization null, id -1 and entitlements empty; subclasses must fill
     * in what later methods read, such as type and name.
     */
    protected ContainerDescriptor() {
    }

    /**
     * Copies each resource argument and clones the policy map (null gives an empty map).
     * Entitlements stay empty, granularity null and wkldID -1.
     */
    public ContainerDescriptor(BasicResource minimum, BasicResource maximum, BasicResource size,
                               BasicResource utilization, long id, String containerName,
                               String hostName, String type, String nativeID, long timeStamp,
                               String parentId, boolean isManaged, TreeMap pds) {
        this.maximum = new BasicResource(maximum);
        this.minimum = new BasicResource(minimum);
        this.size = new BasicResource(size);
        this.utilization = new BasicResource(utilization);
        this.id = id;
        this.containerName = containerName;
        this.hostName = hostName;
        this.type = type;
        this.nativeId = nativeID;
        this.timeStamp = timeStamp;
        this.parentId = parentId;
        this.isManaged = isManaged;
        this.pds = (pds == null) ? new TreeMap() : (TreeMap) pds.clone();
    }

    /**
     * Does not pass through the main constructor: policies keep the field's empty map and
     * utilization starts at zero.
     */
    public ContainerDescriptor(BasicResource minimum, BasicResource maximum, BasicResource size,
                               long id, long timeStamp, String containerName,
                               String hostName, String type, String nativeID,
                               String parentId, boolean isManaged) {
        this.size = new BasicResource(size);
        this.maximum = new BasicResource(maximum);
        this.minimum = new BasicResource(minimum);
        this.utilization = new BasicResource(0.0, 0.0);
        this.id = id;
        this.containerName = containerName;
        this.hostName = hostName;
        this.type = type;
        this.parentId = parentId;
        this.nativeId = nativeID;
        this.isManaged = isManaged;
        this.timeStamp = timeStamp;
    }

    /**
     * No parent ID is set, and the container is always marked managed.
     */
    public ContainerDescriptor(BasicResource minimum, BasicResource maximum, BasicResource size,
                               BasicResource utilization, long id, String containerName,
                               String hostName, String type, String nativeID, long timeStamp) {
        this.size = new BasicResource(size);
        this.maximum = new BasicResource(maximum);
        this.minimum = new BasicResource(minimum);
        this.utilization = new BasicResource(utilization);
        this.id = id;
        this.containerName = containerName;
        this.hostName = hostName;
        this.type = type;
        this.nativeId = nativeID;
        this.timeStamp = timeStamp;
        this.parentId = null;
        this.isManaged = true;
    }

    /**
     * Native ID null, time stamp 0, no parent, managed, zero utilization and no policies.
     */
    public ContainerDescriptor(BasicResource minimum, BasicResource maximum, BasicResource size,
                               long id, String containerName, String hostName, String type) {
        this(minimum,maximum,size, new BasicResource(0.0,0.0), id, containerName,hostName,type,null,0,null,true,new TreeMap());
    }

    public ContainerDescriptor(BasicResource minimum, BasicResource maximum, BasicResource size,
                               long id, String containerName,
                               String hostName, String type, String nativeID, String parentId,
                               boolean isManaged, long wkldID) {
        // The null policy map becomes an empty map in the main constructor; the workload ID is
        // then set directly.
        this(minimum,maximum,size, new BasicResource(0.0,0.0), id, containerName,hostName,type,nativeID,0,parentId,isManaged,(TreeMap)null);
        this.wkldID = wkldID;
    }

    public ContainerDescriptor(BasicResource minimum, BasicResource maximum, BasicResource size,
                               long id, String containerName,
                               String hostName, String type, String nativeID, String parentId,
                               boolean isManaged, long wkldID, boolean isStopped) {
        this(minimum,maximum,size, new BasicResource(0.0,0.0), id, containerName,hostName,type,nativeID,0,parentId,isManaged,(TreeMap)null);
        this.wkldID = wkldID;
        this.isStopped = isStopped;
    }

    /**
     * Keeps identity, host, type and policies from cd but takes new name, limits, size and time
     * stamp; utilization restarts at zero. Entitlement and granularity objects are shared with cd,
     * not copied.
     */
    public ContainerDescriptor(ContainerDescriptor cd, String containerName,
                               BasicResource minimum, BasicResource maximum,
                               BasicResource size, long timeStamp) {
        this(minimum, maximum, size, new BasicResource(0.0,0.0), cd.getID(),
             containerName, cd.getHostName(), cd.getType(), cd.getNativeId(),
             timeStamp, cd.getParentId(),
             cd.isManaged(), cd.getPDs());
        this.wkldID = cd.wkldID; //maintain workload ID transparently
        this.granularity = cd.granularity; // copy existing reference (save object creation).
        this.entitlement = cd.entitlement;
        this.nextEntitlement = cd.nextEntitlement;
        this.icapSupported = cd.icapSupported;
        this.ticapSupported = cd.ticapSupported;
        this.isStopped = cd.isStopped;
        this.ancestor = cd.ancestor;
    }

    public ContainerDescriptor(ContainerDescriptor cd, TreeMap newPolicies,
                               long timeStamp, BasicResource size, BasicResource utilization) {
        // Delegates with isStopped false, so this form clears the stopped flag instead of copying
        // it.
        this( cd, newPolicies, timeStamp, size, utilization, false);
    }


    public ContainerDescriptor(ContainerDescriptor cd, TreeMap newPolicies,
                               long timeStamp, BasicResource size, BasicResource utilization, boolean isStopped) {
        // newPolicies is cloned (a null map gives an empty one); limits come from cd while size
        // and utilization come from the arguments.
        this(cd.getMinimum(), cd.getMaximum(), size, utilization, cd.getID(),
             cd.getName(), cd.getHostName(), cd.getType(), cd.getNativeId(),
             timeStamp, cd.getParentId(),
             cd.isManaged(), newPolicies);
        this.wkldID = cd.wkldID; //maintain workload ID transparently
        this.granularity = cd.granularity; // copy existing reference (save object creation).
        this.entitlement = cd.entitlement;
        this.nextEntitlement = cd.nextEntitlement;
        this.icapSupported = cd.icapSupported;
        this.ticapSupported = cd.ticapSupported;
        this.isStopped = isStopped;
        this.ancestor = cd.ancestor;
    }

    /**
     * Keeps everything from cd except ID, name and native ID; addContainerIdsWithSkip uses it to
     * rename a default container.
     */
    public ContainerDescriptor(ContainerDescriptor cd, long id,
                               String containerName, String nativeID) {
        this(cd.getMinimum(), cd.getMaximum(), cd.getSize(),
             cd.getUtilization(), id, containerName, cd.getHostName(),
             cd.getType(), nativeID, cd.getTimeStamp(), cd.getParentId(),
             cd.isManaged(), cd.getPDs());
        this.wkldID = cd.wkldID; //maintain workload ID transparently
        this.granularity = cd.granularity; // copy existing reference (save object creation).
        this.entitlement = cd.entitlement;
        this.nextEntitlement = cd.nextEntitlement;
        this.icapSupported = cd.icapSupported;
        this.ticapSupported = cd.ticapSupported;
        this.isStopped = cd.isStopped;
        this.ancestor = cd.ancestor;
    }

    /**
     * Unlike the other copy constructors, entitlement and nextEntitlement are not carried over, so
     * the copy starts with empty entitlements.
     */
    public ContainerDescriptor(ContainerDescriptor cd, String nativeID,
                               BasicResource granularity) {
        this(cd.getMinimum(), cd.getMaximum(), cd.getSize(),
             cd.getUtilization(), cd.getID(), cd.getName(), cd.getHostName(),
             cd.getType(), nativeID, cd.getTimeStamp(), cd.getParentId(),
             cd.isManaged(), cd.getPDs());
        this.wkldID = cd.wkldID; //maintain workload ID transparently
        this.granularity = granularity;
        this.icapSupported = cd.icapSupported;
        this.ticapSupported = cd.ticapSupported;
        this.isStopped = cd.isStopped;
        this.ancestor = cd.ancestor;
    }

    /**
     * A copy of cd that differs only in time stamp; addContainerIdsWithSkip uses it to stamp each
     * entry.
     */
    public ContainerDescriptor(ContainerDescriptor cd, long timeStamp) {
        this(cd.getMinimum(), cd.getMaximum(), cd.getSize(),
             cd.getUtilization(), cd.getID(), cd.getName(), cd.getHostName(),
             cd.getType(), cd.getNativeId(), timeStamp, cd.getParentId(),
             cd.isManaged(), cd.getPDs());
        this.wkldID = cd.wkldID; //maintain workload ID transparently
        this.granularity = cd.granularity; // copy existing reference (save object creation).
        this.entitlement = cd.entitlement;
        this.nextEntitlement = cd.nextEntitlement;
        this.icapSupported = cd.icapSupported;
        this.ticapSupported = cd.ticapSupported;
        this.isStopped = cd.isStopped;
        this.ancestor = cd.ancestor;
    }

    /**
     * The given policies replace cd's map entirely; entries with equal IDs keep the last one, and
     * elements must be non-null.
     */
    public ContainerDescriptor(ContainerDescriptor cd, PolicyDescriptor[] pds) {
        this(cd.getMinimum(), cd.getMaximum(), cd.getSize(),
             cd.getUtilization(), cd.getID(), cd.getName(), cd.getHostName(),
             cd.getType(), cd.getNativeId(), cd.getTimeStamp(), cd.getParentId(),
             cd.isManaged(), new TreeMap());
        this.wkldID = cd.wkldID; //maintain workload ID transparently
        this.granularity = cd.granularity; // copy existing reference (save object creation).
        this.entitlement = cd.entitlement;
        this.nextEntitlement = cd.nextEntitlement;
        this.icapSupported = cd.icapSupported;
        this.ticapSupported = cd.ticapSupported;
        this.isStopped = cd.isStopped;
        this.ancestor = cd.ancestor;
        if (pds != null) {
            for (int i = 0; i < pds.length; i++) {
                this.pds.put(new Long(pds[i].getID()), pds[i]);
            }
        }
    }

    /**
     * For each container in cdList2, children are gathered from both lists and their minimums
     * summed. Each child's maximum then becomes parent max + own min − total, but never below its
     * own min. Example: parent max 8 with child mins 1 and 2 (total 3) gives maximums 6 and 7.
     * Type order matters: a container's maximum may already have been rewritten as a child in an
     * earlier pass, and that new value then bounds its own children. Only cdList2 entries act as
     * parents.
     */
    public static void updateCdMaximums( ContainerDescriptor[] cdList1, ContainerDescriptor[] cdList2) {
        // For each container type, for each container instance of this type, compute
        // the limit allowed by the provided active child containers
        String[] containerTypes = ContainerTypes.listTypes();
        // Iterate container types in reverse order.
        for ( int ctIndex = containerTypes.length - 1; ctIndex >= 0; --ctIndex) {
            for ( int i = 0; i < cdList2.length; ++i) {
                ContainerDescriptor cd = cdList2[i];
                if ( containerTypes[ctIndex].equals( cd.getType())) {
                    ArrayList childCdList = new ArrayList();
                    BasicResource cdTotal = new BasicResource();
                    for ( int ci = 0; ci < cdList2.length; ++ci) {
                        ContainerDescriptor cdl2Container = cdList2[ci];
                        if ( cd.isParentOf( cdl2Container)) {
                            childCdList.add( cdl2Container);
                            cdTotal = cdTotal.sum( cdl2Container.getMinimum());
                        }
                    }
                    for ( int ci = 0; ci < cdList1.length; ++ci) {
                        ContainerDescriptor cdl1Container = cdList1[ci];
                        if ( cd.isParentOf( cdl1Container)) {
                            childCdList.add( cdl1Container);
                            cdTotal = cdTotal.sum( cdl1Container.getMinimum());
                        }
                    }

                    // Now adjust maximums to grow as allowed by parent
                    for ( Iterator cdli = childCdList.iterator(); cdli.hasNext(); ) {
                        ContainerDescriptor childCd = (ContainerDescriptor)cdli.next();
                        BasicResource parentMax = cd.getMaximum();
                        BasicResource childMax = childCd.getMaximum();
                        BasicResource childMin = childCd.getMinimum();
                        // The child's previous maximum is replaced outright, using BasicResource
                        // sum, subtract and max.
                        childCd.maximum = parentMax.sum( childMin).subtract( cdTotal).max( childMin);
                    }
                }
            }
        }
    }

    /**
     * Replaces, in place, the first entry with this descriptor's ID; entries must be non-null, and
     * false means the array is unchanged.
     */
    public boolean replaceInArray( ContainerDescriptor[] cdArray) {
        // Replaces existing, returns true, else returns false (ID not found)
        this.id = getID();
        for ( int i = 0; i < cdArray.length; ++i) {
            if ( cdArray[i].getID() == id) {
                cdArray[i] = this;
                return true;
            }
        }
        return false;
    }

    public String toString() {
        // The time stamp is treated as milliseconds since the epoch, which is what the Date
        // constructor expects.
        String cstr = getName() + "(" + getHostName() + ") ID: " + getID() + ",  " + new Date( getTimeStamp());
        return cstr;
    }

}
