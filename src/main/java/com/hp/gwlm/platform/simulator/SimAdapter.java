package com.hp.gwlm.platform.simulator;

/**
 * The SimAdapter class implements features necessary for the Simulator
 * beyond the methods implied by the PlatformOsInf interface.
 * It is crucial to know that methods in this class should not
 * be accessible to any production code. They are exclusively
 * for describing behaviors and operations on the simulator.
 *
 */

public class SimAdapter {

  private static final String GWLM_ROOT_PROPERTY = "com.hp.gwlm.root";

  private SimAdapter() {}

  /**
   * This method is used by the gwlm tests to load a simulated config file. It modifies one of
   * the system properties in order to be looked up when the Simulator reads in a config file.
   */
  public static void loadConfig(String s) {
    // For example, root "/opt/gwlm" and s "a.xml" give "/opt/gwlm/test/config/simulator/a.xml".
    String configFileLocation = getGwlmRootProperty("/opt/gwlm") 
                              + "/test/config/simulator/";
    System.setProperty("com.hp.gwlm.os.sim.config", configFileLocation + s);
  }
 
  public static void resetConfig() {
    Simulator.resetConfig();
  }

  private static String getGwlmRootProperty(String defValue) {
    String root = System.getProperty(GWLM_ROOT_PROPERTY);
    // An empty property counts as unset.
    if ( root != null && root.length() > 0 ) {
      return root;
    }
    return defValue;
  }

}
