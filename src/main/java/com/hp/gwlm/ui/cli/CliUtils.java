package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigLockException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility class for CLI code.  Contains methods to hide some of the logic
 * for displaying error messages and lookups in the descriptor UI Maps.
 */
public class CliUtils {

    /**
     * Never returns. With a null key nothing is printed, but the process still exits with status
     * 1.
     */
    static void errExit(MessageKey mk, Object[] margs) {
	if (mk != null)
	    System.err.println(Utils.getMessageText(mk, margs));
	waitForEventDelivery(); // wait 1 sec for event distribution;
	// Nothing after System.exit runs, so any output or cleanup must come before it.
	System.exit(1); // do this last
    }

    static void errExit(MessageKey mk, Object[] margs, long claim) {
        // Only a positive claim is discarded, so the -1 that lockConfig starts with is never
        // passed to discardConfig.
        if(claim > 0) {
            discardConfig(claim);
        }
	errExit(mk, margs);
    }

    /**
     * Looks up the host and returns a canonical host name. If the
     * host couldn't be found the program exits with an error.
     * 
     * @param host The host name as specified by the user or on the config
     */
    static String lookupHost(String host){
	try {
	    return InetAddress.getByName(host).getCanonicalHostName();
	} catch (UnknownHostException ex) {
	    CliUtils.errExit(MessageKey.CLI_UNKNOWN_HOST, new Object[]{host});
	}
        CliUtils.errExit(MessageKey.CLI_UNKNOWN_HOST, new Object[]{host});
	return null; // never reaches this point, but we need to return something anyway
    }

    /**
     * Polls at most 5 times, 200 ms apart, so it waits up to about 1 second. It returns as soon as
     * the dispatcher is empty. An interrupt ends the wait early.
     */
    static void waitForEventDelivery() {
	int max = 5, i=0;
	try {
	    while (i++ < max && !EventDispatcher.isEmpty()) 
		Thread.sleep(200);
	} catch (InterruptedException e) {
	    //  do nothing, we just want a short nap
	}
    }

    // getX commands return null if X not found.
    
    static PolicyDescriptor getPD(String policyName) {
        // Any exception, including a repository failure, becomes null, so a null result does not
        // prove the object is absent.
        try {
            return ConfigMediator.getPD(policyName);
        } catch (Exception ex) {
            return null;
        }
    }

    static Workload getWL(String workloadName) {
        try {
            return ConfigMediator.getWkld(workloadName);
        } catch (Exception ex) {
            return null;
        }
    }

    static ResourceDomainDescriptor getRDD(String rddName) {
        try {
            return ConfigMediator.getRDD(rddName);
        } catch (Exception ex) {
            return null;
        }
    }

    static Workload getWL(ContainerDescriptor cd) {
        long wkldID = cd.getWkldID();
	// Checked only when assertions are enabled.
	assert wkldID >= 0;
        try {
            return ConfigMediator.getWkld(wkldID);
        } catch (Exception ex) {
            return null;
        }
        
    }

    /**
     * A read error is printed and gives null, the same result as no match. Otherwise it returns
     * the first domain that holds the workload.
     */
    static ResourceDomainDescriptor findRDD(Workload wl) {
	ResourceDomainDescriptor[] rdds;
	try {
	    rdds = ConfigMediator.listRDDs();
	}
	catch (ConfigException ce) {
            String errMsg = UiUtils.getMessage(ce);
	    System.err.println(Utils.getMessageText(MessageKey.CLI_CFG_READ_ERR, new Object[]{errMsg}));
	    Log.warning(errMsg);
	    return null;
	}
	for (int i = 0; i < rdds.length; i++)
	    if (rdds[i].hasWorkload(wl))
		return rdds[i];
	return null;
    }

    /**
     * Attempts to lock the configuration.  If that fails the program
     * exits with an error message.
     */
    static long lockConfig(String desc){
	// Starts at -1 so errExit will not try to discard when createEditSession threw before a claim
	// existed.
	long claim = -1;
	try {
	    claim = ConfigMediator.createEditSession(desc);
	}
	catch (ConfigLockException cle) {
            System.err.println(UiUtils.getMessage(cle));
	    CliUtils.errExit(MessageKey.CLI_REPO_BUSY, null, claim);
        } catch (Exception ex) {
            CliUtils.errExit(MessageKey.CLI_LOCK_ERR, new Object[]{UiUtils.getMessage(ex)}, claim);
        }
	// Reached only on success, because both catch paths exit the process.
	return claim;
    }

    /**
     * Attempts to unlock (unclaim) the configuration.
     */
    static String[] unlockConfig(long claim) {
        String[] warnings = null;

	// Errors are printed, not thrown. The result is never null: it is an empty array when nothing
	// came back.
	try {
	    warnings = ConfigMediator.removeEditSession(claim);
        } catch (NodeException ne) {
            System.err.println(UiUtils.getMessage(ne));
        } catch (Exception ex) {
	    System.err.println(Utils.getMessageText(MessageKey.CLI_UNLOCK_ERR, null));
            System.err.println(UiUtils.getMessage(ex));
	}
	
        if (warnings == null)
            warnings = new String [] {};

        return warnings;
    }
    
    /**
     * Errors are printed, not thrown, so errExit still goes on to exit.
     */
    static void discardConfig(long claim) {
        try {
            ConfigMediator.discardEditSession(claim);
        } catch (Exception ex) {
            System.err.println(Utils.getMessageText(MessageKey.CLI_UNLOCK_ERR, null));
            System.err.println(UiUtils.getMessage(ex));
        }
    }
    
    /**
     * Null or empty arrays print nothing. Each message is indented by one space, and each group
     * ends with a blank line.
     */
    static void dumpValidationMessages(String[] errs, String[] warnings) {
	if (errs != null && errs.length > 0) {
	    System.err.println(Utils.getMessageText(MessageKey.VALIDATION_ERRORS, null) + ":");
	    for (int i = 0; i < errs.length; i++)
		System.err.println(" " + errs[i]);
	    System.err.println();
	}
	if (warnings != null && warnings.length > 0) {
	    System.err.println(Utils.getMessageText(MessageKey.VALIDATION_WARNINGS, null) + ":");
	    for (int i = 0; i < warnings.length; i++)
		System.err.println(" " + warnings[i]);
	    System.err.println();
	}
    }

    // Given string from the command line identifying a container type,
    // return the corresponding container type string, or null if unknown.
    static String argToContainerType ( String token )
    {
        String cntr = null;
        // The match is exact and case-sensitive; a null token throws NullPointerException.
        if ( token.equals("fss") ) {
            cntr = "fss";
        } else if ( token.equals("pset") ) {
            cntr = "pset";
        } else if ( token.equals("vpar") ) {
            cntr = "vpar";
        } else if ( token.equals("npar") ) {
            cntr = "npar";
        } else if ( token.equals("hpvm") ) {
            cntr = "hpvm";
        }
        return cntr;
    }

}
