package com.hp.gwlm.storage.data;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** 
 * Collector data transport objects are aggregated with the given aggregator.
 * For every resource domain / container / policy relationship the
 * entitlements, utilizations, sizes, targets, readings and requests of the
 * collected descriptors are aggregated into one sample for a time range
 * (start date/time, end date/time).
 */

public class DataAggregator {


    /**
     * Applied once per metric per relationship chain in aggregate(DateRange); the same instance
     * serves every sample.
     */
    private Aggregator method = null;


    /**
     * The relationship maps hold IDs only: resource domain ID to container IDs, and container ID
     * to "container:policy" keys.
     */
    private MultiMap rdcdMap = null;
    private MultiMap cdpdMap = null;

    /**
     * The descriptor maps keep every descriptor added under an ID, so repeated add calls pool
     * snapshots for aggregation.
     */
    private MultiMap rdMap = null;
    private MultiMap cdMap = null;
    private MultiMap pdMap = null;

    /** 
     * Constructs a collector data aggregator.
     * @param method the aggregator to use
     */
    public DataAggregator(Aggregator method) {
        this.method = method;

        rdcdMap = new MultiMap();
        cdpdMap = new MultiMap();

        rdMap = new MultiMap();
        cdMap = new MultiMap();
        pdMap = new MultiMap();

    }

    /** 
     * Adds the specified resource domain descriptors to the known descriptors
     * @param rdds the resource domain descriptors
     */
    public void add(ResourceDomainDescriptor[] rdds) {

        for (int i = 0; i < rdds.length; i++) {
            add(rdds[i]);
        }
    }

    /** 
     * Adds the specified resource domain descriptor to the known descriptors
     * @param rdd the resource domain descriptor
     */
    public void add(ResourceDomainDescriptor rdd) {
        // Each call appends this snapshot under its ID; earlier snapshots with the same ID are
        // kept, not replaced.
        String rddid = String.valueOf(rdd.getID());
        rdMap.put(rddid, rdd);
        // cycle through all the CDs for this resource domain
        ContainerDescriptor[] cdds = rdd.getContainerDescriptors();
        for (int i = 0; i < cdds.length; i++) {
            // add it, and set the relationship only if we didn't have it.
            String cddid = String.valueOf(cdds[i].getID());
            // Containers are keyed by their own ID only, so a container ID seen under two resource
            // domains pools its snapshots into one list.
            cdMap.put(cddid, cdds[i]);
            // Each ID is kept once per parent, so aggregate emits one sample per chain however
            // many snapshots were added.
            if (rdcdMap.containsValue(rddid, cddid) == false) {
                rdcdMap.put(rddid, cddid);
            }

            // cycle through all the PDs for this container descriptor
            PolicyDescriptor[] pdds = cdds[i].getPolicyDescriptors();
            for (int j = 0; j < pdds.length; j++) {
                // add it, ditto above with the relationship
                String pddid =
                    new StringBuffer().append(cddid).append(':')
                        .append(String.valueOf(pdds[j].getID())).toString();
                // Policy keys carry the container ID, e.g. container 7 and policy 3 give "7:3", so
                // one policy ID under two containers stays separate.
                pdMap.put(pddid, pdds[j]);
                if (cdpdMap.containsValue(cddid, pddid) == false) {
                    cdpdMap.put(cddid, pddid);
                }
            }
        }
    }

    /** 
     * Aggregate data transport objects with the configured aggregator.
     * @return the aggregated data transport objects
     */
    public SampleTransport[] aggregate() {
        // calculate start date and end date of the ResourceDomains present
        Date startDate = null;
        Date endDate = null;
        Date ts;

        // The default range spans the earliest and latest resource domain timestamps over all
        // added snapshots.
        for (Iterator i = rdMap.values().iterator(); i.hasNext();) {
            ResourceDomainDescriptor rdd =
                (ResourceDomainDescriptor)i.next();
            ts = new Date(rdd.getTimeStamp());

            // Ties also replace the bound, so when every timestamp is equal, including a single
            // snapshot, both bounds end up as the same Date object.
            if (startDate == null || ts.before(startDate)
                || ts.equals(startDate)) {
                startDate = ts;
            }

            if (endDate == null || ts.after(endDate) || ts.equals(endDate)) {
                endDate = ts;
            }
        }

        // The reference check relies on that: equal timestamps throughout, or no domains at all,
        // yield an empty array instead of a zero-length range.
        if (endDate != null && startDate != null && startDate != endDate) {
            return aggregate(new DateRange(startDate, endDate));
        }
        return new SampleTransport[0];
    }

    /** 
     * Aggregate data transport objects with the configured aggregator for
     * the given date range
     * @param dr the date range
     * @return the aggregated data transport objects
     */
    public SampleTransport[] aggregate(DateRange dr) {
        List data = new ArrayList();

        // A resource domain added with no containers never becomes a key here, so it yields no
        // sample, though its timestamp still counts toward the default range.
        for (Iterator i = rdcdMap.keySet().iterator(); i.hasNext();) {
            String rddid = (String)i.next();

            for (Iterator j = rdcdMap.get(rddid).iterator(); j.hasNext();) {
                String cddid = (String)j.next();

                for (Iterator k = cdpdMap.get(cddid).iterator();
                     k.hasNext();) {
                    String pddid = (String)k.next();

                    // get a list of all the Cds, Pds etc for this relationship
                    // chain
                    List resourceDomainList = rdMap.get(rddid);
                    List containerList = cdMap.get(cddid);
                    List policyList = pdMap.get(pddid);

                    // get the first one in the lists for the IDs.
                    PolicyDescriptor ap =
                        (PolicyDescriptor)policyList.get(0);

                    ContainerDescriptor acd =
                        (ContainerDescriptor)containerList.get(0);

                    ResourceDomainDescriptor ard =
                        (ResourceDomainDescriptor)resourceDomainList.get(0);

                    // The workload ID comes from the first container snapshot added. Container
                    // metrics pool every snapshot of that container; policy metrics pool every
                    // snapshot of that container:policy pair.
                    data.add(new SampleTransport(
                                 acd.getWkldID(),
                                 ard.getID(),
                                 acd.getID(),
                                 ap.getID(),
                                 dr,
                                 method.aggregate(getEntitlements(containerList)),
                                 method.aggregate(getUtilizations(containerList)),
                                 method.aggregate(getSizes(containerList)),
                                 method.aggregate(getTargets(policyList)),
                                 method.aggregate(getReadings(policyList)),
                                 method.aggregate(getRequests(policyList))));
                }
            }
        }
        return SampleTransport.toArray(data);
    }

    /** 
     * Clears out any state of the aggregator class.
     */
    public void clear() {
        // Call this between aggregation windows; otherwise snapshots from earlier windows stay
        // pooled into every later sample.
        rdcdMap.clear();
        cdpdMap.clear();

        rdMap.clear();
        cdMap.clear();
        pdMap.clear();
    }

    /**
     * One entry per snapshot, in list order, so the aggregator receives an array as long as the
     * list.
     */
    private BasicResource[] getEntitlements(List containers) {
        List entitlements = new ArrayList();
        for (Iterator it = containers.iterator(); it.hasNext();) {
            ContainerDescriptor cd =
                (ContainerDescriptor)it.next();
            entitlements.add(cd.getEntitlement());
        }
        return BasicResource.toArray(entitlements);
    }

    private BasicResource[] getUtilizations(List containers) {
        List utilizations = new ArrayList();
        for (Iterator it = containers.iterator(); it.hasNext();) {
            ContainerDescriptor cd =
                (ContainerDescriptor)it.next();
            utilizations.add(cd.getUtilization());
        }
        return BasicResource.toArray(utilizations);
    }

    private BasicResource[] getSizes(List containers) {
        List sizes = new ArrayList();
        for (Iterator it = containers.iterator(); it.hasNext();) {
            ContainerDescriptor cd =
                (ContainerDescriptor)it.next();
            sizes.add(cd.getSize());
        }
        return BasicResource.toArray(sizes);
    }

    private BasicResource[] getTargets(List policies) {
        List targets = new ArrayList();
        for (Iterator it = policies.iterator(); it.hasNext();) {
            PolicyDescriptor pd =
                (PolicyDescriptor)it.next();
            targets.add(pd.getTarget());
        }
        return BasicResource.toArray(targets);
    }

    private BasicResource[] getReadings(List policies) {
        List readings = new ArrayList();
        for (Iterator it = policies.iterator(); it.hasNext();) {
            PolicyDescriptor pd =
                (PolicyDescriptor)it.next();
            readings.add(pd.getReading());
        }
        return BasicResource.toArray(readings);
    }

    private BasicResource[] getRequests(List policies) {
        List requests = new ArrayList();
        for (Iterator it = policies.iterator(); it.hasNext();) {
            PolicyDescriptor pd =
                (PolicyDescriptor)it.next();
            requests.add(pd.getRequest());
        }
        return BasicResource.toArray(requests);
    }
}
