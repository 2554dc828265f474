package com.hp.gwlm.util;

import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.IOException;

/**
 * Entry point for gwlmdebug. By default it dumps workloads. --lock switches off the dump and holds
 * the DB lock instead.
 */
public class DebugCmd {
    private static final String USAGEMSG = "" +
        "Usage: gwlmdebug [options] \n" +
        "    --help     This message\n" +
        "    --workload Dump of workload properties (default action)\n" +
        "    --lock     Manually lock the DB temporarily\n";


    /**
     * Exit status for a bad command line. --help exits with 0 instead.
     */
    static final int INVALID_ARG_CODE = 22;

    /** Parsed command line */
    private boolean actionDumpWorkloads;
    private boolean actionLockDB;


    public DebugCmd() {
        this.actionDumpWorkloads = true;
        this.actionLockDB = false;
    }

    /**
     * Prefix for error and status messages.
     */
    String getErrorPrefix() {
        return "gwlmdebug: ";
    }


    /**
     * Whether the workload definitions should be listed.
     */
    boolean dumpWorkloads() {
        return actionDumpWorkloads;
    }

    /**
     * Whether the DB should be locked manually.
     */
    boolean lockDB() {
        return actionLockDB;
    }

    /**
     * Parses the command line arguments and sets the state to keep track
     * of them.
     * @return A non-null String is a description of a problem with the
     * command line.
     */
    String parseArgs(String[] args) {
        String errStr = null;
        LongOpt[] longopts = new LongOpt[] {
            new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
            new LongOpt("workload", LongOpt.NO_ARGUMENT, null, 'w'),
            new LongOpt("lock", LongOpt.NO_ARGUMENT, null, 'l')
        }; // keep in sync with USAGEMSG
        // The leading ':' in the option string makes a missing option argument return ':' rather
        // than '?'. setOpterr(false) silences getopt's own messages, so parseArgs words every
        // error itself.
        Getopt g = new Getopt("debug", args, ":hlw", longopts);
        g.setOpterr(false);
        int c;
        while ((c = g.getopt()) != -1) {
            switch (c) {
            case 'h':
                System.err.println(USAGEMSG);
                // --help exits at once, so options after it are never parsed.
                System.exit(0);
                break;
            case 'w':
                actionDumpWorkloads = true;
                break;
            // Order matters. "--workload --lock" only locks. "--lock --workload" turns the dump
            // back on, so the tool dumps first and then locks.
            case 'l':
                actionDumpWorkloads = false;
                actionLockDB = true;
                break;
            case '?':
                // getOptopt() is 0 for an unknown long option, so the offending word is taken from
                // args[optind - 1]. For a short option it is rebuilt as "-x".
                return "Illegal option on command line: " + (g.getOptopt() == 0 ? args[g.getOptind() - 1] : "-" + (char)g.getOptopt());
            case ':':
                return "Internal error, unhandled option on command line:" +
                    (char)g.getOptopt();
            default:
                return "Internal error, unhandled option on command line:" +
                    (char)g.getOptopt();
            }
        } // end while
        // --foo is handled above.  non-flag arguments are unexpected.
        if (0 != (args.length - g.getOptind())) {
            // optind is the index of the first non-option argument. Example: "--lock foo" gives
            // length 2 and optind 1, so one extra argument is reported.
            errStr = "Extra arguments after last legal flag.";
        }
        return errStr;
    } // end parseArgs()


    private void printWorkloads() {
        try {
            Workload[] wlds = ConfigMediator.listWklds();
            for (int i = 0; i < wlds.length; i++) {
                Workload w = wlds[i];
                String out = w.toString();
                String flags = "";
                if (w.isWholeOS()) {
                    flags = flags + "isWholeOS(" + w.getHostname() + ")";
                }
                if (w.isOther()) {
                    flags = flags + "isOther(" + w.getHostname() + ")";
                }
                if (w.isVMGuest()) {
                    flags = flags + "isVmGuest(" + w.getHostname() + "," +
                            w.getUUID() + ")";
                }
                if (flags.length() == 0 && w.getHostname().length() != 0) {
                    flags = w.getHostname();
                }
                if (flags.length() != 0) {
                    out = out + " [" + flags + "]";
                }
                System.out.println(out);
            } // end for
        } catch (ConfigException ce) {
            // A message has been built for us, prepare it for output.
            System.err.println(getErrorPrefix() + ce.getMessage());
        }
    }


    private void doLockDB() {
        try {
            // The edit session holds the DB lock until it is discarded. read() blocks until the
            // operator sends at least one byte on stdin.
            long sessionId = ConfigMediator.createEditSession("<<Manually set gwlmdebug lock>>");
            System.out.println(getErrorPrefix() +
                "DB Locked.  Press RETURN to unlock.");
            System.in.read();
            ConfigMediator.discardEditSession(sessionId);
        } catch (ConfigException ce) {
            // A message has been built for us, prepare it for output.
            System.err.println(getErrorPrefix() + ce.getMessage());
            ce.printStackTrace();
        } catch (IOException io) {
            System.err.println(getErrorPrefix() + io.toString());
        }
    }


    /**
     * Command line interface.  Parse options, then dump the workloads
     * and/or lock the DB as requested.
     */
    public static void main(String[] argv) {
        DebugCmd dbgCmd = new DebugCmd();
        String errStr = dbgCmd.parseArgs(argv);
        if (errStr != null) {
            System.err.println(dbgCmd.getErrorPrefix() + errStr);
            System.err.println(USAGEMSG);
            System.exit(INVALID_ARG_CODE);
        }

        if (dbgCmd.dumpWorkloads()) {
            dbgCmd.printWorkloads();
        }
        if (dbgCmd.lockDB()) {
            dbgCmd.doLockDB();
        }

        // The exit status is 0 even when printWorkloads or doLockDB printed a ConfigException.
        System.exit(0);
    }
}
