/*
 * Wraps one Workload and the container descriptors it could be placed on for the configuration UI,
 * tracking UI-only state in one int bitmask whose bit positions are the PROP_ indexes. The primary
 * cd decides the compartment type, while potentialCds collects every cd offered through the
 * constructor, enableType or setCd. For a workload marked default, choosing a primary cd searches
 * workloadList for a compatible whole-OS or "other" workload, creating an empty-named new one if
 * none fits. generateSecondaryUiWorkloads derives extra secondary UiWorkloads from the other
 * same-type cds and from candidate workloads of other kinds.
 */
package com.hp.gwlm.ui.configure;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class UiWorkload{

	// Properties
	private static final String[] PROP_NAMES = {
		"unused",
		"assigned",
		"default",
		"!removable",
		"fss",
		"hpvm",
		"newWorkload",
		"npar",
		"pset",
		"removed",
		"renamed",
		"server",
		"type-changed",
		"vpar",
		"-unused-",
		"secondary-workload",
		"deleted"
		};
	/**
	 * Each PROP_ value is both a bit position in workloadProperties and an index into PROP_NAMES,
	 * so toString can print PROP_NAMES[i] for every set bit; index 0 is what getTypeFlag returns
	 * for an unknown type, and set asserts against it.
	 */
	private static final int PROP_ASSIGNED = 1;
	private static final int PROP_DEFAULT = 2;
	private static final int PROP_NOT_REMOVABLE = 3;
	private static final int PROP_FSS = 4;
	private static final int PROP_HPVM = 5;
	private static final int PROP_NEW_WORKLOAD = 6;
	private static final int PROP_NPAR = 7;
	private static final int PROP_PSET = 8;
	private static final int PROP_REMOVE = 9;
	private static final int PROP_RENAMED = 10;
	private static final int PROP_SERVER = 11;
	private static final int PROP_TYPE_CHANGE = 12;
	private static final int PROP_VPAR = 13;
	private static final int PROP_UNUSED = 14;
    private static final int PROP_SECONDARY = 15;
    private static final int PROP_DELETE = 16;
	
	/**
	 * Parallel to CONTAINER_TYPE_PROPS by position, so "os" at index 2 maps to PROP_SERVER (11)
	 * and "vpar" at index 4 maps to PROP_VPAR (13).
	 */
	private static final String[] CONTAINER_NAMES = {
		"pset",
		"fss",
		"os",
		"npar",
		"vpar",
		"hpvm"
	};
	
	private static final int[] CONTAINER_TYPE_PROPS = {
		PROP_PSET,
		PROP_FSS,
		PROP_SERVER,
		PROP_NPAR,
		PROP_VPAR,
		PROP_HPVM
	};
	
	// instance variables
	private ArrayList potentialCds = new ArrayList();
	
	/**
	 * Primary container; it stays null until the constructor, enableType or setCd supplies one,
	 * and getHostname, isHpvm and setWorkload dereference it.
	 */
	private ContainerDescriptor cd; 
	
	/**
	 * Candidate workloads read by updateDefaultWorkload and generateSecondaryUiWorkloads; the
	 * asserts in the accessors keep secondary workloads from using it.
	 */
	private ArrayList workloadList = new ArrayList();	
	
	private Workload realWorkload;
	private String workloadTableRowID;
	/**
	 * When non-null, getCompartmentSize returns this frozen text instead of reading the current
	 * cd.
	 */
	private String compartmentSize = null;

	private int workloadProperties;

	
	/**
	 * Pending policy choice; getWorkloadPolicy returns it ahead of any attached policy.
	 */
	private String newPolicyName;
	/**
	 * When non-null, getCompartmentType returns it instead of the primary cd's type.
	 */
	private String newCompartmentType;
	
	
	/**
	 * Produces text such as "{Workload=web  default fss}"; the extra space appears because the
	 * name is followed by a space and each set flag is preceded by one.
	 */
	public String toString()
	{
		StringBuffer tmp = new StringBuffer("{");
		
		tmp.append("Workload=" + getWorkloadName() + " ");
		
		for(int i = 0; i < PROP_NAMES.length; i++)
		{
			if(isSet(i))
			{
				tmp.append(" ");
				tmp.append(PROP_NAMES[i]);
			}
		}
		
		tmp.append("}");
		
		return tmp.toString();
	}
	
	
	private static String[] getNames(){
		return CONTAINER_NAMES;
	}
	
	private static int[] getTypes(){
		return CONTAINER_TYPE_PROPS;
	}
	
			
	/**
	 * A given cd becomes the first potential cd and sets its type bit. A running hpvm cd makes the
	 * workload not removable. A workload whose ID is -1 is flagged as new.
	 */
	public UiWorkload(Workload work, ContainerDescriptor firstCdOfInterest) {
		
		this.realWorkload = work;
		this.cd = firstCdOfInterest;
		
		workloadProperties = 0;  
		workloadTableRowID = "";
		
		if(cd != null)
		{
			potentialCds.add(cd);
			set(getTypeFlag(getCompartmentType()));
			
			if("hpvm".equals(cd.getType()) && !cd.isStopped())
			{
				setRemovable(false);
			}
		}
		if((work!= null && work.getID() == -1)){
			setNewWorkload(true);
		}
	}
	
	/** 
	 * Searches the potential workloads for the 'default' workload
	 * that matches the current ContainerDescriptor type.
	 */
	private void updateDefaultWorkload(){

		/* If realWorkload exists and is incompatible with the current CD, 
		 * then null out the realWorkload 
		 */
		if(realWorkload != null){
			// A whole-OS container keeps only a whole-OS workload and a sub-OS container keeps
			// only an "other" workload; an incompatible one is dropped so the search below can
			// replace it.
			if(ContainerTypes.isWholeOS(cd.getType())){
				if (!realWorkload.isWholeOS()){
					realWorkload = null;
				}
			}
			if(ContainerTypes.isSubOS(cd.getType())){
				if(!realWorkload.isOther()){
					realWorkload = null;
				}
			}
		}

		// The loop does not stop at a match, so the last compatible workload in workloadList wins.
		for(Iterator i = workloadList.iterator(); i.hasNext(); ){
			Workload work = (Workload) i.next();
			// check for match
			if (ContainerTypes.isWholeOS(cd.getType()) && work.isWholeOS() ){
				realWorkload = work;
				setNewWorkload(false);
			} else if (ContainerTypes.isSubOS(cd.getType()) && work.isOther()){
				realWorkload = work;
				setNewWorkload(false);
			}
		}

		// This method runs only for default workloads, so setName here sets the renamed bit rather
		// than the assigned bit.
		if(realWorkload == null){
			this.realWorkload = new Workload("");
			setNewWorkload(true);
			setName(UiUtils.getWkldName(cd));
		}
	}
	
	/** 
	 * Sets the cd associated with this workload and performing a search 
	 * for the default workload if needed. 
	 */
	private void setWorkloadType(ContainerDescriptor cd){
		this.cd = cd; 
		if(isDefault()){
			updateDefaultWorkload();
		}
	}
	
	/*
	 * Adds the ContainerDescriptor to the list of CDs but does not change the 
	 * primary CD unless none is set yet. 
	 */
	public void enableType(ContainerDescriptor cd){
		
		// Check for this cd in the list of potential cds and add it if missing. 
		if (findCd(cd) == null){
			// Duplicates are detected by unique id through findCd, not by object identity.
			potentialCds.add(cd);
		}
		// Only the first enabled cd becomes primary; for a default workload this also fills
		// realWorkload, which getName on the next line requires.
		if (this.cd == null){
			setWorkloadType(cd);
		}
		set(getTypeFlag(cd.getType()));
		if ( getName().equals("")){
			
			// rename is called directly rather than through setName, so filling in the initial
			// name sets neither the assigned nor the renamed bit.
			getWorkload().rename(UiUtils.getWkldName(cd));
		}
	}
	
	/**
	 * Returns the known ContainerDescriptor with the same unique id, or null if there is none. 
	 */
	public ContainerDescriptor findCd(ContainerDescriptor cd){
		// The primary cd is checked first because setCd can leave it outside potentialCds until
		// enableType adds it.
		String tmpID = cd.getUniqueIdString();
		if (getCd() !=null && getCd().uniqueIdStringMatch(tmpID)){
			return getCd();
		}
		for(Iterator i = potentialCds.iterator(); i.hasNext();){
			ContainerDescriptor tmp = (ContainerDescriptor) i.next();
			if (tmp.uniqueIdStringMatch(tmpID)){
				return tmp; 
			}
		}
		return null;
	}

	public void addPotentialWorkload(Workload w){
		assert isSecondary() == false;
		workloadList.add(w);
	}
	
	public ArrayList getWorkloads(){
		assert isSecondary() == false;
		return workloadList;
	}
	
	public ContainerDescriptor getCd() {
		return cd; 
	}
	
	/**
	 * Returns a human readable representation of the Cpu resources for this container
	 */
	public String getCompartmentSize(){
		
		// A string saved by setCompartmentSize() takes precedence
		if(compartmentSize != null) return compartmentSize;
		
		// Only existing containers (non-negative ID) or default ones report sizes, in the order
		// minimum / reserved / maximum CPU; a new non-default container yields "".
		if (cd.getID()>= 0 || cd.isDefault()){
			
			String reservedStr = Utils.customFormat("#.##", cd.getSize().get("CPU"));
			
			String minStr = Utils.customFormat("#.##", cd.getMinimum().get("CPU"));
			
			String maxStr = Utils.customFormat("#.##", cd.getMaximum().get("CPU"));
			
			return (minStr + " / " + reservedStr + " / " + maxStr);
		} else {
			return "";
		}
	}
	
	/**
	 * The text is fixed at call time, so later changes to the cd do not show until compartmentSize
	 * is replaced.
	 */
	public void setCompartmentSize(ContainerDescriptor cd)
	{
		String reservedStr = Utils.customFormat("#.##", cd.getSize().get("CPU"));
		
		String minStr = Utils.customFormat("#.##", cd.getMinimum().get("CPU"));
		
		String maxStr = Utils.customFormat("#.##", cd.getMaximum().get("CPU"));
		
		compartmentSize = minStr + " / " + reservedStr + " / " + maxStr;
		
	}
	
	public String getCompartmentType() {
		if(newCompartmentType != null) return newCompartmentType;
		assert(cd!=null);
		if (cd == null){
			return "{Unknown}";
		} else {
			return cd.getType();
		}
	}
	
	public String getHostname() {
		return cd.getHostName();
	}

	public String getName() {
		return realWorkload.getName();
	}
	
	public String getNewPolicy(){
		return newPolicyName;
	}
	
	/**
	 * Maps a type name to its property bit by position in the parallel arrays; an unknown type is
	 * logged and yields 0.
	 */
	private int getTypeFlag(String type)
	{
		for(int i = 0; i < CONTAINER_TYPE_PROPS.length; i++){
			if (type.equals(CONTAINER_NAMES[i])) {
				return CONTAINER_TYPE_PROPS[i];
			}
		}
		
		Log.severe("Unsupported containerType encountered.");
		return 0;
	}
	
	private String getTypeString(int flag){
		
		for(int i = 0; i < CONTAINER_TYPE_PROPS.length; i++){
			if ((CONTAINER_TYPE_PROPS[i] & flag) != 0) {
				return CONTAINER_NAMES[i]; 
			}
		}

		// We should never get here.
		return "Unknown type!";
	}
	
	public Workload getWorkload() {
		return this.realWorkload;
	}
	
	public String getWorkloadName() {
		return this.realWorkload.getName();
	}
	
	/**
	 * Returns the pending policy if one is set, otherwise the first attached policy's name, or ""
	 * when none is attached.
	 */
	public String getWorkloadPolicy() {

		if(newPolicyName != null){
			return newPolicyName;
		}
		PolicyDescriptor[] policyDescriptor = this.realWorkload.getPolicyDescriptors();
		if(policyDescriptor.length == 0){
			return "";
		}
		assert policyDescriptor.length <= 1;
		return policyDescriptor[0].getName();
	}
	
	public String getWorkloadTableRowID(){
		return workloadTableRowID;
	}
	
	public boolean isAssigned() {
		return isSet(PROP_ASSIGNED);
	}
	
	public boolean isDefault() {
		return isSet(PROP_DEFAULT);
	}
	
	public boolean isNewCompartment(){
		return getCd().getID() < 0;
	}
	public boolean isMarkedForRemove() {
		return isSet(PROP_REMOVE);
	}
	
	public boolean isMarkedForDelete() {
		return isSet(PROP_DELETE);
	}

	public boolean isMarkedforTypeChange() {
		return isSet(PROP_TYPE_CHANGE);
	}
	
	public boolean isNewWorkload(){
		return isSet(PROP_NEW_WORKLOAD); 
	}
	
	public boolean isRenamed(){
		return isSet(PROP_RENAMED); 
	}
	
	public boolean isSecondary() {
		return isSet(PROP_SECONDARY);
	}	
	public boolean isRemovable() {
		return ! isSet(PROP_NOT_REMOVABLE);
	}
	
	/**
	 * Bit indexes go up to 16 (PROP_DELETE), well inside an int's 32 bits.
	 */
	private boolean isSet(int prop) {
		int mask = (1 << prop);
		return (workloadProperties & mask) != 0;
	}
	
	private void set(int prop) {
		assert prop != 0;
		int mask = (1 << prop);
		workloadProperties |= mask;
	}
	
	private void clear(int prop) {
		int mask = (1 << prop);
		workloadProperties &= ~(mask);
	}
	
	public void markForRemoval() {
		set(PROP_REMOVE);
	}
	
	public void markForDeletion() {
		set(PROP_DELETE);
	}
	
	/**
	 * Makes the given ContainerDescriptor the primary one of this workload.
	 * If this is the default workload, the matching default workload is searched for.
	 */
	public void setCd(ContainerDescriptor cd){
		// Clearing cd first makes enableType treat the given cd as the first one and route it
		// through setWorkloadType; bits from earlier types stay set.
		this.cd = null; 
		enableType(cd);
	}
	
	public void setDefault() {
		set(PROP_DEFAULT);
	}
	
	public void setSecondary() {
		set(PROP_SECONDARY);
	}

	public void setRemovable(boolean flag) {
		if (!flag){
			set(PROP_NOT_REMOVABLE);
		} else {
			clear(PROP_NOT_REMOVABLE);
		}
	}
	
	/**
	 * A null name or an unchanged name does nothing. Renaming an existing, non-default, non-hpvm
	 * workload counts as assigning it and clears the new flag; any other rename sets the renamed
	 * bit. isHpvm needs a primary cd.
	 */
	public void setName(String newName) {
		if (newName ==null || newName.equals(this.getName())){
			return;
		}
		if (!isDefault() && !isHpvm() && !isNewWorkload()){
			set(PROP_ASSIGNED);
			setNewWorkload(false);
		} else {
			set(PROP_RENAMED);	
		}
		realWorkload.rename(newName);
	}
	
	public void setNewWorkload(boolean newWorkload){
		if (newWorkload){
			set(PROP_NEW_WORKLOAD);
		} else {
			clear(PROP_NEW_WORKLOAD);
		}
	}
	
	
	public void setPolicyName(String policyName) {
		newPolicyName = policyName;
	}
	
	public void setRowID(String rowID){
		workloadTableRowID = rowID;
	}
	
	private void setType(){
		set(getTypeFlag(cd.getType()));
	} 
	
	/*
	 *  Change the type of this workload to what is given. Code will set 
	 *  the type flag for the user. 
	 *  
	 */
	public void setTypeChange(String newCompartmentType){
		String wkldName; 
		if (newCompartmentType.equals(getCompartmentType()) == false ){
			set(PROP_TYPE_CHANGE);
			for(Iterator i = potentialCds.iterator(); i.hasNext(); ){
				ContainerDescriptor tmp = (ContainerDescriptor) i.next();
				
				if ( newCompartmentType.equals(tmp.getType())){
					
					// change the workload types and 
					// If workload name is default then change
					// workload name to default. 
					wkldName =UiUtils.getWkldName( cd );
					setWorkloadType(tmp);
					
				
					if (getName().equals(wkldName)){
						String name  = UiUtils.getWkldName(cd);
						setName( name );
					}
					
					// Only the first potential cd of the requested type is used; when none
					// matches, the type-change bit is still set and the assert below fires if
					// assertions are enabled.
					return;
				}
			}
			assert false; 
		}
	}
	
	/**
	 * Collects the potential cds of the current compartment type other than the primary one; the
	 * comparison is by reference.
	 */
	public ArrayList getSecondaryCds() {
		ArrayList defCds = new ArrayList();
		for(Iterator i = potentialCds.iterator(); i.hasNext(); ){
			ContainerDescriptor tmp = (ContainerDescriptor) i.next();
			if (tmp !=cd && getCompartmentType().equals(tmp.getType())){
				defCds.add(tmp);
			}
		}
		return defCds;
	}
	
	public void setWorkload(Workload wkld) {
		realWorkload = wkld; 
		// Also links the workload to the primary cd, which therefore must be set.
		getCd().link(wkld);
	}
	
	public void setWorkloadName(String s) {
		realWorkload.rename(s);
	}
	
	public void setWorkloadPolicy(PolicyDescriptor pd) {
		// Clears existing policies before attaching, so the workload ends up with just the given
		// policy.
		realWorkload.clearPolicy();
		realWorkload.attachPolicy(pd);
	}
	
	public boolean supportHpvm(){
		return isSet(PROP_HPVM); 
	}
	
	public boolean supportsFss(){
		return isSet(PROP_FSS); 
	} 
	
	public boolean supportsNpar(){
		return isSet(PROP_NPAR); 
	}
	
	public boolean supportsPset(){
		return isSet(PROP_PSET); 
	}
	
	public boolean supportsServer(){
		return isSet(PROP_SERVER); 
	}
	
	public boolean supportsVpar(){
		return isSet(PROP_VPAR); 
	}
	
	public boolean supportsTiCAP(){
		return getCd().isTicapSupported();
	}
	
	
	/** 
	 * Factory method for making a secondary workload
	 * @return UiWorkload
	 */
	private UiWorkload initSecondaryWorkload(Workload w, ContainerDescriptor cd){
		
		// A missing cd is created through SrdEditor from the primary cd. A missing workload is
		// looked up by the cd's workload ID, and a lookup failure or a null result gives an
		// empty-named workload. Because the result is not default, enableType does no search and
		// names an empty workload after the cd.
		boolean isNew = false; 
		if (cd == null) {
			cd = SrdEditor.addContainer(getCd());	// This container does not exist in the recipe -- yet.
			isNew = true;
		}
		
		if (w == null){
            try {
                w = ConfigMediator.getWkld(cd.getWkldID());
            } catch (ConfigException e ) {};
            
            if(w == null) {
                w = new Workload("");
			}
		}
		UiWorkload wkld = new UiWorkload(w, null);
		wkld.setSecondary();
		wkld.enableType(cd);
		
		return wkld;
	}

	/**
	 * Each other same-type cd gets a secondary workload loaded from the repository; for sub-OS
	 * types other than hpvm, each candidate workload that is not whole-OS, "other" or a VM guest
	 * gets a new container.
	 */
	public ArrayList generateSecondaryUiWorkloads(){
		ArrayList arr = new ArrayList();
		
		// get cds that are not placed
		ArrayList cds = getSecondaryCds();
		ContainerDescriptor cd; 
		for(int i = 0; i < cds.size(); i++){
			cd = (ContainerDescriptor)cds.get(i);
			arr.add(initSecondaryWorkload(null,cd));
		}
		
		// generate uiwkld with workload based on secondary container type

		for(Iterator i = workloadList.iterator(); i.hasNext(); ){
			
			Workload wkld = (Workload) i.next();
			if (ContainerTypes.isSubOS(getCompartmentType()) && !wkld.isWholeOS() && !wkld.isOther() &&
					!wkld.isVMGuest() && !"hpvm".equals(getCompartmentType())){
				
				arr.add(initSecondaryWorkload(wkld,null));
			}
		}
		
		return arr;
	}
	
	
	public boolean isHpvm(){
		if (getCd().getType().equals("hpvm")){
			return true;
		}else{
			return false; 
		}
	}

	public Collection getPotentialCds() {
		return potentialCds;
	}
}
