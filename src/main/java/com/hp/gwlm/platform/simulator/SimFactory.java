package com.hp.gwlm.platform.simulator;

/**
 * Factory class. 
 * 
 */

public class SimFactory {

  /**
   * Returns the instance of the appropriate simulator class corresponding
   * to the supplied utility, or null if the utility is unknown.
   */
  public static Object create (String util)
  {
    // Names must match exactly and are case-sensitive, so "Hpvm" and "Hpvmhost" are distinct. A
    // null util throws NullPointerException. Callers cast the result to the interface for that
    // utility.
    if (util.equals("LTU")) {
		  return PlatformLTU.getInstance();

    } else if (util.equals("Fss")) {
		  return PlatformFss.getInstance();

    } else if (util.equals("Pset")) {
		  return PlatformPset.getInstance();

    } else if (util.equals("Os")) {
		  return PlatformOs.getInstance();

    } else if (util.equals("DR")) {
		  return PlatformDR.getInstance();

    } else if (util.equals("Mrg")) {
		  return PlatformMrg.getInstance();

    } else if (util.equals("Complex")) {
		  return PlatformComplex.getInstance();

    } else if (util.equals("Npar")) {
		  return PlatformNpar.getInstance();

    } else if (util.equals("Vpar")) {
		  return PlatformVpar.getInstance();

    } else if (util.equals("Hpvmhost")) {
		  return PlatformHpvmhost.getInstance();

    } else if (util.equals("Hpvm")) {
		  return PlatformHpvm.getInstance();

    } else {
		  return null;
    }
  }


}
