/*
 * A RemoteException with an empty message that carries a cluster id, read back through getID.
 */
package com.hp.gwlm.node;

import java.rmi.RemoteException;

class InvalidClusterID extends RemoteException {
    private long id;

    InvalidClusterID(long id) {
        super("");
        this.id=id;
    }

    long getID() {
        return id;
    }

}
