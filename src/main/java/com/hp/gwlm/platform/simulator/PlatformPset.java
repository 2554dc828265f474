/*
 * Simulates HP-UX processor-set management on top of the shared Simulator state. Each call gets
 * the Simulator singleton, looks up Pset objects by id, and reads or changes them. CPUs move only
 * between a target pset and pset 0, which is the pool that acquireCpu draws from and releaseCpu
 * returns to. Enumeration goes through pset ids in ascending order: call discoverFirst, then call
 * discoverNext repeatedly, and -2 marks the end. Psets are reported as supported only when the
 * host has psets and the Hpvmhost simulator is not supported.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformPsetInf;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * The PlatformPset simulator interface provides methods for managing the hardware 
 * resource partition container, i.e., Processor Sets on HPUX.
 *  
 **/
public class PlatformPset implements PlatformPsetInf {


  /**
   * Created lazily by getInstance under the class lock, and the private constructor keeps it the
   * only instance.
   */
  private static PlatformPset instance;

  // singleton
  static synchronized PlatformPset getInstance() {
    if (instance == null) {
      instance = new PlatformPset();
    }
    return instance;
  }

  private PlatformPset() {}
  
  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized boolean isSupported() {
    // A SimException from the Simulator is treated as no support instead of being propagated.
    try {
      Simulator s = Simulator.getInstance();
      return s.getHost().hasPsets() && !PlatformHpvmhost.getInstance().isSupported();
    } catch (SimException e) {
      return false;
    }
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized boolean exists(long pset_id) {
    try {
      Simulator s = Simulator.getInstance();
      return s.getPsetIDs().contains(new Long(pset_id));
    } catch (SimException e) {
      return false;
    }
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized long create(long pset_id) throws SimException {
    Simulator s = Simulator.getInstance();
    return s.createPset(pset_id);
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized void destruct(long pset_id) throws SimException {
    Simulator s = Simulator.getInstance();
    s.destroyPset(s.getPset(pset_id));
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized void computeUtilization (long pset_id, long[] useful, long[] total) throws SimException {

    // Both arrays must have exactly getUtilizationSize() elements, which is 1, because only index
    // 0 is written.
    if (useful.length != getUtilizationSize()) throw new SimException("useful array too small");
    if (total.length != getUtilizationSize()) throw new SimException("total array too small");

    Simulator s = Simulator.getInstance();
    Pset p = s.getPset(pset_id);
    useful[0] = p.getUsefulTicks();
    total[0] = p.getTotalTicks();

  }
  
  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public int getUtilizationSize() throws SimException {
    return PlatformOs.getInstance().getUtilizationSize();
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized long computeSize(long pset_id) throws SimException {
    Simulator s = Simulator.getInstance();
    return s.getPset(pset_id).computeSize();
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized void acquireCpu(long pset_id, long count) throws SimException {
    Simulator s = Simulator.getInstance();
    Pset p = s.getPset(pset_id);
    Pset d = s.getPset(0);
    // Each pass moves one CPU into the target: the one with the lowest id in pset 0. A count of
    // zero or less moves nothing. If pset 0 runs out, remove() throws, and the moves already made
    // stay in place.
    while (count > 0) {
      p.add(d.remove());
      count--;
    }
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized void releaseCpu(long pset_id, long count) throws SimException {
    Simulator s = Simulator.getInstance();
    Pset p = s.getPset(pset_id);
    Pset d = s.getPset(0);
    while (count > 0) {
      d.add(p.remove());
      count--;
    }
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized long discoverFirst() throws SimException {
 	 if(! isSupported()) throw new SimException("psets not supported");
    Simulator s = Simulator.getInstance();
    // Copying the ids into a TreeSet puts them in ascending order, so the smallest id comes first
    // whatever order getPsetIDs returns.
    TreeSet t = new TreeSet(s.getPsetIDs());
    Iterator i = t.iterator();
    if (i.hasNext()) 
			return ((Long)i.next()).longValue();
    else
			return -2L;
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized long discoverNext(long pset_id) throws SimException {
    	if(! isSupported()) throw new SimException("psets not supported");
      Simulator s = Simulator.getInstance();
      TreeSet t = new TreeSet(s.getPsetIDs());
      Iterator i = t.iterator();
      // For ids {0, 3, 5}, discoverNext(3) stops after 3 and returns 5. discoverNext(5), or an
      // absent id such as 4, runs the iterator to its end and returns -2.
      while (i.hasNext()) {
          if (pset_id == ((Long)i.next()).longValue())
            break;
      }
      // i points to spot after pset_id
     if (i.hasNext()) 
			return ((Long)i.next()).longValue();
     else
	return -2L;
  }

  /**
   * @see com.hp.gwlm.platform.PlatformPsetInf
   */
  public synchronized void discoverCpu(long pset_id, long[] cpu_min, long[] cpu_max, long[] cpu_current)
      throws SimException {
    Simulator s = Simulator.getInstance();
    Pset p = s.getPset(pset_id);
    Host h = s.getHost();
    cpu_min[0] = 1;
    // Every other pset keeps at least one CPU, so with 8 host CPUs and 3 psets the maximum is 8 -
    // 3 + 1 = 6.
    cpu_max[0] = h.getCPUCount()-s.getPsetIDs().size()+1;
    cpu_current[0] = p.computeSize();
  }

  public void adopt(long pset_id, long pid) throws SimException {
    // No-op
  }

}
