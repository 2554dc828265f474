/*
 * Checks the CPU request each policy's controller computes from a stub container. request() builds
 * a controller through ControllerFactory for a descriptor and a Measured stub, asks it once and
 * destroys it. Utilization and OwnBorrow policies are driven by the stub's size and utilization,
 * and a fixed policy ignores them. The custom policy reads a metric value placed in the
 * simulator's DataRendezvous under a temporary root set through system properties, which are put
 * back afterwards.
 */
package com.hp.gwlm.policy;

import static org.junit.Assert.assertEquals;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.container.ContainerMgr;
import com.hp.gwlm.controller.Controller;
import com.hp.gwlm.controller.ControllerFactory;
import com.hp.gwlm.platform.simulator.DataRendezvous;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/**
 * The requests that the workloads' policies make each interval from the load of their
 * container (Container.updateDescriptor asks its controllers), which the arbiter then serves.
 */
public class PolicyRulesTest {

    /** The container as its controllers see it: size, utilization, granularity. */
    private static class Measured implements ContainerMgr {
        /**
         * Set once in the constructor and never changed, so every request computed against one
         * Measured sees the same load.
         */
        BasicResource size;
        BasicResource utilization;
        /**
         * Counts sendClippedEvent calls, so a test can check that a request held at a bound was
         * reported.
         */
        int clipped = 0;

        Measured(double size, double utilization) {
            this.size = new BasicResource(size, 0.0);
            this.utilization = new BasicResource(utilization, 0.0);
        }
        public BasicResource getSize() { return size; }
        public BasicResource getUtilization() { return utilization; }
        public BasicResource getGranularity() { return new BasicResource(0.01, 0.0); }
        public void sendClippedEvent(PolicyDescriptor pd) { clipped++; }
        public ContainerDescriptor getLastContainerDescriptor() { return null; }
        /**
         * Resizing and adoption return false and leave size unchanged, since the tests only call
         * computeRequest.
         */
        public boolean reduceSize(Map sizes) { return false; }
        public boolean increaseSize(Map sizes) { return false; }
        public boolean adopt(long id, String nativeId) { return false; }
        public boolean isDefault() { return false; }
        public boolean runsIn(Workload w) { return false; }
        public void destruct() { }
    }

    private static double request(PolicyDescriptor pd, ContainerMgr container) throws Exception {
        Controller ctlr = ControllerFactory.create(pd, container);
        try {
            // Rounded to two decimals (0.79999 becomes 0.8) so callers can compare with a delta of
            // 0.0; destruct runs in finally even when a missing CPU entry makes the unboxing
            // throw.
            return Math.round(ctlr.computeRequest().get("CPU") * 100) / 100.0;
        } finally {
            ctlr.destruct();
        }
    }

    /**
     * Only min and max vary; the last argument, 75.0, is the target the expected requests below
     * are worked from.
     */
    private static PolicyDescriptor utilization(String type, double min, double max) throws Exception {
        return PDFactory.create("u", type, "_Utilization_", new Integer(100), new BasicResource(1.0, 0.0),
            new BasicResource(min, 0.0), new BasicResource(1.0, 0.0), new BasicResource(max, 0.0),
            new BasicResource(1.0, 0.0), new BasicResource(75.0, 0.0));
    }

    @Test
    public void utilizationPoliciesAskForTheSizeThatMeetsTheirTargetWithinMinAndMax() throws Exception {
        String[] types = { PDTypes.UTILIZATION, PDTypes.OWN_BORROW };
        for (int i = 0; i < types.length; i++) {
            // The expected values fit busy CPUs divided by the 0.75 target: 2.0 × 0.3 / 0.75 =
            // 0.8, 1.0 × 0.9 / 0.75 = 1.2, 1.0 × 0.03 / 0.75 = 0.04 raised to the 0.5 minimum, and
            // 1.4 × 0.9 / 0.75 = 1.68 cut to the 1.5 maximum.
            PolicyDescriptor pd = utilization(types[i], 0.5, 1.5);
            // below the 75% target: the size that would be 75% busy
            assertEquals(0.8, request(pd, new Measured(2.0, 0.3)), 0.0);
            // above it: grow by the excess over the target
            assertEquals(1.2, request(pd, new Measured(1.0, 0.9)), 0.0);
            // never below the minimum, never beyond the maximum (and the clipping is reported)
            assertEquals(0.5, request(pd, new Measured(1.0, 0.03)), 0.0);
            // Kept in a variable so its clipped counter can be read after the request.
            Measured busy = new Measured(1.4, 0.9);
            assertEquals(1.5, request(pd, busy), 0.0);
            assertEquals(1, busy.clipped);
        }
        // a fixed policy asks for its size whatever the load
        PolicyDescriptor fixed = PDFactory.create(new Object[] { "f", PDTypes.FIXED, new BasicResource(1.5, 0.0) });
        // Built through the Object[] form of PDFactory.create, given only a name, the type and the
        // size.
        assertEquals(1.5, request(fixed, new Measured(1.0, 1.0)), 0.0);
    }

    @Test
    public void customPoliciesFollowTheirMetricTowardsItsTarget() throws Exception {
        // Saved first so the finally block can restore whatever the JVM had, including no value at
        // all.
        String root = System.getProperty("com.hp.gwlm.root");
        String sim = System.getProperty("com.hp.gwlm.os.sim.enable");
        // A fresh directory is used as the gwlm root, so the metric path below is unique to this
        // run.
        File dir = Files.createTempDirectory("gwlm-root").toFile();
        System.setProperty("com.hp.gwlm.root", dir.getPath());
        System.setProperty("com.hp.gwlm.os.sim.enable", "on");
        try {
            // a response time: more CPUs bring it down (inverse), target 10, rate 0.5 CPU
            java.util.HashMap input = new java.util.HashMap();
            input.put("CPU", "resptime");
            java.util.HashMap inverse = new java.util.HashMap();
            inverse.put("CPU", PolicyDescriptor.INVERSE_PROPORTIONALITY);
            PolicyDescriptor pd = new CustomPD("c", PDTypes.CUSTOM, new Integer(100), new BasicResource(0.5, 0.0),
                new BasicResource(1.0, 0.0), new BasicResource(3.0, 0.0), new BasicResource(1.0, 0.0),
                new BasicResource(10.0, 0.0), new BasicResource(0.5, 0.0), input, inverse);

            // The controller keeps this one stub for both requests, so both start from a size of
            // 1.0.
            Measured container = new Measured(1.0, 0.5);
            Controller ctlr = ControllerFactory.create(pd, container);
            try {
                // the value a sender gave the metric's rendezvous (the simulator's DataRendezvous)
                String path = dir.getPath() + File.separator + "metric" + File.separator + "resptime";
                DataRendezvous.getInstance().setValue(path, 20.0);
                // The asserted requests fit the size plus the rate times the metric's relative
                // distance from its target: 1.0 + 0.5 × (20 − 10) / 10 = 1.5, and 1.0 + 0.5 × (5 −
                // 10) / 10 = 0.75.
                assertEquals(1.5, ctlr.computeRequest().get("CPU"), 1e-9);
                DataRendezvous.getInstance().setValue(path, 5.0);
                assertEquals(0.75, ctlr.computeRequest().get("CPU"), 1e-9);
            } finally {
                ctlr.destruct();
            }
        } finally {
            restore("com.hp.gwlm.root", root);
            restore("com.hp.gwlm.os.sim.enable", sim);
            delete(dir);
        }
    }

    /**
     * Depth first: children go before their directory, because File.delete fails on a non-empty
     * directory; listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }

    /**
     * System.setProperty rejects a null value, so a property that was unset beforehand is cleared
     * instead.
     */
    private static void restore(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }
}
