package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.platform.PlatformHpvmInf;

/**
 * Provides access to the hardware platform through the SimulatorInf interface.
 * <p>
 * This package contains simulator implementations for the classes in the platform
 * package.  They should have the same functionality and support the same error
 * conditions as the real implementations do when interacting with an actual
 * system's hardware.  The specific scenario demonstrated by the simulator is
 * controlled through a testing interface, which allows the setup and monitoring of
 * various hardware scenarios.
 * <p>
 * <b>NOTE</b>: The simulator is not a full simulation of a real system. Only
 * functionality needed to demonstrate the gWLM user interface is supported.
 * <p>
 * Class ordering for inheritance follows that of the normal platform classes which
 * are what these simulator classes are representing.
 *
 * @see com.hp.gwlm.platform.PlatformHpvmInf
 *  - the interface represented by this class
 * @see com.hp.gwlm.platform.PlatformHpvm
 *  - the class represented by this class
 *
 */
public class PlatformHpvm implements PlatformHpvmInf {
  private static PlatformHpvm instance;

  /** The default native id for hpvm specific data. */
  private static final String DEFAULT_NATIVE_ID =
        ContainerTypes.getDefaultNativeID("hpvm");

  /**
   * Return the singleton object.
   */
  static synchronized PlatformHpvm getInstance() {
    if (instance == null) {
      instance = new PlatformHpvm();
    }

    return instance;
  }

  private PlatformHpvm() {}

  /**
   * Returns the number of elements in the array used by
   * computeUtilization().
   */
  public int getUtilizationSize() {
    return 1;
  }

  /**
   * Sets the number of cpus running in a guest.
   * @param hpvmName the virtual machine's resource id
   * @param newCpuCount The number of cpus to set the guest to.
   * @throws SimException General simulator error.
   * @throws ContainerStoppedPlatformException if the container is stopped
   */
  public void setCpu(String hpvmName, double newCpuCount)
  throws SimException, ContainerStoppedPlatformException {
    // An unknown name becomes a SimException here, because getHpvm maps lookup failures to null.
    Hpvm hpvm = getHpvm(hpvmName);

    if (hpvm == null) {
      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
    }

    // On vm0, a recorded target name arms the set-CPU trigger on that guest and then throws. vm0's
    // CPU count is not changed by that call.
    if (hpvmName.equals(DEFAULT_NATIVE_ID)) {
   	  // If setting the cpu count on the vm0, trigger a state change on a vm
    	String triggerOnSetCpuNonvm = hpvm.getTriggerOnSetCpuNonvm();
      	if (null != triggerOnSetCpuNonvm) {
      		getHpvm(triggerOnSetCpuNonvm).setTriggerOnSetCpu();
      		throw new SimException("Triggered!"); // Arbitrary exception
      	}  
    } else {
      // On other guests, the set-CPU trigger flips the run state and the AB trigger records this
      // guest on vm0. In both cases the new count is still stored below.
      if (hpvm.isTriggerOnSetCpu()) {
    	hpvm.setState(!hpvm.getState());
      } else if (hpvm.isTriggerOnSetCpuAb()) {
    	getHpvm(DEFAULT_NATIVE_ID).setTriggerOnSetCpuNonvm(hpvmName);
      }
    }

    // Reached only when no exception was thrown above, so vm0 keeps its old count when its trigger
    // fires.
    hpvm.setCpuCount(newCpuCount);
  }

  /**
   * @see com.hp.gwlm.platform.PlatformHpvmInf#exists(String)
   */
  public boolean exists(String hpvmName) {
    return (getHpvm(hpvmName) != null);
  }

  /*
   * Use the Simulator to find an existing Hpvm.  This utility
   * is needed to convert from SimException to null in the previous
   * methods.
   */
  private Hpvm getHpvm(String hpvmName) {
    // Returns null for any name the simulator cannot resolve, so callers decide whether that is an
    // error.
    Hpvm hpvm = null;
    try {
      hpvm = Simulator.getInstance().getHpvm(hpvmName);
    } catch (SimException ex) {}
    return hpvm;
  }

  /**
   * Get utilization data for the guest.  The useful data parameter should hold
   * the number of useful utilization ticks for the guest since its creation. This
   * parameter is modified by this method.  The total number of utilization ticks
   * for the guest since its creation should be held in the total data parameter.
   * This parameter is also modified by this method. The ticks will be divided by
   * the guest size, to normalize them per CPU.
   *
   * @param hpvmName The resource id of the guest to query.
   * @param useful A one element array which should hold the number of useful
   *  utilization ticks since the guest's creation.
   * @param total A one element array which should hold the total number of
   *  utilization ticks since the guest's creation.
   * @throws SimException Simulator specific error.
   * @throws ContainerStoppedPlatformException if the container is stopped.
   */
  public void computeUtilization(String hpvmName, long[] useful, long[] total)
  throws SimException, ContainerStoppedPlatformException {
    Hpvm hpvm = getHpvm(hpvmName);
    if (hpvm == null) {
      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
    }

    // vm0 is never toggled. The toggle runs before the state check, so an armed trigger decides
    // whether this same call reports data or a stopped container.
    if (!hpvmName.equals(DEFAULT_NATIVE_ID) && hpvm.isTriggerOnUtil()) {
      hpvm.setState(!hpvm.getState());
    }

    if (hpvm.getState() == false) {
      throw new ContainerStoppedPlatformException(hpvmName);
    }

    // Both arrays must have exactly one element; longer arrays are rejected as well.
    if (useful.length != getUtilizationSize()) {
      throw new SimException("useful array too small");
    }

    if (total.length != getUtilizationSize()) {
      throw new SimException("total array too small");
    }

    useful[0] = hpvm.getUsefulTicks();
    // Only the total is divided by the CPU count, rounded to nearest. Example: 1000 ticks over 3
    // CPUs gives 333. With 0 CPUs the division gives infinity and Math.round returns
    // Long.MAX_VALUE.
    total[0] = Math.round((double)hpvm.getTotalTicks() / hpvm.getCpus());
  }

  /**
   * Get the number of CPUs assigned to a guest.  This method will look up the
   * current size of the guest(s).
   *
   * @param hpvmName The resource id of the guest to query.
   * @return The size of the guest.
   * @throws SimException Exception occurred.
   * @throws ContainerStoppedPlatformException if the container is stopped.
   */
  public double computeSize(String hpvmName) throws SimException, ContainerStoppedPlatformException {
    Hpvm hpvm = getHpvm(hpvmName);
    if (hpvm == null) {
      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
    }

    // Same ordering as computeUtilization: a possible state flip first, then the stopped check.
    // vm0 is never toggled.
    if (!hpvmName.equals(DEFAULT_NATIVE_ID) && hpvm.isTriggerOnSize()) {
      hpvm.setState(!hpvm.getState());
    }

    if (hpvm.getState() == false) {
      throw new ContainerStoppedPlatformException(hpvmName);
    }

    return hpvm.getCpus();
  }

  /**
   * Returns the current stored value in the free pool CPUs.
   *
   * @return The current stored value of free pool CPUs.
   * @throws SimException Exception occurred.
   */
  public double savedFreePoolSize() throws SimException {
    // The free pool value is vm0's saved CPU count.
    String vm0name = ContainerTypes.getDefaultNativeID("hpvm");

    Hpvm hpvm = getHpvm(vm0name);
    if (hpvm == null) {
      throw new SimException("Hpvm with id " + vm0name + " does not exist");
    }

    return hpvm.getSavedCpus();
  }

  /**
   * Set the startable state of a guest.
   * 
   * @param hpvmName The native ID for this VM.
   * @param state The new startable state to set.
   * @throws SimException Exception occurred.
   */
  public void setStartable(String hpvmName, boolean state) throws SimException {
	  Hpvm hpvm = getHpvm(hpvmName);
	    if (hpvm == null) {
	      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
	    }

	    hpvm.setStartable(state);
  }

  /**
   * Get the startable state of a guest.
   * 
   * @param hpvmName The native ID for this VM.
   * @return The startable state.
   * @throws SimException Exception occurred.
   */
  boolean getStartable(String hpvmName) throws SimException {
	  Hpvm hpvm = getHpvm(hpvmName);
	    if (hpvm == null) {
	      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
	    }

	    return hpvm.getStartable();
  }

  /**
   * Get the state of a guest.
   * 
   * @param hpvmName The native ID for this VM.
   * @return The state of the guest.
   * @throws SimException Exception occurred.
   */
  boolean getState(String hpvmName) throws SimException {
	  Hpvm hpvm = getHpvm(hpvmName);
	    if (hpvm == null) {
	      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
	    }

	    return hpvm.getState();
  }
  
  /**
   * Trigger to change the state once when getting the size.
   */
  void triggerStateChangeOnSize(String hpvmName) throws SimException {
	  // The package-private trigger setters make up the test-facing side. They only arm a flag;
	  // the state change happens in the matching platform call.
	  Hpvm hpvm = getHpvm(hpvmName);
	    if (hpvm == null) {
	      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
	    }
	    
	    hpvm.setTriggerOnSize();
  }
  
  /**
   * Trigger to change the state once when getting the utilization.
   */
  void triggerStateChangeOnUtil(String hpvmName) throws SimException {
	  Hpvm hpvm = getHpvm(hpvmName);
	    if (hpvm == null) {
	      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
	    }
	    
	    hpvm.setTriggerOnUtil();
  }

  /**
   * Trigger to change the state once when setting the number of VCPUs.
   */
  void triggerStateChangeOnSetCpu(String hpvmName) throws SimException {
	  Hpvm hpvm = getHpvm(hpvmName);
	    if (hpvm == null) {
	      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
	    }
	    
	    hpvm.setTriggerOnSetCpu();
  }

  /**
   * Trigger to change the state once of a different VM when setting the number of VCPUs of VM X.
   */
  void triggerStateChangeOnSetCpuAb(String hpvmName) throws SimException {
	  // Arms guest X. The next setCpu on X records X on vm0, and the setCpu on vm0 after that arms
	  // X's set-CPU trigger and fails.
	  Hpvm hpvm = getHpvm(hpvmName);
	    if (hpvm == null) {
	      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
	    }
	    
	    hpvm.setTriggerOnSetCpuAb();
  }
  
}
