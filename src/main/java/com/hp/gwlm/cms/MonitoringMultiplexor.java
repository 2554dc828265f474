package com.hp.gwlm.cms;

import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.ThreadedQueue;
import com.hp.gwlm.util.TimedThreadedQueue;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class MonitoringMultiplexor 
extends GwlmCmsRemoteObject implements RemoteObserver, MonitoringMgr {

    private NodeMgrCache nodes = new NodeMgrCache();

    /**
     * Keys are ResourceDomainDescriptors. Values are the sets of
     * DataCollections watching each domain.
     */
    private MultiMap monitoredRDs;

    /**
     * Worker thread that performs remote RMI NodeMgr I/O
     */
    private NodeCmdQueue nodeCmdQ = new NodeCmdQueue();

    /**
     * Worker thread that dispatches collectors and delivers errors
     */
    private DispatchQueue queue = new DispatchQueue();

    /**
     * @throws ConfigException     if something goes wrong in the query to ConfigDB
     * @throws RemoteException     in case of RMI errors
     */
    public MonitoringMultiplexor() 
    throws ConfigException, RemoteException {
	monitoredRDs = new MultiMap();
    }

    /**
     * Start monitoring every deployed Resource Domain for the
     * given Data Collection.
     *
     * @param dc the Data Collection to which to route data
     */
    public void startMonitoring(DataCollection dc) 
    throws ConfigException {

	ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
	for (int i = 0; i < rdds.length; ++i) {

	    if (!rdds[i].isDeployed()) {
		continue;
	    }

	    try {
		startMonitoring(rdds[i], dc);

	    } catch (Exception e) {
		Log.log(Level.SEVERE, e);
		// but do not re-throw, since we gracefully degrade
	    }
	}
    }

    /** 
     * Given a Resource Domain, add the Data Collection to its
     * monitors if the domain is already monitored, otherwise queue
     * a request for the domain's node managers to start observing it.
     *
     * @param rdd the Resource Domain Descriptor 
     * @param dc the Data Collection to receive new data
     */
    public synchronized void startMonitoring(
        ResourceDomainDescriptor rdd,
	DataCollection dc) 
    throws UnknownHostException, Exception {

	// A null collector or an undeployed domain is ignored without queuing anything.
	if (dc == null || !rdd.isDeployed()) {
	    return;
	}

        // An already monitored domain only gains the collector and no second addObserver goes to
        // the nodes. The contains check skips a collector that is already listed.
        if (monitoredRDs.containsKey(rdd)) {
	    if (dc != null && !monitoredRDs.get(rdd).contains(dc)) {
		monitoredRDs.put(rdd, dc);
	    }
            return;
        }

	// The domain enters monitoredRDs only when StartCmd succeeds on the worker thread, so two
	// calls made before then both queue a StartCmd.
	nodeCmdQ.enqueue(new StartCmd(rdd, dc));
	Log.fine("start queued: " + rdd);
    }

    /** 
     * Stop monitoring every domain watched by a specific data collector.
     */
    public synchronized void stopMonitoring(DataCollection dc) {

	// The cloned key set keeps this loop apart from changes that the command workers make to
	// monitoredRDs.
	for (Iterator iter=
		monitoredRDs.getClonedKeySet().iterator(); iter.hasNext(); ) {

	    ResourceDomainDescriptor rdd = 
		(ResourceDomainDescriptor) iter.next();

	    if (monitoredRDs.containsValue(rdd, dc)) {
		stopMonitoring(rdd, dc);
	    }
	}
    }

    /** 
     * Queue a stop of monitoring of one domain for a specific
     * data collector.
     */
    private synchronized void stopMonitoring(
	ResourceDomainDescriptor rdd,
	DataCollection dc) {

	// This only queues the stop. The collector stays listed until StopCmd runs.
	nodeCmdQ.enqueue(new StopCmd(rdd, dc));
	Log.fine("stop queued: " + rdd);
    }

    /**
     * <p>If this domain has no other monitors, then stop monitoring
     * the domain, both on this side of the RMI connection and with
     * the nodes.
     *
     * @param rdd the Resource Domain Descriptor
     */
    private void stopObserver(ResourceDomainDescriptor rdd) {

	NodeMgr[] nodeMgrs = null;

	// Only the map check and removal hold the lock. The remote deleteObserver calls below run
	// without it, so RMI I/O does not block other callers.
	synchronized(this) {
	    if (!monitoredRDs.containsKey(rdd)) {
		return;
	    }
	    // A domain still watched by any collector keeps its observer.
	    if (monitoredRDs.get(rdd).size() != 0) {
		return;
	    }
	    monitoredRDs.remove(rdd);
	}

	try {
	    NodeMgrs nmp = new NodeMgrs(rdd.getAllHosts(), true);
	    nodeMgrs = nmp.getNodeMgrs();

	} catch (Exception e) {
	    log(e);
	}

	for (int i = 0; nodeMgrs != null && i < nodeMgrs.length; ++i) {
	    try {
		nodeMgrs[i].deleteObserver(this, rdd);
		Log.finest("Observer removed for RDD: " + rdd);
		// This stops at the first node manager that accepts the deletion. A failure on one host
		// falls through to the next.
		return;

	    } catch (java.io.IOException e) {
		Log.log(Level.FINEST, e);

	    } catch (com.hp.gwlm.node.NodeException e) {
		// bad rdd?
		Log.log(Level.FINEST, e);
	    }
	}
    }

    /** 
     * Re-register this observer with the domain's node managers.
     */
    public void restart(ResourceDomainDescriptor rdd) {
	nodeCmdQ.enqueue(new RestartCmd(rdd));
	Log.fine("restart queued: " + rdd);
    }

    /** 
     * Sadly, need synchronized 
     */
    private synchronized Iterator collectorIterator(ResourceDomainDescriptor rdd) {
	List clonedSet = monitoredRDs.getCloned(rdd);
	return clonedSet.iterator();
    }

    /** 
     * @param args ResourceDomainDescriptor[] of changed domains
     */
    public void update(Object[] args) {
	// The update is handed to the dispatch thread so that a slow collector does not hold up the
	// notifying caller.
	queue.enqueue(new UpdateCollectorCmd(args));
    }

    /** 
     * @param arg the ResourceDomainDescriptor for the domain that went away
     */
    public void shutdown(Object arg) {
	queue.enqueue(new ShutdownCollectorCmd(arg));
    }

    private void log(Exception e) {
	Level level = Level.FINEST;
	// Runtime exceptions are logged as SEVERE, all other exceptions only at FINEST.
	if (e instanceof RuntimeException) {
	    level = Level.SEVERE;
	}
	Log.log(level, e);
    }

    /** 
     * All start, stop and restart notices go through 
     * a single worker thread.
     */
    class NodeCmdQueue extends ThreadedQueue {

	NodeCmdQueue() {
	    super("NodeCmdQueue, MonitoringMultiplexor");
	}

	/** 
	 * @see ThreadedQueue
	 */
	public boolean process(Object cmd) throws Exception {
	    assert cmd instanceof NodeCmd;
	    return ((NodeCmd) cmd).process();
	}
    }

    /**
     * Worker thread that dispatches collector objects.  The target of
     * an update notice is sometimes unresponsive.
     */
    class DispatchQueue extends TimedThreadedQueue {
	DispatchQueue() {
	    // Each collector command is timed against 10*1000 ms, ten seconds, because a collector may
	    // not answer.
	    super("MonitoringMultiplexor Queue", 10*1000);
	}
	public boolean timedProcess(Object cmd) throws Exception {
	    assert cmd instanceof CollectorCmd;
	    return ((CollectorCmd) cmd).timedProcess();
	}
    }

    /** 
     * Command pattern
     */
    private abstract class CollectorCmd {
	/** 
	 * Run in the DispatchQueue worker thread.
	 */
	abstract boolean timedProcess() throws Exception;
    }

    private class UpdateCollectorCmd extends CollectorCmd {

        private ResourceDomainDescriptor[] rdds;

	UpdateCollectorCmd(Object[] args) {
	    assert args instanceof ResourceDomainDescriptor[];
	    rdds = (ResourceDomainDescriptor[]) args;
	}

	/**
	 * Take all collectors that deal with the changed domain(s), and
	 * pass the changed status along to them.
	 *
	 * @return         always true
	 * @throws         InterruptedException if a collector update was interrupted
	 */
	public boolean timedProcess() throws Exception {

	    Exception latch = null;
	    Iterator itrCollectors = null;

	    synchronized(MonitoringMultiplexor.this) {
		// Collectors are looked up by the first changed domain only. The iterator walks a copy, so
		// collectors can be removed below while it runs.
		itrCollectors = MonitoringMultiplexor.this.collectorIterator(rdds[0]);
	    }

	    while (itrCollectors.hasNext()) {
		DataCollection collector = (DataCollection) itrCollectors.next();

		try {
		    collector.update(rdds);

		    latch = null;
		    continue;

		} catch (Exception e) {
		    MonitoringMultiplexor.this.log(e);
		    synchronized(MonitoringMultiplexor.this) {
			// A collector whose update throws is dropped from the domain.
			monitoredRDs.get(rdds[0]).remove(collector);
		    }
		    // Other failures move on to the next collector. An interrupt ends the loop and is
		    // rethrown after cleanup.
		    if (!(e instanceof InterruptedException)) {
			continue;
		    }
		    latch = e;
		    break;
		}
	    }

	    // This runs even after an interrupt, so a domain left with no collectors stops being
	    // observed before the exception propagates.
	    stopObserver(rdds[0]);

	    if (latch != null) {
		throw latch;
	    }

	    return true;
	}
    }

    private class ShutdownCollectorCmd extends CollectorCmd {

        private ResourceDomainDescriptor rdd;

	ShutdownCollectorCmd(Object arg) {
	    assert arg instanceof ResourceDomainDescriptor;
	    rdd = (ResourceDomainDescriptor) arg;
	}

	/**
	 * Tell every collector of the domain that the domain went away.
	 *
	 * @return         always true
	 */
	public boolean timedProcess() {
		
	    Iterator itr = null;

	    synchronized(MonitoringMultiplexor.this) {
		itr = MonitoringMultiplexor.this.collectorIterator(rdd);
		// The domain is removed under the same lock that copied its collectors, so later updates
		// find none. The shutdown notices go out from the copy.
		MonitoringMultiplexor.this.monitoredRDs.remove(rdd);
	    }

	    while (itr.hasNext()) {
		DataCollection collector = (DataCollection) itr.next();
		try {
		    Log.finest("shutdown: " + collector);
		    collector.shutdown(rdd);

		} catch (Exception e) {
		    if (e instanceof InterruptedException) {
			// An interrupted shutdown call goes to the queue's scheduleTimeout instead of the log.
			MonitoringMultiplexor.this.queue.scheduleTimeout();
		    } else {
			MonitoringMultiplexor.this.log(e);
		    }
		    continue;
		}
	    }

	    return true;
	}
    }

    /**
     * Command pattern
     */
    private abstract class NodeCmd {
	/** 
	 * Run in the NodeCmdQueue worker thread.
	 * @see ThreadedQueue
	 */
	abstract boolean process() throws Exception;
    }

    private class RestartCmd extends NodeCmd {

	private ResourceDomainDescriptor rdd;

        RestartCmd(ResourceDomainDescriptor rdd) {
	    this.rdd = rdd;
	}

	boolean process() throws Exception {

	    NodeMgr[] nodeMgrs = null;

	    synchronized(MonitoringMultiplexor.this) {
		// A restart for a domain that is no longer monitored does nothing.
		if (!monitoredRDs.containsKey(rdd)) {
		    Log.fine("restart with rdd missing: " + rdd);
		    return true;
		}
	    }

	    Log.fine("restart NodeMgrs: " + rdd);
	    try {
		NodeMgrs nmp = new NodeMgrs(rdd.getAllHosts(), true);
		nodeMgrs = nmp.getNodeMgrs();

	    } catch (Exception e) {
		log(e);
	    }

	    // The old registration is removed first and the observer is then added again. Each step
	    // stops at the first node manager that accepts it.
	    Log.fine("restart deleteObserver: " + rdd);
	    for (int i = 0; nodeMgrs != null && i < nodeMgrs.length; ++i) {
		try {
		    nodeMgrs[i].deleteObserver(MonitoringMultiplexor.this, rdd);
		    break;

		} catch (java.io.IOException e) {
		    Log.log(Level.FINEST, e);

		} catch (com.hp.gwlm.node.NodeException e) {
		    // bad rdd?
		    Log.log(Level.FINEST, e);
		}
	    }

	    Log.fine("restart addObserver: " + rdd);
	    for (int i = 0; nodeMgrs != null && i < nodeMgrs.length; ++i) {
		try {
		    nodeMgrs[i].addObserver(MonitoringMultiplexor.this, rdd);
		    Log.finest("Observer restarted for RDD: " + rdd);
		    break;

		} catch (java.io.IOException e) {
		    Log.log(Level.FINEST, e);

		} catch (com.hp.gwlm.node.NodeException e) {
		    // bad rdd?
		    Log.log(Level.FINEST, e);
		}
	    }

	    // If every collector left while the restart ran, the new registration is removed again.
	    stopObserver(rdd);

	    return true;
	}
    }

    private class StopCmd extends NodeCmd {

	private ResourceDomainDescriptor rdd;
	private DataCollection dc;

        StopCmd(ResourceDomainDescriptor rdd, DataCollection dc) {
	    this.rdd = rdd;
	    this.dc = dc;
	}

	boolean process() throws Exception {

	    try {
		// A collector that cannot be reached is still removed from the domain.
		dc.shutdown(rdd);
	    } catch (RemoteException e) {
		Log.log(Level.FINEST, e);
	    }

	    synchronized(MonitoringMultiplexor.this) {
		// StopCmd is queued only for pairs found in monitoredRDs, so the collector is expected to
		// be listed here.
		boolean status = monitoredRDs.get(rdd).remove(dc);
		assert status;
	    }

	    stopObserver(rdd);

	    return true;
	}
    }

    private class StartCmd extends NodeCmd {

	private ResourceDomainDescriptor rdd;
	private DataCollection dc;

        StartCmd(ResourceDomainDescriptor rdd, DataCollection dc) {
	    this.rdd = rdd;
	    this.dc = dc;
	}

	boolean process() throws Exception {

	    String[] hosts = rdd.getAllHosts();
	    // A domain with no hosts has no node manager to observe, so the command ends here.
	    if (hosts.length == 0) {
		return true;
	    }

	    boolean retried[] = new boolean[hosts.length];
	    NodeMgr nodeObj = null;

	    for (int j = 0; j < hosts.length; ++j) {
        
		try {
		    nodeObj = nodes.getRemoteNode(hosts[j]);
		} catch (Exception e) {
		    continue;
		}

		try {
		    nodeObj.addObserver(MonitoringMultiplexor.this, rdd);
		    if (dc != null) {
			synchronized(MonitoringMultiplexor.this) {
			    monitoredRDs.put(rdd, dc);
			}
		    }
		    // One node manager accepting the observer is enough, so the remaining hosts are
		    // skipped. The collector is recorded only after addObserver succeeds.
		    break;

		} catch (com.hp.gwlm.node.NodeException ne) {
		    Log.log(Level.FINE, ne);
		    continue;

		} catch (java.rmi.RemoteException re) {
		    /** might be an obsolete handle -- try the same host once more */
		    Log.log(Level.FINE, re);
        
		    try {
			InetAddress address = InetAddress.getByName(hosts[j]);
			String ipaddr = address.getHostAddress();
			// The cache is keyed by IP address, so the name is resolved before the stale handle is
			// dropped. The next getRemoteNode call queues a fresh lookup.
			nodes.remove(ipaddr);

		    } catch (UnknownHostException uhe) {
			Log.log(Level.WARNING, uhe);
		    }
        
		    if (!retried[j] && re instanceof java.rmi.NoSuchObjectException) {
			retried[j] = true;
			// Stepping j back retries the same host with a new handle. retried[j] allows one extra
			// attempt per host, and only after NoSuchObjectException.
			--j;
			continue;
		    }
		}
	    }

	    return true;
	}
    }
}
