package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeMap;

/** The Workload class represents the basic model of the thing to which
 *  resources can be assigned.
 *  Workloads may represent applications, users, operating system instances,
 *  etc.
 *
 */

public class Workload implements Serializable, Cloneable, Comparable
{
    /**
     * Used as the sort key by compareTo, which throws NullPointerException if this is null.
     */
    private   String        name;           // name of this Workload 
    private   String        desc;           // description of this Workload 
    private   String        uuid;           // unique id of vm guest 
    private	  String	hostname;	// host name in flexible workload
    /**
     * Minus one means no ID assigned yet; assignID treats any negative value as unassigned.
     */
    private   long          id;             // id of Workload

    // the following variables are valid for flexible workloads 
    private   long          flags;          // flags describing Workload type
    /**
     * Zero unless the full-attribute constructor supplies a value; nothing else here changes it.
     */
    private   long          timestamp = 0;  // timestamp of this Workload
    /**
     * Keyed by each descriptor's ID as Long, so the arrays and scans below come out in ascending
     * ID order.
     */
    private   TreeMap       pds;            // PolicyDescriptors by ID
    /**
     * A list, so the same Application can appear more than once.
     */
    private   ArrayList     appls;          // Applications name patterns
    /**
     * A set in insertion order, so a repeated user name is stored once.
     */
    private   LinkedHashSet users;          // Users name patterns

    private static final long    serialVersionUID = 2105807298069523441L;

    // define workload type values
    /** No type defined */
    static final long TYPE_NONE  = 0x00000000;
    /** TYPE representing what is not covered by the other workloads
     * of this operating system
     */
    static final long TYPE_OTHER = 0x00000001;
    /** TYPE representing a VM guest, identified by its UUID */
    static final long TYPE_GUEST = 0x00000002;
    /** TYPE representing a whole OS instance, identified by its hostname */
    static final long TYPE_WHOLE = 0x00000004;
    /** Bits identifying information associated
     *- applications and user bits are set when either one has been set up,
     * cleared when no entities of this type associated with Workload
     */
    static final long HAS_APP    = 0x00000008;
    static final long HAS_USER   = 0x00000010;

  
	static Class workloadClass;

    /** Accessor for field "name" */
    public String getName() { return name; }

    /** Accessor for field "flags" */
    public long getFlags() { return flags; }

    /** Copy the type flags, description, UUID and hostname from the
     * passed in Workload */
    public void copyVmanState(Workload wl)
    {
        // Type bits are only ORed in, never cleared, so type bits already set here stay set.
        // HAS_APP and HAS_USER are not copied.
        if (wl.isWholeOS())
            flags |= TYPE_WHOLE;
        if (wl.isOther())
            flags |= TYPE_OTHER;
        if (wl.isVMGuest())
            flags |= TYPE_GUEST;
        // The source getters return "" for unset strings, so these setter asserts never fire;
        // unset values arrive here as "".
        setDescription(wl.getDescription());
        setUUID(wl.getUUID());
        setHostname(wl.getHostname());
    }
    /** Clear the type flags of this Workload */
    void clearFlags()
    {
        // Only the type bits are cleared; HAS_APP and HAS_USER keep their state.
        if (isWholeOS())
		flags &= ~TYPE_WHOLE;
        if (isOther())
		flags &= ~TYPE_OTHER;
        if (isVMGuest())
		flags &= ~TYPE_GUEST;
    }

    // Workload type query methods
    /** Accessor: does this Workload represent a whole operating system? */
    public boolean isWholeOS()
    {
        // The "> 0" test works because every flag constant is a small positive bit.
        return ((flags & TYPE_WHOLE) > 0);
    }
    /** Accessor: does this Workload represent a VM guest? */
    public boolean isVMGuest()
    {
        return ((flags & TYPE_GUEST) > 0);
    }
    /** Accessor: does this Workload represent only what this operating
     * system is not, instead?
      */
    public boolean isOther()
    {
        return ((flags & TYPE_OTHER) > 0);
    }

    /** Accessor: are Applications associated with this Workload? */
    public boolean hasApplication()
    {
        return (((flags & HAS_APP)    > 0));
    }
    /** Accessor: are Users associated with this Workload? */
    public boolean hasUser()
    {
        return (((flags & HAS_USER)   > 0));
    }

    // Workload type management methods
    /** Set to represent a whole operating system.
     * @param state True to indicate operating system instance, false
     *              when it does not.
     */
    public void setIsWholeOS(boolean state)
    {
        if (state)
            flags |= TYPE_WHOLE;
        else
            flags &= ~TYPE_WHOLE;
    }
    /** Set to represent a VM guest.
     * @param state True to indicate VM guest, false
     *              when it does not.
     */
    public void setIsVMGuest(boolean state)
    {
        if (state)
            flags |= TYPE_GUEST;
        else
            flags &= ~TYPE_GUEST;
    }
    /** Set to represent only what this operating system is not, instead?
     * @param state True to indicate OTHER, false otherwise.
     */
    public void setIsOther(boolean state)
    {
        if (state)
            flags |= TYPE_OTHER;
        else
            flags &= ~TYPE_OTHER;
    }

    /** Set bit indicating association with software, program, application.
     */
    public void setHasApplication()
    {
        flags |= HAS_APP;
    }
    /** Set bit indicating association with operator. */
    public void setHasUser()
    {
        flags |= HAS_USER;
    }

    /** get the UUID. Returns an empty string instead
     * of <b>null</b> */
    public String getUUID() {
        if (uuid != null)
            return uuid;
        return "";
    }
    /** set the UUID. The UUID must not
     * be <b>null</b> */
    public void setUUID(String id) {
        // The assert only runs with assertions enabled. Otherwise null is stored, and the getter
        // returns it as "".
        assert(id != null);
        uuid = id;
    }

    /** get the Description. Returns an empty string instead
     * of <b>null</b> */
    public String getDescription() {
        if (desc != null)
            return desc;
        return "";
    }
    /** set the Description. The Description must not
     * be <b>null</b> */
    public void setDescription(String id) {
        assert(id != null);
        desc = id;
    }

    /** get the hostname. Returns an empty string instead
     * of <b>null</b> */
    public String getHostname() {
        if (hostname != null)
            return hostname;
        return "";
    }
    /** set the hostname. The hostname must not
     * be <b>null</b> */
    public void setHostname(String cname) {
        assert(cname != null);
        hostname = cname;
    }

    /** Compare two flexible Workloads.  Do they represent the same system?
     * @param wl is the Workload to compare with
     * @return true if both have a same type and the identity for that
     *         type matches; false if both have the same ID.
     */
    public boolean isDuplicate (Workload wl) {
        // Equal IDs mean the same Workload, not a duplicate. Two unassigned Workloads (both minus
        // one) are therefore never reported as duplicates of each other.
        if (getID() == wl.getID()) {
            return (false);
        } 
        // A match on any one type the two share is enough. Unset hostnames or UUIDs both read as
        // "" and so compare equal.
        if (isWholeOS() && wl.isWholeOS()) {
            if (getHostname().equals(wl.getHostname())) {
                return (true);
            }
        }
        if (isOther() && wl.isOther()) {
            if (getHostname().equals(wl.getHostname())) {
                return (true);
            }
        }
        if (isVMGuest() && wl.isVMGuest()) {
            if (getUUID().equals(wl.getUUID())) {
                return (true);
            }
        }
        return (false);
    }

    /** Accessor for field "timestamp" */
    public long getTimeStamp() { return timestamp; }

    /** Accessor for field "id" */
    public long getID() { return id; }

    /** Accessor for field "appls" 
	 * @return the Applications as an array
     * */
    public Application[] getApplications() {
        // Returns a new array on each call; the Application objects themselves are shared.
        return (Application[])appls.toArray(new Application[appls.size()]); }

    /** Accessor for field "users" 
	 * @return the Users as an array
     * */
    public String[] getUsers() {
        return (String[])users.toArray(new String[users.size()]); }

    /** Accessor for all PolicyDescriptors attached to this Workload. */
    public PolicyDescriptor[] getPolicyDescriptors() {
        assert(pds != null);
        Collection pdsvals = pds.values();
        return (PolicyDescriptor[])pdsvals.toArray(new PolicyDescriptor[pdsvals.size()]);
    }

    /** Accessor: get attached PolicyDescriptor with the same ID.
     *
     * @param desc PolicyDescriptor to look for
     *
     * @return matching PolicyDescriptor or null if none found
     */ 
    public PolicyDescriptor getPolicyDescriptor(PolicyDescriptor desc) {
        if (desc != null) {
            // Looks up by the descriptor's ID only, so any attached descriptor with that ID is
            // returned, not necessarily the same object.
            return (PolicyDescriptor)pds.get(new Long(desc.getID()));
        }
        return null;
    }

    /** Accessor: get PolicyDescriptor with specific ID.
     *
     * @param id id of policy to look for
     *
     * @return matching PolicyDescriptor or null if none found
     */
    public PolicyDescriptor getPolicyDescriptor(long id) {
        // Linear scan by the ID each descriptor reports now. The first match is returned in
        // ascending key order.
        Iterator it = pds.values().iterator();

        while (it.hasNext()) {
            PolicyDescriptor pd = (PolicyDescriptor)it.next();

            // look for match
            if (pd.getID() == id) {
                return pd;
            }
        }
        return null;
    }

    /** Accessor: obtain PolicyDescriptor with given name.
     *
     * @param name name of policy to look for
     *
     * @return matching PolicyDescriptor or null if none found
     */
    public PolicyDescriptor getPolicyDescriptor(String name) {
        // Names are not kept unique, so the first match in ascending ID order wins.
        Iterator it = pds.values().iterator();

        while (it.hasNext()) {
            PolicyDescriptor pd = (PolicyDescriptor)it.next();

            // look for match
            if (pd.getName().equals(name)) {
                return pd;
            }
        }
        return null;
    }

    /** Attach the specified PolicyDescriptor to this Workload. */
    public void attachPolicy(PolicyDescriptor pd)
    {
        if (pd != null) {
            // A descriptor with an ID that is already attached replaces the earlier one.
            pds.put(new Long(pd.getID()), pd);
        }
    }
    /** Attach the specified PolicyDescriptor list to this Workload. */
    public void attachPolicy(PolicyDescriptor[] pd_array)
    {
        if (pd_array != null) {
            int idx;

            // Null elements are skipped by the single-descriptor overload.
            for (idx = 0; idx < pd_array.length; idx++)
                attachPolicy(pd_array[idx]);
        }
    }

    /** Detach the specified PolicyDescriptor from this Workload. */
    public void detachPolicy(PolicyDescriptor pd)
    {
        if (pd != null) {
            // Removal is by ID, so this also detaches a different descriptor object with the same
            // ID.
            pds.remove(new Long(pd.getID()));
        }
    }

    /** Detach the specified PolicyDescriptors from this Workload. */
    public void detachPolicy(PolicyDescriptor[] pda)
    {
        if (pda != null) {
            int idx;

            for (idx = 0; idx < pda.length; idx++)
                detachPolicy(pda[idx]);
        }
    }

    /** Method to strip all policies from this Workload. */
    public void clearPolicy()
    {
        pds.clear();
    }



    
    

    // Workload operational methods
    /** Method to assign an ID to this Workload.
     * Once an ID is assigned, it is immutable.
     */
    public void assignID(long id)
        throws IllegalArgumentException
    {
        // Example: new Workload("a") has ID minus one, assignID(5) succeeds, and a later
        // assignID(6) throws. ID zero also counts as assigned.
        if (this.id >= 0) {
            throw new IllegalArgumentException("Workload ID is immutable.");
        }
        this.id = id;
    }

    /** Method to rename a Workload. */
    public void rename(String newname)
    {
        assert (newname != null);
        this.name = newname;
    }

    /** Associate User names or patterns.
     * @param nm is a String array containing the name(s) of the
     *        users
     */
    public void addUser(String[] nm)
    {
        if (nm != null) {
            int idx;

            for (idx = 0; idx < nm.length; idx++)
                addUser(nm[idx]);
        }
    }

    /** Associate a User name or pattern.
     * @param nm String containing the name of the user */
    public void addUser(String nm)
    {
        if (nm != null) {
            // The flag is set even when the name was already present.
            users.add(nm);
            flags |= HAS_USER;
        }
    }

    /** Disassociate a User name or pattern.
     * @param nm String containing name of the user */
    public void removeUser(String nm)
    {
        if (nm != null) {
            users.remove(nm);
            // The flag is cleared only once the last user is gone.
            if (users.size() == 0)
                flags &= ~HAS_USER;
        }
    }

    /** Method to strip all Users from this Workload. */
    public void clearUser()
    {
        users.clear();
        flags &= ~HAS_USER;
    }

    /** Associate a list of Applications.
     * @param adds is an Application array containing the applications
     *        to associate with this Workload.
     */
    public void addApplication(Application[] adds)
    {
        if (adds != null) {
            int idx;

            for (idx = 0; idx < adds.length; idx++)
                addApplication(adds[idx]);
        }
    }

    /** Associate an Application name or pattern.
     * @param nm Application containing the name(s) of the Application */
    public void addApplication(Application nm)
    {
        if (nm != null) {
            // Duplicates are kept. removeApplication drops one occurrence per call, so HAS_APP
            // stays set while a copy remains.
            appls.add(nm);
            flags |= HAS_APP;
        }
    }

    /** Disassociate an Application name or pattern.
     * @param nm Application containing the name(s)
     *        of the Application */
    public void removeApplication(Application nm)
    {
        if (nm != null) {
            appls.remove(nm);
            // Cleared only when the list is empty; removing an absent entry from an empty list
            // also clears it.
            if (appls.size() == 0)
                flags &= ~HAS_APP;
        }
    }

    /** Method to strip all Applications from this Workload. */
    public void clearApplication()
    {
        appls.clear();
        flags &= ~HAS_APP;
    }

    /** Method to create a Workload array from a collection.
     */
     public static Workload[] toArray(Collection wls)
    {
        // Throws ArrayStoreException if the collection holds anything other than Workloads.
        return (Workload[])wls.toArray(new Workload[0]);
    }

    /** Clone method; the policy, application and user
     * collections are copied.
     *
     * @return clone of this Workload
     */
    public Object clone()
    {
        try {
            // Shallow copy: strings and scalar fields are shared. The three collections are copied
            // below, but the descriptors, Applications and strings inside them are shared with the
            // original.
            Workload gwld = (Workload)super.clone();

            gwld.pds = (TreeMap)pds.clone();
            gwld.appls = (ArrayList)appls.clone();
            gwld. users = (LinkedHashSet)users.clone();
            return (gwld);
        }
        catch (CloneNotSupportedException nosx) {
            // should never happen
            throw new IllegalStateException(nosx.getMessage());
        }
    }
 
    /** Compare this object with the specified object for ordering by name. */
    public int compareTo(Object obj) throws ClassCastException {
        if (obj instanceof Workload) {
            Workload w = (Workload)obj;
            // Compares by name only, so Workloads with different IDs but the same name compare as
            // equal, and a sorted set keeps just one of them.
            return this.name.compareTo(w.getName());
        }
        throw new ClassCastException("Cannot compare to object: " + obj);
    }

  /** Constructor with all attributes.
	* @param nm is this Workload's name
	* @param de is the description
	* @param id is the UUID
	* @param hst is the hostname
	* @param fl are the flags
	* @param idnum is the ID of this Workload
	* @param ts is the timestamp
	*/
  public Workload(String nm, String de, String id, String hst, long fl, long idnum, long ts)
     {
		// Chained first so the collections exist. The flags are taken as given, so HAS_APP or
		// HAS_USER may be set while the lists are empty.
		this(nm, idnum);
		desc = de;
		uuid = id;
		flags = fl;
		hostname = hst;
		timestamp = ts;
     }

  /** Constructor by name and ID.
	* @param nm is this Workload's name
	* @param id is the ID of this Workload.
	*/
  public Workload(String nm, long id)
     {
       this.id = id;
       this.name = nm;
       pds = new TreeMap();
       appls = new ArrayList();
       users = new LinkedHashSet();
     }

  /** Constructor by name; no ID is assigned yet.
	* @param nm is this Workload's name
	*/
  public Workload(String nm)
     {
       this(nm, -1L);
     }

  /** Constructor by name, users and applications; no ID is assigned yet.
	* @param nm is this Workload's name
	* @param ix is a String array containing the names of the users
	*        associated with this Workload.
	* @param ax is an Application array containing the
	*        applications associated with this Workload.
	*/
  public Workload(String nm, String[] ix, Application[] ax)
     {
       this(nm, -1L);
       // Must follow the chained constructor, which creates the collections. Null arrays and null
       // elements are ignored.
       addUser(ix);
       addApplication(ax);
     }
  // Name and ID of this Workload
  public String toString()
    {
	StringBuffer sbout = new StringBuffer();
	
	sbout.append(getName());
	sbout.append(", ID: ");
	sbout.append(getID());
	return sbout.toString();
    }

	static Class loadClass(String className) {
    try {
        // A missing class is rethrown as NoClassDefFoundError with the original exception as its
        // cause.
        return Class.forName(className);
    } catch (ClassNotFoundException x) {
        throw (NoClassDefFoundError)
            new NoClassDefFoundError().initCause(x);
    }
	}
}
