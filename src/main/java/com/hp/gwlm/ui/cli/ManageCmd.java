/*
 * Implements the manage command. It links an existing, unmanaged workload to a container found by
 * live discovery on one host, then adds that container to the single SRD it fits. The constructor
 * checks the options with GNU Getopt: host, type and workload must each be given once, and --id
 * must appear exactly when the type is hpvm. It then resolves the host name. execute holds the
 * configuration lock from its first check to the final unlock and passes the lock handle to every
 * errExit call. It saves the workload first, then the SRD, and prints the warnings returned by the
 * unlock unless --mute was given.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.cms.Discovery;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

class ManageCmd implements Cmd {
    
    private String hostname = null;
    /**
     * Holds the container type as returned by CliUtils.argToContainerType, not the raw argument.
     * This converted value is what gets compared with "hpvm" below.
     */
    private String cdtype = null;
    private String wkldname = null;
    /**
     * The value of --id, a name or guid. It is required for the hpvm type and rejected for every
     * other type.
     */
    private String hpvmid = null;
    /**
     * Set by --mute. It hides the validation warnings printed after a successful save.
     */
    private boolean muteWarn = false;
    private boolean helpFlag = false;
    
    private static final String CMDNAME = "manage";
    protected static final String ID_OPT = "id";
    private static final String SYNTAX1 = CMDNAME + " --host=<host> --type={fss|pset|vpar|npar}" + NL
					  + "       --workload=<name> [--mute]";
    private static final String SYNTAX2 = CMDNAME + " --host=<host> --type=hpvm" + NL
					  + "       --workload=<name> [--mute]" + NL
					  + "       --" + ID_OPT + "=<name or guid>";
    private static final String SYNTAX = SYNTAX1 + NL
					 + "OR" + NL
					 + SYNTAX2;
    static final String USAGEMSG = Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
    private static final String HELPMSG = 
	USAGEMSG + NL
	+ NL 
	+ "  --host=<host>                 " +  Utils.getMessageText(MessageKey.CLI_HELP_MANAGE_HOST, null) + NL
	+ "  --type=fss                    " +  Utils.getMessageText(MessageKey.CLI_HELP_MANAGE_TYPE, new Object[]{"fss group"}) + NL
	+ "  --type=pset                   " +  Utils.getMessageText(MessageKey.CLI_HELP_MANAGE_TYPE, new Object[]{"pset"}) + NL
	+ "  --type=vpar                   " +  Utils.getMessageText(MessageKey.CLI_HELP_MANAGE_TYPE, new Object[]{"vpar"}) + NL 
	+ "  --type=npar                   " +  Utils.getMessageText(MessageKey.CLI_HELP_MANAGE_TYPE, new Object[]{"npar"}) + NL
	+ "  --type=hpvm                   " +  Utils.getMessageText(MessageKey.CLI_HELP_MANAGE_TYPE, new Object[]{"hpvm"}) + NL
	+ "  --workload=<name>             " +  Utils.getMessageText(MessageKey.CLI_HELP_MANAGE_WKLD, null) + NL 
	+ "  --mute                        " +  Utils.getMessageText(MessageKey.CLI_HELP_IMPORT_MUTE, null) + NL
	+ "  --" + ID_OPT + "=<name or guid>           " +  Utils.getMessageText(MessageKey.CLI_HELP_MANAGE_HPVM, null);
        
    public ManageCmd(String[] args) throws GwlmException {
        boolean usageErr = false;
	Getopt g = null;
	
       	final LongOpt[] longopts = new LongOpt[] { new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
						   new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 1),
						   new LongOpt("type", LongOpt.REQUIRED_ARGUMENT, null, 2),
						   new LongOpt("workload", LongOpt.REQUIRED_ARGUMENT, null, 3),
						   new LongOpt("mute", LongOpt.NO_ARGUMENT, null, 4),
						   new LongOpt(ID_OPT, LongOpt.REQUIRED_ARGUMENT, null, 5)
	};
	
	g = new Getopt(CMDNAME, args, "h", longopts);
	
	int c;
	
	while ((c = g.getopt()) != -1) {
	    switch(c) {
	    case 'h':
	    {
		helpFlag = true;
		break;
	    }
	    case 1:
	    {
		// Each option that takes a value may be given only once. A second --host is a usage error
		// rather than replacing the first, and the same holds for --type, --workload and --id.
		if (this.hostname != null) {
		    usageErr = true;
		} else {
		    this.hostname = g.getOptarg();
		}
		break;
	    }
	    case 2:
	    {
		if (this.cdtype != null) {
		    usageErr = true;
		} else {
		    // An unrecognized type gives null. The message then lists the accepted values and the
		    // option's name, taken from longopts through getLongind, so it reads "--type".
		    this.cdtype = CliUtils.argToContainerType(g.getOptarg());
                    if (this.cdtype == null) {
                        String opt = longopts[g.getLongind()].getName();
                        System.err.println(CMDNAME + ": " +
					   Utils.getMessageText(MessageKey.CLI_OPT_EXPECTS_OR, 
								new Object[] {"--" + opt, "'fss', 'pset', 'vpar', 'npar'", "'hpvm'"}));
                        usageErr = true;
		    }
		}
		break;
	    }
	    case 3:
	    {
		if (this.wkldname != null) {
		    usageErr = true;
		} else {
		    this.wkldname = g.getOptarg();
		}
		break;
	    }
	    case 4:
	    {
		// --mute may be repeated without error.
		this.muteWarn = true;
		break;
	    }
	    case 5:
	    {
		if (this.hpvmid != null) {
		    usageErr = true;
		} else {
		    this.hpvmid = g.getOptarg();
		}
		break;
	    }
	    default:
	    {
		usageErr = true;
	    }
	    }
	}
	
        // If all of the following are true...
        //   (i) (this.hostname != null) && (this.cdtype != null) && (this.wkldname != null)
        //   (i) when this.cdtype is HPVM, this.hpvmid must be non-null
        //   (ii) this.hpvmid must be null when this.cdtype is anything other than HPVM
        // ...then one of the following possibilites must have ocurred
        //   (i) this.cdtype was specified to something other than HPVM, and
        //       the name of the container was not mentioned, or
        //   (ii) this.cdtype is specified to HPVM, and the name of the container
        //       was also specified.
        // This really is two "usage" cases, so issue the usage error message for
        // either case.
	if (null == this.hostname || null == this.cdtype || null == this.wkldname) {
	    usageErr = true;
	} else if (this.cdtype.equals("hpvm")) {
	    if (null == this.hpvmid) {
		usageErr = true;
	    }
	} else {
	    if (null != this.hpvmid) {
		usageErr = true;
	    }
	}
	
	assert args[g.getOptind()].equals(CMDNAME);
        
        // After the options, only the command name may remain. For example, "manage --host=h
        // --type=pset --workload=w extra" leaves one extra argument and fails.
        if (0 != ((args.length) -
		  (g.getOptind() + 1))) {
            usageErr = true;
        }
	
	// --help suppresses every usage error, including missing required options.
	if (usageErr && !helpFlag) {
            System.err.println(USAGEMSG);
            throw new GwlmException(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
        }
	
	// The host name is resolved only after the checks above. The resolved name is the one used for
	// discovery and in every later message.
	this.hostname = CliUtils.lookupHost(this.hostname);
    }
    
    public String setup() {
	return null;
    }
    
    public void execute() {
	
	if (helpFlag) {
	    System.out.println(HELPMSG);
	    return;
	}
	
	String origComment = "CLI manage " + this.wkldname;
	// This single lock handle ties every later errExit and the final unlock to the same
	// configuration lock, labelled with the workload name.
	long lockHandle = CliUtils.lockConfig(origComment);
	
	// Verify that the specified workload exists.
	Workload wl = CliUtils.getWL(this.wkldname);
	if (null == wl) {
	    failMsg();
	    CliUtils.errExit(MessageKey.CLI_LOOKUP_ERR, new Object[] {"workload", this.wkldname}, lockHandle);
	}
	
	// Verify that the workload is not already managed.
	ResourceDomainDescriptor srd = CliUtils.findRDD(wl);
	// A workload that already belongs to an SRD cannot be managed again, and the error names that
	// SRD.
	if (null != srd) {
	    failMsg();
	    CliUtils.errExit(MessageKey.CLI_WKLD_ALREADY_MANAGED, new Object[] {this.wkldname, srd.getName()}, lockHandle);
	}

	// perform discovery on the host in question
	MultiwayTree[] discoTrees = null;
	try {
	    // Discovery runs on exactly one host, so a single tree is expected back.
	    discoTrees = (new Discovery(new String[] {this.hostname})).get();
	} catch (Exception e) {
	    failMsg();
	    CliUtils.errExit(MessageKey.CLI_DISCO_ERR, new Object[] {UiUtils.getMessage(e)}, lockHandle);
	}
        assert (discoTrees.length == 1);
	
        // Verify that the specified container exists and is of the specified type.
        ContainerDescriptor cd = UiUtils.designateContainer(discoTrees[0], this.cdtype, this.hpvmid);
	if (null == cd) {
	    failMsg();
            // The error depends on whether an id was given: either no container of that type
            // exists on the host, or nothing matched the given id.
            if (this.hpvmid == null) {
                CliUtils.errExit(MessageKey.CLI_NO_CONTAINER, new Object[] {this.hostname, this.cdtype}, lockHandle);
            } else {
                CliUtils.errExit(MessageKey.CLI_MANAGE_ID_ERR, new Object[] {this.hpvmid}, lockHandle);
            }
	} else if (cd.isManaged()) {
	    failMsg();
	    CliUtils.errExit(MessageKey.CLI_CONTAINER_ALREADY_MANAGED, new Object[] {this.cdtype, this.hostname}, lockHandle);
	} else if ("npar".equals(cd.getType()) && (! cd.isIcapSupported())) {
	    failMsg();
	    CliUtils.errExit(MessageKey.CLI_NO_ICAP, new Object[] {this.hostname}, lockHandle);
        }
	
	// if hostname is specified in the workload descriptor, check that it
	// agrees with the hostname in the container descriptor.
	String whosthost = wl.getHostname();
	// An empty host name in the workload accepts any container host. Otherwise the names must
	// match ignoring case, so "HostA" and "hosta" pass.
	if (!whosthost.equals("")
	    && (!cd.getHostName().equalsIgnoreCase(whosthost))) {
	    failMsg();
	    CliUtils.errExit(MessageKey.CLI_WKLD_HOSTNAME, 
			     new Object[] {wl.getName(), wl.getHostname(), cd.getHostName()}, lockHandle);
	}
	
	// check that appropriate SRD exists
	
	ResourceDomainDescriptor[] found = ConfigMediator.findFamilyRDD(cd);
	
	// Exactly one family SRD must exist for the container. Zero and more than one are both errors,
	// with different messages.
	if (found.length == 0) {
	    failMsg();
	    CliUtils.errExit(MessageKey.CLI_NO_SRD, new Object[] {this.cdtype}, lockHandle);
	}
	
	if (found.length > 1) {
	    failMsg();
	    CliUtils.errExit(MessageKey.CLI_TOO_MANY_SRD, new Object[] {this.wkldname}, lockHandle);
	}

	ResourceDomainDescriptor rdd = found[0];
	
	// ok, go ahead and link the workload to the container
	
	cd.link(wl);
	
	System.out.println(Utils.getMessageText(MessageKey.CLI_MANAGE_INFO, new Object[] {this.wkldname, rdd.getName()}));
	
	// write the workload and SRD to the repository
	
	try {
	    // The workload is saved before the SRD is changed. The container is added and ancestor
	    // descriptors attached before the SRD itself is saved in the next block.
	    ConfigMediator.save(wl, lockHandle);
	    rdd.addContainers(new ContainerDescriptor[] {cd});
	    UiUtils.attachAncestorDescriptors(null, rdd);
	} catch (Exception e) {
	    CliUtils.errExit(MessageKey.CLI_MANAGE_MOD_ERR, new Object[] {UiUtils.getMessage(e)}, lockHandle);
	}

        try {
            ConfigMediator.save(rdd, lockHandle);
        } catch (Exception e) {
            String msg;
            // On a validation failure, its errors and warnings are dumped first. errExit then
            // shows a general validation message instead of the exception text.
            if (e instanceof ValidationException) {
                msg = Utils.getMessageText(MessageKey.VALIDATION_ERRORS, null);
                CliUtils.dumpValidationMessages(((ValidationException) e).getErrors(), ((ValidationException) e).getWarnings());
            } else {
                msg = UiUtils.getMessage(e);
            }
            CliUtils.errExit(MessageKey.CLI_MANAGE_SAVE_ERR, new Object[] { msg }, lockHandle);
        }
        
        // The unlock returns warnings collected under the lock. They are printed as validation
        // messages unless --mute was set.
        String[] warnings = CliUtils.unlockConfig(lockHandle);
        if (! this.muteWarn) {
            CliUtils.dumpValidationMessages(null, warnings);
        }
    } //execute

    /**
     * Prints a failure line naming the type, workload and host. execute calls it before each
     * errExit that happens before the container is linked, but not for the save failures.
     */
    private void failMsg() {
	System.err.println(Utils.getMessageText(MessageKey.CLI_MANAGE_FAIL, new Object[] {this.cdtype, this.wkldname, this.hostname}));
    }
}
