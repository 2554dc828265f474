package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PlatformException;

/**
 * ContainerControl declares abstractions for the platform-dependent
 * functionality needed to read and change the resources of a container.
 */
public interface ContainerControl
{
    // Resets utilization state.
    void resetUtilization() throws PlatformException;
    
    // Releases resources from the container.
    void releaseResources(BasicResource d) throws PlatformException;
    
    // Acquires resources for the container.
    void acquireResources(BasicResource d) throws PlatformException;

    // Gets current resource size and utilization values from platform.
    ResourceInfo getResourceInfo() throws PlatformException;
    
    // Adopts the given process into the container.
    void adopt(long pid) throws PlatformException;
    
    // Stops the container control.
    void destruct() throws PlatformException;
    
    // True if this is the default container.
    boolean isDefault();
}
