package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * A utilization sample recorded on the associated
 * host.
 */
class DataSample {
	
	// get or set the utilization level
	private void updateUtilization() {
		if (total > 0) {
			// Both counts carry SCALE, so it cancels out: util 50 with ticks 100 gives
			// 500000/1000000, which is 50.0 percent.
			utilization = 100.0*useful/total;
		} else {
			// With no ticks the sample counts as idle, and useful is cleared to match.
			utilization = 0;
			useful = 0;
		}
	}
	
	public DataSample() {
		// no utilization level by default
		utilization = -1.0;

		useful = 0;
		total = 0;
		delay = 0;
	}


	public DataSample(double useful) {
		this(useful,100.0);
	}
	

	public DataSample(double useful, double ticks) {
			// The casts come before scaling, so fractions are dropped: 37.9 becomes 370000, not
			// 379000.
			total = SCALE*(long)ticks;
			this.useful = SCALE*(long)useful;
			delay = 0;

			updateUtilization();

		}

		/**
		 * Get the utilization level.
		 */
		double getUtilization() {
			assert utilization >= 0;

			return utilization;
		}


		/**
		 * Get the number of useful ticks.
		 */
		long getUsefulTicks() {
			assert utilization >= 0;

			return useful;
		}


		/**
		 * Get the total number of ticks.
		 */
		long getTotalTicks() {
			assert utilization >= 0;

			return total;
		}


		/**
		 * Get the delay for this sample.
		 */
		long getDelay() {
			assert utilization >= 0;

			return delay;
		}

	/**
	 * Initialize DataSample from parsed <sample> element in XML file.
	 *
	 * @param sample <sample> element from the XML file.
	 */
	void parseXML(Element sample) throws SimException {
		assert utilization < 0;

		try { // required
			// util is required; a missing attribute makes parseDouble throw NullPointerException,
			// which becomes the malformed error.
			useful = (long)Double.parseDouble(sample.getAttributeValue("util"));

		} catch (NumberFormatException e) {
			throw new SimException("Invalid value in <sample> element.");
		} catch (NullPointerException e) {
			throw new SimException("Malformed <sample> element.");
		}


		try { // optional
			total = (long)Double.parseDouble(sample.getAttributeValue("ticks"));
			
		} catch (NumberFormatException e) {
			throw new SimException("Invalid ticks value in <sample> element.");
		} catch (NullPointerException e) {
			// Without ticks, util is read as a percentage of 100.
			total = 100; // default
		}
		
		// Scaling comes after parsing so the default of 100 is scaled too.
		useful *= SCALE;
		total *= SCALE;
		
		try {
			String sdelay = sample.getAttributeValue("delay");
			if (sdelay != null) {
				// The delay is in milliseconds because Host passes it to Thread.sleep. Without the
				// attribute, the 0 set by the constructor stays.
				delay = Long.parseLong(sdelay);
			}

			if (delay < 0) {
				throw new SimException("Invalid delay in <sample> element. delay should be non-negative.");
			}
		} catch (NumberFormatException e) {
			throw new SimException("Invalid delay value in <sample> element.");
		} catch (NullPointerException e) {
			delay = 0;
		}



		updateUtilization();
	}


	
	private double utilization;	   // utilization, in percent
	private long useful;           // *SCALE for extra precision
	private long total;            // *SCALE for extra precision
	private long delay;
	protected final static long SCALE = 10000; // scale for utilization
	
}
