/*
 * Implements the history command, which in one run either truncates stored history before a given
 * day or flushes node data caches, never both. The constructor records which of the two options
 * was given and rejects any other combination. Execute then dispatches to truncate, to flush for a
 * single SRD, or to flushAll for every SRD in the configuration. A flush reaches each host of a
 * deployed SRD through a node-manager lookup, prints each host's outcome, and remembers any
 * failure, so that errExit is called only after all the hosts were tried.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodePort;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.storage.HistoryManager;
import com.hp.gwlm.storage.HistoryManagerFactory;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class HistoryCmd implements Cmd {

    private boolean flagHelp;
    private boolean flagFlush;
    /**
     * Null when --flush is given without a value, which selects flushing every SRD.
     */
    private String srdFlush;
    private boolean flagTrunc;
    /**
     * Kept as raw text and only parsed in truncate, so a malformed date is reported at execute
     * time rather than as a usage error.
     */
    private String dateTrunc;
    private static final String CMDNAME = "history";
    /**
     * Shared by all instances, which is why truncate sets its leniency right before each parse.
     */
    private static final DateFormat DATEFMT = new SimpleDateFormat("yyyy/MM/dd");

    private static final String SYNTAX = CMDNAME + " {--truncate=<CCYY/MM/DD> | --flush[=<srd>]}";
    static final String USAGEMSG = Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
    private static final String HELPMSG = USAGEMSG + NL + NL + 
    "  " + "--truncate=<CCYY/MM/DD>       " + Utils.getMessageText(MessageKey.CLI_HELP_HIST_TRUNC, null) + NL +
    "  " + "--flush[=<srd>]               " + Utils.getMessageText(MessageKey.CLI_HELP_HIST_FLUSH, null);

    public HistoryCmd(String[] args) throws GwlmException {

    boolean argError = false;

    // Because flush takes an optional argument, a value must be attached with "=". In "--flush
    // srd", the word srd is left as an extra argument and fails the count check below.
    LongOpt[] longOpts = {
    new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
    new LongOpt("flush", LongOpt.OPTIONAL_ARGUMENT, null, 2),
    new LongOpt("truncate", LongOpt.REQUIRED_ARGUMENT, null, 1)
    };

    Getopt getopt = new Getopt(CMDNAME, args, "h", longOpts);
    int c;

    while ((c = getopt.getopt()) != -1) {
        switch (c) {
        case ('h'):
            flagHelp = true;
            break;
        case (1):
            flagTrunc = true;
            dateTrunc = getopt.getOptarg();
            break;
        case (2):
            flagFlush = true;
            srdFlush = getopt.getOptarg();
            break;
        default:
            argError = true;
        }
    }

    // Exactly one of --truncate and --flush must be given: both together, or neither, is a usage
    // error.
    if (flagTrunc && flagFlush) {
        argError = true;
    }

    if (!flagTrunc && !flagFlush) {
        argError = true;
    }

    // As in the other commands, only the command name may remain once the options have been
    // parsed.
    if (0 != (args.length - (getopt.getOptind() + 1))) {
        argError = true;
    }

    if (argError && !flagHelp) {
        System.err.println(USAGEMSG);
        throw new GwlmException(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
    }
    }

    /**
     * Writes only to the standard streams, so no preparation is needed and null signals success.
     */
    public String setup() {
        return null;
    }

    public void execute() {
        if (flagHelp) {
            System.out.println(HELPMSG);
            return;
        }

        if (flagTrunc) {
        truncate(dateTrunc);
        }

        if (flagFlush) {
        if (srdFlush != null)
            flush(srdFlush);
        else
            flushAll();
        }
    }

    /**
     * Tries every SRD even after a failure, and calls errExit once at the end if any SRD reported
     * an error.
     */
    private void flushAll() {
        boolean errFlag = false;
        try {
            ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
            for (int j = 0; j < rdds.length; j++) {
                if(doFlush(rdds[j].getName())) {
                      errFlag = true;
                }
            }
        }catch (ConfigException e) {
        CliUtils.errExit(MessageKey.CLI_CFG_READ_ERR, new Object[] { UiUtils.getMessage(e) });
        }
        if (errFlag) {
            // Each specific failure was already printed by doFlush, so errExit gets no message key
            // of its own.
            CliUtils.errExit(null, null);
        }

    }

    private void flush(String srd) {
        if (doFlush(srd)) {
            CliUtils.errExit(null, null);
        }
    }

    /**
     * Returns true if the SRD is unknown or any host's flush raised RemoteException. An SRD that
     * is not deployed has nothing flushed and returns false.
     */
    private boolean doFlush(String srd) {
        boolean errFlag = false;
        try {
        ResourceDomainDescriptor rdd = ConfigMediator.getRDD(srd);
        if (rdd == null) {
            errFlag = true;
            System.err.println(Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND, new Object[] { srd }));
        } else {
            if (rdd.isDeployed()) {
                String[] allHosts = rdd.getAllHosts();
                for (int i = 0; i < allHosts.length; i++) {
                    try {
                        // A RemoteException is caught for each host, so the remaining hosts are
                        // still flushed. Any other exception from the lookup escapes to the outer
                        // catch and skips the rest.
                        lookup(allHosts[i]).flushLocalDataCache();
                        System.out.println(Utils.getMessageText(MessageKey.CLI_HIST_FLUSH_OK, new Object[] { allHosts[i] }));
                    } catch (RemoteException e) {
                        errFlag = true;
                        System.err.println(Utils.getMessageText(MessageKey.CLI_HIST_FLUSH_ERR2, new Object[] { srd, allHosts[i] }));
                    }
                }
            }
        }
        } catch (Exception e) {
            errFlag = true;
            CliUtils.errExit(MessageKey.CLI_HIST_FLUSH_ERR1, new Object[] { srd, UiUtils.getMessage(e) });
        }
        return errFlag;
    }

    private void truncate(String dateText) {
        Date date = null;
        HistoryManager hm = null;

        try {
            // Strict parsing rejects out-of-range fields such as month 13, which lenient parsing
            // would roll into the following year.
            DATEFMT.setLenient(false);
            date = DATEFMT.parse(dateText);
        } catch (ParseException e) {
            CliUtils.errExit(MessageKey.CLI_HIST_TRUNC_DATE, new Object[] {dateText});
        }

        try {
            hm = HistoryManagerFactory.create();
            // History and stored configurations are cut at the same date, history first.
            hm.truncateHistory(date);
            hm.truncateConfigs(date);
        } catch (StorageException e) {
            CliUtils.errExit(MessageKey.CLI_HIST_TRUNC_CMSD, new Object[] { UiUtils.getMessage(e) });
        } catch (RemoteException e) {
            CliUtils.errExit(MessageKey.CLI_HIST_TRUNC_CMSD, new Object[] { UiUtils.getMessage(e) });
        }
    }

    private NodeMgr lookup(String host) throws Exception {
        // Finds the node manager that is registered as "GWLMNodeManager" on the given host.
        // NodePort is passed for the connection, and the result is cast to NodeMgr.
        NodeMgr nm = (NodeMgr) Security.lookup(host, "GWLMNodeManager", new NodePort());
        return nm;
    }

 }
