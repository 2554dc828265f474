package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.repository.XMLConfigData;
import com.hp.gwlm.repository.XMLConfigException;
import com.hp.gwlm.repository.XMLDecoder;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.ReadableFile;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * This Cmd implements the 'import' command.
 * <p>See the usage for a description.
 */
class ImportCmd implements Cmd
{
  private String filename = null;
  private InputStream inputStream = System.in;
  private boolean clobberFlag = false;
  private boolean muteWarn = false;
  private boolean helpFlag = false;

  /* owned fixed sizes of the existing and the imported objects, used to order the saves */
  private BasicResource[] oldPolicySizes;
  private BasicResource[] newPolicySizes;
  private BasicResource[] oldWorkloadSizes;
  private BasicResource[] newWorkloadSizes;
    
  private static final String CMDNAME = "import";
  private static final String SYNTAX = CMDNAME + 
                         " [--file=<name>] [--clobber] [--mute]";
  static final String USAGEMSG = Utils.getMessageText(
                                  MessageKey.CLI_USAGE,new Object[] {SYNTAX});
  private static final String HELPMSG = USAGEMSG + NL + NL +
  "  --file=<name>                 " + Utils.getMessageText(
                       MessageKey.CLI_HELP_IMPORT_FILE,null) + NL +
  "  --clobber                     " + Utils.getMessageText(
                       MessageKey.CLI_HELP_IMPORT_CLOBBER,null) + NL +
  "  --mute                        " + Utils.getMessageText(
                       MessageKey.CLI_HELP_IMPORT_MUTE,null);

  public ImportCmd(String[] args)
    throws GwlmException
  {
    // parse args using getopt
    final LongOpt long_opts[]  = new LongOpt[4];
    long_opts[0] = new LongOpt("help",    LongOpt.NO_ARGUMENT,null, 'h');
    long_opts[1] = new LongOpt("file",    LongOpt.REQUIRED_ARGUMENT,null, 1);
    long_opts[2] = new LongOpt("clobber", LongOpt.NO_ARGUMENT,null, 2);
    long_opts[3] = new LongOpt("mute",    LongOpt.NO_ARGUMENT,null, 3);
    Getopt g = new Getopt(CMDNAME,args,"h",long_opts);
    int c;

    boolean error = false;
    while ((c = g.getopt()) != -1) {
      switch (c) {
      case 1:  // --file
        if (filename != null) {
          // A repeated --file is a usage error, though the last value is kept.
          error = true;  // already seen
        }
        filename = g.getOptarg();
        break;

      case 2: // --clobber
        clobberFlag = true;
        break;

      case 3: // --mute
        muteWarn = true;
        break;

      case 'h':
        helpFlag = true;
        break;

      default:
        error = true;
      }
    }

    // after the options getopt's index points at the command name, which
    // must be the last argument.
    assert args[g.getOptind()].equals(CMDNAME) : "args: " + args[g.getOptind()];

    // --help takes precedence over usage errors: with it set, bad or extra arguments are ignored
    // and execute prints the help.
    if (error || g.getOptind() != (args.length - 1)) {
      if (!helpFlag) {
        System.err.println(USAGEMSG);
        throw new GwlmException(MessageKey.CLI_USAGE,new Object[] {SYNTAX});
      }
    }
  }

  public String setup()
  {
    // check the given input file for readability now so that the problem can
    // be reported immediately; without a file the input is read from stdin.
    if (filename != null) {
      final ReadableFile file = new ReadableFile(filename);
      if (!file.isReadable()) {
        return file.getMessage();
      }
      // Ownership of the opened stream passes to this command, and it is buffered for the decoder.
      inputStream = new BufferedInputStream(file.releaseOwnership());
    } else {
      inputStream = System.in;
    }

    return null;
  } // setup()


  public void execute()
  {
    if (helpFlag) {
      System.out.println(HELPMSG);
      return;
    }

    // create decoder
    XMLDecoder decoder = null;
    try {
      decoder = new XMLDecoder(inputStream);
    } catch (Exception e) {
      CliUtils.errExit(MessageKey.CLI_IMPORT_READ_ERR,new Object[] {UiUtils.getMessage(e)});
    }

    // lock the GWLM configuration for the duration of the import
    final long token = CliUtils.lockConfig("CLI import");

    // parse the xml in inputStream
    PolicyDescriptor[]          policies = null;
    Workload[]                  wkloads  = null;
    ResourceDomainDescriptor[]  rdds     = null;
    try {
      final XMLConfigData data = (XMLConfigData) decoder.readObject();
      policies = data.getPDs();
      wkloads  = data.getWLs();
      rdds     = data.getRDDs();

    } catch (XMLConfigException xcfg) {
      // From here on, every errExit passes the lock token.
      final Throwable t = xcfg.getCause();
      if (t != null && t instanceof ValidationException) {
        final ValidationException validation = (ValidationException) t;
        CliUtils.dumpValidationMessages(validation.getErrors(),validation.getWarnings());           
      }
      CliUtils.errExit(MessageKey.CLI_IMPORT_PARSE_ERR,new Object[] {UiUtils.getMessage(xcfg)},token);
    }
  
    // check for clobbers first so we don't have to unwind any partial
    // updates.
    if (!clobberFlag) {
      // Only policies and resource domains are checked for clobbering. The check runs before
      // validation and before any save.
      final String msg = checkConfigClobber(policies,rdds);
      if (msg != null) {
        System.err.print(msg);
        CliUtils.errExit(null,null,token);
      }
    }

    // validate the data imported from the file before modifying anything
    if (!preValidate(wkloads,rdds)) {
      CliUtils.errExit(MessageKey.CLI_IMPORT_VALID_ERR,null,token);
    }

    // set size of things
    recordSizes(policies,wkloads);

    // timestamp for the rebuilt container and resource domain descriptors
    final long now = System.currentTimeMillis();

    // import policies; those whose size shrinks are saved first
    for (int i=0; i<policies.length; i++) {
      final PolicyDescriptor pd = policies[i];
      // Pass one saves only policies whose existing owned fixed size has a resource greater than
      // the imported one, and pass two saves the rest. The two conditions are complementary, so
      // each policy is saved exactly once, and size given up is stored before any policy that
      // takes more is saved.
      if (oldPolicySizes[i].hasResourceGreaterThan(newPolicySizes[i])) {
        save(pd,token);
      }
      policies[i] = pd;
    }
    for (int i=0; i<policies.length; i++) {
      final PolicyDescriptor pd = policies[i];
      if (!oldPolicySizes[i].hasResourceGreaterThan(newPolicySizes[i])) {
        save(pd,token);
      }
      policies[i] = pd;
    }

    // import workloads; those whose size shrinks are saved first
    for (int i=0; i<wkloads.length; i++) {
      final Workload wkld = wkloads[i];
      /*
       * Update the workload policy list to reflect the new policy list.
       */
      final PolicyDescriptor[] oldPolicyList  = wkld.getPolicyDescriptors();
      // This runs only after every policy has been saved by the two loops above.
      wkld.clearPolicy();
      wkld.attachPolicy(oldPolicyList);
      // Uses the same shrink-first, two-pass order as the policies.
      if (oldWorkloadSizes[i].hasResourceGreaterThan(newWorkloadSizes[i])) {
        save(wkld,token);
      }
      wkloads[i] = wkld;
    }
    for (int i=0; i<wkloads.length; i++) {
      final Workload wkld = wkloads[i];
      if (!oldWorkloadSizes[i].hasResourceGreaterThan(newWorkloadSizes[i])) {
        save(wkld,token);
      }
      wkloads[i] = wkld;
    }

    // import resource domains
    for (int i=0; i<rdds.length; i++) {
      // Resource domains go last because their containers link to imported workloads, and those
      // only get ids when saved above.
      final ResourceDomainDescriptor rdd = rdds[i];
      final ContainerDescriptor[] containers = rdd.getContainerDescriptors();

      for (int j=0; j<containers.length; j++) {
        // always rebuild the container descriptor; an id below -1 refers to
        // an imported workload at index (-2 - id), which it gets linked to.
        ContainerDescriptor cd = containers[j];
        cd = new ContainerDescriptor(cd,now);
        if (cd.getWkldID() != -1 && cd.getWkldID() < -1) {
          // Imported workloads are referred to by negative ids: -2 is index 0, -3 is index 1, so
          // an id of -5 maps to wkloads[3]. They were all saved above, which gives them ids >= 0
          // before the link.
          final Workload wl = wkloads[-2 - (int) cd.getWkldID()];
          // the workload must have an id by now
          assert wl.getID() >= 0;

          cd.link(wl);
        }
        containers[j] = cd;
      }
      // now make a rdd
      final ResourceDomainDescriptor newRDD = new ResourceDomainDescriptor(rdd,containers,now);
      // The rebuilt containers and the domain all carry the one timestamp taken before the saves.
      save(newRDD,token);
      rdds[i] = newRDD;
    }

    // Warnings gathered during the import come back on unlock. --mute only stops them from being
    // printed.
    final String[] warnings = CliUtils.unlockConfig(token);
    if (!muteWarn) {
      if (warnings != null && warnings.length > 0) {
        // Duplicate warnings are dropped, keeping their first-seen order.
        CliUtils.dumpValidationMessages(null,(String[]) new LinkedHashSet(Arrays.asList(warnings)).toArray(new String[]{}));           
      }
    }
  } // execute()

  /**
   * We have a list of policies and resource domains read from an xml file.
   * Determine if they will clobber any existing configuration data.  By clobber
   * we mean: an object with the same name exists but its timestamp differs from
   * the one that wants to replace it.
   * @param policies - list of policies
   * @param domains - list of resource domains
   * @return String containing a clobbered-by or null if there were none
   */
  private String checkConfigClobber(PolicyDescriptor[] policies, ResourceDomainDescriptor[] domains)
  {
    final StringBuffer whines = new StringBuffer();

    // policies first
    for (int index=0; index<policies.length; index++) {
      final PolicyDescriptor importedPd = policies[index];
      final PolicyDescriptor presentPd = CliUtils.getPD(importedPd.getName());

      // only objects with the same name can be clobbered
      if (presentPd != null) {
        final long importTS  = importedPd.getTimeStamp();
        final long presentTS = presentPd.getTimeStamp();
        // differing timestamps mean the import would clobber the present object
        if (importTS != presentTS) {
          whines.append("Policy \"" + importedPd.getName() + "\" ");
          // A positive imported timestamp is reported as updated. Zero or negative is reported as
          // already existing.
          if (importTS > 0) {
            whines.append(Utils.getMessageText(MessageKey.CLI_OBJ_UPDATED,null));
          } else {
            whines.append(Utils.getMessageText(MessageKey.CLI_OBJ_EXISTS,null));
          }
          whines.append("; --clobber " + Utils.getMessageText(MessageKey.CLI_REQD,null) + NL);
        }
      }
    }

    // now rdds
    for (int index=0; index<domains.length; index++) {
      final ResourceDomainDescriptor importedRdd = domains[index];
      final ResourceDomainDescriptor presentRdd = CliUtils.getRDD(importedRdd.getName());
      if (presentRdd != null) {
        final long importTS = importedRdd.getTimeStamp();
        final long presentTS = presentRdd.getTimeStamp();
        if (importTS != presentTS) {
          whines.append("Shared Resource Domain \"" + importedRdd.getName() + "\" ");
          if (importTS > 0) {
            whines.append(Utils.getMessageText(MessageKey.CLI_OBJ_UPDATED,null));
          } else {
            whines.append(Utils.getMessageText(MessageKey.CLI_OBJ_EXISTS,null));
          }
          whines.append("; --clobber " + Utils.getMessageText(MessageKey.CLI_REQD,null) + NL);
        }
      }
    }

    // Each clobbered object adds one line ending in NL, and null means nothing would be
    // overwritten.
    return (whines.length() > 0 ? whines.toString() : null);
  }

  /**
   * Pre-validates the imported resource domains before the configuration is
   * modified: workload hostnames must match their container hostnames, and each
   * rdd is validated against the workloads its containers refer to.  Errors and
   * warnings are reported per rdd.
   * @param workloads - list of workloads
   * @param rdds - list of resource domains
   * @return true if no errors were found
   */
  private boolean preValidate(final Workload[] workloads, ResourceDomainDescriptor[] rdds)
  {
    boolean auctel = false;
    final ArrayList tmpWkods = new ArrayList();
    // Every rdd is checked even after an earlier one fails, so all problems show in one run. The
    // result is false if any rdd had an error.
    for (int rddNdx=0; rddNdx<rdds.length; rddNdx++) {
      // clear the working workload array
      tmpWkods.clear();

      // get a list of all wklds owned by this rdd
      final ContainerDescriptor[] cds = rdds[rddNdx].getContainerDescriptors();
      final ArrayList errors = new ArrayList();

      // step 1: hostnames match and collect the workloads
      for (int cdNdx=0; cdNdx<cds.length; cdNdx++) {
        // An id of exactly -1 means the container has no workload, so it is neither collected nor
        // hostname-checked.
        long cdWkldID = cds[cdNdx].getWkldID();
        Workload wkload = null;

        // collect workload: imported ones have ids below -1, existing ones above -1
        if (cdWkldID < -1) {
          wkload = workloads[-2 - (int) cdWkldID];
          tmpWkods.add(wkload);

        } else if (cdWkldID > -1) {
          wkload = CliUtils.getWL(cds[cdNdx]);
          tmpWkods.add(wkload);
        }

        // check hostname match against the existing workload of that name
        Workload current = (wkload != null) ? CliUtils.getWL(wkload.getName()) : null;
        if (current != null) {
          final String wl_hostname = current.getHostname();
          // An empty hostname on the existing workload skips the check. Otherwise the names are
          // compared ignoring case.
          if (!wl_hostname.equals("") && !cds[cdNdx].getHostName().equalsIgnoreCase(wl_hostname)) {
            auctel = true;
            errors.add(Utils.getMessageText(MessageKey.CLI_WKLD_HOSTNAME,
                       new Object[] {current.getName(),
                                     current.getHostname(),
                                     cds[cdNdx].getHostName()
            }));
          }
        }
      }

      // validate the rdd against its workloads
      String[] validationErrors   = null;
      String[] validationWarnings = null;
      try {

        UiUtils.attachAncestorDescriptors(null,rdds[rddNdx]);
        validationWarnings = ConfigMediator.validate(rdds[rddNdx],(Workload[])tmpWkods.toArray(new Workload[]{}));
      } catch (ValidationException v) {
        auctel = true;
        validationErrors = v.getErrors();
        validationWarnings = v.getWarnings();
      } catch (Exception e) {
        auctel = true;
        validationErrors = new String[1];
        validationErrors[0] = UiUtils.getMessage(e);
      }

      // report the errors for this rdd
      if (validationErrors != null || errors.size() != 0) {
        // This is reached only when the rdd has errors, so warnings of an rdd that validated
        // without error are not printed here.
        if (validationErrors != null) {
          errors.addAll(Arrays.asList(validationErrors));
        }
        CliUtils.dumpValidationMessages((String[])errors.toArray(new String[errors.size()]),validationWarnings);
      }

    } // for each rdd

    return (auctel == false);
  } // preValidate

  /**
   * Records the owned fixed size of each imported policy and workload and of the
   * existing object with the same name; a missing size counts as zero.
   * @param policies - list of policies to get sizes for
   * @param workloads - list of workloads to get sizes for
   */
  private void recordSizes(PolicyDescriptor[] policies, Workload[] workloads)
  {
    // policies
    final BasicResource zero = new BasicResource();
    // An object with no existing counterpart gets an old size of zero, so it never counts as
    // shrinking and is saved in the second pass. For example, old 4 and new 2 is saved first,
    // while old 0 and new 2 is saved second.
    oldPolicySizes = new BasicResource[policies.length];
    newPolicySizes = new BasicResource[policies.length];
    for (int i=0; i<policies.length; i++) {
      final PolicyDescriptor pd = policies[i];
      final PolicyDescriptor pdo = CliUtils.getPD(pd.getName());
      if (pdo != null) {
        oldPolicySizes[i] = UiUtils.getOwnedFixedSize(pdo);
      } else {
        oldPolicySizes[i] = zero;
      }
      newPolicySizes[i] = UiUtils.getOwnedFixedSize(pd);
      // A null size on either side is treated the same as zero.
      if (oldPolicySizes[i] == null) {
        oldPolicySizes[i] = zero;
      }
      if (newPolicySizes[i] == null) {
        newPolicySizes[i] = zero;
      }
    }

    // workloads
    oldWorkloadSizes = new BasicResource[workloads.length];
    newWorkloadSizes = new BasicResource[workloads.length];
    for (int i=0; i<workloads.length; i++) {
      final Workload wl = workloads[i];
      final Workload wlo = CliUtils.getWL(wl.getName());
      if (wlo != null) {
        oldWorkloadSizes[i] = UiUtils.getOwnedFixedSize(wlo);
      } else {
        oldWorkloadSizes[i] = zero;
      }
      newWorkloadSizes[i] = UiUtils.getOwnedFixedSize(wl);
      if (oldWorkloadSizes[i] == null) {
        oldWorkloadSizes[i] = zero;
      }
      if (newWorkloadSizes[i] == null) {
        newWorkloadSizes[i] = zero;
      }
    }
  }

  /**
   * Save a policy to the configuration.
   * @param pd - the policy to save
   * @param token - the lock token to use for save
   */
  private void save(PolicyDescriptor pd, long token)
  {
    try {
      // Imported policies arrive with ids below -1 and carry an id >= 0 once saved.
      assert pd.getID() < -1;
      ConfigMediator.saveCLI(pd,token);
      assert pd.getID() >= 0;

    } catch (Exception e) {
      if (e instanceof ValidationException) {
        ValidationException validation = (ValidationException) e;
        CliUtils.dumpValidationMessages(validation.getErrors(), validation.getWarnings());
      }
      CliUtils.errExit(MessageKey.CLI_IMPORT_ERR,new Object[]{"Policy " + pd.getName()},token);
    }
  }

  /**
   * Save a workload to the configuration.
   * @param wl - the workload to save
   * @param token - the lock token to use for save
   */
  private void save(Workload wl, long token)
  {
    try {
      // Imported objects arrive with ids below -1, and saveCLI gives them an id >= 0. Linking
      // containers to workloads later depends on this.
      assert wl.getID() < -1;
      ConfigMediator.saveCLI(wl,token);
      assert wl.getID() >= 0;

    } catch (Exception e) {
      if (e instanceof ValidationException) {
        ValidationException validation = (ValidationException) e;
        CliUtils.dumpValidationMessages(validation.getErrors(), validation.getWarnings());
      }
      // Only a GwlmException adds its own message to the report. Any other exception reports just
      // the workload name.
      if (e instanceof GwlmException) {
        String msg;
        if (e.getLocalizedMessage() != null) {
          msg = e.getLocalizedMessage();
        } else {
          msg = e.toString();
        }
        CliUtils.errExit(MessageKey.CLI_IMPORT_WKLD_ERR,
                         new Object[]{"Workload " + wl.getName(), msg},token);
      } else {
        CliUtils.errExit(MessageKey.CLI_IMPORT_ERR,new Object[]{"Workload " + wl.getName()},token);
      }
    }
  }

  /**
   * Save a resource domain to the configuration.
   * @param rdd - the resource domain to save
   * @param token - the lock token to use for save
   */
  private void save(ResourceDomainDescriptor rdd, long token)
  {
    try {
      ConfigMediator.saveCLI(rdd,token);

    } catch (Exception e) {
      if (e instanceof ValidationException) {
        ValidationException validation = (ValidationException) e;
        CliUtils.dumpValidationMessages(validation.getErrors(), validation.getWarnings());
      }
      CliUtils.errExit(MessageKey.CLI_IMPORT_ERR,new Object[]{"Shared Resource Domain " + rdd.getName()},token);
    }
  }

} // class ImportCmd
