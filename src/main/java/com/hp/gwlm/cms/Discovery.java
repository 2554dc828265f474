/*
 * Asks each host's node manager to discover its containers, running up to three discoveries at
 * once, and merges the per-host results into one tree under a dummy root. Each host subtree is
 * checked so that every container's host name matches the canonical name of that host's address.
 * The subtree is then linked to the configured workloads before it is attached. After all hosts
 * are attached, coalesceTrees merges containers from different hosts that share a native ID and
 * type, level by level. A failure from discovery, the name check or the workload lookup propagates
 * out of the constructor.
 */
package com.hp.gwlm.cms;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.GwlmOnOffProperty;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.MultiwayTreeVisitor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;

import java.net.InetAddress;
import java.rmi.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Discovers the containers on a set of hosts and combines them into
 * a tree of ContainerDescriptors.
 */
public class Discovery {

    /**
     * The root's user object is a placeholder string; get returns its children, one per distinct
     * top-level container after coalescing.
     */
    private MultiwayTree coalescedTree = new MultiwayTree("Dummy root");

    private static final String DUMMY_ROOT = "Dummy root";
    private static final int DEFAULT_THREADS = 3;

    // Whether to discover containers in parallel
    static final String PARALLEL_DISCOVERY_PROP_NAME =
        "com.hp.gwlm.cms.discovery.parallel";
    private static ParallelDiscoveryProperty parallelProp =
        new ParallelDiscoveryProperty();

    /**
     * Construct a discovery object.
     * 
     * @param hosts the hosts to discover.
     */
    public Discovery(String [] hosts)
        throws UnknownHostException, NodeException, Exception
    {
        this(new NodeMgrs(hosts));
    }    

    Discovery
    (NodeMgrs nodes)
    throws UnknownHostException, NodeException, Exception
    {
        // The loop below pairs address i from getIPaddrs with node manager i for the host-name
        // check.
        NodeMgr[] nodeMgrs = nodes.getNodeMgrs();
        ArrayList iPaddrs = nodes.getIPaddrs();

        NodeDiscovery[] nodeDiscos = new NodeDiscovery[nodeMgrs.length];
        for (int i = 0; i < nodeMgrs.length; i++)
        {
            nodeDiscos[i] = new NodeDiscovery(nodeMgrs[i]);
        }

        // do the work
        new ParallelDiscovery(getParallelism(), nodeDiscos).go();

        // combine the result for all nodes 
        for (int i = 0; i < nodeMgrs.length; i++)
        {
            // go has joined every thread, so all results are complete here. The first host in
            // order whose discovery failed rethrows its exception, which stops the merge.
            MultiwayTree subTree = nodeDiscos[i].getResult();
            validateContainerFQDN(subTree,
                (InetAddress)iPaddrs.get(i));
            attachWorkloads(subTree);
            // Every host subtree becomes a child of the dummy root before any merging happens.
            coalescedTree.add(subTree);
        }

        // now combine containers on different nodes into single containers
        coalesceTrees(coalescedTree);
    }

    // Parallelism = 3 if property is true, 1 if false
    static int getParallelism()
    {
        // With the property on, up to DEFAULT_THREADS (3) hosts are discovered concurrently; with
        // it off, hosts are discovered one at a time.
        if (parallelProp.getValue())
        {
            return DEFAULT_THREADS;
        }

        return 1;
    }
    
    static void validateContainerFQDN(MultiwayTree tree, InetAddress node)
        throws GwlmException
    {
        // Loopback addresses skip the host-name check entirely.
        if (!node.isLoopbackAddress())
        {
            FqdnVisitor v = new FqdnVisitor(node);
            tree.traverseBreadthFirst(v);
            if (v.getException() != null)
            {
                // accept cannot throw a checked exception, so the visitor stores it and it is
                // raised here after the traversal.
                throw v.getException();
            }
        }
    }

    static void attachWorkloads(MultiwayTree tree)
        throws ConfigException
    {
        // A new WorkloadVisitor is made for each subtree, so the workload list is read from
        // ConfigMediator once per host.
        tree.traverseBreadthFirst(new WorkloadVisitor());
    }

    // If two ContainerDescriptors have the same native ID and type, then we
    // coalesce their children together.
    // Recursive go until we hit the bottom, where there are no children.
    static void coalesceTrees(MultiwayTree root)
    {
        // Children are grouped in order: the first child with a given native ID and type is kept,
        // and the children of each later match are added under it. Example: hosts A and B each
        // report a container with native ID X and type T. A's node stays, B's children join it,
        // and B's node is dropped.
        MultiwayTree[] branches = root.getChildren();
        ArrayList coalescedArray = new ArrayList();
        for (int i = 0; i < branches.length; i++)
        {
            MultiwayTree branch = branches[i];
            ContainerDescriptor branchContainer =
                (ContainerDescriptor) branch.getUserObject();
            MultiwayTree match =
                findMatch(coalescedArray, branchContainer);
            if (match == null)
            {
                coalescedArray.add(branch);
            }
            else
            {
                match.addAllChildren(branch);
            }
        }
        // The children are replaced by the kept nodes in first-seen order. Each kept node is then
        // merged recursively, so matching descendants from different hosts merge at their own
        // level too; the recursion ends at nodes with no children.
        root.removeAllChildren();
        MultiwayTree node;
        for (Iterator i = coalescedArray.iterator(); i.hasNext();)
        {
            node = (MultiwayTree) i.next();
            root.add(node);
        }
        MultiwayTree[] coalescedBranches = root.getChildren();
        for (int i = 0; i < coalescedBranches.length; i++)
        {
            coalesceTrees(coalescedBranches[i]);
        }
    }
    
    private static MultiwayTree findMatch
    (ArrayList candidates, ContainerDescriptor c)
    {
        ContainerDescriptor match;
        MultiwayTree mwt;
        for (Iterator i = candidates.iterator(); i.hasNext();)
        {
            mwt = (MultiwayTree) i.next();
            match = (ContainerDescriptor) mwt.getUserObject();
            // Both native ID and type must match; equal native IDs of different types stay
            // separate.
            if
                (match.getNativeId().equals(c.getNativeId()) &&
                 match.getType().equals(c.getType()))
            {
                return mwt;
            }
        }
        return null;
    }

    /**
     * @return the trees of ContainerDescriptors representing the
     * discovered containers.
     */
    public MultiwayTree [] get()
    {
        assert coalescedTree != null;
        // Returns the merged top-level containers, not the dummy root.
        return coalescedTree.getChildren();
    }

    /**
     * Traverse the tree, linking workloads to containers along the way.
     */ 
    private static class WorkloadVisitor extends MultiwayTreeVisitor
    {
        /**
         * The list is read when the visitor is created, so a ConfigException from the lookup
         * surfaces from the constructor.
         */
        protected Workload[] allWklds = ConfigMediator.listWklds();
        WorkloadVisitor()
            throws ConfigException
        {
        }

        public boolean accept(MultiwayTree mwt)
        {
            Object obj = mwt.getUserObject();
            
            // Skip nodes that don't hold a container, such as the dummy root
            if (obj != null && obj instanceof ContainerDescriptor)
            {
                ConfigMediator.link((ContainerDescriptor) obj, allWklds);
            }
            // Returns true for every node, including ones that hold no container.
            return true;
        }
    } 

    /**
     * Traverse the tree, checking that each container's host name matches
     * the node's fully qualified domain name.
     */ 
    private static class FqdnVisitor extends MultiwayTreeVisitor
    {
        private String fqdn;
        private String ip;
        private GwlmException ex;

        FqdnVisitor(InetAddress node)
        {
            // The canonical name is resolved once per visitor; the IP text is kept only for the
            // error message.
            fqdn = node.getCanonicalHostName();
            ip = node.getHostAddress();
        }

        public boolean accept(MultiwayTree mwt)
        {
            Object obj = mwt.getUserObject();            
            if (obj == null || !(obj instanceof ContainerDescriptor))
            {
                return true;
            }
            
            ContainerDescriptor cd = (ContainerDescriptor) obj;
            // The comparison ignores case, so host names that differ only in letter case pass.
            if (!fqdn.equalsIgnoreCase(cd.getHostName()))
            {
                ex = new GwlmException(MessageKey.DISCOVERY_MISMATCH,
                    new Object[]{ip, cd.getHostName(), fqdn});
                // A mismatch records an exception naming the IP, the container's host name and the
                // expected name, then returns false.
                return false;
            }
            return true;
        }
        
        GwlmException getException()
        {
            return ex;
        }
    } 

    private static class NodeDiscovery implements Runnable
    {
        private NodeMgr nodeMgr;
        private MultiwayTree savedResult = null;
        private Exception savedException = null;

        NodeDiscovery(NodeMgr nm)
        {
            nodeMgr = nm;
        }

        /**
         * run is synchronized with getResult, so the fields written on the worker thread are
         * visible to the caller that reads them afterwards.
         */
        public synchronized void run()
        {
            try
            {
                savedResult = nodeMgr.discover();
            }
            catch (Exception e)
            {
                savedResult = null;
                savedException = e;
            }
        }

        // Call only once the thread has exited
        synchronized MultiwayTree getResult()
            throws Exception
        {
            if (savedResult == null)
            {
                // A null result means discovery failed, so the saved exception is rethrown to the
                // constructor.
                throw savedException;
            }
            return savedResult;
        }
    }

    private static class ParallelDiscovery
    {
        private Runnable[] runnables;
        private int maxParallel;
        private LinkedList activeThreads;
        private int nextRunnable;

        ParallelDiscovery(int mp, Runnable[] r)
        {
            runnables = r;
            maxParallel = mp;
            activeThreads = new LinkedList();
            nextRunnable = 0;
        }

        void go()
        {
            // Starts at most maxParallel threads. With 5 hosts and 3 threads, hosts 0 to 2 start
            // here, and hosts 3 and 4 wait for free slots.
            int max = Math.min(maxParallel, runnables.length);
            for (int i = 0; i < max; i++)
            {
                Thread t = new Thread(runnables[nextRunnable++]);
                activeThreads.add(t);
                t.start();
            }

            // Find another thread, that has died and replace it with a
            // new one
            while (nextRunnable < runnables.length)
            {
                // Each pass waits up to 200 ms on each active thread in turn. The first thread
                // found finished is swapped for a new thread in the same list position, and the
                // scan restarts from the front.
                ListIterator i = activeThreads.listIterator();
                while (i.hasNext())
                {
                    Thread thread = (Thread) i.next();
                    try
                    {
                        thread.join(200);
                    }
                    catch (InterruptedException e)
                    {
                        // Keep going
                    }
                    if (!thread.isAlive())
                    {
                        // Allocate a new thread
                        i.remove();
                        Thread replacement = new Thread(runnables[nextRunnable++]);
                        i.add(replacement);
                        replacement.start();
                        break;
                    }
                }
            }

            // Once every runnable has started, this waits for each remaining thread. Interrupts
            // are ignored and the join is retried, so go returns only after all discovery has
            // finished.
            ListIterator i = activeThreads.listIterator();
            while (i.hasNext())
            {
                Thread t = (Thread) i.next();
                boolean done = false;
                while (!done)
                {
                    try
                    {
                        t.join();
                        done = true;
                    }
                    catch (InterruptedException e)
                    {
                        // Retry the join
                    }
                }
                i.remove();
            }
        }
    }

    private static class ParallelDiscoveryProperty extends GwlmOnOffProperty
    {
        /**
         * Registers the parallel-discovery switch that getParallelism reads.
         */
        ParallelDiscoveryProperty()
        {
            // On by default
            super("CMS", PARALLEL_DISCOVERY_PROP_NAME, true);
        }
    }
}
