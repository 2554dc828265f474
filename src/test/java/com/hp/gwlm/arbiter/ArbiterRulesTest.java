package com.hp.gwlm.arbiter;

import static org.junit.Assert.assertEquals;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.policy.PDFactory;

import java.util.TreeMap;

import org.junit.Test;

/**
 * The rules by which the arbiter divides an SRD's CPUs among its workloads' containers,
 * from the requests their policies made (as ResourceDomain.updateTick hands them on).
 */
public class ArbiterRulesTest {

    /**
     * One counter numbers both policies and groups, so no two share an ID. It is static, so IDs
     * keep growing across the tests in a run.
     */
    private static long ids = 1;

    /** A policy of the given type, with the request its controller made this interval. */
    private static PolicyDescriptor policy(String type, int priority, double min, double owned,
                                           double max, double request) throws Exception {
        // When owned is 0, the slot after max gets 1.0 instead, so that value is never zero.
        PolicyDescriptor pd = PDFactory.create("p" + ids, type, "_Utilization_", new Integer(priority),
            new BasicResource(1.0, 0.0), new BasicResource(min, 0.0), new BasicResource(owned, 0.0),
            new BasicResource(max, 0.0), new BasicResource(owned > 0 ? owned : 1.0, 0.0),
            new BasicResource(75.0, 0.0));
        pd.assignID(ids++);
        // The tests use what replicate returns, which carries this interval's request. pd only
        // serves to build it.
        return pd.replicate(0, new BasicResource(), new BasicResource(request, 0.0));
    }

    /** An FSS group (granularity 0.01 CPU) of 4 CPUs at most, holding one workload's policy. */
    private static ContainerDescriptor group(PolicyDescriptor pd) {
        TreeMap pds = new TreeMap();
        // Keyed by the policy's ID as a Long, so the group holds exactly this one policy.
        pds.put(new Long(pd.getID()), pd);
        long id = ids++;
        return new ContainerDescriptor(new BasicResource(0.01, 0.0), new BasicResource(4.0, 0.0),
            new BasicResource(1.0, 0.0), new BasicResource(), id, "g" + id, "localhost", "fss",
            String.valueOf(id), 0, "0", true, pds);
    }

    /** Arbitrates the SRD of the given size and returns each container's entitlement. */
    private static double[] arbitrate(double size, ContainerDescriptor[] cds) {
        // The entitlements are read back from cds afterwards, so the arbiter must leave its result
        // in the descriptors it was given.
        new HierarchicalArbiter(cds, null).allocateResources(cds, null, new BasicResource(size, 0.0));
        double[] got = new double[cds.length];
        for (int i = 0; i < cds.length; i++) {
            // Rounds to hundredths, the groups' granularity, so float noise compares equal: 2.4999
            // * 100 = 249.99, which rounds to 250 and gives 2.5.
            got[i] = Math.round(cds[i].getNextEntitlement().get("CPU") * 100) / 100.0;
        }
        return got;
    }

    private static void assertSizes(double[] expected, double[] got) {
        // Comparing the printed arrays is exact and shows both sides on failure. The rounding in
        // arbitrate is what makes an exact match workable.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(got));
    }

    /**
     * First case: the 0.2 request is raised to its minimum of 1.0, leaving 4 - 1 = 3.0 for the
     * other. Second case: the first is capped at 1.5, and the spare goes to the second, 4 - 1.5 =
     * 2.5.
     */
    @Test
    public void minimumAndMaximumBoundEachWorkload() throws Exception {
        // a request below the policy's minimum still gets the minimum, before other requests
        assertSizes(new double[] { 3.0, 1.0 }, arbitrate(4.0, new ContainerDescriptor[] {
            group(policy("Utilization", 100, 0.0, 0, 4.0, 4.0)),
            group(policy("Utilization", 100, 1.0, 0, 4.0, 0.2)) }));
        // CPUs left over go to the workloads up to their policies' maximum
        assertSizes(new double[] { 1.5, 2.5 }, arbitrate(4.0, new ContainerDescriptor[] {
            group(policy("Utilization", 100, 0.5, 0, 1.5, 1.0)),
            group(policy("Utilization", 100, 1.0, 0, 4.0, 0.2)) }));
        // a fixed policy gets its size whatever the other requests
        assertSizes(new double[] { 1.25, 2.75 }, arbitrate(4.0, new ContainerDescriptor[] {
            group(policy("Fixed", 100, 1.25, 0, 0, 0)),
            group(policy("Utilization", 100, 0.0, 0, 4.0, 4.0)) }));
    }

    /**
     * Second case: the first asks for its owned 2.0 and gets it in full, so the other gets only
     * 2.0 of its 3.5.
     */
    @Test
    public void ownersGetWhatTheyOwnAndLendWhatTheyDoNotUse() throws Exception {
        // the idle owner lends its unused CPUs to the busy one
        assertSizes(new double[] { 0.5, 3.5 }, arbitrate(4.0, new ContainerDescriptor[] {
            group(policy("OwnBorrow", 100, 0.5, 2.0, 4.0, 0.5)),
            group(policy("OwnBorrow", 100, 0.5, 2.0, 4.0, 3.5)) }));
        // when it needs them again it gets its owned CPUs back before the other borrows
        assertSizes(new double[] { 2.0, 2.0 }, arbitrate(4.0, new ContainerDescriptor[] {
            group(policy("OwnBorrow", 100, 0.5, 2.0, 4.0, 2.0)),
            group(policy("OwnBorrow", 100, 0.5, 2.0, 4.0, 3.5)) }));
    }

    @Test
    public void requestsBeyondTheHostAreServedByPriorityThenShared() throws Exception {
        // the higher priority (the lower number) is served first
        assertSizes(new double[] { 3.0, 1.0 }, arbitrate(4.0, new ContainerDescriptor[] {
            group(policy("Utilization", 1, 0.0, 0, 4.0, 3.0)),
            group(policy("Utilization", 2, 0.0, 0, 4.0, 3.0)) }));
        // at one priority the CPUs of the host are shared by weight, never exceeded
        assertSizes(new double[] { 2.0, 2.0 }, arbitrate(4.0, new ContainerDescriptor[] {
            group(policy("Utilization", 100, 0.0, 0, 4.0, 5.0)),
            group(policy("Utilization", 100, 0.0, 0, 4.0, 5.0)) }));
    }
}
