/*
 * Routes monitoring requests to a remote monitoring manager, and deploy, undeploy and
 * configuration pushes to the per-host node managers of a resource domain. The monitoring manager
 * is looked up once at construction. After a remote failure, several methods look it up again, and
 * the start requests then retry once. Deploy, undeploy and cache pushes walk the domain's hosts in
 * order, take each node manager from a shared cache, and stop at the first host that succeeds.
 * Event pushes go to every host. A remote failure evicts that host's cached entry by its resolved
 * IP address. Successful deploys and undeploys store the descriptor with the caller's version
 * through ConfigMediator.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.cms.DataCollection;
import com.hp.gwlm.cms.MonitoringMgr;
import com.hp.gwlm.cms.NodeMgrCache;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DeployResult;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.logging.Level;

public class NodeMgrCollection {

    /**
     * Node managers are fetched from this cache by compartment name and removed by resolved IP
     * address after a RemoteException, so the next fetch for that host can obtain a fresh
     * reference.
     */
    private NodeMgrCache nodes = new NodeMgrCache();
    /**
     * Reassigned by retryLookup, so each call below uses whatever reference the most recent
     * successful lookup stored.
     */
    private MonitoringMgr monitoringMgr;

    public NodeMgrCollection() throws ConfigException, RemoteException {
        try {
            monitoringMgr = (MonitoringMgr)
                Security.lookup("GWLMMonitoringMgr",
                                new CmsPort());
        } catch (Exception e) {
            // Any failure of the first lookup, remote or not, is reported as a ConfigException
            // with the monitoring-manager key, and the original exception is not attached.
            throw new ConfigException(MessageKey.REPOSITORY_MONITOR_MGR_ERROR);
        }
    }

    // Attempts to re-establish lookup of MonitoringMgr.  If fails, 
    // returns false, otherwise; true.
    private synchronized boolean retryLookup() {
        try {
            // The field changes only if the lookup returns, so a failed retry leaves the previous
            // reference in place.
            monitoringMgr = (MonitoringMgr)
                Security.lookup("GWLMMonitoringMgr", 
                                new CmsPort());
        } catch (Exception e) {
            Log.log(Level.FINEST, e);
            return false;
        }
        return true;
    }

    /**
     * Asks the MonitoringMgr to start monitoring for the data
     * specified in the DataCollection.
     */
    public void startMonitoring(DataCollection dc)
        throws ConfigException, RemoteException {
        
        // Only a RemoteException triggers a new lookup and a single repeat of the call. If the
        // repeated call also fails remotely, that second RemoteException reaches the caller.
        try {
            monitoringMgr.startMonitoring(dc);
        } catch (RemoteException re) {
            Log.log(Level.FINEST, re);
            if (!retryLookup()) {
                throw new ConfigException(MessageKey.REPOSITORY_MONITOR_MGR_ERROR);
            }
            monitoringMgr.startMonitoring(dc);
        }
    }

    public void startMonitoring(ResourceDomainDescriptor rdd, DataCollection dc)
        throws UnknownHostException, Exception {
        try {
            // Same retry-once pattern as the single-argument form, with the resource domain passed
            // along.
            monitoringMgr.startMonitoring(rdd, dc);
        } catch (RemoteException re) {
            Log.log(Level.FINEST, re);
            if (!retryLookup()) {
                throw new ConfigException(MessageKey.REPOSITORY_MONITOR_MGR_ERROR);
            }
            monitoringMgr.startMonitoring(rdd, dc);
        }
    }
    
    /**
     * Asks the MonitoringMgr to stop monitoring for the data
     * specified in the DataCollection.
     */
    public void stopMonitoring(DataCollection dc) {
        try {
            // A remote failure is logged and the reference refreshed, but the stop request is not
            // reissued and the caller sees no error.
            monitoringMgr.stopMonitoring(dc);
        } catch (RemoteException re) {
            Log.log(Level.FINEST, re);
            retryLookup();
        }
    }
    
    public void restart(ResourceDomainDescriptor rdd) {
        try {
            // Like stopMonitoring, the restart is not repeated after the lookup is refreshed.
            monitoringMgr.restart(rdd);
        } catch (RemoteException re) {
            Log.log(Level.FINEST, re);
            retryLookup();
        }
    }

    synchronized DeployResult redeploy(ResourceDomainDescriptor rdd,
                                       Workload[] wklds, long version)
        throws IllegalArgumentException, UnknownHostException,
        NodeException, Exception {
        // Undeploys with the retry flag set, then deploys under the same version. If the domain is
        // not marked deployed, the undeploy step returns at once and this acts as a plain deploy.
        // If the undeploy throws, no deploy is attempted.
        doUndeploy(rdd, wklds, version, true);
        return doDeploy(rdd, wklds, version);
    }

    private void checkAgentVersions(ResourceDomainDescriptor rdd)
        throws Exception {
        // Runs over all hosts before any deploy call is made, so a failure here aborts the deploy
        // with nothing changed.
        new NodeMgrs(rdd.getAllHosts()).checkAgentVersions(rdd.getName());
    }

    /**
     * Tries each host in turn until one node manager accepts the deploy, then records the returned
     * descriptor under the given version and returns that host's result.
     */
    private DeployResult doDeploy(ResourceDomainDescriptor rdd,
                                  Workload[] wklds, long version)
        throws IllegalArgumentException, UnknownHostException,
        NodeException, Exception {
        DeployResult result = null;
        String[] compartments = rdd.getAllHosts();
        int i;
        // A domain without hosts cannot be deployed, so the caller gets an
        // IllegalArgumentException rather than a null result.
        if (compartments.length == 0) {
            String msg = 
                "The ResourceDomainDescriptor " +
                rdd.toString() + " does not have compartments.";
            throw new IllegalArgumentException(msg);
        }

        // Captured before any host is contacted, so the rollback below depends on the state before
        // this attempt, not on marks set during it.
        boolean isAlreadyDeployed = rdd.isDeployed();

        // Runs before any remote call; the created object is not kept.
        new ValidateDeployCompatibility(rdd, wklds);

        checkAgentVersions(rdd);

        NodeMgr localNodeMgr = null;
        Exception catchException = null;
        for (i = 0; i < compartments.length; i++) {
            NodeMgr nodeMgr;
            try {
                // A host whose node manager cannot be fetched is skipped, and its exception is
                // kept in case no later host succeeds.
                nodeMgr = nodes.getRemoteNode(compartments[i]);
            } catch (Exception e) {
                catchException = e;
                continue;
            }
            try {
                result = nodeMgr.deploy(rdd, wklds);
                // Both the submitted descriptor and the one returned by the node are marked
                // deployed before the returned one is stored.
                rdd.markAsDeployed();
                ResourceDomainDescriptor deployedRdd = result.getRDD();
                deployedRdd.markAsDeployed();
                ContainerDescriptor[] deployedCds =
                    deployedRdd.getContainerDescriptors();
                int j;
                for(j = 0; j < deployedCds.length; j++) {
                    deployedCds[j].detachPolicy
                        (deployedCds[j].getPolicyDescriptors());
                }
                // copy the sizes of the matching submitted container
                // descriptors onto the deployed ones.
                for(j = 0; j < deployedCds.length; j++) {
                    // Container descriptors are matched through rdd.getContainerDescriptor;
                    // deployed ones with no match keep their own size.
                    ContainerDescriptor cd = rdd.getContainerDescriptor
                        (deployedCds[j]);
                    if(cd != null) {
                        deployedCds[j].updateSize(cd.getSize());
                    }
                }

                // The stored copy is the node's returned descriptor, not the one the caller
                // submitted.
                ConfigMediator.putDescriptor(deployedRdd, version);
            } catch (NodeException ne) {
                catchException = ne;
                Log.log(Level.SEVERE, ne);
                continue;
            } catch (ValidationException ve) {
                // Validation failures are rethrown at once, without trying the remaining hosts.
                throw ve;
            } catch (RemoteException re) {
                catchException = re;
                Log.log(Level.SEVERE, re);
                // remove all references to the NodeMgr
                try {
                    // If the host name does not resolve, the cached entry stays and only a warning
                    // is logged.
                    String host =
                        InetAddress.getByName(compartments[i]).
                        getHostAddress();
                    nodes.remove(host);
                } catch (UnknownHostException uhe) {
                    Log.log(Level.WARNING, uhe);
                }
                continue;
            } catch (Exception e) {
                // set condition so we drop out of loop
                catchException = e;
                // if rdd was not deployed before, force an undeploy
                if(!isAlreadyDeployed) {
                    rdd.markAsUndeployed();
                    nodeMgr.unDeploy(rdd, false);
                }
                // force i to length so the exception is rethrown below
                i = compartments.length;
            }
            // Reached after a successful deploy, or after the generic catch, whose forced index
            // then makes the check below throw.
            break;
        }

        // ...we looped through all compartments trying to find one,
        // which succeeded; no such luck; rethrow exception
        if (i == compartments.length) {
            // Example: hosts [a, b], where a throws NodeException and b throws RemoteException.
            // The loop ends with i == 2, and b's RemoteException, the last one kept, is thrown.
            throw catchException;
        }

        return result;
    }
    
    synchronized DeployResult deploy(ResourceDomainDescriptor rdd,
                                     Workload[] wklds,
                                     long version)
        throws IllegalArgumentException, UnknownHostException, NodeException,
               Exception {
        // Plain deploy with no undeploy first; serialized with the other synchronized operations
        // on this instance.
        return doDeploy(rdd, wklds, version);
    }

    /**
     * Returns false without contacting any node if the domain is not marked deployed or has no
     * hosts. Returns true once one host's node manager completes the undeploy; retry is passed
     * through to that node.
     */
    private boolean doUndeploy(ResourceDomainDescriptor rdd, Workload[] wklds,
                               long version, boolean retry)
        throws UnknownHostException, NodeException, Exception {

        if (!rdd.isDeployed()) {
            return false;
        }

        String[] compartments = rdd.getAllHosts();

        if (compartments.length == 0) {
            return false;
        }

        NodeMgr localNodeMgr = null;
        Exception catchException = null;
        int i;
        for (i = 0; i < compartments.length; i++) {
            NodeMgr nodeMgr;
            try {
                nodeMgr = nodes.getRemoteNode(compartments[i]);
            } catch (Exception e) {
                catchException = e;
                continue;
            }
            try {
                nodeMgr.unDeploy(rdd, retry);
                rdd.markAsUndeployed();
                // The descriptor is stored only after a node has undeployed it, with its mark
                // already cleared.
                ConfigMediator.putDescriptor(rdd, version);
            } catch (NodeException ne) {
                catchException = ne;
            Log.log(Level.SEVERE, ne);
                continue;
            } catch (RemoteException re) {
            Log.log(Level.SEVERE, re);
            catchException = re;
            // remove all references to the NodeMgr
            try {
                String host =
                    InetAddress.getByName(compartments[i]).
                    getHostAddress();
                nodes.remove(host);
            } catch (UnknownHostException uhe) {
                Log.log(Level.WARNING, uhe);
            }
            continue;
            } catch (Exception e) {
                // set condition so we drop out of loop
                catchException = e;

                // On an unexpected failure the domain is marked deployed again and redeployed on
                // the same node. If that deploy throws, its exception reaches the caller in place
                // of the original.
                rdd.markAsDeployed();

                 nodeMgr.deploy(rdd, wklds);

                // force i to length so the exception is rethrown below
                i = compartments.length;
            }
            break;
        }

        // ...we looped through all compartments trying to find one,
        // which succeeded; no such luck; rethrow exception
        if (i == compartments.length) {
            // Thrown only when every host failed through the continue paths, or when the generic
            // catch forced the index.
            throw catchException;
        }
        return true;
    }

    synchronized void unDeploy(ResourceDomainDescriptor rdd,
                               Workload[] wklds, long version)
        throws UnknownHostException, NodeException, Exception {
        // Undeploys without the retry flag; the true/false result is discarded.
        doUndeploy(rdd, wklds, version, false);
    }

    /**
     * Pushes the properties to every stored domain marked deployed. Each domain's failure is
     * logged and does not reach the caller.
     */
    public synchronized void pushEventConfig(Properties p) throws ConfigException, RemoteException {
        ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
        for(int i = 0; i < rdds.length; i++) {
            if(rdds[i].isDeployed()) {
                try {
                    pushEventConfig(rdds[i], p);
                } catch(Exception e) {
                    // a failed push to one resource domain does not
                    // stop the others.
                    Log.log(Level.SEVERE, e);
                }
            }
        }
    }

    synchronized void pushEventConfig
        (ResourceDomainDescriptor rdd, Properties p) 
        throws UnknownHostException, Exception {
        String[] compartments = rdd.getAllHosts();
        // An empty domain is logged at info level and returns normally; the push is not an error
        // here.
        if (compartments.length == 0) {
            Log.info("Could not push events to Resource Domain " +
                     rdd.toString());
            return;
        }

        NodeMgr localNodeMgr = null;
        Exception catchException = null;
        int i;
        // There is no break, so every host is attempted even after one succeeds.
        for (i = 0; i < compartments.length; i++) {
            NodeMgr nodeMgr;
            try {
                nodeMgr = nodes.getRemoteNode(compartments[i]);
            } catch (Exception e) {
                catchException = e;
                continue;
            }
            try {
                nodeMgr.pushEventConfig(p);
            } catch (Exception e) {
                catchException = e;
                Log.log(Level.WARNING, e);
                continue;
            }
        }
        // the push goes to every compartment; rethrow the last
        // failure, if any
        if ((i == compartments.length) && (catchException != null)) {
            throw catchException;
        }
    }

    /**
     * Unlike the event push, this stops at the first host that accepts the cache.
     */
    public synchronized void pushLocalCache(ResourceDomainDescriptor rdd, Properties p) throws UnknownHostException, Exception {
        String[] compartments = rdd.getAllHosts();
        if (compartments.length == 0) {
            Log.info("Could not push cache to Resource Domain " + rdd.toString());
            return;
        }
        NodeMgr localNodeMgr = null;
        Exception catchException = null;
        int i;
        for (i = 0; i < compartments.length; i++) {
            NodeMgr nodeMgr;
            try {
                nodeMgr = nodes.getRemoteNode(compartments[i]);
            } catch (Exception e) {
                catchException = e;
                continue;
            }
            try {
                nodeMgr.pushLocalCache(p);
            } catch (Exception e) {
                catchException = e;
                Log.log(Level.WARNING, e);
                continue;
            }
            break;
        }
        // Example: hosts [a, b], where a fails and b succeeds. The break leaves i == 1, so nothing
        // is thrown even though a's exception was kept.
        if ((i == compartments.length) && (catchException != null)) {
            throw catchException;
        }
    }

    /**
     * Pairs a resource domain descriptor with a node manager, both fixed at construction and
     * exposed read-only.
     */
    private class MonitoredRDD implements Serializable {
        private ResourceDomainDescriptor rdd;
        private NodeMgr node;

        public MonitoredRDD(ResourceDomainDescriptor rdd, NodeMgr node) {
            this.rdd = rdd;
            this.node = node;
        }

        public ResourceDomainDescriptor getResourceDomainDescriptor() {
            return rdd;
        }

        public NodeMgr getNode() {
            return node;
        }
    }

}
