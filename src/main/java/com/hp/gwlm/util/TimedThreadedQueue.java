/*
 * Bounds each process call with a fresh Timer that, after timeout milliseconds, interrupts the
 * queue's worker through ThreadedQueue.interrupt. Any exception from timedProcess, including one
 * caused by that interrupt, is logged, and onTimeout decides the item's result. Afterwards task
 * and timer are cancelled and the worker's interrupt flag is cleared.
 */
package com.hp.gwlm.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public abstract class TimedThreadedQueue
extends ThreadedQueue {

    private TimedThreadedQueue.TimeoutTask task;
    private Timer timer;
    private long timeout;

    public TimedThreadedQueue(String name, long timeout) {

        super(name);
        this.timeout = timeout;
    }

    public boolean process(Object element)
    throws Exception {

        scheduleTimeout();
        boolean result = false;
        try {
            result = timedProcess(element);

        } catch (Exception e) {
            // The default onTimeout returns true, so a failed item counts as handled and is not
            // reinserted; returning false would make the queue retry it.
            result = onTimeout(element);
            Log.log(Level.FINE, e);
        } finally {
            synchronized (this) {
                if (task != null) {
                    task.cancel();
                    task = null;
                }
            }
            // Clears an interrupt the timer may already have delivered, which would otherwise make
            // the worker's next wait or sleep throw.
            Thread.interrupted();
        }
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        return result;
    }

    public synchronized void scheduleTimeout() {

        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        task = new TimedThreadedQueue.TimeoutTask(this);
        timer.schedule(task, timeout);
    }

    public abstract boolean timedProcess(Object obj)
    throws Exception;

    public boolean onTimeout(Object obj) {

        return true;
    }

    class TimeoutTask
    extends TimerTask {

        private ThreadedQueue thrQ;

        TimeoutTask(ThreadedQueue thrQ) {

            this.thrQ = thrQ;
        }

        public void run() {

            synchronized (this) {

                if (thrQ == null) {}
                else thrQ.interrupt();
            }
        }

        public boolean cancel() {

            synchronized (this) {

                // run and cancel lock the same task, so a run that starts after cancel sees null
                // and interrupts nothing.
                thrQ = null;
            }
            return super.cancel();
        }
    }


}
