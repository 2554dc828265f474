/*
 * Keeps one clustered resource domain consistent across its nodes. The full constructor runs on
 * the deploying node: it looks up the node managers of every host, has each other node create its
 * own member, and builds a Cluster whose list holds this object for the local node; assemble()
 * then makes it MASTER. Each member's state moves through NON_MEMBER, MEMBER, LOST_HB,
 * CALL_ELECTION, VOTING and MASTER; setState enforces the allowed moves, while cancel, doDestruct
 * and the election and rejoin fallbacks write the field directly. The cluster, rdMgr, watchdog and
 * state fields are shared between incoming remote calls and the watchdog callback. Where the shown
 * code takes both locks, it takes rdMgr's before this member's.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.PropertiesFile;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.Utils;
import com.hp.gwlm.util.WatchDog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

// One member of a clustered shared resource domain. Each member wraps the
// local ResourceDomain; monitor and configuration requests made on a
// non-master member are forwarded to the master, which applies them to
// all members. Non-master members run a watchdog that is reset by each
// sample request; when it expires the member calls an election among the
// remaining members and, with a quorum, becomes the new master.
class ClusterMember extends GwlmAgentRemoteObject implements
        ResourceDomainMgr, ClusterMemberOps, LocalClusterOps {

    /**
     * Null until a cluster is built or assembled, and reset to null by destruct and doDestruct;
     * most methods read it once into a local, then check it again under the lock.
     */
    private Cluster cluster;
    /**
     * Set to null by doDestruct once the local resource domain is destroyed; nextSamples,
     * assemble, getRDD and the election path check for that.
     */
    private ResourceDomain rdMgr;
    /**
     * Supplies the interval for getHAtimeout and the domain name for messages; getRDD replaces it
     * with the master's or the resource domain's copy.
     */
    private ResourceDomainDescriptor descriptor;
    /**
     * Null whenever no timer is running; startWatchdog creates it, and cancelWatchdog destroys it
     * and clears the field.
     */
    private WatchDog watchdog;

    // HA timeout is this multiple of the sampling interval; lowered by unit tests.
    private static int defaultHAmultiplier = 10;
    /**
     * Lower bound for the HA timeout, in milliseconds; the static block below overwrites it with
     * the configured number of seconds times 1000.
     */
    private static long minimumTimeout = 60 * 1000;
    // disabled by unit tests to skip the rejoin version check.
    private static boolean enableRejoinVersion = true;
    /**
     * Read first as a system property; the node properties file is consulted only when no system
     * property is set.
     */
    private static final String MINIMUM_TIMEOUT =
            "com.hp.gwlm.node.HA.minimumTimeout";
    private static final String MINIMUM_TIMEOUT_VAL = "60";

    // minimum timeout in seconds, from a system property or GwlmNode.properties
    static {
        PropertiesFile file = new PropertiesFile(Utils.getGwlmNodeProperties());
        // Holds the text being parsed so the warning can quote it; with "abc", Long.valueOf throws
        // before any assignment, so minimumTimeout keeps its 60000 ms initializer, while "90"
        // gives 90000 ms.
        String value = "???";
        try {
            if (System.getProperty(MINIMUM_TIMEOUT) != null) {
                value = System.getProperty(MINIMUM_TIMEOUT);
                minimumTimeout = Long.valueOf(value);
                minimumTimeout *= 1000L;
            } else {
                value = file.getProperty(MINIMUM_TIMEOUT, MINIMUM_TIMEOUT_VAL);
                minimumTimeout = Long.valueOf(value);
                minimumTimeout *= 1000L;
            }
        } catch (NumberFormatException e) {
            Log.warning(Utils.getMessageText(MessageKey.HA_MINIMUM_TIMEOUT_FORMAT,
                    new Object[]{MINIMUM_TIMEOUT, value}));
        }
    }

    /**
     * With a null mgr the member gets only its local resource domain, using a 15000 ms interval
     * when the descriptor is null, and stays NON_MEMBER with no cluster.
     */
    ClusterMember(ResourceDomainDescriptor descriptor, Workload[] workloads,
            NodeMgr mgr, String cfgPath) throws RemoteException, NodeException,
                    ValidationException {
        new EventDispatcher(cfgPath);
        long interval = descriptor != null ? descriptor.getInterval() : 15000L;
        rdMgr = new ResourceDomain(descriptor, workloads, interval, cfgPath);
        this.descriptor = descriptor;
        if (mgr == null)
            return;

        NodeMgr[] nodeMgrs;
        ArrayList hosts;
        try {
            // A lookup failure destroys the local resource domain before rethrowing; catalogued
            // messages keep their own text, and other failures are wrapped in DEPLOY_FAILURE with
            // the domain name.
            NodeMgrs mgrs = new NodeMgrs(descriptor.getAllHosts());
            nodeMgrs = mgrs.getNodeMgrs();
            hosts = mgrs.getIPaddrs();
        } catch (Exception e) {
            rdMgr.destruct();
            Log.log(Level.SEVERE, e);
            if (e instanceof GwlmCatMsg)
                throw new NodeException((GwlmCatMsg) e);
            throw new NodeException(MessageKey.DEPLOY_FAILURE,
                    new Object[]{descriptor.getName()}, e);
        }

        // create the remote members; this node is represented by itself.
        ClusterMemberOps[] members = new ClusterMemberOps[nodeMgrs.length];
        // Declared outside the loop so the catch block knows how far member creation got.
        int i = 0;
        try {
            // members keeps nodeMgrs order; the slot whose node manager equals this node's stub
            // holds this object instead of a new remote member.
            for (i = 0; i < nodeMgrs.length; i++) {
                // the looked-up NodeMgrs are stubs: compare with this node's stub
                if (!nodeMgrs[i].equals(RemoteObject.toStub(mgr)))
                    members[i] = nodeMgrs[i].newClusterMember(descriptor,
                            workloads, false, cfgPath);
                else
                    members[i] = this;
            }
        } catch (RemoteException e) {
            // tear down the members created so far
            DestructCmd cmd = new DestructCmd();
            // Walks back from the failing index, whose slot is still null, to 0, sending
            // DestructCmd to each member already created; with three nodes and a failure at i=2,
            // slots 1 and 0 get the command.
            for (; i >= 0; i--)
                if (members[i] != null)
                    members[i].applyOp(cmd);
            // The local resource domain is destroyed directly only when this object was not yet
            // placed in members, so it did not receive the DestructCmd above.
            boolean localMember = false;
            for (int j = 0; j < members.length; j++)
                localMember |= members[j] == this;
            if (!localMember)
                rdMgr.destruct();
            // Passing mgr leaves the local node manager's mapping in place; every other node's
            // mapping is cleared.
            removeNodeMgrMappings(nodeMgrs, mgr);
            throw e;
        }
        // This member is the master of the new cluster, but its state stays NON_MEMBER until
        // assemble() is called.
        cluster = new Cluster(descriptor.getID(), this,
                new ArrayList(Arrays.asList(members)), hosts, members.length);
    }

    /**
     * Sets the multiplier and lowers the timeout floor to one second, so the HA timeout becomes
     * max(1000, value × interval).
     */
    static void setMultiplierForUnitTest(int value) {
        defaultHAmultiplier = value;
        minimumTimeout = 1 * 1000;
    }

    static void disableVersionCheckForUnitTest() {
        enableRejoinVersion = false;
    }

    static int getMultipler() {
        return defaultHAmultiplier;
    }

    /**
     * For example, a 15000 ms interval with multiplier 10 gives max(60000, 150000) = 150000 ms,
     * while a 5000 ms interval gives 50000, which the 60000 ms floor raises to 60000.
     */
    long getHAtimeout() {
        return Math.max(minimumTimeout, defaultHAmultiplier *
                descriptor.getInterval());
    }

    /**
     * Leaves the member with no cluster and no watchdog, in state NON_MEMBER.
     */
    ClusterMember(ResourceDomainDescriptor descriptor,
            ResourceDomain rdMgr) throws RemoteException {
        this.descriptor = descriptor;
        this.rdMgr = rdMgr;
    }

    /**
     * Writes NON_MEMBER directly, bypassing setState's transition table, so it works from any
     * state; lostHeartBeat returns at once for a NON_MEMBER.
     */
    synchronized void cancel() throws RemoteException, NodeException {
        // effectively disabled, not really a member of the cluster
        state = NON_MEMBER;
        doDestruct();
    }

    /**
     * Can be called repeatedly; later calls find a null watchdog and do nothing.
     */
    synchronized void cancelWatchdog() {
        if (watchdog != null) {
            watchdog.destruct();
            watchdog = null;
        }
    }

    /**
     * A first call arms a timer that runs lostHeartBeat after getHAtimeout milliseconds; later
     * calls only restart the existing timer.
     */
    private synchronized void startWatchdog() {
        if (watchdog == null) {
            watchdog = new WatchDog(new Runnable() {
                        public void run() {
                            lostHeartBeat();
                        }
                    }, getHAtimeout());
        } else
            watchdog.reset();
    }

    synchronized boolean isWatchdogEnabled() {
        return watchdog != null;
    }

    /**
     * Clears the domain's mapping on each node manager except quorumHeld's; a null quorumHeld
     * clears all of them, and a null array clears none. Each failure is logged at FINE and the
     * loop continues.
     */
    private void removeNodeMgrMappings(NodeMgr[] nodeMgrs,
            NodeMgr quorumHeld) {
        // some nodeMgrs may not exist.
        for (int i = 0; nodeMgrs != null && i < nodeMgrs.length; i++)
            try {
                if (quorumHeld == null || !nodeMgrs[i].equals(RemoteObject.toStub(quorumHeld)))
                    nodeMgrs[i].clearClusterMember(descriptor);
            } catch (RemoteException e) {
                Log.fine("RMI error clearing mapping: " + e.toString());
            } catch (NodeException e) {
                Log.fine("Node error clearing mapping: " + e.toString());
            }
    }

    //
    // failures while clearing the node mappings are only logged.
    //
    public void destruct() throws RemoteException, NodeException {
        // non-masters forward the request to the master.
        Cluster c = cluster;
        // A null cluster means the member was never assembled or is already destructed, so
        // repeated calls return quietly; a non-master drops its own reference before forwarding to
        // the master.
        if (c == null)
            return;
        else if (!c.isMaster(this)) {
            synchronized (this) {
                cluster = null;
            }
            c.master().destruct();
            return;
        }

        Cluster doomedCluster;
        // Checking and clearing the field under the lock lets only one concurrent caller go on to
        // tear the cluster down.
        synchronized (this) {
            if (cluster == null)
                return;
            doomedCluster = cluster;
            cluster = null;
            assert doomedCluster.isMaster(this);
        }

        //
        // the members are destructed while holding the rdMgr lock,
        // followed by the local resource domain.
        //
        NodeMgr[] nodeMgrs = null;
        // Non-masters are destructed first, then the local domain, all under the rdMgr lock, so
        // that callers that also take rdMgr's lock wait for the teardown to finish.
        synchronized (rdMgr) {
            doomedCluster.forEachNonMaster(new DestructCmd(), null);
            doDestruct();
        }

        // If the lookup fails, nodeMgrs stays null and removeNodeMgrMappings clears nothing.
        try {
            nodeMgrs = (new NodeMgrs(descriptor.getAllHosts())).getNodeMgrs();
        } catch (Exception e) {
            Log.severe("Failure to clear mapping: " + e.toString());
        }
        removeNodeMgrMappings(nodeMgrs, null);
    }

    //
    // the cluster reference is read without the lock and checked again
    // under it, since it can go null in between.
    //

    public void addObserver(RemoteObserver ro) throws RemoteException,
                    NodeException {
        // Observer registration runs on the master, which applies AddObserverCmd to every member
        // and passes DeleteObserverCmd as forEach's second command.
        Cluster c = cluster;
        if (c == null)
            return;
        else if (!c.isMaster(this)) {
            c.master().addObserver(ro);
        } else
            synchronized (this) {
                assert c.isMaster(this);
                if (cluster != null)
                    cluster.forEach(new AddObserverCmd(ro),
                            new DeleteObserverCmd(ro), this);
            }
    }

    public void deleteObserver(RemoteObserver ro) throws RemoteException,
                    NodeException {
        Cluster c = cluster;
        if (c == null)
            return;
        else if (!c.isMaster(this)) {
            c.master().deleteObserver(ro);
        } else
            synchronized (this) {
                assert c.isMaster(this);
                if (cluster != null)
                    cluster.forEach(new DeleteObserverCmd(ro), null, this);
            }
    }

    /**
     * The master holds rdMgr's lock and then its own while the command runs on every member, the
     * same order doDestruct uses.
     */
    public void setCacheProperties(Properties props) throws RemoteException,
                    NodeException {
        Cluster c = cluster;
        if (c == null)
            return;
        else if (!c.isMaster(this)) {
            c.master().setCacheProperties(props);
        } else
            synchronized (rdMgr)
            {
                synchronized (this) {
                    assert c.isMaster(this);
                    if (cluster != null)
                        cluster.forEach(new SetCachePropertiesCmd(props),
                                null, this);
                }
            }
    }

    public void flushLocalDataCache(String cacheClass) throws RemoteException,
                    NodeException {
        Cluster c = cluster;
        if (c == null)
            return;
        else if (!c.isMaster(this)) {
            c.master().flushLocalDataCache(cacheClass);
        } else
            synchronized (rdMgr)
            {
                synchronized (this) {
                    assert c.isMaster(this);
                    if (cluster != null)
                        cluster.forEach(new FlushDataCacheCmd(cacheClass),
                                null, this);
                }
            }
    }

    /**
     * A request for a different cluster ID is rejected with the current ID, or with -1 when no
     * cluster exists.
     */
    public ContainerDescriptor[] nextSamples(long startTime, long id) throws RemoteException {
        synchronized (this) {
            if (cluster == null || id != cluster.getID())
                throw new InvalidClusterID(cluster == null ? -
                       1 :
                   cluster.getID());
            Log.finest("nextSamples() " + STATE_NAMES[state] + " ");
            // On a non-master: MEMBER resets the watchdog; MASTER is rejected; LOST_HB or
            // CALL_ELECTION returns to MEMBER, which ends lostHeartBeat's retry loop; VOTING or
            // NON_MEMBER returns null without sampling. The master skips all of these checks.
            if (!cluster.isMaster(this))
                if (getState() == MEMBER)
                    if (watchdog != null)
                        watchdog.reset();
                    else
                        Log.finest("Watchdog timer was null");
                else if (getState() == MASTER)
                    throw new InvalidClusterID(cluster.getID());
                else if (getState() == LOST_HB || getState() == CALL_ELECTION)
                    setState(MEMBER);
                else
                    return null;
        }

        // The sample is taken after the member lock is released.
        return rdMgr != null ? rdMgr.nextSamples(startTime, id) : null;
    }

    /**
     * Applied to the local resource domain only, with no forwarding to the master.
     */
    public int increaseSize(Map starts) throws RemoteException, NodeException {
        return rdMgr.increaseSize(starts);
    }

    public int reduceSize(Map killMgrs) throws RemoteException, NodeException {
        return rdMgr.reduceSize(killMgrs);
    }

    // assemble remote cluster
    public ResourceDomainMgr assemble(long id, ResourceDomainMgr master,
            ArrayList cluster, ArrayList hosts, int size,
            ArrayList observers) throws RemoteException {
        // Builds the local view from the master's lists, registers this member with a null member
        // array, copies the master's observers, then starts or resets the watchdog; setState
        // refuses MEMBER only when the current state is MASTER.
        synchronized (this) {
            assert !master.equals(this);
            this.cluster = new Cluster(id, master, cluster, hosts, size);
            if (rdMgr != null) {
                rdMgr.addResourceDomains(null, this, id);
                rdMgr.setObservers(observers);
            }
            startWatchdog();
            setState(MEMBER);
        }

        return this;
    }

    /**
     * Without a resource domain only the fields are reset; otherwise the finally block clears
     * rdMgr and cluster even if the destruct call throws.
     */
    public void doDestruct() throws RemoteException, NodeException {
        if (rdMgr == null) {
            cancelWatchdog();
            cluster = null;
            state = NON_MEMBER;
        } else
            synchronized (rdMgr) {
                synchronized (this) {
                    try {
                        cancelWatchdog();
                        rdMgr.destruct();
                    } finally {
                        rdMgr = null;
                        cluster = null;
                    }
                }
            }
    }

    /**
     * Builds a one-member cluster with this member as master, mapped to the local host address;
     * the state is left unchanged.
     */
    void selfAsCluster(long id) throws Exception {
        assert cluster == null;
        ArrayList cl = new ArrayList();
        ArrayList hosts = new ArrayList();
        cl.add(this);
        hosts.add(InetAddress.getLocalHost());
        cluster = new Cluster(id, this, cl, hosts, 1);
    }

    /**
     * The list starts with this member, followed by the given members, and every entry maps to the
     * local host; with two members the list is [this, m0, m1], holding three local addresses, and
     * the size is 3.
     */
    void selfAsMaster(long id, ClusterMemberOps[] members) throws Exception {
        assert cluster == null;
        ArrayList cl = new ArrayList();
        ArrayList hosts = new ArrayList();
        InetAddress localhost = InetAddress.getLocalHost();
        cl.add(this);
        hosts.add(localhost);
        for (int i = 1; i < members.length + 1; i++) {
            cl.add(members[i - 1]);
            hosts.add(localhost);
        }

        cluster = new Cluster(id, this, cl, hosts, members.length + 1);
        cluster.assemble(this, new ArrayList());
        setState(MASTER);
    }

    /**
     * Passes the local observers, or an empty list, to cluster.assemble and hands the returned
     * member handles to the local domain; setState allows MASTER only from NON_MEMBER,
     * CALL_ELECTION or MASTER.
     */
    public void assemble() throws RemoteException, NodeException {
        assert cluster != null && cluster.isMaster(this);
        ArrayList observers = rdMgr != null ?
            rdMgr.getObservers() :
            new ArrayList();
        ResourceDomainMgr[] members = cluster.assemble(this, observers);
        if (rdMgr != null)
            rdMgr.addResourceDomains(members, this, cluster.getID());
        setState(MASTER);
    }

    /**
     * apply visits the local resource domain and returns the command, for example GetWarningsCmd
     * carrying results; applyOp visits this member itself, as the DestructCmd in the constructor
     * does.
     */
    public ClusterCmd apply(ClusterCmd cmd) throws RemoteException,
                    NodeException {
        return cmd.visit(rdMgr);
    }

    public void applyOp(ClusterCmd cmd) throws RemoteException, NodeException {
        cmd.visit(this);
    }

    // non-masters fetch the descriptor from the master and cache it.
    public ResourceDomainDescriptor getRDD() throws RemoteException {
        Cluster c = cluster;
        if (c == null)
            return descriptor;
        else if (!c.isMaster(this)) {
            descriptor = c.master().getRDD();
            return descriptor;
        }

        synchronized (this) {
            assert c.isMaster(this);
            // The master prefers the resource domain's descriptor but keeps the cached one when
            // that is null.
            if (rdMgr != null) {
                ResourceDomainDescriptor urdd = rdMgr.getRDD();
                if (urdd != null)
                    descriptor = urdd;
            }
            return descriptor;
        }
    }

    public List getWarnings(ResourceDomainDescriptor rddNew,
            Workload[] workloads, String cfgPath) throws RemoteException,
                    NodeException {
        // Returns null when there is no cluster, or when the master's forEach returns no command.
        Cluster c = cluster;
        if (c == null)
            return null;
        else if (!c.isMaster(this))
            return c.master().getWarnings(rddNew, workloads, cfgPath);
        else
            synchronized (this) {
                assert c.isMaster(this);
                if (cluster != null) {
                    GetWarningsCmd warnings = new GetWarningsCmd(rddNew,
                            workloads, cfgPath);
                    warnings = (GetWarningsCmd) cluster.forEach(warnings, null,
                            this);
                    return warnings != null ? warnings.getWarnings() : null;
                } else
                    return null;
            }
    }

    /**
     * Applied to the local resource domain only.
     */
    public void moveProcessesToWorkload(ArrayList rdGids, String targetName,
            boolean dryrun) throws RemoteException, NodeException {
        rdMgr.moveProcessesToWorkload(rdGids, targetName, dryrun);
    }

    //
    // failures without a cause, invalid state transitions and I/O
    // failures are not logged.
    //
    private void log(Exception e) {
        // Only exceptions that have a cause are candidates for a SEVERE log; a cause that is an
        // InvalidState or an I/O failure, such as a refused connection, is dropped silently.
        Throwable t = e.getCause();
        if (t == null ||
                t instanceof InvalidState ||
                t instanceof IOException ||
                t instanceof ConnectException)
            ;
        else
            Log.log(Level.SEVERE, e);
    }

    //
    // Operations to garner message information
    //

    private String getMasterString() {
        // Gives the master's host name, or "???" when there is no cluster, no master, or no
        // address recorded for it.
        Cluster c = cluster;
        InetAddress i;
        if (c != null) {
            ResourceDomainMgr master = c.master();
            if (master != null && (i = c.getIpAddr(master)) != null)
                return i.getHostName();
        }
        return "???";
    }

    /**
     * Any failure to list the member addresses is reported the same way as having no cluster.
     */
    private String getMembersString() {
        Cluster c = cluster;
        AbstractCollection inets = null;
        if (c != null)
            try {
                inets = c.getMemberInets();
            } catch (Exception e) {
                // members unknown, reported as "???"
            }
        return inets == null ? "???" : inets.toString();
    }

    //
    // event notifications
    //

    private void sendLostHeartBeat() {
        // The log message is written before the event is built; a failure in the host lookup or in
        // dispatch is logged only at FINE and does not stop the election that follows.
        Log.info(Utils.getMessageText(MessageKey.HA_LOST_HEARTBEAT,
                new Object[]{getMasterString()}));

        try {
            String srdName = descriptor.getName();
            String hostName = InetAddress.getLocalHost().getHostName();

            // Each array element is one fragment of the event's XML body; the long description is
            // split across two elements.
            String[] attrs =
                    {"<?xml version=\"1.0\" encoding=\"utf-8\" ?>", "<event>",
                        "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
                        "<labelNimbusName>Event</labelNimbusName>",
                        "<sysNimbusName>SRD Communication Issue</sysNimbusName>",
                        "<sysLongDescription>The system, " +
                        hostName +
                        ", has lost ", "connection to the SRD, " +
                        srdName + ".</sysLongDescription>", "</event>"};

            EventDispatcher ec = new EventDispatcher();
            ec.send(new GwlmEvent("EV_SRD_COMM_ISSUE", attrs));
        } catch (Exception e) {
            Log.log(Level.FINE, e);
        }
    }

    /**
     * Sent only after doElection has won and reassembled the cluster.
     */
    private void sendReformedAfterLostHeartBeat() {
        Log.info(Utils.getMessageText(MessageKey.HA_REFORMED_PARTIAL,
                new Object[]{getMembersString()}));

        try {
            String srdName = descriptor.getName();
            InetAddress.getLocalHost().getHostAddress();

            String[] attrs =
                    {"<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
                        "<event>",
                        "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
                        "<labelNimbusName>Event</labelNimbusName>",
                        "<sysNimbusName>SRD Reformed with Partial Set of Nodes</sysNimbusName>",
                        "<sysLongDescription>The SRD, " +
                        srdName +
                        ", has been reformed", " after lost connection.</sysLongDescription>",
                        "</event>"};

            EventDispatcher ec = new EventDispatcher();
            ec.send(new GwlmEvent("EV_CLUSTER_REFORMED", attrs));
        } catch (Exception e) {
            Log.log(Level.FINE, e);
        }
    }

    //
    // election methods.
    //

    private boolean doElection() {
        // An election starts only from LOST_HB with a quorum; the move to CALL_ELECTION is made
        // under the lock, so a concurrent sample request that resets the state to MEMBER makes
        // this check fail.
        synchronized (this) {
            if (state != LOST_HB || !cluster.quorumPresent())
                return false;
            try {
                setState(CALL_ELECTION);
            } catch (InvalidState e) {
                // LOST_HB to CALL_ELECTION is an allowed move, so this branch is never expected to
                // run.
                assert false;
                return false;
            }
        }

        // Two rounds, each sending one command to every non-master with CancelElectionCmd as the
        // second command; any exception from either round abandons the election.
        try {
            cluster.forEachNonMaster(new CallElectionCmd(this),
                    new CancelElectionCmd(this));
            cluster.forEachNonMaster(new VoteCmd(this), new CancelElectionCmd(this));

            // won the election: drop the lost master and reassemble with
            // this member as master.
            synchronized (this) {
                // dropMaster removes the silent master, and assemble() moves this member from
                // CALL_ELECTION to MASTER.
                cluster.dropMaster(this);
                assemble();

            }
            sendReformedAfterLostHeartBeat();

            return true;
        } catch (Exception e) {
            // The state returns to LOST_HB only if nothing has changed it meanwhile, and false
            // makes lostHeartBeat back off and retry.
            synchronized (this) {
                if (getState() == CALL_ELECTION)
                    state = LOST_HB;
            }
            log(e);
        }

        return false;
    }

    //
    // election steps invoked on the other members
    //

    final void startElection() throws RemoteException {
        // A member running its own election refuses; otherwise setState allows VOTING only from
        // LOST_HB, so a member whose watchdog has not fired (MEMBER) rejects the election with
        // InvalidState.
        if (getState() == CALL_ELECTION)
            throw new InvalidState(state, VOTING);
        setState(VOTING);
    }

    /**
     * Valid only while VOTING; it returns the member to LOST_HB so it can later call its own
     * election.
     */
    final void cancelElection() throws RemoteException {
        if (getState() != VOTING)
            throw new InvalidState(state, VOTING);
        setState(LOST_HB);
    }

    /**
     * The vote succeeds only if every non-master answers the ping; the first unreachable member's
     * exception propagates to the caller of the election.
     */
    final void vote() throws RemoteException, NodeException {
        if (getState() != VOTING)
            throw new InvalidState(state, VOTING);
        // check that the other members are reachable.
        cluster.forEachNonMaster(new PingCmd(this), null);
    }

    /**
     * Empty on purpose: a remote call that returns normally shows that the member is reachable.
     */
    public void ping() {
    }

    //
    // called by the watchdog when the master stopped requesting samples
    //
    private void lostHeartBeat() {
        // The timer is cancelled before entering LOST_HB; setState allows LOST_HB only from
        // MEMBER, and any other state throws an InvalidState, which log() does not record.
        try {
            if (state == NON_MEMBER)
                return;

            sendLostHeartBeat();

            //
            // stop the watchdog since we are already dealing with the problem.
            //
            cancelWatchdog();
            setState(LOST_HB);

            // The loop ends once the state leaves LOST_HB and VOTING: MASTER after a won election,
            // or MEMBER after a sample request or a remote assemble. Each failed attempt sleeps
            // backOff × 200 ms, so a back-off of 3 waits 600 ms.
            do {
                if (!doElection()) {
                    // back off before trying again.
                    Thread.sleep(cluster.backOff(this) * 200);
                }
            } while (state == LOST_HB || state == VOTING);

            Log.info(Utils.getMessageText(MessageKey.HA_RESUMING,
                    new Object[]{getMasterString()}));
        } catch (Exception e) {
            log(e);
        }

        // Runs even after an exception; a member back in MEMBER with no timer gets a new watchdog,
        // while a remote assemble has already started one.
        synchronized (this) {
            // back to member: put the watchdog back.
            if (getState() == MEMBER && watchdog == null)
                startWatchdog();
            if (watchdog == null && getState() != MASTER &&
                    getState() != NON_MEMBER)
                Log.finest("Exiting lostHeartBeat with null watchdog, state: " +
                        STATE_NAMES[getState()]);
        }
    }

    /**
     * NON_MEMBER is reachable from both allowed start states, and MEMBER from NON_MEMBER; on any
     * failure it logs and returns false, possibly leaving the state at NON_MEMBER.
     */
    public boolean rejoinAsMember() {
        assert getState() == MASTER || getState() == NON_MEMBER;

        try {
            if (rdMgr != null)
                rdMgr.addResourceDomains(null, this, cluster.getID());
            cancelWatchdog();
            setState(NON_MEMBER);
            cluster.doRejoin(this, java.net.InetAddress.getLocalHost());
            // now joined and monitored by the master.
            setState(MEMBER);
            return true;
        } catch (Exception e) {
            log(e);
        }

        return false;
    }

    public InetAddress getIpAddr(ResourceDomainMgr member) {
        Cluster c = cluster;
        return c == null ? null : c.getIpAddr(member);
    }

    //
    // the rejoining agent must run the current version
    //
    private void checkRejoinVersion(InetAddress ip) throws NodeException {
        // Looks up the node manager on the rejoining host and compares its version with
        // CURRENT_VERSION; every failure, the mismatch included, reaches the caller as a
        // NodeException.
        if (enableRejoinVersion) {
            try {
                NodeMgrs nodeMgrs =
                        new NodeMgrs(new String[]{ip.getHostName()});
                Version version =
                        nodeMgrs.getVersion(nodeMgrs.getNodeMgrs()[0]);
                if (!NodeMgr.CURRENT_VERSION.equals(version)) {
                    String add = nodeMgrs.versionsToString();
                    NodeException ne =
                            new NodeException(MessageKey.VALIDATE_AGENT_VERSIONS_DIFF,
                            new Object[]{descriptor.getName(), add});
                    Log.severe(ne.getLocalizedMessage());
                    throw ne;
                }
            } catch (Exception ex) {
                if (ex instanceof GwlmCatMsg)
                    throw new NodeException((GwlmCatMsg) ex);
                else
                    throw new NodeException(ex);
            }
        }
    }

    //
    // add a member to the cluster; non-masters forward to the master
    //
    public void rejoin(ClusterMemberOps rdm,
            InetAddress ip) throws RemoteException, NodeException {
        // The version check runs on each member the request passes through, before any forwarding.
        assert !equals(rdm);
        Cluster c = cluster;
        if (c == null) {
            Log.fine("Abort rejoin, cluster not formed");
            throw new RemoteException("Abort rejoin, cluster not formed");
        }

        checkRejoinVersion(ip);
        // The catch also receives any RemoteException from the forwarded call, since
        // RemoteException extends IOException.
        if (!c.isMaster(this)) {
            try {
                c.masterOps().rejoin(rdm, ip);
            } catch (IOException e) {
                // master unreachable: take over as master if a quorum remains
                synchronized (rdMgr) {
                    synchronized (this) {
                        // Takes over only if a quorum remains without the master and this member
                        // is in LOST_HB. NON_MEMBER is written directly because setState does not
                        // allow LOST_HB to NON_MEMBER; it then assembles as master, adds the new
                        // member and assembles again.
                        if (cluster.quorumPresentIfMasterDown() &&
                                getState() == LOST_HB) {
                            state = NON_MEMBER;
                            cluster.dropMaster(this);
                            assemble();
                            assert c.isMaster(this);

                            cluster.add(rdm, ip, this);
                            assemble();
                            return;
                        }
                    }
                }
                throw new RemoteException("rethrow", e);
            }
            return;
        } else
            synchronized (rdMgr) {
                // Even the master rejects the rejoin unless its state is MASTER, since the cluster
                // may not be fully assembled yet.
                synchronized (this) {
                    if (getState() != MASTER) {
                        Log.fine("Abort rejoin, cluster not formed");
                        throw new RemoteException("Abort rejoin, cluster not formed");
                    }
                    assert c.isMaster(this);
                    cluster.add(rdm, ip, this);
                    assemble();
                }
            }

        // Reached only on the master path; forwarding and takeover return before this line.
        Log.info(Utils.getMessageText(MessageKey.HA_REJOIN,
                new Object[]{ip.getHostName()}));
    }

    //
    // state control
    //

    static class InvalidState extends RemoteException {

        /**
         * Both codes index STATE_NAMES, so they must be valid state values.
         */
        InvalidState(int current_state, int requested_state) {
            super("Invalid State Transition:" + "Current state " +
                    STATE_NAMES[current_state] + ", request state " +
                    STATE_NAMES[requested_state]);
        }
    }

    /**
     * The codes double as indexes into STATE_NAMES; entries 6 and 7 are placeholders so that
     * MASTER (8) lands on the ninth name.
     */
    static final int NON_MEMBER = 0x01;
    static final int MEMBER = 0x02;
    static final int LOST_HB = 0x03;
    static final int CALL_ELECTION = 0x04;
    static final int VOTING = 0x05;
    static final int MASTER = 0x08;

    private static final String[] STATE_NAMES =
            {"INVALID_STATE_0", "NON_MEMBER", "MEMBER", "LOST_HB",
                "CALL_ELECTION", "VOTING", "INVALID_STATE_6",
                "INVALID_STATE_7", "MASTER"};

    /**
     * Volatile because it is read without a lock, for example by lostHeartBeat's loop and by
     * doElection's failure path, while setState writes it under the lock.
     */
    private volatile int state = NON_MEMBER;

    // only the listed transitions are allowed from each state.
    private synchronized void setState(int s) throws InvalidState {
        // Self-moves are allowed only for MASTER, MEMBER and NON_MEMBER; for example MEMBER to
        // VOTING throws, which is how startElection rejects an election. Any unlisted current
        // state is rejected.
        switch (state) {
        case MASTER:
            if (s == NON_MEMBER || s == MASTER)
                break;
            throw new InvalidState(state, s);
        case MEMBER:
            if (s == LOST_HB || s == MEMBER)
                break;
            throw new InvalidState(state, s);
        case NON_MEMBER:
            if (s == MEMBER || s == MASTER || s == NON_MEMBER)
                break;
            throw new InvalidState(state, s);
        case LOST_HB:
            if (s == CALL_ELECTION || s == VOTING || s == MEMBER)
                break;

            throw new InvalidState(state, s);
        case CALL_ELECTION:
            if (s == LOST_HB || s == MASTER || s == MEMBER)
                break;
            throw new InvalidState(state, s);
        case VOTING:
            if (s == LOST_HB || s == MEMBER)
                break;
            throw new InvalidState(state, s);
        default:
            throw new InvalidState(state, s);
        }

        Log.finest("Cluster state change " + STATE_NAMES[state] + " -> " +
                STATE_NAMES[s]);
        state = s;
    }

    /**
     * Reads the volatile field without locking, so the value can change right after it is
     * returned.
     */
    final int getState() {
        return state;
    }
}
