/*
 * Gathers license status for every host of each deployed shared resource domain and prints it as a
 * table. The constructor accepts only --help. execute() either prints help or runs getLicenses()
 * and then printLicenses(). getLicenses() asks each host's node manager for a LicenseResult and
 * stores the results in two sorted maps, keyed first by SRD name and then by hostname.
 * printLicenses() walks those maps and prints one row per host.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.LicenseResult;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.rmi.ServerException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This Cmd implements the 'license' command.
 * <p>
 * See the usage message for a description.
 */
class LicenseCmd implements Cmd
{
  private boolean helpFlag = false;

  private static final String CMDNAME = "license";
  private static final String SYNTAX = CMDNAME;
  static final String USAGEMSG 
      = Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
  private static final String HELPMSG  = USAGEMSG;

  public LicenseCmd(String[] args)
    throws GwlmException
  {
    // parse args using getopt
    final LongOpt long_opts[]  = new LongOpt[1];
    long_opts[0] = new LongOpt("help",LongOpt.NO_ARGUMENT,null, 'h');
    Getopt g = new Getopt(CMDNAME,args,"h",long_opts);
    int c;

    boolean error = false;
    while ((c = g.getopt()) != -1) {
      switch (c) {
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

    // A usage error is ignored when --help was given, so "license --help extra" still prints the
    // help text instead of throwing.
    if (error || g.getOptind() != (args.length - 1)) {
      if (!helpFlag) {
        System.err.println(USAGEMSG);
        throw new GwlmException(MessageKey.CLI_USAGE,new Object[] {SYNTAX});
      }
    }
  }

  public String setup()
  {
    return null;
  } // setup()


  public void execute()
  {
    
    if (helpFlag) {
      System.out.println(HELPMSG);
      return;
    }

    printLicenses(getLicenses());
  } // execute()


  /**
   * Returns a TreeMap from SRD name to a TreeMap of hostname to LicenseResult, so rows come out
   * sorted by SRD and then by host.
   */
  private Map getLicenses() 
  {
    // need all RDDs
    ResourceDomainDescriptor[] rdds = null;
    try {
      rdds = ConfigMediator.listRDDs();
    } catch (ConfigException ce) { 
      CliUtils.errExit(MessageKey.CLI_CFG_READ_ERR, 
                       new Object[] { UiUtils.getMessage(ce) }); 
    }
    Map licenses = new TreeMap();
    for (int ix = 0; ix < rdds.length; ix++) {
      // Undeployed domains are skipped entirely and never appear in the output.
      if (!rdds[ix].isDeployed()) continue;
      // get hosts from RDD
      Map srdLic = new TreeMap();

      try {
        NodeMgrs nmgrs = new NodeMgrs(rdds[ix].getAllHosts());
        // now go grab license information for each host
        if (nmgrs != null) {
          NodeMgr[] nms = nmgrs.getNodeMgrs();
          for (int i = 0; i < nms.length; i++) {
            try {
              // A ServerException from one host's agent is printed to stderr and that host is left
              // out, while the remaining hosts of the SRD are still queried.
              LicenseResult lic = nms[i].checkLicense();
              srdLic.put(nmgrs.getHostname(nms[i]), lic);
            } catch (ServerException se) {
              System.err.println(Utils.getMessageText(MessageKey.CLI_LTU_AGENT_ERR, 
                                 new Object[] { UiUtils.getMessage(se) }));
            }
          } // loop over nodeMgrs
        }
        // The SRD is added even when no host answered, so its entry can hold an empty map and
        // print no rows.
        licenses.put(rdds[ix].getName(), srdLic);

      } catch (GwlmException gwlme) {
        // A GwlmException here leaves this SRD out of the map and the loop moves on to the next
        // domain.
        System.err.println(UiUtils.getMessage(gwlme));

      } catch (Exception e) {
        CliUtils.errExit(MessageKey.CLI_LTU_ERR,new Object[]{UiUtils.getMessage(e)});
      }

    } // loop over all rdds

    return licenses;
  }


  private void printLicenses(Map licenses)
  {
    // The map is empty only when no deployed SRD was stored, for example when none are deployed or
    // each one failed with a GwlmException.
    if (licenses.size() == 0) {
      CliUtils.errExit(MessageKey.CLI_LTU_NO_HOSTS,null);
    }

    printLicenseLine("SRD", "Host", "Status", "License");
    printLicenseLine("_____________________________________________", 
                     "_____________________________________________",
                     "_____________________________________________",
                     "_____________________________________________");

    // now print each result
    Iterator srdIt = licenses.keySet().iterator();
    while (srdIt.hasNext()) {
      String srd = (String)srdIt.next();
      Map hosts = (Map)licenses.get(srd);
      Iterator hostIt = hosts.keySet().iterator();
      while (hostIt.hasNext()) {
        String host = (String)hostIt.next();
        LicenseResult lic = (LicenseResult)hosts.get(host);
        // The map key is the full hostname, but the table shows the short form.
        printLicenseLine(srd, UiUtils.getShortHostName(host), 
                         lic.getSeverity().toString(), lic.getMsg());
      }
    }
  }


  void printLicenseLine(String srd, String host, String stat, String msg)
  {
    // SRD, host and status are padded to widths 16, 9 and 6 and separated by single spaces, and
    // the message is printed unpadded at the end.
    System.out.println(TblUtil.pad(srd, 16) + " " + TblUtil.pad(host, 9) + " " + 
                       TblUtil.pad(stat, 6) + " " + msg);
  }

}  // class LicenseCmd
