package com.hp.gwlm.node;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceRequest;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class allocates the available Global Arbitration Domain (AD) resources amongst the candidate Arbitration
 * Subdomains (RDs).
 * 
 */
class Arbiter {

    /**
     * Convert absolute priority values to internal priority values
     * @param newPri the priority to scale
     * @return the new priority
     */
    final static Integer convertPriority(Integer newPri) {
        // Only user priorities in (0, MAX_USER_PRIORITY] are scaled.
        int p = newPri.intValue();
        // User priorities 1 to 32767 are multiplied by 32768. For example, 3 becomes 98304 and
        // 32767 becomes 1073709056, which still fits in an int. Zero, negative and larger values
        // pass through unchanged.
        if (p > 0 && p <= MAX_USER_PRIORITY) {
            p *= USER_PRIORITY_MULTIPLIER;
        }
        return new Integer(p);
    }

    /** Orders priorities by their natural (ascending) order. */
    private static final Comparator HIGHEST_PRIORITY = new Comparator() {
        /**
         * compares two numbers
         * @param o1 the first number
         * @param o2 the second number
         * @return the comparison value
         */
        public int compare(Object o1, Object o2) {
            // Keys must be mutually Comparable, which here means Integer priorities. The map is
            // walked from the smallest value, so numerically smaller priorities are serviced
            // first.
            return ((Comparable) o1).compareTo(o2);
        }
    };

    /** Maximum user priority */
    private static final int MAX_USER_PRIORITY = 32767;
    /** Real value to user priority multipler */
    private static final int USER_PRIORITY_MULTIPLIER = 32768;
    /** Container smallest priority, for minimum entitlement request */
    private static final int CONTAINER_MIN_SIZE_PRIORITY = Integer.MIN_VALUE;
    /** Ticap lowest priority request level */
    static final int TICAP_MIN_SIZE_PRIORITY = CONTAINER_MIN_SIZE_PRIORITY + 1;
    /** Priority of the policy fixed size request */
    static final int POLICY_FIXED_SIZE_PRIORITY = CONTAINER_MIN_SIZE_PRIORITY + 2;
    /** Priority of the policy minimum size request */
    private static final int POLICY_MIN_SIZE_PRIORITY = CONTAINER_MIN_SIZE_PRIORITY + 3;

    /**
     * The built-in levels from Integer.MIN_VALUE to MIN_VALUE + 6 sort below every scaled user
     * priority. The three levels near Integer.MAX_VALUE sort above them, so the built-in requests
     * bracket the policy requests.
     */
    static final int TICAP_POLICY_MIN_PRIORITY = CONTAINER_MIN_SIZE_PRIORITY + 4;

    private static final int POLICY_OWN_REQ_PRIORITY = CONTAINER_MIN_SIZE_PRIORITY + 5;

    static final int TICAP_OWNED_PRIORITY = CONTAINER_MIN_SIZE_PRIORITY + 6;

    static final int TICAP_BORROW_PRIORITY = Integer.MAX_VALUE - 2;

    private static final int POLICY_MAX_SIZE_PRIORITY = Integer.MAX_VALUE - 1;

    private static final int DISTRIBUTE_EXCESS_PRIORITY = Integer.MAX_VALUE;

    /** The number of historical allocations recorded for each container. */
    private static final int ALLOCATION_HISTORY_SIZE = 2;

    /**
     * A mapping of previous resource allocations.  A LinkedList of past resource allocations 
     * keyed by the Container Descriptor ID. <CDID, LinkedList<BasicResource> >.
     */
    private Map allocationHistory = new HashMap();

    /** The granularity of the resource arbitration domain. */
    private BasicResource granularityOfAD;

    /** 
     * The squashed number of AD resources we intend on entitling to container/resource domains.
     * The numbers are specified as a multiple of the granularityOfAD to allow possible integer
     * arithmetic.
     */
    private BasicChunk sizeOfAD;

    /** The sizeHint is the size of the resource arbitration domain. */
    private BasicResource sizeHint;

    /**
     * Constructs the Arbiter, seeding the allocation history with the current size of each container.
     * 
     * @param cds
     *            the list of container descriptors to be allocated resources.
     */
    Arbiter(ContainerDescriptor[] cds) {
        // Every container later passed to allocateResources must appear here, because its history
        // entry is read when entitlements are sent. Seeding with the current size makes that size
        // the first "previous allocation".
        assert cds.length > 0;
        for (int i = 0; i < cds.length; i++) {
            LinkedList queue = new LinkedList();
            queue.addFirst(cds[i].getSize());
            allocationHistory.put(new Long(cds[i].getID()), queue);
        }
    }

    /**
     * Accessor for retreiving the granularityOfAD
     */
    private BasicResource getGranularity() {
        return new BasicResource(granularityOfAD);
    }

    /**
     * Accessor for retreiving the sizeOfAD, squashed into a chunk
     */
    private BasicChunk getSize() {
        return new BasicChunk(sizeOfAD);
    }

    /**
     * Method for setting the size of the Arbitration Domain. This method allows a Resource Domain to override the
     * default behaviour of the Arbitration Domain to reset the size to the sum of its constituent Container
     * Descriptor's sizes. This feature estentially allows a resource domain to control allocation amongst
     * the container descriptors while the Arbiter arbitrates amongst ResourceDomains.
     * 
     * @param sizeHint the target size of the "arbitration domain".
     */
    void setArbSize(BasicResource sizeHint) {
        this.sizeHint = sizeHint;
    }

    BasicResource getSizeHint() {
        return sizeHint;
    }

    /**
     * Initializer for the Arbitration Domain. This method initializes the AD based on the set granularity. Unless a
     * size hint was set, the size of the Domain is calculated by summing each container descriptor's size.
     * 
     * @param cds
     *            the list of container descriptors to be arbitrated allocations for.
     */
    private void initAD(ContainerDescriptor[] cds) {
        assert cds.length > 0;

        // All containers must share the first container's granularity; this is checked only by the
        // assertion in the summing loop.
        granularityOfAD = new BasicResource(cds[0].getGranularity());

        /*
         * Sum each container's size. This will define the target size of the Arbitration Domain as long as
         * setArbSize hasn't been used on us, e.g. if the size isn't overridden.
         */
        BasicResource adSize = null;
        // A hint set through setArbSize replaces the summed size. Nothing here clears it, so it
        // stays in effect for later rounds.
        if (sizeHint != null) {
            adSize = this.sizeHint;
        } else {
            adSize = new BasicResource();
            for (int i = 0; i < cds.length; i++) {
                assert getGranularity().equals(cds[i].getGranularity());
                adSize = adSize.sum(cds[i].getSize());
            }
        }
        // Example: a size of 4.0 with a granularity of 0.5 gives 8 chunks.
        sizeOfAD = BasicChunk.valueOf(adSize, getGranularity());

        Log.finest("Pre-arbitration arbitration domain size: " + adSize);
    }

    /**
     * Construct a RequestMap of all the resource requests made by all the container descriptors supplied.
     * 
     * @param cds
     *            the list of container descriptors for which all resource requests relevant to allocation are to be
     *            added to the request map.
     * @return a {@link RequestMap} consisting of all of the requests made by the Container Descriptors. No checks are
     *         made as to whether the request are differentiable on a type-by-type basis.
     */
    private SortedMap buildRequestMap(ContainerDescriptor[] cds) {
        // Requests from different containers at the same priority share one list and compete at
        // that level.
        RequestMap requests = new RequestMap(HIGHEST_PRIORITY);

        for (int i = 0; i < cds.length; i++) {

            // Used to check for priority repeats.
            Set priorities = new HashSet();

            PolicyDescriptor[] pds = cds[i].getPolicyDescriptors();
            assert pds.length > 0;

            ResourceRequest req;
            Integer prio;

            // Container request
            req = new ContainerMinRR(cds[i]);
            prio = req.getPriority();
            requests.add(prio, new Request(cds[i], req));
            priorities.add(prio);

            // Fixed Policy request
            req = new PolicyFixedRR(cds[i]);
            prio = req.getPriority();
            // Within one container every priority must be distinct, so converted policy priorities
            // must not coincide with any built-in level.
            assert !priorities.contains(prio);
            priorities.add(prio);
            requests.add(prio, new Request(cds[i], req));

            // Min Policy Request
            req = new PolicyMinRR(cds[i]);
            prio = req.getPriority();
            assert !priorities.contains(prio);
            priorities.add(prio);
            requests.add(prio, new Request(cds[i], req));

            // Owned request
            req = new PolicyOwnRR(cds[i]);
            prio = req.getPriority();
            assert !priorities.contains(prio);
            priorities.add(prio);
            requests.add(prio, new Request(cds[i], req));

            // Policy Requests
            for (int j = 0; j < pds.length; j++) {
                prio = convertPriority(pds[j].getPriority());
                assert !priorities.contains(prio);
                priorities.add(prio);
                requests.add(prio, new Request(cds[i], pds[j]));
            }

            // Policy Maximums Request
            req = new PolicyMaxRR(cds[i]);
            prio = req.getPriority();
            assert !priorities.contains(prio);
            priorities.add(prio);
            requests.add(prio, new Request(cds[i], req));

            // Capacity distribution
            req = new WeightRR(cds[i]);
            prio = req.getPriority();
            assert !priorities.contains(prio);
            // The capacity request carries the largest priority value, so it is serviced last.
            requests.add(prio, new Request(cds[i], req));

        }
        return requests;
    }

    /**
     * Allocates up to the minimum of all of the distinct entitlements of the container descriptors provided, granularity
     * and the size of the allocation domain.
     * 
     * @param cds
     *            the container descriptors who's distinct entitlements are to be allocated
     * @return a Map of {@link BasicResource}s containg the allocated specific resources. The keys of the map correspond
     *         to the container descriptor IDs.
     */
    Map allocateResources(ContainerDescriptor[] cds) {

        // Initialize State of the Arbitration Domain.
        initAD(cds);

        // Reset the remaining capacity
        BasicChunk remainingCapacity = getSize();

        // Build the list of requests for resources, sorted by ascending priority value.
        SortedMap requests = buildRequestMap(cds);

        // Initialize allocations.
        Map allocation = new HashMap();

        // Every round starts each container at zero chunks. Requests are measured against these
        // running totals, not against previous entitlements.
        for (int i = 0; i < cds.length; i++) {
            allocation.put(new Long(cds[i].getID()), new BasicChunk());
        }

        // Allocate resources on a per-type basis. This following method will handle
        // per type allocation and update the total allocations Map.
        String[] allTypes = BasicResource.listTypes();

        for (int t = 0; t < allTypes.length; t++) {
            // Each type uses its own entry of remainingCapacity and reads the same request map, so
            // types are arbitrated independently.
            allocateByType(allTypes[t], requests, remainingCapacity, allocation);
        }

        return setAllocations(cds, allocation);
    }

    /**
     * Satisfy as many of the requests as possible, in ascending priority order, until the remaining available
     * resources cannot cover a priority level. The resources left at that point are distributed amongst that level's
     * requests by weight.
     * @param type
     *            the resource type over which allocations are preformed
     * @param requests
     *            the list of requests.
     * @param availRes
     *            the amount of resources available.
     * @param allocation
     *            the Map of current allocations. Updated with the additional resources allocated per type.
     */
    private void allocateByType(String type, SortedMap requests, BasicChunk availRes, Map allocation) {
        // Copy, since levels are removed as they are processed
        TreeMap ordered = new TreeMap(requests);

        // An empty list of requests means we've allocated everything.
        while (ordered.size() > 0) {
            // Allocate requests by priority; numerically small priorities get serviced first.
            List levelReqs = new ArrayList((List) ordered.remove(ordered.firstKey()));

            /*
             * We have to go through the entire list of requests in order to assess that there are sufficient resources
             * left in this cycle in order to service the set of requests. Base on the quantity of remaining resources
             * we can implement allocation as per one of the two following schemes: 1. availRes >= sum(requests): grant
             * everything 2. availRes < sum(requests): distribute the remainder by weight.
             * Part of the process involves pruning off unnescesary requests.
             */

            // Total of all of the requests for the given type.
            long totalReq = 0;

            // levelReqs is a copy, so pruning here does not alter the lists that later types
            // reuse.
            Iterator rIter = levelReqs.iterator();
            while (rIter.hasNext()) {
                Request r = (Request) rIter.next();
                // The shortfall is the capped request minus what lower levels already granted, in
                // chunks. Example: a request of 6 with 4 already allocated adds 2, while a request
                // of 4 or less is pruned.
                long diff = (r.getRequest().get(type) - ((BasicChunk) allocation.get(r.getCDID())).get(type));

                // Remove any requests which are already met, quantum based.
                if (diff <= 0) {
                    rIter.remove(); // Prune
                } else {
                    totalReq += diff;
                }
            }
            // Example: with 10 chunks left and shortfalls of 4 and 8, the total of 12 exceeds
            // supply, so the 10 chunks are split by weight instead.
            if (totalReq > availRes.get(type)) {
                // We don't have sufficient resources to satisfy this set.
                distributeExcess(type, levelReqs, availRes, allocation);
                // Once a level cannot be fully met, higher-numbered levels receive nothing more of
                // this type.
                return; // Complete, fully processed everything

            } else {
                // Every remaining request has a positive shortfall here, so allocations only grow
                // and the capacity only drops.
                for (Iterator it = levelReqs.iterator(); it.hasNext();) {
                    Request which = (Request) it.next();
                    // The following finds the current allocation for the Container
                    Long cdID = which.getCDID();
                    BasicChunk cdAlloc = (BasicChunk) allocation.get(cdID);
                    long currAllocation = cdAlloc.get(type);

                    // allocations are quantum, not partials
                    long quantityRequestedBelowMax = which.getRequest().get(type);
                    // Now determine how much more we need on top of what's already allocated.
                    long diff = quantityRequestedBelowMax - currAllocation;
                    // Now set the allocation to be the full request
                    cdAlloc.put(type, quantityRequestedBelowMax);
                    allocation.put(cdID, cdAlloc);
                    // get rid of the resources requested from the available resources.
                    availRes.put(type, availRes.get(type) - diff);
                }
            }
        }
    }

    /**
     * @param cd the container descriptor for which a last allocation is to be retrived
     * @return the last allocation that the <tt>ContainerDescriptor</tt> was given.
     */
    private BasicResource getLastAllocation(ContainerDescriptor cd) {
        // Returns the entry recorded by the previous round, or the constructor's seed. A container
        // not given to the constructor makes this throw a NullPointerException.
        return (BasicResource) ((LinkedList) allocationHistory.get(new Long(cd.getID()))).getLast();
    }

    /**
     * Adds a new allocation to the RD's allocation history, given a new last allocation.
     * @param cd the <tt>ContainerDescriptor</tt> who's allocation history is to be updated.
     * @param allocation the BasicResource containing the latest allocation for the given <tt>ContainerDescriptor</tt>
     */
    private void addNewAllocation(ContainerDescriptor cd, BasicResource allocation) {
        Long cdid = new Long(cd.getID());
        assert allocationHistory.size() > 0;
        LinkedList allocList = (LinkedList) allocationHistory.get(cdid);
        assert allocList != null;

        allocList.addLast(allocation);

        // With a history size of 2, the list is trimmed back to one entry after each add, so it
        // holds only the newest allocation.
        if (allocList.size() >= ALLOCATION_HISTORY_SIZE)
            allocList.removeFirst();

        allocationHistory.put(cdid, allocList);
    }

    /**
     * Translates the allocation from a mapping from container descriptor IDs to granularity-based coefficients, to
     * concrete allocations of specific resources, the latter being transmitted to the concerned container descriptors.
     * 
     * @param cds
     *            the list of container descriptors to allocate to
     * @param allocation
     *            A kind of coefficient based indirection
     * @return the concrete allocations keyed by container descriptor ID
     */
    private Map setAllocations(ContainerDescriptor[] cds, Map allocation) {
        final String[] types = BasicResource.listTypes();

        // For optimization purposes, in this method we'll simultaneously build up a Map of concrete allocations
        Map concAlloc = new HashMap();

        // Have to add the RD allocations together to check if we're going
        // to exceed our total allocation domain size.
        BasicResource arbDomainSize = new BasicResource();

        final BasicResource gran = getGranularity();

        // Update concrete allocations and validate that the AD hasn't been exceeded.
        for (int j = 0; j < cds.length; j++) {

            Long allocKey = new Long(cds[j].getID());
            BasicChunk alloc = (BasicChunk) allocation.get(allocKey);
            BasicResource conc = new BasicResource();
            for (int k = 0; k < types.length; k++) {
                String type = types[k];
                // Chunks are turned back into concrete amounts; for example, 8 chunks at a
                // granularity of 0.5 give 4.0.
                conc.put(type, gran.get(type) * alloc.get(type));
            }
            arbDomainSize = arbDomainSize.sum(conc);

            // update our map with the concrete allocation
            concAlloc.put(allocKey, conc);

            // send the previous allocation, record the new one, then send the new one
            cds[j].updateEntitlement(getLastAllocation(cds[j]));
            // The previous allocation must be read before this call, because adding a new entry
            // trims the older one from the history.
            addNewAllocation(cds[j], conc);
            cds[j].updateEntitlement(conc);
        }

        // Re-convert Arbitration domain usage back to units for validation
        BasicChunk arbDomainSize2 = BasicChunk.valueOf(arbDomainSize, getGranularity());

        // Only the CPU type is compared against the domain size. A mismatch is logged, but the
        // allocations are still returned.
        if (sizeOfAD.get("CPU") != arbDomainSize2.get("CPU"))
            Log.severe(Utils.getMessageText(MessageKey.ARBITER_ALLOCATION_ERROR,
                    new Object[] { getGranularity().toString(), sizeOfAD.toString(), arbDomainSize2.toString() }));

        Log.finest("Post-arbitration arbitration domain size: " + arbDomainSize);
        return concAlloc;
    }

    /**
     * If our supply can't meet our demand at any position on the priority curve, then we need to be "fair" to our
     * applications. This is the algorithm for allocating excess resources across all the entities. We know that we
     * can't satisfy everyone's full request. One unit at a time is given to the request with the lowest ratio of
     * allocation to weight.
     * @param type
     *           the resource type over which allocations are to be distributed.
     * @param requests
     *           the requests by the constituent applications or RDs at this priority level
     * @param remainingDomainCapacity
     *           the number of resources being allocated
     * @param allocation
     *           the cummulative set of allocations, updated in this method to reflect the new allocations.
     */
    private void distributeExcess(String type, List requests, BasicChunk remainingDomainCapacity, Map allocation) {
        // The capacity entry itself is not decremented here, because allocateByType stops
        // arbitrating this type straight afterwards.
        long amountToDelivery = remainingDomainCapacity.get(type);

        // Each pass hands out one chunk. The loop ends when the chunks run out or every request is
        // satisfied.
        while (amountToDelivery > 0 && !requests.isEmpty()) {

            Iterator rIter = requests.iterator();

            // Find the request with the lowest allocation to weight ratio.
            Request target = (Request) rIter.next();
            double targetRatio = getAllocToWeightRatio(type, allocation, target);
            double curRatio = 0;
            Request curRequest = null;

            while (rIter.hasNext()) {
                curRequest = (Request) rIter.next();
                curRatio = getAllocToWeightRatio(type, allocation, curRequest);
                // The strict comparison keeps the earliest request on a tie. Example: allocations
                // of 2 and 3 with weights 1 and 2 give ratios of 2.0 and 1.5, so the second
                // request gains the chunk.
                if (curRatio < targetRatio) {
                    target = curRequest;
                    targetRatio = curRatio;
                }
            }

            // Increment the allocation by one.
            Long targetCDID = target.getCDID();
            // Grab the current RD allocation.
            BasicChunk targetCDAlloc = (BasicChunk) allocation.get(targetCDID);
            long rdTypeAlloc = targetCDAlloc.get(type) + 1;
            targetCDAlloc.put(type, rdTypeAlloc);
            allocation.put(targetCDID, targetCDAlloc);
            // One less resource to deliver.
            amountToDelivery--;

            // remove the CD from our list of Entities to service still if we've met it's request.
            if (rdTypeAlloc >= target.getRequest().get(type)) {
                // A satisfied request leaves the pool, so further chunks go only to requests that
                // are still short.
                requests.remove(target);
            }
        }
    }

    /**
     * The ratio of allocation to weight.
     * @param type
     *            the resource type over which the ratio is computed
     * @param allocation
     *            the quantity or coefficient of allocations per entitity
     * @param r
     *            the entity requesting an allocation
     * @return the normalized ratio of allocation to weight for the given entity
     */
    private double getAllocToWeightRatio(String type, Map allocation, Request r) {
        // Get the desired share for the given CDID
        double w = r.getWeight().get(type);
        // If no weight then we want the share equivalent to infinity (MAX_VALUE).
        if (w <= 0) {
            // A non-positive weight ranks last. If every remaining request has such a weight, the
            // first one in the list receives the chunks.
            return Double.MAX_VALUE;
        }
        BasicChunk rd = (BasicChunk) allocation.get(r.getCDID());
        // A long divided by a double, so the ratio keeps its fraction.
        return rd.get(type) / w;
    }

    /**
     * This class is the handle to requests made by the Container Descriptors. A request object fully describes what
     * Container resources are being requested as well as the unique ID of the <tt>ContainerDescriptor</tt>.
     * 
     */
    private final class Request {
        private ContainerDescriptor cd = null;
        private ResourceRequest rr = null;

        private Request(ContainerDescriptor cd, ResourceRequest rr) {
            this.cd = cd;
            this.rr = rr;
        }

        private BasicResource getWeight() {
            return rr.getWeight();
        }

        /**
         * @return the quantity of resources requested, capped at the container maximum.
         */
        private BasicChunk getRequest() {
            // This is recomputed on every call: the request is capped at the container maximum and
            // rounded to chunks of the domain granularity.
            return BasicChunk.valueOf(cd.getMaximum().min(rr.getRequest()), getGranularity());
        }

        /**
         * @return the ID of the container descriptor making the request.
         */
        private Long getCDID() {
            return new Long(cd.getID());
        }
    }

    /**
     * The container minimum request.
     */
    private class ContainerMinRR extends WeightRR {
        ContainerMinRR(ContainerDescriptor cd) {
            super(cd);
            // Uses the lowest possible priority, so container minimums are granted before any
            // policy request.
            priority = new Integer(Integer.MIN_VALUE);
            request = cd.getMinimum();
        }
    }

    /**
     * The policy fixed request, the maximum of the fixed sizes of all policies.
     */
    private class PolicyFixedRR extends WeightRR {
        /**
         * Constructor to construct a Policy Descriptor request.
         */
        PolicyFixedRR(ContainerDescriptor cd) {
            super(cd);
            priority = new Integer(POLICY_FIXED_SIZE_PRIORITY);
            PolicyDescriptor[] policyDesc = cd.getPolicyDescriptors();
            // The request is the largest fixed size across all policies. It also becomes the
            // weight, so any shortfall is shared in proportion to the fixed sizes.
            request = policyDesc[0].getFixed();
            // Go through all other policy fixed and grab the maximum for all of them.
            for (int i = 1; i < policyDesc.length; i++) {
                BasicResource maxFixedReq = policyDesc[i].getFixed();
                // Take the maximum of the fixed
                request = request.max(maxFixedReq);
            }

            // Remember to assign the weight to be the Fixed resources
            weight = request;

        }
    }

    /**
     * The external representation of a policy descriptor's [per resource] bid, or request. This class represents the
     * min request for the container descriptor.
     */
    private class PolicyMinRR extends WeightRR {
        /**
         * Constructor to construct a Policy Descriptor request.
         */
        PolicyMinRR(ContainerDescriptor cd) {
            super(cd);
            priority = new Integer(POLICY_MIN_SIZE_PRIORITY);
            PolicyDescriptor[] policyDesc = cd.getPolicyDescriptors();
            // Request policy absolute minimum
            request = policyDesc[0].getMin();
            // Go through all other policy minimums and grab the maximum for all of them.
            for (int i = 1; i < policyDesc.length; i++) {
                BasicResource maxFixedReq = policyDesc[i].getMin();
                // Take the maximum of the min.
                request = request.max(maxFixedReq);
            }
        }
    }

    private class PolicyOwnRR extends WeightRR {
        /* owned by the policy */
        protected BasicResource owned = new BasicResource();

        /**
         * Constructor to construct a Policy Descriptor request.
         */
        PolicyOwnRR(ContainerDescriptor cd) {
            super(cd);
            priority = new Integer(POLICY_OWN_REQ_PRIORITY);

            PolicyDescriptor[] policyDesc = cd.getPolicyDescriptors();

            BasicResource owned = policyDesc[0].getOwned();
            request = policyDesc[0].getRequest();

            // Go through all other policies and grab the maximum for all of them.
            for (int i = 1; i < policyDesc.length; i++) {
                // largest sized owned
                BasicResource policyOwned = policyDesc[i].getOwned();
                // largest sized request
                BasicResource policyRequest = policyDesc[i].getRequest();

                request = request.max(policyRequest);

                owned = owned.max(policyOwned);
                // The weight becomes the larger of the inherited weight and each later policy's
                // weight.
                weight = weight.max(policyDesc[i].getWeight());
            }

            // The combined request is capped at the largest owned amount, so this level never
            // claims more than the policies own.
            request = request.min(owned); // ownership is not permission to use..
        }
    }

    /**
     * This class represents the Policy Maximum request. This is a [per resource] bid for the ResourceDomain.
     */
    private class PolicyMaxRR extends WeightRR {
        /**
         * Constructor to construct a Policy Maximum request, or bid.
         */
        PolicyMaxRR(ContainerDescriptor cd) {
            super(cd);
            priority = new Integer(POLICY_MAX_SIZE_PRIORITY);
            PolicyDescriptor[] policyDesc = cd.getPolicyDescriptors();
            // The bid is the largest policy maximum; Request.getRequest still caps it at the
            // container maximum.
            request = policyDesc[0].getMax();
            // Go through all other policy maximums and grab the maximum for all of them.
            for (int i = 1; i < policyDesc.length; i++) {
                BasicResource maxFixedReq = policyDesc[i].getMax();
                request = request.max(maxFixedReq);
            }
        }
    }

    /**
     * This class is for distributing excess resources pending other requests such as min policy, capacity, etc.
     */
    private class WeightRR implements ResourceRequest {
        /**
         * Subclasses overwrite this default; only the plain capacity request keeps the top level.
         */
        protected Integer priority = new Integer(DISTRIBUTE_EXCESS_PRIORITY);

        /** The request size */
        protected BasicResource request;

        /** The weight */
        protected BasicResource weight;

        /**
         * Constructor to construct a Policy Descriptor request.
         * @param cd
         *            the container descriptor whose policies the request is made over.
         */
        WeightRR(ContainerDescriptor cd) {
            PolicyDescriptor[] policyDesc = cd.getPolicyDescriptors();

            // Use the weight of the policy with the highest priority
            weight = policyDesc[0].getWeight();
            Integer previousPriority = policyDesc[0].getPriority();

            for (int i = 1; i < policyDesc.length; i++) {
                PolicyDescriptor policy = policyDesc[i];
                // Keeps the weight of the policy with the largest priority value; when values are
                // equal, the earlier policy wins.
                if (previousPriority.compareTo(policy.getPriority()) < 0) {
                    weight = policy.getWeight();
                    previousPriority = policy.getPriority();
                }
            }
            // By default, a request asks for the container maximum.
            request = cd.getMaximum();
        }

        /**
         * Implements interface method of ResourceRequest
         * @see ResourceRequest#getPriority()
         */
        public Integer getPriority() {
            return priority;
        }

        /**
         * Implements interface method of ResourceRequest
         * @see ResourceRequest#getRequest()
         */
        public BasicResource getRequest() {
            return request;
        }

        /**
         * Implements the interface method of ResourceRequest
         * @see ResourceRequest#getWeight()
         */
        public BasicResource getWeight() {
            return weight;
        }

    }

    /**
     * Base class for resource distribution amongst RD's. This class 'chunks' the available total resources into a finite
     * number of per-resource quanta
     */
    private static final class BasicChunk extends HashMap {
        /**
         * Helper method for converting a granular resource quantity return the quantum chunk entitlement (suitably
         * rounded) for such resources
         *
         * @param r 
         *            the ideal granular resource object
         * @param granularity
         *            the quantum consideration for the resource.
         * @return the rounded number of quanta of each resource, or Long.MAX_VALUE for a type whose granularity is
         *         not positive.
         */
        static BasicChunk valueOf(BasicResource r, BasicResource granularity) {
            BasicChunk c = new BasicChunk();
            final String[] types = BasicResource.listTypes();
            for (int j = 0; j < types.length; j++) {
                double quanity = r.get(types[j]);
                double gran = granularity.get(types[j]);

                long chunk = 0;

                // A non-positive granularity yields Long.MAX_VALUE instead of dividing. Otherwise
                // the result is rounded to the nearest whole chunk: 2.6 / 0.5 = 5.2 gives 5, and
                // 2.75 / 0.5 = 5.5 gives 6.
                if (gran <= 0)
                    chunk = Long.MAX_VALUE;
                else
                    chunk = Math.round(quanity / gran);

                c.put(types[j], chunk);
            }
            return c;
        }

        /**
         * Default constructor for a BasicChunk. This method will initialize all type entries in the HashMap to zero.
         */
        BasicChunk() {
            final String[] types = BasicResource.listTypes();
            long initialValue = 0;
            for (int i = 0; i < types.length; i++) {
                put(types[i], initialValue);
            }
        }

        /**
         * Constructor for a BasicChunk which construct a BasicChunk given another BasicChunk.
         * @param c the <tt>BasicChunk</tt> from which the new <tt>BasicChunk</tt> will be copied.
         */
        BasicChunk(BasicChunk c) {
            final String[] types = BasicResource.listTypes();
            for (int i = 0; i < types.length; i++) {
                put(types[i], c.get(types[i]));
            }
        }

        void put(String type, long value) {
            super.put(type, new Long(value));
        }

        long get(String type) {
            // Both constructors and valueOf fill every listed type, so unboxing one of those types
            // never meets null.
            return ((Long) super.get(type)).longValue();
        }
    }

    /**
     * The Map of requests, and is an implementation of TreeMap. The keys are the priorities of each requested resource
     * and the values are the requests presented as a List of Request objects. The priorities are ordered by the
     * given comparator.
     */
    private class RequestMap extends java.util.TreeMap {

        /**
         * Constructs a RequestMap object given the comparator to order the entries.
         * 
         * @param comparator
         *            how the tree comparisons are to be made for ordering.
         */
        RequestMap(Comparator comparator) {
            super(comparator);
        }

        /**
         * Adds the request under the given priority. If requests of that priority already exist, the request is
         * appended to their list.
         * 
         * @param priority
         *            the priority of the request, which is a rank among resource requests.
         * @param request
         *            the request to be added to the RequestMap.
         */
        void add(Object priority, Request request) {
            List requests = (List) get(priority);
            if (requests == null) {
                requests = new ArrayList();
            }
            requests.add(request);
            // The put matters only for a new list; an existing list has already been updated in
            // place.
            put(priority, requests);
        }
    }
}
