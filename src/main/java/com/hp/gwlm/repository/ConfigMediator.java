package com.hp.gwlm.repository;

import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DeployResult;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.EventStore;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.PropertiesFile;
import com.hp.gwlm.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

/**
 * Static facade over the configuration store. Writes must present the SID from createEditSession.
 * Reads return clones taken under the config monitor, so callers can change them freely until they
 * store them with a save method.
 */
public final class ConfigMediator {

	/**
	 * Lock enforcing "no concurrent writers" pattern.
	 * 
	 * Operations changing the DB acquire this lock.
	 */
	private static ConfigLock lock = new ConfigLock();
    
	/**
	 * Type of configuration storage to use
	 */
	private static ConfigAdapter config;

    static {
        // The storage back end is chosen once, when the class loads, and cannot change at run
        // time.
        if (Utils.isFileEnabled()) {
            config = new SerializedAdapter();
            Log.finest("Using serialized file config storage");
        }
        else {
            config = new DatabaseAdapter();
            Log.finest("Using database config storage");
        }
    }

    /**
	 * List of RDDs to run redeploy on.
	 */
	private static List deploy = new ArrayList();
	
	/**
	 * Warnings collected during the current edit session.
	 */
	private static List sessionWarnings = new ArrayList();

    /**
     * During editSession removal the sid to override
     * the lock requirements check.
     */
	public static final long OVERRIDE_SESSION_ID = -1;

	// text labels required by ConfigMediator.saveCLI(...)
    private static final String LABEL_METRIC   = "metric";
    private static final String LABEL_POLICY   = "policy";
    private static final String LABEL_WORKLOAD = "workload";
    private static final String LABEL_SRD      = "shared resource domain";

    

	/**
	 * Throw an IllegalArgumentException if the passed SID is not
	 * valid for the current configuration.
	 * @param sid ID of the session
	 */
	private static void checkSID(final long sid)
	{
		// Thrown unchecked, so a bad SID passes through methods that declare only checked
		// exceptions.
		if (!lock.isValidSession(sid)) {
			throw new IllegalArgumentException("Invalid SID");
		}
	}

    /**
     * Throw a ConfigException if the passed name is not
     * a legal identifier
     * @param label kind of object being named.
     * @param name the name to be checked.
     */
    private static void checkName(final String label, final String name)
                            throws ConfigException
    {
        // A null result means the name is legal. Otherwise the result is shown in the message next
        // to the label.
        final String illegal = Utils.checkLegalIdentifier(name);

        if (null != illegal) {
            throw new ConfigException(MessageKey.REPOSITORY_ILLEGAL_NAME, new Object[]{label, illegal});
        }
    }

    /**
     * Check if the passed workload duplicates an existing one.
     * @param wkld to be checked.
     */
    private static void checkDuplicateWorkload(final Workload wkld)
                                throws ConfigException
    {
        Workload[] existingWklds = listWklds();
        for (int i = 0; i < existingWklds.length; i++) {
            if (wkld.isDuplicate(existingWklds[i])) {
                throw new ConfigException
                    (MessageKey.REPOSITORY_DUP_WKLD
                     , new Object[]{wkld.getName(),
                                    existingWklds[i].getName()});
            }
        }
    }
    
	/**
	 * Add an rdd to list of items to have "redeploy" run on them, when
	 * this active session ends. Note if it is already in list it is
	 * removed and re-added for ordering of session warnings.
	 * 
	 * @param rdd
	 *            rdd to add to "redeploy" list
	 */
    @SuppressWarnings("unchecked")
	private static void queueRedeploy(ResourceDomainDescriptor rdd)
	{
		// Removing and re-adding moves an already queued domain to the end. Redeploys therefore
		// run, and their warnings appear, in the order of each domain's latest update. Equality
		// here is whatever ResourceDomainDescriptor.equals defines.
		if (deploy.contains(rdd)) {
			deploy.remove(rdd);
		}
		deploy.add(rdd);
	}

	/**
	 * Run "redeploy" on a list of resource domains.
	 * 
     * Re-deploys the affected RDDs to reflect the 
     * updates made within this editSession. The list is
     * cleared afterwards, whether or not the redeploy succeeded.
     * 
     * @param sid identifies the editSession having made 
     *            updates to the domain
	 */
	private static void doRedeploy(final long sid)
							throws ConfigException, NodeException
	{
	    try {
		    NodeMgrCollection nodeMgr;
	        
		    try {
		        nodeMgr = new NodeMgrCollection();
		    } catch (RemoteException e) {
	            logError(MessageKey.REPOSITORY_ERROR, e);
	            throw new NodeException(e); // Cannot aquire collection of node managers
	        }
	        
			Iterator iter = deploy.listIterator();
			while (iter.hasNext()) {

				ResourceDomainDescriptor descriptor =
				    (ResourceDomainDescriptor)iter.next();
				    
				try {               
	                // The queued descriptor may be an older copy, so the current one is re-read by
	                // ID. The deployed check and the workload list come from the repository as it
	                // stands when the session ends.
	                final ResourceDomainDescriptor rdd = getRDD(descriptor.getID());

					if (rdd.isDeployed()) {

						logInfo(MessageKey.REPOSITORY_REDEPLOY, new Object[] {rdd.getName()});                   

	                    final Workload[] wklds = getWklds(rdd);
	                    
	                    final DeployResult result = nodeMgr.redeploy(rdd, wklds, sid);
						// The cache settings are pushed against the queued descriptor, while the
						// redeploy above used the freshly read one.
						nodeMgr.pushLocalCache(descriptor, setLocalCacheProps());
						addWarnings(result.getWarnings());
					}
				}
	            catch (NodeException e) {
	                logError(MessageKey.REPOSITORY_ERROR, e);
	                throw e;
	            }
	            catch (ValidationException e) {
	                logInfo(MessageKey.REPOSITORY_ERROR, new Object[] {e});
	                throw new NodeException(e);
	            }
				catch (Exception e) {
	                logError(MessageKey.REPOSITORY_ERROR, e);
					throw new ConfigException(e);
				}
			}
	    }
	    finally {
			// The queue is emptied whether or not every redeploy succeeded, so a failed session
			// never carries stale entries into the next one.
			deploy.clear();
	    }
	}

	/**
	 * Add an PD's wklds to list of items to have "redeploy" run on them.
	 * 
	 * @param updatePD
	 *            updated policy descriptor that now exists
	 */
	@SuppressWarnings("unchecked")
	private static void redeploy(PolicyDescriptor updatePD)
							throws ConfigException
	{
		Workload[] wklds = getWklds(updatePD);
		if (wklds == null) {
			return;
		}

		for (int i = 0; i < wklds.length; i++) {
			if (isWorkloadDeployed(wklds[i])) {
				ResourceDomainDescriptor[] rdds = getRDDs(wklds[i]);
				for (int j = 0; j < rdds.length; j++) {
					queueRedeploy(rdds[j]);
				}
			}
		}
	}

	/**
	 * Add an RDD to list of items to have "redeploy" run on them.
	 * 
	 * @param updateRDD
	 *            updated resource domain descriptor that now exists
	 */
	private static void redeploy(ResourceDomainDescriptor updateRDD)
							throws ConfigException
	{
		if (!updateRDD.isDeployed()) {
			return;
		}

		queueRedeploy(updateRDD);
	}

	/**
	 * Add an RDDs to list of items to have "redeploy" run on them.
	 * 
	 * @param updateWKLD
	 *            updated workload descriptor that now exists
	 */
	private static void redeploy(Workload updateWKLD)
							throws ConfigException
	{
		ResourceDomainDescriptor[] rdds = getRDDs(updateWKLD);
		if (rdds == null) {
			return;
		}

		for (int i = 0; i < rdds.length; i++) {
			if (!rdds[i].isDeployed()) {
				continue;
			}

			queueRedeploy(rdds[i]);
		}
	}

	/**
	 * Is the passed workload part of a deployed domain.
	 * @param wkld workload to check. 
	 * @return true iFF part of a deployed domain
     * @throws ConfigException 
	 */
	public static boolean isWorkloadDeployed(final Workload wkld)
    throws ConfigException
	{
		ResourceDomainDescriptor[] rdds = getRDDs(wkld);
		// getRDDs returns a zero-length array when no domain holds the workload, so an unattached
		// workload is not deployed.
		for (int i = 0; i < rdds.length; i++) {
			if (rdds[i].isDeployed()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Store a descriptor in the Repository.
	 * 
	 * @param newDescriptor
	 *            new descriptor to store
	 * @param sid
	 *            editSession id
	 * @throws ConfigException
	 */
	static void putDescriptor(ResourceDomainDescriptor newDescriptor,
							  long  sid)
	throws ConfigException
	{
		checkSID(sid);

		config.putDescriptor(newDescriptor);
	}

	/**
	 * Retrieve all Workloads in an SRD.
	 * @param rdd SRD from which to return workloads
	 * @return array of Workload.
	 * @throws ConfigException
	 */
	public static Workload[] getWklds(ResourceDomainDescriptor rdd)
							throws ConfigException
	{
		Stack result = new Stack();
		Workload wklds[] = config.readAllWklds();
        synchronized (config) {
            for (int i = 0; i < wklds.length; i++) {
                // Membership is decided by the domain passed in, applied to every stored workload.
                // Matches keep repository order because Stack iterates from bottom to top.
                if (rdd.hasWorkload(wklds[i])) {
                    result.push(wklds[i]);
                }
            }
        }
		return cloneWorkloadCollection(result);
	}

	/**
	 * Retrieve all Workloads attached to a PD.
	 * @param pd PD to return the workloads for.
	 * @return array of Workload.
	 * @throws ConfigException
	 */
	public static Workload[] getWklds(final PolicyDescriptor pd)
						throws ConfigException
	{
		Stack result = new Stack();
		Workload wklds[] = config.readAllWklds();
        synchronized (config) {
            for (int i = 0; i < wklds.length; i++) {
                if (wklds[i].getPolicyDescriptor(pd) != null) {
                    result.push(wklds[i]);
                }
            }
        }
		return cloneWorkloadCollection(result);
	}

	/**
	 * Retrieve all Workloads installed on a given host.
	 * @param hostname Nodename from which to return workloads
	 * @return array of Workload.
	 * @throws ConfigException
	 */
	public static Workload[] getWklds(String hostname)
							throws ConfigException
	{
		Stack result = new Stack();
		Workload wklds[] = config.readAllWklds();
		for (int i = 0; i < wklds.length; i++) {
			// hostname must not be null. Workloads with a null hostname never match.
			if (hostname.equals(wklds[i].getHostname())) {
				result.push(wklds[i]);
			}
		}
		return cloneWorkloadCollection(result);
	}

	/**
	 * Retrieve a single policy descriptor.
	 * @param name of the policy descriptor to return.
	 * @return policy descriptor.
	 * @throws ConfigException
	 */
	public static PolicyDescriptor getPD(String name)
						throws ConfigException
	{
		PolicyDescriptor result = null;
		PolicyDescriptor pds[] = config.readAllPDs();
		for (int i = 0; i < pds.length; i++) {
			// The first policy with the name wins. null means none; otherwise the result is a
			// clone.
			if (name.equals(pds[i].getName())) {
                synchronized (config) {
                    result = (PolicyDescriptor) pds[i].clone();
                }
				break;
			}
		}
		return result;
	}

	/**
	 * Retrieve a single policy descriptor.
	 * @param id of the policy descriptor to return.
	 * @return policy descriptor.
	 * @throws ConfigException
	 */
	public static PolicyDescriptor getPD(long id)
						throws ConfigException
	{
		PolicyDescriptor result = null;
		PolicyDescriptor pds[] = config.readAllPDs();
		for (int i = 0; i < pds.length; i++) {
			if (id == pds[i].getID()) {
                synchronized (config) {
                    result = (PolicyDescriptor) pds[i].clone();
                }
				break;
			}
		}
		return result;
	}

	/**
	 * Return requested RDD
     * @param rddName    name of the requested RDD
	 * @return the RDD requested or null if none.
	 * @throws ConfigException
	 */
	public static ResourceDomainDescriptor getRDD(String rddName)
						throws ConfigException
	{
		ResourceDomainDescriptor result = null;
		ResourceDomainDescriptor rdds[] = config.readAllRDDs();
		for (int i = 0; i < rdds.length; i++) {
			if (rddName.equals(rdds[i].getName())) {
                synchronized (config) {
                    result = (ResourceDomainDescriptor) rdds[i].clone();
                }
				break;
			}
		}
		return result;
	}

	/**
	 * Return requested RDD
     * @param rddId    ID of the requested RDD
	 * @return the RDD requested or null if none.
	 * @throws ConfigException
	 */
	public static ResourceDomainDescriptor getRDD(long rddId)
						throws ConfigException
	{
		ResourceDomainDescriptor result = null;
		ResourceDomainDescriptor rdds[] = config.readAllRDDs();
		for (int i = 0; i < rdds.length; i++) {
			if (rddId == rdds[i].getID()) {
                synchronized (config) {
                    result = (ResourceDomainDescriptor) rdds[i].clone();
                }
				break;
			}
		}
		return result;
	}

	/**
	 * Retrieve all RDDs in which a given Wkld exists.
	 * @param wkld to be found.
	 * @return array of RDD, zero length if none.
	 * @throws ConfigException
	 */
	public static ResourceDomainDescriptor[] getRDDs(final Workload wkld)
							throws ConfigException
	{
		Stack result = new Stack();
		ResourceDomainDescriptor rdds[] = config.readAllRDDs();
		for (int i = 0; i < rdds.length; i++) {
			if (rdds[i].hasWorkload(wkld)) {
				result.push(rdds[i]);
			}
		}
		return cloneRDDCollection(result);
	}

	/**
	 * Return requested Workload
     * @param wkldName    name of the requested Workload
	 * @return the Workload requested or null if none.
	 * @throws ConfigException
	 */
	public static Workload getWkld(String wkldName)
						throws ConfigException
	{
		Workload result = null;
		Workload wklds[] = config.readAllWklds();
		for (int i = 0; i < wklds.length; i++) {
			if (wkldName.equals(wklds[i].getName())) {
                synchronized (config) {
                    result = (Workload) wklds[i].clone();
                }
				break;
			}
		}
		return result;
	}

	/**
	 * Return requested
     * @param wkldId    ID of the requested Workload
	 * @return the Workload requested or null if none.
	 * @throws ConfigException
	 */
	public static Workload getWkld(long wkldId)
						throws ConfigException
	{
		Workload result = null;
		Workload wklds[] = config.readAllWklds();
		for (int i = 0; i < wklds.length; i++) {
			if (wkldId == wklds[i].getID()) {
                synchronized (config) {
                    result = (Workload) wklds[i].clone();
                }
				break;
			}
		}
		return result;
	}

	/**
	 * Return the container descriptor being occupied by given Wkld
     * @param wkldId    ID of the occupying Workload
	 * @return CD requested or null if none.
	 * @throws ConfigException
	 */
	public static ContainerDescriptor getCDforWkld(final long wkldId)
		throws ConfigException
	{
		final ResourceDomainDescriptor[] rdds = listRDDs();

		for ( int i=0; i<rdds.length; i++ )
		{
			final ContainerDescriptor cds[] = rdds[i].getContainerDescriptors();
			for ( int j=0; j<cds.length; j++ )
			{
				// Searches clones of the domains in sorted order and returns the first container
				// occupied by the workload.
				if (cds[j].getWkldID() == wkldId ) {
					return cds[j];
				}
			}
		}

		return null;
	}
	
    /**
     * Get all policy descriptors attached to a workload.
     * 
     * @param wkldId    id of the requested wkld
     * 
     * @return PolicyDescriptors requested, null if the wkldId cannot be found.
     * 
     * @throws ConfigException
     */
    public static PolicyDescriptor[] getPDforWkld (final long wkldId)
        throws ConfigException
    {
        final Workload[] wklds = listWklds();
        
        for (int i=0; i<wklds.length; i++) {
            // null means the ID is unknown, which is distinct from a workload with no policies.
            if (wklds[i].getID() == wkldId) {
                // located
                return wklds[i].getPolicyDescriptors();
            }
        }
        // not located
        return null;
    }

    /**
     * Create an edit session for manipulating the configuration.
     * 
     * @param ownerId uuid of the user (or process) making the changes.
     * @return unique session ID (SID) assigned to the editing session.
     * 
     * @throws ConfigException
     */
    public synchronized static long createEditSession(String ownerId)
                                throws ConfigException
    {
        // Acquires the single writer lock for ownerId and yields the SID every write must present.
        // Warnings left from the previous session are dropped here.
        long result = lock.lock(ownerId);
        config.notifyCreateEditSession(result);
        sessionWarnings.clear();
        return result;
    }

    /**
	 * End an edit session for manipulating the configuration.
	 * 
	 * If all went well with the editing, a deploy is done to register the changes
	 * with the wklds.
	 * 
	 * @return warnings encountered during deployment.
	 */
	public synchronized static String[] removeEditSession(final long sid)
                            throws ConfigException, NodeException
    {
        return removeEditSession(sid, true);
    }

    /**
	 * End an edit session for manipulating the configuration.
	 * 
	 * If all went well with the editing, a deploy is done to register the changes
     * with the wklds. However, not if deploy has been passed false.
	 * 
	 * @param sid editing session ID returned by createEditSession()
     * @param deploy true iFF you want to run 'deploy' when leaving session.
	 * @return warnings encountered during deployment.
	 */
	public synchronized static String[] removeEditSession(final long sid, final boolean deploy)
                            throws ConfigException, NodeException
	{
		checkSID(sid);

        // Ensure no wkld names are duplicated
        Workload[] wklds = listWklds();
        // Every ordered pair is compared, including a workload with itself, so isDuplicate must
        // report false for that self-comparison or no session could end with a workload stored. On
        // a clash the whole session is discarded and unlocked before the exception leaves.
        for (int i = 0; i < wklds.length; i++) {
            for (int j = 0; j < wklds.length; j++) {
                if (wklds[j].isDuplicate(wklds[i])) {
                    discardEditSession(sid);
                    throw new ConfigException
                        (MessageKey.REPOSITORY_DUP_WKLD
                            , new Object[]{wklds[j].getName(),
                            wklds[i].getName()});
                }
            }
        }
		try {
			// The parameter named deploy shadows the static redeploy queue, so the queue is always
			// reached as ConfigMediator.deploy here. Redeploy runs only when the caller asks for
			// it and at least one domain was queued. notifyRemoveEditSession commits the session
			// only after every queued redeploy has succeeded.
			if (deploy && (ConfigMediator.deploy.size() > 0)) {
	            doRedeploy(sid);
			}
            config.notifyRemoveEditSession();
		}
        catch (ConfigException e) {
            // discard the editSession if the redeploy or commit fails
            config.notifyDiscardEditSession();
            throw (e);
        }
        catch (NodeException e) {
            config.notifyDiscardEditSession();
            throw (e);
        }
		finally {
			// Runs on success and on every failure path, so the queue is emptied and the lock
			// released even when the commit throws. Warnings are not cleared here; they stay
			// readable until the next createEditSession clears them.
			ConfigMediator.deploy.clear();
			lock.unlock(sid);
		}

		// return the warnings to the caller
		return (String[])sessionWarnings.toArray(new String[sessionWarnings.size()]);
	}
	
    /**
	 * Re-enable configuration operations from potentially disparate lockers. 
	 * Stop all updates being tracked.
	 */
	public synchronized static void discardEditSession(final long sid)
			                       throws ConfigException
    {
        checkSID(sid);

        try {
            // The lock is released in finally even if the storage discard throws, so a failed
            // discard never leaves the configuration locked.
            config.notifyDiscardEditSession();
            ConfigMediator.deploy.clear();
        }
        finally {
            lock.unlock(sid);
        }
    }
	
	/**
	 * Removes passed descriptor.
	 * 
	 * Note: A policy cannot be removed if it is associated
	 * with a Workload.
	 * 
	 * @param descriptor the policy to be removed.
	 * @param sid editing session ID returned by createEditSession()
	 * 
	 * @throws ConfigException
	 */
	public static void remove(final PolicyDescriptor descriptor, final long sid)
						throws ConfigException
	{
        checkSID(sid);

        // Check for inUse before attempting remove
        final PolicyDescriptor pd = getPD(descriptor.getName());
        // A policy attached to any workload is refused before the existence check. Lookup is by
        // name, not ID.
        if (getWklds(pd).length > 0) {
            throw new ConfigException(MessageKey.REPOSITORY_ARG_POLICY2, new Object[] {descriptor.getName()});
        }

		if (pd != null) {
			config.removeDescriptor(descriptor);
		}
		else {
			throw new NameNotFoundException(descriptor.getName());
		}
	}

	/**
	 * Removes passed descriptor.
	 * 
	 * Note: A Shared Resource Domain cannot be removed if it is deployed
	 * 
	 * @param descriptor the SRD to be removed.
	 * @param sid editing session ID returned by createEditSession()
	 * 
	 * @throws ConfigException
	 */
	public static void remove(final ResourceDomainDescriptor descriptor, final long sid)
						throws ConfigException
	{
        checkSID(sid);

        // Check for deployment before attempting remove
        final ResourceDomainDescriptor rdd = getRDD(descriptor.getName());

        // The deployed flag of the stored copy decides, not the flag on the passed descriptor.
        if (rdd != null && rdd.isDeployed()) {
            throw new ConfigException(MessageKey.REPOSITORY_ARG_SRD1, new Object[] {descriptor.getName()});
        }

		if (rdd != null) {
			config.removeDescriptor(descriptor);
		}
		else {
			throw new NameNotFoundException(descriptor.getName());
		}
	}

	/**
	 * Removes passed Workload.
	 * 
	 * @param descriptor the workload to be removed.
	 * @param sid editing session ID returned by createEditSession()
	 * 
	 * @throws ConfigException
	 */
	public static void remove(final Workload descriptor, final long sid)
						throws ConfigException
	{
        checkSID(sid);

        final Workload wkld = getWkld(descriptor.getName());
		if (wkld != null) {
			config.removeDescriptor(descriptor);
		}
		else {
			throw new NameNotFoundException(descriptor.getName());
		}
    }
    
	/**************************************************************************
	 * Support for the *CLI* methods.
     * Since cli params are not OO, we must position cli attributes 
     * accordingly within the hierarchy of the cli object.
	 *************************************************************************/	

	/**
     * Assign #s to all negative CDIDs.
	 * @param rdd descriptor of a domain 
	 * @throws ConfigException
	 * @throws IllegalArgumentException
	 */
    private static void uniquifyCDIDs(final ResourceDomainDescriptor rdd)
                        throws ConfigException, IllegalArgumentException
    {
        final ContainerDescriptor[] cDs = rdd.getContainerDescriptors();
        for (int i = 0; i < cDs.length; i++)
        {
            long containerDID = cDs[i].getID();
            // A negative container ID marks a container that has no repository ID yet.
            // Non-negative IDs are kept unchanged.
            if (containerDID < 0) {
                // uniquify due to negative CDID
                synchronized (config) {
                    // The container leaves the domain while its ID changes. The finally block puts
                    // it back even if uniqueCDID throws. Holding the config monitor keeps other
                    // synchronized readers from seeing the domain with the container missing.
                    rdd.detachContainer(cDs[i]);
                    try {
                        cDs[i].assignID(config.uniqueCDID());              
                    }
                    finally {
                        rdd.attachContainer(cDs[i]);
                    }
	            }                               
            }
        }
    }

	/**
	 * Save the Policy, taking care to preserve the ID.
	 * @param pd      this policy
	 * @param sid     the session in which the changes should be made
     * @throws ConfigException 
     * @throws IllegalArgumentException
	 */
	public static void saveCLI(final PolicyDescriptor pd, final long sid)
		throws ConfigException, NodeException, ValidationException
    {
		checkSID(sid);
        checkName(LABEL_POLICY, pd.getName());

		// check if this is an update or insert by comparing name/ID
		final PolicyDescriptor findPD = getPD(pd.getName());
        if (findPD != null) {
			// match, assign the relevant ID
			pd.assignID(findPD.getID());
			// simulate 'save' to ensure no bad data
			validate(pd);
		}
		else {
			// no match, assign unused unique ID
			pd.assignID(config.uniquePDID());
		}
		// commit the update to repository
		config.putDescriptor(pd);

        // write out to nodemgrs if this policy is attached to deployed wkld
        redeploy(pd);
	}

	/**
	 * Save the SRD, taking care to preserve the ID.
	 * @param rdd     this SRD
	 * @param sid     the session in which the changes should be made
     * @throws ConfigException 
     * @throws IllegalArgumentException
	 */
	public static void saveCLI(final ResourceDomainDescriptor rdd, final long sid)
		throws ConfigException, NodeException, ValidationException
    {
		checkSID(sid);
        checkName(LABEL_SRD, rdd.getName());
        
		// check if this is an update or insert by comparing name
		final ResourceDomainDescriptor findRDD = getRDD(rdd.getName());
        if (findRDD == null) {
            // no match, assign unused unique ID
            rdd.assignID(config.uniqueRDDID());
            // Uniquify the CD ids
            uniquifyCDIDs(rdd);            
        }
        else {
            // match, assign the relevant ID
            rdd.assignID(findRDD.getID());
            // Uniquify the CD ids
            uniquifyCDIDs(rdd);
            // deployed flag dominates a re-check
            if (findRDD.isDeployed()) {
                rdd.markAsDeployed();
            }
            // simulate 'save' to ensure no bad data
            validate(rdd);
            // write out to nodemgrs if this SRD is deployed
            redeploy(rdd);
        }
        // commit the update to repository
		config.putDescriptor(rdd);
	}

    /**
	 * Save the Workload, taking care to preserve the ID.
	 * @param  wkld this Workload
	 * @param  sid the session in which the changes should be made
     * @throws IllegalArgumentException
     * @throws ConfigException
     * @throws ValidationException 
     * @throws NodeException 
	 * @return the saved workload.
	 */
	public static Workload saveCLI(final Workload wkld, final long sid)
		throws ConfigException, NodeException, ValidationException
    {
        return saveVseCLI(wkld, sid, false);
    }

    /**
	 * Save the Workload, taking care to preserve the ID.
	 * @param  wkld     this Workload
	 * @param  sid      the session in which the changes should be made
	 * @param  keepCurrentVseState  true iFF the passed workload's VSE state is kept
     * @throws IllegalArgumentException
     * @throws ConfigException
     * @throws ValidationException 
     * @throws NodeException 
	 * @return new version of workload, repl'ing VSE state
	 */
	public static Workload saveVseCLI(final Workload wkld,
                                      final long     sid,
                                      final boolean  keepCurrentVseState)
		throws ConfigException, NodeException, ValidationException
    {
		checkSID(sid);
        checkName(LABEL_WORKLOAD, wkld.getName());
        
		// check if this is an update or insert by comparing name
		final Workload findWkld = getWkld(wkld.getName());
        boolean deployed = false;

        if (findWkld == null) {
            // no match, assign unused unique ID
            wkld.assignID(config.uniqueWkldID());
        }
        else {

            // match, assign the relevant ID

            // preserve any existing virtualized state in the incoming wkld.
            deployed = isWorkloadDeployed(findWkld);
            if (keepCurrentVseState == false) {
                wkld.copyVmanState(findWkld);
            }
            wkld.assignID(findWkld.getID());

            // simulate 'save' to ensure no bad data
            validate(wkld);
        }

        // ensure duplicate detection of the resource never occurs
        checkDuplicateWorkload(wkld);

        // commit the update to repository
		config.putDescriptor(
            wkld
          );

        // write out to nodemgrs iFF this wkld is in a deployed domain
        if (deployed) {
            redeploy(wkld);
        }

		return wkld; // now has correct IDs
	}

	/**************************************************************************
	 * Support for GUI operations. Note that in particular SRD
	 * operations are very different from their CLI counterparts.
	 *************************************************************************/	

	/**
	 * Save the Policy identified by its name.
	 * @param descriptor this policy
	 * @param sId in which the changes are made
	 * @throws IllegalArgumentException
	 * @throws ConfigException
	 * @throws NodeException
	 * @throws ValidationException
	 */
	public static void save(final PolicyDescriptor descriptor, final long sId)
		throws ConfigException, NodeException, ValidationException
    {
		// ensure the args are valid if not throw an exception
		ConfigMediator.validate(descriptor);

		checkSID(sId);
		checkName(LABEL_POLICY, descriptor.getName());
		PolicyDescriptor compareTo = getPD(descriptor.getName());
        // The update is keyed by name, but the descriptor is stored with the ID it already
        // carries; no ID is reassigned here, unlike saveCLI.
        if (compareTo != null)
        {
			// commit the update to repository
			config.putDescriptor(descriptor);
            // write out to nodemgrs if this policy is attached to deployed wkld
            redeploy(descriptor);
		}
        else {
			throw new NameNotFoundException(descriptor.getName());
		}
	}

	/**
	 * Save the SRD identified by its name.
	 * @param descriptor this SRD
	 * @param sessionID in which the changes are made
	 * @throws IllegalArgumentException
	 * @throws ConfigException
	 * @throws NodeException
	 * @throws ValidationException
	 */
	public static void save(final ResourceDomainDescriptor descriptor, final long sessionID)
		throws ConfigException, NodeException, ValidationException
    {
		checkSID(sessionID);
		checkName(LABEL_SRD, descriptor.getName());
		ResourceDomainDescriptor compareTo = getRDD(descriptor.getName());
        if (compareTo != null) {
            uniquifyCDIDs(descriptor);

            // deployed flag dominates a re-check of save GUI
            if (compareTo.isDeployed()) {
                descriptor.markAsDeployed();
            }
            // ensure the args are valid if not throw an exception
            ConfigMediator.validate(descriptor);
            redeploy(descriptor);

			// commit the update to repository
			config.putDescriptor(descriptor);
		}
        else {
			throw new NameNotFoundException(descriptor.getName());
		}
	}

	/**
	 * Save another copy of the SRD without queueing a redeploy.
	 * @param descriptor this SRD
	 * @param sessionID in which the changes are made
	 * @throws IllegalArgumentException
	 * @throws ConfigException
	 */
	public static void saveNoRedeploy(
            final ResourceDomainDescriptor descriptor,
            final long sessionID)
		throws ConfigException
    {
		checkSID(sessionID);
		checkName(LABEL_SRD, descriptor.getName());
		ResourceDomainDescriptor compareTo = getRDD(descriptor.getName());
        // The stored copy is only used to confirm that the name exists. The deployed flag is
        // checked by assert alone, which runs only when assertions are enabled.
        if (compareTo != null) {

            // ignore compareTo, since descriptor is guaranteed to be deployed
            assert descriptor.isDeployed();

			// commit the update to repository
			config.putDescriptor(descriptor);
		}
        else {
			throw new NameNotFoundException(descriptor.getName());
		}
	}

	/**
	 * Save the Workload identified by its name.
	 * @param  wkld this Workload
	 * @param  sid the session in which the changes should be made
	 * @throws IllegalArgumentException
	 * @throws ConfigException
	 * @throws NodeException
	 * @throws ValidationException
	 */
	public static void save(final Workload wkld, final long sid)
		throws ConfigException, NodeException, ValidationException
    {
        // NB:  saveVse() preserves the stored VSE state
        saveVse(wkld, sid, false);
    }

    /**
	 * Save the Workload, taking care to preserve the ID.
	 * @throws ValidationException
     * @throws NodeException
     * @throws ConfigException
     * @throws IllegalArgumentException
	 */
	public static void saveVse(final Workload wkld,
                               final long     sid,
                               final boolean  keepCurrentVseState)
		throws ConfigException, NodeException, ValidationException
    {
		// Validation runs before the session check, so invalid input fails even with a bad SID.
		// The duplicate check then runs before the existence lookup.
		ConfigMediator.validate(wkld);

		checkSID(sid);
		checkName(LABEL_WORKLOAD, wkld.getName());

        checkDuplicateWorkload(wkld);
        
		// check if this is an update or insert by comparing name
		final Workload findWkld = getWkld(wkld.getName());
        if (findWkld != null)
        {
            // preserve any existing virtualized state in the incoming wkld.
            final boolean deployed = isWorkloadDeployed(findWkld);

            // With keepCurrentVseState false, the stored VSE state overwrites the incoming one.
            if (keepCurrentVseState == false) {
                wkld.copyVmanState(findWkld);
            }

			// commit the update to repository
			config.putDescriptor(wkld);

            if (deployed) {
                // ready 'redeploy to all NMgrs on this wkld
                redeploy(wkld);
            }
        }
        else {
			throw new NameNotFoundException(wkld.getName());
		}
	}

    /**
	 * Save the Workload, taking care to preserve the ID and throwing away
     * its VSE state in place with that of its caller.
	 */
	public static void saveOnly(final Workload wkld, final long sid)
                         throws ConfigException
    {
		checkSID(sid);
		checkName(LABEL_WORKLOAD, wkld.getName());

        checkDuplicateWorkload(wkld);
        
		// check if this is an update or insert by comparing name
		final Workload findWkld = getWkld(wkld.getName());
        if (findWkld != null) {
            // The stored VSE state always replaces the incoming one. Nothing is validated and no
            // redeploy is queued.
            wkld.copyVmanState(findWkld);
			// commit the update to repository
			config.putDescriptor(wkld);
        }
        else {
			throw new NameNotFoundException(wkld.getName());
		}
	}

	/**
	 * Save the policy as a new entity with an unused ID.
	 * @param descriptor   this policy
	 * @param sId in which the changes are made
	 * @throws ConfigException
	 */
	public static void saveAs(final PolicyDescriptor descriptor, final long sId)
						throws ConfigException
    {
		checkSID(sId);
		checkName("policy", descriptor.getName());

		PolicyDescriptor compareTo = getPD(descriptor.getName());
        if (compareTo == null) {
			// assign unused unique ID
			descriptor.assignID(config.uniquePDID());
			// save to repository
			config.putDescriptor(descriptor);
		}
        else {
			throw new NameExistsException(descriptor.getName());
		}
	}

	/**
	 * Save the SRD as a new entity with an unused ID.
	 * @param descriptor this SRD
	 * @param sessionID in which the changes are made
	 * @throws ConfigException
	 */
	public static void saveAs(
            final ResourceDomainDescriptor descriptor,
            final long sessionID)
		throws ConfigException
    {
		checkSID(sessionID);
		checkName(LABEL_SRD, descriptor.getName());
		ResourceDomainDescriptor compareTo = getRDD(descriptor.getName());
        if (compareTo == null) {
			// assign unused unique ID
			descriptor.assignID(config.uniqueRDDID());
            // uniquify the RDD CD IDs
            uniquifyCDIDs(descriptor);
			// commit the update to repository
			config.putDescriptor(descriptor);
		}
        else {
			throw new NameExistsException(descriptor.getName());
		}
	}

	/**
	 * Save the workload as a separate entity.
	 * @param wkld      a new workload to be saved in the repository
	 * @param sid in which the changes are to be made
	 * @throws ConfigException
	 */
	public static void saveAs(final Workload wkld, final long sid)
						throws ConfigException
    {
		checkSID(sid);
		checkName(LABEL_WORKLOAD, wkld.getName());

        checkDuplicateWorkload(wkld);
		final Workload compareTo = getWkld(wkld.getName());
        if (compareTo == null) {
			// assign unused unique ID
			wkld.assignID(config.uniqueWkldID());
			// save to repository
			config.putDescriptor(wkld);
		}
        else {
			throw new NameExistsException(wkld.getName());
		}
	}

	/**
	 * Change the name of a policy.
	 * 
	 * @param descriptor this policy
	 * @param newName the target name
	 * @throws ConfigException
	 * @throws NameExistsException
	 */
	public static void rename(final PolicyDescriptor descriptor, final String newName, final long sessionID)
				throws ConfigException
    {
		checkSID(sessionID);
		// Any SRDs using this must redeployed.
		// If those are redeployed they must get updated policies also, 
        // so redeploy Policy too...
		checkName("policy", newName);
        // Unlike the domain and workload renames, any existing policy with the target name is
        // rejected, including this policy itself.
        final PolicyDescriptor compareTo = getPD(newName);
        if (compareTo == null) {
			descriptor.rename(newName);
			// commit the update to repository
			config.putDescriptor(descriptor);
            // write out to nodemgrs iFF this policy is attached to deployed wkld
            redeploy(descriptor);
		}
        else {
			throw new NameExistsException(compareTo.getName());
		}
	}

	/**
	 * Rename an SRD.
	 * 
	 * @param descriptor   this SRD
	 * @param newName      the NEW name of this SRD
	 * @param sessionID    the exclusive ConfigExplorer editSession
     * @throws ConfigException if erred to do the rename
     * @throws NameExistsException if name is in use
	 */
	public static void rename(final ResourceDomainDescriptor descriptor,
                                final String newName,
                                final long sessionID)
				            throws ConfigException
    {
		checkSID(sessionID);
		checkName(LABEL_SRD, newName);
		ResourceDomainDescriptor compareTo = getRDD(newName);
        if (compareTo == null) {
			descriptor.rename(newName);
			// commit the update to repository
			config.putDescriptor(descriptor);
            // A name taken by another domain is rejected. Renaming a domain to its current name
            // matches its own ID and does nothing: no rename, no save, no redeploy.
            redeploy(descriptor);          
		}
        else if (compareTo.getID() != descriptor.getID()) {
			throw new NameExistsException(compareTo.getName());
		}
	}

    /**
     * Renames a workload, stores it and queues redeploys of the deployed domains holding it. A
     * name taken by a different workload is rejected. A name already held by this same workload
     * (same ID) is a silent no-op.
     */
    public static void rename(final Workload wkld, final String newName, final long sessionID)
                         throws ConfigException
    {
		checkSID(sessionID);
		checkName(LABEL_WORKLOAD, newName);
		final Workload compareTo = getWkld(newName);
        if (compareTo == null) {
			wkld.rename(newName);
			// commit the update to repository
			config.putDescriptor(wkld);
            redeploy(wkld);          
		}
        else if (compareTo.getID() != wkld.getID()) {
			throw new NameExistsException(compareTo.getName());
		}
	}
	
    /**
	 * Attach the passed policy to the passed
     * Workload and persist in the config mediator.
	 * @throws ValidationException
     * @throws NodeException
     * @throws ConfigException
     * @throws IllegalArgumentException
	 */	
	public static void attach(
            final PolicyDescriptor pd, final Workload wkld, final long sid)
                throws ConfigException, NodeException, ValidationException
    {
  		checkSID(sid);
        // The workload must already be stored under this name, or findWkld is null. The policy is
        // attached to a repository copy and persisted through save, which validates it and queues
        // redeploys.
        final Workload findWkld = getWkld(wkld.getName());
		synchronized (config) {
            findWkld.attachPolicy(pd);
        }
        save(findWkld, sid);
	}

	/**
	 * Detach the passed policy from the passed
     * Workload and persist in the config mediator.
	 * @throws ValidationException
     * @throws NodeException
     * @throws ConfigException
     * @throws IllegalArgumentException
	 */	
	public static Workload detach(
            final PolicyDescriptor pd, final Workload wkld, final long sid)
                throws ConfigException, NodeException, ValidationException
    {
		checkSID(sid);
        // Same precondition as attach. The updated copy is returned so the caller sees the stored
        // state rather than the workload it passed.
        final Workload findWkld = getWkld(wkld.getName()); 
		synchronized (config) {
            findWkld.detachPolicy(pd);
        }
		save(findWkld, sid);
        return findWkld;
	}

    /**
     * Issue deployment notification event.
     * @throws UnknownHostException
     */
    private static void sendDeployedEvent(
						final ResourceDomainDescriptor rdd,
						final String owner) 
				 		throws UnknownHostException
	{
		// The five fragments are sent in this order and together form one XML event document.
		// UnknownHostException propagates if the local host name cannot be resolved.
		final String EVENT_ID = "EV_SRD_DEPLOYED";
		final String DESCRIPT = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		final String SRBEGIN = "<event>";
		final String SRLABEL = "<labelTitle>gWLM SRD Deployment</labelTitle>";
		final String SRDESC  = "<sysLongDescription>The SRD, " + rdd.getName() +
							   ", was deployed: " + owner + ".</sysLongDescription>";
		final String SREND = "</event>";
		final String messages[] = { DESCRIPT, SRBEGIN, SRLABEL, SRDESC, SREND };
		
		
		final EventDispatcher dispatcher = 
				new EventDispatcher(InetAddress.getLocalHost().getHostName());
		
		dispatcher.send(new GwlmEvent(EVENT_ID, messages));
	}

	/**
	 * Deploy the SRD, cd-linking to passed workloads.
	 * @param descriptor 
	 * @param wklds needed for deployment
	 * @return result of the deployment
	 * @throws UnknownHostException 
     * @throws NodeException 
     * @throws ValidationException 
     * @throws Exception 
	 */
	public static DeployResult deploy(
						final ResourceDomainDescriptor descriptor,
						final Workload[] wklds,
						final long sid)
						throws UnknownHostException, NodeException, ValidationException, Exception
	{
		checkSID(sid);

		final ContainerDescriptor[] cds = descriptor.getContainerDescriptors();
		for (int i = 0; i < cds.length; i++)
		{
			for (int j = 0; j < wklds.length; j++)
			{
				// Only the first matching workload is linked to each container. It is saved with
				// keepCurrentVseState true, so its own VSE state, not the stored one, reaches the
				// repository to match what is deployed.
				if (  cds[i].isLinked(wklds[j]) ) {
					cds[i].link(wklds[j]);
					// Since this workload will be deployed, ensure the 
                    // repository has a copy that matches the deployment...
					saveVse(wklds[j], sid, true);
					break;
				}
			}
		}

        // simulate a deploy to ensure the RDD still validates
		validate(descriptor, wklds);
		
		final NodeMgrCollection nodes = new NodeMgrCollection();
		final DeployResult result = nodes.deploy(descriptor, wklds, sid);
		addWarnings(result.getWarnings());
		nodes.pushEventConfig(descriptor, EventStore.getEnabledEvents());
		nodes.pushLocalCache(descriptor, setLocalCacheProps());
		sendDeployedEvent(descriptor, lock.getCurrentOwner());
		return result;
	}

	/**
	 * Deploy the SRD with its stored workloads, ignoring any failure;
	 * the SRD is marked as deployed in the repository regardless.
	 */
	public static void forceDeploy(final ResourceDomainDescriptor descriptor, 
                                   long sid) throws ConfigException
	{
		try {
			deploy(descriptor, getWklds(descriptor), sid);
			// A deploy can queue redeploys of its own, because saveVse queues every deployed
			// domain holding a linked workload. These are dropped after a successful deploy so the
			// same domain is not redeployed again when the session ends.
			deploy.clear();
		} catch (Exception e) {
            // purposely ignored here
        }
        finally {
			// Runs even when deploy threw, so the stored domain is marked deployed whatever
			// happened on the nodes. The flag is read from the stored copy by ID, not from the
			// passed descriptor.
			ResourceDomainDescriptor rd = ConfigMediator.getRDD(descriptor.getID());
			if (!rd.isDeployed()) {
				rd.markAsDeployed();
				// commit changes in repository
				config.putDescriptor(rd);
			}
		}

	}
	
	/**
	 * Read the node cache settings from the CMS properties file.
	 */
	private static Properties setLocalCacheProps()
	{
		// DEFAULT VALUES
		final String cachesize = null;
		final String samples = null;
		
		final Properties props = new Properties();
		final PropertiesFile propsFile = 
				new PropertiesFile(Utils.getGwlmCMSProperties());
		
		// The default locals are always null, so the defaults are "20" for cachesize and "5" for
		// samples. The properties file is read on every call, and a new Properties object is
		// returned each time.
		final String _cachesize = 
				propsFile.getProperty("com.hp.gwlm.node.cachesize", 
									   cachesize == null ? "20" : cachesize);
		
		final String _samples = 
				propsFile.getProperty("com.hp.gwlm.node.samples", 
									   samples == null ? "5" : samples);
		
		props.setProperty("com.hp.gwlm.node.cachesize", _cachesize);
		props.setProperty("com.hp.gwlm.node.samples", _samples);
		
		return props;
	}
	
	/**
	 * Check whether deploy may be called successfully.
	 * 
	 * @param rdd the rdd to check for
     * @param wklds the workloads to use when testing
	 * @return String[] human-readable text relevant for deploy stopper 
     *
     * @throws ValidationException
	 */
    public static String[] validate(final ResourceDomainDescriptor rdd, final Workload[] wklds)
                            throws ValidationException
    {
        String[] result = null;
        try {
            final ValidateDeploy validator = new ValidateDeploy(rdd, wklds);
            result = validator.getWarnings();
        }
        catch (ValidationException vexc) {
            result = vexc.getWarnings();
            throw vexc;
        }
        finally {
            // save the warnings for return at session
            addWarnings(result);
        }
        return result;
    }

	/**
	 * Check whether the policy validates against all workloads using it.
	 * @param pd the policy to check for
	 * @return String[] human-readable text relevant for deploy stopper 
     *
     * @throws ValidationException
	 */
    static String[] validate(PolicyDescriptor pd)
                throws ValidationException
    {
        String[] warnings  = new String[0];
        String[] errors = new String[0];

        try {
            // PDFactory errors are collected rather than thrown, so the workload checks below
            // still run. All errors are reported together at the end.
            warnings = PDFactory.validate(pd);
        }
        catch (ValidationException ve) {
            warnings = ve.getWarnings();
            errors = ve.getErrors();
        }

        final Workload wklds[];

        // validate Workload combinations with the PD 
        try {
            wklds = ConfigMediator.getWklds(pd);
        } catch (ConfigException e) {
            throw new ValidationException(
                    Utils.getMessageText(MessageKey.REPOSITORY_VALIDATE, null), e);
        }
        for (int i=0; i < wklds.length; i++) {
            // A fresh workload carrying only the name, the ID and the policies stands in for the
            // stored one. The stored copy's entry for this policy is replaced by the candidate
            // with the same ID, so the domains are validated as if the policy were already saved.
            final Workload wkld  = new Workload(wklds[i].getName());
            wkld.assignID(wklds[i].getID());
            final PolicyDescriptor[] pds =  wklds[i].getPolicyDescriptors();
            for (int j=0; j< pds.length; j++) {
                if (pds[j].getID() == pd.getID() ) { 
                    // swap in the passed pd
                    pds[j] = pd;
                }
            }
            wkld.attachPolicy(pds);

            // create a mini validator to check domains
            String[] wkldWarnings = new String[0];
            try {
                wkldWarnings = validate(wkld);
            }
            catch (ConfigException e) {
                throw new ValidationException(
                        Utils.getMessageText(MessageKey.REPOSITORY_VALIDATE, null), e);
            }
            catch (ValidationException ve) {
                errors = concatArrays(errors, ve.getErrors());
                wkldWarnings = ve.getWarnings();
            } finally {
                warnings = concatArrays(warnings, wkldWarnings);
            }
        } // for i

        if (errors.length > 0) {
            throw new ValidationException(errors, warnings);
        }

        return warnings;
    }

	/**
	 * Check whether deploy may be called successfully.
	 * @param rdd to check for
	 * @return String[] human-readable text relevant for deploy stopper 
     *
     * @throws ConfigException
     * @throws ValidationException
	 */
    static String[] validate(final ResourceDomainDescriptor rdd)
                throws ValidationException, ConfigException
    {
        // only deployed domains are checked
        if (!rdd.isDeployed()) {
            return new String[0];
        }

        final Workload[] wklds;
        try {
            wklds = ConfigMediator.getWklds(rdd);
        } catch (ConfigException e) {
            throw new ValidationException(
                    Utils.getMessageText(MessageKey.REPOSITORY_VALIDATE, null), e);
        }
        return validate(rdd, wklds);
    }

	/**
	 * Check whether the workload validates in all deployed domains holding it.
	 * @param wkld the wkld to check for
	 * @return String[] human-readable text relevant for deploy stopper 
     *
     * @throws ValidationException
     * @throws ConfigException
	 */
    static String[] validate(final Workload wkld)
                throws ValidationException, ConfigException
    {
        String[] result = new String[0];
        String[] result2 = new String[0];
        final ResourceDomainDescriptor[] rdds;
        try {
            rdds = getRDDs(wkld);
        } catch (ConfigException e) {
            throw new ValidationException(
                    Utils.getMessageText(MessageKey.REPOSITORY_VALIDATE, null), e);
        }
        for (int i=0; i < rdds.length; i++) {
            if (rdds[i].isDeployed()) {
                // create new list of wkld, swapping in the passed wkld
                final Workload wklds[];
                try {
                    wklds = ConfigMediator.getWklds(rdds[i]);
                } catch (ConfigException e) {
                    throw new ValidationException(
                            Utils.getMessageText(MessageKey.REPOSITORY_VALIDATE, null), e);
                }
                for (int j=0; j < wklds.length; j++) {
                    // Matching is by ID, so the candidate workload is checked in place of its
                    // stored version within each deployed domain. Warnings from validate(rdd,
                    // wklds) have already been added to the session as well.
                    if (wklds[j].getID() == wkld.getID() ) {
                        wklds[j] = wkld;
                    }
                }

            	// create a mini validator to check wkld
                String[] rddResult  = new String[0];
                try {
                    // will throw VexE iFF any wkld fails deploy.
                    rddResult = validate(rdds[i], wklds);
                }
                catch (ValidationException ve) {
                    result2 = concatArrays(result2, ve.getErrors());
                    rddResult = ve.getWarnings();
                } finally {
                    result = concatArrays(result, rddResult);
                }

            }
        } // for i

        // Errors from all domains are gathered first, so one exception carries the errors and the
        // warnings of every domain.
        if (result2.length > 0) {
            throw new ValidationException(result2, result);
        }

        return result;
    }

    /**
     * Merge array1 & array2
     *
     * @param array1
     * @param array2 may be null
     * @return merged arrays w/o regard to duplicates.
     */
	static String[] concatArrays(String[] array1, String[] array2)
    {
        // array1 must not be null. When array2 is null or empty, array1 itself is returned, not a
        // copy. Example: {"a"} and {"b","c"} give {"a","b","c"}; duplicates are kept.
        if (array2 == null || array2.length <= 0) {
            return array1;
        }
        String[] array3 = new String[array1.length + array2.length];
        System.arraycopy(array1, 0, array3, 0, array1.length);
        System.arraycopy(array2, 0, array3, array1.length, array2.length);
        return array3;
    }

	/**
	 * Validate and deploy the SRD with its stored workloads.
	 * @param descriptor 
	 * @param sid 
	 * @return result of the deployment
     * @throws Exception
	 */
	public static DeployResult deploy(final ResourceDomainDescriptor descriptor,
                                      final long sid)
	                               throws UnknownHostException, NodeException, ValidationException, Exception
    {
        // check to see if can be deployed, throwing VexnE if won't.
        validate(descriptor);
        
		return deploy(descriptor, getWklds(descriptor), sid);
	}

	/**
	 * Issue undeployment notification event.
	 * @param rdd
	 * @param owner
	 * @throws UnknownHostException
	 */
	private static void sendUndeployEvent(final ResourceDomainDescriptor rdd,
										  final String owner) 
		 		throws UnknownHostException
	{
		final String EVENT_ID = "EV_SRD_UNDEPLOYED";
		final String DESCRIPT = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		final String SRBEGIN = "<event>";
		final String SRLABEL = "<labelTitle>gWLM SRD Undeployed</labelTitle>";
		final String SRDESC  = "<sysLongDescription>The SRD, " + rdd.getName() +
							   ", was undeployed: " + owner + ".</sysLongDescription>";
		final String SREND = "</event>";
		final String messages[] = { DESCRIPT, SRBEGIN, SRLABEL, SRDESC, SREND };
		
		
		final EventDispatcher dispatcher = 
				new EventDispatcher(InetAddress.getLocalHost().getHostName());
		
		dispatcher.send(new GwlmEvent(EVENT_ID, messages));		
	}

	/**
	 * Undeploy the SRD with the passed workloads.
	 * @param rdd 
	 * @param wklds workloads of the domain
	 * @throws UnknownHostException 
     * @throws NodeException 
     * @throws Exception 
	 */
	public static void undeploy(final ResourceDomainDescriptor rdd,
                                final Workload[] wklds,
                                final long sid)
                            throws UnknownHostException, NodeException, Exception
	{
		checkSID(sid);

		final NodeMgrCollection nodes = new NodeMgrCollection();
		// The repository's deployed flag is not changed here; forceUndeploy does that.
		nodes.unDeploy(rdd, wklds, sid);

		sendUndeployEvent(rdd, lock.getCurrentOwner());
	}

    /**
	 * Undeploy the SRD with its stored workloads.
	 * @param descriptor 
	 * @throws UnknownHostException 
     * @throws NodeException 
     * @throws Exception 
	 */
	public static void undeploy(final ResourceDomainDescriptor descriptor,
                                final long sid)
                            throws UnknownHostException, NodeException, Exception
    {
		undeploy(descriptor, getWklds(descriptor), sid);
	}

    /**
	 * Undeploy the SRD, ignoring any failure;
	 * the SRD is marked as undeployed in the repository regardless.
	 */
	public static void forceUndeploy(final ResourceDomainDescriptor descriptor, 
                                   long sid) throws ConfigException
	{
		try {
			undeploy(descriptor, sid);
            deploy.clear();
		} catch (Exception e) {
            // purposely ignored here
        }
        finally {
			// Mirrors forceDeploy: the stored copy is marked undeployed whether or not the node
			// managers were reached.
			ResourceDomainDescriptor rd = ConfigMediator.getRDD(descriptor.getID());
			if (rd.isDeployed()) {
				rd.markAsUndeployed();
				// commit changes in repository
				config.putDescriptor(rd);
			}
		}

	}
	
	/**
	 * list all policies
	 * 
	 * @throws ConfigException
	 */
	public static PolicyDescriptor[] listPDs() throws ConfigException
	{
		PolicyDescriptor descriptors[] = config.readAllPDs();
		PolicyDescriptor result[] = new PolicyDescriptor[descriptors.length];
        synchronized (config) {
            for (int i = 0; i < descriptors.length; i++) {
                result[i] = (PolicyDescriptor) descriptors[i].clone();
            }
        }
		// Elements must be Comparable, or Arrays.sort throws ClassCastException. The same holds
		// for the other list methods.
		Arrays.sort(result);
		return result;
	}

	/**
	 * list all RDDs
	 * 
	 * @return ResourceDomainDescriptor[]
	 */
	public static ResourceDomainDescriptor[] listRDDs()
	                       throws ConfigException
	{
		ResourceDomainDescriptor descriptors[] = config.readAllRDDs();
		ResourceDomainDescriptor result[] = new ResourceDomainDescriptor[descriptors.length];
        synchronized (config) {
            for (int i = 0; i < descriptors.length; i++) {
                result[i] = (ResourceDomainDescriptor) descriptors[i].clone();
            }
        }
		Arrays.sort(result);
		return result;
	}

	/**
	 * list all Workloads
	 * 
	 * @return Workload[]
	 */
	public static Workload[] listWklds()
	                       throws ConfigException
	{
		Workload descriptors[] = config.readAllWklds();
		Workload result[] = new Workload[descriptors.length];
        synchronized (config) {
            for (int i = 0; i < descriptors.length; i++) {
                result[i] = (Workload) descriptors[i].clone();
            }
        }
		Arrays.sort(result);
		return result;
	}

	/**
	 * list all Workloads which are part of a deployed domain.
	 * @return Workload[] sorted collection of deployed wkld
     * @throws ConfigException
	 */
	public static Workload[] listActiveWklds()
	                       throws ConfigException
	{
		final Stack wkldList = new Stack();	
		final Workload[] wklds = config.readAllWklds();
		final ResourceDomainDescriptor[] rdds = config.readAllRDDs();
		for (int i = 0; i < wklds.length; i++) {
			for (int j = 0; j < rdds.length; j++) {
				// The break adds each workload at most once, even when several deployed domains
				// hold it.
				if (  rdds[j].isDeployed() && rdds[j].hasWorkload(wklds[i]) ) {
					wkldList.push(wklds[i]);
					break;
				}
			}
		}
		final Workload[] result = cloneWorkloadCollection(wkldList);

		Arrays.sort(result);
		return result;
	}

	/**
	 * Retrieve any deployed SRDs holding a sibling of the
	 * passed container.
	 * 
	 * @param container OS whose siblings we want to find
	 * @return an array of ResourceDomainDescriptor[], null on error
	 */
	public static ResourceDomainDescriptor[] findFamilyRDD(
            final ContainerDescriptor container)
    {
		final ResourceDomainDescriptor allDescriptors[];
		try {
			allDescriptors = listRDDs();
		}
        catch (Exception e) {
			// null signals a read failure and is distinct from an empty array, which means no
			// sibling was found.
			return null;
		}
		return findFamilyRDD(allDescriptors, container);
	}

	/**
	 * Retrieve any deployed SRDs among the passed rdds
	 * holding a sibling of the passed container.
	 *
	 * @param rdds[]    a number of RDDs to search
	 * @param container OS whose siblings we want to find
	 *
	 * @return an array of ResourceDomainDescriptor[]
	 */
	static ResourceDomainDescriptor[] findFamilyRDD(
            final ResourceDomainDescriptor[] rdds,
            final ContainerDescriptor container)
    {
		final ArrayList result = new ArrayList();

		if (    rdds == null
             || container == null )
        {
			return null;
		}

		assert( container.getType() != null );
		assert( container.getParentId() != null );
		assert( container.getHostName() != null );
		for (int i = 0; i < rdds.length; i++) {

			final ResourceDomainDescriptor rdd = rdds[i];
			if (!rdd.isDeployed()) {
				continue;
			}

			final ContainerDescriptor[] containers = rdd.getContainerDescriptors();

			assert( containers != null );

            // There's got to be at least ONE container.
			assert( containers.length > 0 );

			// search for a sibling in current rdd
			final int container_pos = 0;
			// The search starts at index 0, so every container of the domain is considered. A
			// negative index means the domain holds no sibling.
			if ( CdUtils.findNextSiblingIndex(container, container_pos, containers) < 0 )  {
				// no sibling here, go to next rdd
				continue;
			}

			// sibling of our arg lives in this deployed rdd
			result.add(rdd);
		} // all ligit rdds

		return ResourceDomainDescriptor.toArray(result);
	}

    /**
     * Finds a deployed resource domain in which a container has the given hostname.
     * @param hostName
     * @return resource domain or null if no such RDD
     */
    public static ResourceDomainDescriptor findContainingRDD(String hostName)
    {
        final ResourceDomainDescriptor[] rdds;
        try {
            rdds = listRDDs();
        } catch (Exception e) {
            return null;
        }
        // sanity check for return
        if (rdds == null) return null;
        
        for (int i = 0; i < rdds.length; i++) {
            // Returns the first match in sorted domain order; undeployed domains are skipped.
            if (rdds[i].isDeployed() && rdds[i].hasHost(hostName)) {
                return rdds[i];
            }
        }
        return null;
    }

    /**
	 * Link the passed OS to the first of the passed workloads
	 * it is conjoined with.
	 * 
	 * @param os the OS object to be linked
	 * @param wkldArray the array of possible workloads
	 */
	public static void link(final ContainerDescriptor os, final Workload[] wkldArray)
    {
		// only try linking if it's conjoinable
        if (!os.isConjoinable()) {
			return;
		}

		// find the first one that it joins to, and link it
        for (int i=0; i < wkldArray.length; i++) {
            if (!os.isConjoined(wkldArray[i])) {
                continue;
            }
            os.link(wkldArray[i]);
            assert (os.isConjoined(wkldArray[i]));
            break;
        }
	}

	/**
	 * Link this standalone OS to the workloads that
	 * are managing it, if there is a match.
	 * 
	 * @param os the OS object
	 */
	public static void linkWorkload(final ContainerDescriptor os)
							throws ConfigException
	{
        link(os, listWklds());
	}

	private static void logInfo(MessageKey msg, Object[] args)
	{
		Log.info(Utils.getMessageText(msg, args));
	}

	/*
	 * Log the message text for the passed key and throwable as severe.
	 */
	private static void logError(MessageKey msg, Throwable throwable)
	{
		// The throwable is passed as the message argument, so its string form appears in the
		// logged text.
		Log.severe(Utils.getMessageText(msg, new Object[]{throwable}));
	}
	
	/**
	 * Adds warnings to sessionWarnings list.
	 */
	private static void addWarnings(String[] warnings) 
	{
        if (null == warnings) {
            return;
        }
		// Warnings are appended in arrival order and duplicates are kept. A null array adds
		// nothing.
		for (int i = 0; i < warnings.length; i++) {
			ConfigMediator.sessionWarnings.add(warnings[i]);
		}	
	}

	private static Workload[] cloneWorkloadCollection(Collection descriptors)
	{
		int i = 0;
		final Workload[] result = new Workload[descriptors.size()];
        // The result array has the collection's size, and the clones follow its iteration order.
        synchronized (config) {
            final Iterator iterator = descriptors.iterator();
            while (iterator.hasNext()) {
                result[i] = (Workload) ((Workload) iterator.next()).clone();
                i++;
            }
        }
		return result;
	}

	private static ResourceDomainDescriptor[] cloneRDDCollection(Collection descriptors)
	{
		int i = 0;
		final ResourceDomainDescriptor[] result =
		    new ResourceDomainDescriptor[descriptors.size()];
        synchronized (config) {
            final Iterator iterator = descriptors.iterator();
            while (iterator.hasNext()) {
                result[i] = (ResourceDomainDescriptor) ((ResourceDomainDescriptor) iterator.next()).clone();
                i++;
            }
        }
		return result;
	}
}
