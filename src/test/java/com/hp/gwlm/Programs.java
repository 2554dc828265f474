package com.hp.gwlm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Test support: runs gWLM's programs as their users start them, each in its own JVM,
 * on a copy of the settings folder gwlm-root/ that points at a database of its own
 * (on this machine's PostgreSQL) and at test ports on loopback.
 */
public final class Programs {

    /**
     * Overridable with -Dgwlm.test.cms.port and -Dgwlm.test.node.port, so several runs on one
     * machine can avoid each other's ports.
     */
    public static final int CMS_PORT = Integer.getInteger("gwlm.test.cms.port", 19618).intValue();
    public static final int NODE_PORT = Integer.getInteger("gwlm.test.node.port", 19617).intValue();

    /** The settings folder of this run (com.hp.gwlm.root). */
    public final File root;
    /** The gWLM database of this run. */
    public final String dbName;
    /**
     * Every process from start() is kept here so that close() can stop it.
     */
    private final List<Process> started = new ArrayList<Process>();
    /** More JVM options for the programs of this run (e.g. a stand-in's -D settings). */
    public final List<String> options = new ArrayList<String>();

    public Programs() throws IOException {
        // A per-run name keeps concurrent runs in separate databases. It holds only letters,
        // digits and underscores, so it needs no quoting in the DROP statement.
        dbName = "gwlm_test_" + Long.toHexString(System.nanoTime());
        root = Files.createTempDirectory("gwlm-root").toFile();
        // Run-time files left in gwlm-root are skipped, so each run starts from clean settings.
        copy(new File("gwlm-root").toPath(), root.toPath());
        // gwlmcms.properties must exist in the copy; otherwise this throws FileNotFoundException.
        Properties cms = load("conf/gwlmcms.properties");
        cms.setProperty("com.hp.gwlm.cms.port", String.valueOf(CMS_PORT));
        cms.setProperty("com.hp.gwlm.storage.db.gwlm.url", "jdbc:postgresql://127.0.0.1:5432/" + dbName);
        cms.setProperty("com.hp.gwlm.storage.db.gwlm.name", dbName);
        store(cms, "conf/gwlmcms.properties");
        // The agent file is optional and is rewritten only when the copy contains it.
        File agent = new File(root, "conf/gwlmagent.properties");
        if (agent.exists()) {
            Properties p = load("conf/gwlmagent.properties");
            p.setProperty("com.hp.gwlm.cms.port", String.valueOf(CMS_PORT));
            p.setProperty("com.hp.gwlm.node.port", String.valueOf(NODE_PORT));
            store(p, "conf/gwlmagent.properties");
        }
    }

    /** The JVM options that point a program at this run's settings and the simulator. */
    public List<String> jvmOptions() {
        List<String> opts = new ArrayList<String>();
        opts.add("-Dcom.hp.gwlm.root=" + root);
        opts.add("-Dcom.hp.gwlm.os.sim.enable=on");
        opts.add("-Dcom.hp.gwlm.os.sim.config=" + new File(root, "simulator.xml"));
        opts.add("-Djava.rmi.server.hostname=127.0.0.1");
        opts.addAll(options);
        return opts;
    }

    /** Starts a program's main in the background; its output goes to root/<name>.out. */
    public Process start(String mainClass, String... args) throws IOException {
        // Named after the simple class name, so two programs with the same simple name share one
        // file. Output is appended, so a restart keeps the earlier output.
        File out = new File(root, mainClass.substring(mainClass.lastIndexOf('.') + 1) + ".out");
        Process p = builder(mainClass, args).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(out)).start();
        started.add(p);
        return p;
    }

    /** Runs a program's main to its end; returns its exit code, its output in output[0]. */
    public int run(String[] output, String mainClass, String... args) throws Exception {
        Process p = builder(mainClass, args).redirectErrorStream(true).start();
        // Output is read before waiting so that a full pipe cannot block the child. This returns
        // only when the child closes its output, so the timeout counts from then.
        byte[] bytes = p.getInputStream().readAllBytes();
        if (!p.waitFor(300, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException(mainClass + " did not end");
        }
        if (output != null) {
            output[0] = new String(bytes, StandardCharsets.UTF_8);
        }
        return p.exitValue();
    }

    /** The output so far of a program started with start(). */
    public String output(String mainClass) throws IOException {
        File out = new File(root, mainClass.substring(mainClass.lastIndexOf('.') + 1) + ".out");
        return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Stops the started programs (as a kill would: their shutdown hooks run) and drops the database. */
    public void close() throws Exception {
        for (Process p : started) {
            // destroy asks for normal termination, so shutdown hooks run; a program still alive
            // after 60 seconds is killed.
            p.destroy();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
            }
        }
        // A database cannot be dropped over a connection to itself, so this connects to the
        // postgres database instead.
        Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
        try {
            Statement s = c.createStatement();
            // FORCE ends any sessions still open on the test database so the drop does not fail.
            s.execute("DROP DATABASE IF EXISTS " + dbName + " WITH (FORCE)");
        } finally {
            c.close();
        }
    }

    /** Waits for a daemon started with start() to log that it bound its last manager. */
    public void awaitDaemon(Process daemon) throws Exception {
        File log = new File(root, "gwlmcmsd.log.0");
        // Polls every 500 ms, 120 times, for about 60 seconds in all, and fails early if the
        // daemon exits.
        for (int i = 0; i < 120; i++) {
            if (!daemon.isAlive()) {
                throw new IllegalStateException("the daemon stopped");
            }
            // That message is taken as the sign that the daemon has bound all its managers.
            if (log.exists() && new String(Files.readAllBytes(log.toPath())).contains("Event handler registered")) {
                return;
            }
            Thread.sleep(500);
        }
        throw new IllegalStateException("the daemon did not register its managers");
    }

    /** Looks up a name in the registry on the port, waiting until it is bound. */
    public static Object lookup(int port, String name) throws Exception {
        // Retries every 300 ms for up to 60 seconds, then rethrows the last failure.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return java.rmi.registry.LocateRegistry.getRegistry("127.0.0.1", port).lookup(name);
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
    }

    /** The agent's log (every program opens gwlmagent.log*, so it may be in gwlmagent.log.0.N). */
    public String agentLog() throws IOException {
        StringBuffer log = new StringBuffer();
        // Files are joined in listFiles order, which is unspecified, so log lines from different
        // files may not be in time order.
        File[] files = root.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Lock files are left out; only the log text is joined.
            if (files[i].getName().startsWith("gwlmagent.log") && !files[i].getName().endsWith(".lck")) {
                log.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
            }
        }
        return log.toString();
    }

    private ProcessBuilder builder(String mainClass, String... args) {
        List<String> cmd = new ArrayList<String>();
        // Uses the same JVM and class path as the test itself.
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.addAll(jvmOptions());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd);
    }

    private Properties load(String name) throws IOException {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(new File(root, name));
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    private void store(Properties p, String name) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(root, name));
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }

    /**
     * Matched against the whole relative path. Logs and lock files are skipped only at the top
     * level; metric is skipped together with everything under it.
     */
    private static final java.util.regex.Pattern RUN_TIME_FILES = java.util.regex.Pattern.compile(
        "[^/]*\\.log.*|[^/]*\\.lck|deployed\\.config|respar\\.map|history\\.dat|realtime\\.dat|metric(/.*)?");

    private static void copy(Path from, Path to) throws IOException {
        // The walk visits each directory before its contents, so directories exist before their
        // files are copied. The root's empty relative path resolves to the target itself.
        for (Path src : (Iterable<Path>) Files.walk(from)::iterator) {
            // Resolving the path's string form lets the source and target be on different file
            // systems.
            Path dst = to.resolve(from.relativize(src).toString());
            if (RUN_TIME_FILES.matcher(from.relativize(src).toString()).matches()) {
                continue; // left by programs run on gwlm-root itself (as in .gitignore)
            }
            if (Files.isDirectory(src)) {
                Files.createDirectories(dst);
            } else {
                // Overwrites any file already in the target.
                Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
