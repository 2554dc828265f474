package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformVparInf;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

public class PlatformVpar implements PlatformVparInf {

  private static PlatformVpar instance;

  public synchronized static PlatformVpar getInstance() {
    if (instance == null) {
      instance = new PlatformVpar();
    }
    return instance;
  }

  private PlatformVpar () {
  }

  static {
    /* load the hpux implementation library */
    System.loadLibrary("gwlmos");
  }

  /**
   * This is static, so setHelper replaces the helper for every caller.
   */
  private static PlatformVparHelper vparUtils = new PlatformVparHelper();
  static void setHelper(PlatformVparHelper helper) {
    vparUtils = helper;
  }


  /**
   * 300 polls at 500 ms is 150 s. It is used only when the vparstatus timeout property is missing
   * or not an integer.
   */
  private static int statusRetryLimit = 300;  //  wait for vparstatus for 150s
  /* allow the statusRetryLimit to be modified directly for testing.
   * returns the previous retryLimit
   */
  static int setStatusRetryLimit(int retryLimit) {
    int oldLimit = statusRetryLimit;
    statusRetryLimit = retryLimit;
    return oldLimit;
  }


  public boolean isSupported () {
    return isAvailable() && !PlatformHpvmhost.getInstance().isAvailable();
  }

  /* vpars are available if the name of this vpar can be discovered.
   */
  public boolean isAvailable () {
    try {
      vparUtils.getMyVparName();
    } catch (PlatformException pe) {
      return false;
    }
    return true;
  }


  /**
   * Returns array of cpu thread utilization values that corresponds one-to-one
   * with the array of native cpu thread ids.
   */
  public void computeUtilization(long[] cpuIds, long[] utilization) throws PlatformException {
    PlatformOs.getInstance().computeUtilization(cpuIds, utilization);
  }


  public long computeSize() throws PlatformException {
    return PlatformOs.getInstance().computeSize();
  }


  /**
   * The vparmodify delta is recomputed from the current size on each attempt, so a change that
   * partly applied is not applied twice. That gives six attempts in all, one second apart.
   */
  public void setCpu(int newCpuCount) throws PlatformException {
    int vparmodifyTryCount = 5;
    long gwlmStartTime = System.currentTimeMillis();

    do {
      try {
        // change the cpuCount for this vPar by the difference to newCpuCount
        vparUtils.vparModify(newCpuCount - (int)computeSize());
        vparmodifyTryCount = 0;
      } catch (PlatformException pe) {
        Log.finer(pe.getMessage());
        if (vparmodifyTryCount>0) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException ex) {
          }
          Log.finer("Retrying vparmodify");
        } else {
          // if setting size still fails after five retries, throw exception
          throw pe;
        }
      }
    } while (vparmodifyTryCount-->0);

    int[] messageKeyOperands = new int[1];
    boolean[] isCpuMigrationPending = new boolean[1];
    boolean sizeStillChanging;
    int pseudoFailureCount = 0;   // initialize retry count...
    int retryCount = 300;  //  wait for vparstatus for 150s
    int vparstatusTryCount = retryCount;
    try {
      // Any exception here, including a missing or non-numeric value, falls back to
      // statusRetryLimit.
      retryCount = Integer.parseInt(Utils.getGwlmProperty("agent",
          "com.hp.gwlm.platform.timeout.vparstatus"));
      vparstatusTryCount = retryCount;
    } catch(Exception ex) {
      retryCount = statusRetryLimit;  //  wait for vparstatus for 150s
      vparstatusTryCount = retryCount;
    }


    do {
      try {
        // check both requested CPU and pending CPU.
        vparUtils.getStatus(messageKeyOperands, isCpuMigrationPending);

        // reset the pseudo-failure count since vparstatus succeeded
        pseudoFailureCount = 0;
        // Done only when vparstatus reports exactly the requested count and no CPU migration is
        // pending.
        sizeStillChanging = (messageKeyOperands[0]!=newCpuCount) || isCpuMigrationPending[0];
        if (!sizeStillChanging) {
          vparstatusTryCount = 0;
          long setTime = System.currentTimeMillis()-gwlmStartTime;
          Log.finest("Vpar SetCpu time: " + setTime + " milliseconds");
          if (setTime > maxSetCpuTime) {
            maxSetCpuTime = setTime;
            Log.finer("New max vpar SetCpu time: " + maxSetCpuTime + " milliseconds");
          }
          return;
        }
      } catch (PlatformException pe) {
        Log.finer(pe.getMessage());
        // Only consecutive failures count, because each successful vparstatus resets the counter.
        pseudoFailureCount++;

        // fail after ten consecutive vparstatus failures
        if (pseudoFailureCount == 10) {
          throw pe;
        }
        // otherwise keep polling until the retries run out
        sizeStillChanging = true;
      }
      // At most vparstatusTryCount + 1 polls run before the loop gives up.
      sizeStillChanging = sizeStillChanging && (vparstatusTryCount-->0);

      if (sizeStillChanging) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException ex) { }
        Log.finer("Retrying vparstatus");
      }
    } while(sizeStillChanging);

    // This is reached only on timeout. A pending migration is reported ahead of a size mismatch.
    if (isCpuMigrationPending[0]) {
      throw new PlatformException
          (MessageKey.VPAR_MIGRATION_PENDING, null);
    } else {
      throw new PlatformException
          (MessageKey.VPAR_UNREQUESTED_SIZE, new Object[]{
              new Integer(messageKeyOperands[0]),
              new Integer(newCpuCount)});
    }
  }


  public String discoverName() throws PlatformException {
    return vparUtils.getMyVparName();
  }

  public int getActiveCpuTotal() throws PlatformException {
    // total number of active CPUs, as reported by the vpar helper
    return vparUtils.getActiveCpuTotal();
  }

  /**
   *  Return the number of cpu threads
   */
  public int getUtilizationSize() throws PlatformException {
    return PlatformOs.getInstance().getUtilizationSize();
  }

  public native String discoverNativeId() throws PlatformException;

  /**
   * This is the longest successful setCpu seen, and it is used for logging only.
   */
  private long maxSetCpuTime;

  public void discoverCpu(long[] nativeMinCpus, long[] nativeMaxCpus, long[] nativeCurCpus)
          throws PlatformException {
    long[] nativeMaxVparDiff = new long[1];
    long[] nativeMaxOthers = new long[1];

    PlatformOs.getInstance().discoverCpu(nativeMinCpus, nativeMaxCpus, nativeCurCpus);

    // limit the maximum to the current size plus the CPUs this vpar could still gain
    vparUtils.getCpuValues(nativeMinCpus, nativeMaxCpus, nativeMaxOthers, nativeMaxVparDiff);
    // Example: OS max 16, current 4, vpar difference 3 and others 2 give min(9, 16) = 9.
    nativeMaxCpus[0] = Math.min(nativeMaxVparDiff[0] + nativeCurCpus[0] + nativeMaxOthers[0], nativeMaxCpus[0]);

  }
}
