package com.hp.gwlm.repository;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

/**
 * a data structure for loading an XML configuration into completed
 * ConfigMediator CONFIG objects (i.e., PD, WL, RDD objects that have
 * been checked for internal consistency)
 */
public class XMLConfigData {

    /**
     * Each field is null when the matching constructor argument was null. The getters return these
     * arrays directly, so callers share them.
     */
    private PolicyDescriptor[] pds;
    private Workload[] wls;
    private ResourceDomainDescriptor[] rdds;

    /**
     * create a completed XMLConfigData object containing copies of the
     * supplied arrays
     * @param pds an array of fully defined PolicyDescriptor objects.
     * @param wls an array of fully defined Workload objects.
     * @param rdds an array of fully defined ResourceDomainDescriptor
     * objects.  Any RDDs that reference workloads of this config should use
     * the temporary negative indices defined for them with their ID fields.
     */
    public XMLConfigData (PolicyDescriptor[] pds,
                          Workload[] wls,
                          ResourceDomainDescriptor[] rdds) {
        // Only the arrays are copied. The descriptor and workload objects inside them are still
        // the caller's.
        if (null != pds) {
            int pdsLen = pds.length;
            this.pds = new PolicyDescriptor[pdsLen];
            System.arraycopy (pds, 0, this.pds, 0, pdsLen);
        }

        if (null != wls) {
            int wlsLen = wls.length;
            this.wls = new Workload[wlsLen];
            System.arraycopy (wls, 0, this.wls, 0, wlsLen);
        }

        if (null != rdds) {
            int rddsLen = rdds.length;
            this.rdds = new ResourceDomainDescriptor[rddsLen];
            System.arraycopy (rdds, 0, this.rdds, 0, rddsLen);
        }
    }

    /**
     * @return an array of all known PolicyDescriptor objects
     */
    public PolicyDescriptor[] getPDs() {
        return pds;
    }

    /**
     * @return an array of all known Workload objects
     */
    public Workload[] getWLs() {
        return wls;
    }

    /**
     * @return an array of all known ResourceDomainDescriptor objects
     */
    public ResourceDomainDescriptor[] getRDDs() {
        return rdds;
    }
}
