package com.hp.gwlm.storage.utils;

import com.hp.gwlm.util.Utils;

import java.util.Collection;

/**
 * This class represents the relationship structure in the datastore and associates
 * the workload ID to other objects within the datastore as well as a timestamp
 * to indicate when the relationship structure was valid.
 */
public class DBAssociations 
{
	/**
	 * One row of the relationship structure: wkid is the key, and the other IDs plus the time
	 * complete it.
	 */
	private long wkid;
	private long rdid;
	private long cdid;
	private long pdid;
	private long time;

	/**
	 * This constructor represents the way in which relationships are recorded in the
	 * datastore.
	 * 
	 * @param wk  the workload ID (keyed on this).
	 * @param rd  the resource domain descriptor ID
	 * @param cd  the container descriptor ID
	 * @param pd  the policy definition ID
	 * @param time the snapshot time (epoch) this relationship was in
	 */
	public DBAssociations(long wk, long rd, long cd, long pd, long time) 
	{
		this.wkid = wk;
		this.rdid = rd;		
		this.cdid = cd;
		this.pdid = pd;
		this.time = time;
	}
	
	/**
	 * @return the wd ID
	 */
	public long getWDID() 
	{
		return wkid;
	}


	/**
	 * Returns the wkid.
	 * @return the wkid
	 */
	public long getID() 
	{
		// Same value as getWDID.
		return getWDID();
	}

	/**
	 * @return the recording time of when this relationship was seen
	 */
	public long getTimeStamp() 
	{
		return time;
	}
	
	/**
	 * @return the RDID
	 */
	public long getRDID() 
	{
		return rdid;
	}

	/**
	 * @return the CDID
	 */
	public long getCDID() 
	{
		return cdid;
	}

	/**
	 * @return the PDID
	 */
	public long getPDID() 
	{
		return pdid;
	}

	/**
	 * Calculates and returns the hash code of the workload ID.
	 * 
	 * @return the hash code
	 */
	public int hashCode() 
	{
		// Only wkid is hashed. This is consistent with equals, since equal objects share wkid, but
		// all associations of one workload share a hash code.
		return Utils.hashLong(wkid);
	}
	
	/**
	 * Checks for equality of two DBAssociations objects - 
	 * they are equal if and only if the wkid, rdid, cdid, pdid and times are equal.
	 * 
	 * @param o  the object to check against.
	 * @return true if they are equal
	 */
	public boolean equals(Object o) 
	{
		if (o instanceof DBAssociations) {
			DBAssociations d = (DBAssociations) o;
			// All five fields must match, so the same chain at two snapshot times counts as two
			// entries.
			return (d.wkid == wkid) &&
					(d.rdid == rdid) &&
					(d.cdid == cdid) &&
					(d.pdid == pdid) &&
					(d.time == time) ;
		}
		return false;		
	}	
	
	/**
	 * Convenience print routine to output the object in the format [ <u>wkid</u>, <u>time</u> ]
	 */
	public String toString() 
	{
		// Prints only wkid and time, so entries that differ in rd, cd or pd IDs print alike.
		return new StringBuffer().append("[").append(wkid)
				.append(", ").append(time) .append("]").toString();
	}	
	

	
	/** 
	 * A convenience routine to take a Collection of DBAssociations and return them
	 * as an array.
	 * 
	 * @param sd
	 * @return the collection as an array of DBAssociations
	 */
	public static DBAssociations[] toArray(Collection sd) 
	{
	    return (DBAssociations[]) sd.toArray(new DBAssociations[sd.size()]);
	}

}
