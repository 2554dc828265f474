package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.platform.DiscoveredFssGroup;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Log;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * Class to control an FSS group.  Shares are taken from and returned to
 * a "free pool" group; a fixed part of the processors is kept for the
 * "root sys" group.
 */

class FssControl extends AbstractControl implements ContainerControl {
 
  // -------------------------------------------------------------------------
  // class values
  // -------------------------------------------------------------------------
  private static final long ROOT_SYS = 0;
  /**
   * Root sys keeps 20% of the FSS processors. For example, 8 processors at 100 shares per CPU
   * gives 160 shares.
   */
  private static final double ROOT_SYS_PCT = 0.20;
  
  private static final String DEFAULT_NATIVE_ID =
    ContainerTypes.getDefaultNativeID("fss");
  
  /**
   * The default native id must parse as a number, or class initialization fails.
   */
  private static final long FREE_POOL = new Long(DEFAULT_NATIVE_ID).longValue();
  
  private static final BasicResource GRANULARITY = 
    ContainerTypes.getGranularity("fss");
  
  /**
   * The value is truncated to an int. For example, a granularity of 0.01 gives 100 shares per CPU.
   */
  private static final int SHARES_PER_CPU = (int)(1/GRANULARITY.get("CPU"));
  
  /**
   * Holds the processor count last reflected in the pool shares; updateShares() compares against
   * it.
   */
  private static double availableCpus = 0;
  
  // -------------------------------------------------------------------------
  // object values
  // -------------------------------------------------------------------------
  
  private long groupid; // invariant: illegal after destroy, DEFAULT_NATIVE_ID
                        //           is valid (and controllable).
                        //           DEFAULT_NATIVE_ID means that the "free
                        //           pool" is released to and acquired from
                        //           instead of the native OS.
  
  // -------------------------------------------------------------------------
  // class values (PrmLock)
  // -------------------------------------------------------------------------
  
  private static int  activeFssControls = 0; // number of constructed and not
                                             // yet destructed controls
  private static BitSet usedGroups = new BitSet(); // group ids in use; cleared
                                                  // by reset()
private static double totalShares;
  
  // FSS controls share the Prm lock
  private static final PrmLock FSS_LOCK = PrmLock.getInstance();
  
  // -------------------------------------------------------------------------
  // support
  // -------------------------------------------------------------------------
  
  boolean concreteIsSupported() {
    // Only static platform state is used, because this is called before this object's fields are
    // set.
    return Platform.fss().isSupported();
  }
  
   UtilizationMemento concreteComputeUtilization() throws PlatformException {
    long usefulTicks[] = new long[1];
    long totalTicks[] = new long[1];
    
    Platform.fss().computeUtilization(groupid, usefulTicks, totalTicks);

    long rootUseful[] = new long[1];
    long rootTotal[] = new long[1];
    // Root sys ticks are sampled as well, so the memento can charge this group its portion of root
    // sys work.
    Platform.fss().computeUtilization(ROOT_SYS, rootUseful, rootTotal);
    
    long shares; // my group's shares
    // This local hides the static totalShares.
    long totalShares ; // total FSS group shares without root sys
    long fssCpus;  // total FSS processors
    // Both sizes are read under the class lock so that a concurrent resize cannot mix old and new
    // values.
    synchronized(this.getClass()){
    	shares = Platform.fss().computeSize(groupid);
        totalShares = Platform.fss().computeTotal()-Platform.fss().computeSize(FssControl.ROOT_SYS);
    }
    fssCpus = Platform.fss().getFssCpus();
    return new FssUtilizationMemento(usefulTicks,
                                     totalTicks,
                                     shares,
                                     totalShares,
                                     fssCpus,
                                     rootUseful[0]);
  }
  
  double concreteComputeSize() throws PlatformException {

    // return share size  
	  return this.sharesToCpus(Platform.fss().computeSize(groupid));
  } // concreteComputeSize

  // -------------------------------------------------------------------------
  // methods
  // -------------------------------------------------------------------------

  /**
   * Find an FSS group which can be controlled.
   * <P>
   * If the descriptor specifies an existing group <em>id</em>, it is
   * controlled (group 0 can not be controlled).  Otherwise a group is
   * created, with the given id or a free one, and its shares are taken
   * from the "free pool".
   * <P>
   * On the first construction the "free pool" and "root sys" groups are
   * set up and stale groups are removed.
   */
  FssControl(ContainerDescriptor[] cdarray)
              throws IllegalArgumentException,
                     UnsupportedContainerException,
                     AnotherWorkloadManagerException,
                     PlatformException {
	  super(cdarray, FSS_LOCK);
	  try{
		  ContainerDescriptor cd = cdarray[0];
		  synchronized (getClass()) {
			  // The first control removes every group except root sys and the free pool. An
			  // existing id in the descriptor is therefore recreated below, not adopted.
			  if (activeFssControls == 0) 
				  initialize();
			  
			  // free pool and root sys must exist.

			  assert usedGroups != null;
			  assert Platform.fss().exists(FREE_POOL);
			  assert Platform.fss().exists(ROOT_SYS);

			// A non-numeric id makes parseLong throw NumberFormatException, which is an
			// IllegalArgumentException, so the rollback below still runs.
			if (cd.getNativeId() != null && !cd.getNativeId().equals("")
			        && Platform.fss().exists(Long.parseLong(cd.getNativeId()))) {
				groupid = Long.parseLong(cd.getNativeId());
				if (groupid == 0) {
					throw new IllegalArgumentException(
					"Cannot control FSS group 0");
				}
			} else {

				// Creating new Compartment
			    double initialsize = cd.getSize().get("CPU");
			    // Requests below one granule after snapping are rejected before any shares move.
			    double roundsize = roundSize(initialsize);
			    double mingranularity = GRANULARITY.get("CPU");
	            if (roundsize < mingranularity) {
	            	String serror = "Compartment: ";
	            	serror = serror + cd.getUniqueIdString();
	            	serror = serror + " CD size: ";
	            	serror = serror + cd.getSize().get("CPU");
	                serror = serror + " size: ";
	                serror = serror + roundsize;
	                serror = serror + " must be ";
	                serror = serror + "greater than minimum granularity: ";
	                serror = serror + mingranularity;
	                throw new IllegalArgumentException(serror);
	            }
				if ((cd.getNativeId() == null)
				        || (cd.getNativeId().equals(""))) {
					groupid = findFreeId();
				} else {
					groupid = Long.parseLong(cd.getNativeId());
				}

				// The free pool is shrunk before the group is created, and the shares go back to
				// it if creation fails, so the total is never over-committed.
				long shares = cpusToShares(roundsize);
		        shrinkFreePool(shares);
		        try {
		          Platform.fss().create(groupid, shares);
		        } catch (PlatformException pe) {
		          growFreePool(shares); 
		          throw pe;
		        }
			  
				// Only groups created here are marked. An adopted existing group is not.
				usedGroups.set((int) groupid);
			} // end if

	      // at this point we have committed to the new control object
		// recreate the ContainerDescriptor with the right ID
		cdarray[0] = new ContainerDescriptor(cdarray[0], String.valueOf(groupid),
		        GRANULARITY);
		
		// The scheduler is enabled only once the first control is fully committed.
		if (activeFssControls == 0)
			Platform.fss().enableScheduler(); 
		  
		 activeFssControls += 1; 
		  
	  }

	  }catch(IllegalArgumentException iae){
		  super.rollbackCtor();

		  throw iae;
		} catch (PlatformException pe) {
		  super.rollbackCtor();
		  throw pe;
		} // try
	  
	  
  } // ctor
  
   public void concreteAcquireResources(BasicResource minGrant)
          throws PlatformException {
    // The free pool control never resizes itself; it is only the source and sink for the other
    // groups.
    if (groupid == FREE_POOL) {
      return;
    }
//Must synchronize in order to make updating of shares, checking of the free pool size and resizing the group atomic
    synchronized(this.getClass()){
	    // The pools are brought in line with the current processor count before the delta is
	    // computed.
	    updateShares();

	    long newShares = cpusToShares(minGrant.get("CPU"));
	    long oldShares = Platform.fss().computeSize(groupid);
	    long deltaShares = newShares - oldShares;

	    // Acquire only grows a group; a smaller request is a no-op.
	    if (deltaShares > 0) {
		      shrinkFreePool(deltaShares);
		      try {
		        Platform.fss().resize(groupid, newShares);
		      } catch (PlatformException e) {
		        growFreePool(deltaShares);
		        
		        throw e;
		      } // tryCatch
	    } // if
	    
    }//synchronized
  }
  
  public void concreteReleaseResources(BasicResource maxClawback)
          throws PlatformException {
    if (groupid == FREE_POOL) {
      return;
    }
//Must synchronize in order to make updating of shares, checking of the free pool size and resizing the group atomic
    synchronized(this.getClass()){
	    updateShares();

	    long newShares = cpusToShares(maxClawback.get("CPU"));
	    long oldShares = Platform.fss().computeSize(groupid);
	    long deltaShares = oldShares - newShares;

	    // Release only shrinks a group. The group shrinks before the pool grows, mirroring
	    // acquire, so the combined total never exceeds what is available.
	    if (deltaShares > 0) {
		      Platform.fss().resize(groupid, newShares);
		      try {
		        growFreePool(deltaShares);
		      } catch (PlatformException e) {
		        Platform.fss().resize(groupid, oldShares);
		        throw e;
		      } // tryCatch
	    } // if
	    
    }//synchronized
  }

public void concreteDestruct() throws PlatformException {
    
    synchronized (getClass()) {
                  
      // The scheduler is disabled when the last control goes away.
      --activeFssControls;
      if (activeFssControls == 0)
    	  Platform.fss().disableScheduler();
      
      long newgroup;
      // The free pool's processes move to root sys. Any other group's processes and shares go back
      // to the free pool.
      if (groupid == FREE_POOL) {
        newgroup = ROOT_SYS;
      } else {
        newgroup = FREE_POOL;
        if (Platform.fss().exists(FREE_POOL)) {
          long shares = Platform.fss().computeSize(groupid);
          growFreePool(shares);
        }
      } // else

      Platform.fss().destruct(groupid, newgroup);
      usedGroups.clear((int) groupid);

    } // synchronized

  }
  
  public void concreteAdopt(long pid) throws PlatformException {
	  Platform.fss().adopt(groupid, pid); 
  }
  
  public boolean isDefault() {
    return DEFAULT_NATIVE_ID.equals(String.valueOf(groupid));
  }
  
  /**
   * Only bookkeeping and the lock are reset; platform groups and availableCpus are left as they
   * are.
   */
  static synchronized void reset() throws PlatformException {
    activeFssControls = 0;
    usedGroups.clear();
    FSS_LOCK.reset();
  }
  
  // -------------------------------------------------------------------------
  // internals
  // -------------------------------------------------------------------------
  
  // find an unused group id.
  // note: does not conflict with ROOT_SYS or FREE_POOL
private long findFreeId() {
    
    long freeid;
    synchronized (this.getClass()) {
      // Returns the lowest id not yet marked. Root sys and the free pool are marked by
      // initialize(), so they are never returned.
      freeid = usedGroups.nextClearBit(0);
    }
    
    return freeid;
  } // findFreeId
  
  private static long reduceGroups(long oldShares, long newShares)
      throws PlatformException {
    
    if (newShares > oldShares) { //percent is slightly over 1
      // just ignore this in this case, new shares will be bumped as free pool
      // grows
      return ROOT_SYS;
    } // if

    // Every controlled group is scaled by the same ratio.
    double ratio = (double) newShares / (double) oldShares;
    
    Collection fssCol = Platform.fss().discover();
    long groupCount = fssCol.size();
    // groupCount includes root sys and the free pool. One share is reserved for every group but
    // one.
    if ((groupCount - 1) >= newShares) {
      // no way to keep at least one share for every group
      throw new PlatformException(MessageKey.INSUFFICIENT_CPUS, null);
    } // if
    
    // reduce shares count and keep running total of shares remaining
    
    long remainingShares = newShares - (groupCount - 1);
    
    Iterator iter = fssCol.iterator();
    while (iter.hasNext()) {
      DiscoveredFssGroup fssgroup = (DiscoveredFssGroup) iter.next();
      long id = fssgroup.getId();
      if (id != ROOT_SYS && id != FREE_POOL) {
        long current = Platform.fss().computeSize(id);
        // Worked example: old 400, new 200, groups root/pool/A=100. Remaining starts at 198. A's
        // target is 50, remaining becomes 149, and the free pool gets 150.
        long target = Math.max(1, Math.round(current * ratio));
        if (target > remainingShares) {
          target = remainingShares + 1;
        }
        long delta = target - current;
        remainingShares -= (target - 1);
        Log.finest("fss reduce group - id/old/new shares" + id + '/' +
                   current + '/' + target);
        // Groups are only ever shrunk here, never grown.
        if (delta < 0) {
          Platform.fss().resize(id, target);
        }
      } // if
    } // while
    
    return remainingShares + 1;

  } // reduceGroups
 
  // Adjusts the free pool and root sys groups to the current number of
  // FSS processors
  private static void updateShares() throws PlatformException {

    // used to determine if we have overuse
    double sysCpus = getSysCpus();
    long oldShares = cpusToShares(FssControl.availableCpus);
    long newShares = cpusToShares(sysCpus);
    long shareDelta = newShares - oldShares;
    if (shareDelta > 0) {
      Log.finest("fss update - grow - old/new total: " + oldShares + ", " +
          newShares);
      growFreePool(shareDelta);

    } else if (shareDelta < 0) {

      long freePoolShares = Platform.fss().computeSize(FREE_POOL);
      Log.finest("fss update - shrink - fp size/old/new total: " +
          freePoolShares + '/' + oldShares + '/' + newShares);
      // If the free pool cannot absorb the loss, every group is scaled down and the pool takes the
      // size that reduceGroups returns.
      if ((freePoolShares + shareDelta) <= 0) {
        // overuse, so take everything and reduce all groups
        long newFpSize = reduceGroups(oldShares, newShares);
        shareDelta = newFpSize - freePoolShares;
        Log.finest("fss update - shrink - old/new fp size: " + freePoolShares +
            '/' + newFpSize);
      } // if

      if (shareDelta < 0) {
        freePoolShares = -shareDelta;
        shrinkFreePool(freePoolShares);
      } else if (shareDelta > 0) {
        freePoolShares = shareDelta;
        growFreePool(freePoolShares);
      } // if
    } else {
      // number of processors unchanged
      return;
    } // else
    
    // Root sys is resized only after the free pool has been adjusted.
    Platform.fss().resize(ROOT_SYS, cpusToShares(sysCpus * ROOT_SYS_PCT));
    
    // This is updated only when the processor count actually changed.
    FssControl.availableCpus = sysCpus;
    totalShares = ((double)Platform.fss().computeTotal())
                  - Platform.fss().computeSize(FssControl.ROOT_SYS);
    
    Log.finest("fss update cpus/total shares: " + sysCpus + '/' + totalShares);
  } // updateShares

  // FssControl.initialize
  // called when no FSS control is active
  // performs various initializations having to do with ROOT_SYS, FREE_POOL, 
  // and finds and removes unused (stale) FSS groups
  private static void initialize() throws PlatformException {

    double cpus = getSysCpus();
    availableCpus = cpus;
    // Root sys gets 20% of the processors, and the free pool starts with the shares for all of
    // them.
    Platform.fss().resize(ROOT_SYS, cpusToShares(cpus * ROOT_SYS_PCT));

    if (Platform.fss().exists(FREE_POOL)) {
      // free pool already exists
      Platform.fss().resize(FREE_POOL, cpusToShares(cpus));
    } else {
      Platform.fss().create(FREE_POOL, cpusToShares(cpus));
    }

    // mark system and free pool as used
    usedGroups.set((int) ROOT_SYS);
    usedGroups.set((int) FREE_POOL);

    // remove any stale FSS groups
    Collection fssCol = Platform.fss().discover();
    Iterator i = fssCol.iterator();
    while (i.hasNext()) {
      DiscoveredFssGroup group = (DiscoveredFssGroup) i.next();
      long id = group.getId();
      if (id != ROOT_SYS && id != FREE_POOL) {
        Log.warning("Removing stale FSS group " + id +
                      " during initialization");
        // Processes in a stale group are moved into the free pool.
        Platform.fss().destruct(id, FREE_POOL);        
      }
    } // while

    // this needs to be after the stale groups are removed as removing them
    // can change the share totals
    totalShares = ((double)Platform.fss().computeTotal())
                  - Platform.fss().computeSize(FssControl.ROOT_SYS);
    assert(totalShares == getSysCpus() * SHARES_PER_CPU);

  } // initialize
  
  private double sharesToCpus(long shares) throws PlatformException {

    assert totalShares > 0;
    // The division is floating point. For example, 150 of 400 shares on 4 processors gives 1.5
    // CPUs.
    return shares / totalShares * getSysCpus();
  }
  
  private static long cpusToShares(double size) {
    // Truncates toward zero: 1.239 CPUs at 100 shares per CPU gives 123.
    return (long) (size * SHARES_PER_CPU); 
  }
  
  private static double getSysCpus() throws PlatformException {
    return Platform.fss().getFssCpus();
  }
  
  private static void shrinkFreePool(long shares) throws PlatformException {
    long freePoolShares = Platform.fss().computeSize(FREE_POOL);
    // The free pool must keep at least one share. Otherwise nothing changes and the request fails.
    if (freePoolShares - shares < 1) {
      throw new PlatformException(MessageKey.INSUFFICIENT_CPUS, null);
    } else {
      Platform.fss().resize(FREE_POOL, freePoolShares - shares);
    } // if
  } // shrinkFreePool
  
  private static void growFreePool(long shares) throws PlatformException {
    long freePoolShares = Platform.fss().computeSize(FREE_POOL);
    Platform.fss().resize(FREE_POOL, freePoolShares+shares);
  } // growFreePool
  
  /** Snaps a requested resource number to the nearest multiple of the
   *  granularity when it lies within 0.001 granules of it.
   * @param originalSize The original requested resource number.
   * @return The snapped resource number, or the original one.
   */
  static double roundSize(double originalSize) {
      double minGran = GRANULARITY.get("CPU");
      double gran = (originalSize / minGran);
      long granAbs = Math.round(originalSize / minGran);
      double diffGran = Math.abs(granAbs - gran);
      // With a granularity of 0.05, 0.2500004 snaps to 0.25, but 0.26 (5.2 granules) is returned
      // unchanged.
      if ((diffGran < 0.001)){
        originalSize = granAbs * minGran;
    }
     return originalSize;
  }

}
