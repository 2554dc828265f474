package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformNparInf;
import com.hp.gwlm.util.Log;

/**
 * Npar operations read CPU counts from the ICAP helper when ICAP is supported, and from PlatformOs
 * otherwise.
 */
public class PlatformNpar implements PlatformNparInf {

  private static PlatformNpar instance;

  public synchronized static PlatformNpar getInstance() {
    if (instance == null) {
      instance = new PlatformNpar();
    }
    return instance;
  }

  private PlatformNpar () {
  }

  /**
   * These are static, so one cached support result is shared by every caller; setHelper clears it
   * so a replaced helper is queried again.
   */
  private static boolean supportedValid = false;
  private static boolean supported;
  private static PlatformNparHelper nparUtils = new PlatformNparHelper();
  private static IcapHelper icapUtils = new IcapHelper();

  private static final String ICOD_SIZE = "-s";
  private static final String ICOD_MORE = "-a";
  private static final String ICOD_LESS = "-d";

  private long maxSetCpuTime;

  /**
   * This replaces the helper for all users of the class, because the field is static.
   */
  void setHelper(PlatformNparHelper helper) {
    nparUtils = helper;
    supportedValid = false;
  }

  void setIcapHelper(IcapHelper helper) {
    icapUtils = helper;
  }

  public boolean isSupported() {
    return isAvailable();
  }

  /**
   * parstatus runs at most once per helper; a false result is cached too, until setHelper is
   * called.
   */
  boolean isAvailable() {
    // caching the result of isSupported should help avoid redundant runs of parstatus
    if (!supportedValid) {
      supported = nparUtils.isSupported();
      supportedValid = true;
    }
    return supported;
  }

  public boolean isIcapSupported() {
    return icapUtils.isIcapSupported();
  }

  /**
   * Throws UNSUPP_CONTAINER with operand "npar" when this is not an npar.
   */
  public String discoverName() throws PlatformException {
    if (!isSupported()) {
      throw new PlatformException(MessageKey.UNSUPP_CONTAINER, new Object[]{"npar"});
    }
    return nparUtils.getMyNparName();
  }

  public void computeUtilization(long[] minCpus, long[] maxCpus) throws PlatformException {
    PlatformOs.getInstance().computeUtilization(minCpus, maxCpus);
  }

  public long computeSize() throws PlatformException {
    // Inside a vpar the cached ICAP counts are dropped before reading, so the npar size is fetched
    // fresh.
    if (icapUtils.inVparInNpar()) {
      // refresh the icap status when running in a vpar in an npar
      updateIcapStatus();
    }
    if (icapUtils.isIcapSupported()) {
      return icapUtils.getNparCurCpus();
    }
    return PlatformOs.getInstance().computeSize();
  }

  /**
   * cpus is the target absolute CPU count, not a delta.
   */
  public void setCpu(int cpus) throws PlatformException {
    long startTime = System.currentTimeMillis();
    if (!icapUtils.inVparInNpar()) {
      // Set the npar size directly; nparSetCpu raises an exception if icodmodify fails
      // or if PlatformOs.computeSize does not reach the new size in time.
      nparSetCpu(ICOD_SIZE, cpus, cpus);
      icapUtils.setNparCurCpus(cpus);
    } else {
      // In vpars in an npar, we handle increases differently from decreases.  To decrease,
      // we reduce the npar.  To increase, we increase the npar and then the vpar.
      int delta = cpus - icapUtils.getNparCurCpus();
      if (delta < 0) {
        nparSetCpu(ICOD_LESS, -delta, (int)(PlatformOs.getInstance().computeSize() + delta));
        icapUtils.incNparCurCpus(delta);
      } else if (delta > 0) {

        // in this loop, each pass adds at most (max - cur) CPUs:
        // increase npar, then increase vpar
        long[] nativeMin = new long[1];
        long[] nativeMax = new long[1];
        long[] nativeCur = new long[1];
        PlatformVpar.getInstance().discoverCpu(nativeMin, nativeMax, nativeCur);

        int vparCurCpus = (int)nativeCur[0];
        // vparDelta is this vpar's headroom, and it is read once, before the loop.
        int vparDelta = (int)(nativeMax[0] - nativeCur[0]);

        // With no headroom, nothing changes and no timing is logged.
        if (vparDelta <= 0) {
          Log.fine("This vpar in this npar has " + vparCurCpus + " CPUs and cannot add more.");
          return;
        }

        int increment;
        while (delta > 0) {
          // Example: delta 5 and vparDelta 2 give passes of 2, 2 and 1. An exception in a later
          // pass leaves the earlier passes applied.
          increment = Math.min(delta, vparDelta);
          nparSetCpu(ICOD_MORE, increment,
              (int)(PlatformOs.getInstance().computeSize() + increment));
          icapUtils.incNparCurCpus(increment);

          // The vpar grows only after the npar increase has been verified. vparCurCpus is updated
          // before the call, so each pass asks for the running total.
          PlatformVpar.getInstance().setCpu(vparCurCpus += increment);
          delta-=increment;
        }
      }
    }
    long deltaTime = System.currentTimeMillis() - startTime;
    Log.finest("Npar SetCpu time: " + deltaTime + " milliseconds");
    if (deltaTime > maxSetCpuTime) {
      maxSetCpuTime = deltaTime;
      Log.finer("New max npar SetCpu time: " + maxSetCpuTime + " milliseconds");
    }
  }

  /**
   * sizeType is the icodmodify flag and cpus its amount. cpuCount is the PlatformOs size expected
   * afterwards. icodmodify is tried up to three times, one second apart.
   */
  private void nparSetCpu(String sizeType, int cpus, int cpuCount) throws PlatformException {
    int icodRetryCount = 2;
    do {
      try {
        icapUtils.icodModify(sizeType, cpus);
        icodRetryCount = 0;
      } catch (PlatformException pe) {
        Log.finer(pe.getMessage());
        if (icodRetryCount>0) {
          try {
            // An interrupt only cuts the wait short, and the retry still happens.
            Thread.sleep(1000);
          } catch (InterruptedException ex) {
          }
          Log.finer("Retrying icodmodify");
        } else {
          // if setting size still fails after time for two retries, throw exception
          // and invalidate the context (since something may be wrong with ICAP)
          icapUtils.invalidateIcapStatus();
          throw pe;
        }
      }
    } while (icodRetryCount-->0);

    // Up to 21 size checks, 500 ms apart, so the wait is about 10 s. A computeSize error counts as
    // a mismatch, not a failure.
    int retryCount = 20;
    boolean waitForUpdate;
    boolean verificationError = true;

    do {
      try {
        if (PlatformOs.getInstance().computeSize()==cpuCount) {
          verificationError = false;
        }
      } catch (PlatformException pe) {
        Log.finer(pe.getMessage());
      }
      waitForUpdate = verificationError && (retryCount-->0);
      if (waitForUpdate) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException ex) {
        }
      }
    } while (waitForUpdate);

    // throw exception only if size verification failed
    if (verificationError) {
      icapUtils.invalidateIcapStatus();
      throw new PlatformException(MessageKey.NPAR_MIGRATION_PENDING, null);
    }
  }


  /**
   * Return the number of cpu threads
   */
  public int getUtilizationSize() throws PlatformException {
    return PlatformOs.getInstance().getUtilizationSize();
  }

  /**
   * Example: complex id C and partition number 3 give "C_P3".
   */
  public String discoverNativeId() throws PlatformException {
    if (!isSupported()) {
      throw new PlatformException(MessageKey.UNSUPP_CONTAINER, new Object[]{"npar"});
    }
    String complexId = PlatformComplex.getInstance().discoverNativeId();
    return complexId + "_P" + nparUtils.getMyNparId();
  }

  /**
   * Each array holds its result in element 0.
   */
  public void discoverCpu(long[] minCpus, long[] maxCpus, long[] curCpus) throws PlatformException {
    if (icapUtils.isIcapSupported()) {
      minCpus[0] = icapUtils.getNparMinCpus();
      maxCpus[0] = icapUtils.getNparMaxCpus();
      curCpus[0] = icapUtils.getNparCurCpus();
    } else {
      PlatformOs.getInstance().discoverCpu(minCpus, maxCpus, curCpus);
    }
  }

  public boolean updateIcapStatus() {
    // invalidate, and attempt to verify that we can retrieve all ICAP status.
    // invalidate first so that we don't keep re-trying failed commands
    icapUtils.invalidateIcapStatus();
    return icapUtils.isIcapStatusValid();
  }

  public int discoverIcapCpus() {
    return icapUtils.getIcapCpus();
  }

  public int discoverInactiveCpus() {
    return icapUtils.getInactiveCpus();
  }

  public int discoverTotalCpus() {
    return icapUtils.getTotalCpus();
  }

  public boolean isTicapSupported() {
    return icapUtils.isTicapSupported();
  }

  public long discoverTicapSeconds() {
    return icapUtils.getTicapSeconds();
  }

}
