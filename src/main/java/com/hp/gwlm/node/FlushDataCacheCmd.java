package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Command that calls {@link ResourceDomain#flushLocalDataCache ResourceDomain.flushLocalDataCache}.
 * Flushes a data cache.
 */
class FlushDataCacheCmd extends ClusterCmd {

    private String cms;

    /**
     * Constructor
     *
     * @param cms name of the CMS passed on to the flush.
     */
    FlushDataCacheCmd(String cms) {
        this.cms=cms;
    }

    /**
     * @see ClusterCmd#visit(ResourceDomain)
     *
     * Use the instance variable cms to flush the data cache and return this.
     */
    ClusterCmd visit(ResourceDomain element) throws RemoteException {
        // Returns this so the same command instance is reused for every visited domain.
        element.flushLocalDataCache(cms);
        return this;
    }
}
