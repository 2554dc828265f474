package com.hp.gwlm.platform.simulator;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * This class represents an HP-UX processor set.
 */
class Pset implements Comparable {

	/**
	 * The pset id. A simulated Pset object is in "construction" limbo until its 
	 * id is initialized, which is accomplished by the parseXML(Element) method.
	 * A Pset is ready for use when its id > -1. A Pset in destruct is indicated
	 * by a negative id.
	 */
	private long id;

	/**
	 * The size of the pset as indicated by the sim file.
	 */
	private long initialSize;
	
	/**
	 * The cpu contents of this pset.
	 */
	private Map cpus = null;


	/**
	 * The list of samples over time for this pset.
	 */
	private DataSampleCollection utilSamples;


	/**
	 * Builds an empty Pset in "construction" limbo.
	 */
	Pset() {
		this(-1);
	}

	/**
	 * Builds an empty Pset with the specified id.
	 */
	Pset(long id) {
		this.id = id;
		// Keyed by CPU id in a TreeMap, so remove() always takes the lowest id.
		cpus = new TreeMap();
		utilSamples = new DataSampleCollection();
	}


	/**
	 * Returns the id of this Pset.
	 */
	long getID() {
		assert id >= 0;
		return id;
	}
	
	/**
	 * Returns the initial size of this Pset.
	 */
	long getInitialSize() {
		assert id >= 0;
		return initialSize;
	}


	/**
	 * Returns the utilization information as indicated by the 'current' sample.
	 * A sample consists of 2 tokens, the useful cpu time and the total cpu time.
	 */
	long getUsefulTicks() {
		assert id >= 0;
		return utilSamples.getUsefulTicks();
	}

	/**
	 * Returns the utilization information as indicated by the 'current' sample.
	 * A sample consists of 2 tokens, the useful cpu time and the total cpu time.
	 */
	long getTotalTicks() {
		assert id >= 0;
		return utilSamples.getTotalTicks();
	}


	/**
	 * Calculates and returns the number of cpu's in this pset.
	 */
	long computeSize() {
		assert id >= 0;
		return cpus.size();
	}
	

	/**
	 * Adds a CPU object to the pset.
	 */
	void add(CPU c) throws SimException {
		assert id >= 0;
		// CPU ids are unique within a pset. A duplicate throws and leaves the pset unchanged.
		if (!cpus.containsKey(new Integer(c.getID())))
			cpus.put(new Integer(c.getID()), c);
		else
			throw new SimException("Duplicate CPU exists in Pset");
	}
	
	/**
	 * Removes and returns a CPU object. Since we don't base decisions
	 * on which particular CPU's are involved in acquires and releases,
	 * we can return whatever "ends up first" in the set.
	 */
	CPU remove() throws SimException {
		assert id >= 0;

		// An empty pset throws rather than returning null.
		if (cpus.size() > 0) {
			// This seems a little inefficient but I'm not sure
			// there is a specific mechanism for "removing the first element".
			Integer firstKey = (Integer) cpus.keySet().iterator().next();
			return (CPU) cpus.remove(firstKey);
		}
		else
			throw new SimException("Pset is empty");
	}


	/**
	 * Destructs the Pset. The id is negated.
	 */
	void destruct() {
		assert id >= 0;
		// After negation, the asserts in the other getters fail for this pset.
		id = -id;
	}


	/** 
	 * Attempts to build the object using the
	 * node argument as specification to do so. <tt>SimException</tt>
	 * is thrown if there were problems parsing the specification.
	 * Note that during parsing this object may be left in a
	 * partially built state.
	 */
	void parseXML (Element elem) throws SimException {

		// Only valid on a pset built with the no-argument constructor, whose id is still -1.
		assert id < 0;

		try {
			id = Long.parseLong(elem.getAttributeValue("id"));
			// cpus is parsed as an int, so a value outside int range is rejected even though the
			// field is a long.
			initialSize = Integer.parseInt(elem.getAttributeValue("cpus"));
		} catch (NumberFormatException e) {
			throw new SimException("Invalid integer value in <pset> element");
		} catch (NullPointerException e) {
			throw new SimException("Malformed <pset> element.");
		}
		
		// The id and size are already set before sample parsing, which can still fail afterwards.
		utilSamples.parseXML(elem);
	}


	/**
	 * Returns the object in string form. Very useful
	 * for debugging.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Pset [id: "+id+"]\n");

		for (Iterator i = cpus.values().iterator(); i.hasNext(); ) {
			buf.append("   "+i.next());
		}

		return buf.toString();
	}


	/**
	 * Implements comparable interface so we can store psets in a sorted collection
	 */
	public int compareTo(Object o) throws ClassCastException {
		if (o instanceof Pset) {
			Pset that = (Pset) o;
			// Psets are ordered by id. The other pset's id is read through getID, which asserts it
			// is not negative.
			return (new Long(this.id).compareTo(new Long(that.getID())));
		} else {
			throw new ClassCastException("Cannot compare objects.");
		}
	}
}
