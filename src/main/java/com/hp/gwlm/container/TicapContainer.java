/*
 * Models the inactive CPUs of an NPAR using TiCAP as a container managed through
 * AbstractContainer. The constructor reads total and inactive CPU counts from Platform.npar(),
 * sets the size to the inactive count, and bounds it between zero and the total. It then replaces
 * the descriptor's policies with a single utilization policy at the given target. setSize
 * delegates to the superclass and then sends a TiCAP usage event when the rounded CPU count
 * changes.
 */
package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Map;
import java.util.logging.Level;

/**
 * Virtual container which represents an NPAR in a TiCAP configuration.
 * 
 */
public class TicapContainer extends AbstractContainer implements ContainerMgr
{
	private BasicResource ticapBR = new BasicResource();

    public TicapContainer(ContainerDescriptor descriptor, long interval, int target, BasicResource curSize)
    {
        this.interval = interval;

		// Refreshes the platform's iCAP state before the counts below are read.
		Platform.npar().updateIcapStatus();
		
		int available = 0;
		int inactive = 0;
		long ticapSeconds = 0;

		// When TiCAP is unsupported or discovery fails, the counts stay at zero, giving a zero max
		// and a zero size.
		if (Platform.npar().isTicapSupported())
		{
			try
			{
				available = Platform.npar().discoverTotalCpus();
				inactive = Platform.npar().discoverInactiveCpus();
				ticapSeconds = Platform.npar().discoverTicapSeconds();
			}
			catch (PlatformException e)
			{
				Log.log(Level.SEVERE, e);
				Log.severe(Utils.getMessageText(MessageKey.CONTAINER_STARTUP_FAILURE, new Object[] {descriptor.getType(), descriptor.getHostName()}));
			}
		}
		
		BasicResource min = new BasicResource(0.0, 0.0);
		BasicResource max = new BasicResource((double)available, 0.0);
		ticapBR = new BasicResource((double)inactive, 0.0);
		
		Log.fine("TiCAP  min: " + min);
		Log.fine("TiCAP  max: " + max);
		Log.fine("TiCAP size: " + ticapBR);
		
		// set the size resources
		this.size = ticapBR;
		
		// The descriptor is built twice: first with the new bounds, size and a timestamp, then
		// with the type's granularity.
		this.descriptor = new ContainerDescriptor(descriptor, descriptor.getName(), min, max, ticapBR, System.currentTimeMillis());
		
		// set the granularity
		this.descriptor = new ContainerDescriptor(this.descriptor, this.descriptor.getNativeId(), 
			ContainerTypes.getGranularity(this.descriptor.getType()));
        
		this.descriptor.setAncestor(false);

		PolicyDescriptor policy = null;
        try
        {
	        policy = PDFactory.create(this.descriptor.getName() + "-policy", "Utilization", "", new Integer(target),
	        		min, min, min, min, min, min);
            // The policy starts with a zero reading and a request equal to the inactive CPUs.
            policy = policy.replicate(0, min, ticapBR);
        }
        catch (Exception e)
        {
        	Log.severe("Error creating TiCAP policy descriptor");
        	// Leaves the descriptor with its original policies and skips the startup log.
        	return;
        }
        
        // Replace any existing policies with the TiCAP policy.
        this.descriptor.detachPolicy(this.descriptor.getPolicyDescriptors());
        this.descriptor.attachPolicy(policy);

	    Log.info(Utils.getMessageText(MessageKey.CONTAINER_STARTUP, new Object[] { this.descriptor.getName() }));
    }

    /**
     * Compares the rounded CPU of newBR with that of size and sends EV_CPU_ADDED or
     * EV_CPU_REMOVED; equal counts send nothing. Example: newBR 2.4 and size 3.6 round to 2 and 4,
     * giving EV_CPU_REMOVED.
     */
    private void sendTicapUseEvent(BasicResource newBR)
    {
    	// get the CPU value of each... round to nearest integer 
    	long newSize = Math.round(newBR.get("CPU"));
    	long oldSize = Math.round(size.get("CPU"));
    	
    	String eventName = null;
    	if (newSize > oldSize)
    	{
    		eventName = "EV_CPU_ADDED";
    	}
    	else if (newSize < oldSize)
    	{
    		eventName = "EV_CPU_REMOVED";
    	}
    	else return;
    	
    	long ticapSize = Math.round(ticapBR.get("CPU"));
    	
    	sendEvent(eventName, makeEdata("gWLM TiCAP Event", descriptor.getHostName(), "TiCAP usage change from: " + (ticapSize-newSize) + "to: " + (ticapSize-oldSize)));
    }
        
    public boolean setSize(Map sizes) throws PlatformException
    {
    	BasicResource oldSize = size;
    	boolean stat = super.setSize(sizes);
    	// Passes the size captured before super.setSize, so the event compares it against whatever
    	// super.setSize left in size; if super.setSize throws, no event is sent.
    	sendTicapUseEvent(oldSize);
        return stat;
    }
}
