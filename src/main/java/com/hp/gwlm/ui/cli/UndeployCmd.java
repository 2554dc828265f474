/*
 * Parses and runs the undeploy command, which takes one or more shared resource domains out of
 * deployment. The constructor collects every --srd name and the --force flag, and rejects a
 * command line with no --srd or with extra words. execute() locks the configuration once and tries
 * each name in the order given. It unlocks, and only then exits with an error if any name failed.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.util.Iterator;
import java.util.Vector;

/**
 * Entry point for the undeploy command.
 */

class UndeployCmd implements Cmd {

    private boolean srdFlag = false;
    /**
     * Holds names in command-line order. Duplicates are not removed.
     */
    private Vector srdVec = new Vector();
    private boolean forceFlag = false;
    private boolean helpFlag = false;

    private static final String CMDNAME = "undeploy";
    private static final String SYNTAX =
        CMDNAME + " --srd=<name> [...] [--force]";

    static final String USAGEMSG =
            Utils.getMessageText(MessageKey.CLI_USAGE, new Object[]{SYNTAX});

    private static final String HELPMSG =
          USAGEMSG + NL + NL +
          "  --srd=<name>                  " + Utils.getMessageText(MessageKey.CLI_HELP_UNDEPLOY_SRD, null) + NL +
          "  --force                       " + Utils.getMessageText(MessageKey.CLI_HELP_UNDEPLOY_FORCE, null); 

    /**
     * Constructor for undeploy command.
     */

    public UndeployCmd(String[] args) throws GwlmException {

        LongOpt[] opts = {
                new LongOpt("force", LongOpt.NO_ARGUMENT, null, 2),
                new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
                new LongOpt("srd", LongOpt.REQUIRED_ARGUMENT, null, 1),
        };

        Getopt g = new Getopt(CMDNAME, args, "h", opts);
        boolean error = false;
        int c;
        while ((c = g.getopt()) != -1) {
            switch (c) {
                case 'h':
                    helpFlag = true;
                    break;
                case 1:
                    srdFlag = true;
                    String arg = g.getOptarg();
                    if (arg != null) {
                        srdVec.add(arg);    // --srd may be given more than once
                    }
                    break;
                case 2:
                    forceFlag= true;
                    break;
                default:
                    error = true;
            }
        }
        
        if (!srdFlag) {
            error = true;
        }

        // check for extra arguments
        int n = g.getOptind();
        assert (args[n].equals(CMDNAME));
        // Counts the words after the command word. "undeploy --srd=a x" leaves 1 and is rejected.
        int unknownArgs = args.length - (n + 1);
        if (unknownArgs != 0) {
            error = true;
        }

        // With --help, parse errors are ignored so that execute() prints the help text.
        if (error && !helpFlag) {
            System.err.println(USAGEMSG);
            throw new GwlmException(MessageKey.CLI_USAGE, 
                                    new Object[]{SYNTAX});
        }
        
    }

    /**
     * setup() is a no-op for undeploy command. 
     */
    
    public String setup() { return null; }

    /**
     * execute the command.
     */

    public void execute() {        
        
        if (helpFlag) {
            System.out.println(HELPMSG);
            return;
        }
        
        // A failing name sets gotError but the loop goes on, so the remaining domains are still
        // tried.
        boolean gotError = false;
        long sid = CliUtils.lockConfig("CLI undeploy");        
        Iterator it = srdVec.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            ResourceDomainDescriptor rdd = CliUtils.getRDD(name);
            if (null == rdd) {
                gotError = true;
                System.err.println(
                    Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND,
                                         new Object[]{name}));
            } else if (!rdd.isDeployed()) {
                gotError = true;
                System.err.println(
                    Utils.getMessageText(MessageKey.CLI_SRD_NOT_DEPLOYED,
                                               new Object[]{name}));
            } else if (!undeploySRD(rdd, sid)) {
                gotError = true;
            }
        }
        
        // Runs after every name has been tried and before errExit, so the lock is released on the
        // error path too.
        CliUtils.unlockConfig(sid);

        if (gotError) {
            CliUtils.errExit(null, null);
        }
    }

    
    /**
     * Uses forceUndeploy when --force was given. Any exception from either call is printed with
     * the domain name and turned into false, so the caller only has to set its error flag.
     */
    private boolean undeploySRD(ResourceDomainDescriptor rdd, long sid) {
        boolean result = false;
        
        try {            
            if (forceFlag) {
                ConfigMediator.forceUndeploy(rdd,sid);
            } else {
                ConfigMediator.undeploy(rdd,sid);
            }
            result = true;
        } catch (Exception e) {
            System.err.println(
                Utils.getMessageText(MessageKey.CLI_UNDEPLOY_ERR,
                    new Object[]{rdd.getName(), UiUtils.getMessage(e)} ));
            result = false;
        }
        return result;
    }
    
} // end class declaration
