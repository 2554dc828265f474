package com.hp.gwlm.node;

import java.net.InetAddress;

/**
 * Local (in-process) access from a {@link ResourceDomain} to the cluster
 * membership kept by its {@link ClusterMember}.
 */
interface LocalClusterOps {

    /**
     * Rejoins the cluster as a plain member after this resource domain has
     * dropped out of it (for instance on an {@link InvalidClusterID}).
     * @return true if the rejoin succeeded
     */
    boolean rejoinAsMember();

    /**
     * Looks up the ip address of a member of the cluster.
     * @param member the ResourceDomainMgr of the member
     * @return its ip address, or null if it is not a member
     */
    InetAddress getIpAddr(ResourceDomainMgr member);
}
