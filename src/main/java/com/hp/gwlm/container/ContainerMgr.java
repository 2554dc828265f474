package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;

import java.util.Map;

/**
 * Manages the creation, destruction, run time behavior, and peer requests
 * for the lifetime of the container.
 *
 */
public interface ContainerMgr
{
	// Gets the latest published copy of the container's descriptor.
    ContainerDescriptor getLastContainerDescriptor();
    
	// Gets the granularity at which resource may be supplied to the container.
    BasicResource getGranularity();
    
    // Gets most recently sampled size of the container.
    BasicResource getSize();
    
    // Returns false if the size change was not applied.
    boolean reduceSize(Map sizes) throws PlatformException;
    
    // Returns false if the size change was not applied.
    boolean increaseSize(Map sizes) throws PlatformException;
    
    // Gets the most recently calculated resource utilization of the container.
    BasicResource getUtilization();
    
    /**
     * Sends an event that the workload's request was clipped by the given policy's maximum.
     */
    void sendClippedEvent(PolicyDescriptor pd);

    // Returns false if the adoption was not performed.
    boolean adopt(long id, String nativeId) throws PlatformException;
    
    // True if this is the default container.
    boolean isDefault();
    
    // True if the container runs the given workload.
    boolean runsIn(Workload w);
    
    /**
     * Stops sampling and releases the container's control and controllers.
     */
    void destruct() throws NodeException;
}
