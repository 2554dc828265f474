/*
 * Simulates virtual-partition queries and resizing using the Simulator's current Vpar. Support
 * holds only when the simulated host is itself a Vpar. Utilization and size calls are passed to
 * the PlatformOs simulator. Name, id, CPU bounds and resizing use the Vpar returned by
 * Simulator.getVpar().
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformVparInf;

/**
 * The PlatformVparInf simulator interface provides methods for managing the  
 * Virtual Partitions on HPUX.
 * 
 */

public class PlatformVpar implements PlatformVparInf {

	private static PlatformVpar instance;

	// singleton
	static synchronized PlatformVpar getInstance() {
		if (instance == null) {
			instance = new PlatformVpar();
		}
		return instance;
	}

	private PlatformVpar() {
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformVparInf
	 */
	public boolean isSupported() {
		try {
			// A SimException while reading the host is reported as no support.
			return Simulator.getInstance().getHost() instanceof Vpar;
		} catch (SimException e) {
			return false;
		}
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformVparInf
	 */
	public synchronized String discoverNativeId() throws SimException {
		Simulator s = Simulator.getInstance();
		Vpar v = s.getVpar();
		// The assert is checked only when the JVM runs with assertions enabled.
		assert v != null;
		return v.getId();
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformVparInf
	 */
	public synchronized String discoverName() throws SimException {
		Simulator s = Simulator.getInstance();
		Vpar v = s.getVpar();
		assert v != null;
		return v.getVparName();
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformVparInf
	 */
	public synchronized void computeUtilization(long[] usefulTicks,
			long[] totalTicks) throws SimException {
		// Reads the host's tick counters through PlatformOs, so both arrays must hold exactly one
		// element.
		PlatformOs.getInstance().computeUtilization(usefulTicks, totalTicks);
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformVparInf
	 */
	public synchronized long computeSize() throws SimException {
		return PlatformOs.getInstance().computeSize();
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformVparInf
	 */
	public int getUtilizationSize() throws SimException {
		return PlatformOs.getInstance().getUtilizationSize();
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformVparInf
	 */
	public synchronized void setCpu(int requiredNumCpus) throws SimException {
		Simulator s = Simulator.getInstance();
		Vpar v = s.getVpar();
		assert v != null;
		// The host's resize delay runs before the new count is stored, so the Vpar's size changes
		// only after that delay.
		s.getHost().doResizeDelay();
		v.setCpuCount(requiredNumCpus);
	}

	/**
	 * @see com.hp.gwlm.platform.PlatformVparInf
	 */
	public synchronized void discoverCpu(long[] cpuMin, long[] cpuMax, long[] cpuCount) throws SimException {
		// Only element 0 of each array is written, so any array with at least one element is
		// accepted.
		if ((cpuMin.length < 1) || (cpuMax.length < 1) || (cpuCount.length < 1)) {
			throw new SimException("input array too small");
		}
		Simulator s = Simulator.getInstance();
		Vpar v = s.getVpar();
		assert v != null;
		cpuMin[0] = v.getCpuMin();
		cpuMax[0] = v.getCpuMax();
		cpuCount[0] = v.getCPUCount();
	}

}
