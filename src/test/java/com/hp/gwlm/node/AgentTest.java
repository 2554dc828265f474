package com.hp.gwlm.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.Programs;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.LicenseResult;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.MultiwayTreeVisitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The agent (com.hp.gwlm.node.Node) run as its users start it, on the simulator
 * described by gwlm-root/simulator.xml.
 */
public class AgentTest {

    private static final String NODE = "com.hp.gwlm.node.Node";
    private static final String CLI = "com.hp.gwlm.ui.cli.GwlmCli";

    private Programs programs;

    @Before
    public void setUp() throws Exception {
        programs = new Programs();
    }

    @After
    public void tearDown() throws Exception {
        programs.close();
    }

    /** The agent binds GWLMNodeManager, answers the licence and version checks, and stops cleanly. */
    @Test
    public void agentStartsChecksItsLicenceAndStops() throws Exception {
        java.lang.Process agent = programs.start(NODE);
        // The cast and calls below need the agent bound under SERVER_NAME on NODE_PORT.
        NodeMgr node = (NodeMgr) Programs.lookup(Programs.NODE_PORT, NodeMgr.SERVER_NAME);

        // the simulator's licence check (PlatformLTU), as the CLI's "gwlm license" asks it
        LicenseResult licence = node.checkLicense();
        assertTrue(licence.isValid());
        assertEquals("License is unrestricted", licence.getMsg());
        assertEquals(NodeMgr.CURRENT_VERSION, node.getVersion());

        // The log must then show the shutdown message and no SEVERE line, so the agent has to take
        // its orderly exit path.
        agent.destroy();
        // Bounded, so a hung shutdown fails the test instead of blocking it.
        assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
        String log = programs.agentLog();
        assertTrue(log, log.contains("The gWLM agent is shutting down."));
        assertTrue(log, !log.contains("SEVERE"));
    }

    /** Discovery through the agent answers with the containers of the simulator config. */
    @Test
    public void discoveryAnswersWithTheSimulatedContainers() throws Exception {
        programs.start(NODE);
        NodeMgr node = (NodeMgr) Programs.lookup(Programs.NODE_PORT, NodeMgr.SERVER_NAME);

        final List found = new ArrayList();
        node.discover().traverseBreadthFirst(new MultiwayTreeVisitor() {
            public boolean accept(MultiwayTree t) {
                ContainerDescriptor cd = (ContainerDescriptor) t.getUserObject();
                found.add(cd.getType() + " " + cd.getNativeId() + " in " + cd.getParentId()
                          + " @" + cd.getHostName() + ": " + Math.round(cd.getSize().get("CPU") * 100) / 100.0);
                return true;
            }
        });
        // Breadth-first order: the complex, then the OS, then its psets, then the FSS groups of
        // pset 0.
        assertEquals(Arrays.asList(new String[] {
            "complex simcomplex in null @localhost: 0.0",
            "os localhost in simcomplex @localhost: 4.0",
            "pset 0 in localhost @localhost: 2.0",
            "pset 1 in localhost @localhost: 1.0",
            "pset 2 in localhost @localhost: 1.0",
            // FSS groups share the default pset's 2 CPUs by their shares (10, 50, 50)
            "fss 0 in 0 @localhost: 0.18",
            "fss 1 in 0 @localhost: 1.0",
            "fss 2 in 0 @localhost: 1.0" }), found);
    }

    /**
     * The SRD spans 3 CPUs: 2 + 1. Both psets range from 1 to 2, so the expected end state is
     * default at 1 and pset 1 at 2, the sum staying 3.
     */
    static final String SRD_XML =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<dataCenter>\n"
        + "  <policyDefinition name=\"batch_owns_1_max_2\" type=\"OwnBorrow\">\n"
        + "    <cpu><minimum>1.0</minimum><maximum>2.0</maximum><own>1.0</own><target>75.0</target>\n"
        + "      <weight>1.0</weight><convergenceRate>0.0</convergenceRate></cpu>\n"
        + "    <priority>100</priority>\n"
        + "  </policyDefinition>\n"
        + "  <workloadDefinition name=\"sim.OTHER\">\n"
        + "    <hostname>localhost</hostname><type>other</type>\n"
        + "    <policyReference name=\"CPU_Utilization\"/>\n"
        + "  </workloadDefinition>\n"
        + "  <workloadDefinition name=\"sim.batch\">\n"
        + "    <policyReference name=\"batch_owns_1_max_2\"/>\n"
        + "  </workloadDefinition>\n"
        + "  <sharedResourceDomain name=\"sim.srd\">\n"
        + "    <mode>Managed</mode><interval>1</interval>\n"
        + "    <compartment id=\"-1\" type=\"pset\">\n"
        + "      <name>default</name><host>localhost</host><nativeId>0</nativeId><parentId>localhost</parentId>\n"
        + "      <cpu><minimum>1.0</minimum><maximum>2.0</maximum><size>2.0</size></cpu>\n"
        + "      <workloadReference name=\"sim.OTHER\"/>\n"
        + "    </compartment>\n"
        + "    <compartment id=\"-2\" type=\"pset\">\n"
        + "      <name>1</name><host>localhost</host><nativeId>1</nativeId><parentId>localhost</parentId>\n"
        + "      <cpu><minimum>1.0</minimum><maximum>2.0</maximum><size>1.0</size></cpu>\n"
        + "      <workloadReference name=\"sim.batch\"/>\n"
        + "    </compartment>\n"
        + "  </sharedResourceDomain>\n"
        + "</dataCenter>\n";

    /**
     * An SRD of two workloads deployed through the CMS runs on the agent: the default pset
     * (30% busy, CPU_Utilization) shrinks to its minimum, pset 1 (90% busy, owns 1 CPU) borrows
     * up to its maximum; the monitor sees it, a restarted agent restores it, the agent's other
     * calls answer, and undeploy stops it and sends the history to the CMS.
     */
    @Test
    public void deployedSrdSizesItsWorkloadsByPolicyAndLoad() throws Exception {
        String[] out = new String[1];
        // The storage must exist before the daemon starts.
        assertEquals(0, programs.run(out, "com.hp.gwlm.storage.StorageInitializer", "--create"));
        programs.start("com.hp.gwlm.cms.daemon.Daemon");
        // Used as the sign the CMS is up before the agent starts, so the agent can reach it.
        Programs.lookup(Programs.CMS_PORT, "GWLMHistoryManager");
        java.lang.Process agent = programs.start(NODE);
        // Import and deploy below talk to the agent, so it must be bound first.
        Programs.lookup(Programs.NODE_PORT, NodeMgr.SERVER_NAME);

        File srd = new File(programs.root, "srd.xml");
        Files.write(srd.toPath(), SRD_XML.getBytes(StandardCharsets.UTF_8));
        assertEquals(0, programs.run(out, CLI, "import", "--file=" + srd));
        // out[0] is the failure message, so a failed deploy shows the CLI's own output.
        assertEquals(out[0], 0, programs.run(out, CLI, "deploy", "--srd=sim.srd"));

        // the observers (gwlm monitor) see the sizes the arbiter gave and the simulator applied
        waitForMonitor("sim\\.OTHER\\s+1 CPU\\s+1 CPU\\s+30\\.0 %", "sim\\.batch\\s+2 CPU\\s+2 CPU\\s+90\\.0 %");

        // restarted, the agent gets the deployed SRD back from the CMS (GWLMDeployedConfigMgr)
        // and manages the simulator (which starts over from its config) again
        agent.destroy();
        assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
        programs.start(NODE);
        // Same expectations as before the restart: the simulator starts again from its config
        // sizes (default 2, pset 1 at 1), so these lines show the SRD was applied anew.
        waitForMonitor("sim\\.OTHER\\s+1 CPU\\s+1 CPU\\s+30\\.0 %", "sim\\.batch\\s+2 CPU\\s+2 CPU\\s+90\\.0 %");

        // the CMS pushed the cache properties on deploy
        String cache = new String(Files.readAllBytes(new File(programs.root, "cache.properties").toPath()),
                                  StandardCharsets.UTF_8);
        assertTrue(cache, cache.contains("pushed from the CMS") && cache.contains("com.hp.gwlm.node.samples=5"));

        // the agent's other calls: log level, flush of the data cache
        assertEquals(0, programs.run(out, CLI, "log", "--srd=sim.srd", "--level=FINE"));
        assertTrue(out[0], out[0].contains("Logging level set on host localhost."));
        assertEquals(0, programs.run(out, CLI, "history", "--flush"));
        assertTrue(out[0], out[0].contains("Flushed the cached data on host localhost."));
        // These samples appear only once the FINE level set above reaches the agent.
        waitFor("the agent's FINE samples", Pattern.compile("FINE SRD sim.srd, host localhost, container 1: "));

        assertEquals(out[0], 0, programs.run(out, CLI, "undeploy", "--srd=sim.srd"));
        waitFor("the SRD to stop", Pattern.compile("Management of SRD sim.srd stopped."));
        // count > 0 shows undeploy sent the history. A maximum entitlement of 2.0 is the size pset
        // 1 borrowed up to.
        Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + programs.dbName,
                                                    "postgres", "");
        try {
            ResultSet rs = db.createStatement().executeQuery(
                "SELECT count(*), max(cd_cpu_entitlement) FROM gwlm_data_samples");
            rs.next();
            assertTrue("history rows: " + rs.getLong(1), rs.getLong(1) > 0);
            assertEquals(2.0, rs.getDouble(2), 0.0);
        } finally {
            db.close();
        }
    }

    private void waitForMonitor(String wanted1, String wanted2) throws Exception {
        String[] out = new String[1];
        Pattern p1 = Pattern.compile(wanted1);
        Pattern p2 = Pattern.compile(wanted2);
        // Polls for up to 60 s.
        long end = System.currentTimeMillis() + 60000;
        // A do-while, so the monitor runs at least once even past the deadline. Each run of the
        // CLI is the only pause between tries.
        do {
            programs.run(out, CLI, "monitor", "--srd=sim.srd", "--count=1");
            if (p1.matcher(out[0]).find() && p2.matcher(out[0]).find()) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Fails with the last monitor output, to show what was seen instead.
        fail(out[0]);
    }

    private void waitFor(String what, Pattern p) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Scans the whole agent log each time, so a match written before this call also counts.
        while (!p.matcher(programs.agentLog()).find()) {
            if (System.currentTimeMillis() > end) {
                fail("waiting for " + what + ":\n" + programs.agentLog());
            }
            Thread.sleep(500);
        }
    }
}
