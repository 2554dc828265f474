package com.hp.gwlm.storage.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * User names of one workload at one snapshot time.
 */
public class DBWorkloadUsers 
{
    private long wkid;
    private long time;
    private List users;

    public DBWorkloadUsers(long wkid, long time) 
    {
        this.wkid = wkid;
        this.time = time;
        this.users = new ArrayList();
    }
    
    /**
     * Returns the workload definition ID.
     * @return long
     */
    public long getID() 
    {
        return wkid;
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
     * Returns the Workload Users.
     * @return String[]
     */
    public String[] getUsers() 
    {
        // A new array on each call, in insertion order; duplicate names are kept.
        return (String[]) users.toArray (new String[users.size()]);
    }

    public void addUser(String user) 
    {
        users.add (user);
    }
    
    public void addUsers(String[] users) 
    {
        // The parameter users shadows the field; each name goes through addUser into the field
        // list.
        for(int i = 0; i < users.length; i ++)
            addUser(users[i]);
    }    

    /** 
     * A convenience routine to take a Collection of DBWorkloadUsers and
     * return them as an array.
     * @param sd
     * @return DBWorkloadUsers[]
     */
    public static DBWorkloadUsers[] toArray(Collection sd) 
    {
        return (DBWorkloadUsers[]) sd.toArray(new DBWorkloadUsers[sd.size()]);
    }
}
