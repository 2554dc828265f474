package com.hp.gwlm.cms;

import com.hp.gwlm.common.GwlmLongProperty;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodePort;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.TimedThreadedQueue;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Cache of remote NodeMgr handles, looked up by a worker thread.
 */
public class NodeMgrCache {

    /**
     * <h2>Storage</h2>
     *
     * <p>We strip off the DNS name, using only the IP
     * address to index into <code>nodes</code>.
     *</p>
     */
    private TreeMap nodes = new TreeMap();

    /**
     * Queue a NodeMgr lookup for every host of every deployed
     * Resource Domain.
     *
     * @throws ConfigException     if something goes wrong in the query to ConfigDB
     * @throws RemoteException     in case of RMI errors
     */
    public NodeMgrCache() 
    throws ConfigException, RemoteException {

	// Lookups are queued ahead of first use. A failing domain is logged and the others still
	// proceed.
	ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
	for (int i = 0; i < rdds.length; ++i) {

	    if (!rdds[i].isDeployed()) {
		continue;
	    }

	    try {
		setupNodeMgr(rdds[i]);

	    } catch (Exception ex) {
		Log.log(Level.SEVERE, ex);
		// but do not re-throw, since we gracefully degrade
	    }
	}
    }

    /**
     *  Queue a lookup for every host of the domain.
     */
    private void setupNodeMgr(ResourceDomainDescriptor rdd)
    throws java.net.UnknownHostException, Exception {

	assert rdd.isDeployed();

	String hosts[] = rdd.getAllHosts();

	for (int i = 0; i < hosts.length; i++) {
	    lookupQueue.enqueue(new LookupRequest(hosts[i], this));
	}
    }

    /** 
     * Return a handle, block if the host is still being looked up.
     * @param hostName name of the remote host having your handle
     * @return remote handle
     * @throws UnknownHostException if addr lookup failed
     * @throws Exception remote RMI or lookup failure
     */
    public NodeMgr getRemoteNode(String hostName)
    throws java.net.UnknownHostException, Exception {

	String addr;

	try {
	    // The cache is keyed by IP address, so different names for one host share a single entry.
	    InetAddress address = InetAddress.getByName(hostName);
	    addr = address.getHostAddress();

	} catch (java.net.UnknownHostException uhe) {
	    Log.log(Level.SEVERE, uhe);
	    throw uhe;
	}

	// if you don't "get" here, then there may be nothing in the
	// cache, meaning that the worker thread gets the NodeMgr
	//
	synchronized(this) {
	    // An address that already holds a handle or a failure needs no new lookup.
	    if (!nodes.containsKey(addr)) {
		lookupQueue.enqueue(new LookupRequest(hostName, this));
	    }
	}

	while (true) {

	    synchronized(this) {

		Object val = nodes.get(addr);

		if (val instanceof NodeMgr) {
		    return (NodeMgr) val;
		}

		if (val instanceof Exception) { 

		    // hand the lookup failure to the caller
		    //
		    Exception ex = (Exception) nodes.remove(addr);
		    Log.fine("throwing " + ex);
		    throw ex;
		}

		// wait 20 seconds per queued lookup, at least a minute
		//
		long longtime = 
		    Math.max(lookupQueue.size() * 20 * 1000L, 60*1000L);

		// put and contains wake this wait. If there is still no entry afterwards, the lookup is
		// queued again.
		wait(longtime);

		// re-queue the lookup in case there's still no entry
		//
		if (!nodes.containsKey(addr)) {
		    lookupQueue.enqueue(new LookupRequest(hostName, this));
		}
	    }
	}
    }

    public synchronized void remove(String address) {
	nodes.remove(address);
    }

    final synchronized void put(String addr, Object remoteMgr) {
	this.nodes.put(addr, remoteMgr);
	notifyAll();
    }

    final synchronized boolean contains(String addr) {
	boolean contains = nodes.containsKey(addr);
	if (contains) {
	    // Waking waiters lets a caller whose lookup found the entry already present stop waiting.
	    notifyAll();
	}
	return contains;
    }

    private static LookupQueue lookupQueue;
    static {
	NodeMgrCacheLookupTimeout timeoutObj = new NodeMgrCacheLookupTimeout();
	lookupQueue = new LookupQueue(timeoutObj.getValue());
    }

    static class LookupQueue extends TimedThreadedQueue {
	LookupQueue(long timeOut) {
	    super("NodeMgr Lookup Queue", timeOut);
	}
	/**
	 * Held in a field so that onTimeout can store a failure under the address being looked up. It
	 * stays null when the name does not resolve, and then nothing is stored.
	 */
	private String addr;
	public boolean timedProcess(Object o) throws Exception {

	    assert o instanceof LookupRequest;
	    LookupRequest req = (LookupRequest) o;
	    String hosts = req.getHost();

	    addr = null;
	    try {
		InetAddress address = InetAddress.getByName(hosts);
		addr = address.getHostAddress();

		// An earlier request may already have cached this address, so no second remote lookup is
		// made.
		if (req.getCache().contains(addr)) {
		    return true;
		}

		NodeMgr remoteMgr = 
		    (NodeMgr) Security.lookup(hosts, "GWLMNodeManager", new NodePort());

		Log.finest("putting " + addr + " for host " + hosts);
		req.getCache().put(addr, remoteMgr);

	    } catch (java.io.IOException ioe) {
		Log.fine("IO failure on lookup " + hosts);
		if (addr != null) {
		    // Storing the failure wakes waiting callers, which then throw it.
		    req.getCache().put(addr, ioe);
		}
	    }
	    return true;
	}
	public boolean onTimeout(Object o) {
	    assert o instanceof LookupRequest;
	    LookupRequest req = (LookupRequest) o;
	    String hosts = req.getHost();
	    Log.fine("Timeout looking up NodeMgr for " + hosts + ", " + addr);
	    synchronized(req.getCache()) {
		if (addr != null) {
		    req.getCache().put(addr,
			new java.io.IOException("Timeout looking up " + hosts));
		}
	    }
	    return true;
	}
    }

    static class LookupRequest {
	private String host;
	private NodeMgrCache cache;

	LookupRequest(String host, NodeMgrCache cache) {
	    this.host = host;
	    this.cache = cache;
	}
	final String getHost() {
	    return host;
	}
	final NodeMgrCache getCache() {
	    return cache;
	}
    }

    static class NodeMgrCacheLookupTimeout extends GwlmLongProperty {
	NodeMgrCacheLookupTimeout() {
	    super("CMS", "com.hp.gwlm.cms.nodemgrcache.timeout", 10);
	}
	public final long getValue() {
	    // The property is in seconds, so the default 10 becomes 10 000 ms.
	    return (1000 * super.getValue());
	}
    }
}
