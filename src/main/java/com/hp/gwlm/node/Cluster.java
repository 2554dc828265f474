package com.hp.gwlm.node;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * A Snapshot of a node's point of view of the state of members of it's cluster
 * at a given point in time.
 * 
 */
class Cluster {

    /** Cluster.getID() */
    private long id;

    /** number of members needed for a quorum */
    private final int count;

    /** Cluster.master() */
    private ResourceDomainMgr master;

    /** indexed identically to members */
    private ArrayList mgrs;
    /** all members of the Cluster */
    private ArrayList members;
    /** Needs to match members in count, also used to lookup mgrs */
    private ArrayList inets;

    /**
     * Constructs a cluster with the given cluster members and their inet addresses.
     * @param id a cluster ID
     * @param mcm the master ResourceDomainMgr
     * @param c a list of cluster members, in backoff priority
     * @param a a list of associated ip addresses
     * @param q quorum - number of members needed
     */
    Cluster(long id, ResourceDomainMgr mcm, ArrayList c, ArrayList a, int q) {
        this.id = id;
        this.master = mcm;
        // members, inets and, once assemble has run, mgrs are index-aligned. Every removal must
        // touch each list at the same index.
        this.members = c;
        this.inets = a;
        this.count = q;
    }

    /**
     * Is this cluster member cluster's master?
     * 
     * @param cm
     *            the cluster member in question
     * @return true iff the given cluster member is this cluster's master
     */
    boolean isMaster(ClusterMemberOps cm) {
        return master.equals(cm);
    }

    /**
     * Retrieves our cluster's master.
     * 
     * @return the master ResourceDomainMgr
     * @see ResourceDomainMgr
     */
    ResourceDomainMgr master() {
        return master;
    }

    /**
     * @return a shallow copy of the cluster members' inet addresses.
     * @throws ConcurrentModificationException
     *             if it occurs
     */
    AbstractCollection getMemberInets() throws ConcurrentModificationException {
        // The copy keeps later membership changes out of the caller's view, but the address
        // objects themselves are shared.
        return (AbstractCollection) inets.clone();
    }

    /**
     * Retrieves a reference to the node that is the master of the given node's cluster.
     * 
     * @return a {@link ClusterMemberOps} reference to the master node in the given node's cluster. may return null if
     *         this state is invalid.
     */
    ClusterMemberOps masterOps() {
        for (java.util.Iterator i = members.iterator(); i.hasNext();) {
            ClusterMemberOps c = (ClusterMemberOps) i.next();
            if (isMaster(c))
                return c;
        }
        // Reached only when the master is not among the members.
        assert false;
        return null;
    }

    /**
     * "backOff" func
     * 
     * @param cm
     *            member requesting to join
     * @return the 1-based index of cm within this Cluster, or the member count plus one if it is not a member.
     */
    int backOff(ClusterMemberOps cm) {
        int i = members.indexOf(cm);
        // A member gets its 1-based position, and a non-member ranks after all members. Example:
        // with three members, a non-member gets 4.
        if (i >= 0)
            return i + 1;
        return members.size() + 1;
    }

    /**
     * Retrieves the cluster ID.
     * 
     * @return the ID of the cluster.
     */
    long getID() {
        return id;
    }

    /**
     * Determines if a quorum is present in this Cluster view.
     * 
     * @return true if the quorum count is greater than two and all of its members are present.
     */
    boolean quorumPresent() {
        // A quorum needs a size above two with every expected member present.
        boolean quorum = (count > 2 && count == members.size());
        return quorum;
    }

    boolean quorumPresentIfMasterDown() {
        // Only a two-member quorum counts as present without the master.
        return (count == 2);
    }

    /**
     * Drops the current master from the members and makes the given RD the master, bumping the cluster ID.
     * 
     * @param mgr the ResourceDomainMgr representing the new master
     */
    void dropMaster(ResourceDomainMgr mgr) {
        int i = members.indexOf(master);
        assert i >= 0; // old master is still here

        assert !master.equals(mgr);
        members.remove(i);
        // Only members and inets are trimmed here, which keeps the lists aligned only while mgrs
        // has not been built.
        assert mgrs == null; // assemble(...) must not have been called yet
        inets.remove(i);
        master = mgr;
        // After the change, the cluster view has a new ID.
        id += 1;
    }

    private void dropNonResponsive() {
        // remove any group member that isn't responsive
        int n = 0;
        Iterator i = members.iterator();
        while (i.hasNext()) {
            ClusterMemberOps m = (ClusterMemberOps) i.next();
            try {
                // The master is never pinged. A member that fails is removed from all three lists
                // at the index found before removal, so mgrs must already have been built by
                // assemble.
                if (!isMaster(m))
                    m.ping();
            } catch (Exception ex) {
                ++n;
                int j = members.indexOf(m);
                assert j >= 0;
                i.remove();
                mgrs.remove(j);
                inets.remove(j);
            }
        }
    }

    /**
     * Adds a cluster member to this cluster.
     * 
     * @param cm
     *            the ClusterMember to be added.
     * @param inet
     *            the ip address of the RD
     * @param nm
     *            the New Master RD
     */
    void add(ClusterMemberOps cm, InetAddress inet, ClusterMemberOps nm) {

        assert nm.equals(master);

        dropNonResponsive();

        members.add(cm);
        inets.add(inet);
    }

    /**
     * Rejoins the given ResourceDomain to this cluster.
     * 
     * @param rdo
     *            the ClusterMemberOps object representing the rejoining ResourceDomain
     * @param inet
     *            the ip address
     */
    void doRejoin(ClusterMemberOps rdo, InetAddress inet) throws RemoteException, NodeException {
        Iterator i = members.iterator();
        while (i.hasNext()) {
            ClusterMemberOps m = (ClusterMemberOps) i.next();
            if (!rdo.equals(m)) {
                // Only the first member other than the rejoining one is asked to carry out the
                // rejoin.
                m.rejoin(rdo, inet);
                break;
            }
        }
    }

    /**
     * Sets up a cluster by assembling the members together using the ClusterMemberOps network.
     * 
     * @param rdm
     *            the master ResourceDomainManager who's assembling the cluster
     * @return the ResourceDomainMgr's of the entire cluster.
     */
    ResourceDomainMgr[] assemble(ResourceDomainMgr rdm, ArrayList pool) throws RemoteException, NodeException {

        assert master.equals(rdm);

        mgrs = new ArrayList(members.size());

        // ORDER IN MEMBERS AND MGRS MUST MATCH

        Iterator i = members.iterator();
        while (i.hasNext()) {
            ClusterMemberOps m = (ClusterMemberOps) i.next();
            // Remote members build their own manager, while the local master is added as is. This
            // keeps mgrs in member order.
            if (!rdm.equals(m))
                mgrs.add(m.assemble(getID(), rdm, members, inets, count, pool));
            else
                mgrs.add(rdm);
        }
        return (ResourceDomainMgr[]) mgrs.toArray(new ResourceDomainMgr[0]);
    }

    /**
     * Retrieves the ip address of the specified node.
     * @param rdm the ResourceDomainMgr in question
     * @return the IP address of the give node, or null if it is not a member.
     */
    InetAddress getIpAddr(ResourceDomainMgr rdm) {
        int i = members.indexOf(rdm);
        if (i >= 0)
            return (InetAddress) inets.get(i);
        return null;
    }

    /**
     * Applies a command to all members of this Cluster (coordinated by master).
     * 
     * @param cmd
     *            A command to be executed by the members of the Cluster
     * @param rollback
     *            a rollback command
     * @param mgrBias
     *            bias
     * @return a return value
     */
    ClusterCmd forEach(ClusterCmd cmd, ClusterCmd rollback, ClusterMember mgrBias) throws RemoteException,
            NodeException {
        assert isMaster(mgrBias);

        ClusterMemberOps[] memberArray = (ClusterMemberOps[]) members.toArray(new ClusterMemberOps[0]);

        int dest = 0;
        try {
            for (dest = 0; dest < memberArray.length; dest++) {
                // The master is reached locally through mgrBias. A non-null result replaces the
                // command passed to later members, so results chain from one member to the next.
                ClusterCmd ret = (isMaster(memberArray[dest])) ? mgrBias.apply(cmd) : memberArray[dest].apply(cmd);
                if (ret != null)
                    cmd = ret;
            }
            return cmd;
        }
        catch (Exception x) {
            /*
             * we may have left state inconsistent, so roll back the members already visited
             */
            for (; rollback != null && dest >= 0; dest--) {
                // Rollback starts at the failing member and walks back to the first one; failures
                // during rollback are ignored.
                try {
                    ClusterCmd ret = (isMaster(memberArray[dest])) ? mgrBias.apply(rollback) : memberArray[dest]
                            .apply(rollback);
                    if (ret != null)
                        rollback = ret;
                } catch (Exception x2) {
                }
            }
            if (x instanceof RemoteException)
                throw (RemoteException) x;
            if (x instanceof NodeException)
                throw (NodeException) x;
            // Any other exception, including runtime ones, ends in a null result after the
            // rollback.
            return null;
        }
    }

    /**
     * Applies a received comand to all non-master members of this Cluster.
     * 
     * @param cmd A command to be executed by the members of the Cluster
     * @param rollback a rollback command
     */
    void forEachNonMaster(ClusterCmd cmd, ClusterCmd rollback) throws RemoteException, NodeException {
        ClusterMemberOps[] memberArray = (ClusterMemberOps[]) members.toArray(new ClusterMemberOps[0]);

        int dest = 0;
        try {
            for (dest = 0; dest < memberArray.length; dest++) {
                // The master is skipped both here and in the rollback. Exceptions other than
                // RemoteException and NodeException are swallowed.
                if (!isMaster(memberArray[dest]))
                    memberArray[dest].applyOp(cmd);
            }
        }
        catch (Exception x) {
            /*
             * we may have left state inconsistent, so roll back the members already visited
             */
            for (; rollback != null && dest >= 0; dest--) {
                if (!isMaster(memberArray[dest]))
                    try {
                        memberArray[dest].applyOp(rollback);
                    } catch (Exception x2) {
                    }
            }
            if (x instanceof RemoteException)
                throw (RemoteException) x;
            if (x instanceof NodeException)
                throw (NodeException) x;
        }
    }
}
