package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Command that calls {@link ClusterMember#doDestruct ClusterMember.doDestruct}.
 * Tears down the resource domain on the visited cluster member.
 */
class DestructCmd extends ClusterCmd {

    /**
     * @see ClusterCmd#visit(ClusterMember)
     *
     * Destructs the local resource domain of the member.
     */
    void visit(ClusterMember cm) throws RemoteException, NodeException {
        // A RemoteException or NodeException from the member goes straight to the caller of visit.
        cm.doDestruct();
    }
}
