package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.ContainerTypes;

import org.jdom.Element;

/**
 * Class to represent an HP VM guest under the Simulator
 */
class Hpvm {
    /**
     * Each pending trigger is set by its setter and cleared by its getter, so a trigger is
     * reported once only.
     */
    private boolean triggerOnSize = false;
    private boolean triggerOnUtil = false;
    private boolean triggerOnSetCpu =  false;
    private boolean triggerOnSetCpuAb = false;
    private String triggerOnSetCpuNonvm = null;

    protected String    nativeId;
    protected String    name;
    protected boolean   state = true;
    protected boolean   startable = false;
    protected int       vcpus; 
    protected double    ent;
    protected double    savedEnt;
    protected double    minEnt = 1.0;
    protected double    maxEnt = 100.0;
    protected DataSampleCollection  utilSamples;

    // Native id of the non-VM container on an HP VM host.
    private static final String HPVM_NONVM = new String(ContainerTypes.getDefaultNativeID("hpvm"));


    /**
     * The -1 and null values mark a guest that parseXML has not filled yet; they override the
     * field initializers, and the getters' asserts catch use before parsing.
     */
    Hpvm() {
        vcpus = -1;
        ent = -1.0;
        minEnt = -1;
        maxEnt= -1;

        savedEnt = -1;
        nativeId = null;
        name = null;
        utilSamples = new DataSampleCollection();
    }
    
    
    /**
     * Entitlement in CPU units.
     * This is the percentage entitlement multiplied by vcpus
     * and divided by 100.
     */
    double getCpus() { 
	assert(vcpus > 0): vcpus;
	assert (ent >= 0.0): ent;
        // For example, 4 vCPUs at 50 percent entitlement gives 2.0 CPUs.
        return (vcpus * ent)/100.0;
    }


    /**
     * @return saved entitlement in CPU units.
     * This is similar to {@link #getCpus} except we return the saved entitlement rather
     * than the current.
     */
    double getSavedCpus() { 
	    assert (vcpus > 0): vcpus;
            assert (savedEnt >= 0.0) && (savedEnt <= 100.0): savedEnt;
            return (vcpus * savedEnt)/100.0; 
    }


    /**
     * @return minimum cpu entitlement in CPU fraction units 
     * Note: this is different from package minimum vCPU count
     */
    double getCpuMin() { 
        assert (vcpus > 0): vcpus;
        assert (minEnt >= 0.0) && (minEnt <= 100.0): minEnt;
        return (vcpus * minEnt)/100.0; 
    }
    
    
    /**
     * @return maximum cpu entitlement in CPU fraction units.
     */
    double getCpuMax() { 
        assert (vcpus > 0): vcpus;
        assert (maxEnt >= 0.0) && (maxEnt <= 100.0): maxEnt;
        return (vcpus * maxEnt)/100.0; 
    }
    
 
    /**
     * Set the entitlement for this VM.
     * ent is specified in vCPU units, not %entitlement.
     * So, if you wanted 3 CPUs of entitlement for VM with 
     * 6 vCPUs, ent would be 3.
     */
    void setCpuCount(double ent) throws SimException, ContainerStoppedPlatformException {
        // A stopped guest is rejected before any bounds check.
        if (!getState())
	    throw new ContainerStoppedPlatformException(nativeId);

        // Bounds are in CPU units and inclusive; with 4 vCPUs, minEnt 5 and maxEnt 99 the range is
        // 0.2 to 3.96.
        if ((ent < getCpuMin()) || (ent > getCpuMax()))   
            throw new SimException("Total CPUs (" + ent + ") " +
                                   "would be out of bounds [" + 
                                   getCpuMin() + " - " + getCpuMax() + 
                                   "]");         
        // Stored back as a percentage, so 3 CPUs on 6 vCPUs is kept as 50.0.
        this.ent = (ent / vcpus) * 100.0;
    }


    String getNativeId() { 
	assert nativeId != null;
	return nativeId; 
    } 


    String getName() { 
	assert nativeId != null;
	return (name != null ? name : nativeId); 
    }


    void parseXML(Element containerXML) throws SimException {  
        try {
	    nativeId = containerXML.getChild("nativeid").getText();
            // Only the non-VM container starts out startable, and setStartable never changes it
            // afterwards.
            if (nativeId.equals(HPVM_NONVM))
                startable = true;
            try {
	        // A missing name element makes getChild return null, and the resulting exception is
	        // caught below so getName falls back to the native id.
	        name = containerXML.getChild("name").getText();
            }
            catch (NullPointerException npe) {
		name = null;
            }
            /*
             * The crazy (int)Math.ceil business is to be able to parse "vcpus" formatted
	     * like "5.00" as an int.
             */
	    vcpus = (int)Math.ceil(Double.parseDouble(
	               containerXML.getChild("vcpus").getText())
			);
            // This needs vcpus parsed first; cpus 2 on 4 vCPUs gives 50.0. A vcpus of 0 gives an
            // infinite or NaN value, not an exception.
            ent = (Double.parseDouble(containerXML.getChild("cpus").getText())/vcpus)*100.0;
            Host host = Simulator.getInstance().getHost();
            // A guest's maximum leaves room for the non-VM minimum; with the defaults, guests get
            // 5 to 99 percent and the non-VM container gets 1 to 100.
            if (host instanceof Hpvmhost) {
                Hpvmhost vhost = (Hpvmhost) host;
                if (nativeId.equals(HPVM_NONVM)) {
                    minEnt = vhost.getMinNonvmPct();
                    maxEnt = 100;
                }
                else {
                    minEnt = vhost.getMinGuestPct();
                    maxEnt = 100 - vhost.getMinNonvmPct();
                }
            }
            else {
                if (nativeId.equals(HPVM_NONVM)) {
                    minEnt = Hpvmhost.DEFAULT_MIN_NONVM_PCT;
                    maxEnt = 100;
                }
                else {
                    minEnt = Hpvmhost.DEFAULT_MIN_GUEST_PCT;
                    maxEnt = 100 - Hpvmhost.DEFAULT_MIN_NONVM_PCT;
                }
            }
            // savedEnt holds the entitlement as read from the XML, so later setCpuCount calls
            // leave it unchanged.
            savedEnt = ent;
            // The non-VM container ignores any state element and stays on; a guest stays on
            // without one and is off for any value other than "on" in any case.
            if (!nativeId.equals(HPVM_NONVM)) {
		Element stateElement = containerXML.getChild("state");
		if (null != stateElement) { 
		    String stateValue = stateElement.getText(); 
		    this.state = stateValue.equalsIgnoreCase("on"); 
		} 
	    }
	    /*
             * Make sure entitlement is in range.
             *
             */
            if (state)
                assert (ent >= minEnt): ("Entitlement " +  ent + 
                               " out of range " + minEnt
				+ " <= " + ent); 
            
            
        }
        catch (NumberFormatException nfe) {
            throw new SimException("Invalid numeric value in "+
                                   "<hpvmguest> element");
        }
        catch (NullPointerException npe) {   
            throw new SimException("Malformed <hpvmguest> element" +
                                   this.toString());
        }

        // Sample parsing runs outside the try, so its exceptions are not wrapped by the handlers
        // above.
        utilSamples.parseXML(containerXML);
    }



    /** Get the useful ticks (not as a rate but cumulative) for this container.  */
    long getUsefulTicks() {
	assert nativeId != null;
	return utilSamples.getUsefulTicks();
    }

   
    /** Get the total ticks (not as a rate, but cumulative) for this container.  */
    long getTotalTicks() {
	assert nativeId != null;
	return utilSamples.getTotalTicks();
    }


    int getVcpus() {
	assert nativeId != null;
        return vcpus;
    }


    boolean getState() {
        assert (nativeId != null);
        return state;
    }



    void setState(boolean s) {
	assert (nativeId != null);
        // The non-VM container always stays on.
        if (isNonvm())  // Can't set nonvm state.
            return;
	// Reset to 5 percent, for example 0.2 CPUs on 4 vCPUs.
	if (s && !this.state) {
	    // if we're starting this VM, be sure the entitlement 
	    // is in range 
            this.ent = 5;
	}
	
        this.state = s;
	
    }


    void setStartable(boolean startable) { 
	assert nativeId != null;
        if (isNonvm()) return;
	this.startable = startable;
    } 


    public String toString() {
        StringBuffer sb = new StringBuffer();   
        sb.append(" NativeId : "  + this.nativeId + "\n");     
        sb.append(" vCPUs: "  + this.vcpus + "\n"); 
        sb.append(" Entitlement: "  + this.ent + "\n"); 
        sb.append(" min Entitlement: "  + this.minEnt + "\n"); 
        sb.append(" max Entitlement: "  + this.maxEnt + "\n"); 
        sb.append(" sav Entitlement: "  + this.savedEnt + "\n"); 
        sb.append(" start-able: "  + this.startable + "\n"); 
        sb.append(" state: "  + this.state + "\n"); 
 
        return sb.toString();
    }
    
    boolean getStartable() { 
	assert nativeId != null;
	return startable; 
    } 


    /**
     * Trigger setters mark a pending trigger; the matching getters
     * return it and clear it.
     */
    void setTriggerOnSetCpu() {
	assert nativeId != null;
	assert !isNonvm();
	assert !this.triggerOnSetCpuAb;
	this.triggerOnSetCpu = true;
    }
    

    void setTriggerOnSetCpuAb() {
	assert nativeId != null;
	assert !isNonvm();
	assert !this.triggerOnSetCpu;
	this.triggerOnSetCpuAb = true;
    }
    

    void setTriggerOnSize() {
	assert nativeId != null;
	assert ! isNonvm();
	this.triggerOnSize = true;
    }
    

    void setTriggerOnUtil() {
	assert nativeId != null;
	assert ! isNonvm();
	this.triggerOnUtil = true;
    }


    /**
     * Only the non-VM container holds this trigger, and the value must name some other container.
     */
    void setTriggerOnSetCpuNonvm(String triggerOnSetCpuNonvm) {
	assert nativeId != null;
	assert isNonvm();
        assert !triggerOnSetCpuNonvm.equals(HPVM_NONVM);
	this.triggerOnSetCpuNonvm = triggerOnSetCpuNonvm;
    }
    

    boolean isTriggerOnSetCpu() {
	assert nativeId != null;
	assert !isNonvm();
	boolean t = this.triggerOnSetCpu;
	this.triggerOnSetCpu = false;
	return t;
    }
    

    boolean isTriggerOnSetCpuAb() { 
	assert nativeId != null;
	assert !isNonvm();
	boolean t = this.triggerOnSetCpuAb;
	this.triggerOnSetCpuAb = false;
	return t;
    }
    

    boolean isTriggerOnSize() {
	assert nativeId != null;
	assert ! isNonvm();
	boolean t = this.triggerOnSize;
	this.triggerOnSize = false;
	return t;
    }
    

    boolean isTriggerOnUtil() {
	assert nativeId != null;
	assert ! isNonvm();
	boolean t = this.triggerOnUtil;
	this.triggerOnUtil = false;
	return t;
    }

    String getTriggerOnSetCpuNonvm() {
	assert nativeId != null;
	assert isNonvm();
	String nvm = this.triggerOnSetCpuNonvm;
	this.triggerOnSetCpuNonvm = null;
	return nvm;
    }


    /**
     * Needs a parsed nativeId; with a null id this throws NullPointerException.
     */
    boolean isNonvm() { 
	return nativeId.equals(HPVM_NONVM);
    }


}
