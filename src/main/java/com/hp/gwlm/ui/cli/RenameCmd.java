/*
 * Parses and runs the rename command, which gives a policy, workload or shared resource domain a
 * new name. The constructor reads exactly one kind flag plus the old and new names into fields; on
 * bad input it prints the usage text and throws a usage exception. execute() locks the
 * configuration, hands off to the inner class for the chosen kind, then unlocks with the same
 * session id. The inner classes read the enclosing instance's names, flags and session id, so they
 * are only meaningful when created from execute().
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

/**
 * Entry point for the rename command.
 */

class RenameCmd implements Cmd {

    /**
     * Set from the options by the constructor. execute() picks one handler from them, checking
     * srdFlag first.
     */
    private boolean srdFlag = false;
    private boolean workloadFlag = false;
    private boolean policyFlag = false;
    private boolean helpFlag = false;
    private String oldName;
    private String newName;
    /**
     * Session id returned by lockConfig in execute(). The inner handlers read it through the
     * enclosing instance and pass it to every rename call.
     */
    private long sid;

    private static final String CMDNAME = "rename";
    private static final String SYNTAX =
        CMDNAME + " {--policy | --workload | --srd} <oldName> <newName>";

    static final String USAGEMSG =
            Utils.getMessageText(MessageKey.CLI_USAGE, new Object[]{SYNTAX});

    private static final String HELPMSG =
          USAGEMSG + NL + NL +
          "  --policy                      " + Utils.getMessageText(MessageKey.CLI_HELP_RENAME_POL, null) + NL +
          "  --workload                    " + Utils.getMessageText(MessageKey.CLI_HELP_RENAME_WKLD, null) + NL +
          "  --srd                         " + Utils.getMessageText(MessageKey.CLI_HELP_RENAME_SRD, null) + NL +
          "  <oldName>                     " + Utils.getMessageText(MessageKey.CLI_HELP_RENAME_OLD, null) + NL +
          "  <newName>                     " + Utils.getMessageText(MessageKey.CLI_HELP_RENAME_NEW, null); 

    /**
     * Constructor for rename command.
     */

    public RenameCmd(String[] args) throws GwlmException {

        LongOpt[] opts = {
                new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
                new LongOpt("policy", LongOpt.NO_ARGUMENT, null, 1),
                new LongOpt("workload", LongOpt.NO_ARGUMENT, null, 2),
                new LongOpt("srd", LongOpt.NO_ARGUMENT, null, 3),
        };

        Getopt g = new Getopt(CMDNAME, args, "h", opts);
        boolean error = false;
        // Counted per flag, not just set, so that a repeated flag also fails the check below:
        // "--policy --policy" totals 2.
        int policyF = 0, workloadF = 0, srdF = 0;
        int c;
        while ((c = g.getopt()) != -1) {
            switch (c) {
                case 'h':
                    helpFlag = true;
                    break;
                case 1:
                    policyFlag = true;
                    policyF++;
                    break;
                case 2:
                    workloadFlag = true;
                    workloadF++;
                    break;
                case 3:
                    srdFlag = true;
                    srdF++;
                    break;
                default:
                    error = true;
            }
        }

        // verify only one subcommand is present
        if (policyF + workloadF + srdF != 1) {
            error = true;
        }

        // check for old name and new name
        int n = g.getOptind();
        // The option index is expected to land on the command word itself, with the two names
        // after it.
        assert (args[n].equals(CMDNAME));
        ++n;
        // Exactly two words must follow the command word. With args.length 4 and the command word
        // at index 1, n becomes 2, which equals 4 - 2, so oldName is args[2] and newName is
        // args[3]. One name or three names fail here.
        if (n == (args.length - 2)) {
            oldName = args[n];
            ++n;
            newName = args[n];
        } else {
            error = true;
        }

        // With --help, every parse error is ignored so that execute() can print the help text
        // instead of failing.
        if (error && !helpFlag) {
            System.err.println(USAGEMSG);
            throw new GwlmException(MessageKey.CLI_USAGE,
                                    new Object[]{SYNTAX});
        }
    }
            
    /**
     * setup() is a no-op for rename command. 
     */
    
    public String setup() { return null; }

    /**
     * execute the command.
     */

    public void execute() {

            // Help returns before the configuration is locked, so no session is opened.
            if (helpFlag) {
                System.out.println(HELPMSG);
                return;
            }

            // The lock is taken before dispatch and kept in a field because the handler reads sid
            // through the enclosing instance.
            sid = CliUtils.lockConfig("CLI rename");
            Cmd cmd = null;
            if (srdFlag) {
                cmd = new RenameSRDCmd();
            } else if (workloadFlag) {
                cmd = new RenameWorkloadCmd();
            } else if (policyFlag) {
                cmd = new RenamePolicyCmd();
            }

            assert (cmd != null);
            // Each handler catches exceptions from ConfigMediator.rename and prints them, so a
            // failed rename still returns here to reach unlockConfig.
            cmd.execute();
            CliUtils.unlockConfig(sid);
    }

    /**
     * Lets the inner handlers be built without parsing arguments. Private fields are not
     * inherited, so inside them flag, name and sid refer to the enclosing instance's parsed
     * values, not to this object's defaults.
     */
    private RenameCmd() {}

    //////////////////////////////////////////////////////////////
    //
    //  Inner classes to execute individual commands
    //
    //////////////////////////////////////////////////////////////

    private class RenamePolicyCmd extends RenameCmd {

        public void execute() {
            assert (policyFlag);
            // A null lookup means no policy has the old name. It is reported on stderr and nothing
            // is renamed.
            PolicyDescriptor pd = CliUtils.getPD(oldName);
            if (pd != null) {
                try {
                    ConfigMediator.rename(pd, newName, sid);
                } catch (Exception e) {
                    System.err.println(UiUtils.getMessage(e));
                }
            } else {
                System.err.println(Utils.getMessageText(MessageKey.CLI_POL_NOT_FOUND,
                                                     new Object[]{oldName}));
            }
        }
    }

    private class RenameWorkloadCmd extends RenameCmd {

        public void execute() {
            assert (workloadFlag);
            // Same pattern as the policy handler: look up by old name, rename with the shared sid,
            // and report any failure on stderr.
            Workload wl = CliUtils.getWL(oldName);
            if (wl != null) {
                try {
                    ConfigMediator.rename(wl, newName, sid);
                } catch (Exception e) {
                    System.err.println(UiUtils.getMessage(e));
                }
            } else {
                System.err.println(Utils.getMessageText(MessageKey.CLI_WKLD_NOT_FOUND,
                                                     new Object[]{oldName}));
            }
        }
    }

    private class RenameSRDCmd extends RenameCmd {

        public void execute() {
            assert (srdFlag);
            // The domain is looked up by its old name; a missing domain is reported rather than
            // thrown.
            ResourceDomainDescriptor rdd = CliUtils.getRDD(oldName);
            if (rdd != null) {
                try {
                    ConfigMediator.rename(rdd, newName, sid);
                } catch (Exception e) {
                    System.err.println(UiUtils.getMessage(e));
                }
            } else {
                System.err.println(Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND,
                                                     new Object[]{oldName}));
            }
        }

    }
}
