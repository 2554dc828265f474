/*
 * Sets up one daemon, one agent and a deployed SRD for the whole class, then runs three
 * command-line programs through their mains against them and checks exit codes, output and the
 * agent's log. Setup order matters: storage is created and the daemon's history manager looked up
 * before the agent starts, and the agent's manager is looked up before the CLI imports and
 * deploys. The tests share this running state, and what one changes, such as an imported policy or
 * moved processes, stays for the others.
 */
package com.hp.gwlm.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.gwlm.Programs;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * gwlmdebug (util.DebugCmd), gwlmplace (ui.PlaceProc) and the dump of the agent's data
 * cache (node.DataCacheMgr), run through their mains against a daemon and an agent on the
 * simulator that runs the SRD of AgentTest.
 */
public class ProgramsMainTest {

    private static final String CLI = "com.hp.gwlm.ui.cli.GwlmCli";
    private static final String DEBUG = "com.hp.gwlm.util.DebugCmd";
    private static final String PLACE = "com.hp.gwlm.ui.PlaceProc";
    private static final String CACHE = "com.hp.gwlm.node.DataCacheMgr";

    private static Programs programs;

    @BeforeClass
    public static void setUp() throws Exception {
        programs = new Programs();
        // the agent averages its samples into history samples every minute (not every 5)
        FileWriter cms = new FileWriter(new File(programs.root, "conf/gwlmcms.properties"), true);
        cms.write("com.hp.gwlm.node.samples=1\n");
        cms.close();
        String[] out = new String[1];
        assertEquals(0, programs.run(out, "com.hp.gwlm.storage.StorageInitializer", "--create"));
        programs.start("com.hp.gwlm.cms.daemon.Daemon");
        Programs.lookup(Programs.CMS_PORT, "GWLMHistoryManager");
        programs.start("com.hp.gwlm.node.Node");
        Programs.lookup(Programs.NODE_PORT, NodeMgr.SERVER_NAME);
        // write saves AgentTest's SRD under the root and hands its path to the import.
        assertEquals(out[0], 0, programs.run(out, CLI, "import", "--file=" + write("srd.xml", AgentTest.SRD_XML)));
        assertEquals(out[0], 0, programs.run(out, CLI, "deploy", "--srd=sim.srd"));
    }

    @AfterClass
    public static void tearDown() throws Exception {
        programs.close();
    }

    /** gwlmdebug dumps the stored workloads, and --lock holds the configuration until RETURN. */
    @Test
    public void gwlmdebugDumpsWorkloadsAndLocksTheConfiguration() throws Exception {
        String[] out = new String[1];
        assertEquals(0, programs.run(out, DEBUG));
        // Without MULTILINE, ^ and $ bound the whole output, so it must be exactly these two
        // workload lines in this order.
        assertTrue(out[0], Pattern.compile("^sim\\.OTHER, ID: \\d+ \\[isOther\\(localhost\\)\\]\nsim\\.batch, ID: \\d+\n$")
                   .matcher(out[0]).find());

        // Started rather than run, since with --lock the program blocks until RETURN; the loop
        // waits up to 60 s for its prompt.
        java.lang.Process lock = programs.start(DEBUG, "--lock");
        long end = System.currentTimeMillis() + 60000;
        while (!programs.output(DEBUG).contains("gwlmdebug: DB Locked.  Press RETURN to unlock.")) {
            assertTrue(programs.output(DEBUG), System.currentTimeMillis() < end);
            Thread.sleep(300);
        }
        String policy = write("policy.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataCenter>\n"
            + "  <policyDefinition name=\"lock_test\" type=\"Fixed\"><cpu><own>1.0</own></cpu></policyDefinition>\n"
            + "</dataCenter>\n");
        // While locked, the import must fail with exit code 1 and name the lock's holder.
        assertEquals(1, programs.run(out, CLI, "import", "--file=" + policy));
        assertTrue(out[0], out[0].contains("The configuration repository is locked by <<Manually set gwlmdebug lock>>"));
        // The child's standard input is reached through getOutputStream; the newline stands for
        // RETURN and is flushed so it arrives.
        OutputStream in = lock.getOutputStream();
        in.write('\n');
        in.flush();
        assertTrue(lock.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, lock.exitValue());
        // The same import now succeeds, showing the earlier failure came from the lock alone.
        assertEquals(out[0], 0, programs.run(out, CLI, "import", "--file=" + policy));

        // An unknown option gives exit code 22 and the usage text, unlike the exit code 1 of a
        // refused operation.
        assertEquals(22, programs.run(out, DEBUG, "--bogus"));
        assertTrue(out[0], out[0].startsWith("gwlmdebug: Illegal option on command line: --bogus\nUsage: gwlmdebug"));
    }

    /** gwlmplace moves a process (and with --recurse its children) into a workload through the agent. */
    @Test
    public void gwlmplaceMovesProcessesIntoAWorkload() throws Exception {
        String[] out = new String[1];
        assertEquals(out[0], 0, programs.run(out, PLACE, "--workload=sim.batch", "--pid=200"));
        // batch (100) and its child (101) already run in sim.batch (pset 1): move them out
        assertEquals(out[0], 0, programs.run(out, PLACE, "--workload=sim.OTHER", "--pid=100", "--recurse"));
        // With --recurse, child 101 of 100 is moved as well, so three moves are expected in the
        // agent's log.
        String[] moved = {"200 was moved to workload sim.batch", "100 was moved to workload sim.OTHER",
                          "101 was moved to workload sim.OTHER"};
        // Each message gets its own 30 s deadline, polled every 300 ms.
        for (int i = 0; i < moved.length; i++) {
            long end = System.currentTimeMillis() + 30000;
            while (!programs.agentLog().contains("Process " + moved[i] + " on request.")) {
                assertTrue(programs.agentLog(), System.currentTimeMillis() < end);
                Thread.sleep(300);
            }
        }

        // refused by the agent, and on the command line
        assertEquals(1, programs.run(out, PLACE, "--workload=sim.batch", "--pid=999"));
        assertTrue(out[0], out[0].startsWith("gwlmplace: These processes were not found: [999]"));
        assertEquals(1, programs.run(out, PLACE, "--workload=nosuch", "--pid=200"));
        assertTrue(out[0], out[0].startsWith("gwlmplace: Unknown workload: nosuch"));
        // A pid that does not parse as a number is a usage error: exit 22, with the parse error's
        // message in the text.
        assertEquals(22, programs.run(out, PLACE, "--workload=sim.batch", "--pid=abc"));
        assertTrue(out[0], out[0].startsWith("gwlmplace: Invalid process ID: For input string: \"abc\"\nUsage: gwlmplace"));
        // A positional argument after the options is also a usage error.
        assertEquals(22, programs.run(out, PLACE, "--workload=sim.batch", "--pid=200", "200"));
        assertTrue(out[0], out[0].startsWith("gwlmplace: Unexpected arguments after the options.\n"));
        assertEquals(22, programs.run(out, PLACE, "--bogus"));
        assertTrue(out[0], out[0].startsWith("gwlmplace: Invalid option: --bogus\n"));
    }

    /** DataCacheMgr's main prints the history samples that the agent holds for the CMS. */
    @Test
    public void dataCacheDumpPrintsTheAgentsHistorySamples() throws Exception {
        File history = new File(programs.root, "history.dat");
        // history.dat only appears once the agent has written history samples, so the wait allows
        // up to 150 s.
        long end = System.currentTimeMillis() + 150000;
        while (!history.exists()) {
            assertTrue("no history.dat", System.currentTimeMillis() < end);
            Thread.sleep(1000);
        }
        String[] out = new String[1];
        assertEquals(0, programs.run(out, CACHE));
        // one averaged sample per workload: [workload policy SRD compartment] [from, to]
        Pattern sample = Pattern.compile("\\[\\d{3} \\d{3,4} \\d{3} \\d{3}\\] \\[[^,]+, [^\\]]+\\]\n");
        assertTrue(out[0], sample.matcher(out[0]).find());
        assertTrue(history.exists());
    }

    /**
     * Writes the text as UTF-8 under the root, replacing any file of that name, and returns its
     * path.
     */
    private static String write(String name, String text) throws Exception {
        File f = new File(programs.root, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }
}
