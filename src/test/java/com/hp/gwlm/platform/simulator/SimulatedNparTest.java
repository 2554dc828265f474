/*
 * Checks that PlatformNpar reports the total and inactive CPU counts of a simulator scenario. The
 * test copies the bundled simulator.xml and adds an npar element after the complex element. It
 * points the Simulator config property at the copy and calls resetConfig before asking
 * PlatformNpar for the counts. The finally block puts the property back and resets again, so later
 * tests run against the earlier configuration.
 */
package com.hp.gwlm.platform.simulator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The simulator's nPartition as a TiCAP container reads it, through PlatformNpar.
 */
public class SimulatedNparTest {

    @Test
    public void reportsTheTotalAndInactiveCpusOfTheScenario() throws Exception {
        String xml = new String(Files.readAllBytes(new File("gwlm-root/simulator.xml").toPath()), StandardCharsets.UTF_8);
        File f = File.createTempFile("simulator", ".xml");
        // String.replace inserts the npar after every closing complex tag, and adds nothing if the
        // file has none. Its total of 8 and inactive count of 4 are the numbers asserted below.
        Files.write(f.toPath(), xml.replace("</complex>", "</complex><npar><id>0</id><name>npar0</name>"
            + "<cpumin>1</cpumin><cpumax>8</cpumax><cpus>4</cpus><total>8</total><inactive>4</inactive>"
            + "<icap>true</icap><ticap>true</ticap><ticap_seconds>3600</ticap_seconds></npar>").getBytes(StandardCharsets.UTF_8));
        String config = System.getProperty(Simulator.CONFIG);
        System.setProperty(Simulator.CONFIG, f.getPath());
        Simulator.resetConfig();
        try {
            assertEquals(8, PlatformNpar.getInstance().discoverTotalCpus());
            assertEquals(4, PlatformNpar.getInstance().discoverInactiveCpus());
        } finally {
            // System.setProperty throws NullPointerException on a null value, so a property that
            // was unset is cleared instead.
            if (config == null) System.clearProperty(Simulator.CONFIG); else System.setProperty(Simulator.CONFIG, config);
            Simulator.resetConfig();
            f.delete();
        }
    }
}
