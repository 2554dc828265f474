package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.platform.PlatformMrgInf;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Provides access to the simulator platform layer.
 *
 * This package contains simulator implementations for the classes in the
 * platform package.  They should have the same functionality and support the
 * same errors conditions as the real implementations do when interacting with
 * an actual system's hardware.  The specific scenario demonstrated by the
 * simulator is controlled through a testing interface, which allows the setup
 * and monitoring of various hardware scenarios.  <p>
 *
 * <b>NOTE</b>: The simulator is not a full simulation of a real system.  Only
 * functionality needed to demonstrate the gWLM user interface is
 * supported.  <p>
 *
 * Class ordering for inheritance follows that of the normal platform classes
 * which are what these simulator classes are representing
 *
 * @see com.hp.gwlm.platform.PlatformMrgInf  - the interface
 * represented by this class
 * @see com.hp.gwlm.platform.PlatformMrg  - the class represented
 * by this class
 *
 */
public class PlatformMrg implements PlatformMrgInf {
    private static PlatformMrg instance;
    /**
     * Static flag, false until enable(). It gates every MRG operation except isSupported and
     * exists.
     */
    private static boolean mrgEnabled = false;

    /**
     * factory method to obtain the singleton object for this class
     */
    static synchronized PlatformMrg getInstance() {
      if (instance == null) {
        instance = new PlatformMrg();
      }

      return instance;
    }

    private PlatformMrg() {}

    public synchronized boolean isSupported() {
      try {
        return Simulator.getInstance().getHost().hasMRG();
      } catch (SimException e) {
        return false;
      }
    }

    public synchronized boolean exists(long mrgID) {

      try {
        // Existence depends on getMrg throwing for an unknown ID.
        Simulator.getInstance().getMrg(mrgID);
        return true;
      } catch (SimException e) {
        return false;
      }
    }

    public synchronized void create(long mrgID, long size) throws SimException {
        if(!mrgEnabled) {
            throw new SimException("MRGs not enabled");
        }
        Simulator.getInstance().createMrg(mrgID, size);
    }


    public synchronized void enable() {
        mrgEnabled = true;
    }

    public synchronized void disable() {
        mrgEnabled = false;
    }
    public synchronized void destruct(long mrgID) throws SimException {
        if(!mrgEnabled) {
            throw new SimException("MRGs not enabled");
        }
        Simulator sim = Simulator.getInstance();
        sim.destroyMrg(sim.getMrg(mrgID));
    }


    public synchronized void computeUtilization(long mrgID, long[] used, long[] total) throws SimException {
        if(!mrgEnabled) {
            throw new SimException("MRGs not enabled");
        }
      Mrg mrg = Simulator.getInstance().getMrg(mrgID);
      used[0] = mrg.getUsed();
      total[0] = mrg.getTotal();
    }


    public synchronized long computeSize(long mrgID) throws SimException {
        if(!mrgEnabled) {
            throw new SimException("MRGs not enabled");
        }
      Mrg mrg = Simulator.getInstance().getMrg(mrgID);
      return mrg.getSize();
    }

    /**
     * Returns the lowest ID in natural order; -2 means there are no MRGs.
     */
    public synchronized long discoverFirst() throws SimException {
        if(!mrgEnabled) {
            throw new SimException("MRGs not enabled");
        }
      Simulator sim = Simulator.getInstance();
      TreeSet mrgs = new TreeSet(sim.getMrgIDs());
      Iterator it = mrgs.iterator();
      if (it.hasNext()) {
        return ((Long)it.next()).longValue();
      } else {
        // no MRG found
        return -2L;
      }
    }

    public synchronized long discoverNext(long currMrgID) throws SimException {
        if(!mrgEnabled) {
            throw new SimException("MRGs not enabled");
        }
      Simulator sim = Simulator.getInstance();
      TreeSet mrgs = new TreeSet(sim.getMrgIDs());

      Iterator it = mrgs.iterator();
      // Example with IDs {1, 3, 7}: next(3) is 7, next(7) is -2, and next(5) is also -2, because
      // an absent ID runs the iterator to the end.
      for (; it.hasNext(); ) {
        if (currMrgID == ((Long)it.next()).longValue()) {
          break;
        }
      }

      if (it.hasNext()) {
        return ((Long)it.next()).longValue();
      } else {
        // no further MRG found
        return -2L;
      }
    }

    public synchronized void discoverMem(long mrgID, long[] granularity, long[] maxSize, long[] savedSize) throws SimException {
        if(!mrgEnabled) {
            throw new SimException("MRGs not enabled");
        }
      Simulator sim = Simulator.getInstance();
      Mrg mrg = sim.getMrg(mrgID);
      Host host = sim.getHost();

      // The granularity comes from the "mrg" table's "CPU" entry, truncated to long.
      long pagesize = (long)ContainerTypes.getGranularity("mrg").get(
      "CPU");
      granularity[0] = pagesize;
      // One page is held back for every other MRG. Example: 4096 total, 3 MRGs, page 64 gives 4096
      // - 2 * 64 = 3968.
      maxSize[0] = sim.getTotalPhysicalMemory() - (sim.getMrgIDs().size() - 1) * pagesize;
      savedSize[0] = mrg.getSize();
    }

    /**
     * Returns the number of elements in the array used by
     * computeUtilization().
     */
    public int getUtilizationSize() throws SimException {
        return 1;
    }

    /**
     * This call should inform the platform of an MRG asserting control over one
     * or more processes.  Its behavior is dependant upon how the underlying
     * platform handles this situation.
     *
     * @param mrgID The ID of the taking MRG callout to execute.
     * @param shares The number of shares to take from the MRG.
     * @throws SimException if MRGs are not enabled.
     * @throws NoSuchProcessPlatformException A userinterface exception.
     */
    public void adopt(long mrgID, long shares) throws SimException, NoSuchProcessPlatformException {
        // Apart from the enabled check, adopt has no effect.
        if (!mrgEnabled) throw new SimException("MRGs not enabled");
    }
}
