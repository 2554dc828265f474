package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds information about the state of the Arbiter algorithm.
 * This class exists to separate state and algorithm.
 *
 */
class ArbiterInfo implements ArbiterInfoMgr {
    /**
     * Both constructors overwrite this, with the descriptor's id or with 0.
     */
    private long myID = -1;
    private String parentID;
    private String nativeID;
    private String myType;
    private String myHostName;
    private ContainerDescriptor myCd;
    private BasicResource mySize;
    private BasicResource myMin;
    private BasicResource myMax;
    private BasicResource myGranularity;
    private BasicResource myAllocation;
    private RequestMap myRequests;      // mega map of all requests from this node
    /* =================================================================== */
    /** Variables for current state of allocating nodes **/
    // NOTE: these variables are only valid while doing an allocation
    private String currentResource;
    /**
     * A copy of myRequests that updateRequest uses up: each priority is removed once it has been
     * examined, so myRequests stays intact for the next resource type.
     */
    private TreeMap currentRequests;    // map of priorities => list of ResReq from this node
    private long currentMaximum;        // maximum for this resource
    /**
     * Smaller numbers are higher priorities, so Integer.MAX_VALUE is the lowest possible priority
     * until a request is found.
     */
    private int currentPriority = Integer.MAX_VALUE;            // priority from winning request
    private long currentRequest = 0;    // request amount of that winning request
    private long currentAllocation;     // allocation of winning request
    private double currentWeight = 0.0;      // relative size of this request
    /**
     * Double.MAX_VALUE whenever the weight is zero or negative, which makes this node the least
     * deserving at its priority.
     */
    private double currentWeightRatio = Double.MAX_VALUE; // currentAllocation / currentWeight
    /**
     * Cached once per resource pass by initForResourceAllocation; see setCurrentGranularity.
     */
    private double currentGranularity;  // granularity of current resource
    private boolean currentRequestValid = false; // is request from ResMap updated?
    /* =================================================================== */
    /** Constructors **/
    /**
     * Constructor
     * Copies the container descriptor's data and optionally builds the request map
     */
    public ArbiterInfo( boolean crr, ContainerDescriptor cd ) {
        // save the descriptor
        myCd = cd;

        // set immutable information (won't change, needed for allocation)
        myID = cd.getID();
        parentID = cd.getParentId();
        nativeID = cd.getNativeId();
        myType = cd.getType();
        myHostName = cd.getHostName();
        mySize = new BasicResource( cd.getSize() );

        // set request information
        myMin = new BasicResource( cd.getMinimum() );
        myMax = new BasicResource( cd.getMaximum() );
        myGranularity = new BasicResource( cd.getGranularity() );

        // build our rrs if requested
        if( crr ) {
            // Without crr, myRequests stays null and allocateResource takes everything offered,
            // with no limit.
            myRequests = buildRequestMap( cd );
        }
    }
    /** Constructor
     * Creates an empty place holder
     */
    public ArbiterInfo() {
        // Placeholder: with no descriptor isParentOf is always false, and with no request map
        // allocateResource accepts every offer.
        myID = 0;
        parentID = "";
        nativeID = "";
        myType = "none";
        myHostName = "none";
        mySize = new BasicResource();
        myMin = new BasicResource();
        myMax = new BasicResource();
        myGranularity = new BasicResource( 1.0, 1.0 );
    }

    /* =================================================================== */
    /** ArbiterInfoMgr Implementation
     */
    /* =================================================================== */
    /**
     * Returns the nodes identifier
     */
    public final long getNodeId() {
        return myID;
    }
    /**
     * Returns the nodes NativeId (used to correlate native nodes and their other containers)
     */
    public final String getNodeNativeID() {
        return nativeID;
    }
    /**
     * Returns the identifier of the parent of this node
     */
    public final String getNodeParentID() {
        return parentID;
    }
    /**
     * Returns the type of this node
     */
    public final String getNodeType() {
        return myType;
    }
    /**
     * Returns the hostname of this node
     */
    public final String getNodeHostName() {
        return myHostName;
    }
    /**
     *  Discovers if this node is the parent of this other container
     */
    public boolean isParentOf( ArbiterInfoMgr other ) {
        if( other == null ||
            myCd == null )
        {
            return false;
        }

        return myCd.isParentOf( other.getNodeParentID(), other.getNodeType(), other.getNodeHostName() );
    }
    /**
     * Returns the size of this node
     */
    public final BasicResource getSize() {
        return mySize;
    }
    /**
     * Gets the maximum resource that can be allocated to this container
     */
    public final long getCurrentMaximum() {
        return currentMaximum;
    }
    /**
     * Returns the current allocation
     */
    public final long getCurrentAllocation() {
        return currentAllocation;
    }
    /**
     * Returns the biggest request for this node and resource
     */
    public final long getCurrentRequest() {
        return currentRequest;
    }
    /**
     * Returns priority of current Request
     */
    public final int getReqPriority() {
        return currentPriority;
    }
    /**
     * Returns the current ratio of allocation to current weight
     */
    public final double getReqWeightRatio() {
        return currentWeightRatio;
    }
    /**
     * Returns the granularity of the specified resource type
     */
    public final double getCurrentGranularity() {
        // Only meaningful after initForResourceAllocation has set currentResource; after
        // finishResourceAllocation the key is null.
        return myGranularity.get( currentResource );
    }
    /**
     * Set the granularity for the current resource type
     */
    public final void setCurrentGranularity( double g ) {
        // Changes only the stored granularity. The cached currentGranularity used by toChunks
        // keeps its value until the next initForResourceAllocation.
        myGranularity.put( currentResource, g );
    }
    /**
     * Converts Resource values to Chunk values using our current resource type and granularity
     */
    public final long toChunks( double d ) {
        // Example: d = 4.0 at granularity 0.5 gives 8 chunks. Zero gives 0, and a granularity of
        // zero or less gives Long.MAX_VALUE.
        return BasicChunk.toChunks( d, currentGranularity );
    }
    /**
     * Finds the multiplier between our values and their values using the current resource type
     * This multiplier actually just adds how many of their chunks make up one of our chunks
     */
    public long getChunkMultiplier( ArbiterInfoMgr neighbor ) {
        // Their granularity measured in our chunks: theirs 1.0 with ours 0.25 gives 4. Rounding
        // applies, so theirs 0.3 gives 1. A null neighbor gives 0.
        long multiplier = 0;
        if( neighbor != null ) {
            // our amount of their chunks
            multiplier = toChunks( neighbor.getCurrentGranularity() );
        }
        return multiplier;
    }
    /**
     *  Compares our current request against other.
     *  @return neighbor if it has the most suffered request,
     *          this if our request is worse off an is valid,
     *          null if we cannot request anymore
     */
    public ArbiterInfoMgr whichIsMoreDeserving( ArbiterInfoMgr neighbor ) {

        // Passing null keeps the neighbor from recursing further. The call runs the neighbor's
        // updateRequest before ours, and that may drop the neighbor's exhausted priorities.
        boolean neighborSuffering =
            ( neighbor != null &&
            neighbor.whichIsMoreDeserving( null ) != null );

        // if we can make requests, return
        if( updateRequest() ) {
            // if we cannot compare to a neighbor, use our own request
            if( !neighborSuffering ) {
                return this;
            }

            // return the most suffering request
            if( neighbor.isMoreDeservingThan( currentPriority, currentWeightRatio ) ) {
                return neighbor;
            }

            return this;
        }

        // we cannot make request, return the neighbors if there are any
        if( neighborSuffering ) {
            return neighbor;
        }

        // there are no suffering nodes here
        return null;
    }
    /**
     * Returns true if this node is more deserving neighbor
     */
    public boolean isMoreDeservingThan( int priority, double weightRatio ) {
        // The smaller priority number wins. On the same priority the lower allocation-to-weight
        // ratio wins, ties included. A node with no valid request never wins.
        return( currentRequestValid &&
            ( currentPriority < priority ||
            ( currentPriority == priority &&
            currentWeightRatio <= weightRatio ) ) );
    }
    /**
     *  Prepares this node for allocating the given resource type
     */
    public void initForResourceAllocation( String resourceType ) {
        // save this as the current resource for this alloc
        currentResource = resourceType;
        // Order matters: currentResource must be set before the granularity is read, and the
        // granularity must be cached before the maximum is converted to chunks.
        currentRequestValid = false;
        currentGranularity = getCurrentGranularity();
        currentMaximum = toChunks( myMax.get( currentResource ) );
        currentAllocation = 0;
        currentRequest = 0;
        currentPriority = Integer.MAX_VALUE;
        // Assume that currentAllocation = 0.0 and construct a new allocation to prevent allocation interference
        if( myAllocation == null ) {
            myAllocation = new BasicResource();
        }
        else {
            // Only this resource's entry is reset, so results from earlier resource types stay
            // until updateAllocationMap stores them.
            myAllocation.put( currentResource, 0.0 );
        }
        // map of Request objects that we are currently pulling from
        currentRequests = null;
        // currentRequests was just cleared, so this takes a fresh copy of every priority for the
        // new resource.
        updateCurrentRequestsMap();
        currentWeight = 0.0;
        // Zero weight makes the ratio Double.MAX_VALUE until a request supplies a weight.
        updateWeightRatio();
        // set the request priority and request
        updateRequest();
    }
    /**
     * Updates or creates a map of our current requests
     */
    public boolean updateCurrentRequestsMap() {
        if( currentRequests == null ) {
            // Returns false only when the node has no request map at all. Copying a sorted map
            // keeps its comparator, so priorities are walked in the same order, and removing
            // entries from the copy leaves myRequests untouched.
            if( myRequests == null ) {
                // no requests at all
                return false;
            }
            // create a copy of this containers full requests
            currentRequests = new TreeMap( myRequests );
            currentRequestValid = false;
        }
        return true;
    }
    /**
     *  Updates data for resource allocation
     */
    public void finishResourceAllocation() {
        // Converts chunks back to units: 8 chunks at granularity 0.5 stores 4.0.
        // initForResourceAllocation must run first, because myAllocation is created there.
        myAllocation.put( currentResource, (currentAllocation * currentGranularity) );
        currentResource = null;
        currentAllocation = 0;
        currentRequests = null;
        currentRequestValid = false;
    }
    /**
     * Attempts to allocate the offered amount
     * @return the allocated amount
     */
    public long allocateResource( long offered ) {
        // Satisfies at most one request per call. The return value tells the caller how much was
        // taken, and the rest must be offered again.
        long allocated = 0;

        // if we don't have any requests then we accept whatever is offered
        if( myRequests == null ) {
            // With no request map the whole offer is taken, even past currentMaximum.
            currentAllocation += offered;
            return offered;
        }

        // otherwise fill our request if possible
        if( updateRequest() &&
            offered > 0 )
        {
            // check if we need what's being offered
            long stillRequested = currentRequest - currentAllocation;
            // Example: request 10 chunks with 6 allocated and 3 offered; all 3 are taken and the
            // request stays open.
            if( stillRequested > offered ) {
                currentAllocation += offered;
                updateWeightRatio();
                return offered;
            }

            // take what we need to fill the request
            if( stillRequested > 0 ) {
                // Example: request 10 with 6 allocated and 7 offered; only 4 are taken and 4 is
                // returned, and the node moves on to its next priority.
                currentAllocation += stillRequested;
                allocated = stillRequested;
            }

            // request fulfilled, update to find new ones
            currentRequestValid = false;
            // Finds the next priority whose request exceeds the allocation so far. If none remain,
            // the node stops asking for this resource.
            updateRequest();
        }

        // return what was allocated
        return allocated;
    }
    /**
     * Produces an allocation map
     */
    public void updateAllocationMap( HashMap allocations ) {
        Long id = new Long( myID );
        // Stored under the node id as a Long. myAllocation is null until initForResourceAllocation
        // has run at least once.
        allocations.put( id, myAllocation.clone() );
    }
    /* =================================================================== */
    /** Utility functions for internal abstract node types
     */
    /* =================================================================== */
    /**
     * Makes sure the current request is valid if possible
     */
    protected boolean updateRequest() {
        // if already found a required request
        if( currentRequestValid &&
            currentRequest > currentAllocation )
        {
            // Keeps an unfilled request, so repeated calls do not skip ahead.
            return true;
        }

        // we have not yet found requests that need allocation
        currentRequestValid = false;

        // while we still have requests at different priorities
        while( currentRequests != null &&
            !currentRequests.isEmpty() )
        {
            // pop the list at the highest priority in the map
            Integer priority = (Integer)currentRequests.firstKey();
            // The comparator puts the smallest number first, so this is the highest priority. The
            // entry is removed and never revisited in this resource pass.
            List rrsAtThisPriority = (List)currentRequests.remove( priority );
            Iterator rrit = rrsAtThisPriority.iterator();

            // reset our request information
            currentRequest = 0;

            // walk the list looking for the biggest request amount
            while( rrit.hasNext() ) {
                Request rr = (Request) rrit.next();

                // what is being requested
                long thisRequest = rr.getRequest().get( currentResource );

                // keep the biggest amount
                if( currentRequest < thisRequest ) {
                    // Only a strictly bigger amount replaces the current one, so among equal
                    // requests the first in the list supplies the weight. If every amount is zero,
                    // the weight from an earlier priority remains.
                    currentRequest = thisRequest;
                    // accept its weight for this resource
                    currentWeight = rr.getWeight().get( currentResource );
                }
            }
            // can we accept allocation based on this priority
            if( currentRequest > currentAllocation ) {
                // Requests are cumulative targets, not increments, so a priority whose biggest
                // request is already covered by the allocation is skipped. Example: a minimum of 2
                // chunks is filled, then an owned request of 5 still wants 3.
                currentPriority = priority;
                updateWeightRatio();
                currentRequestValid = true;
                // done, let the caller know we have something
                return true;
            }
        }
        // no requests left for this container
        return currentRequestValid;
    }
    /**
     * Updates the ratio of our allocation to weight
     */
    protected void updateWeightRatio() {
        // don't allow for divide by zero errors
        if( currentWeight <= 0.0 ) {
            // effectively a really big number
            currentWeightRatio = Double.MAX_VALUE;
        }
        else {
            // Allocation in units per unit of weight: 8 chunks at granularity 0.5 with weight 2.0
            // gives 2.0. Lower ratios are more deserving.
            currentWeightRatio = (currentAllocation * currentGranularity) / currentWeight;
        }
    }
    /**
     * Build our request map
     */
    protected RequestMap buildRequestMap( ContainerDescriptor cd ) {
        // what priority?
        Integer priority;
        // place to map out the priorities we use
        RequestMap rrs = new RequestMap( ArbiterPriorities.HIGHEST_PRIORITY );
        // set of Integers for the priorities, so we don't add a duplicate priority
        Set p = new HashSet();
        // policy descriptors we are creating rrs for
        PolicyDescriptor[] pds = cd.getPolicyDescriptors();
        // internal rr to hold rrs information
        ResourceRequest rr_int;

        // if no policy descriptors then no rrs can be made
        if( pds.length <= 0 ) {
            // Returns an empty map, not null: such a node accepts nothing, whereas a null map
            // accepts everything. Every request constructor below reads pd[0], so this return also
            // guards them.
            return rrs;
        }

        // container minimum size, reserved first
        rr_int = new ContainerMinRR( cd );
        // Insertion order does not matter, because the map sorts by priority.
        priority = rr_int.getPriority();
        rrs.add( priority, new Request( cd, rr_int ) );
        p.add( priority );

        // pinned policy size
        rr_int = new PolicyFixedRR( cd );
        priority = rr_int.getPriority();
        // The asserts only run with assertions enabled. Otherwise a duplicate priority shares one
        // list, and updateRequest takes the biggest request in it.
        assert( !p.contains( priority ) );
        p.add( priority );  // should be unique
        rrs.add( priority, new Request( cd, rr_int ) );

        // pinned policy min size
        rr_int = new PolicyMinRR( cd );
        priority = rr_int.getPriority();
        assert( !p.contains( priority ) );
        p.add( priority );  // should be unique
        rrs.add( priority, new Request( cd, rr_int ) );

        // policy owned req
        rr_int = new PolicyOwnRR( cd );
        priority = rr_int.getPriority();
        assert( !p.contains( priority ) );
        p.add( priority );  // should be unique
        rrs.add( priority, new Request( cd, rr_int ) );

        // policy priority based requests
        for( int i = 0; i < pds.length; i++ ) {
            // what priority
            priority = ArbiterPriorities.convertPriority( pds[i].getPriority() );
            // User priorities from 1 to 32767 are scaled; other values pass through unchanged.
            assert( !p.contains( priority ) );  // should be unique
            p.add( priority );
            rrs.add( priority, new Request( cd, pds[i] ) );
        }

        // min excess to owned
        rr_int = new PolicyOwnExcessRR( cd );
        priority = rr_int.getPriority();
        assert( !p.contains( priority ) );
        p.add( priority );  // should be unique
        rrs.add( priority, new Request( cd, rr_int ) );

        // policy max req (distribute excess)
        rr_int = new PolicyMaxRR( cd );
        priority = rr_int.getPriority();
        assert( !p.contains( priority ) );
        p.add( priority );  // should be unique
        rrs.add( priority, new Request( cd, rr_int ) );

        // weighted rr, social justice
        rr_int = new WeightRR( cd );
        priority = rr_int.getPriority();
        assert( !p.contains( priority ) );
        rrs.add( priority, new Request( cd, rr_int ) );

        return rrs;
    }
    /**
     * Find the max unsatisfied request
     */
    public long getUnsatisfiedRequest( int priority ) {
        // Reports only for the priority currently being served. Any other priority, or a request
        // that is filled or exhausted, gives 0.
        if( currentRequestValid &&
            currentPriority == priority &&
            currentRequest > currentAllocation )
        {
            // return the difference
            return( currentRequest - currentAllocation );
        }

        // little to do, nothing to return
        return 0;
    }
    /**
     * A map of requests, constructed by priority
     */
    protected class RequestMap extends TreeMap {
        // Constructor with the comparator set to that used by response
        RequestMap( Comparator c ) {
            super( c );
        }
        // insert an additional ResReq
        void add( Object o, Request rr ) {
            // Requests that share a priority are kept in one list, created on first use.
            List myRRList = (List)get( o );

            // check if exists
            if( myRRList == null ) {
                // create the list
                myRRList = new ArrayList();
            }

            myRRList.add( rr );
            put( o, myRRList );
        }
    }
    // ======= Request objects, wrapper for ResourceRequest =================
    protected final class Request {
        private ContainerDescriptor cd = null;
        private ResourceRequest rr = null;

        protected Request( ContainerDescriptor cd, ResourceRequest rr ) {
            this.cd = cd;
            this.rr = rr;
        }

        /**
         * Returns the request weight
         */
        protected BasicResource getWeight() {
            return rr.getWeight();
        }
        /**
         * Returns the request amount as Chunks, needs the iterators granularity
         * so maximum of the container is not exceeded
         */
        protected BasicChunk getRequest() {
            BasicResource br = rr.getRequest();
            // Caps the request at the container maximum, then converts it with the descriptor's
            // granularity, not myGranularity. Example: request 6.0, maximum 4.0 and granularity
            // 0.5 give 8 chunks.
            return BasicChunk.valueOf( cd.getMaximum().min(br), cd.getGranularity() );
        }
    }
    // ======= Satisfy the forking requirements of resource allocation ======
    /**
     * Don't recreate the container requests for every ResReq
     */
    private class WeightRR implements ResourceRequest {
        protected Integer priority;
        protected BasicResource request;
        protected BasicResource weight;
        WeightRR( ContainerDescriptor cd ) {
            // Integer.MAX_VALUE is the lowest priority, so this request is served after every
            // other one.
            this.priority = new Integer( Integer.MAX_VALUE );

            // weight is taken from the PolicyDescriptor with the largest priority value
            PolicyDescriptor[] pd = cd.getPolicyDescriptors();
            // The weight comes from the descriptor with the largest priority value, and on ties
            // the first one is kept. pd must not be empty.
            this.weight = pd[0].getWeight();
            Integer priority2 = pd[0].getPriority();
            for( int i = 1; i < pd.length; i++ ) {
                if( priority2.compareTo(pd[i].getPriority()) < 0 ) {
                    this.weight = pd[i].getWeight();
                    priority2 = pd[i].getPriority();
                }
            }

            // request is the max amount this container is allowed
            this.request = cd.getMaximum();
        }
        /**
         * Runs the one-argument constructor first for weight and request, then overrides the
         * priority; subclasses then replace the request.
         */
        WeightRR( ContainerDescriptor cd, int priority ) {
            // set all values based on trumping PolicyDescriptor
            this( cd );

            // set the priority
            this.priority = new Integer( priority );
        }
        public Integer getPriority(){ return priority; }
        public BasicResource getRequest(){ return request; }
        public BasicResource getWeight(){ return weight; }
    }
    private class ContainerMinRR extends WeightRR {
        ContainerMinRR( ContainerDescriptor cd ) {
            // Integer.MIN_VALUE sorts first, so the container minimum is served before any policy
            // request. It keeps the inherited weight.
            super( cd, Integer.MIN_VALUE );
            this.request = cd.getMinimum();
        }
    }
    /**
     * The weight equals the request, so the ratio is the fraction filled: 2.0 allocated of a fixed
     * 4.0 gives 0.5, and nodes fill in proportion to their fixed sizes.
     */
    private class PolicyFixedRR extends WeightRR {
        PolicyFixedRR( ContainerDescriptor cd ) {
            super( cd, ArbiterPriorities.POLICY_FIXED_SIZE_PRIORITY );
            PolicyDescriptor[] pd = cd.getPolicyDescriptors();

            // look at each PolicyDescriptor and get max
            this.request = pd[0].getFixed();
            for( int i = 1; i < pd.length; i++ ) {
                this.request = this.request.max( pd[i].getFixed() );
            }

            // match weight to request
            this.weight = this.request;
        }
    }
    /**
     * Keeps the inherited weight, taken from the descriptor with the largest priority value.
     */
    private class PolicyMinRR extends WeightRR {
        PolicyMinRR( ContainerDescriptor cd ) {
            super( cd, ArbiterPriorities.POLICY_MIN_SIZE_PRIORITY );
            PolicyDescriptor[] pd = cd.getPolicyDescriptors();

            // look at each PolicyDescriptor and get max
            this.request = pd[0].getMin();
            for( int i = 1; i < pd.length; i++ ) {
                this.request = this.request.max( pd[i].getMin() );
            }
        }
    }
    /**
     * The request is the largest policy request capped by the largest owned amount: requests 3 and
     * 5 with owned 4 give 4. The weight is the largest of the inherited weight and the weights of
     * the descriptors after the first.
     */
    private class PolicyOwnRR extends WeightRR {
        protected BasicResource owned = new BasicResource();
        PolicyOwnRR( ContainerDescriptor cd ) {
            super( cd, ArbiterPriorities.POLICY_OWN_REQ_PRIORITY );
            PolicyDescriptor[] pd = cd.getPolicyDescriptors();

            // look at each PolicyDescriptor and get max of request and owned
            // and max of all the weights
            BasicResource owned = pd[0].getOwned();
            this.request = pd[0].getRequest();
            for( int i = 1; i < pd.length; i++ ) {
                this.request = this.request.max( pd[i].getRequest() );
                owned = owned.max( pd[i].getOwned() );
                this.weight = this.weight.max( pd[i].getWeight() );
            }

            // limit request to the owned amount
            this.request = this.request.min( owned );
        }
    }
    /**
     * Request and weight are both the largest owned amount, so the ratio tracks the fraction of
     * owned reached.
     */
    private class PolicyOwnExcessRR extends WeightRR {
        PolicyOwnExcessRR( ContainerDescriptor cd ) {
            super( cd, ArbiterPriorities.EXCESS_TO_OWNED_PRIORITY );
            PolicyDescriptor[] pd = cd.getPolicyDescriptors();

            // look at each PolicyDescriptor and get max
            this.request = pd[0].getOwned();
            for( int i = 1; i < pd.length; i++ ) {
                this.request = this.request.max( pd[i].getOwned() );
            }

            // match weight to request
            this.weight = this.request;
        }
    }
    /**
     * The largest policy maximum, with the inherited weight; Request.getRequest caps it at the
     * container maximum.
     */
    private class PolicyMaxRR extends WeightRR {
        PolicyMaxRR( ContainerDescriptor cd ) {
            super( cd, ArbiterPriorities.POLICY_MAX_SIZE_PRIORITY );
            PolicyDescriptor[] pd = cd.getPolicyDescriptors();

            // look at each PolicyDescriptor and get max
            this.request = pd[0].getMax();
            for( int i = 1; i < pd.length; i++ ) {
                this.request = this.request.max( pd[i].getMax() );
            }
        }
    }
    // ====== Request Chunks, since we cannot allocate all resource to containers ======
    protected static final class BasicChunk extends HashMap {
        /**
         * Finds the number of chunks that make up units
         * We use Math.round to allow for rounding errors in division
         * However, consider range error, in the actual request
         */
        static long toChunks( double units, double granularity ) {
            // Example: 1.0 units at granularity 0.3 rounds 3.33 to 3 chunks, which is 0.9 units.
            // Zero units give 0 even at zero granularity, because that check comes first.
            long chunks;

            // zero has no chunks
            if( units == 0 ) {
                chunks = 0;
            }
            // no usable granularity, treat as unlimited
            else if( granularity <= 0 ) {
                chunks = Long.MAX_VALUE;
            }
            // the normal case
            else {
                chunks = Math.round( units / granularity );
            }

            return chunks;
        }
        /**
         * This would be our 'double dispatch' constructor
         * Converts a BasicResource to the number of chunks these units give
         * We use Math.round to allow for rounding errors in division, but it changes
         * the range of the actual request.
         */
        static BasicChunk valueOf( BasicResource units, BasicResource granularities ) {
            BasicChunk chunked = new BasicChunk();
            // Every listed resource type gets an entry, so get never meets a missing key for these
            // types.
            String[] rts = BasicResource.listTypes();

            // translate into chunks
            for( int i = 0; i < rts.length; i++ ) {
                double u = units.get( rts[i] );
                double g = granularities.get( rts[i] );
                chunked.put( rts[i], toChunks(u,g) );
            }

            return chunked;
        }
        // constructor
        BasicChunk() {
            String[] rts = BasicResource.listTypes();

            // set to zero
            long zero_or_noop = 0;
            for( int i = 0; i < rts.length; i++ ) {
                put( rts[i], zero_or_noop );
            }
        }
        // copy constructor
        BasicChunk( BasicChunk c ) {
            String[] rts = BasicResource.listTypes();

            // copy each resource type
            for( int i = 0; i < rts.length; i++ ) {
                put( rts[i], c.get(rts[i]) );
            }
        }
        // put a long into the map
        void put( String key, long value ) {
            super.put( key, new Long(value) );
        }
        long get( String key ) {
            Long value = (Long) super.get( key );
            // Unboxing a missing key throws NullPointerException, so only listed resource types
            // may be queried.
            return value.longValue();
        }
    }
}
