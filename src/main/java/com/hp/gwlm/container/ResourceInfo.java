/*
 * Carries one platform sample: a container's size, its utilization, and whether it is stopped. The
 * no-argument form gives empty resources and a running state.
 */
package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;

/**
 * ResourceInfo holds the size, utilization and stopped state of a container.
 * 
 */
public class ResourceInfo
{
    private BasicResource size = new BasicResource();
    private BasicResource utilization = new BasicResource();
    private boolean stopped = false;

    public ResourceInfo(){}
    
    public ResourceInfo(BasicResource s, BasicResource u, boolean stp)
    {
        size = s;
        utilization = u;
        stopped = stp;
    }
    
    public BasicResource getSize() { return size; }
    public BasicResource getUtilization() { return utilization; }
    public boolean isStopped() { return stopped; }
}
