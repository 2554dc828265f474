package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Starts an election on every cluster member other than the caller, which
 * puts them in the voting state. A member that is itself calling an
 * election refuses, which fails the caller's election.
 * @see ClusterCmd
 * @see CancelElectionCmd
 */
class CallElectionCmd extends ClusterCmd {
    private ClusterMemberOps caller;

    /**
     * @param caller the member calling the election
     */
    CallElectionCmd(ClusterMemberOps caller) {
        this.caller = caller;
    }

    /**
     * Starts the election on cluster member 'cm' unless it is the caller.
     * @param cm the member asked to take part in the election
     */
    void visit(ClusterMember cm) throws RemoteException {
        // The caller is skipped; per the class comment, a member that is calling an election
        // refuses one, so it would refuse its own.
        if (!caller.equals(cm)) {
            cm.startElection();
        }
    }
}
