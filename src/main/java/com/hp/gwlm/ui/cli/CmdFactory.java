/*
 * Turns a command-line argument array into a command object by matching its first element against
 * a fixed set of command words. The matching command is built from the whole array, so each
 * command parses its own options, and its constructor's GwlmException, such as a usage error,
 * reaches the caller. A word with no match yields null.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;

/**
 * Factory class for the command line interface. Creates instances
 * of commands from their string names; unknown names yield null.
 */
class CmdFactory {
  
  private static final String LIST="list";
  private static final String DISCOVER="discover";
  private static final String IMPORT="import";
  private static final String EXPORT="export";
  private static final String DEPLOY="deploy";
  private static final String UNDEPLOY="undeploy";
  private static final String MANAGE="manage";
  private static final String UNMANAGE="unmanage";
  private static final String RENAME="rename";
  private static final String DELETE="delete";
  private static final String MONITOR="monitor";
  private static final String HISTORY="history";
  private static final String LICENSE="license";
  private static final String LOG="log";
  
  Cmd newCmd(String []argv) throws GwlmException {
    Cmd cmd=null;
    // The array must hold at least one element, and the match is exact and case-sensitive.
    String cmdStr=argv[0];
    if (cmdStr.equals(LIST))
      cmd=new ListCmd(argv);
    else if (cmdStr.equals(DISCOVER))
      cmd=new DiscoCmd(argv);
    else if (cmdStr.equals(IMPORT))
      cmd=new ImportCmd(argv);
    else if (cmdStr.equals(EXPORT))
      cmd=new ExportCmd(argv);
    else if (cmdStr.equals(DEPLOY))
      cmd=new DeployCmd(argv);
    else if (cmdStr.equals(UNDEPLOY))
      cmd=new UndeployCmd(argv);
    else if (cmdStr.equals(MANAGE))
      cmd=new ManageCmd(argv);
    else if (cmdStr.equals(UNMANAGE))
      cmd=new UnmanageCmd(argv);
    else if (cmdStr.equals(RENAME))
      cmd=new RenameCmd(argv);
    else if (cmdStr.equals(DELETE))
      cmd=new DeleteCmd(argv);
    else if (cmdStr.equals(MONITOR))
      cmd=new MonitorCmd(argv);
    else if (cmdStr.equals(HISTORY))
      cmd=new HistoryCmd(argv);
    else if (cmdStr.equals(LICENSE))
      cmd=new LicenseCmd(argv);
    else if (cmdStr.equals(LOG))
      cmd = new LogCmd(argv);
    return cmd;
  }
}
