package com.hp.gwlm.node;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Command that calls {@link ResourceDomain#setCacheProperties ResourceDomain.setCacheProperties}.
 * Sets the properties of the data cache.
 */
class SetCachePropertiesCmd extends ClusterCmd {

    private Properties props;

    /**
     * Constructor
     *
     * @param props the data cache properties.
     */
    SetCachePropertiesCmd(Properties props) {
        // The same Properties object is handed to every element visited.
        this.props=props;
    }

    /**
     * @see ClusterCmd#visit(ResourceDomain)
     *
     * Use the instance variable props to set the data cache properties and return this.
     */
    ClusterCmd visit(ResourceDomain element) throws RemoteException, NodeException {
        element.setCacheProperties(props);
        // Returning this lets the caller apply the same command to the next element.
        return this;
    }
}
