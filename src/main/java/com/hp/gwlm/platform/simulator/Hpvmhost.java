package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * Class to represent an HP VM host in the Simulator.
 */

class Hpvmhost extends Host {

    // Minimum CPU count, read from the XML.
    protected int  minCpus;

    // lock ownership for acquisitions and release operations.
    // non-null means somebody owns the lock, null means it
    // is free.
    private String hpvmLockOwner = null;
    // default settings, used unless the XML provides values.
    static final double DEFAULT_MIN_GUEST_PCT = 5.0;
    private double minGuestPct = DEFAULT_MIN_GUEST_PCT;
    static final double DEFAULT_MIN_NONVM_PCT = 1.0;
    private double minNonvmPct = DEFAULT_MIN_NONVM_PCT;


    /**
     * A fixed owner string is passed to the superclass's prmLock as soon as the host is built.
     */
    Hpvmhost() {
        super();
        this.minCpus = -1;
	super.prmLock("vm_fssagt:1234");
    }


    int getCpuMin() {
        assert (minCpus != -1);
        return minCpus;
    }


    /**
     * @return the minimum allowable entitlement for the nVM on
     * this host, in percent units (e.g. 1 => 1.0%).
     */
    double getMinNonvmPct() {
        return minNonvmPct;
    }


    /**
     * @return the minimum allowable entitlement for a guest on
     * this host, in percent units (e.g. 1.5 => 1.5%).
     */
    double getMinGuestPct() {
        return minGuestPct;
    }


    /**
     * Lock this node with the provided owner, unless already
     * locked by someone else.  A null owner releases the lock.
     *
     * @param owner the String to use (compare to in the lock check operation).
     *
     * @return null if the provided owner was taken as lock ownership, non-null 
     * if we failed and the returned value is the current lock ownership.
     */
    synchronized String hpvmLock(String owner) {
	String toReturn = null;
	if (owner == null) {
	    hpvmLockOwner = null;
	}
	else if (hpvmLockOwner == null) {
	    hpvmLockOwner = owner;
	}
	else {
	    if (!hpvmLockOwner.equals(owner)) {
		toReturn = hpvmLockOwner;
	    }
            else { 
                hpvmLockOwner = owner;
            }
	}
	return toReturn;
    }


    /**
     * Get the name of who holds (locked) the node, or null if it's not held.
     */
    synchronized String getHpvmLockOwner() {
	return hpvmLockOwner;
    }


    void parseXML(Element containerXML) throws SimException {
        try {
            super.parseXML(containerXML);
	    // note we put the max in the Host superclass!
            minCpus = Integer.parseInt(containerXML.getChild("cpumin").getText());
	    // If we don't find different values in the XML,
	    // use defaults.  
	    Element min = containerXML.getChild("minguestpct");
	    if (min != null) {
	        minGuestPct = Double.parseDouble(min.getText());
            }
	    Element min2 = containerXML.getChild("minnonvmpct");
	    if (min2 != null) {
	        minNonvmPct = Double.parseDouble(min2.getText());
            }
        }
        catch (NumberFormatException nfe) {
            // Also reached for a non-numeric minguestpct or minnonvmpct.
            throw new SimException("Invalid integer value in HP VM <host> element");
        }
        catch (NullPointerException npe) {
            throw new SimException("Malformed HP VM <host> element");
        }
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();        
        sb.append(" Name: "  + this.getHostName() + "\n");        
        sb.append(" CPUs: "  + this.getCPUCount() + "\n");         
        // getCpuMin asserts that parseXML has run.
        sb.append(" min CPUs: "  + this.getCpuMin() + "\n");         
        sb.append(" max CPUs: "  + this.getCpuMax() + "\n");         
 
        return sb.toString();
   }

}
