/*
 * Wraps one platform rendezvous identified by a path. The constructor creates the rendezvous, gets
 * back a numeric key, and starts a Clock thread that hands the key to the platform listener.
 * getMetric samples the timestamp and value stored for the key. destruct stops the thread and
 * releases the rendezvous. A key of -1 and a null thread mark resources that are not held, which
 * lets destruct and finalize run more than once without releasing anything twice.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.StopableThread;
import com.hp.gwlm.util.Utils;

import java.util.logging.Level;

/**
* The class used by controllers that is the interface to the OS primitives. It
* uses a rendezvous at the given path and a thread that listens on it.
*/
public class DataReceiver
{
    // ===== Private data members =============================================
    private long key = -1;
    private Clock thread;
    private String pathName;

    // ===== Package visible =================================================

    class Clock extends StopableThread
    {
        public final void doRun() throws InterruptedException
        {
            // Starts negative so that a PlatformException is also reported as a listener exit
            // below.
            int status = -1;
            try
            {
                status = Platform.dr().listenRendezvous(key);
            }
            catch (PlatformException pe)
            {
                Log.log(Level.SEVERE, pe);
            }
            if (status < 0)
            {
                Log.log(Level.SEVERE,
                        "Data receiver listener exit: " + status);
            }

        }

        public final void onShutdown()
        {
        }

    }

    DataReceiver(String pathName) throws GwlmException
    {
        this.pathName = pathName;
        try
        {
            // Any failure is reported as a startup failure and thrown before the thread is
            // created, so a constructor that throws leaves no listener running.
            key = Platform.dr().createRendezvous(this.pathName);
        }
        catch (Exception e)
        {
            GwlmException ge = new GwlmException(
                    MessageKey.DATA_RECEIVER_STARTUP_FAILURE,
                    new Object[] { this.pathName });
            Log.severe(ge.getLocalizedMessage());
            Log.log(Level.SEVERE, e);
            throw ge;
        }
        thread = new Clock();
        thread.start();

        Log.info(Utils.getMessageText(MessageKey.DATA_RECEIVER_STARTUP,
                new Object[] { this.pathName }));
    }

    /**
     * Returns a snapshot of the statistic received for this receiver's key.
     */
    Metric getMetric()
    {
        BasicResource usage = new BasicResource();
        long ts = Platform.dr().getTimestamp(key);
        // The platform value is stored under the CPU resource type only; no other type is filled
        // in.
        usage.put("CPU", Platform.dr().getValue(key));
        return new Metric(ts, usage);
    }

    /**
     * Destruct the storage used to receive the statistic, stop the thread if it
     * is running
     */
    void destruct() throws GwlmException
    {
        try
        {
            if (thread != null)
            {
                Log.info(Utils.getMessageText(
                        MessageKey.DATA_RECEIVER_SHUTDOWN, new Object[] { pathName }));
                thread.shutdown(500L);
            }

        }
        catch (Exception e)
        {
            throw new GwlmException(MessageKey.DATA_RECEIVER_SHUTDOWN_FAILURE,
                    new Object[] { pathName }, e);
        } finally {
            // Both handles are cleared in finally, so each is released at most once even when the
            // shutdown fails. An exception thrown from this block replaces one already thrown from
            // the try.
            thread = null;

            if (key >= 0)
            {
                long savedKey = key;
                // The key is reset before the platform call, so a destructRendezvous that fails is
                // not attempted again by a later destruct or finalize.
                key = -1;
                try {
                    Platform.dr().destructRendezvous(savedKey, pathName);
                } catch (Exception e) {
                    throw new GwlmException(MessageKey.DATA_RECEIVER_SHUTDOWN_FAILURE,
                            new Object[] { pathName }, e);
                }
            }

        }
        Log.info(Utils.getMessageText(MessageKey.DATA_RECEIVER_SHUTDOWN,
                new Object[] { pathName }));
    }

    protected void finalize()
    {
        try
        {
            // After an explicit destruct this finds the thread null and the key -1, and only logs
            // the shutdown message again.
            destruct();
        } catch (Exception e)
        {
            Log.info(Utils.getMessageText(
                    MessageKey.DATA_RECEIVER_SHUTDOWN_FAILURE,
                    new Object[] { pathName }));

        }
    }

}
