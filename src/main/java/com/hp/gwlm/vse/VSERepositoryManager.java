/*
 * Defines the VSE layer's access to the configuration repository. It covers database connection
 * settings and the last update time, storing and deleting workloads, and per-workload lookups of
 * SRD IDs and states, container type, native ID, hostname and policies. It also provides finders
 * that return VSEWorkload wrappers by ID, by host, or all at once. Every method reports failures
 * as VSERepositoryException.
 */
package com.hp.gwlm.vse;

import java.util.Date;

public interface VSERepositoryManager {

    /**
     * permit clients to determine the repository the system is using
     */


    public String getDBURL() throws VSERepositoryException;

    public String getDBUsername() throws VSERepositoryException;

    public String getDBPassword() throws VSERepositoryException;

    public String getDBDriver() throws VSERepositoryException;


    public Date getLastUpdateTime() throws VSERepositoryException;

    public long storeWorkload(VSEWorkload wkld) throws VSERepositoryException;
    public void storeWorkload(VSEWorkload wklds[]) throws VSERepositoryException;

    public void deleteWorkload(VSEWorkload wkld) throws VSERepositoryException;

    public boolean isWorkloadDeployed(long wkldID) throws VSERepositoryException;

    /**
     * for the topology interface to snag stuff
     */
    public String[] findSRDIDForWkld(long wkldID) throws VSERepositoryException;

    public String[] findSRDStateForWkld(long wkldID) throws VSERepositoryException;

    public String findCompTypeForWkld(long wkldID) throws VSERepositoryException;

    public String findCompNativeIDForWkld(long wkldID) throws VSERepositoryException;

    public String findHostnameForWkld(long wkldID) throws VSERepositoryException;

    public VSEPolicy[] findPoliciesForWkld(long wkldID) throws VSERepositoryException;

    /**
     * normal finders
     */
    public VSEWorkload findWorkloadByID(long id) throws VSERepositoryException;

    public VSEWorkload [] findWorkloadByHost(String host) throws VSERepositoryException;

    public VSEWorkload [] findAllWorkloads() throws VSERepositoryException;

}
