/*
 * Keeps one DataReceiver per metric name and counts how many controllers share it, destroying the
 * receiver when the last one deregisters. A lazily created singleton owns a metric directory under
 * the gwlm variable directory. Each receiver's rendezvous path is that directory plus the metric
 * name. Registration, deregistration and name listing are synchronized on the instance, so the map
 * and the link counts change under one lock.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
* All access to data receivers is funneled through this class so that a single data
* receiver is used for every controller that references a metric name.  This class is
* a singleton that returns a reference to a single instance. The single instance does it's own
* synchronization.
*/
public final class DRMediator
{
    // ===== Private data members ============================
    private static DRMediator instance = null;
    private String metricDirectoryPath = null;
    final static String METRIC_DIRECTORY_NAME = "metric";
    private Map regdMetrics;

    private DRMediator()
    {
    }

    private DRMediator(String metricDirectoryPath) throws GwlmException
    {
        regdMetrics = new HashMap();
        this.metricDirectoryPath = metricDirectoryPath;
        boolean success = false;
        File file = new File(metricDirectoryPath);
        // An existing path is kept only if it is a readable, writable directory. Anything else is
        // deleted and recreated, and a delete that fails, for example on a non-empty directory,
        // leaves success false.
        if (file.exists())
        {
            if (file.isDirectory() && file.canWrite() && file.canRead())
            {
                success = true;
            }
            else
            {
                if (file.delete())
                {
                    success = file.mkdirs();
                }
            }
        }
        else
        {
            success = file.mkdirs();
        }
        // Throwing here stops getInstance before it assigns, so instance stays null and the next
        // call retries.
        if (!success)
        {
            throw new GwlmException(
                    MessageKey.METRIC_DIRECTORY_CREATE_FAILURE,
                    new Object[] { metricDirectoryPath });
        }
    }

    public synchronized static DRMediator getInstance() throws GwlmException
    {
        if (instance == null)
        {
            // The trailing separator lets registerMetricName append a metric name directly, as in
            // var/metric/ followed by the name.
            String directoryName = Utils.getGwlmVar() + File.separator
                    + METRIC_DIRECTORY_NAME + File.separator;
            instance = new DRMediator(directoryName);
        }
        return instance;
    }

    static void destroyInstance()
    {
        instance = null;
    }

    synchronized DataReceiver registerMetricName(String metricName)
            throws GwlmException
    {
        DataReceiver dr = null;
        if (!regdMetrics.containsKey(metricName))
        {
            // The first registration creates the receiver, which opens its rendezvous and starts
            // its listener thread; its record starts with one link.
            dr = new DataReceiver(getMetricDirectoryPath() + metricName);
            regdMetrics.put(metricName, new DRRecord(dr));
        }
        else
        {
            DRRecord drr = (DRRecord) regdMetrics.get(metricName);
            drr.incrementLinkCount();
            dr = drr.getDataReceiver();
        }
        return dr;
    }

    synchronized void deRegisterMetricName(String metricName)
            throws GwlmException
    {
        // With assertions enabled an unknown name fails here. Otherwise it is logged and ignored.
        assert (regdMetrics.containsKey(metricName));
        if (!regdMetrics.containsKey(metricName))
        {
            Log.info("Metric: " + metricName + " not found in deRegistration.");
            return;
        }
        DRRecord drr = (DRRecord) regdMetrics.get(metricName);
        // With two controllers on one name, the first deregistration drops the count to 1 and
        // keeps the receiver. The second reaches 0, destructs the receiver and frees the name for
        // a fresh one.
        if (drr.decrementLinkCount() <= 0)
        {
            drr.getDataReceiver().destruct();
            regdMetrics.remove(metricName);
        }
    }

    public synchronized String[] getMetricNames()
    {
        // Returns a new array, so callers can iterate it without holding the lock.
        return (String[]) regdMetrics.keySet().toArray(new String[0]);
    }

    String getMetricDirectoryPath()
    {
        return metricDirectoryPath;
    }

    private class DRRecord
    {
        private DataReceiver dreceiver;
        private int links;

        DRRecord(DataReceiver dreceiver)
        {
            this.dreceiver = dreceiver;
            this.links = 1;
        }

        void incrementLinkCount()
        {
            links++;
        }

        int decrementLinkCount()
        {
            links--;
            return links;
        }

        DataReceiver getDataReceiver()
        {
            return dreceiver;
        }
    }
}
