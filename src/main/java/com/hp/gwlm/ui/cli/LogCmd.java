/*
 * Implements the log command, which sets the logging level on the node managers of one named SRD
 * or of every SRD in the configuration. The constructor parses --srd, --level and --help with GNU
 * Getopt. execute then sends the level to each host of the chosen SRDs through NodeMgr remote
 * calls. Hosts below version 02.00.00 are skipped with a message instead of being called. A
 * RemoteException on one host is reported without stopping the others.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.node.Version;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.rmi.RemoteException;

class LogCmd implements Cmd {

    private String targetSrd;
    /**
     * The level string sent to the nodes, passed on unchecked. It stays "FINEST" when --level is
     * absent or given with no value.
     */
    private String targetLevel;
    /**
     * Set by --help. It suppresses usage errors and makes execute print only the help text.
     */
    private boolean flagHelp;

    private static final String CMDNAME = "log";
    private static final String SYNTAX = CMDNAME + " [--srd=name] [--level[=<level>]]";
    static final String USAGEMSG = Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
    private static final String HELPMSG = 
	USAGEMSG + NL
	+ NL 
	+ "  --srd=name                    " +  Utils.getMessageText(MessageKey.CLI_HELP_LOG_SRD, null) + NL 
        + "  --level=<level>               " +  Utils.getMessageText(MessageKey.CLI_HELP_LOG_LEVEL, null);
    
    public LogCmd(String[] args) throws GwlmException {
        boolean usageErr = false;
        this.flagHelp = false;

	Getopt g = null;
        final LongOpt[] longopts = new LongOpt[] { 
            new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
	    new LongOpt("srd", LongOpt.REQUIRED_ARGUMENT, null, 1),
	    new LongOpt("level", LongOpt.OPTIONAL_ARGUMENT, null, 2),
        };
        
        this.targetLevel = "FINEST";
	g = new Getopt(CMDNAME, args, "h", longopts);
        
	int c;
        String arg;

	while ((c = g.getopt()) != -1) {
	    switch(c) {
            case 1:
                this.targetSrd = g.getOptarg();
                // --srd requires an argument, and an empty one such as --srd= is also a usage
                // error.
                if (this.targetSrd == null || this.targetSrd.length() == 0) { 
		    usageErr = true;
                }
                break;
	    case 2:
		arg = g.getOptarg();
                if (arg != null) {
                    this.targetLevel = arg;
                }
		break;
	    case 'h':
                this.flagHelp = true;
		break;
	    default:
                usageErr = true;
	    }
	}
        // After the options, only the command name may remain. One more argument makes the
        // difference 1 and sets usageErr.
        if (0 != (args.length - (g.getOptind() + 1))) {
            usageErr = true;
        }

        if (usageErr && !this.flagHelp) {
            System.err.println(USAGEMSG);
            throw new GwlmException(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
        }
    } //LogCmd
    
    public String setup() {
	return null;
    }

    public void execute() {
	
	if (this.flagHelp) {
	    System.out.println(HELPMSG);
	    return;
	}
        
        // Without --srd, every SRD in the configuration is updated.
        if (this.targetSrd != null) {
            setLevel(this.targetSrd, this.targetLevel);
        } else {
            setAll();
        }
    }
    

    /** Sets log level for all RDs */
    private void setAll() {
        
        try {

            // Each SRD is handled in turn by setLevel, which reports its own errors. Only a
            // failure to list the SRDs reaches the catch below.
            ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
            for (int i = 0; i < rdds.length; i++) {
                setLevel(rdds[i].getName(), this.targetLevel);
            }
            
        } catch (ConfigException e) {
	    CliUtils.errExit(MessageKey.CLI_CFG_READ_ERR, new Object[] {UiUtils.getMessage(e)});
        }
    }


    /**
     * Looks up the SRD by name and builds NodeMgrs over all its hosts. It then sets the level on
     * each host whose version is at least the minimum. An unknown name is reported on stderr, and
     * the method returns without raising an error. The level actually sent is this.targetLevel.
     */
    private void setLevel(String srdname, String level) {
        ResourceDomainDescriptor rdd;
        NodeMgrs nodeMgrs;
        NodeMgr[] hosts;
        int count;
        Version minVer = NodeMgr.VERSION_02_00_00;

        count = 0;
        
        try {
            
            rdd = ConfigMediator.getRDD(srdname);
            if (rdd == null) {
                System.err.println(Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND, new Object[] {srdname}));
                return;
            }

            // Version check. Cannot set logging level on pre-02.00.00 nodes.
            nodeMgrs = new NodeMgrs(rdd.getAllHosts());
            hosts = nodeMgrs.getNodeMgrs();
            for (int i = 0; i < hosts.length; i++) {
                // A compareTo result of zero or less means the host's version equals or exceeds
                // minVer, so a host at exactly 02.00.00 qualifies.
                if (minVer.compareTo(nodeMgrs.getVersion(hosts[i])) <= 0) {
                    try {
                        count++;
                        hosts[i].setLoggingLevel(this.targetLevel);
                        System.out.println(Utils.getMessageText(MessageKey.CLI_LOG_LEVEL_OK, new Object[] { nodeMgrs.getHostname(hosts[i]) }));
                    } catch (RemoteException e) {
                        System.err.println(Utils.getMessageText(MessageKey.CLI_LOG_LEVEL_ERR2, new Object[] { srdname, nodeMgrs.getHostname(hosts[i]) }));
                    }
                } else {
                    System.out.println(Utils.getMessageText(MessageKey.CLI_LOG_LEVEL_VER, new Object[] { nodeMgrs.getHostname(hosts[i]), nodeMgrs.getVersion(hosts[i])}));
                }
            }

        } catch (Exception e) {
	    CliUtils.errExit(MessageKey.CLI_LOG_LEVEL_ERR1, new Object[] {srdname, UiUtils.getMessage(e)});
        }
    }
}
