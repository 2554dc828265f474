package com.hp.gwlm.node;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Command that calls {@link ResourceDomain#getWarnings ResourceDomain.getWarnings}.
 * Collects warnings from the visited resource domains.
 */
class GetWarningsCmd extends ClusterCmd {

    /**
     * List containing all warnings from the visited resource domains.
     */
    private List clusterWarnings=new ArrayList();

    /**
     * Resource Domain Descriptor containing the run-time configuration to be verified.
     */
    private ResourceDomainDescriptor deployedRDD;

    /**
     * The workloads to which the resource domain will belong.
     */
    private Workload[] wklds;

    /**
     * Used for verification.
     */
    private String cms;

    /**
     * Constructor
     *
     * @param deployedRDD contains the run-time configuration to be verified.
     * @param wklds the workloads to which the resource domain will belong.
     * @param cms the name of the cms for verification.
     */
    GetWarningsCmd(ResourceDomainDescriptor deployedRDD, Workload[] wklds, String cms) {
        this.deployedRDD=deployedRDD;
        this.wklds=wklds;
        this.cms=cms;
    }

    /**
     * @see ClusterCmd#visit(ResourceDomain)
     *
     * Use the other instance variables to verifiy the deployment.
     */
    ClusterCmd visit(ResourceDomain element) throws RemoteException {
        List warnings=element.getWarnings(deployedRDD, wklds, cms);
        // A domain that returns null adds nothing. Warnings accumulate across all visited domains
        // in visit order.
        if (warnings!=null) clusterWarnings.addAll(warnings);
        return this;
    }

    /**
     * @return a list of accumulated warnings from the visited resource domains.
     */
    List getWarnings() {
        // This is the live accumulating list, not a copy.
        return clusterWarnings;
    }
}
