package com.hp.gwlm.platform.linux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformPsetInf;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * The PlatformPset class provides access to pset operations.
 */
public class PlatformPset implements PlatformPsetInf {
    private static PlatformPset instance=null;

    /** The number of standard processors on the system. */
    private static int numProcessors;

    /**array holding which pset each processor is in. */
    private static int[] psetOfCpu;

    /** The identifier of the default pset which holds all the
        processors to start with. */
    private static final int DEFAULT_PSET = 0;

    /**
     * PSet container that maps pset id to pset object.
     */
    private static TreeMap psets;

    /**
     * Kernel threads are tasks that have no mappings file and are in
     * the kernel
     */
    private static TreeSet kernelThreads;

    /**
     * Signal whether psets are supported.
     */
    private static boolean supported = false;

    /**
     * File handle for config file.
     */
    private static File psetConfig = new File(Utils.getGwlmEtc()
                                             + "/conf/psetconfig.xml");

    /**
     * Reason why psets could not be configured if, in fact, they can
     * not be.
     */
    private static String unsupportedReason=null;

    /**
     * Load the GWLM native library that provides the necessary
     * system calls and initialize the singleton
     */
    static {
	boolean loadConfigured=false;

	try {
            // If the library fails to load, psets and psetOfCpu stay null. Every public path
            // checks supported (directly or through findPset) before touching them.
            System.loadLibrary("gwlmos");
	    supported = true;
	} catch (UnsatisfiedLinkError e) {
	    supported = false;
	    unsupportedReason = "unable to load gwlmos library";
	}

	if(supported) {
	    // Initialize various constants
	    psets = new TreeMap();
	    // The same set object is handed to Pset and filled afterwards by discoverKernelThreads, so
	    // Pset sees its contents.
	    kernelThreads = new TreeSet();

	    // Give the Pset class a reference to the kernel threads
	    Pset.setKernelThreads(kernelThreads);

	    // Start initialization
	    try {
		numProcessors = LinuxUtil.computeNumProcs();

		// Pset CPU masks are handled as long values (see getCpusAllowedMask in updateTaskLists),
		// so no more than 64 CPUs can be represented. The exception turns off pset support instead
		// of failing class loading.
		if (numProcessors > 64) {
		    throw new PlatformException
			(MessageKey.UNSUPPORTED_NUM_CPUS,
			 new Object [] { Integer.toString(64)});
		}
		
		// First find kernel threads
		discoverKernelThreads();
		
		// Now initialize our Cpu to Pset array
		psetOfCpu = new int[numProcessors];

		// Look at the config to see if it's valid
		if (LinuxUtil.getBootTime() < (psetConfig.lastModified()/1000L)) {
		    loadConfigured = loadConfig();

		    if(!loadConfigured) {
			Log.warning(MessageKey.LINUX_CONFIG_ERROR.toString());
		    }
		}

		// Initialize the environment and correctly assign CPUs
		if (!loadConfigured) {
		    initEmpty();
		}
	    } catch (PlatformException ple) {
		// After any setup failure supported stays false, and every later findPset call throws
		// PSETS_NOT_SUPPORTED carrying this reason.
		supported = false;
		unsupportedReason = ple.toString();
	    }
	}
    }

   /**
     * Ensure that only one instance of this object will be created
     * using the singleton design pattern.
     *
     * @return PlatformPset instance
     */
    static synchronized PlatformPset getInstance() {
        // An instance is returned even when psets are unsupported. Callers check isSupported.
        if (instance == null) {
            instance = new PlatformPset();
        }

        return instance;
    }

    /**
     * Hide the default constructor as part of the singleton design
     * pattern.
     */
    private PlatformPset() {
    }

    /**
     * Load the configuration file from disk and set the internal state
     * if the configuration is valid.  The only valid configuration is
     * one with at least pset 0, the default pset, with at least one CPU.
     * Any configuration that doesn't meet our criteria is invalid.
     *
     * @return true if the configuration was valid and successfully loaded,
     *         false if the configuration was invalid or missing.
     */
    private static boolean loadConfig() {
	boolean valid = true;
	Pset theseCpus[] = null;
	XMLDecoder xDecoder;

	try {
	    xDecoder = new XMLDecoder(psetConfig);
	} catch (ParserConfigurationException pce) {
	    psets.clear();

	    return false;
	} catch (IOException ioe) {
	    psets.clear();

	    return false;
	} catch (SAXException saxe) {
	    psets.clear();

	    return false;
	}

	theseCpus = xDecoder.readConfig(true);

	// If there are no psets on disk, there is no config
	if((theseCpus == null) || (theseCpus.length == 0)) {
	    // Nothing has been put into psets yet, so returning false leaves it empty for initEmpty.
	    return false;
	}

	// Psets are registered before validation so that findPset can inspect the default pset. Every
	// rejection path below clears them again.
	for (int i=0; i<theseCpus.length; i++) {
	    psets.put(new Integer(theseCpus[i].getId()), theseCpus[i]);
	}

	// See if we have cpus in our default pset and that the pset
	// actually contains cpu 0 which all systems are guaranteed
	// to have at least one of
	Pset p = null;

	try {
	    p = findPset(DEFAULT_PSET);
	} catch (PlatformException pse) {
	    psets.clear();
	    return false;
	}

	if( (p != null) && (p.getCpuCount() < 1) ) {
	    valid = false;
	}

	// A loaded layout is accepted only if pset 0 exists, has CPUs and contains CPU 0.
	if((p != null) && (!p.contains(0))) {
	    valid = false;
	}

	if (!valid) {
	    psets.clear();

	    return false;
	}

	// Set CPU<->Pset id mapping and sync tasks
	for(int i=0; i<theseCpus.length; i++) {
	    if (theseCpus[i].getCpuCount()>0) {
		BitSet cpus = theseCpus[i].getCpusAllowed();

		// BitSet.length() is the highest set bit plus one, so every allowed CPU is visited.
		for(int x=0; x<cpus.length(); x++) {
		    if (cpus.get(x)) {
			psetOfCpu[x] = theseCpus[i].getId();
		    }
		}

		// Only psets that hold CPUs have their tasks synced.
		theseCpus[i].syncTasks();
	    }
	}

	return true;
    }

    /**
     * Some processes run on the kernel profile so their maps file is
     * empty.  These tasks are recorded as kernel threads.
     *
     * @throws PlatformException is thrown if we aren't able to
     *         correctly discover kernel threads.
     */
    private static void discoverKernelThreads() throws PlatformException {
        Task tasks[] = Task.getTasks();

        for(int i=0; i<tasks.length; i++) {
            try {
                // A task that raises LostTaskException is left out of the kernel thread set, and
                // discovery continues.
                if (Task.hasEmptyMapsFile(tasks[i].getId())) {
                    kernelThreads.add(new Long(tasks[i].getId()));
                }
            } catch (LostTaskException lte) {
                // NOP - if we couldn't access the maps file go on
            }
        }
    }

    /**
     * Part of the Discoverable interface, this is used for generic
     * cleanup of items that have been discovered.  The method
     * receiving the information calls this method providing the id.
     *
     * @param id is the unique identifier of the object that needs to
     *        be destructed.
     * @throws PlatformException if an error occurs during destruction
     */
    public void destruct(long id) throws PlatformException {
        // Pset ids are created as int by createPset, so narrowing the long id does not lose them.
        destroyPset((int)id);
    }

    /**
     * Initialize the pset state with a single default pset holding
     * every processor and persist it to the pset config file.
     */
    private static void initEmpty() {
        psets.clear();

	// Pset zero should always exist and get us started
	Pset p = new Pset(0);

	// Until we are told otherwise, all CPUs are in pset zero
	for(int i=0; i<numProcessors; i++) {
	    p.addCpu(i);
	    psetOfCpu[i] = 0;
	}

	psets.put(new Integer(0), p);

	// Writing the file here lets a later start within the same boot load this layout instead of
	// rebuilding it.
	syncConfig();
    }

    /**
     * Create a new processor set and assign with no CPUs.  Do not call
     * this method directly as it introduces the potential for leaking
     * psets because the internal state becomes invalid (pset with no CPUs).
     *
     * @return the id of the new processor set
     * @throws PlatformException if a pset can't be created
     */
    protected static int createPset() throws PlatformException {
	if(!supported) {
	    throw new PlatformException(MessageKey.PSETS_NOT_SUPPORTED,
					new Object [] { unsupportedReason});    
	}

	// The lowest free id is computed below as n.
	int pid = -1;

	// iterate through sortedset of psets looking for gaps which
	// indicate lowest available pset id
	Pset[] c = getPsets();

	int n = 0;
	// getPsets returns psets in ascending id order, so the loop stops at the first position whose
	// id differs from its index, which is the lowest free id. For example, ids 0,1,3 give n = 2
	// and ids 0,1,2 give n = 3.
	for (n = 0; n < c.length && c[n].getId() == n; n++);

	// create a new pset with the lowest available id
	Pset p = new Pset(n);

	// register the new pset
	psets.put(new Integer(n), p);

	// synchronize kept state to file system.	
	syncConfig();

	return n;
    }

    /**
     * Get a processor set that is managed by LWMS.
     *
     * @param id is the id of the pset to get.
     *
     * @return the valid pset matching the passed in id.
     *
     * @throws PlatformException is thrown if the pset id is invalid or
     *         the pset doesn't exist.
     */
    private static Pset findPset(int id) throws PlatformException {
	if(!supported) {
	    throw new PlatformException(MessageKey.PSETS_NOT_SUPPORTED,
					new Object [] { unsupportedReason});    
	}

	int pid = -1;

	Pset pset_d = null;

	if (id < 0) {
	    throw new PlatformException(MessageKey.INVALID_PSET_ID,
					new Object[] { Integer.toString(id) });
	}

	pset_d = (Pset)psets.get(new Integer(id));

	if (pset_d != null) {
	    return pset_d;
	}

	throw new PlatformException(MessageKey.PSET_NONEXISTENT,
				    new Object[] { Integer.toString(id)});
    }

    /**
     * Destroy a processor set.  The CPUs and tasks of the pset are
     * returned to the default pset and the node config is persisted
     * to disk with the pset destroyed.
     *
     * @param pset_id is the id of the pset to be destroyed
     *
     * @return pset id
     *
     * @throws PlatformException is thrown if psets are not supported
     *         on this platform or the pset for the given id does not
     *         exist (removed by another actor).
     */
    protected static int destroyPset(int pset_id) throws PlatformException {
	Pset pset_d = null;
	BitSet cpuBitSet;
	Pset defaultPset_d = null;
	Task[] taskList;

	pset_d = findPset(pset_id);

	// get default pset configuration
	defaultPset_d = findPset(DEFAULT_PSET);

	// get cpus currently in pset to be destroyed
	// migrate tasks and cpus to default pset

	// and return cpus to default pset
	cpuBitSet = pset_d.getCpusAllowed();

	// sync task lists with kernel
	updateTaskLists();

	// CPUs go to the default pset before its tasks are adopted there. The task list is read after
	// updateTaskLists so it reflects the kernel's current state.
	defaultPset_d.addCpus(cpuBitSet);

	// get tasks currently in pset
	taskList = pset_d.getTasks();
	// psetOfCpu is reset so that later assignCpus calls treat these CPUs as belonging to the
	// default pset.
	for (int i = cpuBitSet.nextSetBit(0); i >= 0; i = cpuBitSet.nextSetBit(i + 1)) {
	    psetOfCpu[i] = 0;
	}

	defaultPset_d.adopt(taskList);

	// destroy/remove pset from list of sets
	psets.remove(new Integer(pset_d.getId()));

	// finally sync state to disk
	syncConfig();

	return pset_id;
    }

    /**
     * Assigns a set of processors to the specified processor set.
     * Physical cpu id's are 0 based and inclusive from 0 to
     * getTotalNumberOfCpus() - 1, right now this is limited to 64 cpus.
     *
     * SPECIAL CONDITIONS:
     *
     * In the case of binding of tasks, in a system that supports
     * per-node binding, special attention must be given to which CPUs
     * are on each node.  Presence in the bit-mask submitted to assign
     * must indicate that there are that many processors and that they
     * are all in the <i>same</i> node.
     *
     * For example, if a system has four CPUs per node (total of twelve
     * CPUs and three nodes), the mask <code>00 00 00 00 00 00 0f 0f
     * </code> (hexadecimal) might be acceptable while <code>00 00 00
     * 00 00 0f 07 0f</code> would not.  In the special conditions
     * case, the logic to correctly assign the CPU ID's does not exist
     * at this time.  External logic is expected to ensure proper
     * operation.
     *
     * @param pid is the pset id.
     * @param cpuBitSet is the <b>set</b> of CPUs to assign.
     *
     * @return the pset id that the cpus were moved from.
     *
     * @throws PlatformException is thrown if the set of cpus is invalid or
     *         the pset for the given id does not exist (removed by
     *         another actor).
     */
    protected static int assignCpus(int pid, BitSet cpuBitSet) throws PlatformException {

	// At least one CPU must move, and never every CPU on the system, because the default pset has
	// to keep one.
	if ((cpuBitSet == null) ||
	    (cpuBitSet.cardinality() < 1) ||
	    (cpuBitSet.cardinality() >= numProcessors)) {
	    throw new PlatformException(MessageKey.INVALID_NUM_CPUS, null);
	}

	Pset pset_s = findPset(pid);
	int curBit = -1;

	// Validate that all cpus come from the same pset before moving
	// any of them
	Pset currPset=null;
	int currPsetIndex = -1;

	// The set is known to be non-empty here, so nextSetBit(0) is a valid index. Every CPU in the
	// set must come from this same source pset, or nothing is moved.
	currPsetIndex = psetOfCpu[cpuBitSet.nextSetBit(0)];

	for (int i = cpuBitSet.nextSetBit(0); i >= 0; i = cpuBitSet.nextSetBit(i+1)) {
	    if (currPsetIndex != psetOfCpu[i]) {
		throw new PlatformException(MessageKey.INVALID_CPU_SET, null);
	    }
	}

	// Leaving this assignment in for clarity sake
	currPset = findPset(currPsetIndex);

	// Assigning CPUs to the pset that already holds them changes nothing and does not write the
	// config.
	if (currPsetIndex == pid) {
	    return currPsetIndex;
	}

	// The default pset may never be emptied. For example, if it holds 3 CPUs, moving 3 of them
	// fails while moving 2 leaves one behind.
	if ((currPsetIndex == DEFAULT_PSET) &&
	    (currPset.getCpuCount() <= cpuBitSet.cardinality())) {
	    throw new PlatformException(MessageKey.LAST_CPU_MSG, null);
	}

	// Update our task lists with the kernel
	updateTaskLists();

	// Move CPUs from the old set to the new set
	currPset.removeCpus(cpuBitSet);

	// psetOfCpu must match the psets' CPU sets, because assignCpus reads the source pset of each
	// CPU from this array.
	pset_s.addCpus(cpuBitSet);

	// Update our internal array of CPUs by psetOfCpu
	for (int i = cpuBitSet.nextSetBit(0); i >= 0; i = cpuBitSet.nextSetBit(i+1)) {
	    psetOfCpu[i] = pid;
	}

	// A failed write is only logged, so the in-memory layout can differ from the file until the
	// next successful sync.
	syncConfig();

	return currPsetIndex;
    }

    /**
     * Bind a task (process or thread) to the specified processor set.
     *
     * @param pset_id is the id of the pset to bind the task to.
     * @param taskType is the kind of task being bound.
     * @param tid is the task id system specific mechanism of describing a
     *        task's id such as <code>lwp-self</code> or <code>getpid</code>.
     *
     * @return zero if the task has become bound to the pset.
     *
     * @throws PlatformException is thrown if the pset doesn't exist,
     *         is empty or the task could not be bound.
     */
    protected static synchronized int psetBind(int pset_id, String taskType, long tid) throws PlatformException {
	Pset pset_s = null;
	Pset currPset = null;
	int retVal = -1;

	pset_s = findPset(pset_id);

	if (pset_s.getCpuCount() == 0) {
	    throw new PlatformException(MessageKey.EMPTY_PSET_BIND, null);
	}

	// The task is first unbound from its current pset, using the default pset's mask, before it is
	// bound to the target.
	if ((currPset = taskAssignedTo(tid)) != null) {
	    currPset.unBind(tid, findPset(DEFAULT_PSET).getCpusAllowedMask());
	}

	retVal = pset_s.bind(tid);

	// The config is written only on a successful bind. A non-zero result is reported in the
	// exception.
	if (retVal == 0) {
	    syncConfig();

	    return retVal;
	}

	throw new PlatformException(MessageKey.PSET_BIND_FAILED,
				    new Object[] { Long.toString(tid),
						       Integer.toString(pset_id),
						       Integer.toString(retVal)});
    }

    /**
     * Create new resource set of the specified size.
     *
     * @return the resource set identifier.
     * @param size is the number of cpus for the resource set to be returned.
     * @throws PlatformException if the resource cannot be created.
     */
    public synchronized long create(long size) throws PlatformException {
	// validate size params
	if ((size > (computeSize(DEFAULT_PSET) - 1)) || size < 1) {
	    throw new PlatformException(MessageKey.INSUFFICIENT_CPUS, null);
	}

	// The new pset exists with no CPUs until assignCpus runs. On every exit path below it is
	// either filled or destroyed again.
	long pid = createPset();

	BitSet bitMask = new BitSet();

	// we always keep cpu 0 in the default pset
	for (int i = 1; (size > 0) && (i < psetOfCpu.length); i++) {
	    if (psetOfCpu[i] == DEFAULT_PSET) {
		bitMask.set(i);
		size--;
	    }
	}

	// There were not enough CPUs available to meet the requested size
	if (size > 0) {
	    // Since we weren't able to satisfy the request, destroy what
	    // we just created and throw an exception
	    destroyPset((int)pid);

	    throw new PlatformException(MessageKey.INSUFFICIENT_CPUS, null);
	}

	// Move the selected cpus into the new processor set
	assignCpus((int)pid, bitMask);

	return pid;
    }

    /**
     * Ensure that a resource exists.
     *
     * @param id ID of the discoverable object in question.
     * @return true if the resource identifier is valid, false if the
     *         resource does not exist.
     */
    public synchronized boolean exists(long id) {
	try {
	    findPset((int)id);
	    return true;
	} catch (PlatformException pe) {
	    return false;
	}
    }

    /**
     * Determine if this resource is supported on the platform
     * executed on.  This functionality is dependent on the gwlmos
     * library being installed on the system.
     *
     * @return true if this resource is currently supported for use on
     *         this system.
     */
    public boolean isSupported() {
	return supported;
    }

    /**
     * Get the current utilization of all resource in the resource set.
     *
     * @param rsrcId is the resource set identifier.
     * @param useful receives the useful usage per CPU.
     * @param total receives the total usage per CPU.
     *
     * @throws PlatformException if there is a problem obtaining
     *         the utilization information or if the resource does not
     *         exist.
     */
    public void computeUtilization(long rsrcId, long[] useful, long[] total)
	throws PlatformException {

	// Both arrays are sized to every CPU on the system, not just the CPUs of this pset.
	if(useful == null || useful.length != numProcessors) {
	    throw new IllegalArgumentException("useful array incorrect size.");
	}

	if(total == null || total.length != numProcessors) {
	    throw new IllegalArgumentException("total array incorrect size.");
	}

	Pset pset = findPset((int)rsrcId);
	pset.getUsage(useful, total);
    }

    /**
     * Get the length of the utilization information array.
     *
     * @return the number of CPUs on the system.
     */
    public int getUtilizationSize() {
	return numProcessors;
    }

    /**
     * Determine the current size of the requested resource set.
     *
     * @param rsrcId is the resource set identifier.
     *
     * @return the current size of the resource set.
     *
     * @throws PlatformException if the resource does not exist.
     */
    public synchronized long computeSize(long rsrcId) throws PlatformException {
	Pset p = findPset((int)rsrcId);

	return p.getCpuCount();
    }

    /**
     * Add the specified size to this resource set.
     *
     * @param rsrcId is the resource set identifier.
     * @param size is the number of cpus to add to the resource set.
     *
     * @throws PlatformException if the size can't be added.
     */
    public synchronized void acquireCpu(long rsrcId, long size) throws PlatformException {
	moveCpus(DEFAULT_PSET, (int)rsrcId, (int)size);
    }

    /**
     * Release the requested size from this resource set.
     *
     * @param rsrcId is the resource set identifier.
     * @param size is the size of the resource set which is returned.
     *
     * @throws PlatformException if the size can't be released.
     */
    public synchronized void releaseCpu(long rsrcId, long size) throws PlatformException {
	moveCpus((int)rsrcId, DEFAULT_PSET, (int)size);
    }

    /**
     * Move cpus between resource sets.  The from, to, and size
     * parameters must be specified in that order.
     *
     * @throws PlatformException is thrown if the cpu transfer fails
     *         for some reason.
     */
    private static void moveCpus(int from_rsc, int to_rsrc, int size)
	throws PlatformException {
	// Moving between a pset and itself is a no-op, even when size is non-zero.
	if(from_rsc == to_rsrc) {
	    return;
	}

	// get the cpuIds that we should move
	Pset pset_s = findPset(from_rsc);

	BitSet cpuBitSet = pset_s.getCpusAllowed();

	BitSet assignBitSet = new BitSet(cpuBitSet.length());

	// we always keep cpu 0 in the default pset
	int bitMaskPosition = cpuBitSet.nextSetBit((from_rsc == DEFAULT_PSET) ? 1 : 0);
	while (size > 0 && bitMaskPosition >= 0) {
	    assignBitSet.set(bitMaskPosition);

	    bitMaskPosition = cpuBitSet.nextSetBit(bitMaskPosition + 1);
	    size--;
	}

	// If too few CPUs are available, the exception comes before assignCpus, so no CPU has moved.
	if (size > 0) {
	    throw new PlatformException(MessageKey.INSUFFICIENT_CPUS, null);
	}

	// attempt to assign those cpu's to the requested pset
	int oldPsetId = assignCpus(to_rsrc, assignBitSet);

    	// assert that these new cpus should have come from the pset we're in
    	assert(oldPsetId == from_rsc);

	return;
    }

    /**
     * Synchronize the in program pset configuration to disk.
     */
    protected static void syncConfig() {
	XMLEncoder xEncoder = null;

	try {
	    xEncoder = new XMLEncoder(psetConfig);
	    xEncoder.writeConfig(getPsets());
	} catch (IOException ioe) {
	    Log.severe("syncConfig: exception encoding/writing pset configuration" + ioe);
	    return;
	} catch (ParserConfigurationException pce) {
	    Log.severe("syncConfig: exception encoding/writing pset configuration" + pce);
	    return;
	} catch (SAXException saxe) {
	    Log.severe("syncConfig: exception encoding/writing pset configuration" + saxe);
	    return;
	} catch (TransformerException te) {
	    Log.severe("syncConfig: exception encoding/writing pset configuration" + te);
	    return;
	}
    }

    /**
     * Get and array of psets for use in a number of contexts.
     */
    protected static Pset[] getPsets() {
        // TreeMap iterates in ascending key order, so the returned array is sorted by pset id.
        // createPset and discoverFirst rely on this.
        Map.Entry[] array = (Map.Entry[]) psets.entrySet().toArray(new Map.Entry[0]);

        Pset [] rval = new Pset[array.length];

        for (int i=0; i<array.length; i++) {
            rval[i] = (Pset) array[i].getValue();
        }
        return rval;
    }

    /**
     * Get the container id that has the lowest id.  The
     * <code>TreeMap</code> iterates in a sorted order thus we don't
     * have to search for the lowest id.
     *
     * @return the resource ID representing the node with the smallest ID,
     *         or -2 if there is none or psets are not supported.
     *
     * @throws PlatformException if discovery fails
     */
    public synchronized long discoverFirst() throws PlatformException {
	if (!supported) {
	    return -2;
	}

	if (psets == null) {
	    throw new AssertionError("psets not correctly initialized");
	}

	// Get the iterator for first set
	Iterator iter = psets.entrySet().iterator();

	if (iter.hasNext()) {
	    Pset p = (Pset) ((Map.Entry)iter.next()).getValue();
	    return p.getId();
	}

	return -2;
    }

    /**
     * Get the container id that has the next id after the passed in id
     *
     * @param id is the resource ID of the node to be discovered.
     *
     * @return the resource ID of the next node, or -2 if no subsequent
     *         is found or psets are not supported.
     *
     * @throws PlatformException if discovery fails
     */
    public synchronized long discoverNext(long id) throws PlatformException {
	if (!supported) {
	    return -2;
	}

	if (psets == null) {
	    throw new AssertionError("psets not correctly initialized");
	}

	// Get an iterator over all psets
	Iterator iter = psets.entrySet().iterator();
	Pset p;

	long nextId = 0;

	// Psets are visited in ascending id order until one id exceeds the given id. For example, with
	// ids 0,2,5, an id of 2 yields 5 and an id of 5 yields -2.
	while (iter.hasNext() && nextId <= id) {
	    p = (Pset) ((Map.Entry)iter.next()).getValue();

	    nextId = p.getId();
	}

	if (nextId > id) {
	    return nextId;
	}

	return -2;
    }


    /**
     * Discover the cpu supplied for this Pset.  The type is always 1,
     * the physical value is the number of processors available once
     * every non-default pset keeps one, and the topology value is the
     * number of cpus in the pset.
     *
     * @param rsrcId is the resource set identifier.
     * @param type array of in/out type values for discoverability.
     * @param physical array of in/out physical cpu values.
     * @param topologies array of in/out shared sets of cpu's.
     */
    public synchronized void discoverCpu(long rsrcId, long[] type, long[] physical,
					 long[] topologies) throws PlatformException {

	if (type == null || physical == null || topologies == null || 
	    type.length < 1 || physical.length < 1 || topologies.length < 1) {
	    throw new IllegalArgumentException("parameter array wrong size.");
	}
	       
	Pset pset = findPset((int)rsrcId);

	type[0] = 1;
	// Each non-default pset keeps at least one CPU, so those CPUs are not available elsewhere. For
	// example, 8 CPUs and 3 psets give 6.
	physical[0] = numProcessors - (psets.size() - 1);
	topologies[0] = pset.getCpuCount();
    }

    /**
     * Bind a task to the given resource set.
     *
     * @param resource of resource set for adoption.
     * @param procId is the task to adopt.
     *
     * @throws PlatformException if the task can not be adopted.
     */
    public synchronized void adopt(long resource, long procId) throws PlatformException {
	psetBind((int)resource, "Task", procId);
    }

    /**
     * Update the task assignment lists.
     *
     * @throws PlatformException if updating the task lists fails
     */
    protected static void updateTaskLists() throws PlatformException {
	Hashtable maskToPsetHash = new Hashtable();
	Pset psets[] = getPsets();

	for(int i=0; i<psets.length; i++) {
	    // Psets are keyed by CPU mask. If two psets share a mask, the later and higher id replaces
	    // the earlier one in the table.
	    maskToPsetHash.put(new Long(psets[i].getCpusAllowedMask()),
			       new Long(psets[i].getId()));
	}

	Task tasks[] = Task.getTasks();

	ArrayList unmatchedAL = new ArrayList();

	// This can be an expensive loop because taskAssignedTo(Task)
	// is slow.  We should probably do the maskToPset stuff to
	// construct the task lists.
	for(int i=0; i<tasks.length; i++) {
	    try {
		Long taskMask = new Long(tasks[i].getMask());

		// Only tasks not already listed by some pset are matched. Those whose mask fits a pset are
		// bound to it, and the rest go to the default pset.
		if(taskAssignedTo(tasks[i]) == null) {
		    Long matchingPsetId = (Long)maskToPsetHash.get(taskMask);

		    if (matchingPsetId != null) {
			findPset(matchingPsetId.intValue()).bind(tasks[i].getId());
		    } else {
			unmatchedAL.add(tasks[i]);
		    }
		}
	    } catch (PlatformException pe) {
		// Do nothing for now
	    }
	}

	Task unmatchedTasks[] = (Task[])unmatchedAL.toArray(new Task[0]);

	// Move the tasks to the default pset
	findPset(DEFAULT_PSET).adopt(unmatchedTasks);
    }

    /**
     * Determine if a task is managed by a pset.
     *
     * @param tid is the task ID.
     *
     * @return the pset this task is assigned to or null
     */
    protected static Pset taskAssignedTo(long tid) {
	Pset p[] = getPsets();

	for(int i=0; i<p.length; i++) {
	    if(p[i].containsTask(tid)) {
		return p[i];
	    }
	}

	return null;
    }

    /**
     * Determine if a task is managed by a pset.
     *
     * @param t is a Task object
     *
     * @return the pset this task is assigned to or null
     */
    protected static Pset taskAssignedTo(Task t) {
	Pset p[] = getPsets();

	for(int i=0; i<p.length; i++) {
	    try {
		if(p[i].containsTask(t)) {
		    return p[i];
		}
	    } catch (PlatformException pe) {
		// An error from any pset ends the search with null, and updateTaskLists then treats the
		// task as unassigned.
		return null;
	    }
	}

	return null;
    }
}
