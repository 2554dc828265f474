package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.DiscoveredFssGroup;
import com.hp.gwlm.platform.PlatformFssInf;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Provides access to the hardware platform through the Simulator interface.
 * <p>
 * This package contains simulator implementations for the classes in the 
 * platform package.  They should have the same functionality and support the 
 * same error conditions as the real implementations do when interacting with 
 * an actual system's hardware.  The specific scenario demonstrated by the 
 * simulator is controlled through a testing interface, which allows the 
 * setup and monitoring of various hardware scenarios.
 * <p>
 * <b>NOTE</b>: The simulator is not a full simulation of a real system. Only
 * functionality needed to demonstrate the gWLM user interface is supported.
 * <p>
 * Class ordering for inheritance follows that of the normal platform classes
 * which are what these simulator classes are representing
 *
 * @see PlatformFssInf - the interface represented by this class
 * @see PlatformFss - the class represented by this class
 *
 */
public class PlatformFss implements PlatformFssInf {
  private static PlatformFss instance = null;

  /**
   * Factory method to obtain the singleton object for this class
   * @return the singleton object
   */
  static synchronized PlatformFss getInstance() {
    if (instance == null) {
      instance = new PlatformFss();
    }

    return instance;
  }

  private PlatformFss() {}

  /**
   * @see PlatformFssInf#isSupported()
   */
  public synchronized boolean isSupported() {
    try {
      // FSS counts as supported only when the host has FSS and is not an HPVM host. A simulator
      // error counts as unsupported.
      if (Simulator.getInstance().getHost().hasFSS() && 
          !PlatformHpvmhost.getInstance().isSupported()) {
        return true;
      }
      return false;
    } catch (SimException ex) {
      return false;
    }
  }

  /**
   * @see PlatformFssInf#exists(long)
   */
  public synchronized boolean exists(long fssID) {
    try {
      // A SimException from the lookup is reported as "does not exist" rather than passed on.
      if (Simulator.getInstance().getFssIDs().contains(new Long(fssID))) {
        return true;
      }
      return false;
    } catch (SimException ex) {
      return false;
    }
  }

  /**
   * @see PlatformFssInf#create(long, long)
   */
  public synchronized void create(long fssID, long fssShareCount)
                                                               throws SimException {
    Simulator.getInstance().createFssGroup(fssID, fssShareCount);
  }

  /**
   * @see PlatformFssInf#destruct(long, long)
   */
  public synchronized void destruct(long fssID, long fssShareCount) throws
      SimException {
    Simulator sim = Simulator.getInstance();
    // The share count argument is ignored; the group is found by ID alone.
    sim.destroyFssGroup(sim.getFssGroup(fssID));
  }

  /**
   * @see PlatformFssInf#computeUtilization(long, long[], long[])
   */
  public synchronized void computeUtilization(long fssID,
                                              long[] useful, long[] total) throws
      SimException {
    // Only element 0 is written, which matches getUtilizationSize() of 1.
    FssGroup group = Simulator.getInstance().getFssGroup(fssID);

    useful[0] = group.getUsefulTicks();
    total[0] = group.getTotalTicks();
  }

  /**
   * @see PlatformFssInf#computeSize(long)
   */
  public synchronized long computeSize(long fssID) throws
      SimException {
    FssGroup group = Simulator.getInstance().getFssGroup(fssID);

    return group.computeSize();
  }

  /**
   * @see PlatformFssInf#resize(long, long)
   */
  public synchronized void resize(long fssID, long newFssShareCount) throws
      SimException {
    FssGroup group = Simulator.getInstance().getFssGroup(fssID);

    group.setSize(newFssShareCount);
  }

  /**
   * {@inheritDoc}
   */
  public int getUtilizationSize() {
    return 1;
  }

  /**
   * @see PlatformFssInf#discover()
   */
  public synchronized Collection discover() throws SimException {
    // Throws when unsupported. An empty collection therefore only means there are no FSS IDs.
    if (!isSupported()) {
      throw new SimException("fss not supported");
    }

    Simulator sim = Simulator.getInstance();
    Set ids = sim.getFssIDs();
    Collection resources = new LinkedList();

    for (Iterator it = ids.iterator(); it.hasNext(); ) {
      long fssID = ((Long)it.next()).longValue();

      // The total is re-read for each group. For any group other than 0, fss0's current size is
      // taken out of it.
      long totalShares = sim.getTotalShares();
      if (fssID != 0) {
        // Group 0 has to be present whenever a non-zero ID is being discovered.
        FssGroup fss0 = sim.getFssGroup(0);
        totalShares -= fss0.computeSize();
      }

      // fssnoshares is 1 when group 0 is the only ID and 2 otherwise.
      int fssnoshares = 1; // fss0 counts as one for either case
      if (sim.getFssIDs().size() != 1) {
        fssnoshares++;
      }

      // Example: 100 total shares, fss0 sized 10, IDs {0, 1, 2}. For ID 1 this gives 90 - (3 - 2)
      // = 89; for ID 0 it gives 100 - 1 = 99.
      long maxShares = totalShares - (ids.size() - fssnoshares);
      FssGroup group = sim.getFssGroup(fssID);
      // The minimum is always 1 share; the current size comes from the group itself.
      resources.add(new DiscoveredFssGroup(fssID, 1/*min*/, maxShares,
                                           group.computeSize()));
    }

    return resources;
  }

  /**
   * @see PlatformFssInf#computeTotal()
   */
  public synchronized long computeTotal() throws SimException {
    return Simulator.getInstance().getTotalShares();
  }

  /**
   * @see PlatformFssInf#enableScheduler()
   */
  public synchronized void enableScheduler() throws SimException {
    Simulator.getInstance().getHost().setFssState(true);
  }

  /**
   * @see PlatformFssInf#disableScheduler()
   */
  public synchronized void disableScheduler() throws SimException {
    Simulator.getInstance().getHost().setFssState(false);
  }

  /**
   * @see PlatformFssInf#getSchedulerState()
   */
  public synchronized boolean getSchedulerState() throws SimException {
    return Simulator.getInstance().getHost().getFssState();
  }

  /**
   * {@inheritDoc}
   */
  public void adopt(long fssID, long shareCount) throws SimException {
  }

    /**
     * {@inheritDoc}
     */
    public long getFssCpus() throws SimException {
        long fssCpus;
        // Not synchronized. With psets, pset 0 is taken as the full CPU count; without them the OS
        // size is used.
        if (PlatformPset.getInstance().isSupported()) {
            //there are psets so pset 0 contains all cpus
            fssCpus = PlatformPset.getInstance().computeSize(0);
        } else {
            fssCpus = PlatformOs.getInstance().computeSize();
        }
        return fssCpus;
    }

}
