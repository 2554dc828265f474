package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.controls.ContainerControlFactory;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Map;
import java.util.logging.Level;

/**
 * Container manager for an ancestor container, backed by a ContainerControl.
 */
//=======================================================================
public class AncestorContainer
extends AbstractContainer
implements ContainerMgr {
	//== Member data
	private ContainerControl control = null;
		// Container control for the partition (set during construction)

	//== Constructor
	public AncestorContainer(ContainerDescriptor cd)
	throws NodeException {

		// The factory takes an array; here it holds just this one descriptor.
		ContainerDescriptor [] cdculums = new ContainerDescriptor[]{cd};

		try {
			control = ContainerControlFactory.make(cdculums);
		}
		catch (Exception ex) {
			NodeException te = null;
			
			// Exceptions that already carry a catalog message keep it. All others get the
			// startup-failure message, with type and host as arguments and the original as cause.
			if (ex instanceof GwlmCatMsg) {
				te = new NodeException((GwlmCatMsg)ex);
			}
			else {
				te = new NodeException(MessageKey.CONTAINER_STARTUP_FAILURE, new Object[]{cd.getType(), cd.getHostName()}, ex);
			}
			Log.severe(te.getLocalizedMessage());
			Log.log(Level.SEVERE, ex);
			throw te;
		}

		// Initialize and return
		if (control == null) {
			NodeException te = new NodeException(MessageKey.CONTAINER_STARTUP_FAILURE, new Object[]{cd.getType(), cd.getHostName()});
			Log.severe(te.getLocalizedMessage());
			throw te;
		}
		descriptor = (ContainerDescriptor)cdculums[0].clone();
		// The ancestor flag is set on the stored descriptor, not on the one passed in.
		descriptor.setAncestor(true);
		Log.info(Utils.getMessageText(MessageKey.CONTAINER_STARTUP, new Object[]{descriptor.getName()}));
	}


	//=================================================================
	/** Method to increase the available platform size
	 *  by the specified allocation.
	 */
	public synchronized boolean increaseSize(Map allocs)
	throws PlatformException {

		// After destruct the control is null, so resizing becomes a no-op that returns false.
		if (control == null) return false;
		BasicResource br = getMySize(allocs);
		if (br == null) return false;
		// Unlike the base class, the entry is handed to the control as the amount to acquire. The
		// size is then re-read from the control.
		control.acquireResources(br);
		updateDescriptor();
		return true;
	}

	/** Method to reduce the available platform size
	 *  by the specified allocation.
	 */
	public synchronized boolean reduceSize(Map allocs)
	throws PlatformException {

		if (control == null) return false;
		BasicResource br = getMySize(allocs);
		if (br == null) return false;
		// The entry is handed to the control as the amount to release; the size is then re-read
		// from the control.
		control.releaseResources(br);
		updateDescriptor();
		return true;
	}

	public final synchronized void destruct()
	throws NodeException {
	
		// Clean up native Container
		try { 
			// Failures here are logged and not rethrown, and the control is dropped anyway, so
			// shutdown always completes.
			if (control != null) control.destruct(); 
		}
		catch (Exception ex) {
			Log.severe(Utils.getMessageText(MessageKey.CONTAINER_SHUTDOWN_FAILURE, new Object[]{descriptor.getName()}));
			Log.log(Level.SEVERE, ex);
		}
		control = null;
		super.destruct();
	}

	//=============================================================
	// Repair descriptor
	//
	protected synchronized void updateDescriptor() {
		// With no control there is nothing to read, so the size and descriptor stay as they were.
		if (control == null) return;
		// Repair descriptor - same name and bounds, size from the control, new timestamp
		try {
			// If reading the control fails, neither the size nor the descriptor is updated; the
			// error is only logged.
			size = control.getResourceInfo().getSize();
			super.updateDescriptor();
		}
		catch (PlatformException ex) {
			Log.severe("Failed to update " + descriptor + ": " + ex.toString());
			Log.log(Level.SEVERE, ex);

		}
	}


}
