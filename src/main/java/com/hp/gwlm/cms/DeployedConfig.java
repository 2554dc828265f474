package com.hp.gwlm.cms;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;
import com.hp.gwlm.util.WatchDog;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * Implementation of DeployedConfigMgr
 */
public class DeployedConfig extends GwlmCmsRemoteObject
    implements DeployedConfigMgr
{
    // Handle in the persistent store
    private long sessionId;

    private InetAddress node;
    
    // How long to wait before deciding that the client isn't
    // responding.
    private static long timeout = 2 * 60 * 1000;
    private WatchDog watchdog;
    
    // Set by updateDB() when the configuration was saved. When the lock
    // is released, the edit session is then removed instead of discarded.
    private boolean dbNeedsUpdate;
    
    // For unit tests
    static void setTimeoutForUnitTest(long n) {
        timeout = n;
    }
    
    static long getTimeout() {
        return timeout;
    }
    
    public DeployedConfig()
        throws RemoteException
    {
    }

    /**
     * Lock the CMS in preparation for a compare operation. That is, create
     * an edit session and return its ID.
     * 
     * @param node the node we're talking to.
     * 
     * @return the ID of the new edit session
     * 
     * @throws ConfigException if we failed to get the handle from the
     *         persistent config.
     */
    synchronized public long acquireLock(InetAddress node)
    throws ConfigException
    {
        // Replaces sessionId; the client must pass this value to every later call or validateId
        // rejects it.
        sessionId = ConfigMediator.createEditSession(
            Utils.getMessageText(MessageKey.SRD_CONFIG_LOCK_BY_AGENT, new Object[]{node}));
        // If the client never calls releaseLock, the watchdog releases the lock on its own thread
        // after the timeout.
        watchdog = new WatchDog(
            new Runnable()
            {
                public void run()
                {
                    doReleaseLock();
                }
            },
            DeployedConfig.timeout);
        this.node = node;
        // Reset here so a fresh session starts by discarding, until updateDB saves something.
        dbNeedsUpdate = false;
        return sessionId;
    }
    
    /**
     * Return a deployed RDD that contains the given node.
     *
     * @param clientSessionId the session ID returned from acquireLock().
     *
     * @param cmsSessionId the ID of the RDD to check first.
     * 
     * @param node the address of the node to look for
     *
     * @return the descriptor of a deployed RDD that contains the node,
     *         or null if there is none.
     */
    synchronized public ResourceDomainDescriptor getDeployedRDD(
        long   clientSessionId,
        long   cmsSessionId,
        InetAddress node)
    {
        // Checks cmsSessionId first, then falls back to scanning every RDD. Any exception is
        // logged and reported as null.
        validateId(clientSessionId);
        try
        {
            ResourceDomainDescriptor rdd =
                ConfigMediator.getRDD(cmsSessionId);
            if (rdd != null &&
                rdd.isDeployed() &&
                containsAddress(rdd, node))
            {
                return rdd;
            }

            // Might be a different RDD. Check all the RDDs
            ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
            for (int i = 0; i < rdds.length; i++)
            {
                if (rdds[i].isDeployed() &&
                    containsAddress(rdds[i], node))
                {
                    return rdds[i];
                }
            }
            
            return null;
        }
        catch (Exception e)
        {
            Log.log(Level.FINE, e);
        }
        return null;
    }

    /**
     * Gets the workloads for the given RDD, so we don't have to send
     * across the entire RDD.
     *
     * @param clientSessionId the session ID returned from acquireLock().
     *
     * @param cmsSessionId the ID of the RDD.
     */
    synchronized public Workload[] getWorkloads(
        long clientSessionId, long cmsSessionId)
    {
        validateId(clientSessionId);
        try
        {
            // rdd may represent a non-existent RDD. Not a bug.
            ResourceDomainDescriptor rdd =
                    ConfigMediator.getRDD(cmsSessionId);
            assert rdd == null || rdd.isDeployed();
            return ConfigMediator.getWklds(rdd);
        }
        catch (Exception e)
        {
            Log.log(Level.FINE, e);
        }
        // On any failure, returns an empty array rather than null.
        return new Workload[0];
    }

    // Close the edit session: remove it if the database was updated,
    // otherwise discard it. Then stop the watchdog.
    synchronized private void doReleaseLock()
    {
        try
        {
            // 0 means no session is held, so a second release does nothing to the store.
            if (sessionId != 0)
            {
                if (dbNeedsUpdate)
                {
                    ConfigMediator.removeEditSession(sessionId);
                }
                else
                {
                    ConfigMediator.discardEditSession(sessionId);
                }
            }
        }
        catch (Exception ex)
        {
            Log.log(Level.FINE, ex);
        }
        finally
        {
            // Cleared even if closing the session throws, so later calls with the old ID fail
            // validateId.
            sessionId = 0;
            node = null;
        }
        if (watchdog != null)
        {
            watchdog.destruct();
            watchdog = null;
        }
    }
    
    /**
     * Releases the lock, closing the edit session.
     *
     * @param clientSessionId the session ID returned from acquireLock().
     */
    synchronized public void releaseLock(long clientSessionId)
    {
        validateId(clientSessionId);
        doReleaseLock();
    }

    /**
     * Update the native IDs of the deployed RDD's containers from the
     * agent's RDD descriptor.
     * 
     * @param id the session ID returned from acquireLock().
     * @param rdd the updated ResourceDomaindescriptor
     */
    synchronized public void updateDB(long id, ResourceDomainDescriptor rdd)
    throws ConfigException
    {
        // The agent RDD must have the same number of containers as the deployed CMS RDD, and every
        // CMS container ID must appear in it. Otherwise ConfigException is thrown.
        validateId(id);
        ResourceDomainDescriptor cmsRDD =
            ConfigMediator.getRDD(rdd.getID());        
        if (cmsRDD == null || !cmsRDD.isDeployed())
        {
            throw new ConfigException(MessageKey.SRD_AGENT_CMS_MISMATCH,
                                      new Object[]{node});
        }        
        boolean dirty = false;

        ContainerDescriptor[] cmsCDs = cmsRDD.getContainerDescriptors();
        ContainerDescriptor[] agentCDs = rdd.getContainerDescriptors();

        if (agentCDs.length != cmsCDs.length)
        {
            throw new ConfigException(MessageKey.SRD_AGENT_CMS_MISMATCH,
                                      new Object[]{node});
        }
        for (int j = 0; j < cmsCDs.length; j++)
        {
            int k;
            for (k = 0; k < agentCDs.length; k++)
            {
                if (agentCDs[k].getID() == cmsCDs[j].getID())
                {
                    String cmsNativeId = cmsCDs[j].getNativeId();
                    String agentId = agentCDs[k].getNativeId();
                    // Only the native ID is taken from the agent. Every other field of the CMS
                    // descriptor is kept.
                    if (!cmsNativeId.equals(agentId))
                    {
                        dirty = true;
                        cmsCDs[j] =
                            new ContainerDescriptor(cmsCDs[j],
                                cmsCDs[j].getID(),
                                cmsCDs[j].getName(),
                                agentId);
                    }
                    break;
                }
            }

            if (k == agentCDs.length)
            {
                throw new ConfigException(MessageKey.SRD_AGENT_CMS_MISMATCH,
                                          new Object[]{node});
            }
        }
                    
        // Saves only when some native ID changed, keeping the RDD's timestamp.
        if (dirty)
        {
            ConfigMediator.saveNoRedeploy(
                new ResourceDomainDescriptor(cmsRDD, cmsCDs,
                                             cmsRDD.getTimeStamp()), id);
            dbNeedsUpdate = true;
        }
    }
    
    /**
     * Resolves each host name of the RDD and compares the result to the node. A name that fails to
     * resolve is logged and skipped.
     */
    private boolean containsAddress(ResourceDomainDescriptor rdd,
                                    InetAddress node)
    {
        String[] hostNames = rdd.getAllHosts();
        for (int k = 0; k < hostNames.length; k++)
        {
            try
            {
                InetAddress hostAddress = InetAddress.getByName(hostNames[k]);
                if (hostAddress.equals(node))
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                Log.severe(hostNames[k] + ": " + Utils.exceptionToMsg(e));
            }
        }
        return false;
    }
    
    /**
     * Rejects every ID while no session is held (sessionId == 0).
     */
    private void validateId(long id)
    {
        if (sessionId == 0 || id != sessionId)
        {
            throw new IllegalArgumentException(
                "Invalid sessionId: " + id);
        }
    }
}
