package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformOsInf;
import com.hp.gwlm.platform.UnixOs;

public class PlatformOs extends UnixOs implements PlatformOsInf {

  static {
    /* load the hpux implementation library */
    System.loadLibrary("gwlmos");
    // gwlmos is required, and if it fails to load the class cannot initialise. prmext is optional;
    // without it the workload management lock calls do nothing.
    try {
      System.loadLibrary("prmext");
      prmInstalled = true;
    } catch (UnsatisfiedLinkError be) {
      prmInstalled = false;
    }
  }

  private static PlatformOs instance;

  /**
   * This has no initializer on purpose. Adding "= false" here would run after the static block
   * above and overwrite the value it set.
   */
  private static boolean prmInstalled;

  public synchronized static PlatformOs getInstance() {
    if (instance == null) {
      instance = new PlatformOs();
    }
    return instance;
  }

  private PlatformOs() {
  }

  public native void discoverCpu(long[] minCpus, long[] maxCpus, long[] curCpus)
          throws PlatformException;

  public native void computeUtilization(long[] cpuIds, long[] utilization)
          throws PlatformException;

  public native long getFirstProcess(
          long[] pids, long[] ppids, long[] tidOrNull, char[] cmdLines,
          char[] execNames, char[] ttys, long[] startTimes
  ) throws PlatformException;

  public native long getNextProcess(
          long curHandle, long[] pids, long[] ppids, long[] tidOrNull,
          char[] cmdLines, char[] execNames, char[] ttys, long[] startTimes
  ) throws PlatformException;

  /**
   * Return the number of cpu threads
   */
  public native int getUtilizationSize() throws PlatformException;

  public native long computeSize() throws PlatformException;

  /**
   * Returns the PRM lock currently held, "PRM" when none is held but PRM is enabled, and otherwise
   * null, which is always the result when PRM is not installed.
   */
  public String acquireWorkloadManagementLock() throws PlatformException {
    if (prmInstalled) {
      // see if there already is a PRM lock
      String lock = getPrmLock();
      if (lock==null && isPrmEnabled()) {
        // no lock is held but PRM is enabled: release the PRM lock and report PRM
        relPrmLock();
        return "PRM";
      } else {
        return lock;
      }
    }
    return null;
  }

  /**
   * Does nothing when PRM is not installed.
   */
  public void releaseWorkloadManagementLock() throws PlatformException {
    if (prmInstalled) {
      relPrmLock();
    }
  }

  /* Returns the current PRM lock, or null if no lock is held. */
  private native String getPrmLock() throws PlatformException;

  /* Releases the PRM lock. */
  private native void relPrmLock() throws PlatformException;

  /* Returns true if prm is "ENABLED" */
  private native boolean isPrmEnabled() throws PlatformException;
}
