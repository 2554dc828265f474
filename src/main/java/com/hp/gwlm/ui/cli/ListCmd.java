/*
 * Parses the list command's arguments into three flag and name-list pairs, then prints the
 * matching policies, workloads and SRDs. The constructor does all the parsing with GNU Getopt and
 * throws on bad input before anything is listed. execute reads only the fields the constructor
 * set. For each kind, a bare flag lists every stored descriptor from ConfigMediator, while given
 * names look up only those entries and report each missing name on stderr without stopping. When
 * no kind is chosen, all three kinds are listed.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.util.Enumeration;
import java.util.Vector;

class ListCmd implements Cmd {
    
    private boolean policyFlag = false;
    /**
     * Names from --policy=<name>, in command-line order. When empty and policyFlag is set, every
     * policy is listed. Duplicates are kept, so a repeated name prints twice.
     */
    private Vector policyVec = new Vector();
    private boolean workloadFlag = false;
    private Vector workloadVec = new Vector();
    private boolean srdFlag = false;
    private Vector srdVec = new Vector();
    /**
     * Set by --help or -h. It suppresses usage errors in the constructor and makes execute print
     * only the help text.
     */
    private boolean helpFlag = false;
    
    private static final String CMDNAME = "list";	
    private static final String SYNTAX = CMDNAME + " [--policy[=<name>]] [--workload[=<name>]] [--srd[=<name>]]";
    static final String USAGEMSG = Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
    private static final String HELPMSG = 
	USAGEMSG + NL
	+ NL 
	+ "  --policy                      " +  Utils.getMessageText(MessageKey.CLI_HELP_LIST_POL, null) + NL
	+ "  --policy=<name>               " +  Utils.getMessageText(MessageKey.CLI_HELP_LIST_POL_NAME, null) + NL
	+ "  --workload                    " +  Utils.getMessageText(MessageKey.CLI_HELP_LIST_WKLD, null) + NL
	+ "  --workload=<name>             " +  Utils.getMessageText(MessageKey.CLI_HELP_LIST_WKLD_NAME, null) + NL
	+ "  --srd                         " +  Utils.getMessageText(MessageKey.CLI_HELP_LIST_SRD, null) + NL
	+ "  --srd=<name>                  " +  Utils.getMessageText(MessageKey.CLI_HELP_LIST_SRD_NAME, null);
    
    /*
     * Parses the list command arguments.
     */
    public ListCmd(String[] args) throws GwlmException {
        boolean usageErr = false;
	Getopt g = null;
	
        // Each long option maps to its own code (1, 2, 3) so the switch can tell them apart. The
        // optional argument lets --policy alone mean all policies and --policy=p1 mean only p1.
        final LongOpt[] longopts = new LongOpt[] { new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
						   new LongOpt("policy", LongOpt.OPTIONAL_ARGUMENT, null, 1),
						   new LongOpt("workload", LongOpt.OPTIONAL_ARGUMENT, null, 2),
						   new LongOpt("srd", LongOpt.OPTIONAL_ARGUMENT, null, 3),
	};
	
	g = new Getopt(CMDNAME, args, "h", longopts);
	
	int c;
        String arg;
	
	// getopt returns -1 after the last option. Unknown options fall to default and only mark a
	// usage error rather than throwing at once, so that --help can still take precedence.
	while ((c = g.getopt()) != -1) {
	    switch(c) {
	    // Repeating the option adds names: --policy=a --policy=b gives policyVec [a, b].
	    case 1:
	    {
		policyFlag = true;
		arg = g.getOptarg();
		if (arg != null) {
		    policyVec.add(arg);
		}
		break;
	    }
	    case 2:
	    {
		workloadFlag = true;
		arg = g.getOptarg();
		if (arg != null) {
		    workloadVec.add(arg);
		}
		break;
	    }
	    case 3:
	    {
		srdFlag = true;
		arg = g.getOptarg();
		if (arg != null) {
		    srdVec.add(arg);
		}
		break;
	    }
	    case 'h':
	    {
		helpFlag = true;
		break;
	    }
	    default:
	    {
                usageErr = true;
                break;
            }
	    }
	}
	// After the options, exactly one non-option argument, the command name, may remain. With args
	// {"--srd", "list"}, getOptind is 1 and 2 - (1 + 1) = 0, so parsing passes. With args {"list",
	// "x"}, 2 - (0 + 1) = 1 extra argument, which sets usageErr.
	assert args[g.getOptind()].equals(CMDNAME);
        if (0 != ((args.length) -
		  (g.getOptind() + 1))) {
            usageErr = true;
        }
	
        // With --help, bad or extra arguments are ignored and execute shows the help text instead.
        if (usageErr && !helpFlag) {
            System.err.println(USAGEMSG);
            throw new GwlmException(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
        }
	
	// If no kind was selected, as with a bare "list", everything is listed.
	if (!srdFlag && !workloadFlag && !policyFlag) {
	    policyFlag = true;
	    workloadFlag = true;
	    srdFlag = true;
	}
    } //ListCmd
    
    public String setup() {
	return null;
    }
    
    /*
     * It lists objects, it assumes that if the flags are on that the objects are all ready 
     * in the descriptor classes.
     */
    
    public void execute() {
	
	if (helpFlag) {
	    System.out.println(HELPMSG);
	    return;
	}
	
	// Output always comes in the order policies, workloads, SRDs, whatever order the options were
	// given in.
	if (policyFlag) {
	    if (policyVec.size() > 0) {
		Enumeration e = policyVec.elements();
		while(e.hasMoreElements()) {
		    String name = (String)e.nextElement();
		    PolicyDescriptor pd = CliUtils.getPD(name);
		    // A name that is not found is reported on stderr, and the remaining names are still
		    // processed.
		    if (null == pd) {
			System.err.println(Utils.getMessageText(MessageKey.CLI_POL_NOT_FOUND, new Object[] {name}));
			continue;
		    }
		    listPolicy(pd);
		}
	    } else {
		try {
		    // The bare-flag case reads the whole configuration. A read failure is passed to
		    // CliUtils.errExit with the exception's message.
		    listPolicies(ConfigMediator.listPDs());
		} catch (ConfigException e) {
		    CliUtils.errExit(MessageKey.CLI_CFG_READ_ERR, new Object[] {UiUtils.getMessage(e)});
		}
	    }
	}
	
	if (workloadFlag) {
	    if (workloadVec.size() > 0) {
		Enumeration e = workloadVec.elements();
		while(e.hasMoreElements()) {
		    String name = (String)e.nextElement();
		    Workload wl = CliUtils.getWL(name);
		    if (null == wl) {
			System.err.println(Utils.getMessageText(MessageKey.CLI_WKLD_NOT_FOUND, new Object[] {name}));
			continue;
		    }
		    listWorkload(wl);
		}
	    } else {
		try {
		    listWorkloads(ConfigMediator.listWklds());
		} catch (ConfigException e) {
		    CliUtils.errExit(MessageKey.CLI_CFG_READ_ERR, new Object[] {UiUtils.getMessage(e)});
		}
	    }
	}
	
	if (srdFlag) {
	    if (srdVec.size() > 0) {
		Enumeration e = srdVec.elements();
		while(e.hasMoreElements()) {
		    String name = (String)e.nextElement();
		    ResourceDomainDescriptor rdd = CliUtils.getRDD(name);
		    if (null == rdd) {
			System.err.println(Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND, new Object[] {name}));
			continue;
		    }
		    listRD(rdd);
		}
	    } else {
		try {
		    listRDs(ConfigMediator.listRDDs());
		}  catch (ConfigException e) {
		    CliUtils.errExit(MessageKey.CLI_CFG_READ_ERR, new Object[] {UiUtils.getMessage(e)});
		}
	    }
	}
    } //execute
    
    
    /**
     * A null array is treated as nothing to print. The same holds for the workload and SRD
     * variants below.
     */
    private static void listPolicies(PolicyDescriptor[] ds) {
	if (null == ds) {
	    return;
	}
	for (int i = 0; i < ds.length; i++) {
	    listPolicy(ds[i]);
	}
    }
    
    private static void listWorkloads(Workload[] lst) {
	if (null == lst) {
	    return;
	}
	for (int i = 0; i < lst.length; i++) {
	    listWorkload(lst[i]);
	}
    }
    
    private static void listRDs(ResourceDomainDescriptor[] ds) {
	if (null == ds) {
	    return;
	}
	for (int i = 0; i < ds.length; i++) {
	    listRD(ds[i]);
	}
    }
    
    /**
     * Prints one line per policy, in the form "Policy: name=<name> type=<type>".
     */
    private static void listPolicy(PolicyDescriptor d) {
	System.out.println("Policy: name=" + d.getName() + " type=" + d.getType());
    }
    
    private static void listWorkload(Workload wl) {
	System.out.println("Workload: name=" + wl.getName());
    }
    
    private static void listRD(ResourceDomainDescriptor d) {
	System.out.println("SRD: name=" + d.getName() + " deployed=" + d.isDeployed());
    }
}
