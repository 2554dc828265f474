/*
 * Exposes processor-set operations, mostly as native methods backed by the gwlmos library that the
 * static initializer loads, through one lazily created shared instance. isSupported combines the
 * native availability check with PlatformHpvmhost, and the thread count comes from PlatformOs.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformPsetInf;

public class PlatformPset implements PlatformPsetInf {

  private static PlatformPset instance;

  /**
   * Synchronized so concurrent first calls create only one instance.
   */
  public synchronized static PlatformPset getInstance() {
    if (instance == null) {
      instance = new PlatformPset();
    }
    return instance;
  }

  private PlatformPset() {
  }

  static {
    /* load the hpux implementation library */
    System.loadLibrary("gwlmos");
  }

  /** Psets are supported when available and not running on an HPVM host **/
  public boolean isSupported() {
    return isAvailable() && !PlatformHpvmhost.getInstance().isAvailable();
  }

  /**
   * Package-private native check; isSupported adds the HPVM host condition to this result.
   */
  native boolean isAvailable();

  public native boolean exists(long psetId);

  public native long create(long psetId) throws PlatformException;

  public native void destruct(long psetId) throws PlatformException;

  public native void computeUtilization(long psetId, long[] cpuIds, long[] utilization)
          throws PlatformException;

  public native long computeSize(long psetId)
          throws PlatformException ;

  /**
   * Takes no pset id: the count comes from PlatformOs, whose first use also loads its own native
   * libraries.
   */
  public int getUtilizationSize() throws PlatformException {
    return PlatformOs.getInstance().getUtilizationSize();
  }

  public native void acquireCpu(long psetId, long cpuId)
          throws PlatformException;

  public native void releaseCpu(long psetId, long cpuId)
          throws PlatformException;

  public native long discoverFirst() throws PlatformException;

  /**
   * Paired with discoverFirst for walking existing psets, taking a pset id as its starting point.
   */
  public native long discoverNext(long pSetId) throws PlatformException;

  public native void discoverCpu(long pSetId, long[] minCpus, long[] maxCpus, long[] curCpus)
          throws PlatformException;

  public native void adopt(long pSetId, long pid)
          throws PlatformException, NoSuchProcessPlatformException;
}
