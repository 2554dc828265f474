package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a data object representing the configuration at a particular
 * point in time.   It contains lists for the ResourceDomainDescriptors
 * and PolicyDescriptors describing the configuration, there is a separate
 * list for the Workloads, since these are not part of the ResourceDomainDescriptors
 * and PolicyDescriptors (basically they are keyed off them).
 */
public class ConfigTransport implements Serializable
{
	/** This is the date/time the configuration was read.
	 */
	private long date;
	
	/** This is the workloads list.
	 */
	private List wklds;
	
	/** This is the policy descriptors list.
	 */
	private List pds;
	
	/** This is the resource domain descriptors list.
	 */
	private List rdds;
		
	/** Default constructor for objects of class ConfigTransport */
	public ConfigTransport() 
	{
		// The default constructor leaves date at 0; use the long constructor for a dated snapshot.
		this.pds = new ArrayList();
		this.rdds = new ArrayList();
		this.wklds = new ArrayList();
	}

	/** Constructor for objects of class ConfigTransport */
	public ConfigTransport(long date) 
	{
		this.date = date;
		this.pds = new ArrayList();
		this.rdds = new ArrayList();
		this.wklds = new ArrayList();
	}

	/** Add given workload if not null */
	public void addWorkload(Workload wd) 
	{
	    // Dropping nulls here lets every lookup below cast and call getID without a null check.
	    if (wd != null)
			wklds.add(wd);
	}

	/** Add given policy descriptor if not null */
	public void addPolicy(PolicyDescriptor pd) 
	{
		if (pd != null)
			this.pds.add(pd);
	}

	/** Add given resource domain descriptor if not null */
	public void addResourceDomain(ResourceDomainDescriptor rdd) 
	{
		if (rdd != null)
			this.rdds.add(rdd);
	}


	/** Returns the date/time that this configuration snapshot was created */
	public long getDate()
	{
		return date;
	}
	
	/** Returns the transport for the given workloadId.
	 */
	public Workload getWorkload(long wkldId) 
	{
		// Linear scan; with duplicate IDs the first one added wins, and null is returned when none
		// matches.
		Iterator itWorkloads = this.wklds.iterator();
		while (itWorkloads.hasNext()) {
			Workload w = (Workload) itWorkloads.next();
			if (w.getID() == wkldId)
			    return w;
		}
		return null;
	}

	/** Given a wkldId return true if this workloadId is currently
	 * deployed
	 */
	public boolean isWkldDeployed(long wkldId) 
	{
		// look for wkldId amongst the containers of the deployed
		// resource domains
		Iterator it = this.rdds.iterator();
		// Only deployed resource domains count; a workload whose container sits in an undeployed
		// domain reports false.
		while (it.hasNext()) {
			ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) it.next();
			if (rdd.isDeployed()) {
				ContainerDescriptor[] cds = rdd.getContainerDescriptors();
				for (int i = 0; i < cds.length; i++) {
					if (cds[i].getWkldID() == wkldId) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Given a pdId return a PolicyDescriptor
	 */
	public PolicyDescriptor getPolicy(long pdId) 
	{
		Iterator itPolicies = this.pds.iterator();
		while (itPolicies.hasNext()) {
			PolicyDescriptor pd = (PolicyDescriptor) itPolicies.next();
			if (pd.getID() == pdId)
			    return pd;
		}
		return null;
	}

	/** Given a cdId return a ContainerDescriptor.
	 */
	public ContainerDescriptor getContainer(long cdId) 
	{
		// Unlike the workload lookups, this searches containers of all domains, deployed or not,
		// and returns the first match.
		Iterator it = this.rdds.iterator();
		while (it.hasNext()) {
			ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) it.next();
			ContainerDescriptor[] cds = rdd.getContainerDescriptors();
			for (int i = 0; i < cds.length; i++) {
				if (cds[i].getID() == cdId)
				    return cds[i];
			}
		}
		return null;
	}
	
	/**
	 * Given a rddId, return a ResourceDomainDescriptor.
	 * 
	 * @param rddId
	 * 
	 * @return the ResourceDomainDescriptor associated with the given 
	 * resource domain ID <code>rddId</code> in this config transport.
	 */
	public ResourceDomainDescriptor getResourceDomain(long rddId) 
	{
		Iterator it = this.rdds.iterator();
		while (it.hasNext()) {
			ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) it.next();
			if (rdd.getID() == rddId)
			    return rdd;
		}
		return null;
	}

	/**
	 * Given a workload Id find the container descriptor associated with 
	 * that workload ID
	 * 
	 * @param wkldId the workload ID
	 * 
	 * @return the container descriptor associated with this workoad ID, or
	 * null if if there is no such container containing that workload.
	 */
	public ContainerDescriptor findCDForWkld(long wkldId) 
	{
		// look for wkldId amongst the containers of the deployed
		// resource domains
		Iterator it = rdds.iterator();
		// Same search as isWkldDeployed; keep the three workload lookups in step so they agree on
		// which container and domain hold a workload.
		while (it.hasNext()) {
			ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) it.next();
			if (rdd.isDeployed()) {
				ContainerDescriptor[] cds = rdd.getContainerDescriptors();
				for (int i = 0; i < cds.length; i++) {
					if (cds[i].getWkldID() == wkldId) {
						return cds[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Given a workload Id find the resource domain descriptor associated with 
	 * the workload ID.
	 * 
	 * @param wkldId the workload ID
	 * 
	 * @return the resource domain descriptor associated with the ResourceDomain
     * where the specified workload is running, null if there is no
     * workload with the given ID running.
	 */
	public ResourceDomainDescriptor findRDForWkld(long wkldId) 
	{
		// look for wkldId amongst the containers of the deployed
		// resource domains
		Iterator it = this.rdds.iterator();
		// Returns the domain of the first matching container, in the order domains were added.
		while (it.hasNext()) {
			ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) it.next();
			if (rdd.isDeployed()) {
				ContainerDescriptor[] cds = rdd.getContainerDescriptors();
				for (int i = 0; i < cds.length; i++) {
					if (cds[i].getWkldID() == wkldId) {
						return rdd;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Return all Workload objects in this config transport.
	 * 
	 * @return all workloads
	 */
	public Workload[] getAllWorkloads() 
	{
		return Workload.toArray(wklds);
	}

	/**
	 * Return all PolicyDescriptor objects in this config transport.
	 * 
	 * @return all policies.
	 */
	public PolicyDescriptor[] getAllPolicies() 
	{
		return PolicyDescriptor.toArray(pds);
	}

	/**
	 * Return all ResourceDomainDescriptor objects in this config 
	 * transport.
	 * 
	 * @return all resource domains
	 */
	public ResourceDomainDescriptor[] getAllResourceDomains() 
	{
	    return ResourceDomainDescriptor.toArray(this.rdds);
	}

    /**
     * Convenience method to convert a List to an array of Config Transports.
     * 
     * @return an array of ConfigTransport objects with the same elements as 
     * the list.
     */
	public static ConfigTransport[] toArray(List l) 
	{
	    // Passing a zero-length array lets toArray allocate one of the right type and size; an
	    // empty list gives an empty array.
	    return (ConfigTransport[]) l.toArray(new ConfigTransport[0]);
	}
}
