package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * Class to represent Npar. 
 */

class Npar {
    protected String    id;

    protected String    nparName;

    /**
     * CPU cnt minimum.
     */
    protected int minCpus;


    /**
     * CPU cnt max.
     */
    protected int maxCpus;


    /**
     * Current number of CPUs.
     */
    protected int cpus;


    /**
     * Total cores in nPartition, including inactive CPUs: 
     * active + inactive = total.
     */
    protected int total; 


    /**
     * Inactive CPUs.
     */
    protected int inactive; 

    protected boolean icap;
    protected boolean ticap;

    /**
     * Number of ticap CPU seconds purchased.
     */
    protected  long ticapSeconds; 
    
    
    Npar() {
        minCpus = maxCpus = cpus = total = inactive = -1;
	ticapSeconds = -1;
        id = null;
	nparName = null;
	icap = ticap = false;
    }

    
    /**
     * @return min #-of-cpus request-able for this nPartition.
     */
    int getCpuMin() {
	assert (minCpus != -1);
        return minCpus;
    }

    
    /**
     * @return max #-of-cpus request-able for this nPartition.
     */
    int getCpuMax() {
        assert (maxCpus != -1);
        return maxCpus; 
    }


    /**
     * @return total CPUs (active + inactive) in this nPartition.
     */
    int getTotal() {
        assert (total != -1);
        return total; 
    }


    /**
     * @return inactive CPUs in this nPartition.
     */
    int getInactive() {
        assert (inactive != -1);
        return inactive; 
    }


    /**
     * @return How many ticap seconds you purchased for the system.
     */
    long getTicapSeconds() {
        assert (ticapSeconds != -1);
        return ticapSeconds; 
    }


    /**
     * @return Current number of CPUs.
     */
    int getCpuCount() {
        assert (cpus != -1);
        return cpus; 
    }


    /**
     * @return Name, plain simple.
     */
    String getName() {
        assert (nparName != null);
        return nparName;
    }


    /**
     * Set total CPU count.  Bounds check against min and max.
     */
    void setCpuCount(int cpus) throws SimException {
        if ((cpus < minCpus) || (cpus > maxCpus))   
            throw new SimException("Total CPUs (" + cpus + ") " +
                                   "would be out of bounds");         
        this.cpus = cpus;
    }


    /**
     * @return String nativeID
     */
    String getId() {
        assert (id != null);
        return id;
    }

    
    boolean getIcap() {
        return icap;
    }
    
    
    boolean getTicap() {
        return ticap;
    }
   
    
    void parseXML(Element nparXML) throws SimException {  
        try {
            nparName = nparXML.getChild("name").getText();
            minCpus = Integer.parseInt(nparXML.getChild("cpumin").getText()); 
            maxCpus = Integer.parseInt(nparXML.getChild("cpumax").getText()); 
            ticapSeconds = Long.parseLong(nparXML.getChild("ticap_seconds").getText()); 
            cpus = Integer.parseInt(nparXML.getChild("cpus").getText());
            total = Integer.parseInt(nparXML.getChild("total").getText());
            inactive = Integer.parseInt(nparXML.getChild("inactive").getText());
            id = nparXML.getChild("id").getText();
	    String icapStr = nparXML.getChild("icap").getText(); 
	    icap = new Boolean(icapStr).booleanValue();
	    
	    String ticapStr = nparXML.getChild("ticap").getText(); 
	    ticap = new Boolean(ticapStr).booleanValue();

        }
        catch (NumberFormatException nfe) {
            throw new SimException("Invalid integer value in "+ 
                                   "<npar> element");
        }
        catch (NullPointerException npe) {   
            throw new SimException("Malformed <npar> element"); 
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();        
        sb.append(" Npar name: "  + this.nparName + "\n");        
        sb.append(" Npar id: "  + this.id + "\n");        
 
        return sb.toString();
    }
  
}
