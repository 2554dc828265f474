package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.ContainerTypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * Class to represent Mrg. 
 */

class Mrg {

    // all sizes are in bytes.
    static final long MINIMUM_SIZE = (long) ContainerTypes.getGranularity("mrg").get("CPU");

    /**
     * An id of -1 marks an unparsed or destructed Mrg, and every getter asserts against it.
     */
    private long   id;     // unique id for this mrg. 
    private long   size;   // Size in Bytes. 

    private MrgDataSampleCollection     utilSamples;

    // Simulated page size.
    private static final int SIM_PAGESIZE = 4096; 

    Mrg() { 
        this(-1, -1);
    }

    Mrg(long id, long size) {
        this.id = id;
        this.size = size;
        this.utilSamples = new MrgDataSampleCollection();
    }
        

    long getID() { 
        assert (this.id != -1);
        return this.id; 
    }


    long getSize() {
        assert (this.id != -1);
        return this.size; 
    }


    void setSize(long size) {
        assert (this.id != -1);
	this.size = size;
    }


    void parseXML(Element mrgXML) throws SimException {  
        try {
	    // A missing id attribute gives NumberFormatException from parseLong, but a missing size
	    // attribute gives NullPointerException from the matcher.
	    id = Long.parseLong(mrgXML.getAttributeValue("id"));
	    size = strToSize(mrgXML.getAttributeValue("size"));
        }
        catch (NumberFormatException nfe) {
            throw new SimException("Invalid integer value " + 
                                   "in <mrg> element");
        }
        catch (NullPointerException npe) {   
            throw new SimException("Malformed <mrg> element"); 
        }

        utilSamples.parseXML(mrgXML);
    }


    /** Get the used ticks (not as a rate but cumulative) for this container.  */
    long getUsed() {
	assert (this.id != -1);
	return utilSamples.getUsefulTicks();
    }


    /** Get the total ticks (not as a rate, but cumulative) for this Mrg.  */
    long getTotal() {
	assert (this.id != -1);
	return utilSamples.getTotalTicks();
    }


    /** 
     * @return the size of this mrg in bytes. 
     */
    long computeSize() {
        assert (this.id != -1);

        return this.size;
    }


    /**
     * Only the id is reset, so every later getter call fails its assert.
     */
    void destruct() {
	this.id = -1;
    }


    /**
     * Orders by id only; equal ids compare as 0 whatever their sizes.
     */
    public int compareTo(Object other) throws ClassCastException {
        if (other instanceof Mrg) {
            Mrg mrg = (Mrg)other;
            if (this.id < mrg.id) {
                return -1;
            }
            else if (this.id > mrg.id) {
                return 1;
            }
            else {
                // same!
                return 0;
            }
        }
        else {
            throw new ClassCastException("Cannot compare objects.");
        }
    }


    /** 
     * @return size in bytes for this string, with an optional m or g suffix. 
     * @exception SimException if string is malformed 
     */
    static long strToSize(String sizeStrArg) throws SimException {
        // The whole string must match, so "512k", "1.5g" and an empty string are rejected; the
        // suffix may be upper or lower case.
        Pattern p = Pattern.compile("(\\d+)([mMgG])?");
        Matcher m = p.matcher(sizeStrArg);
        long toReturn = 0;

        if (! m.matches()) {
            throw new SimException("Syntax error in <size> of mrg element."); 
        }
        if (m.group(1) == null) {
	    // match failed!: this should have worked since we matched.
            throw new SimException("Syntax error in <size> of mrg element."); 
	}
	// More than 19 digits makes parseLong throw NumberFormatException.
	long base = Long.parseLong(m.group(1));	
        String suff = m.group(2);
        long multiplier = 1;
        if (suff != null) {
            // For example, "512m" gives 536870912 and "2g" gives 2147483648; the product is not
            // checked for long overflow.
            if (suff.equalsIgnoreCase("m")) { multiplier = 1024*1024;}
            else if (suff.equalsIgnoreCase("g")) { multiplier = 1024*1024*1024;}
        }
        return base*multiplier;
    }



}
