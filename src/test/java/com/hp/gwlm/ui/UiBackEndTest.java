package com.hp.gwlm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.Programs;
import com.hp.gwlm.cms.RealTimeCollection;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.repository.NodeMgrCollection;
import com.hp.gwlm.ui.configure.PolicyEditBuffer;
import com.hp.gwlm.ui.configure.SrdEditor;
import com.hp.gwlm.ui.configure.UiWorkload;
import com.hp.gwlm.ui.monitor.Monitor;
import com.hp.gwlm.ui.monitor.PolicyWorkloadsTM;
import com.hp.gwlm.ui.monitor.SessionMgr;
import com.hp.gwlm.ui.monitor.WorkloadRD;
import com.hp.gwlm.ui.reports.History;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.jfree.data.time.TimeSeries;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The back end of gWLM's pages in HP SIM (the ui packages), called in this JVM as HP SIM
 * calls them, against the CMS daemon and the agent on the simulator started once for all:
 * configure makes a policy and an SRD from discovery and deploys it, monitor follows that SRD
 * in real time, report reads its history once it is undeployed (in that order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UiBackEndTest {

    private static Programs programs;
    /** The managed system as HP SIM names it, and the names gWLM gives its SRD and workloads. */
    private static String host;
    /**
     * Set once in startCmsAndAgent and shared by the ordered tests.
     */
    private static String srd;
    private static String other;
    private static String pset1;
    private static String pset2;

    @BeforeClass
    public static void startCmsAndAgent() throws Exception {
        programs = new Programs();
        // the simulated host answers to this machine's name, as an agent's OS does
        host = InetAddress.getLocalHost().getCanonicalHostName();
        // Discovery looks the host up by this machine's canonical name, so the simulator's host is
        // renamed to match.
        File sim = new File(programs.root, "simulator.xml");
        String xml = new String(Files.readAllBytes(sim.toPath()), StandardCharsets.UTF_8);
        Files.write(sim.toPath(), xml.replace("<name>localhost</name>", "<name>" + host + "</name>")
                    .getBytes(StandardCharsets.UTF_8));
        // The SRD and workload names below are built from the short name the UI derives, as gWLM
        // names them.
        String shortName = UiUtils.getShortHostName(host);
        srd = shortName + ".srd";
        other = shortName + ".OTHER";
        pset1 = shortName + ".pset1";
        pset2 = shortName + ".pset2";

        assertEquals(0, programs.run(null, "com.hp.gwlm.storage.StorageInitializer", "--create"));
        programs.start("com.hp.gwlm.cms.daemon.Daemon");
        programs.start("com.hp.gwlm.node.Node");
        // Both servers are looked up before any test calls into the UI classes.
        Programs.lookup(Programs.CMS_PORT, "GWLMMonitoringMgr");
        Programs.lookup(Programs.NODE_PORT, "GWLMNodeManager");
        // The UI classes in this JVM read the root from this property. The RMI property makes
        // objects exported here announce 127.0.0.1.
        System.setProperty("com.hp.gwlm.root", programs.root.getPath());
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    @AfterClass
    public static void stop() throws Exception {
        System.clearProperty("com.hp.gwlm.root");
        System.clearProperty("java.rmi.server.hostname");
        programs.close();
    }

    /**
     * A policy from the policy page (a wrong one comes back as the page's HTML message); a new
     * SRD from the discovery of the host, one policy a workload, saved and so deployed; the
     * host, once managed, can't go in another SRD, nor can another SRD take the name.
     */
    @Test
    public void test1ConfigureMakesAPolicyAndDeploysAnSrdFromDiscovery() throws Exception {
        // Test names fix the order (NAME_ASCENDING). test2 and test3 use the SRD deployed here.
        PolicyEditBuffer policy = new PolicyEditBuffer();
        policy.setOwnBorrowPD("owns_1_max_2", 1.0, 1.0, 2.0);
        assertEquals(0, policy.save("ui-test"));
        PolicyEditBuffer wrong = new PolicyEditBuffer();
        // One save reports both rule violations; the HTML message carries each in its own span.
        wrong.setOwnBorrowPD("owns_3_max_2", 3.0, 1.0, 2.0);
        try {
            wrong.save("ui-test");
            fail("saved a policy whose minimum is above its maximum");
        } catch (GwlmUIException e) {
            String html = GwlmUIMsg.getHTMLMessage(e);
            assertTrue(html, html.contains("<span class='error-display-style'>The policy minimum must not be"
                                           + " greater than its maximum.</span><BR></BR>"));
            assertTrue(html, html.contains("<span class='error-display-style'>The minimum of an OwnBorrow"
                                           + " policy must not be greater than its owned value.</span><BR></BR>"));
        }
        // A refused policy is not stored.
        assertNull(ConfigMediator.getPD("owns_3_max_2"));

        SrdEditor editor = new SrdEditor(null);
        editor.augmentSrd(Collections.singletonList(host), true);
        assertEquals(srd, editor.getName());
        assertEquals("4", editor.getSrdSize());
        Vector rows = new Vector();
        for (Iterator it = editor.getUiWorkloads().iterator(); it.hasNext();) {
            UiWorkload w = (UiWorkload) it.next();
            rows.add(w.getName() + " " + w.getCompartmentType() + " " + w.getCompartmentSize());
            // The default workload gets CPU_Utilization; each pset gets the OwnBorrow policy.
            w.setPolicyName(w.isDefault() ? "CPU_Utilization" : "owns_1_max_2");
        }
        // Compared as a list, so the editor's workload order (OTHER, pset2, pset1) is part of the
        // check.
        assertEquals(Arrays.asList(new String[] {other + " pset 1 / 2 / 2", pset2 + " pset 1 / 1 / 2",
                                                 pset1 + " pset 1 / 1 / 2"}), rows);
        editor.setMode("Managed");
        // One-minute interval, so test2 and test3 see samples and history quickly.
        editor.setInterval(1);
        // Both checks throw GwlmException on a clash before anything is saved.
        editor.checkSRDName();
        editor.checkWkldNames();
        save(editor);
        // Saving a new SRD deploys it.
        assertTrue(ConfigMediator.getRDD(srd).isDeployed());
        assertEquals("owns_1_max_2", ConfigMediator.getWkld(pset1).getPolicyDescriptors()[0].getName());

        try {
            new SrdEditor(null).augmentSrd(Collections.singletonList(host), true);
            fail("a managed host went in a second SRD");
        } catch (GwlmException e) {
            // Either pset may be found managed first, hence [12].
            assertTrue(e.getMessage(), e.getMessage().matches("The pset \\([12]\\) on host .* is already managed\\."));
        }
        SrdEditor second = new SrdEditor(null);
        second.setName(srd);
        try {
            second.checkSRDName();
            fail("two SRDs of one name");
        } catch (GwlmException e) {
            assertEquals("An SRD named " + srd + " already exists.", e.getMessage());
        }
    }

    /**
     * The real-time pages: the workloads of the SRD with their policies and the last sample,
     * filtered by name; the workloads of a policy with their allocation (the arbiter gives
     * pset1, 90% busy, its maximum); the samples kept for the graphs.
     */
    @Test
    public void test2MonitorShowsTheSrdsWorkloadsInRealTime() throws Exception {
        ResourceDomainDescriptor rdd = ConfigMediator.getRDD(srd);
        RealTimeCollection samples = new RealTimeCollection();
        NodeMgrCollection agents = new NodeMgrCollection();
        agents.startMonitoring(rdd, samples);
        SessionMgr sessions = new SessionMgr();
        sessions.initiate(agents, samples);
        Monitor monitor = new Monitor();
        // pset1's workload ID, to read its samples from the real-time collection.
        long id = ConfigMediator.getWkld(pset1).getID();
        try {
            // refreshed until pset1 has its maximum and five samples (a graph, and history for the report)
            Set perPolicy;
            // Up to a minute. The loop ends on success or timeout, and the next assert tells
            // which.
            long end = System.currentTimeMillis() + 60000;
            do {
                Thread.sleep(1000);
                sessions.keepAlive();
                monitor.updatePolicyWorkloadsData(samples, "owns_1_max_2");
                perPolicy = rows(new PolicyWorkloadsTM(monitor.getPolicyWorkloadsData()));
            } while (!(perPolicy.contains(pset1 + " | 2 CPU | 2 CPU | 90.00% | Managed | " + host + " | pset | "
                                          + srd + " | ") && samples.getSampleCount(id) >= 5)
                     && System.currentTimeMillis() < end);
            // The exact set of this policy's workloads: pset2 at 20% keeps 1 CPU.
            assertEquals(new TreeSet(Arrays.asList(new String[] {
                pset1 + " | 2 CPU | 2 CPU | 90.00% | Managed | " + host + " | pset | " + srd + " | ",
                pset2 + " | 1 CPU | 1 CPU | 20.00% | Managed | " + host + " | pset | " + srd + " | " })), perPolicy);

            monitor.updateWorkloadData(samples);
            // Three workloads with no filter; the "PSET1" filter leaves only pset1.
            assertEquals(3, monitor.getWorkloadData("wkld", "", "false").size());
            Vector busy = monitor.getWorkloadData("wkld", "PSET1", "true");
            assertEquals(1, busy.size());
            WorkloadRD row = (WorkloadRD) busy.get(0);
            assertEquals(pset1 + " owns_1_max_2 " + host + " pset " + srd + " Managed 90.00% 90.00%",
                         row.getWkldName() + " " + row.getPolicyName() + " " + row.getHostname() + " "
                         + row.getType() + " " + row.getSRDName() + " " + row.getCntrlMode() + " "
                         + text(row.getCurUtil()) + " " + text(row.getCurAlloc()));

            TimeSeries allocation = samples.getCPUEntitlementData(id);
            // One allocation point per sample; the last one is pset1's 2 CPU.
            assertEquals(samples.getSampleCount(id), allocation.getItemCount());
            assertEquals(2.0, allocation.getValue(allocation.getItemCount() - 1).doubleValue(), 0.0);
        } finally {
            // Monitoring stops even when an assert fails, so test3 starts with no monitoring left
            // running.
            agents.stopMonitoring(samples);
        }
    }

    /**
     * Undeployed from its page, the SRD's agent sends its history: the report's tables (all
     * workloads, filtered; the policies of a workload and the workloads of a policy over time,
     * ended at the undeploy) and the graph data of a workload and of its policy.
     */
    @Test
    public void test3ReportShowsTheHistoryOfTheSrd() throws Exception {
        SrdEditor editor = new SrdEditor(ConfigMediator.getRDD(srd));
        // Undeploying makes the agent send the SRD's history, which the report reads below.
        editor.setState("Undeployed");
        save(editor);
        assertFalse(ConfigMediator.getRDD(srd).isDeployed());

        History history = new History();
        assertEquals(new TreeSet(Arrays.asList(new String[] {
            other + " | CPU_Utilization | " + host + " | pset | " + srd + " | ",
            pset1 + " | owns_1_max_2 | " + host + " | pset | " + srd + " | ",
            pset2 + " | owns_1_max_2 | " + host + " | pset | " + srd + " | " })),
            rows(history.getAllWkldTableModel("wkld", "", "false")));
        TableModel owns = history.getAllWkldTableModel("policy", "OWNS", "true");
        assertEquals(2, owns.getRowCount());
        // The two OwnBorrow rows come in no fixed order, so pick pset1's.
        int row = pset1.equals(history.getAllWkldName(0)) ? 0 : 1;
        assertEquals(pset1, history.getAllWkldName(row));
        String wkldId = history.getAllWkldId(row);
        String policyId = history.getAllWkldPolicyId(row);
        assertEquals("OwnBorrow", history.getAllWkldPolicyType(row));

        TableModel policies = history.getPolicyTableModel(wkldId);
        assertEquals(1, policies.getRowCount());
        assertEquals("owns_1_max_2 | OwnBorrow | " + srd, policies.getValueAt(0, 0) + " | "
                     + policies.getValueAt(0, 1) + " | " + policies.getValueAt(0, 2));
        // Undeployed, the policy's period has ended, so it is not "Current".
        assertFalse("Current".equals(policies.getValueAt(0, 4)));
        assertEquals(2, history.getWkldTableModel(policyId).getRowCount());
        int index = history.getPerWkldPolicyIndex(row);
        Date start = history.getPerWkldStartDate(wkldId, index);
        Date end = history.getPerWkldEndDate(wkldId, index);
        // The period ends at the undeploy, so it has an end date.
        assertNotNull(end);

        Vector graph;
        // History samples reach the CMS after the undeploy. The graph data is null until then, so
        // poll for up to a minute.
        long until = System.currentTimeMillis() + 60000;
        while ((graph = history.getWkldGraphData(wkldId, policyId, "" + start.getTime(), "" + end.getTime(),
                                                 "false")) == null && System.currentTimeMillis() < until) {
            Thread.sleep(1000);
        }
        assertNotNull("no history samples", graph);
        // Series 0 is the allocation and series 5 the utilization.
        TimeSeries allocation = (TimeSeries) graph.get(0);
        assertEquals("Allocation", allocation.getName());
        assertEquals(2.0, allocation.getValue(allocation.getItemCount() - 1).doubleValue(), 0.0);
        TimeSeries utilization = (TimeSeries) graph.get(5);
        assertEquals(90.0, utilization.getValue(utilization.getItemCount() - 1).doubleValue(), 0.01);
        Vector util = (Vector) history.getPolicyAffectData(wkldId, policyId, "" + start.getTime(),
                                                           "" + end.getTime(), "false").get("UTIL_DATA");
        assertEquals("Target Utilization", ((TimeSeries) util.get(1)).getName());
        assertEquals(75.0, ((TimeSeries) util.get(1)).getValue(0).doubleValue(), 0.0);
        assertEquals("Managed Mode", history.getModeText());
    }

    /** Saves as the page does; a failed save shows the editor's errors and warnings. */
    private static void save(SrdEditor editor) throws Exception {
        try {
            editor.save("ui-test");
        } catch (SrdEditor.SaveFailedException e) {
            // Fails with the editor's errors and warnings, which the exception alone wouldn't
            // show.
            fail("errors " + editor.getErrors() + ", warnings " + editor.getWarnings());
        }
    }

    /** The rows of a table as the page shows them (cells' HTML tags dropped), sorted. */
    private static Set rows(TableModel tm) {
        // A sorted set compares rows regardless of order; identical rows count once.
        Set rows = new TreeSet();
        for (int r = 0; r < tm.getRowCount(); r++) {
            StringBuffer sb = new StringBuffer();
            for (int c = 0; c < tm.getColumnCount(); c++) {
                // Every cell, the last one included, is followed by " | ", so the expected rows
                // end with "| ".
                sb.append(text(tm.getValueAt(r, c))).append(" | ");
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    private static String text(Object cell) {
        // Removes every tag, since [^>]* stops at the first '>'.
        return String.valueOf(cell).replaceAll("<[^>]*>", "");
    }
}
