/*
 * Exercises the VSE repository manager end to end against a daemon in a separate process. setUp
 * creates the storage, starts the daemon, points this JVM at the same root and polls until the
 * manager answers. The tests store, find, update and delete workloads through the manager. One
 * test also uses ConfigMediator directly to give a workload a policy and place it in a deployed
 * SRD, then checks the manager's SRD and policy queries. Finally it opens a JDBC connection with
 * the settings the manager reports and reads the workload row. tearDown clears the root property
 * and closes the started programs.
 */
package com.hp.gwlm.vse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.Programs;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigMediator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The VSE repository API as VSE Management uses it: in its own JVM, against the
 * gWLM database through the CMS daemon that gwlmcmsd starts.
 */
public class VSERepositoryTest {

    /**
     * Runs the storage initializer and starts the daemon, and is closed in tearDown.
     */
    private Programs programs;
    private VSERepositoryManager mgr;

    @Before
    public void setUp() throws Exception {
        programs = new Programs();
        // StorageInitializer must exit with 0 before the daemon is started.
        assertEquals(0, programs.run(null, "com.hp.gwlm.storage.StorageInitializer", "--create"));
        Process daemon = programs.start("com.hp.gwlm.cms.daemon.Daemon");
        // Set before the factory creates the manager, so the manager sees the root the programs
        // use.
        System.setProperty("com.hp.gwlm.root", programs.root.getPath());
        mgr = VSEFactory.getFactory().create();
        // Each failed call sleeps 500 ms, and the wait fails as soon as the daemon process has
        // exited. At most 121 calls are made (i from 0 to 120, with 120 sleeps), so the wait gives
        // up after about 60 seconds.
        for (int i = 0; ; i++) {
            try {
                mgr.getLastUpdateTime();
                break;
            } catch (VSERepositoryException e) {
                assertTrue("the daemon stopped", daemon.isAlive());
                assertTrue("the daemon did not answer", i < 120);
                Thread.sleep(500);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Cleared rather than restored, since setUp sets it without saving a prior value.
        System.clearProperty("com.hp.gwlm.root");
        programs.close();
    }

    @Test
    public void storesFindsAndDeletesWorkloads() throws Exception {
        // The timestamp taken before any store is what the after check at the end of this block
        // compares against.
        Date before = mgr.getLastUpdateTime();
        VSEWorkload db = VSEWorkloadBuilder.setName("sales.db").setHostname("host1.example.com")
            .setDescription("Sales database").addUser("oracle")
            .addApplication("/opt/db/bin/dbw", new String[] {"dbw"}).create();
        VSEWorkload web = VSEWorkloadBuilder.setName("sales.web").setHostname("host1.example.com").create();
        // db.getID() is read later, so storing the array is expected to set each workload's id.
        mgr.storeWorkload(new VSEWorkload[] {db, web});
        long hrId = mgr.storeWorkload(VSEWorkloadBuilder.setName("hr.web").setHostname("host2.example.com").create());
        assertTrue(mgr.getLastUpdateTime().after(before));

        // The host is given in another letter case, and both host1 workloads are still expected
        // back.
        VSEWorkload[] onHost1 = mgr.findWorkloadByHost("HOST1.example.com");
        assertEquals(2, onHost1.length);
        // Three in total, the workloads stored just above, with none from elsewhere.
        assertEquals(3, mgr.findAllWorkloads().length);
        VSEWorkload found = mgr.findWorkloadByID(db.getID());
        assertEquals("sales.db", found.getName());
        assertEquals("Sales database", found.getDescription());
        assertArrayEquals(new String[] {"oracle"}, found.listUsers());
        assertArrayEquals(new String[] {"dbw"}, found.listAppAltNames("/opt/db/bin/dbw"));
        assertEquals("host2.example.com", mgr.findWorkloadByID(hrId).getHostname());

        // gwlm puts sales.db with a policy in a deployed SRD, as it leaves them in the database
        long dbId = db.getID();
        long sid = ConfigMediator.createEditSession("test");
        Workload w = ConfigMediator.getWkld(dbId);
        // The policy is fetched by name, so it must already exist in the configuration.
        w.attachPolicy(ConfigMediator.getPD("Owns_4_CPUs-Max_8_CPUs"));
        ConfigMediator.save(w, sid);
        long now = System.currentTimeMillis();
        // The "fss" and "1" given here are what findCompTypeForWkld and findCompNativeIDForWkld
        // must return below.
        ContainerDescriptor cd = new ContainerDescriptor(new BasicResource(1, 0), new BasicResource(4, 0),
            new BasicResource(2, 0), -2, now, "sales.db", "host1.example.com", "fss", "1", "host1.example.com", true);
        cd.link(w);
        ResourceDomainDescriptor rdd = new ResourceDomainDescriptor(-1, "host1.srd",
            ResourceDomainDescriptor.MANAGED_MODE, true, now);
        rdd.attachContainer(cd);
        ConfigMediator.saveCLI(rdd, sid);
        // The session is removed only after both the workload and the SRD have been saved under
        // it.
        ConfigMediator.removeEditSession(sid);

        VSEPolicy[] policies = mgr.findPoliciesForWkld(dbId);
        assertEquals(1, policies.length);
        assertEquals("Owns_4_CPUs-Max_8_CPUs", policies[0].getName());
        // The manager returns SRD ids as strings, so the id looked up by SRD name is converted
        // before comparing.
        assertArrayEquals(new String[] {String.valueOf(ConfigMediator.getRDD("host1.srd").getID())}, mgr.findSRDIDForWkld(dbId));
        assertArrayEquals(new String[] {"Deployed"}, mgr.findSRDStateForWkld(dbId));
        assertTrue(mgr.isWorkloadDeployed(dbId));
        assertEquals("fss", mgr.findCompTypeForWkld(dbId));
        assertEquals("1", mgr.findCompNativeIDForWkld(dbId));
        assertEquals("host1.example.com", mgr.findHostnameForWkld(dbId));
        // While gWLM manages the workload, deleteWorkload must throw, and the exact message is
        // checked.
        try {
            mgr.deleteWorkload(mgr.findWorkloadByID(dbId));
            fail("a workload managed by gWLM was deleted");
        } catch (VSERepositoryException e) {
            assertEquals("The workload is managed by gWLM and cannot be deleted.", e.getMessage());
        }

        // an update that renames, then a delete
        VSEWorkload hr = mgr.findWorkloadByID(hrId);
        hr.setName("hr.portal");
        // Storing a workload that already has an id updates it and returns the same id rather than
        // adding a new one.
        assertEquals(hrId, mgr.storeWorkload(hr));
        assertEquals("hr.portal", mgr.findWorkloadByID(hrId).getName());
        mgr.deleteWorkload(mgr.findWorkloadByID(hrId));
        assertNull(mgr.findWorkloadByID(hrId));
        // sales.db and sales.web remain after hr.portal is deleted.
        assertEquals(2, mgr.findAllWorkloads().length);

        // the database settings reach the database that holds the workloads
        Class.forName(mgr.getDBDriver());
        Connection c = DriverManager.getConnection(mgr.getDBURL(), mgr.getDBUsername(), mgr.getDBPassword());
        try {
            // DISTINCT reduces any repeated rows for the id to one name, and the id is a long
            // concatenated into the query.
            ResultSet rs = c.createStatement().executeQuery(
                "SELECT DISTINCT name FROM gwlm_config_wkld WHERE wkid = " + dbId);
            assertTrue(rs.next());
            assertEquals("sales.db", rs.getString(1));
        } finally {
            // Closed in finally so an assertion failure does not leave the connection open.
            c.close();
        }
    }

    @Test
    public void unknownIdAndWorkloadInNoSrd() throws Exception {
        // 999 is an id this test never stores, and each query is expected to answer with null,
        // empty or false rather than throw.
        assertNull(mgr.findWorkloadByID(999));
        assertEquals(0, mgr.findPoliciesForWkld(999).length);
        assertFalse(mgr.isWorkloadDeployed(999));

        // a workload built on another thread meanwhile does not touch this one
        VSEWorkloadBuilder.setName("lone");
        // The other thread starts and finishes its own build between this thread's setName and
        // create. The delete message further down shows that this thread's workload still carries
        // the name "lone".
        Thread other = new Thread(() -> VSEWorkloadBuilder.setName("other").create());
        other.start();
        other.join();
        VSEWorkload lone = VSEWorkloadBuilder.setHostname("host3.example.com").create();
        long id = mgr.storeWorkload(lone);
        assertEquals(0, mgr.findSRDIDForWkld(id).length);
        assertEquals(0, mgr.findSRDStateForWkld(id).length);
        // A workload in no SRD gives empty strings here, not null.
        assertEquals("", mgr.findCompTypeForWkld(id));
        assertEquals("", mgr.findCompNativeIDForWkld(id));
        assertEquals("", mgr.findHostnameForWkld(id));
        lone = mgr.findWorkloadByID(id);
        assertFalse(lone.isManagedByGwlm());
        assertEquals("host3.example.com", lone.getHostname());

        // once deleted its id is unknown: deleting it again fails, and leaves no lock behind
        mgr.deleteWorkload(lone);
        try {
            mgr.deleteWorkload(lone);
            fail("deleted twice");
        } catch (VSERepositoryException e) {
            // The failure message names the workload by name, even though the delete was by a
            // stored workload object.
            assertEquals("The name lone was not found.", e.getMessage());
        }
        // A new id greater than the deleted one shows that ids are not reused after a delete. The
        // store also has to succeed, which it would not if the failed delete had left a lock
        // behind.
        assertTrue(mgr.storeWorkload(VSEWorkloadBuilder.setName("next").create()) > id);
    }
}
