package com.hp.gwlm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Thread with cooperative shutdown. shutdown() sets a flag, interrupts the thread if it is in
 * lockedSleep(), and waits until run() acknowledges through ackShutdown().
 */
public abstract class StopableThread
extends Thread {

    /**
     * true=the thread should finish
     */
    private boolean threadIsShutdown = false;

    /**
     * true=the thread running
     */
    private boolean threadIsStarted = false;

    /**
     * true=the thread is asleep
     */
    private boolean threadIsSleeping = false;

    /**
     * Instances whose run() is active: added at its start and removed at its end. Guarded by the
     * list's own monitor.
     */
    private static List registeredThreads = new ArrayList();


    /**
     * Implement this method in your conrete class by implementing the
     * thread loop. All you contents of run() should go here. It is okay to 
     * use Thread.interrupted(). If you don't want your thread to do
     * anything after beeing interrupted just throw an InterruptedException.
     * @preconditions  thread should be running
     */
    public abstract void doRun()
    throws InterruptedException;


    /**
     * This operation is called when class gets its shutdown notification.
     * Use it to clean up resources or similar. Do NOT throw an InterruptedException.
     * @postconditions instance is shut down already
     * @preconditions  instance is about to be shut down
     */
    public abstract void onShutdown();


    public void run() {
	// Setting the flag and notifying under the lock wakes a shutdown() caller that is waiting for
	// the thread to start.
	synchronized (this) {
	    threadIsStarted = true;
	    notifyAll();
	}
	registerSelf(this);
	try {
	    doRun();
	} catch (InterruptedException e) {
	    synchronized (this) {
		threadIsShutdown = true;
            }
        }
	catch(Throwable t) {
	    Log.log(Level.FINE, t);
	}

	/*
	 * If this was a shutdown, then:
	 *   - setThreadIsShutdown(false)
	 *   - call onShutdown()
	 * That would seem natural.
	 *
	 * Also, if this was an EXTERNAL interrupt, then:
	 *   - call onShutdown()
	 * If this were an externally interrupted class, you would
	 * use this fact to trap interruptions to these classes.
	 */
	synchronized(this) {
	    // interrupted() also clears the interrupt flag. ackShutdown() resets the shutdown flag and
	    // wakes callers blocked in shutdown().
	    if ( interrupted() || isShutdown() ) {
		onShutdown();
		ackShutdown();
	    }
	}
	deregisterSelf(this);
    }



    /**
     * will block until thread is actually shut down or an exception occurs
     * tries to shutdown thread. If thread does not shutdown in timesUp msgs
     * thread is interrupted.
     * @preconditions thread is running
     * @postconditions thread is not running anymore.
     */
    private void shutdown(long msgs, long waitForFinish)
    throws InterruptedException
    {
	assert Thread.currentThread() != this;
	assert msgs > 0;

	/* ensure that the thread _is_ running */
	synchronized (this) {
	    while (!isStarted()) {
		/*
		 * WARNING: We send a timeout into the void here!
		 * Aftermath: The whole timeout-mechanism for waiting
		 * for the thread to startup will not work. But it's
		 * okay to wait for an infinite time.....
		 */
		wait(200L);
	    }
	    assert isStarted();

	    if (!isAlive()) {
		return;
	    }
	}

	/* Either we have an isShutdown()ed thread (then wait for actual
	 * shutdown) or we have an isAlive() thread on which we need to
	 * initiate the shutdown sequence.
	 */
	synchronized(this) {
	    // Another caller already requested shutdown. Block until notified, normally by
	    // ackShutdown().
	    if ( isShutdown() ) {
		wait(0);
		return;
	    }
	    // A thread that is not in lockedSleep() must notice the flag itself. It is interrupted
	    // only if the flag is still set after msgs ms.
	    threadIsShutdown = true;
	    if ( isSleeping() ) {
		interrupt();
	    }
	    wait(msgs);
	}
	synchronized(this) {
	    // The flag still set means run() has not acknowledged, so the thread is interrupted and
	    // given waitForFinish ms more.
	    if ( isShutdown() ) {
		interrupt();
		wait(waitForFinish);
	    }
	}
    }



    public final void shutdown(long msgs)
    throws InterruptedException {
	shutdown(msgs, 500/* 500msgs buer*/);
    }


    protected final boolean isStarted()
    { return threadIsStarted; }

    protected final boolean isSleeping()
    { return threadIsSleeping; }

    protected final boolean isShutdown()
    { return threadIsShutdown; }



    /**
     * Returns false if shutdown is pending before or after the sleep, or if the sleep is
     * interrupted; otherwise returns true. A msgs of zero or less skips the sleep.
     */
    protected final boolean lockedSleep(long msgs) {
	synchronized (this) {
	    if (isShutdown()) return false;

	    assert !threadIsSleeping;
	    threadIsSleeping = true;
	}
	try {
	    if (msgs > 0) Thread.sleep(msgs);

	} catch ( InterruptedException e ) {
	    synchronized (this) {
		assert threadIsSleeping;
		threadIsSleeping = false;
	    }
	    return false;
	}

	synchronized (this) {
	    threadIsSleeping = false;
	    if (isShutdown()) return false;

	    return true;
	}
    }



    private void ackShutdown() {
	synchronized (this) {
	    threadIsShutdown = false;
	    notifyAll();
        }
    }


    private static void registerSelf(Thread t) {
	synchronized (registeredThreads) {
	    registeredThreads.add(t);
        }
    }


    private static void deregisterSelf(Thread t) {
	synchronized (registeredThreads) {
	    registeredThreads.remove(t);
        }
    }


    /**
     * Each thread is removed from the list before it is shut down, so it is handled once. Threads
     * registering meanwhile are also handled. Each gets 200 ms before it is interrupted.
     */
    public static final void shutdownAllThreads() {
	while (true) {
	    StopableThread thr = null;
	    synchronized (registeredThreads) {
		if (registeredThreads.isEmpty()) return;
		thr = (StopableThread)registeredThreads.remove(0);
	    }
	    try {
		thr.shutdown(200);
	    } catch (InterruptedException e) {
		Log.log(Level.FINE, e);
	    }
	}
    }
}
