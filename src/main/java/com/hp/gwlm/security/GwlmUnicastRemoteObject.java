package com.hp.gwlm.security;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base class of the remote objects that gWLM exports (the CMS objects,
 * the node manager, the monitoring collections). The object is exported
 * on construction, on the given port or on an anonymous port.
 */
public class GwlmUnicastRemoteObject extends UnicastRemoteObject {

    /**
     * Fixed so serialized forms stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 2730718164353405812L;

    /**
     * Export this object on an anonymous port.
     */
    protected GwlmUnicastRemoteObject() throws RemoteException {
        // Exports with an anonymous port; a failed export surfaces as the RemoteException.
        super();
    }

    /**
     * Export this object on the given port.
     */
    protected GwlmUnicastRemoteObject(int port) throws RemoteException {
        // Port 0 also means an anonymous port.
        super(port);
    }
}
