/*
 * Parses the deploy command line into a list of SRD names plus force and mute flags, and execute
 * then deploys each named SRD in turn. Each deployment runs under a config transaction from
 * CliUtils.lockConfig. The descriptor is looked up and rejected if it is missing or already
 * deployed, then handed to ConfigMediator. The transaction is closed with discardConfig on
 * rejection and unlockConfig otherwise. If any name fails, execute calls CliUtils.errExit, but
 * only after every name has been tried.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.util.Iterator;
import java.util.Vector;

class DeployCmd implements Cmd
{

  private boolean forceFlag = false;
  private boolean srdFlag = false;
  /**
   * Holds one entry per --srd occurrence, in command-line order; duplicates are kept as given.
   */
  private Vector srdVec = new Vector();
  private boolean muteWarn = false;
  private boolean helpFlag = false;
  
  private static final String CMDNAME = "deploy";

  private static final String SYNTAX = "deploy --srd=<name> [...] [--force] [--mute]";

  static final String USAGEMSG = Utils.getMessageText (MessageKey.CLI_USAGE,
      new Object[] { SYNTAX });

  private static final String HELPMSG = USAGEMSG + NL + NL +
      "  --srd=<name>                  " +
      Utils.getMessageText (MessageKey.CLI_HELP_DEPLOY_SRD, null) + NL + 
      "  --force                       " +
      Utils.getMessageText (MessageKey.CLI_HELP_DEPLOY_FORCE, null) + NL +
      "  --mute                        " +
      Utils.getMessageText (MessageKey.CLI_HELP_IMPORT_MUTE, null);

  public DeployCmd (String[] argv)
    throws GwlmException
  {
    // Long options return their val field from getopt; 1 to 3 are not printable characters, so
    // they cannot clash with the short option 'h'.
    LongOpt[] longopts = new LongOpt[4];
    longopts[0] = new LongOpt ("help", LongOpt.NO_ARGUMENT, null, 'h');
    longopts[1] = new LongOpt ("srd", LongOpt.REQUIRED_ARGUMENT, null, 1);
    longopts[2] = new LongOpt ("force", LongOpt.NO_ARGUMENT, null, 2);
    longopts[3] = new LongOpt ("mute", LongOpt.NO_ARGUMENT, null, 3);
    // Only -h has a short form; any unrecognised option falls through to the default case and
    // marks an error.
    Getopt g = new Getopt (CMDNAME, argv, "h", longopts);
    int c;
    boolean error = false;
    while ((c = g.getopt()) != -1) {
      switch (c)
      {
        case 'h':
          helpFlag = true;
          break;
        case 1:
          srdFlag = true;
          String arg = g.getOptarg();
          if (arg != null) {
            srdVec.add(arg);
          }
          break;
        case 2:
          forceFlag = true;
          break;
        case 3:
          muteWarn = true;
          break;
        default:
          error = true;
          break;
      }
    }

    // At least one --srd is mandatory unless help is requested.
    if (! srdFlag) {
      error = true;
    }

    // After parsing, Getopt leaves non-option words after the options, so argv[optind] is the
    // command word; e.g. {"--srd=a","deploy"} gives optind 1 and 2-(1+1)=0 extra words.
    int optind = g.getOptind();
    assert argv[optind].equals(CMDNAME);
    // no positional arguments may follow the command name
    if (0 == argv.length - (optind+1)) {
    } else {
      error = true;
    }

    // --help suppresses every usage error, so "deploy --help" works without --srd.
    if (error && ! helpFlag) {
      System.err.println(USAGEMSG);
      throw new GwlmException (MessageKey.CLI_USAGE, new Object[] { SYNTAX });
    }
    
  } //constructor
  
  /**
   * Has nothing to check before execute, so it returns null, the no-error result.
   */
  public String setup() 
  {   
    return null;
  }
 
 public void execute()
  {
    if (helpFlag) {
      System.out.println(HELPMSG);
    } else {
    
      // A failed SRD does not stop the loop; isOK only records that at least one failed.
      boolean isOK = true;
      Iterator iterator = srdVec.iterator();
      while (iterator.hasNext()) {
      
        String rddName = (String) iterator.next();
        if (! deploySRD(rddName)) {
          isOK = false;
        }
        
      }
    
      if (! isOK) {
        CliUtils.errExit(null, null);
      }
    }
  }

  private boolean deploySRD (String rddName)
  {
    String errorMsg = null;
    String[] errorMessages = null;
    
    // Lookup, the already-deployed check and the deploy all happen inside this one transaction,
    // and each path below closes it exactly once.
    long transactionID = CliUtils.lockConfig("CLI deploy");
    
    boolean isOK = true;
    ResourceDomainDescriptor rdd = CliUtils.getRDD(rddName);
    if (null == rdd) {
      isOK = false;
      errorMsg = Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND,
                              new Object[]{rddName});
    } else {
      if (rdd.isDeployed()) {
        isOK = false;
        errorMsg = Utils.getMessageText(MessageKey.CLI_SRD_ALREADY_DEPLOYED,
                                         new Object[]{rddName});
      }
    }

    if (! isOK) {
      System.err.println(errorMsg);
      CliUtils.discardConfig (transactionID);
      return false;
    }
     
    try {

      // The return value reports whether the SRD needs ancestor descriptors; --force uses
      // forceDeploy only when none are needed, otherwise the normal deploy runs even with --force.
      boolean isNecessary = UiUtils.attachAncestorDescriptors(null, rdd);
      if (forceFlag && !isNecessary) {
        ConfigMediator.forceDeploy(rdd, transactionID);
      } else {
        ConfigMediator.deploy(rdd,transactionID);
      }
      
    } catch (Exception e) {

      isOK = false;
      // Validation failures carry a list of errors printed by dumpValidationMessages below; any
      // other exception is reduced to a single message.
      if (e instanceof ValidationException) {
        errorMsg = Utils.getMessageText(MessageKey.VALIDATION_ERRORS, null);
        errorMessages = ((ValidationException)e).getErrors();
      } else {
        errorMsg = UiUtils.getMessage(e);
      }

    }
    // Unlock runs whether the deploy succeeded or threw; --mute hides only the warnings it
    // returns, never validation errors.
    String[] warningMessages = CliUtils.unlockConfig(transactionID);
    if ((errorMessages != null) ||
        ((warningMessages != null) && (! muteWarn))) {
      CliUtils.dumpValidationMessages(errorMessages, warningMessages);
    }

    // rdd cannot be null here, because a missing SRD already returned above.
    if (! isOK) {
      System.err.println(Utils.getMessageText(MessageKey.CLI_DEPLOY_ERR, 
                                                new Object[]{rdd.getName(), errorMsg}));
    }
    
    return isOK;
  }
  
}
