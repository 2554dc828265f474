package com.hp.gwlm.platform.simulator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Collection of utilization samples.
 */
class DataSampleCollection {

	/**
	 * Create a collection of data samples.
	 */
	DataSampleCollection() {
		samples = new ArrayList();
		// The idle seed sample is consumed first, before any parsed sample.
		samples.add(new DataSample(0.0));
	}

	
	/**
	 * Create a collection of utilization samples from a parsed
	 * XML file.
	 *
	 * @param parent <sample>+ elements 
	 */
	void parseXML(Element parent) throws SimException {
		Iterator j;
		try {
			j = parent.getChildren("sample").iterator();
		} catch (NullPointerException e) {
			throw new SimException("Malformed <sample> element.");
		}

		while (j.hasNext()) {

			DataSample s = new DataSample();
			s.parseXML((Element)j.next());

			samples.add(s); // add parsed sample
		
		}
	}


	/**
	 * Get the next utilization sample.
	 */
	protected void nextSample() {
		DataSample s;

		// The last sample is never removed, so it repeats on every later call.
		if (samples.size() > 1) { // if repeating the last sample, don't remove it
			s = (DataSample)samples.remove(0);
		} else {                  // otherwise get it but intact
			s = (DataSample)samples.get(0);
		}

		// The totals accumulate across calls and start from 1, not 0.
		ticksUseful += s.getUsefulTicks();
		ticksTotal += s.getTotalTicks();
		delay = s.getDelay();
	}

	/**
	 * Get the useful tick count.
	 */
	long getUsefulTicks() {
		// Only this getter advances to the next sample; call it before getTotalTicks or getDelay
		// in each interval.
		nextSample();
		return ticksUseful;
	}


	/**
	 * Get the total tick count.
	 */
	long getTotalTicks() {
		return ticksTotal;
	}

	/**
	 * Get the delay corresponding to the latest tick count.
	 */
	long getDelay() {
		return delay;
	}

	protected List samples;
	protected long ticksTotal = 1, ticksUseful = 1;
	protected long delay = 0;


}
