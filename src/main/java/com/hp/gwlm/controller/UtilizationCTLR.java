/*
 * Sizes a container per resource type by comparing its utilization, as a percentage, with the
 * policy's target percentage. Each use of getReading samples utilization afresh.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

class UtilizationCTLR extends Controller
{
    static final BasicResource FRACTION_TO_PERCENTAGE = new BasicResource(100.0,100.0);
    
    UtilizationCTLR(PolicyDescriptor pd, ContainerMgr cmgr)
    {
        super(pd, cmgr);
    }

    public BasicResource getReading()
    {
        return cmgr.getUtilization().multiply(FRACTION_TO_PERCENTAGE);
    }
    
    public BasicResource computeRequest()
    {
        BasicResource newSize = new BasicResource();
        BasicResource granularity = cmgr.getGranularity();
        double newValue;
        
        String [] types = BasicResource.listTypes();
        for(int i = 0; i < types.length; i++)
        {
            // Types with no positive granularity are left out of the request entirely.
            if(granularity.get(types[i]) <= 0)
                continue;
            
            if(pd.getTarget().get(types[i]) > getReading().get(types[i]))
            {
                // Below target the container shrinks in proportion: a size of 4, a reading of 30
                // and a target of 60 give 2.
                newValue = cmgr.getSize().get(types[i])*getReading().get(types[i])/pd.getTarget().get(types[i]); 
            }
            else
            {
                double delta;
                // At or above target, delta is zero or negative, so the size grows. A size of 4, a
                // reading of 90 and a target of 60 give a delta of -0.5 and a value of 4.5, which
                // rounds up to 5 with a granularity of 1.
                delta = ((pd.getTarget().get(types[i]) - getReading().get(types[i]))/pd.getTarget().get(types[i]));
                newValue = (cmgr.getSize().get(types[i]) - delta);
            }
            
            // round up to the next granularity interval	
            newValue = (granularity.get(types[i]) * Math.ceil(newValue/granularity.get(types[i])));
            
            // Keeps at least one granularity unit; for example, a reading of 0 on the shrink
            // branch gives 0 and becomes one unit.
            if(newValue <= 0)
            {
                newValue = granularity.get(types[i]);
            }
            
            newSize.put(types[i], newValue);
        }
        
        newSize = clipRequest(newSize);
        
        return newSize;
    }
    
}
