package com.hp.gwlm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.gwlm.Programs;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.container.Container;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An agent's container events, sent by its EventDispatcher to the CMS daemon's
 * GWLMEventHandlerMgr and on through HPSIMadaptor to HP SIM, whose stand-in
 * records them in the file -Dcom.hp.mx.events.log names; conf/event.properties
 * says which events go and with what severity.
 */
public class EventsToHpSimTest {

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
    public void agentContainerEventReachesHpSimAsTheSettingsSay() throws Exception {
        File hpsim = new File(programs.root, "hpsim-events.log");
        // Added before any start, so the daemon started later receives it.
        programs.options.add("-Dcom.hp.mx.events.log=" + hpsim);
        // The user enables "CPUs added" as MAJOR; "CPUs removed" stays disabled.
        File settings = new File(programs.root, "conf/event.properties");
        Properties events = new Properties();
        events.load(new StringReader(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8)));
        // The one-line check below depends on this: only the enabled "added" event may arrive, not
        // the "removed" one.
        assertEquals("disabled:INFORMATIONAL", events.getProperty("EV_CPU_REMOVED"));
        events.setProperty("EV_CPU_ADDED", "enabled:MAJOR");
        StringWriter text = new StringWriter();
        events.store(text, null);
        Files.write(settings.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // Appended, so the existing CMS settings stay.
        FileWriter cms = new FileWriter(new File(programs.root, "conf/gwlmcms.properties"), true);
        cms.write("com.hp.gwlm.util.Log.logLevel=INFO\n");
        cms.close();
        // The agent raises its events before the CMS is up: they wait in its queue.
        programs.start(Agent.class.getName(), "127.0.0.1");
        // Waits at most 120 × 0.5 s = 60 s.
        for (int i = 0; i < 120 && !programs.output(Agent.class.getName()).contains("events raised"); i++) {
            Thread.sleep(500);
        }
        assertEquals(0, programs.run(null, "com.hp.gwlm.storage.StorageInitializer", "--create"));
        programs.awaitDaemon(programs.start("com.hp.gwlm.cms.daemon.Daemon"));

        // the agent keeps running, as an agent does, while its dispatcher delivers
        for (int i = 0; i < 180 && !(hpsim.exists() && hpsim.length() > 0); i++) {
            Thread.sleep(500);
        }
        // An extra second, so a second line, if one were sent, would be there to fail the one-line
        // check.
        Thread.sleep(1000);
        String out = programs.output(Agent.class.getName());
        assertTrue(out, out.contains("events delivered") && hpsim.exists());
        List<String> lines = Files.readAllLines(hpsim.toPath(), StandardCharsets.UTF_8);
        assertEquals(lines.toString(), 1, lines.size());
        String[] f = lines.get(0).split("\t");
        assertTrue(f[1], f[1].endsWith(":50002"));
        assertEquals("gWLM MAJOR ACTIVE", f[3] + " " + f[4] + " " + f[5]);
        // 1.0 CPUs: the pset grew from 1 to 2. The shrink back is the disabled "removed" event.
        assertEquals("<sysLongDescription>Workload, Unknown, had 1.0 CPUs added.</sysLongDescription>", f[10]);
    }

    /**
     * Plays the agent: the CMS host set as a deploy sets it (ClusterMember), then
     * one of its containers, a simulated pset of 1 CPU, grows to 2 CPUs and back;
     * waits (at most 60 s) for its events to leave its queue, and keeps running.
     */
    public static class Agent {
        public static void main(String[] args) throws Exception {
            // Created with the CMS host before any container exists, so the events raised below go
            // through it.
            new EventDispatcher(args[0]);
            ContainerDescriptor cd = new ContainerDescriptor(new BasicResource(1, 0),
                new BasicResource(2, 0), new BasicResource(1, 0), 1, "events.pset", "localhost", "pset");
            Container container = new Container(cd, 15000, null);
            container.getLastContainerDescriptor();
            container.increaseSize(cpus(2));
            container.getLastContainerDescriptor();
            container.reduceSize(cpus(1));
            System.out.println("events raised");
            // At most 300 × 0.2 s = 60 s for the queue to empty.
            for (int i = 0; i < 300 && !EventDispatcher.isEmpty(); i++) {
                Thread.sleep(200);
            }
            System.out.println(EventDispatcher.isEmpty() ? "events delivered" : "events not delivered");
            // Keeps the process alive past the test's own waits (up to 60 s + 90 s + 1 s).
            Thread.sleep(120000);
        }

        private static Map cpus(double n) {
            Map sizes = new HashMap();
            // Keyed by 1, the ID given to the container's descriptor above.
            sizes.put(Long.valueOf(1), new BasicResource(n, 0));
            return sizes;
        }
    }
}
