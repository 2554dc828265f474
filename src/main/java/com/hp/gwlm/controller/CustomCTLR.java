/*
 * Controller whose reading comes from an externally fed metric named by the policy's data input,
 * read through a DataReceiver that DRMediator shares between controllers.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;
import com.hp.gwlm.util.Log;

import java.util.logging.Level;

class CustomCTLR extends Controller
{
    // ====== Data members ========================================================
    private DataReceiver dr;
    private String metricName;

    CustomCTLR(PolicyDescriptor pd, ContainerMgr cmgr) throws GwlmException
    {
        super(pd, cmgr);
        metricName = pd.getDataInput();
        dr = DRMediator.getInstance().registerMetricName(metricName);
    }

    public void destruct()
    {
        if(null != dr)
        {
            try
            {
                DRMediator.getInstance().deRegisterMetricName(metricName);
            }
            catch (GwlmException e)
            {
                Log.severe(e.getLocalizedMessage());
                Log.log(Level.SEVERE, e);
            }
        }
        // Clearing dr makes a repeated destruct skip deregistration, so the shared link count
        // drops only once per controller. getReading needs the receiver and so must come before
        // destruct.
        dr = null;
    }

    public BasicResource getReading()
    {
        return dr.getMetric().getValue();
    }
}
