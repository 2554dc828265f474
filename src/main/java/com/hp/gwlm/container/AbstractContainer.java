package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * Base class for container managers.
 */
//=======================================================================
abstract class AbstractContainer implements ContainerMgr {

	//================================================
	//== Member data
	protected ContainerDescriptor descriptor;	// descriptor of this container
	/**
	 * Starts at zero; nothing in this class advances it.
	 */
	protected long interval = 0;	    	// interval counter

	/**
	 * Size and utilization start as new BasicResource objects until an allocation or the control
	 * supplies values.
	 */
	protected BasicResource utilization = new BasicResource();
	protected BasicResource size = new BasicResource();

	//================================================
	//== Accessors
	final  long getInterval() { return interval; }

	/**
	 * updateDescriptor replaces the descriptor with a new object, so a reference returned here is
	 * not changed by later updates in this class.
	 */
	public final synchronized ContainerDescriptor getLastContainerDescriptor()
	{
		return descriptor;
	}

	/** The granularity of this Container. */
	public final BasicResource getGranularity()
	{
		// Not synchronized; reads whichever descriptor is current.
		return this.descriptor.getGranularity();
	}
	/** The size of this Container. */
	public final BasicResource getSize()
	{
		return this.size;
	}
	/** The utilization of this Container. */
	public final BasicResource getUtilization()
	{
		return this.utilization;
	}

	//================================================
	//== Protected utility methods related to events
	protected void sendEvent(String typ, String []data) {

		try {
			GwlmEvent evt = new GwlmEvent(typ, data);
			new EventDispatcher().send(evt);
		}
		catch (Exception ex) {
			// Event failures are logged at FINE and swallowed; callers are never told that a send
			// failed.
			Log.log(Level.FINE, ex);
		}
	}

	protected String [] makeEdata(String title, String sys, String ldesc) {
		// Fixed element order: declaration, opening tag, title, system name, long description,
		// closing tag. The arguments are inserted as given.
		String [] edata = new String[]{
			"<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
			"<event>",
			"<labelTitle>" + title + "</labelTitle>",
			"<sysNimbusName>" + sys + "</sysNimbusName>",
			"<sysLongDescription>" + ldesc + "</sysLongDescription>",
			"</event>"
		};
		return edata;
	}

	//================================================
	//== Protected utility methods related to resources
	protected BasicResource getMySize(Map allocs) {
		// get my size out of the allocation.
		// The first key tells whether allocations are keyed by
		// container ID (Long) or by unique ID string.
		BasicResource br = null;			// return value

		// Only the first key is inspected, and its type decides how this container's entry is
		// looked up. An empty map or any other key type returns null.
		for (Iterator iter = allocs.keySet().iterator(); iter.hasNext(); ) {
			Object key = iter.next();
			Object myKey;

			if (key instanceof Long) {
				myKey = new Long(descriptor.getID());
			}
			else if (key instanceof String) {
				myKey = descriptor.getUniqueIdString();
			}
			else {
				break;						// return null
			}
			// Null if the map has no entry for this container.
			br = (BasicResource)allocs.get(myKey);
			break;
		}
		return br;
	}

	protected boolean setSize(Map allocs)
	throws PlatformException {

		// When there is no entry for this container, the size and the descriptor are left
		// unchanged and false is returned.
		BasicResource br = getMySize(allocs);
		if (br != null) {
			this.size = br;
			updateDescriptor();
			return true;
		}
		return false;
	}

	//================================================
	//== ContainerMgr operations
	public synchronized boolean increaseSize(Map allocs)
	throws PlatformException {
		// Both directions replace the size with this container's entry, so the entry is the new
		// absolute size, not a delta.
		return setSize(allocs);
	}
	public synchronized boolean reduceSize(Map allocs)
	throws PlatformException {
		return setSize(allocs);
	}
	public synchronized boolean adopt(long nid, String cid)
	throws PlatformException {
		// default: nothing adopted
		return false;
	}
	
	// Test whether this container is the default container;
	// never by default.
	public synchronized boolean isDefault() {
		return false;
	}

	public boolean runsIn(Workload wl) {
		// default operation
		return false;
	}
	
	public synchronized void destruct()
	throws NodeException {
		// The base class only logs the shutdown; subclasses release their own resources first.
		Log.info(Utils.getMessageText(MessageKey.CONTAINER_SHUTDOWN, new Object[]{descriptor.getName()}));
	}

	// Default: no clipped event is sent.
	public void sendClippedEvent(PolicyDescriptor pd) {}
	
	//================================================
	//== Protected utility
	protected synchronized void updateDescriptor(long tstamp) {
		// Repair descriptor: same name & bounds, current size, new timestamp
		descriptor = new ContainerDescriptor(descriptor,
			descriptor.getName(),
			descriptor.getMinimum(),
			descriptor.getMaximum(),
			this.size, tstamp);
	}

	protected synchronized void updateDescriptor() {
		// Uses wall-clock milliseconds as the new timestamp.
		updateDescriptor(System.currentTimeMillis());
	}
}
