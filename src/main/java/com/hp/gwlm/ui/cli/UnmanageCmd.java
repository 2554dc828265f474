package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

/**
 * Command that stops managing one workload: the constructor parses and checks the arguments, and
 * execute() locks the configuration, removes the workload's container from its resource domain,
 * saves, then unlocks.
 */
class UnmanageCmd implements Cmd {

  /* Command line switches */
  private String wkldname;
  private boolean muteWarn;
  private boolean helpFlag;

  /* Various command specific messages */
  private static final String CMDNAME = "unmanage";
  private static final String SYNTAX = "unmanage --workload=<name>" + " [--mute]";
  static final String USAGEMSG =
    Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
  private static final String HELPMSG =
      USAGEMSG
    + NL
    + NL
    + "  --workload=<name>             " 
    + Utils.getMessageText(MessageKey.CLI_HELP_UNMANAGE_WKLD, null)
    + NL 
    + "  --mute                        "
    + Utils.getMessageText(MessageKey.CLI_HELP_IMPORT_MUTE, null);

  /**
   * Constructor.
   * 
   * @param args the command line arguments
   * @throws GwlmException on a usage error
   */
  public UnmanageCmd(String[] args) throws GwlmException {

    int c;
    boolean usageErr = false;
    wkldname = null;
    muteWarn = false;
    helpFlag = false;
    LongOpt[] longopts = new LongOpt[3];
    longopts[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h');
    // The long options return the ints 1 and 2 rather than characters, so the switch can tell them
    // apart from the short option 'h'.
    longopts[1] = new LongOpt("workload", LongOpt.REQUIRED_ARGUMENT, null, 1);
    longopts[2] = new LongOpt("mute", LongOpt.NO_ARGUMENT, null, 2);
    Getopt g = new Getopt(CMDNAME, args, "h", longopts);
    // parse options, until we have reach the end of all options
    while ((c = g.getopt()) != -1) {
      switch (c) {
        // Giving --workload twice is a usage error rather than the last value winning.
        case 1:
          // --workload option
          if (wkldname != null)
            usageErr = true;
          else
            wkldname = g.getOptarg();
          break;
        case 2:
          // --mute option
          muteWarn = true;
          break;
        case 'h':
          helpFlag = true;
          break;
        default:
          usageErr = true;
          break;
      }
    }

    if (wkldname == null)
      usageErr = true;

    // Make sure we parsed until the last argument
    assert (args[g.getOptind()].equals(CMDNAME));
    // The only argument left after the options must be the command name itself. For example,
    // {"--workload=w", "unmanage"} gives an index of 1 and a length of 2, so 2 - (1 + 1) = 0 and
    // no error is raised.
    if ((args.length - (g.getOptind() + 1)) != 0) {
      usageErr = true;
    }

    // With --help, all usage errors are ignored, including a missing --workload, and execute()
    // then prints the help text.
    if (usageErr && !helpFlag) {
      System.err.println(USAGEMSG);
      throw new GwlmException(MessageKey.CLI_USAGE, new Object[] {SYNTAX});
    }
  }

  /**
   * Implementation of interface method of the Cmd class
   */
  public String setup() {
    // null means setup worked
    return null;
  }

  /**
   * Checks for policy restrictions
   * 
   * @param wkld the workload
   * @param mcd the container of the workload
   * @return false if a vPar or nPar workload has a policy that is not Fixed
   */
  static boolean checkFixedPolicy(Workload wkld, 
                                  ContainerDescriptor mcd) {

    // Check for vPar or nPar partition type
    if (("vpar".equals(mcd.getType())) 
        || ("npar".equals(mcd.getType()))) {
      PolicyDescriptor policyDescs[] = wkld.getPolicyDescriptors();

      for (int iPD = 0; iPD < policyDescs.length; iPD++) {
        // If the partition's policy type is not Fixed
        // cannot perform the "unmanage" operation
        if (!"Fixed".equals(policyDescs[iPD].getType())) {
          return false;
        }
      }   
    }

    return true;
  }

  /**
   * check if resource domain descriptor is in the correct state
   * @param wkld
   * @param rdd
   * @return CLIErrMsg additional error message to print
   */
  static CliErrMsg validateRDD(Workload wkld, 
                               ResourceDomainDescriptor rdd, 
                               ContainerDescriptor[] cds)
  {
    // check whether workload is managed
    // also check whether there is exactly one container
    // associated with the workload on the resource domain

    if (!rdd.isDeployed())
      return new CliErrMsg(MessageKey.CLI_WKLD_NOT_MANAGED, null);

    // The assertion requires exactly one container for the workload on this domain.
    ContainerDescriptor[] mcds = rdd.getCDs(wkld);
    assert (mcds.length == 1);

    // cds is a one-element out-parameter. It is filled here, before the policy check, so it is set
    // even when an error is returned.
    cds[0] = mcds[0];

    // check policies are Fixed for VPARs and nPARs
    if (!checkFixedPolicy(wkld, mcds[0]))
    {
      return new CliErrMsg(MessageKey.CLI_REQD_POL, 
                           new Object[] {mcds[0].getType(), 
                                         "Fixed"});
    }

    return null;
  }

  /**
   * remove container from resource domain
   */
  static CliErrMsg removeContainer(Workload wkld, 
                                   ResourceDomainDescriptor rdd)
  {
    // Filled by validateRDD with the single container to remove.
    ContainerDescriptor[] cds = new ContainerDescriptor[1];

    CliErrMsg msg = validateRDD(wkld, rdd, cds);
    if (msg != null)
      return msg;
    
    // show user what we are doing
    System.out.println(Utils.getMessageText(MessageKey.CLI_UNMANAGE_INFO, 
                                            new Object[] {wkld.getName(), 
                                                          rdd.getName()}));
    
    try {
      rdd.removeContainers(cds);
    }
    catch (Exception e) { 
      return new CliErrMsg(MessageKey.CLI_UNMANAGE_MOD_ERR, 
                           new Object[] {UiUtils.getMessage(e)});
    }

    return null;
  }

  /**
   * unmanage the workload, or print the help message
   */
  public void execute() {

    // if help is set, print message and exit.
    // it means the execute should return "ok" status
    if (helpFlag) {
      System.out.println(HELPMSG);
      return;
    }

    // lock configMediator
    long sid 
      = CliUtils.lockConfig("CLI unmanage " + wkldname);
    
    // get workload descriptor
    Workload wl = CliUtils.getWL(wkldname);
    if (wl == null)
      CliUtils.errExit(MessageKey.CLI_LOOKUP_ERR, 
                 new Object[] {"workload", wkldname},
                 sid);

    // findRDD and validate information
    ResourceDomainDescriptor rdd = CliUtils.findRDD(wl);
    if (rdd == null)
      CliUtils.errExit(MessageKey.CLI_WKLD_NO_SRD,
                 null,
                 sid);

    // remove workload from the resource domain descriptor
    CliErrMsg msg = removeContainer(wl, rdd);
    if (msg != null)
      CliUtils.errExit(msg.getKey(), msg.getArgs(),
                 sid);

    // save the resource domain descriptor
    try {
      // The save runs under the same sid as the lock taken above.
      ConfigMediator.save(rdd, sid);
    } catch (Exception e) {
      // show validation errors and warnings, if any
      String exceptionMsg;
      
      // For validation failures, each error and warning is printed, and the save message carries
      // only a generic text.
      if (e instanceof ValidationException) {
	exceptionMsg = Utils.getMessageText(MessageKey.VALIDATION_ERRORS,
					    null);
	CliUtils.dumpValidationMessages(((ValidationException)e).getErrors(), 
				  ((ValidationException)e).getWarnings());
      } else {
	exceptionMsg = UiUtils.getMessage(e);
      }

      CliUtils.errExit(MessageKey.CLI_UNMANAGE_SAVE_ERR, 
                 new Object[] {exceptionMsg},
                 sid);
    }

    // unlock config and print intelligence warnings

    String[] intelWarns = CliUtils.unlockConfig(sid);
    // The configuration is unlocked whether or not --mute was given. --mute only hides the
    // warnings that the unlock returns.
    if (!muteWarn)
      CliUtils.dumpValidationMessages(null, intelWarns);
  }

  /**
   * class for storing CLI error messages that include a MessageKey
   * and some arguments and some additional settings if it is a 
   * sid-related error
   */
  static final class CliErrMsg {
    private MessageKey key = null;
    private Object[] args = null;
    /**
     * -1 is the sid when the error is not tied to a session.
     */
    private long sid = -1L;
    MessageKey getKey() {
      return key;
    }
    Object[] getArgs() {
      return args;
    }
    long getSid() {
      return sid;
    }
    CliErrMsg(MessageKey kIN, Object[] argsIN, long sidIN) {
      key = kIN;
      args = argsIN;
      sid = sidIN;
    }
    CliErrMsg(MessageKey kIN, Object[] argsIN) {
      this(kIN, argsIN, -1L);
    }
  }
}
