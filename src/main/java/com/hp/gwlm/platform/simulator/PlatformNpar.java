package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformNparInf;

/**
 * Provides access to the hardware platform through the PlatformNparInf
 * interface. This package contains simulator implementations for the classes in
 * the platform package. These simulator classes have the same functionality and
 * support the same error conditions as the real implementations. The specific
 * scenario demonstrated by the simulator is controlled through a testing
 * interface, which allows the setup and monitoring of various hardware
 * scenarios. NOTE: The simulator is not a full simulation of a real system.
 * Only functionality needed to demonstrate the gWLM user interface is supported.
 * Class ordering for inheritance follows that of the normal platform classes
 * which are what these simulator classes are representing
 * 
 * @see com.hp.gwlm.platform.PlatformNparInf the interface represented by this
 *      class
 * @see com.hp.gwlm.platform.PlatformNpar the class represented by this class
 */
public class PlatformNpar implements PlatformNparInf {
	private static PlatformNpar instance;

	/**
	 * factory method to obtain the singleton object for this class
	 */
	static synchronized PlatformNpar getInstance() {
		if (instance == null) {
			instance = new PlatformNpar();
		}

		return instance;
	}

	private PlatformNpar() {
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#isSupported()
	 */
	public synchronized boolean isSupported() {
		try {
			// npars count as supported only when the simulator holds an npar object.
			return (Simulator.getInstance().getNpar() != null);
		} catch (SimException ex) {
			return false;
		}
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#isIcapSupported()
	 */
	public synchronized boolean isIcapSupported() {
		try {
			Npar mNpar = Simulator.getInstance().getNpar();
			if (null == mNpar)
				return false;
			else
				return mNpar.getIcap();
		} catch (SimException ex) {
			return false;
		}
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#isTicapSupported()
	 */
	public synchronized boolean isTicapSupported() {
		try {
			Npar mNpar = Simulator.getInstance().getNpar();
			if (null == mNpar)
				return false;
			else
				return mNpar.getTicap();
		} catch (SimException ex) {
			return false;
		}
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#setCpu(int)
	 */
	public synchronized void setCpu(int singleCpus) throws SimException {
		Simulator sim = Simulator.getInstance();
		Npar npar = sim.getNpar();

		// Assertions run only with -ea. Without them a missing npar surfaces as a
		// NullPointerException on first use.
		assert (npar != null);

		Host host = sim.getHost();

		// The delay runs while this object's lock is held, so other synchronized calls wait until
		// the new count is set.
		host.doResizeDelay();
		npar.setCpuCount(singleCpus);
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#discoverCpu(long[], long[], long[])
	 */
	public synchronized void discoverCpu(long[] singleMin, long[] singleMax,
										 long[] singleTotal) throws SimException {
		if ((singleMin.length < 1) || (singleMax.length < 1)
				|| (singleTotal.length < 1)) {
			throw new SimException("input array too small");
		}

		Npar npar = Simulator.getInstance().getNpar();
		assert (npar != null);

		// OS values are filled in first. With iCAP they are replaced by the npar's min, max and
		// count; without it the OS values stay.
		PlatformOs.getInstance().discoverCpu(singleMin, singleMax, singleTotal);

		// Now since we really have ICAP, set the min and max and cpu
		if (npar.getIcap()) {
			singleMin[0] = npar.getCpuMin();
			singleMax[0] = npar.getCpuMax();
			singleTotal[0] = npar.getCpuCount();
		}
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#updateIcapStatus()
	 */
	public boolean updateIcapStatus() {
		//Any way to simulate the ICAP status of the npar?
		//A the moment it just returns true.
		return true;
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#discoverInactiveCpus()
	 */
	public int discoverInactiveCpus() {
		try {
			Npar npar = Simulator.getInstance().getNpar();
			assert (npar != null);
			return npar.getInactive();
		} catch (SimException ex) {
			// -1 signals a simulator error from these int and long discovery calls.
			return -1;
		}
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#discoverTotalCpus()
	 */
	public int discoverTotalCpus() {
		try {
			Npar npar = Simulator.getInstance().getNpar();
			assert (npar != null);
			return npar.getTotal();
		} catch (SimException ex) {
			return -1;
		}
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#discoverTicapSeconds()
	 */
	public long discoverTicapSeconds() {
		try {
			Npar npar = Simulator.getInstance().getNpar();
			assert (npar != null);
			return npar.getTicapSeconds();
		} catch (SimException ex) {
			return -1;
		}
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#discoverNativeId()
	 */
	public synchronized String discoverNativeId() throws SimException {
		if (!isSupported()) {
			throw new SimException("npars are not supported");
		}
		Simulator sim = Simulator.getInstance();
		Complex cmplx = sim.getComplex();
		Npar npar = sim.getNpar();
		assert (cmplx != null);
		assert (npar != null);
		// The ID joins the complex ID and npar ID with "_P". Example: complex "c1" and npar 2 give
		// "c1_P2".
		return cmplx.getId() + "_P" + npar.getId();
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#discoverName()
	 */
	public synchronized String discoverName() throws SimException {
		if (!isSupported()) {
			throw new SimException("npars are not supported");
		}
		Npar npar = Simulator.getInstance().getNpar();
		assert (npar != null);
		return npar.getName();
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#getUtilizationSize()
	 */
	public int getUtilizationSize() throws SimException {
		// Utilization for the npar is the OS utilization, so array sizing follows PlatformOs.
		return PlatformOs.getInstance().getUtilizationSize();
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#computeUtilization(long[],
	 *      long[])
	 */
	public void computeUtilization(long[] useful, long[] total)
			throws SimException {
		PlatformOs.getInstance().computeUtilization(useful, total);
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformNparInf#computeSize()
	 */
	public synchronized long computeSize() throws SimException {
		Npar npar = Simulator.getInstance().getNpar();
		assert (npar != null);
		return npar.getCpuCount();
	}

	static Class platformNparClass;

	/**
	 * A missing class becomes a NoClassDefFoundError, with the original exception as its cause.
	 */
	static Class classForName(String klassName) {
		try {
			return Class.forName(klassName);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError())
					.initCause(ex);
		}
	}

}
