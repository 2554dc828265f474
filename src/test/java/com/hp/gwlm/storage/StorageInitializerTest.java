/*
 * Runs StorageInitializer's main through a fresh Programs per test and checks its exit codes and
 * messages. The version row is changed over JDBC to reach the older and newer schema cases.
 */
package com.hp.gwlm.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.gwlm.Programs;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** gwlminitconfig (StorageInitializer's main) on this machine's PostgreSQL. */
public class StorageInitializerTest {

    private static final String INIT = "com.hp.gwlm.storage.StorageInitializer";

    private Programs programs;

    @Before
    public void setUp() throws Exception {
        programs = new Programs();
    }

    @After
    public void tearDown() throws Exception {
        programs.close();
    }

    @Test
    public void createThenDbstatusIsCurrent() throws Exception {
        assertEquals(0, programs.run(null, INIT, "--create"));
        // 11 is the status reported right after a successful --create.
        assertEquals(11, programs.run(null, INIT, "--dbstatus"));
    }

    @Test
    public void statusCodesAndOptionRules() throws Exception {
        String[] out = new String[1];
        // Before any --create in this test the status is 10. Options that need the database fail
        // with code 1, and --create together with --upgrade is a usage error.
        assertEquals(10, programs.run(null, INIT, "--dbstatus"));
        assertEquals(1, programs.run(out, INIT, "--backup"));
        assertTrue(out[0], out[0].contains("does not exist"));
        assertEquals(1, programs.run(out, INIT, "--create", "--upgrade"));
        assertTrue(out[0], out[0].startsWith("usage:"));

        assertEquals(0, programs.run(null, INIT, "--create"));
        // A second --create fails, and its message points to --clobber.
        assertEquals(1, programs.run(out, INIT, "--create"));
        assertTrue(out[0], out[0].contains("--clobber"));
        assertEquals(1, programs.run(null, INIT, "--restore"));

        // With the version row at "1.0" the status is 9, and with "2.1" it is 12. At that point
        // even --create --clobber is refused as newer.
        setVersion("1.0");
        assertEquals(9, programs.run(null, INIT, "--dbstatus"));
        setVersion("2.1");
        assertEquals(12, programs.run(null, INIT, "--dbstatus"));
        assertEquals(1, programs.run(out, INIT, "--create", "--clobber"));
        assertTrue(out[0], out[0].contains("newer"));
    }

    private void setVersion(String version) throws Exception {
        Connection c = DriverManager.getConnection(
            "jdbc:postgresql://127.0.0.1:5432/" + programs.dbName, "postgres", "");
        try {
            // Updates every row of gwlm_version in the database Programs names, connecting as
            // postgres with an empty password.
            c.createStatement().executeUpdate("UPDATE gwlm_version SET version = '" + version + "'");
        } finally {
            c.close();
        }
    }
}
