package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.ResourceDomainDescriptor;

import java.util.Collection;

/**
 * Pairs a resource domain descriptor with the snapshot time it is stored under.
 */
public class DBResourceDomain 
{
    private long time;
    private ResourceDomainDescriptor rdd;

    public DBResourceDomain(long time, ResourceDomainDescriptor rdd) 
    {
        // The time is kept as given and is not read from the descriptor's own timestamp.
        this.time = time;
        this.rdd = rdd;
    }
    
    /**
     * Returns the rdd ID.
     * @return long
     */
    public long getID() 
    {
        // Delegates to the descriptor, so a null descriptor fails here.
        return rdd.getID();
    }

    /**
     * Returns the Timestamp.
     * @return long
     */
    public long getTimeStamp() 
    {
        return time;
    }

    /**
     * Returns the Resource Domain Descriptor.
     * @return ResourceDomainDescriptor
     */
    public ResourceDomainDescriptor getRDD() 
    {
        return rdd;
    }
    
    /** 
     * A convenience routine to take a Collection of DBResourceDomain and return them
     * as an array.
     * @param sd
     * @return DBResourceDomain[]
     */
    public static DBResourceDomain[] toArray(Collection sd) 
    {
        return (DBResourceDomain[]) sd.toArray(new DBResourceDomain[sd.size()]);
    }
}
