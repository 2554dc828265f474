package com.hp.gwlm.node;

import com.hp.gwlm.arbiter.HierarchicalArbiter;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidateBase;
import com.hp.gwlm.common.ValidateUtils;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.container.AncestorContainer;
import com.hp.gwlm.container.Container;
import com.hp.gwlm.container.ContainerMgr;
import com.hp.gwlm.container.TicapContainer;
import com.hp.gwlm.discovery.HpvmDiscovery;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.util.BundleKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.LogThrottle;
import com.hp.gwlm.util.LogThrottleMsg;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.StopableThread;
import com.hp.gwlm.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Represents a resource domain on the node.
 */
public class ResourceDomain extends GwlmAgentRemoteObject
    implements ResourceDomainMgr {

    // general info
    private long interval;                                // poll interval (ms)
    private String cms;                                   // CMS of this agent
    private ArrayList containers;                         // ContainerMgrs reside in this node
    private Map containerIdMap;                           // Key: ContainerMgrs  Value: Unique ID String
    private ResourceDomainDescriptor descriptor;          // descriptor of this rd
    private BasicResource fullSize;                       // tracks largest total size seen on this node
    private boolean fullSizeKnown;                        // true when fullSize is known for full number of containers
    private int fullNumCDs;                               // number of containers when full size is known
    private BasicResource oldSize;                        // size as returned by the most recent Arbiter run
    private ContainerDescriptor[] oldSamples;             // latest set of samples from containers
    private List mgrs;                                    // managed and ancestor ResDomMgrs
    private Clock thread;                                 // thread for polling metrics
    private boolean runClock = true;                      // run tick method of the Clock
    private boolean timelyResize = true;                  // last resize went on time
    private long notTimelyCnt = 0;                        // num of times resize not on time
    private long lastAlert = 0;                           // time when last warning message was logged
    private LogThrottle resizeError =                     // alert on resizing error
        new LogThrottle(5, 25, 100, 25 * 60 * 1000, new ResizeErrMsg());
    private HierarchicalArbiter arbiter = null;           // hierarchical ctr resize arbiter
    private ApplMgr applMgr = null;                       // moves processes into workloads
    private DataCacheMgr cacheMgr = null;                 // caches/sends usage data
    private RemoteObservers observers = null;             // client caches/sends observer data
    private LocalClusterOps clm;                          // provides access to cluster membership data
    private long id;                                      // identifies containing cluster
    private Level activeMgmtLogLevel = Level.SEVERE;      // log level for errors that suggest active management is not happening
    protected Shepherd shepherd;                          // recovers managed/ancestors lost during cluster membership change

    private static final long TICAP_CD_ID = 9223372036854775806L;           // TiCAP CD ID on this node.
    private static final String TICAP_CD_NAME = "TiCAP-CD";                // name of TiCAP CD
    private static final String TICAP_CD_NATIVE_ID = "TiCAP-CD-native-ID"; // native id of TiCAP CD

private static void hierLog(String inString) {
    Log.finest("Hier log data: " + inString);
}

    /**
     * ResourceDomain constructor. <br>
     * For each container
     * descriptor in the domain that is on this node a container manager
     * is created. Then for each ancestor container (other than a complex)
     * an ancestor container manager is created.
     * <p>
     * @param rdd The shared resource domain descriptor.
     * @param workloads An array containing the workloads of the agent's node.
     * @param interval Polling interval (<b>ms</b>) for measurements.
     * @param cms The CMS of this agent.
     * @throws NodeException if thread start error or container error.
     * @throws RemoteException on remote error.
     * @throws ValidationException if configuration error. 
     */
    public ResourceDomain(ResourceDomainDescriptor rdd, Workload[] workloads,
        long interval, String cms) throws NodeException, RemoteException, ValidationException {

        this.cms = cms;
        this.interval = interval;
        descriptor = rdd;
        AgentGlobals.set(1, this.cms);
        observers = new RemoteObservers();

        containers = new ArrayList();
        containerIdMap = new HashMap();
        ContainerDescriptor[] containerDescriptors = null;

        boolean needsAppMgr = false;
        ArrayList descrArray = new ArrayList();
        ArrayList activeWorkloadArray = new ArrayList();

        try {
            fullSize = descriptor.getSize();
            fullSizeKnown = true;
            containerDescriptors = descriptor.getContainerDescriptors();
            fullNumCDs = containerDescriptors.length;

    hierLog(" fullNumCDs/fullSize :" + fullNumCDs + ", " + fullSize);

            // Attach default workload's policy if missing
            rdd.attachPolicies(workloads);

            id = rdd.getID();

            // Start containers only on this node
            String thisIpAddr =
                    InetAddress.getLocalHost().getHostAddress();
            String defaultWlmName = "";

            // examine all container descriptors and instantiate managed
            //  containers for each one that is on this node
            for (int i = 0; i < containerDescriptors.length; i++) {
                // Only descriptors whose host name resolves to this node's address get a
                // Container. A name that cannot be resolved throws and aborts construction through
                // destroyContainers.
                if (InetAddress
                    .getByName(containerDescriptors[i].getHostName())
                    .getHostAddress().equals(thisIpAddr)) {

                    needsAppMgr = containerDescriptors[i].needsAppMgr();

                    // Attach workload to container
                    Workload workload = null;
                    // The first linked workload wins; a container with none gets a null workload.
                    for (int j = 0; workloads != null && j < workloads.length; j++) {
                        if (containerDescriptors[i].isLinked(workloads[j])) {
                            // linked to workload
                            workload = workloads[j];
                            activeWorkloadArray.add(workload);
                            break;
                        }
                    }

                    Container container = new Container(containerDescriptors[i], interval, workload);
                    containers.add(container);
                    containerIdMap.put(container, containerDescriptors[i].getUniqueIdString());
                    descrArray.add(containerDescriptors[i]);
                }
            } // end for through containerDescriptors

            // examine all ancestor descriptors and instantiate an
            // ancestor container for each one (unless it is a complex)
            ContainerDescriptor[] ancestorDescriptors =
                descriptor.getAncestorDescriptors(
                                (ContainerDescriptor[])
                                descrArray.toArray
                                    (new ContainerDescriptor[descrArray.size()])
                                 );

            for (int i = 0; i < ancestorDescriptors.length; i++) {
                // Complex ancestors get no container manager.
                if (! "complex".equals(ancestorDescriptors[i].getType())) {
                    AncestorContainer ancestorContainer =
                            new AncestorContainer(
                                ancestorDescriptors[i]);
                    containers.add(ancestorContainer);
                    containerIdMap.put(ancestorContainer, ancestorDescriptors[i].getUniqueIdString());
hierLog("Created container for: " + ancestorDescriptors[i].getUniqueIdString());
// Ancestors must arrive in non-decreasing hierarchy order, because localResizeContainers relies on
// this list order when choosing which container to resize first.
assert (i == 0 || ContainerTypes.compareHierarchyOrder(
                  ancestorDescriptors[i-1].getType(), // lesser CT
                  ancestorDescriptors[i].getType())  // (should be) greater CT
                 <= 0);
                }
            }

            // Validation covers only this node's containers and linked workloads. A
            // ValidationException is rethrown unchanged by destroyContainers.
            ResourceDomain.validate(descriptor,
                descrArray, activeWorkloadArray);

        } catch (Exception e) {
            // destroyContainers always throws, so construction never finishes with a partial
            // container list.
            String descriptorName = descriptor == null ? "" : descriptor.getName();
            destroyContainers(e, MessageKey.SRD_CONTAINER_ERROR, new Object[] {descriptorName});
        }

        // An ApplMgr is built only when needed and when some workload is linked. It receives every
        // container manager, ancestors included.
        if (needsAppMgr) {
            int size = activeWorkloadArray.size();
            if (size > 0) {
                // Instantiate ApplMgr for the linked workloads
                Workload[] workloadsArray
                    = (Workload[]) activeWorkloadArray.toArray(new Workload[size]);
                applMgr = new ApplMgr
                    ((ContainerMgr[]) containers.toArray
                        (new ContainerMgr[containers.size()]),
                        workloadsArray);
            }
        }
        
        // start polling and enforcing
        try {
            thread = new Clock();
            thread.start();
            shepherd = new Shepherd("Shepherd");
            shepherd.start();
        } catch (Exception e) {
            // The threads are stopped and the ApplMgr shut down before the containers are
            // destroyed. destroyContainers then throws, so the started message below is logged
            // only on success.
            if (shepherd != null) {
                try {
                    shepherd.shutdown(1);
                } catch (InterruptedException ie) {
                    Log.log(Level.SEVERE, ie);
                }
            }
            if (thread != null) {
                try {
                    thread.shutdown(interval);
                } catch (InterruptedException ie) {
                    Log.log(Level.SEVERE, ie);
                }
            }

            // destruct applMgr
            if (applMgr != null) {
                applMgr.shutdown();
            }

            destroyContainers(e, MessageKey.SRD_THREAD_START_ERROR, new Object[] {rdd.getName()});
        }
        Log.info(Utils.getMessageText(MessageKey.SRD_THREAD_STARTED,
                          new Object[] {descriptor.getName()}));
    }

    /**
     * Converts the error thrown from the constructor to
     * a useable exception.
     * <p>
     * @param e the error thrown.
     * @param msgKey key to look up error message.
     * @param args parms to format the message.
     * @throws NodeException a generic exception.
     * @throws ValidationException the specified exception.
     */
    private void destroyContainers(Exception e, MessageKey msgKey, Object[] args)
        throws NodeException, ValidationException {

        String msg = Utils.getMessageText(msgKey, args);
        Log.severe(msg + " " + e.toString());
        Log.log(Level.SEVERE, e);

        // destruct containers
        for (Iterator it = containers.iterator(); it.hasNext(); ) {
            ContainerMgr cMgr = (ContainerMgr)it.next();
            cMgr.destruct();
        }
        containers.clear();

        // GwlmCatMsg errors keep their catalog message and validation errors pass through
        // unchanged. Anything else is wrapped with msgKey and args.
        if (e != null && e instanceof GwlmCatMsg) {
            throw new NodeException ((GwlmCatMsg) e);
        } else if (e instanceof ValidationException) {
            throw (ValidationException) e;
        } else {
            throw new NodeException(msgKey, args, e);
        }
    }

    /**
     * Shuts down this RD.
     * <p>
     * @throws RemoteException on remote error.
     * @throws NodeException if error while stopping threads.
     */
    public synchronized void destruct()
        throws RemoteException, NodeException {

        // now destruct resource domain ...
        (new ResParMap()).write(null, null, null);

        // destruct applMgr
        try {
            if (applMgr != null) {
                applMgr.shutdown();
            }

            // stop polling thread and enforcement thread
            thread.shutdown(interval);
            shepherd.shutdown(1);
        } catch (InterruptedException e) {
            Log.log(Level.SEVERE, e);
            throw new NodeException(MessageKey.SRD_THREAD_STOP_ERROR,
                new Object[] {descriptor.getName()}, e);
        }

        // A failing container is logged and the rest are still destroyed; the list is emptied in
        // any case.
        try {
            // destruct containers
            Iterator it = containers.iterator();
            while (it.hasNext()) {
                ContainerMgr cMgr = (ContainerMgr)it.next();
                try {
                    cMgr.destruct();
                } catch (Exception ce) {
                    Log.severe(Utils.getMessageText
                           (MessageKey.SRD_CNTR_DESTRUCT,
                            new Object[] {ce.toString()}));
                }
            }
        } catch (Exception e) {
            Log.severe("Error in destructing containers " + e);
            Log.log(Level.SEVERE, e);
        } finally {
            containers.clear();
        }
 
        if (cacheMgr != null) {
            cacheMgr.shutdown();
        }
        
        observers.shutdownObservers(descriptor);

        AgentGlobals.reset();
        // With these fields nulled, nextSamples returns null and updateTick returns at once.
        observers = null;
        containers = null;
        descriptor = null;
        thread = null;
        applMgr = null;
        cacheMgr = null;
        mgrs = null;
    }

    /**
     * Notifies all the events in the observers array.
     */
    private void notifyObservers() {
        observers.notifyObservers(descriptor);
    }

    /**
     * Adds an observer to the observers array.
     */
    public void addObserver(RemoteObserver observer) {
        // cache may be empty
        if (cacheMgr != null) {
            // A new observer starts with the cached real-time data when a cache exists, and with
            // none otherwise.
            observers.addObserver(observer,
            ResourceDomainDescriptor.toArray(cacheMgr.getRealTimeData()));
        } else {
            observers.addObserver(observer, null);
        }
    }

    /**
     * Remove an observer from the registered observer array.
     */
    public void deleteObserver(RemoteObserver observer) {
        observers.deleteObserver(observer);
    }

    ArrayList getObservers() {
        return observers.getObservers();
    }

    void setObservers(ArrayList newobservers) {
        observers.setObservers(newobservers);
    }

    /**
     * Returns the latest sample available for each container
     * that resides on this node.<br>
     * Also creates the container descriptor in which the sample is
     * stored.
     * @return Array of <code>ContainerDescriptor</code> with the latest metrics
     *         for each container on the node.
     */
    public synchronized ContainerDescriptor[] nextSamples(long id, 
            long clusterId) throws RemoteException {
        if (null == containers)
            return null;

        ContainerDescriptor[] latestSamples =
            new ContainerDescriptor[containers.size()];

        for (int i = 0; i < latestSamples.length; i++) {
            try {
                ContainerMgr cMgr = (ContainerMgr)
                    containers.get(i);
                // Create the container descriptor that this sample data 
                // will be stored in.
                ContainerDescriptor sdd = 
                    cMgr.getLastContainerDescriptor();
                // Each sample is rewrapped with the caller's tick id.
                sdd = new ContainerDescriptor(sdd, id);
                latestSamples[i] = sdd;
                // Refreshing this on every poll also gives an entry to containers added after
                // construction, such as the TiCAP container.
                containerIdMap.put(cMgr, sdd.getUniqueIdString());
                // Log the current container ID and its sample 
                // data
                Log.fine(Utils.getMessageText(MessageKey.SRD_SAMPLE_INFO, new Object[] {descriptor.getName(),
                                sdd.getHostName(), sdd.getName(),
                                sdd.getUtilization(), sdd.getSize()}));
            } catch (Exception e) {
                // The failed slot stays null and the caller skips it; the remaining containers are
                // still sampled.
                Log.severe("Iterator has less elements than Container Map" +
                                                            e);
                Log.log(Level.SEVERE, e);
            }
        }
        return latestSamples;
    }

    /**
     * Returns the descriptor of this resource domain.
     */
    public ResourceDomainDescriptor getRDD() {
        return descriptor;
    }

    /**
     * Writes the list view file for this node.
     * Get any warnings generated by any workload deployed on this
     * node.
     */
    public List getWarnings(ResourceDomainDescriptor rdd,
        Workload[] workloads, String nodeStr) {

        // write the list view file for this node
        (new ResParMap()).write(rdd, workloads, nodeStr);

        // get any warnings of Workloads deployed on this node
        return (applMgr != null) ? applMgr.getWarnings() :
                                   null;
    }

    /**
     * Gets the host name of the agent on a remote node from the given manager.
     * @param mgr the manager for the agent on the remote node.
     * @return host name of the agent, or "???" if unknown.
     */
    private String getHostName(ResourceDomainMgr mgr) {
        ResourceDomainMgr ardm = mgr;

        if (clm != null) {
            InetAddress ia = clm.getIpAddr(ardm);
            if (ia != null)
                return ia.getHostName();
        }
        
        return "???";
    }

    /**
     * Sends an event when a communication problem
     * with another RMI endpoint is detected.
     * @param rdmgr manager of the remote resource domain.
     */
    private void sendCommError(ResourceDomainMgr rdmgr) {
        try {
            String domainName = descriptor.getName();
            String localHost = InetAddress.getLocalHost().getHostName();
            String remoteHost = getHostName(rdmgr);
            Log.info(Utils.getMessageText(MessageKey.RD_COMM_ERR,
                    new Object[]{remoteHost}));
            String[] values = new String[] {
                "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
                "<event>",
                "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
                "<labelNimbusName>Event</labelNimbusName>",
                "<sysNimbusName>SRD Communication Issue</sysNimbusName>",
                "<sysLongDescription>The gWLM agent on " + localHost + " is unable",
                " to communicate with the gWLM agent on " + remoteHost + ". Please",
                " check that " + remoteHost + " is up, the network connection is",
                " up, and the gWLM agent is running on " + remoteHost + ".",
                "</sysLongDescription>",
                "</event>" };
            GwlmEvent ge = new GwlmEvent("EV_SRD_COMM_ISSUE", values);
            EventDispatcher disp = new EventDispatcher();
            disp.send(ge);
        } catch (Exception e) {
            Log.log(Level.FINE, e);
        }
    }

    /**
     * Method to determine agent's node is up.
     */
    public void ping() {
        // empty body to initiate protocol test on remote call
    }

    /**
     * Resets the variables that hold the last computed ArbSize data.
     */
    private void unsetArbSize() {
        oldSize = new BasicResource();
        oldSamples = new ContainerDescriptor[0];
    }

    /**
     * Stores the most recently computed size of the arbitration domain
     * and the samples that it was computed from.
     * @param newSamples The latest set of container samples.
     * @return the size of the arbitration domain.
     */
    private BasicResource updateArbSize(ContainerDescriptor[] newSamples) {
        // unsetArbSize must run before the first call. addResourceDomains does this before its own
        // updateTick.
        assert oldSize != null;
        assert oldSamples != null;


        // Compute the size
        BasicResource newSize = new BasicResource();
        for (int i = 0; i < newSamples.length; i++) {
            newSize = newSize.sum(newSamples[i].getSize());
        }

        // The arbitration size is recomputed only when the sample set differs from the stored one
        // or some resource grew. Otherwise the previously stored size is returned unchanged.
        if (!Arrays.equals(oldSamples, newSamples) ||
                newSize.hasResourceGreaterThan(oldSize)) {
            // While a TiCAP domain has not yet reported all fullNumCDs containers, fullSize is
            // raised to the largest total seen. It becomes known once a tick delivers exactly
            // fullNumCDs samples, and from then on it is no longer updated.
            if (!fullSizeKnown && descriptor.isTicapEnabled()) {
                fullSize = newSize.max(fullSize);
                fullSizeKnown = newSamples.length == fullNumCDs;
    Log.finer("fullSize: " + fullSize);
            }

            BasicResource arbSize; 
            // With fewer samples than fullNumCDs, the size is newSize limited by fullSize. With
            // all of them, fullSize is used as is, whatever the current sum.
            if (newSamples.length < fullNumCDs) {
                arbSize = newSize.min(fullSize);
            } else {
                arbSize = fullSize;
            }
    Log.finer("oldSize: " + oldSize);
    Log.finer("newSize: " + newSize);
    Log.fine("Size of Arbitration Domain: " + arbSize);
            
            // The next call compares against this stored copy, so later writes to the caller's
            // array do not affect the comparison.
            this.oldSize = arbSize;
            this.oldSamples = new ContainerDescriptor[newSamples.length];
            System.arraycopy(newSamples, 0, oldSamples, 0, newSamples.length);
        }
        return oldSize;
    }

    /**
     * Puts the contents of the given array into maps.
     * The map <code>sampleById</code> receives the non-ancestor
     * container descriptors, keyed by ID.
     * The map <code>ancestorsById</code> receives the first
     * ancestor container descriptor seen for each unique ID string.
     * Finally it puts <code>mgr</code> into <code>ancestorMgrs</code>
     * for each ancestor container descriptor.
     * @param mgr the ResourceDomainMgr that supplied the samples.
     * @param newSamples The container descriptors to be inserted into
     *                    the respective maps.
     * @param sampleById The map of non-ancestors.
     * @param ancestorsById The map of ancestors.
     * @param ancestorMgrs ResourceDomainMgrs by ancestor unique ID string.
     */
    private void updateMaps(Object mgr,
            ContainerDescriptor[] newSamples,
            Map sampleById, Map ancestorsById,
            MultiMap ancestorMgrs) {
        if (newSamples == null)
            return;

        for (int k = 0; k < newSamples.length; k++) {
            ContainerDescriptor cd = newSamples[k];
            // nextSamples leaves a null slot for a container whose sample could not be read; such
            // slots are skipped here.
            if (cd == null)
                continue;
            // Every manager reporting an ancestor is recorded, but only the first descriptor seen
            // is kept. An ancestor with more than one manager is treated as global during
            // resizing.
            if (cd.isAncestor()) {
                // id is ancestor CD
                String id = cd.getUniqueIdString();
                ancestorMgrs.put(id, mgr);
                if (! ancestorsById.containsKey(id))
                    ancestorsById.put(id, cd);
    hierLog("ancestor CD id/size: " + id + ", " + cd.getSize());
            } else {
                sampleById.put(new Long(cd.getID()), cd);
    hierLog("sample CD id/size: " + cd.getUniqueIdString() + ", " + cd.getSize());
            }
        }
    }

    /**
     * Perform basic validation of RCD configuration.
     * @param rdd application specified RDD
     * @param validCDCollection container descriptors on this node
     * @param activeWorkloadCollection list of containing workloads
     * @throws ValidationException if specified RDD is invalid
     * @throws PlatformException
     */
    static void validate(ResourceDomainDescriptor rdd,
           Collection validCDCollection, Collection activeWorkloadCollection)
           throws ValidationException, PlatformException {

        // clone to avoid overwriting some of the descriptor data
        rdd = (ResourceDomainDescriptor) rdd.clone();

        // attach validated containers
        rdd.detachContainers();
        ContainerDescriptor[] validContainers
            = (ContainerDescriptor [])
                validCDCollection.toArray
                    (new ContainerDescriptor[validCDCollection.size()]);
        rdd.attachContainers(validContainers);

        // construct array of active containing workloads
        Workload[] rawWorkloads = (Workload[])
            activeWorkloadCollection.toArray
                (new Workload[activeWorkloadCollection.size()]);

        // construct array of discovered containers
        ArrayList validatedCDCollection = new ArrayList();

        // Discovery runs only when a local hpvm container exists, and it uses the first one found.
        int iHost = CdUtils.findCdIndexOfType("hpvm", 0, validContainers);
        if (iHost >= 0) {
            ContainerDescriptor hostCd = validContainers[iHost];
            new HpvmDiscovery(validatedCDCollection, hostCd.getParentId(),
                        hostCd.isIcapSupported(), hostCd.isTicapSupported(), validCDCollection);
        }

        ContainerDescriptor [] discoveredContainers
            = (ContainerDescriptor []) validatedCDCollection.toArray
                (new ContainerDescriptor[validatedCDCollection.size()]);

        // ValidateDeployRD validates in its constructor and throws ValidationException on errors.
        new ValidateDeployRD(rdd, rawWorkloads, discoveredContainers);
    }

    /**
     * Collects new samples from all resource domain managers, feeds
     * them into the hierarchical arbiter to compute each container's
     * entitlement, resizes the containers if the domain is managed and
     * the last resize was timely, then distributes and caches the
     * updated descriptor.
     * @throws InvalidClusterID
     */
    private synchronized void updateTick()
            throws InvalidClusterID {
        // The tick start time serves both as the sample id passed to every manager and as the
        // start of the timeliness measurement. It shadows the cluster id field, which is passed
        // separately as this.id.
        long id = System.currentTimeMillis();

        if (mgrs == null) {
            return;
        }

        ContainerDescriptor[] newSamples;

        // The TreeMap keeps samples in ascending ID order, so arrays built on successive ticks
        // line up element by element for the comparison in updateArbSize.
        Map sampleById = new TreeMap();
        Map ancestorsById = new TreeMap();
        ContainerDescriptor[] ancestorCds = null;

        // <String, ResourceDomainMgr> ancestorMgrs
        MultiMap ancestorMgrs = new MultiMap();

        ResourceDomainMgr ardm = null;
        boolean rde = false;

        // Managers the Shepherd has reached again rejoin mgrs before sampling, so they take part
        // in this tick.
        if (null != shepherd) {
            shepherd.recoverFound();
        }

        /* 1.  Gather samples.
         */
hierLog("updateTick: Gathering util samples");
        for (Iterator i = mgrs.iterator(); i.hasNext(); ) {
            try {
                ardm = (ResourceDomainMgr) i.next();
                newSamples = ardm.nextSamples(id, this.id);

                if (newSamples != null) {
                    updateMaps(ardm, newSamples, sampleById, ancestorsById, ancestorMgrs);
                }
            } catch (java.rmi.RemoteException re) {
                // An InvalidClusterID cause aborts the whole tick without resizing; the Clock
                // thread then rejoins the cluster.
                if (re.getCause() instanceof InvalidClusterID) {
                    throw (InvalidClusterID) re.getCause();
                }

                rde = handleRemoteException(re, ardm, MessageKey.SRD_SAMPLE_ERROR);
                if (null != shepherd) {
                    // With a Shepherd, an unreachable manager leaves mgrs until the Shepherd finds
                    // it again. Without one, it stays and is retried on the next tick.
                    i.remove();
                    shepherd.reportLost(ardm);
                }
            }
        }

        // convert sample map to an array of ContainerDescriptors
        Collection containerDescriptorMap = sampleById.values();
        int s = containerDescriptorMap.size();
        newSamples = (ContainerDescriptor[])
                containerDescriptorMap.toArray(new ContainerDescriptor[s]);

if (newSamples == null || newSamples.length == 0) {
    // can if all workloads stopped
    return;
}
hierLog("updateTick: Processing util samples");

        /* 2.  Preprocessing.
         */
        // convert ancestor Id/CD map to an array of ContainerDescriptors
        int ancestorCdCount = ancestorsById.size();
        // Ancestor handling is skipped when none were reported, which leaves ancestorCds null for
        // the arbiter and the resize steps.
        if (ancestorCdCount > 0) {
hierLog("ancestorCount: " + ancestorCdCount);
            ancestorCds = new ContainerDescriptor[ancestorCdCount];
            ancestorCds = (ContainerDescriptor[])
                    ancestorsById.values().toArray(ancestorCds);
            // identify ancestors (must be before updateArbSize)
            ContainerDescriptor.addContainerIdsWithSkip(ancestorCds, id, 0, null);
            // Add ancestor max resource values into new samples
            ContainerDescriptor.updateCdMaximums(newSamples, ancestorCds);
        }

        // Use the samples to determine the size of the arbitration domain.
hierLog("updateTick: Arbitration start");
        // The arbiter is built once, from the first non-empty tick's samples, and reused after
        // that.
        if (arbiter == null) {
            arbiter = new HierarchicalArbiter(newSamples, ancestorCds);
        }
        BasicResource arbDomainSize = updateArbSize(newSamples);

        /* 3.  Arbitration
         */
        arbiter.allocateResources(newSamples, ancestorCds, arbDomainSize);
hierLog("updateTick: Arbitration done");


        /* 4.  Resize containers
         */

        if (timelyResize && descriptor.isManaged()) {
            resizeContainers(newSamples, ancestorCds, ancestorMgrs);
        }
hierLog("updateTick: Container resize done");

        // The TiCAP descriptor takes part in arbitration and resizing but is left out of the
        // descriptor published to observers and the cache.
        if (descriptor.isTicapEnabled()) {
            // remove TiCAP CD from cd array.
            newSamples = ContainerDescriptor.removeCdFromArray(
                 ResourceDomain.TICAP_CD_ID, newSamples);
        }
        descriptor =
            new ResourceDomainDescriptor(descriptor, newSamples, id);

        // Check if all resizes were timely
        long now = System.currentTimeMillis();

        // A tick is timely when gathering, arbitration and resizing finished within the configured
        // percentage of the interval. With interval 15000 and the default 50, that means under
        // 7500 ms. An untimely tick suppresses resizing on the next tick, and that next tick is
        // measured again.
        timelyResize =
            now - id < interval*getMaxResizeTimePercent()/100;

        if (!timelyResize) {
            outputWarnMsg(id, now);
        }

        /* 5.  SRD distribution and caching.
         */
        notifyObservers();
        if (cacheMgr != null) {
            cacheMgr.addData(descriptor);
        }
        // if command error during some resize phase, failure
        // to resize may be due command error.  While a command
        // error exists, log these resize failure messages at FINE.
        activeMgmtLogLevel = rde ? Level.FINE : Level.SEVERE;

        if (!timelyResize) {
            long mrt = now - id;
            long tt = System.currentTimeMillis() - id;

            Log.finest("updateTick (not timely) resize time = "
                    + mrt + " milliseconds.");
            Log.finest("updateTick (not timely) total time = "
                    + tt + " milliseconds.");
        }
    }

    /**
     * Log that a problem existed with communicating with
     * another RMI endpoint.
     * @param exception Exception that arose.
     * @param rdmgr Manager of remote resource domain or null.
     * @param msgKey key to a suitable localized message.
     * @return true iff a problem has been detected with RMI communication.
     */
    private boolean handleRemoteException(Exception exception, ResourceDomainMgr rdmgr, BundleKey msgKey)
    {
        if (! (exception instanceof RemoteException)) {
            return false;
        }

        // A communication event is raised only for I/O causes, and only when the last tick's
        // sampling saw no remote error (after one, activeMgmtLogLevel is FINE). Otherwise the
        // error is logged at that level. Every RemoteException counts as a communication problem
        // in the return value.
        if (activeMgmtLogLevel != Level.FINE && rdmgr != null
                && exception.getCause() instanceof IOException) {
            sendCommError(rdmgr);
            Log.log(Level.FINE, exception);
        } else {
            Log.log(activeMgmtLogLevel, Utils.getMessageText( msgKey, new Object[] {exception.toString()}));
            Log.log(activeMgmtLogLevel, exception);
        }

        return true;
    }

    /**
     * Resizes the given container managers to the sizes given
     * in <code>mgrSizes</code>, keyed by the unique ID string
     * kept in <code>containerIdMap</code>.
     * @param mgrs container managers on this node.
     * @param mgrSizes map of unique ID string to new size.
     * @param doDecrease true to decrease the size, false to increase the size.
     * @return num of containers actually resized.
     * @throws NodeException if resize error encountered.
     */
    protected synchronized int localResizeContainers(ArrayList mgrs,
                                           Map mgrSizes,
                                           boolean doDecrease)
            throws NodeException {
        if (null != containers && null != mgrs) {
            int s = mgrs.size();

            // no containers to resize here
            if (s == 0)
                return 0;

            // get an array in case we have to iterate backwards
            ContainerMgr[] cms = (ContainerMgr[]) mgrs.toArray
                    (new ContainerMgr[s]);
            ContainerMgr cm = null;

            // loop from which container gets resized first
            int start;
            int end;

            // direction different for decrease and increase
            int incr;
            MessageKey msgKey;
            String msg;
            // Decreases walk the list forward and increases walk it backward. The constructor adds
            // managed containers before ancestor containers, and ancestors in non-decreasing
            // hierarchy order. As a result, children shrink before their parents and parents grow
            // before their children.
            if (doDecrease) {
                incr = 1;
                start = 0;
                end = cms.length;
                msgKey = MessageKey.SRD_REDUCE_SIZE_ERROR;
                msg = "Decrease: ";
            } else {
                incr = -1;
                start = cms.length - 1;
                end = -1;
                msgKey = MessageKey.SRD_INCREASE_SIZE_ERROR;
                msg = "Increase: ";
            }

            BasicResource ivalue;
            String port;

            int resizeCt = 0;

            for (int i = start; i != end; i += incr) {
                cm = cms[i];

                // get the container id string
                // to claim the table entry
                port = (String) containerIdMap.get(cm);
                // containerIdMap is refreshed by nextSamples on every poll, so this key follows
                // the container's latest descriptor.
                ivalue = (BasicResource) mgrSizes.get(port);

                // possibly no entry
                if (ivalue != null) {
                    try {
                        // The whole map is passed on; the lookup above only decides whether this
                        // container has an entry at all. A PlatformException ends the walk, so
                        // containers later in the order are not resized this round.
                        if (doDecrease) {
                            if (cm.reduceSize(mgrSizes)) {
                                ++resizeCt;
                            }
                        } else {
                            if (cm.increaseSize(mgrSizes)) {
                                ++resizeCt;
                            }
                        }
                    } catch (PlatformException pe) {
                        throw new NodeException(msgKey,
                        new Object[] {descriptor.getID(), pe.toString()});
                    } finally {
hierLog(msg + ivalue + " for container: " + port);
                    }
                }
            }

            return resizeCt;
        }
        return 0;
    }

    /**
     * Instructs the local containers to reduce their entitlements to match
     * the given capacity map.
     * @param resCapsToReduce map of unique ID string to new size.
     * @return num of containers resized.
     */

    public int reduceSize(Map resCapsToReduce)
            throws RemoteException, NodeException {
        return localResizeContainers(containers, resCapsToReduce, true);
    }

    /**
     * Instructs the local containers to increase their entitlements to match
     * the given capacity map.
     * @param resCapsToIncrease map of unique ID string to new size.
     * @return num of containers resized.
     */
    public int increaseSize(Map resCapsToIncrease)
            throws RemoteException, NodeException {
        return localResizeContainers(containers, resCapsToIncrease, false);
    }

    /**
     * Return first container descriptor of given type, or null.
     * @param descriptors input sample
     * @param type desired container type
     * @return first container descriptor of given type, or null if no match.
     */
    protected static
    ContainerDescriptor findCdByType(ContainerDescriptor[] descriptors, String type) {

        if (descriptors == null || type == null) {
            return null;
        }
        for (int id = 0; id < descriptors.length; ++id) {
            if (type.equals(descriptors[id].getType())) {
                return descriptors[id];
            }
        }
        return null;
    }

    /**
     * Should be called when needed to add this resource domain manager
     * to the shared resource domain.
     * @param mgrs The managers for the resource domain daemons on other nodes
     *          in the domain.
     * @param clmgr Access to locally maintained membership of cluster
     *      of resource domains anchored by this resource domain.
     * @param id Unique ID of this resource domain.  Used to validate
     *      method calls on this resource domain.
     */
    synchronized void addResourceDomains(ResourceDomainMgr[] mgrs,
            LocalClusterOps clmgr, long id) {
        final String CSIZE_KEY = "com.hp.gwlm.node.cachesize";
        final String SMPL_KEY = "com.hp.gwlm.node.samples";
        long cacheSizeDef = 20; // default cache size
        final int CACHE_SAMPLES_DEF = 5; // default number of samples
        long maxSize = 0;
        long samples = 0;

        // Here we check for possible null for the remotes.
        // Servers that are being shut down will pass a null value.
        this.mgrs = mgrs != null ? new ArrayList(Arrays.asList(mgrs))
                : null;

        this.clm = clmgr;
        this.id = id;

        // After a null array, updateTick returns at once until a non-null array arrives.
        if (mgrs == null) {
            if (cacheMgr != null) {
                cacheMgr.shutdown();
                cacheMgr = null;
            }
            return;
        }

        if (descriptor.isTicapEnabled()) {
            // find NPAR CD
            ContainerDescriptor npCd = findCdByType(
                        descriptor.getContainerDescriptors(),
                        "npar");
            if (npCd == null) {
                npCd = findCdByType(
                        descriptor.getAncestorDescriptors(),
                        "npar");
            }
            // A TiCAP-enabled domain is expected to hold an npar descriptor among its containers
            // or ancestors; the TiCAP descriptor is derived from it.
            assert(npCd != null);
            ContainerDescriptor tc = new ContainerDescriptor(npCd,
                ResourceDomain.TICAP_CD_ID,
                ResourceDomain.TICAP_CD_NAME, ResourceDomain.TICAP_CD_NATIVE_ID);

            TicapContainer tCtr = new TicapContainer(tc, interval, 2147483644, descriptor.getSize());
            // The TiCAP container joins the local list and counts toward fullNumCDs. Clearing
            // fullSizeKnown makes updateArbSize learn the full size from the samples again.
            containers.add(tCtr); // in list of containers
            ++fullNumCDs;
            fullSizeKnown = false;
        }

        // Reset the arbitration size state.
        unsetArbSize();

        // Arbitration state was reset just above, before the first tick with the new manager list.
        // InvalidClusterID is ignored because the Clock thread ticks again.
        try {
            updateTick();
        } catch (InvalidClusterID ice) {
            // We'll wait for next tick.
        }

        // create data cache mgr
        if (cacheMgr == null) {
            boolean found_properties = false;

            String props = null;
            String props2 = null;

            try {
                props = Utils.getGwlmProperty("agentCache", CSIZE_KEY);
                props2 = Utils.getGwlmProperty("agentCache", SMPL_KEY);
            }
            catch (IllegalArgumentException iae) {

                // don't throw exception, defaults will be used
            } catch (java.io.IOException iox) {
            }
            // Both properties must be present and numeric. Otherwise the defaults 20 and 5 are
            // used for both.
            if (props != null && props2 != null) {
                try {
                    maxSize = Long.valueOf(props).longValue();
                    samples = Long.valueOf(props2).longValue();
                    found_properties = true;
                } catch (NumberFormatException nf) {
                    Log.warning(Utils.getMessageText(
                        MessageKey.INVALID_PROP_VALUE, null));
                }
            }

            if (found_properties == false) {
                maxSize = Long.valueOf("" + cacheSizeDef).longValue();
                samples = Long.valueOf("" + CACHE_SAMPLES_DEF).longValue();
            }

            cacheMgr = new DataCacheMgr(cms, maxSize, samples, interval);
            cacheMgr.startup();
        }
    }

    /**
     * Gets the max percent time allowed for timely resize.
     * The resizes must occur within this percent of time in this
     * interval for timely resize.
     * The percent must be an integer greater than 0 and
     * less than 101.
     * If it is an invalid value the default 50 percent is used.
     * @return max percentage of time allowed for timely resize.
     */
    private int getMaxResizeTimePercent() {
        String PERCENT = "com.hp.gwlm.node.maxResizeTimePercent";
        String value = "";

        try {
            value = Utils.getGwlmProperty("agent", PERCENT);

            if (null == value) {
                return 50;
            }

            int percent = Integer.parseInt(value);

            // Only values from 1 to 100 are accepted. A missing or out-of-range value falls back
            // to 50 silently; a non-number also falls back, with a warning. The property is looked
            // up on every call.
            if (percent > 0 && percent < 101) {
                return percent;
            }
            //else invalid value and will use default
        } catch (NumberFormatException e) {
            Log.warning(Utils.getMessageText(
                    MessageKey.INVALID_PROP_VALUE_USE_DEFAULT,
                    new Object[]{ value, PERCENT, "agent" }));
        } catch (IllegalArgumentException e) {
            Log.log(Level.WARNING, e.toString());
            Log.log(Level.WARNING, e);
        } catch (java.io.IOException xe) {
            // do nothing
        }

         return 50;
    }

    /**
     * Logs a warning with the duration of the resize in seconds
     * and the interval in seconds.  The warning is only output
     * after 40 untimely resizes or if more than 30 minutes have
     * passed since the last warning.
     * @param begin Value of System.currentTimeMillis() at beginning of updateTick.
     * @param end Value of System.currentTimeMillis() after the resize.
     */
    private void outputWarnMsg(long begin, long end) {
        // Integer division gives whole seconds, so a 7900 ms tick reports 7.
        long diff = (end-begin)/1000;    // in seconds
        long lastDiff = 0;
        ++notTimelyCnt;
        // lastAlert is 0 until the first warning, so before that only the count can trigger one. A
        // warning goes out after 40 untimely ticks, or when an untimely tick comes more than 30
        // minutes (1800000 ms) after the last warning. Either way the count is reset.
        if (lastAlert != 0) {
            lastDiff = end - lastAlert;  // in milliseconds
        }
       
        // Since the interval is in millseconds and we want
        // to compare it to diff (which is in seconds), we
        // need to convert the interval to seconds.
        if (notTimelyCnt >= 40 ||
            lastDiff > 30 * 60000) {  // in milliseconds
            long seconds = interval / 1000;

            notTimelyCnt = 0;
            lastAlert = end;
            Log.warning(Utils.getMessageText(MessageKey.SRD_INTERVAL_WARN,
                new Object[] { new Long(diff), new Long(seconds) }));
        }
    }

    /**
     * Set properties of the cache.
     * Sets the properties into the running instance and stores them to
     * a file for use when the agent is next brought up.
     * @param properties
     * @throws NodeException declared but not thrown
     */
    public void setCacheProperties(Properties properties)
            throws NodeException {
        final String CSIZE_KEY = "com.hp.gwlm.node.cachesize";
        final String SMPL_KEY = "com.hp.gwlm.node.samples";
        final long CSIZE_DFLT = 20;
        final long SMPL_DFLT = 5;

        String strVal =
            properties.getProperty(CSIZE_KEY, "" + CSIZE_DFLT);
        // A value that is not a number throws NumberFormatException here, before the file is
        // written or the cache changed. Missing keys take 20 and 5.
        long cacheSize = Long.valueOf(strVal).longValue();
        strVal = properties.getProperty(SMPL_KEY, "" + SMPL_DFLT);
        long samples = Long.valueOf(strVal).longValue();

        String cachePropFile =
            Utils.getGwlmNodeCacheProperties();

        Properties cacheProps = new Properties();
        cacheProps.setProperty(CSIZE_KEY, "" + cacheSize);
        cacheProps.setProperty(SMPL_KEY, "" + samples);

        FileOutputStream fos = null;

        // write cacheProps to file
        try {

            // A failed write is only logged; the running cache is still updated below.
            fos = new FileOutputStream(cachePropFile);
            cacheProps.store(fos, " Properties pushed from the CMS to this node.\n"
                + "# Do not modify this file by hand.");
        } catch (IOException ioe) {
            Log.warning(Utils.getMessageText(MessageKey.PROP_SAVE_FAILED, null));
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                Log.warning(Utils.getMessageText(MessageKey.IO_ERROR_WRITE_PROPERTY,
                    new Object[] {cachePropFile, ioe.getMessage()}));
                Log.log(Level.FINEST, ioe);
            }
        }

        // Have agent, cache agree.
        synchronized (this) {
            // Locks are taken in the order this, then cacheMgr, as in flushLocalDataCache. Keeping
            // one order avoids a lock-order deadlock between the two.
            if (cacheMgr != null) {
                synchronized (cacheMgr) {
                    cacheMgr.setSize(cacheSize, samples, interval);
                }
            }
        }
    }

    /**
     * Passes diagnostic message to the data cache to force
     * transmission of the agent local data cache.
     * @param msg message to identify caller, if not null
     */
    public void flushLocalDataCache(String msg) {
      synchronized (this) {
        if (cacheMgr != null) {
            synchronized (cacheMgr) {
                cacheMgr.forceTransmit(msg);
            }
        }
      }
    }


    /**
     * Stop filing enforcement and making data measurements.
     * Package visibility intended.
     */
    synchronized void stopClock() {
        runClock = false;
    }

    /**
     * Allows others to invoke updateTick to resolve outstanding issues.
     * @throws InvalidClusterID
     */
    void clockTick()
            throws InvalidClusterID {
        updateTick();
    }

    /**
     * Move specified processes into specified workload
     * on this node.
     * @param pids A list of <code>NativeId</code> objects(process id's).
     * @param workloadName The name of the target workload.
     * @param namesEnforced Indicator on how to complain about problems.
     * @throws RemoteException If the remote object cannot be found.
     * @throws NodeException if there is no ApplMgr on this node.
     */
    public void moveProcessesToWorkload(ArrayList pids,
        String workloadName, boolean namesEnforced)
        throws RemoteException, NodeException {

        if (applMgr != null) {
            applMgr.moveProcessesToWorkload(pids, workloadName, namesEnforced);
        }
        else {
            throw new NodeException
                (MessageKey.APPL_NOAPPMGR_ERROR, null);
        }
    }

    /**
     * Sends a request to each resource domain manager to resize its
     * containers to the sizes in the given map.
     *
     * @param mgrList agents (Resource Domains) with local containers whose
     *      size we might want to change.
     * @param resCapsToIncrease map of unique ID string to new size.
     * @param isDecrease true to reduce resources, false for increase.
     * @see #resizeGlobalAncestorContainers
     */
    protected void resizeManagedAndLocalAncestorContainers(
                        List mgrList, Map resCapsToIncrease,
                        boolean isDecrease) {
        // Each manager gets the whole map. A failure on one is logged and the rest are still
        // asked.
        if (null == mgrList) {
            return;
        }
        int s = mgrList.size();
        if (s == 0) {
            return;
        }
        ResourceDomainMgr[] arms = (ResourceDomainMgr[])
                                            mgrList.toArray
												(new ResourceDomainMgr[s]);
        for (int i = 0; i < arms.length; ++i) {
            try {
                if (isDecrease) {
                   arms[i].reduceSize(resCapsToIncrease);
                } else {
                   arms[i].increaseSize(resCapsToIncrease);
                }
            } catch (Exception e) {
                // Remote failures count as communication problems; other failures go through the
                // throttle opened in resizeContainers.
                if (!handleRemoteException(e, arms[i], MessageKey.SRD_COMM_ERROR)) {
                    resizeError.error(e.toString());
                }
            }
        }
    }

    /**
     * For each ancestor shared by more than one resource domain manager,
     * sends the ancestor's next entitlement to those managers in turn.
     * When decreasing, stops after the first manager that resized.
     *
     * @param ancestorCds ancestor container descriptors with computed
     *      next entitlements.
     * @param ancestorMgrs resource domain managers by ancestor unique ID string.
     * @param isDecrease true to reduce resources, false for increase.
     */
    protected void resizeGlobalAncestorContainers(
            ContainerDescriptor[] ancestorCds,
            MultiMap ancestorMgrs, boolean isDecrease) {

        if (null == ancestorCds || null == ancestorMgrs) {
            return;
        }

        int keyCount = ancestorMgrs.keySize();
        if (keyCount == 0 || ancestorCds.length == 0) {
            return;
        }

        String[] ancestorIds = new String[keyCount];
        ResourceDomainMgr[] arms = null;
        ancestorIds = (String [])
            ancestorMgrs.keySet().toArray(ancestorIds);
           

        for (int i = 0; i < ancestorIds.length; ++i) {

            ContainerDescriptor anccd =
                    CdUtils.findCdByUniqueIdString(ancestorIds[i], ancestorCds);
            BasicResource newSize = anccd.getNextEntitlement();

            Map resCapsToIncrease = new TreeMap();
            resCapsToIncrease.put(anccd.getUniqueIdString(), newSize);

            int s = 0;
            Collection mgrl = ancestorMgrs.get(ancestorIds[i]);
            s = (mgrl == null) ? 0 : mgrl.size();

            // Ancestors reported by a single manager were already resized through the local
            // allocation map. Only shared ancestors are handled here, each with a one-entry map.
            if (s > 1) {
                arms = (ResourceDomainMgr[])
                                                mgrl.toArray(
                                                new ResourceDomainMgr[s]);


                // loop from which container gets resized first
                int start;
                int end;

                // direction different for decrease and increase
                int incr;
                String msg;
                int resizeCt = 0;

                if (isDecrease) {
                    incr = 1;
                    start = 0;
                    end = arms.length;
                    msg = "Global decrease";
                } else {
                    incr = -1;
                    start = arms.length - 1;
                    end = -1;
                    msg = "Global increase";
                }

                for (int j = start; j != end; j += incr) {
                    try {
                        if (isDecrease) {
                            resizeCt = arms[j].reduceSize(resCapsToIncrease);
                        } else {
                            arms[j].increaseSize(resCapsToIncrease);
                            resizeCt = 0;
                        }
hierLog(msg + newSize + " for container: " + ancestorIds[i] + " ,  result = " + resizeCt);
                    } catch (Exception e) {
                        if (!handleRemoteException(e, arms[j], MessageKey.SRD_COMM_ERROR)) {
                            resizeError.error(e.toString());
                        }
                    }
                    // A decrease stops at the first manager that reports a resize, so a shared
                    // ancestor is shrunk once. An increase resets resizeCt to 0, so it is sent to
                    // every manager.
                    if (resizeCt > 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds the resize map for all containers in the given descriptor array.
     * Only non-stopped containers are candidates for inclusion.
     * For ancestors, only those with at most one resource domain manager
     * (local ancestors) are placed in the map; ancestors shared by several
     * managers (global ancestors) are left out.
     * @param cds container descriptors
     * @param shouldDecrease true if the descriptors are ancestors to be
     *      checked against <code>ancestorMgrs</code>
     * @param ancestorMgrs resource domain managers by ancestor unique ID string.
     * @param allocation for a given ID, the allocated size.
     */
    static void bldLocalAllocationMap(
            ContainerDescriptor cds[], boolean shouldDecrease,
            MultiMap ancestorMgrs, Map allocation) {

        if (null != cds) {
            ContainerDescriptor cd;
            boolean keep;

            for (int mx = 0; mx < cds.length; mx++) {
                cd = cds[mx];

                // Stopped containers get no entry and so are not resized.
                if (! cd.isStopped()) {
                    keep = true;
                    String key = cd.getUniqueIdString();
                    BasicResource entitle = cd.getNextEntitlement();
        String msg = "managed";

                    if (shouldDecrease) {

                        // ancestors shared by more than one manager
                        // are resized separately
                        Collection mgrl = ancestorMgrs.get(key);
                        // ancestorMgrs must be non-null whenever shouldDecrease is true.
                        keep = (mgrl == null || mgrl.size() <= 1);

                        if (keep) {
                            msg = "local ancestor";
                        }
                        else {
                            msg = "global ancestor";
                        }
                    }

                    if (keep) {
                        allocation.put(key, entitle);
                    }
hierLog("Alloc: " + entitle + " for " + msg + " container: " + key);
                }
            }
        }
    }

    /**
     * Resizes the containers to their allocated entitlements: first all
     * decreases (managed and local ancestors, then global ancestors), then
     * all increases (global ancestors, then managed and local ancestors).
     *
     * @param localCds managed container descriptors
     * @param ancCds ancestor container descriptors
     * @param ancestorMgrs resource domain managers by ancestor unique ID string.
     */
    private void resizeContainers(ContainerDescriptor[] localCds, ContainerDescriptor[] ancCds, MultiMap ancestorMgrs) {

        // Map<String, BasicResource> of unique ID string to allocation
        TreeMap allocation = new TreeMap();

        // One map covers both managed containers and ancestors with a single manager, and every
        // manager receives the whole map.
        bldLocalAllocationMap(ancCds, true, ancestorMgrs, allocation);
        bldLocalAllocationMap(localCds, false, null, allocation);

        resizeError.open();

        // All decreases run before any increase, so entitlement freed by one container is
        // available when others grow. Shared (global) ancestors shrink after the managed and local
        // containers and grow before them, so a parent shrinks after and grows before its
        // contents.
        resizeManagedAndLocalAncestorContainers(mgrs, allocation, true);
        resizeGlobalAncestorContainers(ancCds, ancestorMgrs, true);
        resizeGlobalAncestorContainers(ancCds, ancestorMgrs, false);
        resizeManagedAndLocalAncestorContainers(mgrs, allocation, false);

        resizeError.close();
    }

    /**
     * Thread that pings lost resource domain managers and moves those
     * that respond to the found list.
     */
    class Shepherd extends StopableThread {
        private MultiMap lostNfound = new MultiMap();

        private static final String KEY_LOST = "LOST";
        private static final String KEY_FOUND = "FOUND";

        public Shepherd(String name) {
            setName(name);
        }

        public void doRun()
                throws InterruptedException {
            long before = 0;
            long interval = ResourceDomain.this.interval;
            long sleepNap = interval / 3;

            // main loop runs until shutdown
            while (true) {
                // Pings happen at most once every third of the interval. On the first pass
                // previous is 0, so delay is negative and no sleep happens. While the clock is
                // stopped the nap is skipped.
                long previous = before;
                before = System.currentTimeMillis();
                long delay = previous + sleepNap - before;

                if (delay > 0 && runClock) {
                    lockedSleep(delay);
                }

                List lostCopy;

                synchronized (this) {
                    if (isShutdown()) {
                        return;
                    }
                    // This blocks until reportLost signals. Pinging then runs outside the lock on
                    // a copy, so reportLost is not held up by slow remote calls.
                    if (lostNfound.valueSize(KEY_LOST) == 0) {
                        wait();
                    }
                    lostCopy = lostNfound.getCloned(KEY_LOST);
                }

                for (Iterator svi = lostCopy.iterator();
                        svi.hasNext() && !isShutdown(); ) {
                    ResourceDomainMgr rdm = (ResourceDomainMgr) svi.next();

                    // attempt contact
                    boolean noSuchObject;

                    try {
                        rdm.ping();
                        noSuchObject = false;
                    } catch (NoSuchObjectException nsoe) {
                        noSuchObject = true;
                    } catch (Exception e) {
                        // no change in status
                        continue;
                    }

                    // A manager moves to FOUND only if it is still in LOST and answered the ping.
                    // A NoSuchObjectException drops it from LOST without moving it, so it never
                    // returns to mgrs.
                    synchronized (this) {
                        // if removal was not done through concurrent action
                        if (lostNfound.get(KEY_LOST).remove(rdm) && !noSuchObject) {
                            lostNfound.put(KEY_FOUND, rdm);
                            notifyAll();
                        }
                    }

                    if (!noSuchObject) {
                        String host = getHostName(rdm);

                        Log.info(Utils.getMessageText
                                (MessageKey.RD_COMM_RESTORED, new Object[]{host}));
                    }
                }
            }
        }

        public void onShutdown() {
            Log.fine("Shepherd thread, " + getName() + ", shutdown");
        }

        /**
         * Invoked by another thread when the identified resource
         * manager is lost.
         * Synchronized to ensure freshness of lostNfound map.
         * @param arm lost manager for resource domain managed elsewhere
         */
        synchronized void reportLost(ResourceDomainMgr arm) {
            lostNfound.put(KEY_LOST, arm);
            notifyAll();
        }

        /**
         * Invoked by the resource domain thread.
         * Synchronized to ensure freshness of lostNfound map.
         */
        synchronized void recoverFound() {
            // Draining FOUND adds each recovered manager to mgrs once. This runs inside updateTick
            // while the ResourceDomain lock is held.
            List arml = lostNfound.remove(KEY_FOUND);

            if (arml != null) {
                mgrs.addAll(arml);
            }
        }

        protected synchronized void waitNoneLost() {
            // Interrupts are swallowed; the call returns only when LOST is empty.
            while (lostNfound.valueSize(KEY_LOST) != 0) {
                try {
                    wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    static class ValidateDeployRD extends ValidateBase {

        private ContainerDescriptor [] discoveredContainers = null;

        ValidateDeployRD(ResourceDomainDescriptor rdd,
                         Workload[] workloads,
                         ContainerDescriptor [] discoveredContainers)
                         throws ValidationException {

            super(rdd, workloads);

            this.discoveredContainers = discoveredContainers;

            doValidation(getClass());
        }

        public void errorNoCommonAncestor() {
            if (ValidateUtils.ancestorChecksRequired(rdd)) {
                if (!rcdValErrors(ValidateUtils.valAncestorsPresent(rdd))) {
                    rcdValErrors(ValidateUtils.valCommonAncestor(rdd));
                }
            }
        }

        public void errorUnmanagedStartedContainer() {
            rcdValErrors(ValidateUtils.valUnmanagedGuestsStopped(rdd, discoveredContainers));
        }

    }

    /**
     * Supplies the messages for throttled logging of resize failures:
     * when suppression begins, while it continues, and when it ends.
     */
    private class ResizeErrMsg implements LogThrottleMsg {
        public String msgSuppressBegin (int sc) {
            // The begin message reports one less than the count passed in.
            return Utils.getMessageText(
                     MessageKey.RESIZE_ERR_HUSH,
                     new Object[]{ new Long(sc - 1) });
        }

        public String msgSuppressStill (int sc) {
            return Utils.getMessageText(
                     MessageKey.RESIZE_ERR_CONTD,
                     new Object[]{ new Long(sc) });
        }

        public String msgSuppressEnd (int sc) {
            return Utils.getMessageText(
                     MessageKey.RESIZE_ERR_END,
                     new Object[]{ new Long(sc) });
        }
    } // end local class ResizeErrMsg

    /**
     * Thread that takes periodic metrics and applies enforcement decisions.
     */
    class Clock extends StopableThread {
        public void doRun()
                throws InterruptedException {
            long interval = ResourceDomain.this.interval;

            // delay until interval boundary
            long delay = System.currentTimeMillis() % interval;
            // Sleep first to the next multiple of interval on the wall clock, so ticks fall on
            // interval boundaries. With interval 15000 and the clock 4000 ms past a boundary, the
            // thread sleeps 11000 ms. A false return from lockedSleep ends the thread before any
            // tick runs.
            if (delay > 0 && !lockedSleep(interval - delay)) {
                return;
            }

            // main loop runs until sleep is ended by shutdown
            do {
                long start = System.currentTimeMillis();
                boolean continueRun = true;

                try {
                    synchronized (ResourceDomain.this) {
                        // Ticks run under the ResourceDomain lock, so they never overlap the
                        // synchronized sample and resize calls. After stopClock the thread keeps
                        // its schedule but does nothing.
                        if (runClock) {
                            updateTick();
                        }
                    }
                } catch (InvalidClusterID ice) {
Log.finest("InvalidClusterID caught, id = " + ice.getID());
Log.finest("Current id = " + id);
                    // we have inadvertently dropped out of the cluster
                    // tell the cluster to re-enroll, then get in line

                    if (clm != null) {
                        // rejoinAsMember is retried with no pause until it succeeds or the thread
                        // is shut down. Without clm, the next tick simply tries again.
                        do {
                            if (isShutdown()) {
                                continueRun = false;
                                break;
                            }
                        } while (!clm.rejoinAsMember());
                        if (continueRun) {
Log.finest("RD joined via new member");
                        }
                    }
                }

                long now = System.currentTimeMillis();

                // This is the time left in the interval after the tick's own work. With interval
                // 15000 and a tick taking 3000 ms, delay is 12000.
                delay = start + interval - now;

                // offset of the start time from the interval boundary
                long offset = (start + interval) % interval;

                // offset equals start modulo interval, that is, how far this tick started after a
                // boundary. Subtracting it pulls the next start back onto the boundary. A tick
                // that started 2000 ms late and ran 3000 ms sleeps 10000 ms instead of 12000. The
                // drift is corrected only when it is smaller than the remaining delay.
                if (offset != 0 && offset < delay) {
                    delay -= offset;
                }
            } while (lockedSleep(delay));
        }

        public void onShutdown() {
            ResourceDomainDescriptor currRdd = descriptor;

            Log.info(Utils.getMessageText
                     (MessageKey.SRD_THREAD_STOPPED,
                      new Object[] {
                          (currRdd != null ? currRdd.getName() : "???")
                      }));
        }
    }
}
