/*
 * Utilization controller under a second policy type name, inheriting all reading and sizing
 * behavior unchanged.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

class OwnBorrowCTLR extends UtilizationCTLR
{
    OwnBorrowCTLR(PolicyDescriptor pd, ContainerMgr cmgr)
    {
        super(pd, cmgr);
    }

}
