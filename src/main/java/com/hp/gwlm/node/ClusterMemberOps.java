package com.hp.gwlm.node;

import com.hp.gwlm.common.ResourceDomainDescriptor;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Remote access to a {@link ClusterMember}. This is used to call with a remote 
 * interface into ClusterMembers, and can be used locally as an interface into ClusterMemebers that are running within 
 * the local resource domain, or externally as a remote interface to target other RD's in the same group.
 * 
 */
interface ClusterMemberOps extends Remote {
    /**
     * Assembles the specified parameters into cluster members.
     * 
     * @param newId
     *            the cluster ID
     * @param master
     *            the ResourceDomainMgr of the master of this cluster.
     * @param members
     *            the cluster members
     * @param inets
     *            the cluster members ip addresses
     * @param quorum 
     *            the quorum of members that need to be participating in the cluster.
     * @param applist 
     *            a list of application descriptions to be assembled with the cluster members
     * @return the ResourceDomainMgr of this member
     */
    ResourceDomainMgr assemble(long newId, ResourceDomainMgr master, ArrayList members, ArrayList inets, int quorum,
            ArrayList applist) throws RemoteException, NodeException;

    /**
     * Destroys the resource domain.
     */
    void doDestruct() throws RemoteException, NodeException;

    /**
     * Rejoins the given member with the given inet address.
     * 
     * @param rdm
     *            the RD to be rejoined
     * @param inet
     *            the inet address of the rejoining RD.
     */
    void rejoin(ClusterMemberOps rdm, InetAddress inet) throws RemoteException, NodeException;

    /**
     * Applies a command type {@link ClusterCmd#visit(ClusterMember)} For each Resource Domain in the Resource Domain
     * Manager.
     * 
     * @param cmd
     *            A command to be applied to each Resource Domain in the Manager.
     * @return a potential 'return value' of the command, sometimes being a rollback command.
     */
    ClusterCmd apply(ClusterCmd cmd) throws RemoteException, NodeException;

    /**
     * Applies a command type {@link ClusterCmd#visit(ClusterMember)} For each Resource Domain in the Resource Domain
     * Manager.
     * @param cmd  
     *            A command to be applied to each Resource Domain in the Manager. It doesn't support a
     *            return value for the command
     */
    void applyOp(ClusterCmd cmd) throws RemoteException, NodeException;

    /**
     * Checks that the member is responsive.
     */
    void ping() throws RemoteException;

    /**
     * Retrieves the Resource Domain Descriptor
     * @return the resource Domain Descriptor
     */
    ResourceDomainDescriptor getRDD() throws RemoteException;
}
