/*
 * Runs a daemon worker thread that takes items off a FIFO list one at a time and passes each to
 * the subclass's process method. Any thread may enqueue; the worker waits on the list's monitor
 * while it is empty and is woken by enqueue's notify. An item whose process returns false or
 * throws goes back to the head, and the worker sleeps 100 ms before retrying it. The list's
 * monitor also guards threadIsSleeping, threadStopped and thr, through which shutdown stops the
 * loop.
 */
package com.hp.gwlm.util;

import java.util.LinkedList;
import java.util.logging.Level;

public abstract class ThreadedQueue {

    private LinkedList queue = new LinkedList();
    private ThreadedQueue.BackgroundThread thr;
    private boolean threadIsSleeping;
    private boolean threadStopped = false;
    private int maxNumQueued = 2000;
    private String name;

    public ThreadedQueue(String name) {

        thr = new ThreadedQueue.BackgroundThread();
        thr.setDaemon(true);
        thr.setName(name);
        thr.start();
        threadIsSleeping = false;
        this.name = name;
    }

    public ThreadedQueue(String name, int size) {

        this(name);
        this.maxNumQueued = size;
    }

    public final synchronized int size() {

        return queue.size();
    }

    public final void enqueue(Object item) {

        assert item != null;
        synchronized (queue) {

            // Items are accepted while the list holds at most maxNumQueued, so it can reach
            // maxNumQueued + 1; with 2000, the 2002nd pending item is dropped with only a FINE
            // log.
            if (queue.size() <= maxNumQueued) {

                queue.addLast(item);
                queue.notify();

            } else {
                if (queue.size() != 0) {

                    String threadName = thr == null ? "Unknown thread" : thr.getName();
                    Log.getLogger().fine("Item dropped on enqueue, due to full queue. " + " Thread name: " + threadName);

                }
            }
        }
    }

    public final boolean isEmpty() {

        synchronized (queue) {

            // True only when nothing is queued and the worker is either waiting for work or has
            // ended; while an item is being processed this is false.
            return queue.size() == 0 && (threadIsSleeping || thr == null);
        }
    }

    /**
     * Putting the item back at the head makes it the next one tried. The pause runs on the worker
     * and returns false when interrupted or shut down, which ends the loop.
     */
    private boolean reinsert(Object item) {

        synchronized (queue) {

            if (item != null) queue.addFirst(item);

        }
        return thr.pause();
    }

    public void interrupt() {

        synchronized (queue) {

            if (!threadStopped && thr != null) thr.interrupt();

        }
    }

    public abstract boolean process(Object o)
    throws Exception;

    public final void shutdown()
    throws InterruptedException {

        ThreadedQueue.BackgroundThread threadRef = thr;
        // The first pass sets threadStopped and interrupts the worker if it is waiting on the
        // empty list. Later passes only give it time, so shutdown returns after about five 10 ms
        // sleeps even if process is still running.
        for (int shutdownAttempt = 0; threadRef != null && threadRef.isAlive() && shutdownAttempt < 5; shutdownAttempt++) {

            synchronized (queue) {

                if (!threadStopped) {

                    if (threadRef != null && threadIsSleeping) {

                        threadRef.interrupt();
                    }
                    threadStopped = true;
                }
            }
            Thread.sleep(10L);

            // thr is cleared in doRun's finally, so this stops waiting once the worker has left
            // its loop.
            if (thr == null) break;
        }
    }

    private class BackgroundThread
    extends StopableThread {

        public void doRun()
        throws InterruptedException {

            try {

                loop();

            } finally {

                // With thr null and threadIsSleeping true, isEmpty can report true and interrupt
                // does nothing after the worker ends.
                synchronized (queue) {

                    thr = null;
                    threadIsSleeping = true;
                }
            }
        }

        final void loop()
        throws InterruptedException {

            for (; !threadStopped;) {

                Object element = null;
                for (; !threadStopped;) {

                    synchronized (queue) {

                        if (threadStopped) return;

                        // An interrupt during this wait throws InterruptedException out of loop.
                        // After a plain notify the list is checked again, and element stays null
                        // if it is still empty.
                        if (queue.size() == 0) {

                            threadIsSleeping = true;
                            queue.wait();
                            threadIsSleeping = false;
                        }

                        if (threadStopped) return;

                        if (queue.size() > 0) element = queue.removeFirst();
                    }

                    try {

                        // A null element or a true result moves on; a false result reinserts the
                        // item and pauses, and only a failed pause makes the loop return.
                        if (element == null || process(element) || reinsert(element));
                        else return;

                    } catch (Throwable e) {

                        Log.log(Level.FINE, e);
                        // A throwing item is not dropped; it is retried after the same pause until
                        // the pause fails.
                        if (!reinsert(element)) return;
                    }

                    break;
                }
            }
        }

        final boolean pause() {

            assert this == Thread.currentThread();
            // lockedSleep returns false at once if the StopableThread shutdown flag is set, so no
            // retry happens during shutdown.
            return lockedSleep(100L);
        }

        public void onShutdown() {

            synchronized (queue) {

                if (queue.size() != 0) Log.getLogger().fine("Queue non empty on thread exit. Thread name: " + name);

            }
        }
    }


}
