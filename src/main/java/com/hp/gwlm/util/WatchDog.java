package com.hp.gwlm.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * implements a watchdog functionality. Whenever method reset() is not
 * invoked before the timeout period, the run() method of the given Runnable
 * callee is invoked by a TimerThread. This is of course only done once, unless
 * you invoke the reset() before a run() method. Exceptions thrown by the
 * callee's run() method are caught and logged.
 */
public class WatchDog {

	/**
	 * these 3 private vars needn't be synchronized because they are
	 * only changed at construction time of the instance
	 */
	private Runnable callee;
	private long timeout;
	/**
	 * One Timer thread per watchdog, which runs until destruct().
	 */
	private Timer timer;
	
	/**
	 * overwritten for this watchdog's run() method
	 */
	private class TimeoutTask extends TimerTask {
	
		public void run() {
			try {
				// Exceptions are caught so they do not end the Timer thread and stop all later
				// timeouts. Errors are not caught.
				timeout(this);
			} catch(Exception t) {
				Log.log(Level.SEVERE, t);
			}
		}
	}
	
	
	private TimeoutTask task;

	/**
	 * construct a watchdog and start it
	 */
	public WatchDog(Runnable callee, long timeout) {
		this.callee = callee;
		this.timeout = timeout;
		timer = new Timer();
		task = new TimeoutTask();
		timer.schedule(task, timeout);
	}
	
	
	/**
	 * destruct this object. The Timer thread created for this instance will be stopped.
	 */
	public synchronized void destruct() {
		if(task != null) {
			task.cancel();
		}
		// A cancelled Timer cannot schedule again, so reset() after destruct() throws
		// IllegalStateException from schedule().
		timer.cancel();
		task = null;
	}

	
	/**
	 * reset the watchdog: the pending timeout is canceled and a new
	 * timeout period is started.
	 */
	public synchronized void reset() {
		if(task != null) {
			task.cancel();
		}
		// A new task is needed each time because a TimerTask can be scheduled only once.
		task = new TimeoutTask();
		timer.schedule(task, timeout);
	}

	
	/**
	 * method is called by the active TimerTask.
	 */
	private void timeout(TimeoutTask t) {
	
		synchronized(this) {
			if(task != t) {
			    // There can be a race condition between a cancel() (or schedule)
				// call on one thread and task.run running on another.  When this
				// happens, we want to abort this run.  The watchdog was canceled
				// after run was selected, but before it started executing.
				return;
			}
		}
				
		// Runs outside the lock, so reset() or destruct() from other threads does not wait for the
		// callee.
		callee.run();
	}
}
