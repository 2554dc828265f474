package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

/**
 * A controller that puts the container at a size pointed to be a target resource collection
 */
class FixedCTLR extends Controller
{
    FixedCTLR(PolicyDescriptor pd, ContainerMgr cmgr)
    {
        super(pd, cmgr);
    }
    
    /**
     * Returns the container's current size.  This makes the algorithm in 
     * <b>computeRequest()</b> do the right thing
     */
    public BasicResource getReading()
    {
        // Only callers of getReading() see this, because computeRequest() below does not use it.
        return cmgr.getSize();
    }
    
    /**
     * Overrides the base class algorithm which is based on the difference 
     * between the target and the reading.  For fixed containers that algorithm
     * won't work because the container's internal conversion rate will typically
     * contain zeros.  The target is returned as the request.
     */
    public BasicResource computeRequest()
    {
        // The target is returned as is: no granularity rounding, no min/max clipping and no
        // clipped event.
        return pd.getTarget();
    }
}
