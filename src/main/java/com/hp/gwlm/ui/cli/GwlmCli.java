/*
 * Entry point of the gwlm command line. Main lets CmdFactory choose a Cmd from the arguments,
 * calls setup and then execute on it, waits for event delivery and exits with status 0. The code
 * from parseCmd steers the start: no arguments or an unknown command print the overall command
 * list and exit 1. An argument error exits 1 at once, because the commands shown here print their
 * own usage line before throwing.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Utils;

public class GwlmCli {

    /**
     * Holds the full command line, with the command name as one element, and is handed unchanged
     * to CmdFactory.
     */
    private String[] args;
    /**
     * Stays null until parseCmd returns CMD_OK, so setup and execute are only valid after that.
     */
    private Cmd cmd = null;
    final static int CMD_OK = 1;
    final static int CMD_ERR = -1;
    final static int ARG_ERR = -2;

    GwlmCli(String[] args) {
        this.args = args;
    }

    /**
     * Returns CMD_ERR for an empty command line or an unrecognised command, ARG_ERR when the
     * command rejected its options, and CMD_OK otherwise.
     */
    int parseCmd() {
        if (args.length == 0) {
            return CMD_ERR;
        }
        CmdFactory cmdfactory = new CmdFactory();
        try {
            cmd = cmdfactory.newCmd(args);
        } catch (GwlmException e) {
            return ARG_ERR;
        }
        // A null from the factory means the command name was not recognised, so the name itself is
        // echoed in the error.
        if (null == cmd) {
            System.err.println(Utils.getMessageText(MessageKey.CLI_BAD_CMD, new Object[] { args[0] }));
            return CMD_ERR;
        } else {
            return CMD_OK;
        }
    }

    String setup() { 
        return cmd.setup(); 
    }

    void execute() { 
        cmd.execute(); 
    }

    /**
     * Ends the process with status 1, so the break that follows the call in main is never reached.
     */
    private void usage() {
        System.err.println(Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] { "gwlm <command> [--options]" }));
        System.err.println("");
        System.err.println(Utils.getMessageText(MessageKey.CLI_AVAIL_CMDS, null));
        System.err.println("  " + "list        - " + Utils.getMessageText(MessageKey.CLI_USE_LIST, null));
        System.err.println("  " + "discover    - " + Utils.getMessageText(MessageKey.CLI_USE_DISCOVER, null));
        System.err.println("  " + "import      - " + Utils.getMessageText(MessageKey.CLI_USE_IMPORT, null));
        System.err.println("  " + "export      - " + Utils.getMessageText(MessageKey.CLI_USE_EXPORT, null));
        System.err.println("  " + "deploy      - " + Utils.getMessageText(MessageKey.CLI_USE_DEPLOY, null));
        System.err.println("  " + "undeploy    - " + Utils.getMessageText(MessageKey.CLI_USE_UNDEPLOY, null));
        System.err.println("  " + "manage      - " + Utils.getMessageText(MessageKey.CLI_USE_MANAGE, null));
        System.err.println("  " + "unmanage    - " + Utils.getMessageText(MessageKey.CLI_USE_UNMANAGE, null));
        System.err.println("  " + "delete      - " + Utils.getMessageText(MessageKey.CLI_USE_DELETE, null));
        System.err.println("  " + "rename      - " + Utils.getMessageText(MessageKey.CLI_USE_RENAME, null));
        System.err.println("  " + "monitor     - " + Utils.getMessageText(MessageKey.CLI_USE_MONITOR, null));
        System.err.println("  " + "history     - " + Utils.getMessageText(MessageKey.CLI_USE_HISTORY, null));
        System.err.println("  " + "license     - " + Utils.getMessageText(MessageKey.CLI_USE_LICENSE, null));
        System.err.println("");
        System.err.println(Utils.getMessageText(MessageKey.CLI_USE_HELP, new Object[] { "gwlm <command> --help" }));
        System.exit(1);
    }

    /**
     * Parses the command arguments and runs the selected command.
     */
    public static void main(String[] args) {

        GwlmCli cli = new GwlmCli(args);

        switch (cli.parseCmd()) {
            case (CMD_OK):
                break;
            case (CMD_ERR):
                cli.usage();
                break;
            case (ARG_ERR):
                System.exit(1);
                break;
            // parseCmd returns only the three codes above, so this branch is not expected to run.
            default:
                assert(false);
        }
        // Setup runs before execute so that a command can open its output first, and a returned
        // message stops the run before any work is done.
        String err = cli.setup();
        if (err != null) {
            CliUtils.errExit(MessageKey.CLI_SETUP_MSG, new Object[] { err });
        }
        cli.execute();
        // Comes before System.exit because exiting ends the JVM, including any thread still
        // delivering events.
        CliUtils.waitForEventDelivery();

        System.exit(0);
    }
}
