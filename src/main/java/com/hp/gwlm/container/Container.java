/*
 * Wraps one platform ContainerControl and the Controllers built from the container's policy
 * descriptors, and keeps a sampled ContainerDescriptor current. A Clock thread calls
 * updateDescriptor about once per interval, aligned to refTime. Each call reads size and
 * utilization from the control and a reading and request from each policy's Controller, then swaps
 * in a new descriptor. getLastContainerDescriptor forces a fresh sample when none is valid, and
 * tracks lateness and sample age in moving averages, moving refTime when they drift. increaseSize
 * and reduceSize apply resource changes, send CPU and clipped-policy events, and mark the sample
 * stale so the next read resamples.
 */
package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.controller.Controller;
import com.hp.gwlm.controller.ControllerFactory;
import com.hp.gwlm.controls.ContainerControlFactory;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.StopableThread;
import com.hp.gwlm.util.Utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * The ContainerMgr implementation backed by a ContainerControl.  Runs a
 * regular clock with the given interval.  On each tick, calls the
 * ContainerControl object for container size and utilization and the
 * relevant Controller objects for policy utilization and policy request.
 * 
 * Size resource values are taken from the ContainerControl object and
 * stored in this.size.
 */
public class Container implements ContainerMgr
{
	// Controller interface to the platform.
	private ContainerControl control = null;

	/**
	 * Maps policy ID (as Long) to the Controller created for it; updateDescriptor looks up each
	 * policy's controller by the same key, so every policy in the descriptor needs an entry here.
	 */
	private TreeMap controllers;
    private ContainerDescriptor descriptor;
    private long interval = 0;
    /**
     * True once updateDescriptor has completed a sample; size changes and failed samples clear it,
     * so the next getLastContainerDescriptor resamples on the spot.
     */
    private boolean sampleValid = false;
    /**
     * Makes the first getLastContainerDescriptor call take a sample before anything else,
     * regardless of the clock.
     */
    private boolean initialSample = true;

    // Establishes the reference "time zero" for computing how late we are on our
    // timer ticks.
    private long refTime = 0;
    /**
     * Ages in milliseconds of the last 10 descriptors handed out; a mean above half an interval
     * triggers a resync.
     */
    private Average age = new Average(10);
    /**
     * Starts filled with five zeros, so it takes three forced samples among the last five reads to
     * push the mean above 0.5.
     */
    private Average late = new Average(5, 0);
    /**
     * Tick thread; it is created only after the control and controllers exist, so its first
     * updateDescriptor finds both.
     */
    private Clock thread;
    // Current container utilization.
    private BasicResource utilization = new BasicResource();
    // Current container size.
    private BasicResource size = new BasicResource();
    /**
     * May be null, in which case every event built here names the workload "Unknown".
     */
    private Workload wkld;

    /**
     * Builds the control, then the controllers, then resets utilization and starts the clock, in
     * that order. Failures building the control or controllers are logged and thrown as
     * NodeException, the latter after destruct. A failed reset is only logged, and a failed clock
     * start is logged and destructs without throwing.
     */
    public Container(ContainerDescriptor descriptor, long interval, Workload wkld) throws NodeException
    {
        // The ContainerControlFactory takes an array of descriptors.
    	ContainerDescriptor[] descriptors = {descriptor};
        this.interval = interval;
        this.wkld = wkld;
        try
        {
            control = ContainerControlFactory.make(descriptors);
        }
        catch (Exception e)
        {
            // A GwlmCatMsg already carries its own message and is wrapped as is; any other failure
            // becomes a generic startup failure naming the descriptor's type and host.
            NodeException ne = e instanceof GwlmCatMsg ? new NodeException((GwlmCatMsg)e)
            	: new NodeException(MessageKey.CONTAINER_STARTUP_FAILURE, 
            		new Object[]{descriptor.getType(), descriptor.getHostName()}, e);
            Log.severe(ne.getLocalizedMessage());
            Log.log(Level.SEVERE, e);
            throw ne;
        }
        // A factory that returns null without throwing is treated as a startup failure too.
        if (control == null)
        {
            NodeException ne = new NodeException(MessageKey.CONTAINER_STARTUP_FAILURE,
                new Object[]{descriptor.getType(), descriptor.getHostName()});
            Log.severe(ne.getLocalizedMessage());
            throw ne;
        }
        // The descriptor is read back from the array handed to the factory rather than from the
        // parameter.
        this.descriptor = descriptors[0];
        try
        {
            createControllers();
        }
        catch (Exception e)
        {
            NodeException ne = e instanceof NodeException ? (NodeException)e
            	: new NodeException(MessageKey.CONTAINER_STARTUP_FAILURE,
                new Object[]{this.descriptor.getType(), this.descriptor.getHostName()}, e);
            Log.severe(ne.getLocalizedMessage());
            Log.log(Level.SEVERE, e);
            // Releases the control and any controllers created so far before rethrowing; the clock
            // has not been started yet, so thread is still null.
            destruct();
            throw ne;
        }
        
        try
        {
            // Starts utilization measurement from a clean state before the first sample.
            control.resetUtilization();
        }
        catch (PlatformException e)
        {
            // log severe error but do not stop container
            Log.severe("Container Mgr failed initial update " + this.descriptor + ": "
                + e.toString());
            Log.log(Level.SEVERE, e);
        }

        try
        {
            thread = new Clock();
            thread.start();
        }
        catch (Exception e)
        {
            Log.severe(Utils.getMessageText(MessageKey.CONTAINER_STARTUP_FAILURE,
                new Object[] { this.descriptor.getType(), this.descriptor.getHostName() }));
            Log.log(Level.SEVERE, e);
            // The constructor still returns normally here, with control now null, so later
            // resizing and adopt calls return false and sampling is skipped.
            destruct();
        }
        
        Log.fine(Utils.getMessageText(MessageKey.CONTAINER_STARTUP, new Object[] { this.descriptor.getName() }));
    }

    /**
     * Creates one Controller per policy descriptor, keyed by policy ID. The first failure aborts
     * the whole set and is rethrown as a NodeException, keeping a GwlmCatMsg's own message.
     */
    private void createControllers() throws NodeException
    {
        controllers = new TreeMap();

        PolicyDescriptor[] pds = descriptor.getPolicyDescriptors();
        for (int i = 0; i < pds.length; i++)
        {
        	try
        	{
            	// Passes this container to the factory; a repeated policy ID would leave only the
            	// last controller in the map.
            	controllers.put(new Long(pds[i].getID()), ControllerFactory.create(pds[i], this));
        	}
        	catch (Exception e)
        	{
        		Log.severe("Container unable to create controller for " + pds[i]);
        		Log.log(Level.SEVERE, e);
        		
        		if (e == null || !(e instanceof GwlmCatMsg))
        		{
        			throw new NodeException(MessageKey.CONTAINER_STARTUP_FAILURE, 
        					new Object[]{descriptor.getType(), descriptor.getHostName()}, e);
        		}
        		
        		throw new NodeException((GwlmCatMsg)e);
        	}
        }
    }

    final long getInterval() { return interval; }

    /**
     * Returns the latest descriptor, sampling first on the first call or when no valid sample
     * exists. Each call records whether it had to force a sample and how old the descriptor is.
     * When forced samples dominate or the mean age exceeds half an interval, refTime moves to now
     * so the clock's ticks realign with callers. Example with interval 60000: ages averaging 31000
     * ms exceed 30000 and trigger a resync.
     */
    public final synchronized ContainerDescriptor getLastContainerDescriptor()
    {
    	final long now = System.currentTimeMillis();
        // The first call always samples; if that succeeds sampleValid is true, so the call is
        // recorded as on time.
        if ( initialSample )
        {
            updateDescriptor(now);
            initialSample = false;
        }

        // If fail to be timely, update on the spot.
        if ( !sampleValid )
        {
            Log.fine("Container sample not ready when requested.  Forcing an update.");
            updateDescriptor(now);
            // Note the tardiness (as 1.0).
            late.add(1);
        }
        // Otherwise, add a zero entry to the lateness estimation.
        else
            late.add(0);
        // Determine the current descriptor's age.
        age.add(now - descriptor.getTimeStamp());
        // Example: after three forced samples the late window holds 1,1,1,0,0, whose mean of 0.6
        // exceeds 0.5.
        if ((late.mean() > 0.5) || (age.mean() > (interval / 2)))
        {
            Log.finer("Avg. sample age: " + age.mean() + "\tAvg. late pct.: " + late.mean());
            Log.info(Utils.getMessageText(MessageKey.CONTAINER_RESYNC, null));
            
            // Clock reads refTime each time it computes a sleep, so moving it here shifts later
            // ticks to align with this call; both averages restart so the new alignment is judged
            // afresh.
            refTime = now;
            age.reset();
            late.reset(0);
        }
        return descriptor;
    }

    public final BasicResource getGranularity() { return descriptor.getGranularity(); }

    /**
     * The field is reassigned on each sample, so this is the object from the most recent one.
     */
    public final BasicResource getSize() { return size; }

    public final BasicResource getUtilization() { return utilization; }

    /**
     * Sends one EV_CLIPPED_POLICY event for the given policy, with an XML body naming the host,
     * the workload and the policy.
     */
    public void sendClippedEvent(PolicyDescriptor pd)
    {
    	EventDispatcher ed = new EventDispatcher();
    	String wn = wkld == null ? "Unknown" : wkld.getName(); 

        String[] s = {
        		"<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
        		"<event>",
        		"<labelTitle>gWLM Policy Status</labelTitle>",
        		"<sysNimbusName>" + descriptor.getHostName() + "</sysNimbusName>",
        		"<sysLongDescription>" +
        		"Workload " + wn + " had its request clipped by its policy's maximum.  " +
        		"The maximum on the policy " + pd.getName() + " may need to be increased." +
        		"</sysLongDescription>",
        		"</event>"
        };
   		ed.send(new GwlmEvent("EV_CLIPPED_POLICY", s));
    	
    }
    
    /**
     * Sends EV_CPU_ADDED only when the new size has more CPU than the last sampled size and the
     * CPU granularity is at least one. Example: sampled size 2, new size 4 and granularity 1 give
     * an event reporting 2.0 CPUs added; a granularity of 0.05 sends nothing.
     */
    private void sendCpuAddedEvent(BasicResource d)
    {
    	double addedSize = d.subtract(size).get("CPU");
    	if (addedSize > 0 && getGranularity().get("CPU") >= 1)
    	{
    		String wn = wkld == null ? "Unknown" : wkld.getName(); 
    		
            String[] s = {
            		"<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
            		"<event>",
            		"<labelTitle>gWLM Workload Status</labelTitle>",
            		"<sysNimbusName>" + descriptor.getHostName() + "</sysNimbusName>",
            		"<sysLongDescription>" +
            		"Workload, " + wn + ", had " + addedSize + " CPUs added." +
            		"</sysLongDescription>",
            		"</event>"
            };
       		new EventDispatcher().send(new GwlmEvent("EV_CPU_ADDED", s));    		
    	}
    }

    /**
     * Finds this container's entry in a map of sizes whose keys are either Long IDs or unique ID
     * strings. Only the first key is inspected to choose the key form. A null or other-typed first
     * key, an empty map, or a missing entry all give null. Example: Long keys and descriptor ID 42
     * look up 42L.
     */
    private BasicResource getMySize(Map sizes)
    {
    	// Make assumptions about key type.
    	Object k = null;
        // Take the example key from the sizes map.
        for (Iterator i = sizes.keySet().iterator(); i.hasNext();)
        {
            Object obj = i.next();
            if (obj != null && obj instanceof Long)
            	k = new Long(descriptor.getID());
            else if (obj != null && obj instanceof String)
            	k = descriptor.getUniqueIdString();
            else
            {
            	// Otherwise, return null.
            	return null;
            }
            break;
        }
        // Empty sizes map.
        if (k == null) return null;
        // Runs at most once: it returns the entry if present and otherwise breaks out to the null
        // return.
        while (true)
        {
        	if (!sizes.containsKey(k)) break;
        	// Get my size
            BasicResource d = (BasicResource)sizes.get(k);
            assert d != null;
            return d;
        }
        return null;
    }

    /**
     * Acquires this container's share of sizes from the control and returns true, or returns false
     * when destructed or absent from the map. A stopped container is ignored, but utilization is
     * still reset and the sample invalidated; any other PlatformException from acquire or reset
     * propagates.
     */
    public synchronized boolean increaseSize(Map sizes) throws PlatformException
	{
    	if (control == null) return false;
    	BasicResource d = getMySize(sizes);
        if (d == null) return false;
        try
        {
        	control.acquireResources(d);
        	// Compares against size from the last sample, which still holds the pre-change value
        	// because no resample has happened yet.
        	sendCpuAddedEvent(d);
        }
        catch (ContainerStoppedPlatformException e)
        {
        	// Ignore a stopped container.
        }

        // Reset the control's utilization.
		control.resetUtilization();
        
        // Force another sample to be captured.
        sampleValid = false;
        return true;
    }
    
    /**
     * Mirrors sendCpuAddedEvent: it fires EV_CPU_REMOVED only for a CPU decrease with whole-CPU
     * granularity, reporting the decrease as a positive count. Example: sampled 4 and new 3 give
     * removedSize -1 and an event saying 1.0 CPUs removed.
     */
    private void sendCpuRemovedEvent(BasicResource d)
    {
    	double removedSize = d.subtract(size).get("CPU");
        if (removedSize < 0 && getGranularity().get("CPU") >= 1)
        {
        	String wn = wkld == null ? "Unknown" : wkld.getName(); 

            String[] s = {
            		"<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
            		"<event>",
            		"<labelTitle>gWLM Workload Status</labelTitle>",
            		"<sysNimbusName>" + descriptor.getHostName() + "</sysNimbusName>",
            		"<sysLongDescription>" +
            		"Workload, " + wn + ", had " + -removedSize + " CPUs removed." +
            		"</sysLongDescription>",
            		"</event>"
            };
       		new EventDispatcher().send(new GwlmEvent("EV_CPU_REMOVED", s));
        }
    }
    
    /**
     * Asks the descriptor which policies the new size d clips and sends one EV_CLIPPED_POLICY
     * event for each; no dispatcher is created when none are clipped.
     */
    private void sendPolicyClippedEvents(BasicResource d)
    {
    	PolicyDescriptor[] pds = descriptor.getClippedPolicies(d);
    	if (pds.length > 0)
    	{
    		EventDispatcher ed = new EventDispatcher();
    		for (int i = 0; i < pds.length; ++i)
    		{
    	    	String wn = wkld == null ? "Unknown" : wkld.getName(); 

                String[] s = {
                		"<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
                		"<event>",
                		"<labelTitle>gWLM Policy Status</labelTitle>",
                		"<sysNimbusName>" + descriptor.getHostName() + "</sysNimbusName>",
                		"<sysLongDescription>" +
                		"Workload, " + wn + ", had the policy, " + pds[i].getName() + ", " +
                		"clipped.  The policy was not granted its request." +
                		"</sysLongDescription>",
                		"</event>"
                };
           		ed.send(new GwlmEvent("EV_CLIPPED_POLICY", s));
    		}
    	}
    }

    /**
     * Releases this container's share of sizes, then sends clipped-policy and CPU-removed events;
     * unlike increaseSize, it does not reset utilization. Returns false when destructed or absent
     * from the map; a stopped container is ignored but still counts as applied.
     */
    public synchronized boolean reduceSize(Map sizes) throws PlatformException
	{
    	if (control == null) return false; 
    	BasicResource d = getMySize(sizes);
    	if (d == null) return false;
    	try 
    	{
    		control.releaseResources(d);
    		// A stopped-container exception from releaseResources skips both events.
    		sendPolicyClippedEvents(d);
    		sendCpuRemovedEvent(d);
    	}
    	catch (ContainerStoppedPlatformException e)
    	{
    		// Ignore a stopped container.
    	}

		sampleValid = false;
		return true;
	}

    /**
     * Moves the given process into this container and returns true. Returns false instead when
     * destructed or when nativeId equals this container's own native ID.
     */
    public synchronized boolean adopt(long appId, String nativeId) throws PlatformException
    {
        if ((control == null) || nativeId.equals(descriptor.getNativeId()))
            return false;

        control.adopt(appId);
        return true;
    }
    
    public synchronized boolean isDefault()
    {
    	// Reports false once destruct has cleared control.
    	return (control != null) ? control.isDefault() : false;
    }

    public boolean runsIn(Workload w) { return wkld.equals(w); }
    
    /**
     * Stops the clock first so no tick samples a control that is being torn down; a failure there
     * is thrown and nothing else is released. Control and controller failures are only logged, so
     * every controller still gets its destruct call. The constructor also uses this to unwind a
     * partial startup, when thread or controllers may still be null.
     */
    public final synchronized void destruct() throws NodeException
    {
        try
        {
            if (thread != null)
                thread.shutdown(interval);
        }
        catch (Exception e)
        {
            NodeException ne = new NodeException(MessageKey.CONTAINER_SHUTDOWN_FAILURE,
                new Object[] {descriptor.getName()}, e);
            Log.severe(ne.getLocalizedMessage());
            Log.log(Level.SEVERE, e);
            throw ne;
        }

        try
        {
            if (control != null)
                control.destruct();
        }
        catch (Exception e)
        {
            Log.severe(Utils.getMessageText(MessageKey.CONTAINER_SHUTDOWN_FAILURE, new Object[] {descriptor.getName()}));
            Log.log(Level.SEVERE, e);
        }
        // Cleared even if control.destruct failed; with control null, sampling is skipped and
        // resizing, adopt and isDefault return false.
        control = null;

        if (controllers != null)
        for (Iterator i = controllers.keySet().iterator(); i.hasNext();)
        {
            try
            {
                ((Controller)controllers.get(i.next())).destruct();
            }
            catch (Exception e)
            {
                Log.severe(Utils.getMessageText(MessageKey.CONTAINER_SHUTDOWN_FAILURE, new Object[] {descriptor.getName()}));
                Log.log(Level.SEVERE, e);
            }
        }

        Log.fine(Utils.getMessageText(MessageKey.CONTAINER_SHUTDOWN, new Object[] {descriptor.getName()}));
    }

    // Sequentially gather from various sources for container and policies.
    // The container size and utilization are gathered from the
    // ContainerControl.  The policy readings and requests are calculated
    // through the Controller objects.
    private synchronized void updateDescriptor(long stamp)
    {
    	// Control may be null if destruct has started.
    	if (control == null) return;
    	try
		{
    		ResourceInfo ri = control.getResourceInfo();
    		// The size and utilization fields take the new values as soon as the control answers,
    		// even if a later controller call fails.
    		size = ri.getSize();
            utilization = ri.getUtilization();
    		boolean running = !ri.isStopped();
    		assert running || utilization.equals(new BasicResource());
	        // Set before the policy loop; the catch clears it again if a controller call throws
	        // PlatformException.
	        sampleValid = true;
    		PolicyDescriptor[] pds = descriptor.getPolicyDescriptors();
    		TreeMap pm = new TreeMap();
    		for (int i = 0; i < pds.length; ++i)
    		{
    			Long k = new Long(pds[i].getID());
    			BasicResource polUse;
    			BasicResource polReq;
    			// For a stopped container the controllers are not consulted, and every policy gets
    			// a zero reading and request.
    			if (running)
    			{
    				// Get utilization and request only if container is running.
	    			Controller ctlr = (Controller)controllers.get(k);
	    			polUse = ctlr.getReading();
	    			polReq = ctlr.computeRequest();
    			}
    			else
    			{
    				polUse = new BasicResource();
    				polReq = new BasicResource();
    			}
    			// Each policy descriptor is copied with this sample's stamp, reading and request.
    			pm.put(k, pds[i].replicate(stamp, polUse, polReq));
    		}
    		// The field is reassigned to a new descriptor built from the old one, the policy map
    		// and this sample's values.
    		descriptor = new ContainerDescriptor(descriptor, pm, stamp, size, utilization, !running);
		}
		catch (PlatformException e)
		{
		    // Log severe error but do not stop container.
		    sampleValid = false;
            Log.severe("Failed to update " + descriptor + ": " + e.toString());
            Log.log(Level.SEVERE, e);
		}
    }

    /**
     * Moving average over a fixed number of samples.
     */
    static class Average
    {
        /**
         * Capacity of the window.
         */
        private int size;
        /**
         * Number of filled slots; it reaches size and stays there until reset().
         */
        private int num;
        private double sum;
        /**
         * Ring buffer of samples; once it is full, next is the slot holding the oldest sample.
         */
        private double[] value;
        private int next = 0;

        Average(int sze)
        {
            size = sze;
            value = new double[size];
            reset();
        }
        
        Average(int sze, double val)
        {
        	this(sze);
        	reset(val);
        }

        void reset()
        {
            next = 0;
            num = 0;
            sum = 0;
        }
        
        /**
         * Fills the whole window with val and marks it full, so the mean starts at val; next is
         * left where it was.
         */
        void reset(double val)
        {
        	Arrays.fill(value, val);
        	
        	num = size;
        	sum = num * val;
        }

        /**
         * Fills slots in order until full, then overwrites the oldest and keeps sum in step.
         * Example with size 3 holding 1,2,3 and next 0: add(4) makes sum 6-1+4=9 and next 1.
         */
        void add(double v)
        {
            if (num < size)
            {
                sum += v;
                value[num++] = v;
            }
            else
            {
                sum = sum - value[next] + v;
                value[next] = v;
                next = (next + 1) % size;
            }
        }

        /**
         * Counts only filled slots; every mean() call in this file follows an add or a reset(val),
         * so num is never zero here.
         */
        double mean() { return sum / num; }
    }

    /**
     * Sampling thread: it first waits for the next aligned tick, then samples and sleeps in a loop
     * until lockedSleep returns false. Ticks fall where the time since refTime plus a twentieth of
     * the interval is a multiple of the interval.
     */
    class Clock extends StopableThread
    {
        public final void doRun() throws InterruptedException
        {
            // Note that sleep may terminate prematurely due to interrupt.  This is 
            // standard practice to facilitate prompt termination.
            boolean live = true;

            // Treat a twentieth of the interval before the expected tick as "on time".
            long timeLimit = interval / 20;
            // Determine time since expected tick.
            long tmp = System.currentTimeMillis();
            // interval must be positive because it is the modulus. Example with interval 60000 and
            // refTime 0: timeLimit is 3000, and at 50000 ms timeRemaining is 53000, so the thread
            // sleeps 7000 ms to reach 57000.
            long timeRemaining = (tmp - refTime + timeLimit) % interval;
            // A timeRemaining of zero means the thread is already on a tick, so sampling starts at
            // once.
            if ((timeRemaining > 0) && !lockedSleep(interval - timeRemaining))
                return;

            while (live)
            {
                // Sample container and policy info.
                updateDescriptor(System.currentTimeMillis());

                // If we are about on time, sleep for one interval.  Otherwise,
                // sleep until the next expected tick.
                tmp = System.currentTimeMillis();
                timeRemaining = (tmp - refTime + timeLimit) % interval;
                // Waking within timeLimit before a tick counts as on time and sleeps a full
                // interval. Otherwise the sleep is shortened to land on the next tick, which also
                // realigns after refTime moves. Example with interval 60000: waking 55000 ms past
                // refTime gives 58000, at least 57000, so the sleep is 60000.
                long t = (timeRemaining <= 0 || timeRemaining >= (interval - timeLimit))
                    ? interval : interval - timeRemaining;
                live = lockedSleep(t);
            }
        }

        /**
         * Nothing to release here; destruct itself handles the control and controllers.
         */
        public final void onShutdown()
        {
        }
    }
}
