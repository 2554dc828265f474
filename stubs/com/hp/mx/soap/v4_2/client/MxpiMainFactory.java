/*
 * Stand-in for HP Systems Insight Manager's class
 * com.hp.mx.soap.v4_2.client.MxpiMainFactory.
 * This is not HP's code: HP SIM is a host program that is not available, so
 * this plain stand-in offers only what gWLM's event adaptor calls.
 */
package com.hp.mx.soap.v4_2.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Makes HP SIM SOAP clients.  In this stand-in the client does not talk to
 * an HP SIM server: it accepts the logon and records every event it is
 * given by appending one line per event to the file named by the
 * system property <code>com.hp.mx.events.log</code> (default
 * <code>&lt;java.io.tmpdir&gt;/hpsim-events.log</code>).
 * <p>
 * A line holds, separated by tabs: the time, the HP SIM host:port the client
 * was made for, the node, type, severity, state, then each extended data
 * item.  Tabs, newlines and backslashes in the fields are written as
 * \t, \n, \r and \\.
 */
public class MxpiMainFactory {

    /** System property naming the event log file. */
    public static final String EVENT_LOG_PROPERTY = "com.hp.mx.events.log";

    private MxpiMainFactory() {
    }

    /**
     * Makes a client for the HP SIM server at host:port.
     *
     * @param options first argument of the HP SIM call (gWLM gives 0);
     *                kept, without effect in this stand-in
     * @param host    the HP SIM host
     * @param port    the HP SIM SOAP port
     * @param secure  whether the connection is to use SSL
     * @return a client that implements MxpiMain and MxpiPartnerLibrary
     */
    public static MxpiMain create(int options, String host, int port, boolean secure) {
        return new Client(options, host, port, secure);
    }

    /**
     * Returns the event log file: the value of com.hp.mx.events.log, or
     * hpsim-events.log in java.io.tmpdir.
     */
    public static File getEventLogFile() {
        String name = System.getProperty(EVENT_LOG_PROPERTY);
        if (name == null || name.length() == 0) {
            return new File(System.getProperty("java.io.tmpdir"), "hpsim-events.log");
        }
        return new File(name);
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The client: hands out logon tokens and records the events given
     * with one of them.
     */
    private static class Client implements MxpiMain, MxpiPartnerLibrary {

        private final int options;
        private final String host;
        private final int port;
        private final boolean secure;
        private final Set tokens = new HashSet();
        private int logons = 0;

        Client(int options, String host, int port, boolean secure) {
            this.options = options;
            this.host = host;
            this.port = port;
            this.secure = secure;
        }

        public synchronized String logonAsRoot(String password) throws RemoteException {
            logons++;
            String token = "root@" + host + ":" + port + "/" + System.currentTimeMillis()
                + "-" + logons;
            tokens.add(token);
            return token;
        }

        public String addEvent(String logonToken, String node, String type,
                               String severity, String state, String[] extendedData)
            throws RemoteException
        {
            synchronized (this) {
                if (logonToken == null || !tokens.contains(logonToken)) {
                    throw new RemoteException("not logged on to HP SIM at " + host + ":" + port);
                }
            }

            StringBuffer line = new StringBuffer();
            line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").format(new Date()));
            line.append('\t').append(escape(host + ":" + port));
            line.append('\t').append(escape(node));
            line.append('\t').append(escape(type));
            line.append('\t').append(escape(severity));
            line.append('\t').append(escape(state));
            if (extendedData != null) {
                for (int i = 0; i < extendedData.length; i++) {
                    line.append('\t').append(escape(extendedData[i]));
                }
            }
            String text = line.toString();

            synchronized (MxpiMainFactory.class) {
                File file = getEventLogFile();
                Writer out = null;
                try {
                    out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                    out.write(text);
                    out.write(System.getProperty("line.separator", "\n"));
                    out.flush();
                } catch (IOException e) {
                    return "cannot write event log " + file + ": " + e.getMessage();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            return null;
        }

        public String toString() {
            return "MxpiMain[" + (secure ? "https" : "http") + "://" + host + ":" + port
                + ", options=" + options + "]";
        }
    }
}
