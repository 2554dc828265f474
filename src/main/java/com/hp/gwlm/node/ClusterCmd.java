package com.hp.gwlm.node;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Cluster operations encapsulated as serializable command objects.
 * 
 */
abstract class ClusterCmd implements Serializable {
    /**
     * Visit the given resource domain with this ClusterCmd.
     * @param rd the resource domain to be visited
     * @return the visited ClusterCmd
     */
    ClusterCmd visit(ResourceDomain rd) throws RemoteException, NodeException {
        // Both visits throw by default, so a subclass overrides only the target kind it supports;
        // applying it to the other kind throws.
        throw new UnsupportedOperationException("Not Supported");
    }

    /**
     * Visit the given cluster member with this ClusterCmd.
     * @param cm a ClusterMember to be visited
     */
    void visit(ClusterMember cm) throws RemoteException, NodeException {
        throw new UnsupportedOperationException("Not Supported");
    }
}
