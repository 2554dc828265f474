/*
 * Holds one snapshot of an FSS group's tick counters plus its share count, the total non-root
 * shares, the FSS processor count and the root sys group's useful ticks, so that the difference of
 * two snapshots gives the group's useful and entitled ticks.
 */
package com.hp.gwlm.controls;

class FssUtilizationMemento extends UtilizationMemento {
 
  private long shares;      // invariant: non-zero
  private long totalShares; // invariant: non-zero
  private long fssCpus;     // invariant: non-zero
  private long rootSysUseful; // useful ticks of the root sys group
  

  FssUtilizationMemento(long[] usefulTicks, long[] totalTicks, long myShares, 
                        long myTotalShares, long fssCpus, long rootUseful) {
    super(usefulTicks, totalTicks);
    assert maxresources == 1;
    assert myShares != 0;
    assert myTotalShares != 0;
    assert fssCpus != 0;
    this.shares = myShares;
    this.totalShares = myTotalShares;
    this.fssCpus = fssCpus;
    this.rootSysUseful = rootUseful;
  }

  /**
   * Adds the root sys useful tick delta, scaled by this group's share fraction, to the group's own
   * delta; root delta 100 with 25 of 100 shares adds 25.
   */
  double diffUseful(UtilizationMemento old) {
	if (old == null)
		return 0.0;
    assert old instanceof FssUtilizationMemento;         
    FssUtilizationMemento myold = (FssUtilizationMemento) old;
    double rootUsefulTicks = (this.rootSysUseful - myold.rootSysUseful) *
                  this.shares/this.totalShares;
    return  this.usefulTicks[0] - myold.usefulTicks[0] + rootUsefulTicks;
  }

  /**
   * Scales elapsed ticks by the group's processor entitlement; 1000 ticks, 4 processors, 25 of 100
   * shares gives 1000. A null old snapshot gives 0.0, which computeUtilization treats as no
   * interval.
   */
  double diffTotal(UtilizationMemento old) {
	if (old == null)
		return 0.0;
    assert old instanceof FssUtilizationMemento;
    FssUtilizationMemento myold = (FssUtilizationMemento) old;
    return (this.totalTicks[0] - myold.totalTicks[0]) *
           (this.fssCpus * this.shares) / this.totalShares;
  }
}
