/*
 * Fallback controller that the factory builds when no class matches a policy's type. Its reading
 * is unsupported, so the inherited computeRequest throws.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

/**
 * A controller of last resort.
 */
class DefaultCTLR extends Controller
{
    DefaultCTLR(PolicyDescriptor pd, ContainerMgr cmgr)
    {
        super(pd, cmgr);
    }
    
    public BasicResource getReading()
    {
        throw new UnsupportedOperationException("DefaultCTLR.getReading()");
    }
}
