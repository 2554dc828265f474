package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * Class representing a fair-share scheduler group.
 */
class FssGroup {

	/**
	 * Create an object representing a fair-share scheduler group.
	 *
	 * @param id Id of the FSS group.
	 * @param shares The number of shares for the group.
	 */
	FssGroup(long id, long shares) {
		this.id = id;
		this.shares = shares;

		// Each group starts with the idle seed sample ahead of any parsed ones.
		utilSamples = new DataSampleCollection();
	}

	 /**
         * Create an object representing a fair-share scheduler group with
         * uninitialized id and number of shares.
         */
	FssGroup() {
		// -1 marks an unparsed group; parseXML asserts both values are still -1.
		this(-1, -1);
	}


	/**
	 * Get the ID for this FSS group.
         *
         * @return ID of this group.
	 */
	long getID() {
		assert id != -1;

		return id;
	}

	/**
	 * Create an FSS group from parsed XML file.
         *
	 * @param fss <fss> element from the XML file.
	 */
	void parseXML(Element fss) throws SimException {
		assert id == -1;
		assert shares == -1;

		try {  // required
			// A missing attribute gives parseLong(null), which throws NumberFormatException, so it
			// is reported as an invalid integer rather than as malformed.
			id = Long.parseLong(fss.getAttributeValue("id"));
			shares = Long.parseLong(fss.getAttributeValue("shares"));

		} catch (NumberFormatException e) {
			throw new SimException("Invalid integer value in <fss> element");
		} catch (NullPointerException e) {
			throw new SimException("Malformed <fss> element");
		}

		// The group's <sample> children are read from the <fss> element itself.
		utilSamples.parseXML(fss);
	}

	/**
	 * Get the useful tick count.
	 */
	long getUsefulTicks() {
		// This asserts a non-negative id, which is stricter than getID's check, so a negative id
		// from XML passes getID but fails here.
		assert id >= 0;

		return utilSamples.getUsefulTicks();
	}


	/**
	 * Get the total tick count.
	 */
	long getTotalTicks() {
		assert id >= 0;

		return utilSamples.getTotalTicks();
	}

	
	/**
	 * Get the size of the group. Used for FSS simulation
	 * only.
         *
         * @return The size of the group.
	 */
	long computeSize() {
		assert shares != -1;

		return shares;
	}

	
	/**
	 * Set the size of the FSS group to a different value.
	 * This method is used for FSS priority simulation only.
	 * It should be called with argument 0 (for the low priority
	 * group) and the share number for real groups. 
         *
         * @param shares The new number of shares for this group.
	 */
	void setSize(long shares) {
		// No check is made; 0 is allowed and is used for the low priority group.
		this.shares = shares;
	}

	
	/**
	 * After scheduling is done, the FSS group needs to be 
	 * destructed.
	 */
	public void destruct() {
		// Resetting to -1 makes getID assert again, but the sample collection keeps its state.
		id = -1;
		shares = -1;
	}

	/**
         * Return a textual representation of this class instance. 
	 *
	 * @return String representing the object.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append(" Id: " + id + "\n");
		result.append(" Shares: " + shares + "\n");

		return result.toString();
	}


	/**
	 * Used for sorting the list of FssGroup-s by id.
         *
         * @param o Object to compare with this instance.
         *
         * @return Positive/0/Negative result of the comparison.
	 */
	public int compareTo(Object o) throws ClassCastException {
		if (o instanceof FssGroup) {
			FssGroup f = (FssGroup)o;

			// Explicit comparisons avoid the overflow that subtracting two longs can cause.
			if (id < f.id) {
				return -1;
			} else if (id > f.id) {
				return 1;
			} else {
				return 0;
			}
		} else {
			throw new ClassCastException("Cannot compare objects.");
		}
	}
	
	private long id, shares; // share count

	private DataSampleCollection utilSamples;  // set of utilization samples
}
