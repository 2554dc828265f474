/*
 * Keeps an editable copy of one policy's settings for the configuration UI and turns them into a
 * PolicyDescriptor that is validated and stored through ConfigMediator edit sessions. The
 * constructor's reset puts the buffer in create mode, and editPD switches it to edit mode by
 * loading a stored descriptor and copying its attributes into the fields. The setFixedPD,
 * setUtilizationPD, setOwnBorrowPD and setCustomPD methods then fill the fields; in create mode
 * without hasMoreSettings, all but setFixedPD first build a template descriptor through PDFactory
 * to supply defaults. save rebuilds the descriptor from the fields, collects its warnings and
 * writes it in a new edit session, while delete removes descriptors once UiUtils reports no
 * conflicts.
 */
package com.hp.gwlm.ui.configure;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.GwlmUIException;
import com.hp.gwlm.ui.GwlmUIMsg;
import com.hp.gwlm.ui.UiUtils;

import java.util.HashMap;

/**
 * This class can be used to store the configuration information for a policy.
 * It can be used to create, edit, delete policy.
 */
public class PolicyEditBuffer {
	/**
	 * Descriptor last built or loaded; after a successful save it is replaced by the stored copy
	 * looked up by name.
	 */
	private PolicyDescriptor myPD = null;

	/**
	 * True after reset and false after editPD; save uses it to choose between saveAs and
	 * rename-plus-save, and the set*PD methods use it to decide whether to build a template.
	 */
	private boolean creatingNew;
	/**
	 * Set only by hasMoreSettings and cleared by reset; when true, the set*PD methods update
	 * fields in place instead of rebuilding from a template.
	 */
	private boolean moreSettings;

	private String pdName = null;
	/**
	 * ID of the stored descriptor in edit mode, -1 after reset; save uses it to fetch the old
	 * descriptor and to give the new one the same ID.
	 */
	private long pdId = -1;
	private String pdType = null;
	private String description = null;
	private int priority = -1;
	private BasicResource weight = null;
	private BasicResource minimum = null;
	private BasicResource owned = null;
	private BasicResource maximum = null;
	private BasicResource target = null;
	private BasicResource convergenceRate = null;

	private String dataInput = null;
	/**
	 * Keyed by "CPU" and "Memory", as built by setCustomPD and createPolicyDescriptor.
	 */
	private HashMap proportionality = new HashMap();
	/**
	 * HTML text of the warnings from the last save, or null when that save had none.
	 */
	private String warnings = null;

	/**
	 * States for weightCB, passed in through updateWeightCB.
	 */
	public static final int CB_UNDEFINED = 0;
	public static final int CB_ON = 1;
	public static final int CB_OFF = 2;
	
	/**
	 * Read only in the edit path of setOwnBorrowPD: CB_ON always moves weight to the new owned
	 * value, CB_UNDEFINED does so only if weight equalled owned, and CB_OFF leaves weight alone.
	 */
	private int weightCB = CB_UNDEFINED;
	

	public PolicyEditBuffer() {
		reset();
	}
	
	/**
	 * Each resource setter builds a new BasicResource from the CPU and Memory amounts, so the
	 * buffer does not share the caller's object.
	 */
	public void setConvRate(BasicResource convrate) {
		convergenceRate = new BasicResource(convrate.get("CPU"), convrate.get("Memory"));
	}
	public void setName(String name) {
		// The string setters also copy their argument, so a null argument throws
		// NullPointerException.
		pdName = new String(name);
	}
	public void setType(String type) {
		pdType = new String(type);
	}
	
	public void setTarget(BasicResource target) {
		this.target = new BasicResource(target.get("CPU"), target.get("Memory"));
	}
	public void setWeight(BasicResource weight) {
		this.weight = new BasicResource(weight.get("CPU"), weight.get("Memory"));
	}
	public void setMin(BasicResource min) {
		minimum = new BasicResource(min.get("CPU"), min.get("Memory"));
	}
	public void setOwned(BasicResource own) {
		owned = new BasicResource(own.get("CPU"), own.get("Memory"));
	}
	public void setMax(BasicResource max) {
		maximum = new BasicResource(max.get("CPU"), max.get("Memory"));
	}
	

    public void setDescription(String descr) {
		description = new String(descr);
	}
	
    
	public void setPriority(int i) { priority = i; }

	public void setDataInput(String di) {
		dataInput = new String(di);
	}
	/**
	 * Unlike the other setters, the map is stored by reference.
	 */
	public void setProportionality(HashMap prop) {
		proportionality = prop;
	}

    
	public String getName() { return pdName; }
	
    public String getType () { return pdType;}
    
    /**
     * Returns "" instead of null so createPolicyDescriptor can always set a description.
     */
    public String getDescription() {
      if (description != null)
        return description;
      return "";
    }
    
    public BasicResource getConvRate() { return convergenceRate; }
    
    public BasicResource getTarget() { return target; }
    
    public BasicResource getWeight() { return weight; }
    
    public BasicResource getMin() { return minimum; }
    public BasicResource getOwned() { return owned; }
    public BasicResource getMax() { return maximum; }
	
    public int getPriority() { return priority; }
	public String getDataInput() { return dataInput; }
    public HashMap getProportionality() { return proportionality; }
    public PolicyDescriptor getPD() { return myPD; }

    public boolean isNewPD() { return creatingNew; }

    
    /**
     * Example: with a stored minimum of (1.0 CPU, 2.0 Memory) and cpuMin 0.5, the new minimum is
     * (0.5, 2.0); with no minimum it is (0.5, 0.0). No descriptor is built here; save builds it
     * from the minimum.
     */
    public void setFixedPD(String name, double cpuMin)
      throws GwlmException {
      BasicResource roleMin;
      
      if( minimum == null)
        // no minimum yet: setting memory min to 0
        roleMin = new BasicResource(cpuMin, 0.0);
      else
        // initialize using the minimum Memory
        roleMin = new BasicResource(cpuMin, minimum.get("Memory"));
      
      setName(name);
      setType("Fixed");
      setMin(roleMin);
    }
     
    public void setFixedPD(String name, double cpuMin, double memoryMin)
      throws GwlmException {
      BasicResource roleMin = new BasicResource(cpuMin, memoryMin);
      
      setName(name);
      setType("Fixed");
      setMin(roleMin);
    }
    
	
	
	public void setUtilizationPD(String name) 
		throws GwlmException, Exception {
      
		setName(name);
		// Only a new buffer without extra settings gets a default Utilization descriptor whose
		// attributes fill the fields; otherwise only the name changes.
		if( creatingNew && !moreSettings) {
			setType("Utilization");
			myPD = PDFactory.create(new Object[] { name, "Utilization" });
			setPDAttributes(myPD);
		}
	}

    /*
     *   UI calls this method whenever the state of the vPar
     *   checkbox changes in the UI
     */

    public void updateWeightCB(int state)
      {
        weightCB = state;
      }
	     
    public void setOwnBorrowPD(String name,
                               double min,
                               double owned, 
                               double max) 
      throws GwlmException, Exception {
      setName(name);
      if(creatingNew && !moreSettings) {
        setType("OwnBorrow");
	    /* sets the min, owned and max to some arbitrary value
	     * just so it has something when it calls the new policy
	     * descriptor
	     */
			  myPD = PDFactory.create(new Object[] { name, "OwnBorrow",
                                                 new BasicResource(1,0), 
                                                 new BasicResource(2,0), 
                                                 new BasicResource(3,0) });
			  // The template's values are copied first, then min, owned and max are overwritten
			  // with the given CPU amounts and 0 memory, and weight starts equal to owned.
			  setPDAttributes(myPD);
        BasicResource minBre = new BasicResource(min, 0);
			  BasicResource ownedBre = new BasicResource(owned, 0);
			  BasicResource maxBre = new BasicResource(max, 0);
			  
			  setMin(minBre);
			  setOwned(ownedBre);
			  setMax(maxBre);
			  setWeight(ownedBre);
		  } else {
			  // Old values are taken before the setters run so the weight check compares the
			  // previous owned and weight.
			  BasicResource oldOwn = getOwned();
			  BasicResource oldWeight = getWeight();
			  
			  // Edit path: only CPU is replaced, and the existing Memory amounts are kept, e.g.
			  // min (0.2, 1.0) with min=0.25 becomes (0.25, 1.0).
			  BasicResource minBre = new BasicResource(min, getMin().get("Memory"));
			  BasicResource ownedBre = new BasicResource(owned, getOwned().get("Memory"));
			  BasicResource maxBre = new BasicResource(max, getMax().get("Memory"));
			  
			  setMin(minBre);
			  setOwned(ownedBre);
			  setMax(maxBre);
			  /* if weight and owned has the same value or the vPar box
			     is checked, then set weight to updated owned value */
			  if((weightCB == CB_ON) ||
			     ((weightCB == CB_UNDEFINED) && (oldOwn.equals(oldWeight)))) {
				  // Example: with weightCB undefined, old owned (2,0) and old weight (2,0), weight
				  // becomes the new owned; had weight been (3,0), it would stay.
				  setWeight(ownedBre);
			  }
		  }
	}
	
	public void setCustomPD(String name, 
                      double targetEntL, 
                      String dataInput, 
                      String proportionality) 
		throws GwlmException, Exception {
		// Both maps receive the same data input and proportionality under "CPU" and "Memory".
		HashMap dataMap = new HashMap();
		HashMap propMap = new HashMap();
		setName(name);
		if( creatingNew && !moreSettings) {
			setType("Custom");
			setDataInput(dataInput);
			dataMap.put("CPU", dataInput);
			propMap.put("CPU", proportionality);
			
      /* For now, always include memory. */
			dataMap.put ("Memory", dataInput);
			propMap.put ("Memory", proportionality);
          
      // Target CPU comes from the argument with 0 memory; the template's remaining values are then
      // copied in.
      BasicResource bre = new BasicResource(targetEntL, 0);
			myPD = PDFactory.create(new Object[] {name, "Custom", bre, dataMap, propMap });
			setPDAttributes(myPD);
		} else {
			// Edit path keeps the target's Memory amount and the current Memory proportionality,
			// replacing only the CPU values.
			setTarget(new BasicResource(targetEntL, getTarget().get("Memory")));
			setDataInput(dataInput);
			propMap.put("Memory", this.proportionality.get("Memory"));
			propMap.put("CPU", proportionality);
			setProportionality(propMap);
		}		
	}
	
	/**
	 * Returns to create mode and clears the fields, but proportionality, warnings and weightCB
	 * keep their values.
	 */
	public void reset() {
		creatingNew = true;
		moreSettings = false;
		myPD = null;
		pdId = -1;
		pdName = null;
		pdType = null;
		description = null;
		priority = -1;
		minimum = null;
		owned = null;
		maximum = null;
		target = null;
		weight = null;
		convergenceRate = null;
		dataInput = null;
	}
	
    /**
     * Called before the set*PD methods to make them take the update-in-place path even for a new
     * policy.
     */
    public void hasMoreSettings() {
		moreSettings = true;
	}
    /**
     * editPD invokes
     * ConfigMediator to get the PolicyDescriptor
     *
     */
    public void editPD(long id) throws ConfigException, GwlmException {
		// creatingNew is cleared before the attributes are copied, so later set*PD calls take
		// their edit paths.
		myPD = ConfigMediator.getPD(id);
		if (myPD == null)
			throw new GwlmException(MessageKey.POLICY_NONEXIST);
		creatingNew = false;
		setPDAttributes(myPD);
	}
    
    /**
     * private method for setting the attributes of this
     * class, so that they are consistent with the
     * policy descriptor passed in
     */
    private void setPDAttributes(PolicyDescriptor descriptor)
    throws GwlmException {
		// pdId is copied so save can later find and replace the stored descriptor.
		pdId = descriptor.getID();
		setName(descriptor.getName());
		setType(descriptor.getType());
		setDescription(descriptor.getDescription());
		setPriority(descriptor.getPriority());
		setTarget(descriptor.getTarget());
		setWeight(descriptor.getWeight());
		setMin(descriptor.getMin());
		setOwned(descriptor.getOwned());
		setMax(descriptor.getMax());
		setDataInput(descriptor.getDataInput());
		setProportionality(descriptor.getProportionality());
		setConvRate(descriptor.getConvRate());
	}

	public String getWarnings() {
		return warnings;
	}
    
    /* create a policy descriptor and throws
     * a validation exception
     * if the policy is invalid 
     */
    private void createPolicyDescriptor() throws Exception {
      // Each type gets its own PDFactory argument list: Fixed takes only the minimum, while Custom
      // uses the data input for both CPU and Memory plus the proportionality map.
      if (getType().equals("Fixed")) {
        myPD = PDFactory.create(new Object [] {
          getName(), 
            "Fixed",
            getMin() 
          });
      } else if (getType().equals("Utilization")) {
        
        myPD =  PDFactory.create(new Object[] {
          getName(), 
            "Utilization",
            new Integer(getPriority()),
            getMin(), 
            getMax(),
            getWeight(),
            getTarget(), 
            getConvRate()
            });
      } else if (getType().equals("OwnBorrow")) {
        myPD = PDFactory.create(new Object[] {
          getName(), 
            "OwnBorrow",
            new Integer(getPriority()),
            getMin(), 
            getOwned(),
            getMax(),
            getWeight(),
            getTarget(), 
            getConvRate()
            });
      } else if (getType().equals("Custom")) {
        HashMap data = new HashMap();
        String dataString = getDataInput();
        
        data.put("CPU", dataString);
        data.put("Memory", dataString);

        HashMap hp = getProportionality();
        
        myPD = PDFactory.create(new Object[] {
          getName(), 
            "Custom",
            new Integer(getPriority()),
            getMin(), 
            getOwned(),
            getMax(),
            getWeight(),
            getTarget(), 
            getConvRate(),
            data, hp});
      }
      // The description is set after creation, for whichever type was built.
      myPD.setDescription(getDescription());
    }
    
    public int save(String editSessionName)
		throws GwlmException, ConfigException, Exception {
		long editSessionId;
		String[] warningList = null;
        boolean excepFlag = false;
        GwlmUIMsg uiMessage = new GwlmUIMsg();
        
        // Validation errors and warnings from building the descriptor are gathered into one UI
        // message, each followed by a break, and thrown before any edit session exists.
        try {
          createPolicyDescriptor();
        } catch (ValidationException ex) {
          excepFlag = true;
          String[] errors = ex.getErrors();
          String[] warnings = ex.getWarnings();
          for(int i=0; errors !=null && i < errors.length; i++) {
            uiMessage.appendError(errors[i]);
            uiMessage.appendBR();
          }
          for(int i=0; warnings !=null && i < warnings.length; i++) {
            uiMessage.appendWarning(warnings[i]);
            uiMessage.appendBR();
          }
        } 
        
        
        if(excepFlag)
          throw new GwlmUIException(uiMessage);
            
		/* The policy descriptor should have been created by now
		 * Start a session
		 */
		warnings = null;
		StringBuffer strbuffer = new StringBuffer();
		// Validate the policy descriptor and get the validation warnings
		try {
            // A ValidationException here is ignored; warnings are joined with breaks, e.g. "a" and
            // "b" give "a<BR></BR>b<BR></BR>".
            warningList = PDFactory.validate(myPD);
        }catch(ValidationException ve) {
            // ignored; no warnings are shown then
        }

		if(warningList != null && warningList.length > 0) {
			for(int i=0;i<warningList.length;i++){
				strbuffer = strbuffer.append(warningList[i] + "<BR></BR>");
			}

			warnings = strbuffer.toString();
		}
		// The edit session is opened only after the descriptor was built without errors.
		editSessionId = ConfigMediator.createEditSession(editSessionName);

		try {
			// In edit mode a changed name is renamed in the store first, then the new descriptor
			// takes the old ID so save replaces the stored one.
			if(creatingNew) {
				// add and save the policy created
				ConfigMediator.saveAs(myPD, editSessionId);
			} else {
				// if editing, get the stored pd
				PolicyDescriptor oldPDescriptor = ConfigMediator.getPD(pdId);
				
				// if name has changed then rename the stored pd
				if (!oldPDescriptor.getName().equals(getName())) {
					ConfigMediator.rename(oldPDescriptor, getName(), editSessionId);
				}
				myPD.assignID(pdId);
				ConfigMediator.save(myPD, editSessionId);
			}
		} catch(Exception e) {
			// Any failure discards the session and reports the policy name with the cause.
			ConfigMediator.discardEditSession(editSessionId);
			throw new GwlmException(MessageKey.UNABLE_SAVE_POLICY, new Object[] {getName(), UiUtils.getMessage(e)});
		}
		ConfigMediator.removeEditSession(editSessionId);
		// Reloading by name makes the buffer hold the descriptor as stored.
		myPD = ConfigMediator.getPD(getName());

		// -1 tells the caller to show getWarnings; 0 means no warnings.
		if (warnings != null)
			return(-1);
		else
			return(0);
	}
	


	/**
	 * delete the policy object and save the changes.
	 * The policy will not get deleted and an error 
	 * will be thrown if it is being used.
	 */
	public void delete(String editSessionName, PolicyDescriptor[] polDescsToDel)
		throws GwlmException, ConfigException, NodeException {
		long editSessionId;
		String[] delErrors = null;
		StringBuffer newBuff = new StringBuffer();

		// The session is opened before the checks, so each error path below must discard it.
		editSessionId = ConfigMediator.createEditSession(editSessionName);

		// check if the policy descriptor to be deleted
		// is being used
		delErrors = UiUtils.validatePolicyDelete(polDescsToDel);

		// Any reported conflict aborts the whole delete with all messages joined by breaks, and
		// nothing is removed.
		if(delErrors.length > 0) {
			ConfigMediator.discardEditSession(editSessionId);   
			for(int i=0;i<delErrors.length;i++) {
				newBuff = newBuff.append(delErrors[i] +"<BR></BR>");    
			}

			throw new GwlmUIException(newBuff.toString());
		} 

		// remove each policy descriptor within the edit session
		try {
			// All removals share one session; the first failure discards the session and throws
			// UNABLE_DELETE_POLICY.
			for (int i = 0; i < polDescsToDel.length; i++) {
				ConfigMediator.remove(polDescsToDel[i], editSessionId);
			}
		} catch (Exception e) {
			ConfigMediator.discardEditSession(editSessionId);   
			throw new GwlmException(MessageKey.UNABLE_DELETE_POLICY, new Object[] {UiUtils.getMessage(e)});
		}
		ConfigMediator.removeEditSession(editSessionId);
	}
}
