/*
 * Command-line tool that reads --workload, --pid, --recurse and --help, then asks the remote node
 * manager to move the given processes into the named workload. main runs parseArgs, which fills
 * pids2move, targetWorkload and recurse and returns an error text or null; only after it succeeds
 * does main call doMove, which reads those fields. Every outcome ends in System.exit, with the
 * code taken from the constants below according to where parsing or the remote call failed.
 */
package com.hp.gwlm.ui;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodePort;
import com.hp.gwlm.node.ProcessID;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Command line app that moves processes into a workload
 */
public class PlaceProc {
  private static final String USAGEMSG = "Usage: gwlmplace "
                                         + "[--help] [--recurse] "
                                         + "--workload=<workload> "
                                         + "--pid=<PID> [...]";

  // exit codes -- linux success == 0, linux failure == 1-255
  // gwlmplace exit codes
  static final int UNKNOWN_ERR_CODE = 251;
  /**
   * Exit codes: 22 for argument errors from parseArgs, 5 when the connection fails, 3 when the
   * node manager name is not bound, 1 for security or node manager errors, 251 for anything else;
   * success exits with 0.
   */
  static final int INVALID_ARG_CODE = 22;
  static final int COMM_ERR_CODE = 5;
  static final int NOTBOUND_ERR_CODE = 3;
  static final int SERVER_ERR_CODE = 1;

  /**
   * List of ProcessIDs to be moved
   */
  private ArrayList pids2move;

  /**
   * String for the template error printouts
   */

  String getErrorPrefix() {
    // Printed before every error line from main and doMove; the trailing space separates it from
    // the message.
    return Utils.getMessageText(MessageKey.PLACEPROC_MSG_PREFIX, null) + " ";
  }

  /**
   * Target workload string
   */
  private String targetWorkload;

  /**
   * Target host
   */
  private String targetHost = "localhost";

  /**
   * Flag if we're to handle subtrees
   */
  private boolean recurse;

  

  /**
   * pid accessor
   */
  ArrayList getPids2Move() {
    return pids2move;
  }

  /**
   * target workload accessor
   */
  String getTargetWorkload() {
    return targetWorkload;
  }

  /**
   * recurse accessor
   */
  boolean getRecurse() {
    return recurse;
  }

  /**
   * Constructor
   */
  public PlaceProc() {
    pids2move = new ArrayList();
    targetWorkload = "";
    recurse = false;
  }

  
  /**
   * Parse the command line arguments.
   *
   * @param args Command line arguments passed into <code>main()</code>.
   *
   * @return null if parsing succeeded, otherwise the error message
   *         to be displayed.
   */
  String parseArgs(String[] args) {
    String retval = null;

    final LongOpt[] longopts = new LongOpt[] {
      new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
      new LongOpt("recurse", LongOpt.NO_ARGUMENT, null, 'r'),
      new LongOpt("pid", LongOpt.REQUIRED_ARGUMENT, null, 'p'),
      new LongOpt("workload", LongOpt.REQUIRED_ARGUMENT, null, 'w')
    };
    // The leading colon makes getopt return ':' rather than '?' when an option lacks its argument,
    // and setOpterr(false) stops getopt printing its own messages, so every error text comes from
    // this method.
    Getopt opt= new Getopt("gwlmplace", args, ":hp:w:r", longopts);
    opt.setOpterr(false);

    int arg;
    ProcessID pid = null;
    while ((arg = opt.getopt()) != -1) {
      switch (arg) {
      case 'h':
        System.err.println(USAGEMSG);
        // Help exits with 0 at once, so none of the later validation runs.
        System.exit(0);
        break;

      // --pid may repeat; each occurrence adds one ProcessID with no duplicate check, and text
      // that ProcessID rejects with NumberFormatException ends parsing with that error.
      case 'p':
        {
          String pids = opt.getOptarg();
          if (pids != null) {
            try {
              pid = new ProcessID(pids);
            }
            catch (NumberFormatException e) {
              //If it's not a valid integer
              return
                Utils.getMessageText(MessageKey.PLACEPROC_PID_NAN, 
                           new Object[]{UiUtils.getMessage(e)});
            }
            pids2move.add(pid);
          }
          else {
            retval =
              Utils.getMessageText(MessageKey.PLACEPROC_NO_PID_VAL, null);
          }
        }
        break;

      case 'w':
        {
          String wl = opt.getOptarg();
          if (wl != null) {
            // only one workload may be specified
            if (targetWorkload.equals("")) {
              targetWorkload = wl;
            } else {
              retval =
                Utils.getMessageText(MessageKey.PLACEPROC_MULT_WL, null);
            }
          }
          else {
            retval =
              Utils.getMessageText(MessageKey.PLACEPROC_NO_WL_NAME, null);
          }
        }
        break;

      case 'r':
        recurse = true;
        break;

      case ':':
        {
          char ch = (char)opt.getOptopt();
          if (ch == 'w') {
            return
              Utils.getMessageText(MessageKey.PLACEPROC_NO_WL_NAME, null);
          } else if (ch == 'p') {
            return
              Utils.getMessageText(MessageKey.PLACEPROC_NO_PID_VAL, null);
          } else {
            return
              Utils.getMessageText(MessageKey.PLACEPROC_UNHAND_OPT, 
                         new Object[]{new Character(ch)});
          }
        }
      // For an unknown option getOptopt gives its character; when it is 0, as for an unrecognized
      // long option, the raw argument at getOptind() - 1 is reported instead.
      case '?':
        {
          char ch = (char)opt.getOptopt();
          return Utils.getMessageText(MessageKey.PLACEPROC_ILLEGAL_OPT, 
                                        new Object[]{ch == 0 ? (Object)args[opt.getOptind() - 1] : new Character(ch)});
        }
      default:
        {
          char ch = (char)opt.getOptopt();
          return
            Utils.getMessageText(MessageKey.PLACEPROC_UNHAND_OPT, 
                       new Object[]{new Character(ch)});
        }
      }
    }

    // Anything from getOptind() on is a non-option argument, which this command does not accept.
    // These three checks run in order and each overwrites retval, so the last failing one wins:
    // with args {"extra"} all three fail and the message is PLACEPROC_NO_PID.
    if (0 != args.length - opt.getOptind()) {
        retval = 
          Utils.getMessageText(MessageKey.PLACEPROC_EXTRA_ARG, null);
    }

    if (targetWorkload.equals("")) {
      retval = 
        Utils.getMessageText(MessageKey.PLACEPROC_NO_WL, null);
    }

    if (pids2move.size() < 1) {
      retval = 
        Utils.getMessageText(MessageKey.PLACEPROC_NO_PID, null);
    }

    return retval;
  }

  /**
   * Gets the remote NodeManager, then calls
   * NodeManager.moveProcesses...()
   * Exceptions are caught and reported to the user
   */
  private void doMove()
      {


    String msg;
    // create session with the specified server
    try {
      NodePort np = new NodePort(); // default port -- not specified
      // targetHost is never reassigned, so the lookup always goes to localhost under the name
      // GWLMNodeManager with the default NodePort.
      NodeMgr nm = (NodeMgr)Security.lookup(targetHost, "GWLMNodeManager", np);

      // do the move by calling the nodemanager
      nm.moveProcessesToWorkload(pids2move, targetWorkload, recurse);
      
    }
    catch (ConnectException rce) {
      // can't connect
      msg = getErrorPrefix()
            + Utils.getMessageText(MessageKey.PLACEPROC_CONNECTION_ERR, 
                                   null);
      System.err.println(msg);
      System.exit(COMM_ERR_CODE);
    }
    catch (NotBoundException rnbe) {
      // can't find the server
      msg = getErrorPrefix()
            + Utils.getMessageText(MessageKey.PLACEPROC_NOTBOUND_ERR, 
                                   null);
      System.err.println(msg);

      System.exit(NOTBOUND_ERR_CODE);
    }
    catch (com.hp.gwlm.security.SecurityException se) {
      // security failure
      if (se.getLocalizedMessage() != null) {
        msg = getErrorPrefix()
              + se.getLocalizedMessage();
      }
      else {
        msg = getErrorPrefix()
              + se.toString();
      }
      System.err.println(msg);
      System.exit(SERVER_ERR_CODE);
    }
    catch (NodeException ne) {
      // failure reported by the node manager
      if (ne.getLocalizedMessage() != null) {
        msg = getErrorPrefix()
              + ne.getLocalizedMessage();
      }
      else {
        msg = getErrorPrefix()
              + ne.toString();
      }
      System.err.println(msg);
      System.exit(SERVER_ERR_CODE);
    }
    catch (Exception e) {
      // any other failure
      msg = getErrorPrefix()
            + Utils.getMessageText(MessageKey.PLACEPROC_UNKNOWN_ERR, null);
      String fbStr = 
        Utils.getMessageText(MessageKey.REPORT_TO_GWLMFEEDBACK, null);
      System.err.println(msg + "(" + e + ")");
      System.err.println(fbStr);
      Log.severe(msg);
      Log.log(Level.SEVERE, e);
      Log.severe(fbStr);
      System.exit(UNKNOWN_ERR_CODE);
    }
  }

  /**
   * Main 
   */
  public static void main(String[] args) {
    String retval;
    PlaceProc c = new PlaceProc();
    retval = c.parseArgs(args);
    if (null != retval) {
      System.err.println(c.getErrorPrefix() + retval);
      System.err.println(USAGEMSG);
      System.exit(INVALID_ARG_CODE);
    }

    // doMove returns only when the move succeeded, because each of its catch blocks exits the
    // process.
    c.doMove();

    // exit explicitly in case other threads are still running
    System.exit(0);
  }
}
