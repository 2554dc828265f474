package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.ResourceInfo;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.util.Log;

import java.util.logging.Level;

/**
 * Template for container controls. The public entry points are final, assert that the control is
 * valid, and delegate to the concrete* hooks. The workload-management lock is taken in the
 * constructor and given up by destruct() or rollbackCtor().
 */
abstract class AbstractControl implements ContainerControl {
  
  // ---------------------------------------------------------------------------
  // data members
  // ---------------------------------------------------------------------------
  
  protected boolean valid = false;                      // class invariant
  
  protected WorkloadManagementLock wmlock = null;       // class invariant
  
  private UtilizationMemento previousUtil;              // invariant:
                                                        // null means we have
                                                        // never queried the
                                                        // utilization

  private BasicResource currentUtil = new BasicResource(0.0, 0.0);
                                                        // invariant: currentUtil
                                                        // must always be a valid
                                                        // value, even when no
                                                        // queries have been
                                                        // made.

  // ---------------------------------------------------------------------------
  // protected interface
  // ---------------------------------------------------------------------------
  
  // whether this kind of container can be controlled on this system
  abstract boolean concreteIsSupported() throws PlatformException;

  // size helper
  abstract double concreteComputeSize() throws PlatformException;
  
  // query current utilization
  abstract UtilizationMemento concreteComputeUtilization()
      throws PlatformException;
  
  // destructor helper
  abstract void concreteDestruct() throws PlatformException;
  
  // adopt a process into our container
  abstract void concreteAdopt(long pid) throws PlatformException;

  // adjust resources in this compartment
  abstract void concreteReleaseResources(BasicResource resources)
                                     throws PlatformException;

  abstract void concreteAcquireResources(BasicResource resources)
                                     throws PlatformException;

  // reported in the resource info as the stopped state of the container
  boolean isStopped() { return false; }
                            
  // ---------------------------------------------------------------------------
  // construction/destruction
  // ---------------------------------------------------------------------------
 
  AbstractControl(ContainerDescriptor[] cdarray,
                   WorkloadManagementLock wmlock)
      throws PlatformException, AnotherWorkloadManagerException,
             UnsupportedContainerException
  {
    assert cdarray.length == 1;
    // This runs from the superclass constructor, before any subclass field initializers have run,
    // so overrides must not depend on subclass instance state.
    if (!concreteIsSupported()) {
      throw new UnsupportedContainerException(cdarray[0].getType());
    }
    
    valid = true;
    this.wmlock = wmlock;
    UtilizationMemento freezeIt = null;

    String wm = null;
    try {
      // A null result means this manager now holds the lock. Anything else names the workload
      // manager that already holds it on this host.
      wm = this.wmlock.acquire();
    } catch (PlatformException pe) {
      Log.log(Level.SEVERE, pe);
      // The failure is rewrapped with the host name, and the original exception is kept as a
      // message argument.
      pe = new PlatformException(MessageKey.NODE_WMLOCK_ERR,
                                 new Object[] {cdarray[0].getHostName(), pe});
      throw pe;
    }
    if (wm != null) {
      throw new AnotherWorkloadManagerException(cdarray[0].getHostName(), wm);
    }
  }
  
  // ---------------------------------------------------------------------------
  // client interface
  // ---------------------------------------------------------------------------

  // utilization
  final BasicResource computeUtilization() throws PlatformException {
    assert valid;

    UtilizationMemento currentMemento;

    try {
      currentMemento = concreteComputeUtilization();
    } catch (ContainerStoppedPlatformException spe) {
      // if the compartment is stopped, just always return 0%
      previousUtil = null;
      currentUtil = new BasicResource();
      return currentUtil;
    }
    
    // A single sample has no interval, so it becomes the baseline and the previous value (0.0
    // initially) is returned.
    if (previousUtil == null) {
      // first time through, so fake it
      previousUtil = currentMemento;
      currentMemento = null;
    }
    
    else {
      double diffTotal = currentMemento.diffTotal(previousUtil);
      double diffUseful = currentMemento.diffUseful(previousUtil);

      // An interval of zero or less keeps the old baseline and value, so the next call measures
      // over the longer span. For example, 30 useful ticks of 120 total gives 0.25.
      if (diffTotal > 0.0) {
        previousUtil = currentMemento;
        currentMemento = null;
        double tmpUtil = diffUseful / diffTotal;
        // The value is clamped to the range 0..1.
        tmpUtil = Math.min(tmpUtil, 1.0);     // ensure maximum of 1
        tmpUtil = Math.max(tmpUtil, 0.0);     // ensure minimum of 0
        currentUtil = new BasicResource(tmpUtil, 0.0);
      }
      // else leave currentUtil as the last value
    }
    
    return currentUtil;
  }

  // size
  final BasicResource computeSize() throws PlatformException {
    assert valid;
    
    double concreteSize = concreteComputeSize();
    return new BasicResource(concreteSize, 0.0);
  }

  // other resource adjustments
  public final void acquireResources(BasicResource minGrant)
                                     throws PlatformException {
    assert valid;
    concreteAcquireResources(minGrant);
  }

  public final void releaseResources(BasicResource maxClawback)
                                     throws PlatformException {
    assert valid;
    concreteReleaseResources(maxClawback);
  }

  public final void adopt(long pid) throws PlatformException {
    assert valid;
    concreteAdopt(pid);
  }

  // the lock is released and the control invalidated even if
  // concreteDestruct() throws
  public final void destruct() throws PlatformException {
    assert valid;

    // The finally block releases the lock and invalidates the control even when concreteDestruct()
    // throws. A release failure is only logged, so that the original exception still propagates.
    try {
    
      concreteDestruct();

    } // try
    
    finally {
      
      try {
        wmlock.release();
      } catch (PlatformException pe) {
        Log.log(Level.WARNING, pe);
      }
      valid = false;
      wmlock = null;
      
    } // finally
 }

  public final ResourceInfo getResourceInfo() throws PlatformException {
    assert valid;
    
    // Each call also advances the utilization baseline, so calls to this method and to
    // computeUtilization() shorten each other's intervals.
    BasicResource size = computeSize();
    BasicResource utilization = computeUtilization();
    
    return new ResourceInfo(size, utilization, isStopped());
  }
  
  public final void resetUtilization() throws PlatformException {
    // do a fetch so the next utilization covers the interval from now
    assert valid;
    // The result is discarded; only the baseline moves.
    computeUtilization();
  }
  
  // ---------------------------------------------------------------------------
  // other
  // ---------------------------------------------------------------------------

  /**
   * Used so that subclasses can rollback the constructor without extra fuss.
   */
  protected void rollbackCtor() {
    // A failed release is ignored. Afterwards every asserting method fails.
    valid = false;
    try {
      wmlock.release();
    } catch (PlatformException ignore) {
      // nothing more can be done here
    }
    wmlock = null;
    
  }
 
}
