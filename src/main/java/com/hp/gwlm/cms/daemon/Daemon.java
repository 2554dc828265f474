/*
 * Runs the management server process: main disables events, selects the daemon logger, then builds
 * a Daemon, starts it, prefetches history and keeps the main thread waiting forever. The
 * constructor creates the DataManager and registers a shutdown hook. Any later exit therefore runs
 * shutdown, including the System.exit(1) calls on startup failure. startup opens the DataManager
 * and publishes five remote objects through Security.bind under fixed names; shutdown closes the
 * DataManager and unbinds each name that is still bound. readHistConfigs obtains a HistoryManager
 * and asks it to prefetch configuration history for every workload it reports.
 */
package com.hp.gwlm.cms.daemon;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.cms.DeployedConfig;
import com.hp.gwlm.cms.MonitoringMultiplexor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.events.EventHandler;
import com.hp.gwlm.events.EventStore;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.storage.DataManager;
import com.hp.gwlm.storage.HistoryManager;
import com.hp.gwlm.storage.HistoryManagerFactory;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.rmi.RemoteException;
import java.util.logging.Level;

public class Daemon {

    public static final int DEFAULT_INTERVAL = 5;

    /**
     * Milliseconds in one minute: 60 × 1000 = 60000.
     */
    public static final int MILLIS_PER_MIN = 60 * 1000;

    /**
     * Shared by startup and shutdown: startup opens it and binds it under two names (history and
     * configuration manager), and shutdown closes it.
     */
    private DataManager datamgr;

    /*
     * Construct the Daemon and register a shutdown hook.
     */
    public Daemon() throws Exception {
        // Initialize the fields...
        datamgr = new DataManager();

        // Setup the Runtime shutdownHook so that we catch
        // any kill signals.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            // Runs on the JVM's shutdown thread when the process exits or is signalled, so
            // unbinding happens even though main never returns normally.
            public void run() {
                shutdown();
            }
        });

    }

    /*
     * The daemon does nothing except sleep until it is terminated.
     */
    public void run() {
        // Keeps the main thread alive while the bound remote objects do the work; the loop ends
        // only when the process is terminated.
        while (true) {
            try {
                // 300000 ms is five minutes; an interrupt is swallowed and the loop simply sleeps
                // again.
                java.lang.Thread.sleep(300000);
            } catch (InterruptedException ie) {
            } catch (Exception e) {
                Log.log(Level.SEVERE, e);
            }
        }
    }

    /*
     * Application startup...
     */
    public void startup() {
        Log.info(Utils.getMessageText(MessageKey.CMS_START, null));

        // Remove the lock file first - if necessary...
        File f = new File(Utils.getCMSLockFile());
        // A leftover lock file is deleted before the data manager is opened.
        if (f.exists())
            f.delete();

        // Open the datamanager...
        try {
            // A storage failure here ends the process with status 1, and that exit triggers the
            // shutdown hook, which runs shutdown.
            datamgr.startup();
        } catch (StorageException e) {
            Log.severe(Utils.getMessageText(MessageKey.CMS_START_ERR, null));
            Log.log(Level.SEVERE, e);
            System.exit(1);
        }

        // Bind the remote objects ...
        try {
            // The same data manager is bound under both the history and the configuration manager
            // names, while the other three names each get a fresh object. If any bind throws, the
            // later binds are skipped and the process exits with status 1. The shutdown hook then
            // unbinds whichever names were bound.
            CmsPort cmsport = new CmsPort();

            // HistoryManager
            Security.bind("GWLMHistoryManager", datamgr, cmsport);
            Log.info(Utils.getMessageText(MessageKey.HIST_MGR_BOUND, null));

            // ConfigurationManager
            Security.bind("GWLMConfigurationManager", datamgr, cmsport);
            Log.info(Utils.getMessageText(MessageKey.CONFIG_MGR_BOUND, null));

            // DeployedConfigMgr
            Security.bind("GWLMDeployedConfigMgr", new DeployedConfig(),
                    cmsport);
            Log.info(Utils.getMessageText(MessageKey.CONFIG_MGR_BOUND, null));

            // MonitoringManager
            Security.bind("GWLMMonitoringMgr",
                    new MonitoringMultiplexor(), cmsport);
            Log.info(Utils.getMessageText(MessageKey.MONITOR_MGR_BOUND, null));

            // EventManager/Distributor
            Security.bind("GWLMEventHandlerMgr", new EventHandler(), cmsport);
            Log.info(Utils.getMessageText(MessageKey.EVENT_HANDLER_BOUND, null));

        } catch (Exception e) {
            Log.severe(Utils.getMessageText(MessageKey.CMS_START_ERR, null));
            Log.log(Level.SEVERE, e);
            System.exit(1);
        }
    }

    /*
     * Application shutdown...
     */
    public void shutdown() {
        // Called from the shutdown hook, so it may run after a partial startup.
        Log.info(Utils.getMessageText(MessageKey.CMS_SHUT, null));

        // Close the datamanager...
        try {
            // A storage error on close is ignored so the remote names are still unbound.
            datamgr.shutdown();
        } catch (StorageException e) {
            // ignored
        }

        // Unbind the remote objects ...
        try {
            CmsPort cmsport = new CmsPort();

            // HistoryManager
            if (Security.isBound("GWLMHistoryManager", cmsport)) {
                Security.unbind("GWLMHistoryManager", cmsport);
                Log.info(Utils.getMessageText(MessageKey.HIST_MGR_REMOVED, null));
            }

            // ConfigurationManager
            if (Security.isBound("GWLMConfigurationManager", cmsport)) {
                Security.unbind("GWLMConfigurationManager", cmsport);
                Log.info(Utils.getMessageText(MessageKey.CONFIG_MGR_REMOVED, null));
            }

            // DeployedConfigMgr
            if (Security.isBound("GWLMDeployedConfigMgr", cmsport)) {
                Security.unbind("GWLMDeployedConfigMgr", cmsport);
                Log.info(Utils.getMessageText(MessageKey.CONFIG_MGR_REMOVED, null));
            }

            // MonitoringManager
            if (Security.isBound("GWLMMonitoringMgr", cmsport)) {
                Security.unbind("GWLMMonitoringMgr", cmsport);
                Log.info(Utils.getMessageText(MessageKey.MONITOR_MGR_REMOVED, null));
            }

            // EventManager/Distributor
            if (Security.isBound("GWLMEventHandlerMgr", cmsport)) {
                Security.unbind("GWLMEventHandlerMgr", cmsport);
                Log.info(Utils.getMessageText(MessageKey.EVENT_HANDLER_REMOVED, null));
            }

        } catch (Exception e) {
            Log.severe(Utils.getMessageText(MessageKey.CMS_SHUT_ERR, null));
            Log.log(Level.SEVERE, e);
            // halt is used instead of System.exit because exiting from inside a shutdown hook
            // would block forever; halt stops the JVM without running further hooks.
            Runtime.getRuntime().halt(1);
        }
    }

    /**
     * Asks the history manager for all workload IDs and prefetches each workload's configuration
     * history; errors are logged and never thrown to the caller.
     */
    public void readHistConfigs() {

        // One holder for both StorageException and RemoteException, so both are reported through
        // the same log lines.
        Exception exception = null;

        // Get the HistoryManager - and call it remotely

        HistoryManager hmRemote = null;

        try {
            hmRemote = HistoryManagerFactory.create();
        } catch (StorageException e) {
            Log.severe(Utils.getMessageText(MessageKey.NO_REMOTE_OBJ, null));
            Log.log(Level.SEVERE, e);
            // Without a history manager there is nothing to prefetch.
            return;
        }

        // Get list all the workloads this dataSet knows about...

        long[] workloads = null;

        try {
            workloads = hmRemote.getWorkloadIDs();
        } catch (StorageException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        }

        if (exception != null) {
            Log.severe(Utils.getMessageText(MessageKey.NO_WKLD_ID, null));
            Log.log(Level.SEVERE, exception);
            // Without a list of workloads, the prefetch loop is not entered.
            return;
        }

        // Prefetch the config history for each workload...

        for (int ii = 0; ii < workloads.length; ii++) {

            // Cleared on each pass so a failure for one workload is not reported again for the
            // next; a failing workload does not stop the loop.
            exception = null;

            try {
                hmRemote.prefetchConfigHistory(workloads[ii]);
            } catch (StorageException e) {
                exception = e;
            } catch (RemoteException e) {
                exception = e;
            }

            if (exception != null) {
                // The message carries the failing workload's ID.
                Log.severe(Utils.getMessageText(MessageKey.NO_WKLD_CONFIG,
                            new Object[] { new Long(workloads[ii]) }));
                Log.log(Level.SEVERE, exception);
            }
        }
    }

    /**
     * Order matters: events and the logger are set before construction, and readHistConfigs runs
     * after startup has opened and bound the data manager.
     */
    public static void main(String args[]) {

        try {
            // disable the eventing for the Daemon
            EventStore.disableEvents();

            // set the logger for the Daemon
            Log.setLogger(Log.LOG_CMSD);

            Daemon dmn = new Daemon();
            dmn.startup();
            dmn.readHistConfigs();
            dmn.run();
            System.exit(0);
        } catch (Exception e) {
            Log.severe(Utils.getMessageText(MessageKey.CMS_RUN_ERR, null));
            Log.log(Level.SEVERE, e);
            System.exit(1);
        }
    }
}
