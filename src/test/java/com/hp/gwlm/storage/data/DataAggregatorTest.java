/*
 * Feeds a DataAggregator two descriptors of SRD 7, at times 1000 and 2000, each with two
 * containers, and checks the container and policy ids on the aggregated samples. Ids 1/23 and 12/3
 * both read "123" when joined without a separator, so the expected pair set shows they stay apart.
 */
package com.hp.gwlm.storage.data;

import static org.junit.Assert.assertEquals;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

/**
 * How an agent's DataCacheMgr turns an SRD's samples into history for the CMS:
 * one sample per container and the policy it runs under.
 */
public class DataAggregatorTest {

    /**
     * Builds a container whose policy map holds one replica of a Utilization policy, keyed by its
     * assigned id pdID. replicate is given the sample time and the values 50.0 and 1.0.
     */
    private static ContainerDescriptor container(long id, long pdID, long time) throws Exception {
        PolicyDescriptor pd = PDFactory.create("p" + pdID, "Utilization", "_Utilization_", new Integer(100),
            new BasicResource(1.0, 0.0), new BasicResource(0.0, 0.0), new BasicResource(0.0, 0.0),
            new BasicResource(4.0, 0.0), new BasicResource(1.0, 0.0), new BasicResource(75.0, 0.0));
        pd.assignID(pdID);
        TreeMap pds = new TreeMap();
        pds.put(new Long(pdID), pd.replicate(time, new BasicResource(50.0, 0.0), new BasicResource(1.0, 0.0)));
        return new ContainerDescriptor(new BasicResource(1.0, 0.0), new BasicResource(4.0, 0.0),
            new BasicResource(1.0, 0.0), new BasicResource(0.5, 0.0), id, "c" + id, "localhost", "pset",
            String.valueOf(id), time, "0", true, pds);
    }

    @Test
    public void containerAndPolicyIdsThatReadAlikeStayApart() throws Exception {
        DataAggregator aggregator = new DataAggregator(new SimpleAggregator());
        for (long time = 1000; time <= 2000; time += 1000) {
            aggregator.add(new ResourceDomainDescriptor(7, "srd", new ContainerDescriptor[] {
                container(1, 23, time), container(12, 3, time) }, time));
        }
        // The TreeSet drops the repeats from the two sample times and sorts the pairs, so its
        // toString is predictable.
        Set pairs = new TreeSet();
        SampleTransport[] samples = aggregator.aggregate();
        for (int i = 0; i < samples.length; i++) {
            pairs.add(samples[i].getCDID() + "/" + samples[i].getPDID());
        }
        assertEquals("[1/23, 12/3]", pairs.toString());
    }
}
