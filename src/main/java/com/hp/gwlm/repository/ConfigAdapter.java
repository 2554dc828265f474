/*
 * Declares the repository operations callers rely on: notices about an edit session named by a
 * long id, new ids for workloads, policies, resource domains and containers, and adding, removing
 * and reading back the three descriptor kinds. Every method reports failure as ConfigException, so
 * implementations wrap I/O and lock errors in it or its ConfigLockException subtype.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

interface ConfigAdapter {
    public void notifyCreateEditSession(long sessionID) throws ConfigException;

    public void notifyRemoveEditSession() throws ConfigException;

    public void notifyDiscardEditSession() throws ConfigException;

    public long uniqueWkldID() throws ConfigException;

    public long uniquePDID() throws ConfigException;

    public long uniqueRDDID() throws ConfigException;

    public long uniqueCDID() throws ConfigException;

    public void putDescriptor(Workload wkld) throws ConfigException;

    public void putDescriptor(PolicyDescriptor pd) throws ConfigException;

    public void putDescriptor(ResourceDomainDescriptor rdd)
            throws ConfigException;

    public void removeDescriptor(Workload wkld) throws ConfigException;

    public void removeDescriptor(PolicyDescriptor pd) throws ConfigException;

    public void removeDescriptor(ResourceDomainDescriptor rdd)
            throws ConfigException;

    public Workload[] readAllWklds() throws ConfigException;

    public PolicyDescriptor[] readAllPDs() throws ConfigException;

    public ResourceDomainDescriptor[] readAllRDDs() throws ConfigException;
}
