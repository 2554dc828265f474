package com.hp.gwlm.platform.simulator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This class maintains time ordered samples of a simulated machine's processes, 
 * keeps track of the 'current' sample and provides access to that sample.
 */
class ProcessSampleCollection {

  /**
   * A typed empty array for toArray, so getProcs returns SimProcess[].
   */
  static final private SimProcess EMPTY_PROCESS[] = {};

  /**
   * Built-in processes, used until parseXML finds at least one <processsamples> element.
   */
  static private SimProcess sampleProcesses[] = {
  	new SimProcess(   1,    0,    0, "init",                  "1", "0", 1),
    new SimProcess(8982, 8981, 1840, "-tcsh",                  "4", "0", 1),
    new SimProcess( 927,    1,    0, "/usr/sbin/inetd",       "2", "0", 1),
    new SimProcess(8981,  927,    0, "telnetd",               "3", "0", 2),
    new SimProcess( 994,    1,    0, "/usr/sbin/inetd",       "5", "0", 2),
    new SimProcess(2095,    1,    0, "/usr/sbin/cron",        "6", "0", 2),
  };

  /**
   * The list of process collections. Each collection is itself a list of
   * process objects.
   */
  private List samples = new ArrayList();

  /**
   * Constructor initializes the samples with a single "current" sample.
   */
  ProcessSampleCollection() {
    List tmp = new ArrayList();
    for (int i=0; i < sampleProcesses.length; i++) {
      tmp.add(sampleProcesses[i]);
    }
    // The list always holds at least one sample, so getProcs always has a list to return.
    samples.add(tmp);
  }

	/**
	 * Initializes this object from an XML element.
	 */
	  void parseXML (Element elem) throws SimException {
		Iterator sampleIter;

		if (elem == null)
			throw new SimException("null node pointer");

		List sampleNodes = elem.getChildren("processsamples");
		  
		// With no <processsamples> children, the built-in sample is kept. Otherwise the samples
		// are replaced entirely, one per element, in document order.
		if (sampleNodes != null && sampleNodes.size() > 0) {
			samples.clear();

			Iterator samplesIter = sampleNodes.iterator();

			while (samplesIter.hasNext()) {
				try {
					sampleIter = ((Element)samplesIter.next()).getChildren("process").iterator();
				} catch (NullPointerException e) {
					throw new SimException("Malformed <processsamples> element");
				}

				List tmp = new ArrayList();

				while (sampleIter.hasNext()) {
					SimProcess c = new SimProcess();
					c.parseXML((Element)sampleIter.next());
					tmp.add(c);
				}

				samples.add(tmp);
			}
		}
	}

  /**
   * Returns the 'current' sample. If this is the last sample, it is just
   * returned. Otherwise it is also returned, but then it is removed from
   * the list of samples so that the next request will advance to the
   * next sample.
   */
  SimProcess [] getProcs() {
    List tmp;
    // The last sample is never removed and repeats on every later call. For example, three samples
    // give 1, 2, 3, 3, and so on.
    if (samples.size() > 1) {
      tmp = (List)samples.remove(0);
    } else {
      tmp = (List)samples.get(0);
    }
    return (SimProcess [])tmp.toArray(EMPTY_PROCESS);
  }
}
