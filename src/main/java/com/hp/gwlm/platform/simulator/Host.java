package com.hp.gwlm.platform.simulator;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jdom.Element;

/**
 * Class representing a simulated host.
 */
class Host {

	Host() {
		utilSamples = new DataSampleCollection();
		processSamples = new ProcessSampleCollection();
	}


	/**
         * Return the name of the host, or its IP address if no name
         * was configured.
         *
         * @return The host name or IP address in string form.
	 */
	String getHostName() {
		return hostname;
	}


	/**
         * Are processor sets supported.
         *
	 * @return Boolean.
	 */
	boolean hasPsets() {
		return hasPsets;
	}


	/**
         * Are fair-share schedulers supported.
         *
	 * @return Boolean.
	 */
	boolean hasFSS() {
		return hasFSS;
	}
	

	/**
	  * Is HPVM supported.
	  *
	  * @return Boolean.
	  */
	boolean hasHpvm() {
		return hasHpvm;
	}


    /**
	  * Is MRG supported.
	  *
	  * @return Boolean.
	  */
	boolean hasMRG() {
	    return hasMRG;
	}


	/**
	 * Get the number of cpus for this host.
         *
         * @return The number of CPUs.
	 */
	int getCPUCount() {
		return cpus;
	}


	/**
	 * Get the minimum number of CPUs for the host that
	 * can be reported by
	 * the server.
	 */
	 int getCpuMin() {
		 // The minimum and maximum both equal the configured count, so the count never changes.
		 return cpus;
	 }


	 int getCpuMax() {
		 return cpus;
	 }


	/**
	 * Set the FSS state.
	 */
	void setFssState(boolean state) {
		fssEnabled = state;
	}


	/**
	 * Get the FSS state.
	 */
	boolean getFssState() {
		return fssEnabled;
	}


	/**
	  * Set the HPVM mode.
	  */
	void setHpvmMode(long mode) {
		hpvmMode = mode;
	}

	
	/**
	  * Get the HPVM mode.
	  */
	long getHpvmMode() {
	    return hpvmMode;
	}

	
	/**
	 * Create a host from parsed XML file.
         *
	 * @param host <host> element from the XML file.
	 */
	void parseXML(Element host) throws SimException {

		try {  // required
			// cpus, psets and fss are required; a missing child gives NullPointerException, which
			// becomes a SimException.
			cpus = Integer.parseInt(host.getChild("cpus").getText());

			hasPsets = parseBool(host.getChild("psets").getText());
			hasFSS = parseBool(host.getChild("fss").getText());
			// mrg is optional and stays false when it is absent.
			if (host.getChild("mrg") != null) {
			    hasMRG = parseBool(host.getChild("mrg").getText());
			}

		} catch (NumberFormatException e) {
			throw new SimException("Invalid integer value in <host> element");
		} catch (NullPointerException e) {
			throw new SimException("Malformed <host> element");
		}

		// optional; defaults to false when missing or invalid
		try {
			// parseBool never throws, so only a missing hpvm element lands in the catch.
			hasHpvm = parseBool(host.getChild("hpvm").getText());
		} catch(Exception enfe) {
			hasHpvm = false;
		}
		
		// optional parameters
		hostname = null;
		if (host.getChild("name") != null) {

			hostname = host.getChild("name").getText();
		}
		// An absent or empty name falls back to the local IP address string.
		if (hostname == null || hostname.length() == 0) {  // use default
			try {
				hostname = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				throw new SimException("Can't determine hostname");
			}
		}
		
		// Both collections read their samples from the same <host> element.
		utilSamples.parseXML(host);
		processSamples.parseXML(host);
	}

	
	/**
	 * Get the useful tick count.
	 */
	long getUsefulTicks() {
		return utilSamples.getUsefulTicks();
	}


	/**
	 * Get the total tick count.
	 */
	long getTotalTicks() {
		return utilSamples.getTotalTicks();
	}


	/**
	 * Delay the client in sync with ticks from the data samples.
	 */
	void doResizeDelay() throws SimException {
		// This is the delay of the sample most recently consumed by getUsefulTicks.
		long delay = utilSamples.getDelay();

		if (delay > 0) {
			try {
				// sleep is static and blocks the calling thread for delay milliseconds.
				Thread.currentThread().sleep(delay);
			} catch (InterruptedException e) {
				throw new SimException("Problem with sleep in doResizeDelay, delay=" + delay);
			}
		}
	}


	/**
	 * PRM lock another client for writing. Used for serialization for the
         * duration of the client connection.
	 */
	synchronized String prmLock(String nickname) {
		if (nickname == null) {
			// A null nickname releases the lock whoever holds it.
			prmLockOwner=null;

			return null; // should only be called by the client
			             // that originally requested the lock
		}

		// The same nickname can take the lock again. The result is null on success, otherwise the
		// current owner's nickname.
		if (prmLockOwner == null || prmLockOwner.equals(nickname)) {
			prmLockOwner=nickname;
			return null; // lock successful
		} else {
			return prmLockOwner; // the client that owns the lock
		}		
	}


	/**
	 * Get PRM lock owner.
	 */
	synchronized String getPrmLockOwner() {
		return prmLockOwner;
	}


	/**
	  * Return the processes.
	  */
	SimProcess[] getProcs() {
		return processSamples.getProcs();
	}

	
	/**
	 * Return a textual representation of the object.
         *
         * @return The string representation of the object.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append(" Name: " + hostname + "\n");
		result.append(" CPUs: " + cpus + "\n");
		result.append(" Psets: " + hasPsets + "\n");
		result.append(" Fss: " + hasFSS + "\n");
		result.append(" Hpvm: " + hasHpvm + "\n");


		return result.toString();
	}

	
	// private methods

	/**
	 * Look at the characters in the passed string to determine if
	 * element is a false boolean or true boolean.
	 *
	 * @return true on a string equal to "true", ignoring case;
	 *         false otherwise
	 */
	private boolean parseBool(String bool) {
		// Only "true" in any letter case gives true; null and any other text give false.
		return(Boolean.valueOf(bool).booleanValue());
	}


	protected String hostname;    // a name by which the host is known
	protected int cpus;
	private boolean hasPsets, hasFSS, hasMRG = false;	// the host's capabilities
	private boolean hasHpvm;
	private boolean fssEnabled = false;
	private long hpvmMode = 0L;
	private String prmLockOwner = null;

	protected DataSampleCollection utilSamples;  // samples of utilization
	protected ProcessSampleCollection processSamples;  // samples of processes
	protected long ticksTotal = 0, ticksUseful = 0;  // count the latest tick num
}
