package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.util.Utils;

import java.util.Collection;

/**
 * This class associates the application with
 * the workload id.
 */
public class DBApplication 
{
    /**
     * Holds the workload ID the application belongs to, not an ID of the application.
     */
    private long id;
    private Application app;
    
    public DBApplication(long id, Application app) 
    {
        this.id = id;
        this.app = app;
    }
    
    /** 
     * Returns the workload ID which this application is associated with.
     * 
     * @return the workload ID
     */
    public long getID() 
    {
        return id;
    }
    
    /**
     * Returns this application.
     * 
     * @return the Application object
     */
    public Application getApplication() 
    {
        return app;
    }
    
    /**
     * Calculate the hash code from the id and return it.
     * 
     * @return the hash code
     */
    public int hashCode() 
    {
        // Hashed on the ID alone to stay consistent with equals.
        return Utils.hashLong(id);
    }
    
    /**
     * Checks for equality of two DBApplication objects - 
     * they are equal if and only if the id's are equal.
     * 
     * @return true if they are equal, false otherwise.
     */
    public boolean equals(Object otherobj) 
    {
        if (otherobj instanceof DBApplication) {
            DBApplication dba = (DBApplication) otherobj;
            // The application is ignored, so in a hash set only one DBApplication per workload ID
            // survives: the first one added.
            return dba.id == id;
        }
        return false;
    }
    
    /**
     * Convenience print routine to output the object in the format [ <u>id</u> ]
     */
    public String toString() 
    {
        return new StringBuffer().append("[").append(id)
            .append("]").toString();
    }
        
    /** 
     * A convenience routine to take a Collection of DBApplications and return them
     * as an array.
     * 
     * @param sd
     * 
     * @return the collection as an array of DBApplications
     */
    public static DBApplication[] toArray(Collection sd) 
    {
        // Sized to the collection so toArray fills it directly.
        return (DBApplication[]) sd.toArray(new DBApplication[sd.size()]);
    }   
}
