package com.hp.gwlm.ui.monitor;

import com.hp.gwlm.cms.RealTimeCollection;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Vector;
import java.util.logging.Level;

/**
 * Monitor purpose in life is to format the data for presentation
 */
public class Monitor {

	public static final int RECOVERY_INTERVAL = 5;
	private ResourceDomainDescriptor[] rdds = null;
	private Vector workloadData = null;
	private Vector perPolicyData = null;
	private Vector perWorkloadData = null;

	public Monitor() {
		workloadData = new Vector(10);
		perWorkloadData = new Vector(10);
		perPolicyData = new Vector(10);
	}

	/* 
	 * getWorkloadData returns the WorkloadRD's whose given field contains
	 * the selected text (case-insensitive), or all of them when filtering is off
	 */
	public Vector getWorkloadData(String field, String selected, String caseOn) {
		// select from the workloadData.
		String str = "";
		// When filtering is off the live workloadData vector itself is returned, and the next
		// updateWorkloadData clears and refills it.
		int len = workloadData.size();
		if (  caseOn == null || caseOn.equals("false")) {
			return workloadData;
		}
		// Matching is a case-insensitive substring test, so an empty selection matches every row.
		String selectedCase = selected.toLowerCase();
		Vector returnData = new Vector(len);
		for (int i = 0; i< len; i++) {
			WorkloadRD curElem = (WorkloadRD) workloadData.elementAt(i);
			if ( field.equals("wkld") ) {
			    str = (String)curElem.getWkldName();
			} else if ( field.equals("policy") ) {
			    str = (String)curElem.getPolicyName();
			} else if ( field.equals("host")) {
			    str = (String)curElem.getHostname();
			} else if ( field.equals("srd")) {
			    str = (String)curElem.getSRDName();
			}
			String strCase = str.toLowerCase();
			if (strCase.indexOf(selectedCase) != -1) {
				returnData.addElement(curElem);
			}
		}
		return returnData;		
	}
	
	/*
	 * retrieves the WorkloadRD for the given Workload Name
	 */
	public WorkloadRD getWorkloadRD(String wkldName) {
		WorkloadRD retWkldRD = null;
		for (int i = 0 ; i < workloadData.size(); i ++) {
			WorkloadRD curWkldRD = (WorkloadRD) workloadData.elementAt(i);
			// The first row with that name wins.
			if (curWkldRD.getWkldName().equals(wkldName)) {
				retWkldRD = curWkldRD;
				break;
			}
		}
		return retWkldRD;
	}

	/*
	 * This returns all relevant data needed for the 
	 * policy-workloads pane
	 */ 	
	public Vector getPolicyWorkloadsData() {
		return this.perPolicyData;
	}
	
	/**
	 * This returns the PolicyWorkloadsRD for the given workload name
	 */
	public PolicyWorkloadsRD getPolicyWorkloadsRD(String wkldName) {
		PolicyWorkloadsRD retPolRD = null;
		for (int i = 0 ; i < perPolicyData.size(); i ++) {
			PolicyWorkloadsRD curPolRD = (PolicyWorkloadsRD) perPolicyData.elementAt(i);
			if (curPolRD.getWkldName().equals(wkldName)) {
				retPolRD = curPolRD;
				break;
			}
		}
		return retPolRD;
	}
	
	/*
	 * This retrieves the container descriptor associated with the given
	 * workload name. Thus it retrieves the workload object and compartment or container
	 */ 
	public ContainerDescriptor getCDbyWkldName(String wkldName) throws Exception {
		Workload wkld;
		try {
			// Unlike getPD and getWkld, a lookup failure here is logged and then rethrown.
			wkld = ConfigMediator.getWkld(wkldName);
		} catch (Exception e) {
			Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_WKLD_CON, new Object[]{wkldName}));
			throw e;
		}
		// Relies on an earlier update call having filled rdds. A null workload gives a null
		// result.
		for (int i = 0; i < rdds.length; i++) {
			ContainerDescriptor curCD[] = rdds[i].getContainerDescriptors();
			for (int j = 0; (wkld != null) && (j < curCD.length); j++) {
				if (curCD[j].isLinked(wkld)) {
					return curCD[j];
				}
			}
		}
		return null;
	}

	
	/**
	 * Returns null when the lookup fails; the cause is logged.
	 */
	public static PolicyDescriptor getPD(long policyID) {
		PolicyDescriptor pd = null;
		try {
			pd = ConfigMediator.getPD(policyID);
		} catch (Exception e) {
			Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_POL_ID, new Object[]{new Long(policyID)}));
			Log.log(Level.WARNING, e);
		}
		return pd;
	}
	
	public static PolicyDescriptor getPD(String policyName) {
		PolicyDescriptor pd = null;
		try {
			pd = ConfigMediator.getPD(policyName);
		} catch (Exception e) {
			Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_POL_NAME, new Object[]{policyName}));
			Log.log(Level.WARNING, e);
		}
		return pd;
	}
	
	public static Workload getWkld(long wkldID) {
		Workload wkld = null;
		try {
			wkld = ConfigMediator.getWkld(wkldID);
		} catch (Exception e) {
			Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_WKLD, new Object[]{new Long(wkldID)}));
			Log.log(Level.WARNING, e);
		}
		return wkld;
	}		
	
	public static Workload getWkld(String wkldName) {
		Workload wkld = null;
		try {
			wkld = ConfigMediator.getWkld(wkldName);
		} catch (Exception e) {
			Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_WKLD_NAME, new Object[]{wkldName}));
			Log.log(Level.WARNING, e);
		}
		return wkld;
	}		
	
	/**
	 * Pass real time data collection in, Monitor sets workloadData which is viewed with TableModel
	 * retrieve the last sample and makes certain we are not dealing with stale data.  
	 */
	public synchronized void updateWorkloadData(RealTimeCollection dc) throws Exception {

		// Both update methods overwrite the shared rdds, which getCDbyWkldName reads later.
		rdds = dc.getLastSample();
		// Cleared first so rows from domains whose sample is now stale drop out instead of
		// lingering.
		workloadData.clear();
		for (int i = 0; i < rdds.length; i++) {
			ResourceDomainDescriptor rdd = rdds[i];
			if (dc.isSampleStale(rdd)) {
				// don't process
				continue;
			} else {
				String continerType = rdd.getMode();
				String SRDName = rdd.getName();
				ContainerDescriptor[] containerRD = rdd.getContainerDescriptors();
				// goes through each container and collects information for every container
				for (int j = 0; j < containerRD.length; j++) {
					ContainerDescriptor curContainerRD = containerRD[j];
					String wkldName = "";
					long wkldID = -1;
					// containers without a workload are skipped
					if ((wkldID = containerRD[j].getWkldID()) != -1L) {
						// get the hostName
						String hostName = curContainerRD.getHostName();
						// get the context type
						String type = curContainerRD.getType();
						Workload tmp = null;
						try {
							tmp = ConfigMediator.getWkld(wkldID);
						} catch (Exception e) {
							Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_WKLD, new Object[]{new Long(wkldID)}));
							// One failed lookup aborts the whole update and leaves workloadData
							// only partly rebuilt.
							throw e;
						}
						if (tmp != null) {
							// get the workload name
							wkldName = tmp.getName();
							int policyIns = 0;
							// get the policy descriptor
							PolicyDescriptor[] policyRD = curContainerRD.getPolicyDescriptors();
							// Only the first policy descriptor is read.
							assert policyRD.length == 1;
							PolicyDescriptor curPolRD = policyRD[policyIns];
							// skip containers without a policy
							if (curPolRD.getID() == -1) {
								continue;
							}
							String policyName = curPolRD.getName();
							// get the CPU current utilization
							double curUtil = curContainerRD.getUtilization().get("CPU") * 100.0;
							// get the CPU current allocation
							double curAlloc = curPolRD.getReading().get("CPU");
							String policyType = curPolRD.getType();
							WorkloadRD returnWorkload = new WorkloadRD( policyType, wkldName, 
								SRDName, policyName, hostName, type, continerType, 
								curUtil, curAlloc);
							workloadData.addElement(returnWorkload);
							
						}
					}
				}
			}
		}
	}
	
	/*
	 * This function retrieves all the necessary data for 
	 * the policy-workloads pane
	 */
	public synchronized void updatePolicyWorkloadsData(RealTimeCollection dc, String policyName) throws Exception {
		rdds = dc.getLastSample();
		perPolicyData.clear();
		for (int i = 0; i < rdds.length; i++) {
			ResourceDomainDescriptor rdd = rdds[i];
			if (dc.isSampleStale(rdd)) {
				// don't process
				continue;
			} else {
				String continerType = rdd.getMode();
				String SRDName = rdd.getName();
				ContainerDescriptor[] containerRD = rdd.getContainerDescriptors();
				// goes through each container and collects information for every container
				for (int j = 0; j < containerRD.length; j++) {
					ContainerDescriptor curContainerRD = containerRD[j];
					String wkldName = "";
					PolicyDescriptor[] policyRD = curContainerRD.getPolicyDescriptors();
					PolicyDescriptor curPolRD = policyRD[0];
					// Only containers whose first policy has the requested name are listed.
					if (!curPolRD.getName().equals(policyName)) {
						continue;
					}
					
					long wkldID = curContainerRD.getWkldID();
					Workload tmp = null;
					try {
						tmp = ConfigMediator.getWkld(wkldID);
					} catch (Exception e) {
						Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_WKLD, new Object[]{new Long(wkldID)}));
						throw e;
					}
					if (tmp == null) {
						continue;
					}
					// get WorkloadName
					wkldName = tmp.getName();
					// get the hostName
					String hostName = curContainerRD.getHostName();
					// get the contextType
					String contextType = curContainerRD.getType();
					// get the CPU current allocation, request, and utilization
					double alloc = curContainerRD.getEntitlement().get("CPU");
					double request = curPolRD.getRequest().get("CPU");
					double utilization = curPolRD.getReading().get("CPU");
					// get the type of policy
					String polType = curPolRD.getType();
					PolicyWorkloadsRD polWkldRD = new PolicyWorkloadsRD(polType, wkldName, SRDName,
						hostName, contextType, continerType, alloc, request, utilization);
					perPolicyData.addElement(polWkldRD);
				}
			}
		}
	}
}
