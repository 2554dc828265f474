/*
 * Checks that a SerializedAdapter hands out container ids that follow those already stored. The
 * test stores an SRD holding one container descriptor built with the value 7, then expects
 * uniqueCDID to return 8. com.hp.gwlm.root is pointed at a fresh temporary directory for the test,
 * and its earlier value is restored or cleared afterwards.
 */
package com.hp.gwlm.repository;

import static org.junit.Assert.assertEquals;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;

import java.nio.file.Files;

import org.junit.Test;

/**
 * The configuration kept in a serialized file (com.hp.gwlm.repository.type=File).
 */
public class SerializedConfigTest {

    @Test
    public void newContainerIdsFollowTheStoredOnes() throws Exception {
        String root = System.getProperty("com.hp.gwlm.root");
        // A new temporary directory keeps whatever the adapter writes apart from any real root and
        // from other runs.
        System.setProperty("com.hp.gwlm.root", Files.createTempDirectory("gwlm-root").toString());
        try {
            // an SRD that an earlier run of the program stored
            ResourceDomainDescriptor rdd = new ResourceDomainDescriptor(1, "host1.srd",
                ResourceDomainDescriptor.MANAGED_MODE, false, System.currentTimeMillis());
            // The 7 passed here is the stored value the assertion expects uniqueCDID to follow: 7
            // + 1 = 8.
            rdd.attachContainer(new ContainerDescriptor(new BasicResource(1, 0), new BasicResource(4, 0),
                new BasicResource(2, 0), 7, "web", "host1", "pset"));
            SerializedAdapter config = new SerializedAdapter();
            config.putDescriptor(rdd);
            assertEquals(8, config.uniqueCDID());
        } finally {
            // A property that was unset is cleared, since System.setProperty rejects a null value.
            if (root == null) System.clearProperty("com.hp.gwlm.root"); else System.setProperty("com.hp.gwlm.root", root);
        }
    }
}
