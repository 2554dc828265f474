/*
 * Discovers containers on the given hosts, groups them into SRDs with their workloads, prints a
 * listing and can save the result as XML. The constructor turns options and host names into hosts
 * and cdTypes. setup checks that the output file is writable. execute runs Discovery, picks a
 * default Utilization policy and calls createDiscoveredRdd once per container group. Those calls
 * accumulate into rddVec and wlVec, which are finally encoded to the file. New SRDs and workloads
 * get negative placeholder IDs counted down from -2 by vector size, and all share the timestamp in
 * time.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.cms.Discovery;
import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.repository.XMLConfigData;
import com.hp.gwlm.repository.XMLEncoder;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;
import com.hp.gwlm.util.WritableFile;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

class DiscoCmd implements Cmd
{

  private String[] hosts = null;
  private String filename = null;
  /**
   * In nested mode the types pair with hosts by position; otherwise it is the set of types to scan
   * on every host.
   */
  private Vector cdTypes = new Vector();
  private boolean helpFlag = false;
  private boolean hierarchyFlag = false;
  /**
   * Both vectors accumulate across every createDiscoveredRdd call and are written out together at
   * the end of execute.
   */
  private Vector rddVec = new Vector();
  private Vector wlVec = new Vector();
  /**
   * Set when a container names a workload ID that CliUtils.getWL cannot resolve; reported once as
   * a warning after all SRDs are built.
   */
  private boolean managedWorkloadError = false;
  /**
   * Reset at the start of execute and used both to stamp container IDs and as the SRD creation
   * time, so one run shares a single timestamp.
   */
  private long time = System.currentTimeMillis();
  private PolicyDescriptor defaultPD = null;

  private static final String CMDNAME = "discover";

  protected static final String HIERARCHY_OPT = "nested";

  private static final String SYNTAX1 = "discover [--file=<name>] [--type={fss|pset|vpar|npar|hpvm}]" + NL +
                                  "       <host1> [<host2> [...<hostN>]]";

  private static final String SYNTAX2 = "discover [--file=<name>] --"+HIERARCHY_OPT+" --type={fss|pset|vpar|npar|hpvm}" + NL +
                                  "       <host1> [<host2> [...<hostN>]]";

  private static final String SYNTAX3 = "discover [--file=<name>] --"+HIERARCHY_OPT+" --type={fss|pset|vpar|npar|hpvm}" + NL +
                                  " [--type={fss|pset|vpar|npar|hpvm}" +
                                  " [...--type={fss|pset|vpar|npar|hpvm}]]" + NL +
                                  "       <host1> [<host2> [...<hostN>]]";

  /**
   * The nested syntax forms are shown only when nested partitions are enabled.
   */
  private static final String SYNTAX =
    (UiUtils.isNestedPartitionsEnabled() ? (SYNTAX1 + NL + "OR" + NL + SYNTAX2 + NL + "OR" + NL + SYNTAX3) : SYNTAX1);

  /**
   * Normalises the argument with argToContainerType and accepts only the five listed types; null
   * input, an unknown word or any other type yields null.
   */
  protected static String validateContainerTypeArg (String str)
  {
    String s[] = {"fss", "pset", "vpar", "npar", "hpvm"};

    String rval = null;

    if (str != null) {
      rval = CliUtils.argToContainerType(str);
      if (rval != null) {
        boolean found = false;
        for (int i = 0; i < s.length; i++) {
          if (rval.equals(s[i])) {
            found = true;
            break;
          }
        }
        if (found == false) {
          rval = null;
        }
      }
    }
    return rval;
  }

  static final String USAGEMSG = Utils.getMessageText (MessageKey.CLI_USAGE, new Object[] { SYNTAX });

  private static final String HELPMSG = USAGEMSG + NL + NL +
      "  --file=<name>                 " +
      Utils.getMessageText (MessageKey.CLI_HELP_DISCO_FILE, null) + NL +
      "  --type=fss                    " +
      Utils.getMessageText (MessageKey.CLI_HELP_DISCO_TYPE, new Object[]{"fss"}) + NL +
      "  --type=pset                   " +
      Utils.getMessageText (MessageKey.CLI_HELP_DISCO_TYPE, new Object[]{"pset"}) + NL +
      "  --type=vpar                   " +
      Utils.getMessageText (MessageKey.CLI_HELP_DISCO_TYPE, new Object[]{"vpar"}) + NL +
      "  --type=npar                   " +
      Utils.getMessageText (MessageKey.CLI_HELP_DISCO_TYPE, new Object[]{"npar"}) + NL +
      "  --type=hpvm                   " +
      Utils.getMessageText (MessageKey.CLI_HELP_DISCO_TYPE, new Object[]{"hpvm"}) + NL +

      ((UiUtils.isNestedPartitionsEnabled()) ? ("  --"+HIERARCHY_OPT+"                      " +
          Utils.getMessageText (MessageKey.CLI_HELP_DISCO_NESTED, null) + NL) : "") +

      "  <host>                        " +
      Utils.getMessageText (MessageKey.CLI_HELP_DISCO_HOST, null);

  public DiscoCmd (String[] argv)
    throws GwlmException
  {
    LongOpt[] longopts = null;

    // --nested is registered only when nested partitions are enabled; otherwise it is an unknown
    // option and leads to the usage error.
    if (UiUtils.isNestedPartitionsEnabled()) {
      longopts = new LongOpt[4];
      longopts[0] = new LongOpt ("help", LongOpt.NO_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt ("file", LongOpt.REQUIRED_ARGUMENT, null, 1);
      longopts[2] = new LongOpt (HIERARCHY_OPT, LongOpt.NO_ARGUMENT, null, 3);

      longopts[3] = new LongOpt ("type", LongOpt.REQUIRED_ARGUMENT, null, 2);
    } else {
      longopts = new LongOpt[3];
      longopts[0] = new LongOpt ("help", LongOpt.NO_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt ("file", LongOpt.REQUIRED_ARGUMENT, null, 1);
      longopts[2] = new LongOpt ("type", LongOpt.REQUIRED_ARGUMENT, null, 2);
    }

    Getopt g = new Getopt (CMDNAME, argv, "h", longopts);
    int c;
    boolean bogusArg = false;
    boolean typeArgFlag = false;
    while ((c = g.getopt()) != -1) {
      switch (c)
      {
        case 'h':
          helpFlag = true;
          break;
        case 1:
          filename = g.getOptarg();
          break;
        case 2:

          typeArgFlag = true;
          String t = validateContainerTypeArg(g.getOptarg());
          if (t != null) {
            cdTypes.add(t);
          } else {
            bogusArg = true;
            // getLongind gives the index into longopts of the option just matched, so the message
            // names the option the user actually typed.
            String name = longopts[g.getLongind()].getName();

            String line1 = "discover: " +
                           Utils.getMessageText(MessageKey.CLI_OPT_EXPECTS_OR,
                                          new Object [] {"--"+name, "'fss', 'pset', 'vpar', 'npar'", "'hpvm'"});

            System.err.println(line1);
          }
          break;

        case 3:

          hierarchyFlag = true;

          break;

        default:
          bogusArg = true;
          break;
      }
    }

    int optind = g.getOptind();
    assert argv[optind].equals(CMDNAME);
    // Skips the command word; every remaining word is a host, resolved by lookupHost. E.g.
    // {"--type=fss","discover","h1","h2"}: optind 1 becomes 2, giving two hosts.
    if (++optind < argv.length) {

      hosts = new String[argv.length - optind];
      for (int i = 0; optind < argv.length; optind++, i++) {
        hosts[i] = CliUtils.lookupHost(argv[optind]);
      }
    } else {
      // At least one host is required.
      bogusArg = true;
    }

    if (bogusArg && ! helpFlag) {
      System.err.println(USAGEMSG);
      throw new GwlmException(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
    }

    // E.g. three hosts with one --type=vpar become [vpar, vpar, vpar]; two types for three hosts
    // is a usage error.
    if (hierarchyFlag) {

      // a single type applies to every host
      if (cdTypes.size() == 1) {

        String t = (String) cdTypes.elementAt(0);
        while (cdTypes.size() < hosts.length) {
          cdTypes.add(t);
        }
      }
      if (cdTypes.size() != hosts.length) {
        System.err.println(USAGEMSG);
        throw new GwlmException(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
      }

    } else if (!typeArgFlag) {

      // With no --type every supported type is scanned.
      cdTypes.add("fss");
      cdTypes.add("pset");
      cdTypes.add("vpar");
      cdTypes.add("npar");
      cdTypes.add("hpvm");

    } else {

      // Duplicate types are removed through a HashSet, which does not keep the command-line order.
      cdTypes = new Vector(new HashSet(cdTypes));
    }
  } //constructor

  /**
   * Returns WritableFile's message when the output file cannot be written, or null when there is
   * no file or it is writable.
   */
  public String setup()
  {
    String errMsg = null;

    if (filename != null) {
      WritableFile wf = new WritableFile (filename);
      if (! wf.isWritable()) {
        errMsg = wf.getMessage();
      }
    }

    return errMsg;
  }

  /**
   * Linear search by compareTo; it returns the stored instance so that equal workloads are linked
   * to one shared object.
   */
  private Workload contains(Workload s)
  {
    Workload ret = null;
    Iterator iterator = wlVec.iterator();
    while (iterator.hasNext()) {
      Workload tmp = (Workload) iterator.next();
      if (s.compareTo(tmp) == 0) {
        ret = tmp;
        break;
      }
    }
    return ret;
  }

  public ResourceDomainDescriptor createDiscoveredRdd (MultiwayTree[] forests,
                                    ContainerDescriptor[] cd,
                                    PrintStream discoverVerbosePS, boolean autoRefresh)
  {
    int rddCnt = 0;
    long rddId;
    String rddName = null;
    // If exactly one deployed SRD matches these containers, its name and ID are reused; with zero
    // or several matches a new name and placeholder ID are made below.
    ResourceDomainDescriptor[] tmpRdd = UiUtils.matchDeployedRDD(cd);

    if (tmpRdd != null) {
      rddCnt = tmpRdd.length;
    }

    UiUtils.addContainerIds(cd, time);

    String hostname = null;

    for (int i = 0; i < cd.length; i += 1) {

      // A negative workload ID means the container has no workload yet. One is made from the
      // container's name, reused if already collected, and otherwise given a placeholder ID -2 -
      // size (first -2, second -3) and the default policy.
      if (cd[i].getWkldID() < 0) {
        Workload w = new Workload(UiUtils.getWkldName (cd[i]));
        Workload tmp = contains (w);
        if (tmp == null) {
          w.assignID(-2 - wlVec.size());

          w.attachPolicy(defaultPD);
          wlVec.add(w);
          tmp = w;
        }
        cd[i].link(tmp);
      }

      // The new SRD name is taken from the host of the first container.
      if (hostname == null) {
        hostname = cd[i].getHostName();
      }
    }

    if (rddCnt == 1) {
      rddName = tmpRdd[0].getName();
      rddId = tmpRdd[0].getID();
    } else {
      rddName = UiUtils.getSRDName (hostname);
      // Placeholder SRD IDs count down like workload IDs: the first new SRD is -2, the next -3.
      rddId = -2 - rddVec.size();

    }

    if (discoverVerbosePS != null) {
      discoverVerbosePS.println("SRD: " + rddName);
    }

    for (int i = 0; i < cd.length; i += 1) {
      String s = null;

      String gen = "--";

      // A non-negative ID is an existing workload. It is added once, and gets the default policy
      // only if it has none.
      if (cd[i].getWkldID() >= 0) {

        Workload w = CliUtils.getWL(cd[i]);
        if (w != null) {
          gen = w.getName();
          if (contains(w) == null) {
            if (w.getPolicyDescriptors().length == 0) {
              w.attachPolicy(defaultPD);
            }
            wlVec.add(w);
          }
        } else {
          // "??" marks an unresolvable workload in the listing.
          gen = "??";
          managedWorkloadError = true;
        }
      }

      if (discoverVerbosePS != null) {

        // The CPU amount is formatted with the pattern for this container type.
        s = Utils.customFormat(UiUtils.getResourceFormatPattern(cd[i].getType()),
            cd[i].getSize().get("CPU"));

        discoverVerbosePS.println("  " + cd[i].getType()
                      + ": " + UiUtils.getShortHostName(cd[i].getName())
                      + "\thost: " + UiUtils.getShortHostName(cd[i].getHostName())
                      + "\tCPUs: " + s
                      + "\tworkload: " + gen);
      }
    }

    ResourceDomainDescriptor rdd =
        new ResourceDomainDescriptor(rddId, rddName, cd, time);

    rddVec.add(rdd);

    // Ancestors are resolved only for nested discovery, where execute passes autoRefresh true. The
    // last ancestor is treated as the root and printed with its descendants. Ancestors are
    // detached again when the SRD does not need them, and a failure here is printed without
    // aborting.
    if ((discoverVerbosePS != null) && (autoRefresh)) {

      try {
        UiUtils.attachAncestorDescriptors (forests, rdd);
        ContainerDescriptor[] cds = rdd.getAncestorDescriptors();
        int rootIdx = cds.length - 1;
        if (rootIdx >= 0) {
          discoverVerbosePS.println("Ancestors for SRD: " + rddName);
          printDescendants(cds[rootIdx], cds, "   ", discoverVerbosePS);
          if (!rdd.needsAncestors()) {
            rdd.detachAncestors();
          }
        }
      } catch (Exception e) {
        discoverVerbosePS.println("Exception: " + UiUtils.getMessage(e)
                                  + " trying to find ancestors");
      }
    }

    return rdd;
  }

  /**
   * Prints d, then recurses into each element of cds that d is parent of, adding three spaces of
   * indent per level; each node rescans the whole array.
   */
  void printDescendants(ContainerDescriptor d,
                        ContainerDescriptor[] cds,
                        String tab,
                        PrintStream out)
  {
    String str = Utils.customFormat(UiUtils.getResourceFormatPattern(d.getType()),
                                  d.getSize().get("CPU"));
    out.println(tab + d.getUniqueIdString() + "  "
                + "\tCPUs: " + str);

    for (int i = 0; i < cds.length; i += 1) {
      if (d.isParentOf(cds[i])) {
        printDescendants(cds[i], cds, tab + "   ", out);
      }
    }
  }

  public void execute()
  {
    if (helpFlag) {
      System.out.println(HELPMSG);
    } else {

      MultiwayTree[] forests = null;

      time = System.currentTimeMillis();
      try {
        // A discovery failure goes to errExit, so forests is only used after a successful call.
        forests = new Discovery(hosts).get();
      } catch (Exception e) {
        CliUtils.errExit(MessageKey.CLI_DISCO_ERR, new Object[] { UiUtils.getMessage(e) });
      }

      defaultPD = null;
      // The first default policy of type "Utilization" becomes the policy for new workloads;
      // defaultPD stays null if there is none.
      PolicyDescriptor[] pds = PDFactory.getDefaults();
      for (int i = 0; i < pds.length; i += 1) {
        if ("Utilization".equals(pds[i].getType())) {
          defaultPD = pds[i];
          break;
        }
      }

      ContainerDescriptor[][] cd = null;

      if (hierarchyFlag) {

        // Nested mode handles each discovered forest on its own through a reused one-element
        // array. Each forest's containers are grouped by findSiblingCds, recombined by
        // combineCdArrays and turned into exactly one SRD.
        MultiwayTree[] oneForest = new MultiwayTree[1];
        for (int i = 0; i < forests.length; i++) {
          oneForest[0] = forests[i];
          String[] cdTypesArray = new String[cdTypes.size()];
          cd = new ContainerDescriptor[][] { new ContainerDescriptor[] { null } };
          cd[0] = UiUtils.findContainersToManage(oneForest, hosts,
                                         (String[]) cdTypes.toArray(cdTypesArray));

          cd = CdUtils.findSiblingCds(cd[0]);
          UiUtils.hideFSS0(cd);

          createDiscoveredRdd(oneForest, CdUtils.combineCdArrays(cd), System.out, true);
        }

      } else {

        // Flat mode asks for each type's container groups across all forests and makes one SRD per
        // group; hideFSS0 applies only to fss groups.
        Iterator walk = cdTypes.iterator();
        while ((walk != null) && (walk.hasNext())) {
          String type = (String) walk.next();
          cd = UiUtils.getCommuneContainers(forests, type);

          if (type.equals ("fss")) {
            UiUtils.hideFSS0(cd);
          }

          for (int i = 0; i < cd.length; i += 1) {
            createDiscoveredRdd(forests, cd[i], System.out, false);
          }
        }
      }

      if (managedWorkloadError) {
        System.err.println(Utils.getMessageText(MessageKey.WARNING, null) + ": " +
            Utils.getMessageText(MessageKey.CLI_UNKNOWN_MANAGED_WKLD, null));
      }

      Workload[] workloadArray = (Workload[]) wlVec.toArray(new Workload[0]);
      ResourceDomainDescriptor[] srdArray =
          (ResourceDomainDescriptor[]) rddVec.toArray(new ResourceDomainDescriptor[0]);

      if (filename != null) {
        try {

          // The file is written only when --file was given; the listing on standard output is
          // printed either way.
          XMLConfigData dto = new XMLConfigData(null, workloadArray, srdArray);
          XMLEncoder enc = new XMLEncoder(filename);
          enc.writeObject(dto);

        } catch (Exception e) {
          CliUtils.errExit(MessageKey.CLI_DISCO_SAVE_ERR, new Object[] { UiUtils.getMessage(e) });
        }
      }
    }
  }
}
