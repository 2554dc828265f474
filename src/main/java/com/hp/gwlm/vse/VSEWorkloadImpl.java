/*
 * Adapts a common Workload to the VSEWorkload interface, passing most getters and setters straight
 * through to the wrapped object. Other values come from the repository manager that
 * VSEFactory.getFactory().create() returns on each call: deployment, compartment type and native
 * ID, policies, and SRD IDs and states. The UUID and hostname getters pick their source by whether
 * the repository records a compartment type. SRD IDs and states are paired by index into page
 * URLs, and repository errors there give empty results instead of exceptions.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.Workload;

import java.util.ArrayList;
import java.util.Collection;

class VSEWorkloadImpl implements VSEWorkload {

	/**
	 * Wrapped workload that holds all local state; its ID is the key for every repository lookup
	 * below.
	 */
	private Workload wkld;
	
	VSEWorkloadImpl(Workload wkld) {
		this.wkld = wkld;
	}
	
	Workload getWorkload() {
		return wkld;
	}
	
	public long getID() {
		return wkld.getID();
	}

	/**
	 * A recorded compartment type switches the UUID to the repository's compartment native ID, so
	 * every call makes at least one repository lookup.
	 */
	public String getUUID() throws VSERepositoryException {
		if (!isManagedByGwlm())
			return wkld.getUUID();
		return VSEFactory.getFactory()
				.create()
				.findCompNativeIDForWkld(wkld.getID());
	}

	public void setUUID(String uuid) {
		wkld.setUUID(uuid);
	}

	public String getName() {
		return wkld.getName();
	}

	public void setName(String name) {
		wkld.rename(name);
	}

	public String getHostname() throws VSERepositoryException {
		// isManagedByGwlm runs first, so even a VM guest costs a repository lookup; a VM guest
		// still keeps its own stored hostname.
		if (isManagedByGwlm() && !isVMGuest()) {
			return VSEFactory.getFactory()
					.create()
					.findHostnameForWkld(wkld.getID());
		}
		return wkld.getHostname();
	}

	public void setHostname(String hostname) {
		wkld.setHostname(hostname);

	}

	public String getDescription() {
		return wkld.getDescription();
	}

	public void setDescription(String description) {
		wkld.setDescription(description);
	}

	public boolean isDeployed() throws VSERepositoryException {
		return VSEFactory.getFactory()
			.create()
			.isWorkloadDeployed(wkld.getID());
	}

	public boolean isManagedByGwlm() throws VSERepositoryException {
		String compType = 
			VSEFactory.getFactory()
				.create()
				.findCompTypeForWkld(wkld.getID());
		// Any non-empty compartment type, whatever its value, counts as managed.
		if (compType.equals(""))
			return false;
		return true;
	}

	public boolean isWholeOS() {
		return wkld.isWholeOS();
	}
	
	public boolean isOther() {
		return wkld.isOther();
	}
	
	public boolean isVMGuest() {
		return wkld.isVMGuest();
	}

	public void setIsWholeOS(boolean value) {
		wkld.setIsWholeOS(value);
	}

	public void setIsVMGuest(boolean value) {
		wkld.setIsVMGuest(value);
	}

	public void setIsOther(boolean value) {
		wkld.setIsOther(value);
	}
	
	public void addUser(String user) {
		assert(user != null);
		wkld.addUser(user);
	}

	public void removeUser(String user) {
		assert(user != null);
		wkld.removeUser(user);
	}

	public void addApplication(String path, String[] altNames)
		throws VSERepositoryException {
		try {
			// The asserts only fire with assertions enabled; a GwlmException from the workload is
			// rethrown wrapped as a VSERepositoryException.
			assert(path != null && altNames != null);
			wkld.addApplication(new Application(path, altNames));
		} catch (GwlmException e) {
			throw new VSERepositoryException(e);
		}
	}

	public void removeApplication(String path, String[] altNames)
		throws VSERepositoryException {
		try {
			assert(path != null && altNames != null);
			wkld.removeApplication(new Application(path, altNames));
		} catch (GwlmException e) {
			throw new VSERepositoryException(e);
		}
	}

	public String[] listUsers() {
		return wkld.getUsers();
	}

	public String[] listApplications() {
		// Paths keep the order of getApplications; no applications gives an empty array.
		Collection tmp = new ArrayList();
		Application[] apps = wkld.getApplications();
		for (int i = 0; i < apps.length; i++)
			tmp.add(apps[i].getPath());
		return (String[])tmp.toArray(new String[tmp.size()]);
	}

	public String[] listAppAltNames(String path) {
		Application[] apps = wkld.getApplications();
		// The first application whose path equals the argument wins; no match, or a null path,
		// gives an empty array.
		for (int i = 0; i < apps.length; i++)
			if (apps[i].getPath().equals(path))
				return apps[i].getAltNames();
		return new String[0];
	}

	/**
	 * The same page is returned for every workload; no ID is appended.
	 */
	static final String URL_DELETE = "/gwlm/configure/workloads/deleteWkld.jsp";

	public VSEPolicy[] listPolicies() throws VSERepositoryException {
		return VSEFactory.getFactory().create().findPoliciesForWkld(wkld.getID());
	}

	
	public String getCompartmentType() throws VSERepositoryException {
		return VSEFactory.getFactory().create().findCompTypeForWkld(wkld.getID());
	}
	
	public String getCompartmentNativeID() throws VSERepositoryException {
		return VSEFactory.getFactory().create().findCompNativeIDForWkld(wkld.getID());
	}
	
	public String[] getSRDPageURL() {
		try { 
			VSERepositoryManager mgr = VSEFactory.getFactory().create();
			// IDs and states come from two separate lookups and are joined by position, so ids
			// {"7"} and modes {"Deployed"} give URL_SRD + "7&showSRDViewMode=Deployed".
			String[] ids = mgr.findSRDIDForWkld(wkld.getID()), 
				modes = mgr.findSRDStateForWkld(wkld.getID());
			assert(ids.length == modes.length);
			String[] urls = new String[ids.length];
			for (int i = 0; i < ids.length; i++)
				urls[i] = URL_SRD + ids[i] + "&showSRDViewMode=" + modes[i];
			return urls;
		} catch (VSERepositoryException e) {
			return new String[0];
		}
	}
	
	public String getPrimarySRDPageURL() {		
		String url = null;
		try {
			VSERepositoryManager mgr = VSEFactory.getFactory().create();
			String[] ids = mgr.findSRDIDForWkld(wkld.getID()), 
				modes = mgr.findSRDStateForWkld(wkld.getID());
			assert(ids.length == modes.length);
			
			// if SRD array isn't empty, default is to report first SRD
			if (ids.length > 0)
				url = URL_SRD + ids[0] + "&showSRDViewMode=" + modes[0];
			// a later SRD in the deployed state takes precedence
			for (int i = 1; i < ids.length; i++)
				if (modes[i].equals("Deployed")) {
					url = URL_SRD + ids[i] + "&showSRDViewMode=" + modes[i];
					break;
				}
		} catch (VSERepositoryException e) {
			// Repository failure and an empty SRD list both end as an empty string.
			return "";
		}
		
		if (url != null)
			return url;
		return "";
	}	

	public String getDeletePageURL() {
		return URL_DELETE;
	}

	public String getEditPageURL() {
		throw new UnsupportedOperationException("Unsupported operation");
	}

	public String getPropertyPageURL() {
		throw new UnsupportedOperationException("Unsupported operation");
	}

	/**
	 * The prefix ends with the SRD-ID parameter, so the ID is appended directly, followed by the
	 * view-mode parameter.
	 */
	static final String URL_SRD = 
		"/systemview?tabs.sel=srd_tab&showSRDDetail=";
}
