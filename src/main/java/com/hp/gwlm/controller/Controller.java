package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

/**
* A Controller computes the size of its controlled container that
* meets its policy's target.
* The sizing algorithm below expects that controllers implement <b>getReading</b>
*
*/
public abstract class Controller
{
    // ===== Data members =================================
    protected ContainerMgr cmgr;
    protected PolicyDescriptor pd;


    // ===== Package visible ======================================================
    /** Package visible constructor */
    protected Controller(PolicyDescriptor pd, ContainerMgr cmgr)
    {
        this.pd = pd;
        this.cmgr = cmgr;
    }

    /**
     * Does nothing by default; subclasses that hold shared resources override this to release
     * them.
     */
    public void destruct()
    {
        return;
    }

    /**
    * Return the reading expressed metrically the same way as the target is expressed
    */
    public abstract BasicResource getReading();
    /**
     * Computes a new size for the container that is proportional to the
     * difference between the target value and the reading, normalized
     * by the target.  Having normalized the deviation, a coefficient
     * that converts a unit of deviation (1.0) into a unit of change
     * of the container is used, and the result added to the container's
     * current size to form the request.
     * The request is adjusted for the container's granularity and then
     * clipped to the min and max values by the controller.
     * This algorithm is implemented in terms of two primitives, getReading()
     * and getTarget(), and style must be maintained for this algorithm to work..
     * @return a new size for the container expressed as a resource collection
     */
    public BasicResource computeRequest()
    {
        // Relative error of the reading against the target, e.g. target 80 and reading 60 give
        // (80-60)/80 = 0.25.
        BasicResource deviation = pd.getTarget().subtract(getReading()).normalizeBy(pd.getTarget());
        BasicResource delta = pd.getInternalConvRate().multiply(deviation);
        BasicResource newContSize = cmgr.getSize().sum(delta);
        // Rounding happens before clipping so that rounding up can never push the request past the
        // policy maximum.
        newContSize = adjustForGranularity(newContSize);
        newContSize = clipRequest(newContSize);
        return newContSize;
    }

    protected BasicResource adjustForGranularity(BasicResource request)
    {
        BasicResource granularity = cmgr.getGranularity();
        // Rounds up to the next whole multiple of granularity, e.g. 3.2 with granularity 0.5 gives
        // 6.4, then 7, then 3.5.
        request = request.divideBy(granularity);
        request = request.ceil();
        request = request.multiply(granularity);
        return request;
    }

    protected BasicResource clipRequest(BasicResource request)
    {
        // Raising to the minimum is silent; only exceeding the maximum in any resource sends a
        // clipped event.
        request = request.max(pd.getMin());
        if(request.hasResourceGreaterThan(pd.getMax()))
        {
            cmgr.sendClippedEvent(pd);
            request = request.min(pd.getMax());
        }
        return request;
    }
}
