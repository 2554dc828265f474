package com.hp.gwlm.node;

import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.container.ContainerMgr;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 *  This class creates a timer that wakes up every 30 seconds to correctly
 *  place applications into workloads.
 */

class ApplMgr {
  /**
   * Delay in milliseconds between the end of one sweep and the start of the next.
   */
  private static final long TIME_OUT = 30000; // 30 sec.

  private Workload[] wklds;
  private ContainerMgr containers[];
  /**
   * Static, so manual moves outlive a manager instance and are reapplied by the next one's
   * constructor. Keyed by Long pid, holding the Process as it was when moved.
   */
  private static TreeMap moves = new TreeMap();
  private Workload defaultWorkload;
  private Timer timer;
  private SweepTask task;

  private ArrayList pidsThatFailedManualMove;

  ApplMgr(ContainerMgr containers[], Workload wklds[], Workload defaultWorkload) {
    this.wklds = wklds;
    this.defaultWorkload = defaultWorkload;
    this.containers = containers;

    PathCache.refresh(this.wklds);
    UserCache.refresh(this.wklds);
    redoManualMoves();
  }

  /**
   * Only this constructor starts the sweep timer. If several workloads run in the default
   * container, the last one in wklds wins. The assert only runs with -ea; otherwise a warning is
   * logged and root processes get a null target.
   */
  ApplMgr(ContainerMgr containers[], Workload wklds[]) {
    this(containers, wklds, null);

    // No contianers should be treated as a fatal error.
    assert (containers != null);

    ContainerMgr defContainer = null;
    for (int i=0; i<containers.length; i++) {
      if (containers[i].isDefault()) {
        defContainer = containers[i];

        break;
      }
    }

    // The default container is always present.
    assert (defContainer != null);

    // Pick the workload that runs in the default container.
    // In current implementation, only one wkld can run in a cnt.
    for (int i=0; i<wklds.length; i++) {
      if (defContainer.runsIn(wklds[i])) {
        this.defaultWorkload = wklds[i];
      }
    }

    // A workload that runs in the default container should always exist.
    assert (this.defaultWorkload != null);
    if (defaultWorkload == null) {
      Log.warning(Utils.getMessageText (MessageKey.APPL_NOWRKLD_DEF_CNTR, null));
    }

    this.timer = new Timer();
    this.task = new SweepTask();
    // One-shot schedule; SweepTask reschedules itself when each run ends, so sweeps never overlap.
    this.timer.schedule(this.task, TIME_OUT);
  }

  List getWarnings () {
    List lpw = PathCache.getWarnings();
    List luw = UserCache.getWarnings();
    List wm = new ArrayList(lpw.size()+luw.size());
    wm.addAll(lpw);
    wm.addAll(luw);

    return wm;
  }

  /**
   * If the process list cannot be read, no manual move is reapplied.
   */
  private synchronized void redoManualMoves() {
    Process[] pa;
    try {
      pa = Process.getProcs();
    } catch (PlatformException pe) {
      Log.log(Level.WARNING, pe);
      return;
    }

    for (Iterator it = moves.values().iterator(); it.hasNext();) {
      Process p = (Process)it.next();
      Process mp = null;
      // First find the corresponding pid.

      for (int i=0; i<pa.length; i++) {
        // The pid alone may have been reused, so equals must also confirm it is the same process;
        // either way the pid is unique, so stop.
        if (pa[i].getPid() == p.getPid()) {
          // Validate the matched process.
          if (pa[i].equals(p)) {
            mp = pa[i];
          }
          break;
        }
      }

      if (mp != null) {
        // Override what we matched from the process table with what's
        // been manually moved (the target workload and the pid will of course
        // always be the same).
        for (int j=0; j<wklds.length; j++) {
          // Targets are matched by workload ID and swapped for the current Workload object.
          // manualMove puts mp under an existing key, which only replaces the value, so the values
          // iterator stays valid.
          if (p.getTarget().getID() == wklds[j].getID()) {
            p.setTarget(wklds[j]);
            manualMove(mp, wklds[j], getContainerByWorkload(wklds[j]));
          }
        }
      }
    }
  }

  public final synchronized void shutdown() {
    Log.info(Utils.getMessageText(MessageKey.APPL_MGR_SHUTDOWN_START, null));
    this.task.cancel();
    this.timer.cancel();
    Log.info(Utils.getMessageText(MessageKey.APPL_MGR_SHUTDOWN_DONE, null));
  }

  final static synchronized void clearManualMoves() {
    ApplMgr.moves.clear();
  }

  /**
   * Caches are refreshed first so rules use the current workload definitions. Every process gets a
   * target before any move, and a failed process listing skips this round.
   */
  private synchronized void sweep() {
    Log.finest(Utils.getMessageText(MessageKey.APPL_CACHE_UPDATE,
                 new Object[] {new Integer(this.wklds.length)}));

    PathCache.refresh(this.wklds);
    UserCache.refresh(this.wklds);

    // Walk through process table, match criteria and move.
    Process[] pa;
    try {
      pa = Process.getProcs();
    } catch (PlatformException pe) {
      Log.log(Level.WARNING, pe);
      return;
    }

    ProcessTree pt = new ProcessTree(pa);
    applyRules(pt, null);

    for (int i=0; i<pa.length; i++) {
      this.move(pa[i]);
    }
  }

  private boolean applyApplication(Process p) {
    Workload pwa[] = PathCache.lookup(p.getKey());
    // The first non-null workload whose applications match wins, in lookup order.
    for (int i=0; i<pwa.length; i++) {
      if (pwa[i] == null) {
        continue;
      }

      if (p.matches(pwa[i].getApplications())) {
        p.setTarget(pwa[i]);

        return true;
      }
    }
    return false;
  }

  private boolean applyUser(Process p) {
    Workload w = null;
    // Uid 0 and negative uids are never placed by user rules.
    if (p.getUid() > 0) {
      w = UserCache.lookup(p.getUid());
      if (w != null) {
        p.setTarget(w);
        return true;
      }
    }
    return false;
  }

  /**
   * A process with no rule of its own inherits its parent's target. wasManuallyMoved is checked
   * first and also drops stale entries; the short-circuit skips the other rules for manually moved
   * processes.
   */
  void applyRules(ProcessTree pt, Workload p) {
    Process proc = (Process)pt.getUserObject();

    // manually moved has highest priority, then applications,
    // then users, then the default workload.
    if (wasManuallyMoved(proc) || applyApplication(proc)
        || applyUser(proc)) {
      // We consider an application match to be more important than placing the
      // parent in a workload.
    } else if (p != null) {
      proc.setTarget(p);
    } else {
      String noNativeId = ContainerTypes.getInvalidNativeId();

      // Apply the root workload irrespective of pid, excluding
      // kernel processes.
      if (proc.getUid() > 0
          || proc.getNativeId().equals(noNativeId)) {

        proc.setTarget(this.defaultWorkload);
      }
    }

    ProcessTree cp[] = pt.getChildProcs();

    for (int i=0; i<cp.length; i++) {
      applyRules(cp[i], proc.getTarget());
    }
  }

  /**
   * A null target leaves the process alone. A process that exits before adoption is skipped
   * silently.
   */
  synchronized void move(Process p) {
    Workload w = p.getTarget();
    ContainerMgr cm = null;

    if (w != null) {
      cm = getContainerByWorkload(w);

      if (cm == null) {
        Log.warning(Utils.getMessageText(MessageKey.APPL_NO_CNTR_FOR_WRKLD,
                      new Object[] {w.getName()}));
        return;
      }

      try {
        if (cm.adopt(p.getPid(), p.getNativeId())) {
          Log.finest(Utils.getMessageText (MessageKey.APPL_MOVED_PROC,
                       new Object[]{new Long(p.getPid()), w.getName()}));
        }
      } catch (NoSuchProcessPlatformException nspe) {
        // Ignore.
      } catch (PlatformException pe) {
        Log.log(Level.WARNING, pe);
      }
    }
  }

  /**
   * Null when containers is null or none runs w; the first match wins.
   */
  ContainerMgr getContainerByWorkload(Workload w) {
    if (containers == null) return null;
    for (int i=0; i<containers.length; i++) {
      if (containers[i].runsIn(w)) {
        return containers[i];
      }
    }

    return null;
  }

  private ProcessTree findSubTreeByPid(ProcessTree pt, long pid) {
    Process p = (Process)pt.getUserObject();

    // A node with no process ends the search, including its children.
    if (p == null) {
      return null;
    } else if (p.getPid() == pid) {
      return pt;
    } else {
      ProcessTree[] pta = pt.getChildProcs();
      for (int i=0; i<pta.length; i++) {
        ProcessTree sub = findSubTreeByPid(pta[i], pid);

        if (sub != null) return sub;
      }

      return null;
    }
  }

  /**
   * Returns pids, as strings, whose move failed. Children are visited only when recurse is set.
   */
  private synchronized ArrayList applyManualMovesRecurse(ProcessTree pt,
                                                         Workload w,
                                                         ContainerMgr cm,
                                                         boolean recurse) {
    ArrayList pidsThatFailedManualMove = new ArrayList();

    Process proc = (Process)pt.getUserObject();
    if (proc == null) {
      return pidsThatFailedManualMove;
    }

    ProcessTree[] subProcs = pt.getChildProcs();

    String pidFailedToMove = manualMove(proc, w, cm);
    if (pidFailedToMove != null && !pidFailedToMove.equals("")) {
      pidsThatFailedManualMove.add(pidFailedToMove);
    }

    for (int i=0; i<subProcs.length; i++) {
      if (recurse) {
        pidsThatFailedManualMove.addAll(applyManualMovesRecurse(subProcs[i], w, cm, recurse));
      }
    }

    return pidsThatFailedManualMove;
  }

  /**
   * The target is set before adoption, so it stays set even on failure. With a null cm nothing is
   * adopted, but the process is still marked. Returns "" on success, or the pid in decimal on
   * failure; only success is recorded in moves.
   */
  synchronized String manualMove(Process p, Workload w, ContainerMgr cm) {

    long pid = p.getPid();

    try
    {
      p.setTarget(w);

      if (cm != null && cm.adopt(pid, p.getNativeId())) {
        Log.info(Utils.getMessageText(MessageKey.APPL_MAN_MOVED_PROC,
                   new Object[]{new Long(pid), w.getName()}));
      }

      markManuallyMoved(p);
      return "";  // success
    }
    catch(NoSuchProcessPlatformException e)
    {
      Log.warning(Utils.getMessageText(MessageKey.APPL_FAILED2MOVE_PROC_GONE,
                    new Object[]{new Long(pid), w.getName()}));

      // Report the pid that could not be moved.
      return ""+pid;
    }
    catch(PlatformException e)
    {
      Log.warning(Utils.getMessageText(MessageKey.APPL_FAILED2MOVE_PROC_UNKNOWN,
                    new Object[]{new Long(pid), w.getName()}));
      Log.log(Level.WARNING, e);

      // Report the pid that could not be moved.
      return ""+pid;
    }
  }

  private synchronized boolean wasManuallyMoved(Process p) {
    if (moves.size() == 0) {
      return false;
    }

    Long pid = new Long(p.getPid());
    // A missing entry or a reused pid fails equals, and remove is then harmless.
    Process move = (Process)moves.get(pid);

    if (p.equals(move)) {

      return true;
    } else {
      // This was cleared, we need to remove it as we no longer
      // need to remember that we manually moved it.
      moves.remove(pid);
      return false;
    }
  }

  private void markManuallyMoved(Process p) {
    assert (p.getTarget() != null);

    // Remember that we manually moved this process so that
    // we would leave it alone (and the processes it adopts)
    // on future sweeps.
    moves.put(new Long(p.getPid()), p);
  }



  /**
   * pids is changed in place: found pids are removed, and what is left becomes the not-found
   * output. The local list collects failed pids and unfound subtrees, and is returned as the
   * failed-move output. Results go back through one-element arrays.
   */
  synchronized void applyManualMoves(ProcessTree pt,
                                     Process[] procs,
                                     ArrayList pids,
                                     Workload w,
                                     ContainerMgr cm,
                                     boolean recurse,
                                     ArrayList[] pidsProcessNotFound,
                                     ArrayList[] pidsThatFailedManualMove) throws NodeException {

    ArrayList pidsProcsNotFound = new ArrayList();

    for (int j=0; j<procs.length; j++) {
      Process proc = procs[j];

      for (int i=0; i<pids.size(); i++) {
        ProcessID pid = (ProcessID)pids.get(i);

        if (proc.getPid() == pid.getPid()) {
          ProcessTree npt;

          // With recurse the subtree is taken from the full tree, so descendants move too;
          // otherwise only the process itself moves.
          if (recurse) {
            npt = this.findSubTreeByPid(pt,pid.getPid());
          } else {
            npt = new ProcessTree(proc);
          }
          
          if (npt == null) {
            pidsProcsNotFound.add((ProcessID)pids.get(i));
          } else {
            pidsProcsNotFound.addAll(applyManualMovesRecurse(npt, w, cm, recurse));
          }
                
          // This pid was found; drop it from the not-found list.
          pids.remove(i);
        }
      }
    }

    pidsThatFailedManualMove[0] = new ArrayList(pidsProcsNotFound);
    pidsProcessNotFound[0] = new ArrayList(pids);
  }

  /**
   * Workloads are matched by name, and the last match wins. Moves that worked stay in place even
   * when this throws. Pids that were not found are reported before failed moves.
   */
  synchronized void moveProcessesToWorkload(ArrayList pids, String workload, boolean recurse) throws NodeException {
    boolean foundWorkload = false;
    Workload w = null;
    ContainerMgr cm = null;

    ArrayList pidsThatFailedManualMove = new ArrayList();

    for (int i=0; i<wklds.length; i++) {
      Workload possWorkload = wklds[i];

      if (workload.equals(possWorkload.getName()))
      {
        foundWorkload = true;
        w = possWorkload;
      }
    }

    if (! foundWorkload) {
      throw new NodeException(MessageKey.APPL_UNK_WRKLD,new Object[]{workload});
    }

    cm = this.getContainerByWorkload(w);

    if (cm == null) {
      NodeException ne = new NodeException(MessageKey.APPL_NO_CNTR_FOR_WRKLD,
                                           new Object[] {workload});

      Log.log(Level.WARNING, ne);

      throw ne;
    }

    Process[] pa;
    try {
      pa = Process.getProcs();
    } catch (PlatformException pe) {
      NodeException ne = new NodeException(MessageKey.APPL_NO_PROC_LIST, null, pe);

      Log.log(Level.SEVERE, pe);

      throw ne;
    }

    // Build the process tree.
    ProcessTree pt = new ProcessTree(pa);

    final ArrayList[] pidsProcessNotFound = {new ArrayList()};
    final ArrayList[] failedToMoveThesePids = {new ArrayList()};

    // Walk the remaining processes and manually move them.
    this.applyManualMoves(pt, pa, pids, w, cm, recurse,
                          pidsProcessNotFound, failedToMoveThesePids);

    if (pidsProcessNotFound[0].size() > 0) {
      // It is possible to pass pids here that (a) do not exist, or
      // (b) are subtrees parents are already in the target workload.
      throw new NodeException(MessageKey.APPL_PIDS_NOT_FOUND, new Object[]{pidsProcessNotFound[0].toString()});
    }

    if (failedToMoveThesePids[0].size() > 0) {
      throw new NodeException(MessageKey.APPL_PIDS_NOT_MOVED, new Object[]{failedToMoveThesePids[0].toString()});
    }
  }

  /**
   * Catching Throwable keeps one failed sweep from ending the cycle. A fresh task is made each
   * time, since a TimerTask can be scheduled only once.
   */
  class SweepTask extends TimerTask {
    public void run() {
      try {
        ApplMgr.this.sweep();
      } catch (Throwable t) {
        Log.log(Level.SEVERE, t);
      } finally {
        ApplMgr.this.task = new SweepTask();
        ApplMgr.this.timer.schedule(ApplMgr.this.task, TIME_OUT);
      }
    }
  }
}
