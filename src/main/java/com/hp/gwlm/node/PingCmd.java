package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Checks that every cluster member other than the caller is alive.
 * @see ClusterCmd
 */
class PingCmd extends ClusterCmd {
    private ClusterMemberOps caller;

    /**
     * @param caller the member checking the others
     */
    PingCmd(ClusterMemberOps caller) {
        this.caller = caller;
    }

    /**
     * Pings cluster member 'cm' unless it is the caller.
     * @param cm the member to be checked
     */
    void visit(ClusterMember cm) throws RemoteException {
        // The caller is skipped. An unreachable member shows up as the RemoteException from
        // ping().
        if (!caller.equals(cm)) {
            cm.ping();
        }
    }
}
