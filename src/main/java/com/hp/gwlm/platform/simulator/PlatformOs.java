package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformOsInf;

import java.util.Arrays;

/**
 * The Os platform simulator interface should provide methods for os-specific
 * process and user information
 */

public class PlatformOs implements PlatformOsInf {

  /**
   * Created lazily on first use; every later call returns this same object.
   */
  private static PlatformOs instance;
  /**
   * Process snapshot taken by getFirstProcess. getNextProcess walks this same array, so a walk
   * must begin with getFirstProcess.
   */
  private static SimProcess[] processes;

  static final String GWLM_LOCK_OWNER = "gWLM";

  // singleton
  static synchronized PlatformOs getInstance() {
    if (instance == null) {
      instance = new PlatformOs();
    }
    return instance;
  }

  private PlatformOs() {}

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized String discoverNativeId() throws SimException {
    Simulator s = Simulator.getInstance();
    return s.getHost().getHostName();
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized void computeUtilization(long[] usefulTicks, long[] totalTicks) throws SimException {

    // Only one slot is filled, so both arrays must be exactly getUtilizationSize() long (1).
    // Longer arrays are rejected as well.
    if (usefulTicks.length != getUtilizationSize()) {
      throw new SimException("useful array too small");
    }
    if (totalTicks.length != getUtilizationSize()) {
      throw new SimException("total array too small");
    }
    Simulator s = Simulator.getInstance();
    Host h = s.getHost();
    usefulTicks[0] = h.getUsefulTicks();
    totalTicks[0] = h.getTotalTicks();

  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized int getUtilizationSize() {
    return 1;
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized long computeSize() throws SimException {
    Simulator s = Simulator.getInstance();
    return s.getHost().getCPUCount();
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized String discoverHostname() throws SimException {
    Simulator s = Simulator.getInstance();
    return s.getHost().getHostName();
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized void discoverCpu(long[] cpuMin, long[] cpuMax, long[] cpuCount) throws SimException {
    if ((cpuMin.length < 1) || (cpuMax.length < 1) || (cpuCount.length < 1)) {
      throw new SimException("input array too small");
    }
    Simulator s = Simulator.getInstance();
    Host h = s.getHost();
    // The simulated host has a fixed CPU count, so min, max and current all report the same value.
    cpuMin[0] = h.getCPUCount();
    cpuMax[0] = h.getCPUCount();
    cpuCount[0] = h.getCPUCount();

  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public boolean fnmatch(String pattern, String string, int flags) {
    // Shell glob to regex: "." is escaped, "?" becomes ".", "*" becomes ".*", and the result is
    // anchored at both ends. For example, "inet*" becomes "^inet.*$", which matches "inetd" but
    // not "xinetd". The flags are not consulted.
    String newPattern = new String(pattern);
    // Escape the "."'s in the pattern
    newPattern = newPattern.replaceAll("\\.", "\\\\.");
    // Replace shell ?'s with regular expression .'s
    newPattern = newPattern.replace('?', '.');
    // Replace *'s for .*'s in shell to Regular Expressions
    newPattern = newPattern.replaceAll("\\*", ".*");
    newPattern = "^" + newPattern + "$";
    return string.matches(newPattern);
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public void getKey(String name, char[] key) throws SimException {
    // Clear the key buffer, then use the name as the key
    for (int i = 0; i < 64; i++) {
      // The key buffer must have at least 64 slots, and the name must fit in the buffer, or
      // getChars throws.
      key[i] = 0;
    }
    name.getChars(0, name.length(), key, 0);
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public long getUid(String userName) throws SimException {
    // root maps to uid 0. Any other name maps to its String hash, so the same name always gives
    // the same uid.
    if ("root".equals(userName)) {
      return 0;
    } else {
      return userName.hashCode(); // Use a hash of the user name as its
                                  // uid
    }
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized long getFirstProcess(long[] pid, long[] ppid, long[] uid, char[] name, char[] key, char[] nativeid, long[] genid) throws SimException {
    Simulator s = Simulator.getInstance();
    // getProcs may advance to the next process sample, so each new walk can see a different
    // process list.
    processes = s.getHost().getProcs();

    return getProcess(0, pid, ppid, uid, name, key, nativeid, genid);
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized long getNextProcess(long index, long[] pid, long[] ppid, long[] uid, char[] name, char[] key, char[] nativeid, long[] genid) throws SimException {
    return getProcess(index, pid, ppid, uid, name, key, nativeid, genid);
  }

  /*
   * Shared code for getFirstProcess() and getNextProcess().
   */
  private long getProcess(long index, long[] pid, long[] ppid, long[] uid, char[] name, char[] key, char[] nativeid, long[] genid) throws SimException {
    // Convert index to an 'int' since that's all we look at
    int iIndex = (int) index;
    // -1 marks the end of the walk. A walk over zero processes returns -1 on the first call.
    if (iIndex >= processes.length) {
      return -1;
    }

    pid[0] = processes[iIndex].getPid();
    ppid[0] = processes[iIndex].getParentPid();
    uid[0] = processes[iIndex].getUid();
    genid[0] = processes[iIndex].getGenId();

    // Clear the buffers, which hold the previous process's strings
    Arrays.fill(name, (char) 0);
    Arrays.fill(key, (char) 0);
    Arrays.fill(nativeid, (char) 0);

    String tmp = processes[iIndex].getName();
    tmp.getChars(0, tmp.length(), name, 0);

    tmp = processes[iIndex].getKey();
    tmp.getChars(0, tmp.length(), key, 0);

    tmp = processes[iIndex].getNativeId();
    tmp.getChars(0, tmp.length(), nativeid, 0);

    // The return value is the index of the next process. For example, reading index 0 returns 1.
    iIndex++;

    return (long) iIndex;
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public String getUserShell() throws SimException {
    // The simulator provides no user shell
    return null;
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public String acquireWorkloadManagementLock() throws SimException {
    return prmLock(GWLM_LOCK_OWNER);
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public synchronized void releaseWorkloadManagementLock() throws SimException {
    // A null owner clears the lock.
    prmLock(null);
  }

  String getWorkloadManagementLockOwner() throws SimException {
    Simulator s = Simulator.getInstance();
    return s.getHost().getPrmLockOwner();
  }

  /**
   * Sets the simulated host's PRM lock owner; null releases the lock.
   */
  String prmLock(String arg) throws SimException {
    Simulator s = Simulator.getInstance();
    return s.getHost().prmLock(arg);
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public long parseProcessId(String pid) {
    return Long.parseLong(pid);
  }

  /**
   * @see com.hp.gwlm.platform.PlatformOsInf
   */
  public String renderProcessId(long pid) {
    return Long.toString(pid);
  }

}
