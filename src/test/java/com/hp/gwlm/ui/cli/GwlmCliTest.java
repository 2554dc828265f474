/*
 * Drives the gwlm command line end to end. ok and fails run GwlmCli through Programs, check its
 * exit code (0 or 1) and return what it printed; each test compares that text with the expected
 * messages. Setup creates the database, starts the CMS daemon and then the agent, and imports
 * cli.srd, which all tests share. Tests that deploy it undeploy it in finally, and tests that
 * import their own items remove them with deleteAll. Asynchronous effects are awaited by polling:
 * waitForMonitor reruns a command, waitForAgentLog watches the agent's log, and the history test
 * queries the database through count.
 */
package com.hp.gwlm.ui.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.Programs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each sub-command of gwlm (GwlmCli) run as a user runs it, against the CMS daemon and
 * the agent (on the simulator of gwlm-root/simulator.xml), both started once for the class.
 * The configuration starts with cli.srd: the default pset (workload cli.other) and pset 1
 * (workload cli.batch, policy cli_owns_1); a test that deploys it undeploys it again.
 */
public class GwlmCliTest {

    /**
     * Class name of GwlmCli, the program Programs runs for every gwlm command in these tests.
     */
    private static final String CLI = "com.hp.gwlm.ui.cli.GwlmCli";

    /**
     * Shared by all tests: it holds the started daemon and agent, the root where files are
     * written, the database name and the option list the nested discover run extends.
     */
    private static Programs programs;

    /** cli.srd, or with another prefix an SRD that shares cli.other's default pset. */
    private static String config(String p) {
        // Only the "cli" prefix adds cli.other. Any other prefix gives a policy, a workload and an
        // SRD whose default pset refers to the cli.other defined by the setup's import. The two
        // psets are nativeIds 0 and 1 on localhost.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<dataCenter>\n"
            + "  <policyDefinition name=\"" + p + "_owns_1\" type=\"OwnBorrow\">\n"
            + "    <cpu><minimum>1.0</minimum><maximum>3.0</maximum><own>1.0</own></cpu>\n"
            + "  </policyDefinition>\n"
            + (p.equals("cli")
               ? "  <workloadDefinition name=\"cli.other\">\n"
                 + "    <hostname>localhost</hostname><type>other</type><policyReference name=\"CPU_Utilization\"/>\n"
                 + "  </workloadDefinition>\n"
               : "")
            + "  <workloadDefinition name=\"" + p + ".batch\"><policyReference name=\"" + p + "_owns_1\"/></workloadDefinition>\n"
            + "  <sharedResourceDomain name=\"" + p + ".srd\">\n"
            + "    <mode>Managed</mode><interval>1</interval>\n"
            + "    <compartment type=\"pset\">\n"
            + "      <name>default</name><host>localhost</host><nativeId>0</nativeId><parentId>localhost</parentId>\n"
            + "      <cpu><minimum>1.0</minimum><maximum>3.0</maximum><size>2.0</size></cpu>\n"
            + "      <workloadReference name=\"cli.other\"/>\n"
            + "    </compartment>\n"
            + "    <compartment type=\"pset\">\n"
            + "      <name>1</name><host>localhost</host><nativeId>1</nativeId><parentId>localhost</parentId>\n"
            + "      <cpu><minimum>1.0</minimum><maximum>3.0</maximum><size>1.0</size></cpu>\n"
            + "      <workloadReference name=\"" + p + ".batch\"/>\n"
            + "    </compartment>\n"
            + "  </sharedResourceDomain>\n"
            + "</dataCenter>\n";
    }

    @BeforeClass
    public static void startDaemonAndAgent() throws Exception {
        programs = new Programs();
        // The database is created before the daemon starts, and each Programs.lookup on a port
        // comes right after the start of the program that serves it.
        assertEquals(0, programs.run(null, "com.hp.gwlm.storage.StorageInitializer", "--create"));
        programs.start("com.hp.gwlm.cms.daemon.Daemon");
        Programs.lookup(Programs.CMS_PORT, "GWLMConfigurationManager");
        programs.start("com.hp.gwlm.node.Node");
        Programs.lookup(Programs.NODE_PORT, "GWLMNodeManager");
        // Imported once, so every test begins with cli.srd undeployed and its policy and workloads
        // in the repository.
        ok("import", "--file=" + file("cli.xml", config("cli")));
    }

    @AfterClass
    public static void stopDaemonAndAgent() throws Exception {
        // programs stays null when the setup fails in its constructor, and close is then skipped.
        if (programs != null) {
            programs.close();
        }
    }

    /** gwlm alone and an unknown command print the list of commands; each --help its own usage. */
    @Test
    public void usageAndHelp() throws Exception {
        // With no arguments gwlm exits with 1 and prints the list of commands.
        String out = fails();
        assertTrue(out, out.startsWith("Usage: gwlm <command> [--options]") && out.contains("  monitor     - "));
        out = fails("foo");
        assertTrue(out, out.startsWith("Unknown command: foo\nUsage: gwlm <command> [--options]"));
        String[] cmds = { "list", "discover", "import", "export", "deploy", "undeploy", "manage", "unmanage",
                          "delete", "rename", "monitor", "history", "license", "log" };
        // --help exits 0 for every command, each printing a usage that begins with that command's
        // name.
        for (int i = 0; i < cmds.length; i++) {
            out = ok(cmds[i], "--help");
            assertTrue(out, out.startsWith("Usage: " + cmds[i]));
        }
    }

    @Test
    public void listShowsThePoliciesWorkloadsAndSrds() throws Exception {
        // The full list holds at least the built-in CPU_Utilization policy and the imported items.
        // The filtered call shows the output order (policies, then workloads, then SRDs), and
        // deleteAll relies on that order.
        String out = ok("list");
        assertTrue(out, out.contains("Policy: name=CPU_Utilization type=Utilization\n")
                   && out.contains("Policy: name=cli_owns_1 type=OwnBorrow\n")
                   && out.contains("Workload: name=cli.batch\n") && out.contains("SRD: name=cli.srd deployed=false\n"));
        assertEquals("Policy: name=cli_owns_1 type=OwnBorrow\nWorkload: name=cli.batch\nSRD: name=cli.srd deployed=false\n",
                     ok("list", "--policy=cli_owns_1", "--workload=cli.batch", "--srd=cli.srd"));
        // A bare --workload limits the listing to workloads.
        out = ok("list", "--workload");
        assertTrue(out, out.contains("Workload: name=cli.other\n") && !out.contains("Policy:") && !out.contains("SRD:"));
    }

    @Test
    public void discoverPrintsTheContainersOrWritesThemAsXml() throws Exception {
        // Discovering localhost's psets names the SRD localhost.srd and lists the default pset
        // with its CPUs.
        String out = ok("discover", "--type=pset", "localhost");
        assertTrue(out, out.startsWith("SRD: localhost.srd") && out.contains("\n  pset: default\thost: localhost\tCPUs: "));

        File xml = new File(programs.root, "discovered.xml");
        // With --file the same text is printed, and the XML is written as well.
        assertEquals(out, ok("discover", "--type=pset", "--file=" + xml, "localhost"));
        String doc = read(xml);
        assertTrue(doc, doc.contains("<dataCenter>") && doc.contains("<sharedResourceDomain name=\"localhost.srd")
                   && doc.contains("type=\"pset\">") && doc.contains("<nativeId>0</nativeId>"));

        // the hierarchy option exists only when nested partitions are on
        assertTrue(fails("discover", "--nested", "--type=pset", "localhost").contains("unrecognized option '--nested'"));
        // Added to programs.options only for the one run and removed in finally, so later runs go
        // without nested partitions.
        String nested = "-Dcom.hp.gwlm.util.nestedpartitions=on";
        programs.options.add(nested);
        try {
            out = ok("discover", "--nested", "--type=pset", "localhost");
        } finally {
            programs.options.remove(nested);
        }
        assertTrue(out, out.startsWith("SRD: ") && out.contains("\n  pset: default\thost: localhost\tCPUs: "));
    }

    @Test
    public void importReadsTheDiscoveredXml() throws Exception {
        File xml = new File(programs.root, "fss.xml");
        String out = ok("discover", "--type=fss", "--file=" + xml, "localhost");
        // The discovered SRD's name is taken from the first output line, after "SRD: ".
        String srd = out.substring("SRD: ".length(), out.indexOf('\n'));
        try {
            ok("import", "--file=" + xml);
            assertTrue(ok("list", "--srd").contains("SRD: name=" + srd + " deployed=false\n"));

            // importing it again would replace the SRD: only with --clobber
            out = fails("import", "--file=" + xml);
            // A second import of the unchanged file is refused without --clobber; with --clobber
            // and --mute it succeeds.
            assertEquals("Shared Resource Domain \"" + srd + "\" was changed after it was exported; --clobber required\n", out);
            ok("import", "--clobber", "--mute", "--file=" + xml);
        } finally {
            // Removes every item whose name starts with localhost, which includes the SRD
            // discovered and imported here.
            deleteAll("localhost");
        }
    }

    @Test
    public void exportThenImportGivesTheSameConfiguration() throws Exception {
        // Exporting by name includes the referenced cli.other only as a workloadReference, without
        // its definition or its CPU_Utilization policy.
        String out = ok("export", "--policy=cli_owns_1", "--workload=cli.batch", "--srd=cli.srd");
        assertTrue(out, out.contains("<policyDefinition name=\"cli_owns_1\"") && out.contains("<own>1.0</own>")
                   && out.contains("<workloadDefinition name=\"cli.batch\"")
                   && out.contains("<policyReference name=\"cli_owns_1\"/>")
                   && out.contains("<sharedResourceDomain name=\"cli.srd\"")
                   && out.contains("<workloadReference name=\"cli.other\"/>")
                   && !out.contains("<workloadDefinition name=\"cli.other\"") && !out.contains("CPU_Utilization"));

        File first = new File(programs.root, "export1.xml");
        File second = new File(programs.root, "export2.xml");
        ok("export", "--all", "--file=" + first);
        ok("import", "--mute", "--file=" + first); // unchanged since the export: no --clobber needed
        ok("export", "--all", "--file=" + second);
        // the same, but for the time the SRDs were saved again
        String srdTime = "(<sharedResourceDomain name=\"[^\"]*\") time=\"\\d+\"";
        // The regex removes each SRD's time attribute, with group 1 keeping the element and its
        // name, before the two full exports are compared.
        assertEquals(read(first).replaceAll(srdTime, "$1"), read(second).replaceAll(srdTime, "$1"));
    }

    @Test
    public void deployStartsTheSrdOnItsAgentAndUndeployStopsIt() throws Exception {
        // Counts are taken first because other tests deploy cli.srd too and their lines stay in
        // the agent's log; the waits below need one more than the count.
        int started = agentLogCount("Management of SRD cli.srd started.");
        int stopped = agentLogCount("Management of SRD cli.srd stopped.");
        ok("deploy", "--srd=cli.srd");
        try {
            waitForAgentLog("Management of SRD cli.srd started.", started + 1);
            assertEquals("SRD: name=cli.srd deployed=true\n", ok("list", "--srd=cli.srd"));
            // Deploying an SRD that is already deployed fails.
            assertEquals("SRD cli.srd is already deployed.\n", fails("deploy", "--srd=cli.srd"));
        } finally {
            // Undeployed in finally so that a failed assertion doesn't leave cli.srd deployed for
            // the next test.
            ok("undeploy", "--srd=cli.srd");
        }
        waitForAgentLog("Management of SRD cli.srd stopped.", stopped + 1);
        assertEquals("SRD: name=cli.srd deployed=false\n", ok("list", "--srd=cli.srd"));
        // Undeploying it a second time fails as well.
        assertEquals("SRD cli.srd is not deployed.\n", fails("undeploy", "--srd=cli.srd"));

        // --force: marked deployed and undeployed whatever the agents answer
        assertEquals("", ok("deploy", "--srd=cli.srd", "--force", "--mute"));
        assertEquals("SRD: name=cli.srd deployed=true\n", ok("list", "--srd=cli.srd"));
        ok("undeploy", "--srd=cli.srd", "--force");
        assertEquals("SRD: name=cli.srd deployed=false\n", ok("list", "--srd=cli.srd"));
    }

    @Test
    public void manageAddsAWorkloadToTheDeployedSrdAndUnmanageTakesItOut() throws Exception {
        // Adds the workload cli.web, which refers to the Fixed_1_CPU policy by name only.
        ok("import", "--file=" + file("web.xml", "<dataCenter><workloadDefinition name=\"cli.web\">"
                                      + "<policyReference name=\"Fixed_1_CPU\"/></workloadDefinition></dataCenter>"));
        deploy();
        try {
            // manage puts cli.web into the deployed cli.srd on localhost's psets.
            assertEquals("Adding workload cli.web to SRD cli.srd.\n",
                         ok("manage", "--host=localhost", "--type=pset", "--workload=cli.web", "--mute"));
            assertTrue(ok("export", "--srd=cli.srd").contains("<workloadReference name=\"cli.web\"/>"));
            // redeployed: the agent gives it a pset of its own
            waitForMonitor(new String[] { "monitor", "--workload=cli.web", "--count=1" }, "cli\\.srd\\s+1 CPU\\s+1 CPU");

            assertEquals("Removing workload cli.web from SRD cli.srd.\n",
                         ok("unmanage", "--workload=cli.web", "--mute"));
            assertFalse(ok("export", "--srd=cli.srd").contains("cli.web"));
            // Once cli.web is out of the SRD, monitoring it fails.
            assertEquals("Workload cli.web is not in any deployed SRD.\n",
                         fails("monitor", "--workload=cli.web", "--count=1"));
        } finally {
            undeploy();
        }
    }

    @Test
    public void monitorShowsTheAgentsSamples() throws Exception {
        deploy();
        try {
            // Waits until a single monitor run shows both workloads with their allocations and
            // utilizations, since the first samples may arrive some time after the deploy.
            String out = waitForMonitor(new String[] { "monitor", "--srd=cli.srd", "--count=1" },
                                        "cli\\.other\\s+\\d CPU\\s+\\d CPU\\s+\\d+\\.\\d %",
                                        "cli\\.batch\\s+\\d CPU\\s+\\d CPU\\s+\\d+\\.\\d %");
            assertTrue(out, out.contains("Shared Resource Domain: cli.srd\n") && out.contains("Totals  "));
            out = ok("monitor", "--srd=cli.srd", "--view=policy", "--count=1");
            // The policy view of the SRD and the --policy view below both show cli.batch under
            // cli_owns_1 at 75.00 %.
            assertTrue(out, Pattern.compile("cli_owns_1\\s+cli\\.batch\\s+75\\.00 %").matcher(out).find());
            out = ok("monitor", "--workload=cli.batch", "--count=1");
            assertTrue(out, out.contains("Workload: cli.batch\n") && Pattern.compile("cli\\.srd\\s+\\d CPU").matcher(out).find());
            out = ok("monitor", "--policy=cli_owns_1", "--count=1");
            assertTrue(out, out.contains("Policy: cli_owns_1\n") && Pattern.compile("cli\\.srd\\s+cli\\.batch\\s+75\\.00 %").matcher(out).find());
            out = ok("monitor", "--srd", "--count=2");
            // split with limit -1 keeps trailing pieces, so the piece count minus one is how often
            // the header appears: once per report, twice with --count=2.
            assertEquals(out, 2, out.split("Number of shared resource domains: 1\n", -1).length - 1);
        } finally {
            undeploy();
        }
    }

    @Test
    public void historyFlushesTheAgentsDataAndTruncates() throws Exception {
        deploy();
        try {
            // Waits for a sample of cli.batch first, so the agent has cached data to flush.
            waitForMonitor(new String[] { "monitor", "--srd=cli.srd", "--count=1" }, "cli\\.batch\\s+\\d CPU");
            assertEquals("Flushed the cached data on host localhost.\n", ok("history", "--flush"));
            assertEquals("Flushed the cached data on host localhost.\n", ok("history", "--flush=cli.srd"));
        } finally {
            undeploy();
        }
        // the undeployed agent sent the rest of its samples
        long end = System.currentTimeMillis() + 60000;
        // Polls every 500 ms, for up to 60 seconds, for the samples the agent sends after the
        // undeploy.
        while (count("SELECT count(*) FROM gwlm_data_samples") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertTrue(count("SELECT count(*) FROM gwlm_data_samples") > 0);
        // More than one configuration update is recorded at this point, which gives meaning to the
        // later check that only the current one remains.
        assertTrue(count("SELECT count(DISTINCT config_update) FROM gwlm_config_assoc") > 1);

        // a day past the month's end is refused, not rolled over into the next month
        String mistyped = new SimpleDateFormat("yyyy/MM/").format(new Date()) + "45";
        // Day 45 of the current month is refused, and the sample count stays above zero, so
        // nothing was truncated.
        assertEquals("Invalid date: " + mistyped + ". Use the form CCYY/MM/DD.\n", fails("history", "--truncate=" + mistyped));
        assertTrue(count("SELECT count(*) FROM gwlm_data_samples") > 0);
        // 86400000 ms is one day, so truncating up to tomorrow removes every sample taken so far.
        String tomorrow = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals("", ok("history", "--truncate=" + tomorrow));
        assertEquals(0, count("SELECT count(*) FROM gwlm_data_samples"));
        // of the configuration history only the current one is left
        assertEquals(1, count("SELECT count(DISTINCT config_update) FROM gwlm_config_assoc"));
        // The SRD itself survives the truncation.
        assertEquals("SRD: name=cli.srd deployed=false\n", ok("list", "--srd=cli.srd"));
        // Dashes in place of slashes are refused as a wrong form.
        assertEquals("Invalid date: 2006-01-01. Use the form CCYY/MM/DD.\n", fails("history", "--truncate=2006-01-01"));
    }

    @Test
    public void licenseShowsTheAgentsLicenceCheck() throws Exception {
        // Before any deploy, the command fails because there is no host to check.
        assertEquals("No hosts were found to check licenses on.\n", fails("license"));
        deploy();
        try {
            String out = ok("license");
            assertTrue(out, out.startsWith("SRD              Host      Status License\n")
                       && out.contains("\ncli.srd          localhost NORMAL License is unrestricted\n"));
        } finally {
            undeploy();
        }
    }

    @Test
    public void logSetsTheAgentsLogLevel() throws Exception {
        deploy();
        try {
            // The FINE level set on cli.srd's agent shows in the agent's log as a FINE line about
            // the SRD's containers.
            assertEquals("Logging level set on host localhost.\n", ok("log", "--srd=cli.srd", "--level=FINE"));
            waitForAgentLog(" FINE SRD cli.srd, host localhost, container ", 1);
            // without --srd: on the agents of every SRD
            String out = ok("log", "--level=INFO");
            // Every output line must be the confirmation, repeated once for each host reached.
            assertTrue(out, out.matches("(Logging level set on host localhost.\n)+"));
        } finally {
            undeploy();
        }
    }

    @Test
    public void renameRenamesAPolicyAWorkloadAndAnSrd() throws Exception {
        // Imports the ren policy, workload and SRD; deleteAll in finally removes every item whose
        // name starts with ren, under its old name or its new one.
        ok("import", "--file=" + file("ren.xml", config("ren")));
        try {
            // Each successful rename prints nothing.
            assertEquals("", ok("rename", "--policy", "ren_owns_1", "ren_owns_2"));
            assertEquals("", ok("rename", "--workload", "ren.batch", "ren.batch2"));
            assertEquals("", ok("rename", "--srd", "ren.srd", "ren.srd2"));
            String out = ok("export", "--srd=ren.srd2", "--workload=ren.batch2");
            // The export shows that the references were renamed along with the items they point
            // to.
            assertTrue(out, out.contains("<workloadDefinition name=\"ren.batch2\"") && out.contains("<policyReference name=\"ren_owns_2\"/>")
                       && out.contains("<sharedResourceDomain name=\"ren.srd2\"") && out.contains("<workloadReference name=\"ren.batch2\"/>"));
            out = ok("list");
            // The newline and the space after the old names keep the new names ren.batch2 and
            // ren.srd2 from matching.
            assertTrue(out, out.indexOf("ren_owns_1") < 0 && out.indexOf("ren.batch\n") < 0 && out.indexOf("ren.srd ") < 0);
        } finally {
            deleteAll("ren");
        }
    }

    @Test
    public void deleteDeletesWhatNothingUses() throws Exception {
        ok("import", "--file=" + file("del.xml", config("del")));
        try {
            // del.batch uses the policy, so this delete reports an error and zero deletions yet
            // exits with 0. Deleting the SRD, then the workload, then the policy succeeds.
            assertEquals("Error: Policy del_owns_1 is used by one or more workloads and cannot be deleted.\n0 policies deleted.\n",
                         ok("delete", "--policy=del_owns_1"));
            assertEquals("1 of 1 SRDs deleted.\n", ok("delete", "--srd=del.srd"));
            assertEquals("1 of 1 workloads deleted.\n", ok("delete", "--workload=del.batch"));
            assertEquals("1 of 1 policies deleted.\n", ok("delete", "--policy=del_owns_1"));
            // No name containing del is left in the list.
            assertTrue(ok("list").indexOf("del") < 0);
        } finally {
            deleteAll("del");
        }
    }

    /** Unknown names, missing options and names that exist already. */
    @Test
    public void errorPaths() throws Exception {
        // Names that don't exist give a not-found message and exit code 1 from each command that
        // takes them.
        assertEquals("SRD nope was not found.\n", fails("deploy", "--srd=nope"));
        assertEquals("SRD nope was not found.\n", fails("undeploy", "--srd=nope"));
        assertEquals("SRD nope was not found.\n", fails("history", "--flush=nope"));
        assertEquals("Policy nope was not found.\n", fails("monitor", "--policy=nope", "--count=1"));
        assertEquals("Workload nope was not found.\nNothing to export: no policy, workload or SRD matches the names given.\n",
                     fails("export", "--workload=nope"));
        assertEquals("Workload nope was not found.\nNothing was deleted.\n", fails("delete", "--workload=nope"));
        assertEquals("Unable to manage the pset for workload nope on host localhost.\nNo workload named nope was found.\n",
                     fails("manage", "--host=localhost", "--type=pset", "--workload=nope"));
        assertEquals("No workload named nope was found.\n", fails("unmanage", "--workload=nope"));
        assertEquals("Unknown host: nope.invalid\n", fails("discover", "nope.invalid"));
        assertEquals("Unable to read the file " + new File(programs.root, "nope.xml") + ".\n",
                     fails("import", "--file=" + new File(programs.root, "nope.xml")));

        // Each command run without its required options fails with a usage that starts with the
        // command's name.
        String[][] missing = { { "deploy" }, { "undeploy" }, { "export" }, { "unmanage" }, { "delete" }, { "history" },
                               { "discover" }, { "manage", "--host=localhost", "--workload=cli.batch" },
                               { "rename", "--workload", "cli.batch" } };
        for (int i = 0; i < missing.length; i++) {
            String out = fails(missing[i]);
            assertTrue(out, out.startsWith("Usage: " + missing[i][0] + " "));
        }

        // Rewrites cli.xml with the same text; importing it while cli.srd exists needs --clobber.
        assertEquals("Shared Resource Domain \"cli.srd\" already exists; --clobber required\n",
                     fails("import", "--file=" + file("cli.xml", config("cli"))));
        // Renaming onto a name already in use prints an error but exits with 0.
        assertEquals("The name cli.other is already in use.\n", ok("rename", "--workload", "cli.batch", "cli.other"));
        // cli.batch is already in cli.srd, so manage refuses it.
        assertEquals("Unable to manage the pset for workload cli.batch on host localhost.\n"
                     + "Workload cli.batch is already managed in SRD cli.srd.\n",
                     fails("manage", "--host=localhost", "--type=pset", "--workload=cli.batch"));
    }

    /** Deletes, whatever the outcome, the SRDs, workloads and policies whose names start with the prefix. */
    private static void deleteAll(String prefix) throws Exception {
        // The list's lines are walked from last to first, so SRDs come before workloads and
        // workloads before policies, the order in which the delete test shows deletion succeeds.
        // All of them go into one delete command.
        String[] lines = ok("list").split("\n");
        List args = new ArrayList();
        args.add("delete");
        for (int i = lines.length - 1; i >= 0; i--) {
            // A line such as "Workload: name=cli.batch" splits into the kind, lowercased to become
            // the option name, and the rest, whose first word is the item's name.
            String[] kind = lines[i].split(": name=");
            if (kind.length == 2 && kind[1].startsWith(prefix)) {
                args.add("--" + kind[0].toLowerCase() + "=" + kind[1].split(" ")[0]);
            }
        }
        // Runs delete only when something matched, because delete with no options fails with a
        // usage; the exit code is ignored.
        if (args.size() > 1) {
            programs.run(null, CLI, (String[]) args.toArray(new String[args.size()]));
        }
    }

    /**
     * ok still requires exit code 0; --mute only quiets the output.
     */
    private static void deploy() throws Exception {
        ok("deploy", "--srd=cli.srd", "--mute");
    }

    private static void undeploy() throws Exception {
        ok("undeploy", "--srd=cli.srd");
    }

    /** Runs gwlm with the arguments; it must succeed. Returns its output. */
    private static String ok(String... args) throws Exception {
        // The one-element array receives what the program printed. It is also the assertion's
        // message, so a failure shows the output.
        String[] out = new String[1];
        int rc = programs.run(out, CLI, args);
        assertEquals(out[0], 0, rc);
        return out[0];
    }

    /** Runs gwlm with the arguments; it must fail. Returns its output. */
    private static String fails(String... args) throws Exception {
        String[] out = new String[1];
        int rc = programs.run(out, CLI, args);
        // The exit code must be exactly 1; any other code fails the test.
        assertEquals(out[0], 1, rc);
        return out[0];
    }

    /**
     * Reruns the command until one output matches every pattern, or until 60 seconds pass. The
     * exit code is ignored, so runs made before the agent is ready only delay the test. fail
     * throws, so the final return is never reached.
     */
    private static String waitForMonitor(String[] args, String... wanted) throws Exception {
        String[] out = new String[1];
        long end = System.currentTimeMillis() + 60000;
        do {
            programs.run(out, CLI, args);
            boolean all = true;
            for (int i = 0; i < wanted.length; i++) {
                all &= Pattern.compile(wanted[i]).matcher(out[0]).find();
            }
            if (all) {
                return out[0];
            }
        } while (System.currentTimeMillis() < end);
        fail(out[0]);
        return null;
    }

    private static File file(String name, String text) throws Exception {
        // Written under the root, replacing any earlier file of that name, and returned for use in
        // a --file option.
        File f = new File(programs.root, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static long count(String sql) throws Exception {
        // Opens a connection on each call and reads the single value of a count query.
        Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + programs.dbName, "postgres", "");
        try {
            ResultSet rs = db.createStatement().executeQuery(sql);
            rs.next();
            return rs.getLong(1);
        } finally {
            db.close();
        }
    }

    /** How often the text is in the agent's log (every program opens gwlmagent.log*). */
    private static int agentLogCount(String text) throws Exception {
        // Pattern.quote makes the dots in the text literal, and the -1 limit keeps trailing empty
        // pieces, so an occurrence at the very end is counted. For example, a log "a X b X" splits
        // into three pieces, which is two occurrences.
        return programs.agentLog().split(Pattern.quote(text), -1).length - 1;
    }

    /**
     * Checks every 300 ms and fails after 60 seconds. times is a total count, so callers pass the
     * count seen before plus one.
     */
    private static void waitForAgentLog(String text, int times) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (agentLogCount(text) < times) {
            if (System.currentTimeMillis() > end) {
                fail("waiting for the agent to log " + times + " times: " + text);
            }
            Thread.sleep(300);
        }
    }
}
