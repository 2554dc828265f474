package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Asks every cluster member other than the caller for its vote in the
 * caller's election. A member votes only while it is in the voting state
 * and can reach the other members.
 * @see ClusterCmd
 * @see CallElectionCmd
 */
class VoteCmd extends ClusterCmd {
    private ClusterMemberOps caller;

    /**
     * @param caller the member trying to win the election
     */
    VoteCmd(ClusterMemberOps caller) {
        this.caller = caller;
    }

    /**
     * Applies the vote to cluster member 'cm' unless it is the caller.
     * @param cm the voting member
     */
    void visit(ClusterMember cm) throws RemoteException, NodeException {
        // The caller is skipped, since it is the member asking for the votes.
        if (!caller.equals(cm)) {
            cm.vote();
        }
    }
}
