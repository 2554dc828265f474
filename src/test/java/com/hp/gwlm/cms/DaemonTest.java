/*
 * Runs the CMS daemon in its own process and talks to it from this JVM: storage is created first,
 * the daemon's settings get an INFO log level, and once the daemon is up a workload holding an
 * already stored policy and two applications is stored and read back, then one history sample is
 * stored and queried. Each test gets a fresh Programs from setUp, closed in tearDown, which also
 * clears the root property the test sets.
 */
package com.hp.gwlm.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hp.gwlm.Programs;
import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.ConfigManager;
import com.hp.gwlm.storage.ConfigManagerFactory;
import com.hp.gwlm.storage.HistoryManager;
import com.hp.gwlm.storage.HistoryManagerFactory;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CMS daemon as gwlmcmsd starts it, used over RMI on loopback the way the
 * CLI and the agents use it: through ConfigManagerFactory and HistoryManagerFactory.
 */
public class DaemonTest {

    private Programs programs;

    @Before
    public void setUp() throws Exception {
        programs = new Programs();
    }

    @After
    public void tearDown() throws Exception {
        // System properties are JVM-wide, so the root pointed at this test's directory is removed
        // before any later test in the same JVM builds its own factories.
        System.clearProperty("com.hp.gwlm.root");
        programs.close();
    }

    @Test
    public void storesAndReadsBackConfigAndHistoryOverRmi() throws Exception {
        // Storage creation must exit with 0 and is run before the daemon is started.
        assertEquals(0, programs.run(null, "com.hp.gwlm.storage.StorageInitializer", "--create"));
        // Opened in append mode, so the existing settings stay and the log level is added at the
        // end.
        FileWriter settings = new FileWriter(new File(programs.root, "conf/gwlmcms.properties"), true);
        settings.write("com.hp.gwlm.util.Log.logLevel=INFO\n");
        settings.close();
        Process daemon = programs.start("com.hp.gwlm.cms.daemon.Daemon");
        programs.awaitDaemon(daemon);
        // This JVM is the client: it reads the CMS port from the same settings.
        System.setProperty("com.hp.gwlm.root", programs.root.getPath());

        ConfigManager cm = ConfigManagerFactory.create(true);
        // Takes the first policy the repository already holds; with no stored policy this index
        // fails before anything is stored.
        PolicyDescriptor pd = cm.getCurrentConfiguration().getAllPolicies()[0];
        Workload wd = new Workload("test.wkld", cm.createUniqueWkldID());
        wd.attachPolicy(pd);
        wd.addApplication(new Application[] {new Application("/opt/app/bin/db", new String[] {"db", "dbw"}),
            new Application("/opt/app/bin/web", new String[] {"httpd", "httpsd"})});
        ConfigTransport config = new ConfigTransport();
        config.addWorkload(wd);
        config.addPolicy(pd);
        cm.storeConfiguration(config);

        Workload back = cm.getCurrentConfiguration().getWorkload(wd.getID());
        assertEquals("test.wkld", back.getName());
        assertEquals(pd.getID(), back.getPolicyDescriptors()[0].getID());
        assertEquals(2, back.getApplications().length);

        HistoryManager hm = HistoryManagerFactory.create();
        long now = System.currentTimeMillis();
        // The sample covers the 15 s ending at now and carries six resource values.
        SampleTransport sample = new SampleTransport(wd.getID(), -1, -1, pd.getID(),
            new DateRange(now - 15000, now), new BasicResource(1.5, 0), new BasicResource(0.5, 0),
            new BasicResource(2, 0), new BasicResource(1, 0), new BasicResource(0.75, 0),
            new BasicResource(1.25, 0));
        hm.storeHistory(sample);
        // The query window, now minus 60 s to now plus 60 s, contains the sample's whole range, so
        // exactly one sample is expected.
        SampleTransport[] samples = hm.getWorkloadHistory(wd.getID(), pd.getID(),
            new DateRange(now - 60000, now + 60000));
        assertEquals(1, samples.length);
        assertEquals(sample, samples[0]);
        // One configuration store for the workload should leave one entry in its configuration
        // history.
        assertEquals(1, hm.getConfigHistory(wd.getID()).length);
        assertFalse(programs.output("com.hp.gwlm.cms.daemon.Daemon").contains("Exception"));
    }
}
