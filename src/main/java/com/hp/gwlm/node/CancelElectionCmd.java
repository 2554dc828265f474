package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Cancels the election on every cluster member other than the caller.
 * @see ClusterCmd
 */
class CancelElectionCmd extends ClusterCmd {
    private ClusterMemberOps caller;

    /**
     * @param caller the member trying to win an election
     */
    CancelElectionCmd(ClusterMemberOps caller) {
        this.caller = caller;
    }

    /**
     * Cancels the election of cluster member 'cm' unless it is the caller.
     * @param cm the member whose election is to be cancelled
     */
    void visit(ClusterMember cm) throws RemoteException {
        // The caller is skipped so that its own election stands. A member in an invalid state is
        // ignored instead of failing the whole pass.
        if (!caller.equals(cm)) {
            try {
                cm.cancelElection();
            } catch (ClusterMember.InvalidState e) {
                // suppress
            }
        }
    }
}
