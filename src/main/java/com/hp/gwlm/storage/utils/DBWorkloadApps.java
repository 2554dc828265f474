package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Applications of one workload at one snapshot time, in insertion order.
 */
public class DBWorkloadApps 
{
    private long wkid;
    private long time;
    private List apps;

    public DBWorkloadApps(long wkid, long time) 
    {
        this.wkid = wkid;
        this.time = time;
        this.apps = new ArrayList();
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
     * Returns the Workload Apps.
     * @return Application[]
     */
    public Application[] getApps() 
    {
        // Returns a new array on each call; changes to it do not reach the list.
        return (Application[]) apps.toArray (new Application[apps.size()]);
    }

    public void addApp(Application app) 
    {
        apps.add (app);
    }
    
    public void addApps(Application[] apps) 
    {
        // Here apps is the parameter, which shadows the field; addApp writes to the field. Null
        // elements are added as they are.
        for(int i = 0; i < apps.length; i ++)
            addApp(apps[i]);
    }    

    /** 
     * A convenience routine to take a Collection of DBWorkloadApps and
     * return them as an array.
     * @param sd
     * @return DBWorkloadApps[]
     */
    public static DBWorkloadApps[] toArray(Collection sd) 
    {
        return (DBWorkloadApps[]) sd.toArray(new DBWorkloadApps[sd.size()]);
    }
}
