/*
 * Implements the export command, which writes selected policies, workloads and SRDs from the
 * configuration as a single XML document. The constructor turns the options into name lists and
 * flags, and setup opens the destination stream. Execute then takes a read-only configuration
 * lock, resolves each name or, under --all, takes every object, and encodes them all as one
 * XMLConfigData. The calls must come in that order, because execute writes to the stream that
 * setup sets and reads the flags the constructor filled. A name with no match is reported on
 * stderr and skipped, and the export is refused only when no name matched at all.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.repository.XMLConfigData;
import com.hp.gwlm.repository.XMLEncoder;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;
import com.hp.gwlm.util.WritableFile;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

class ExportCmd implements Cmd {

    /**
     * Stays null unless --file is given, in which case setup writes to that file instead of
     * standard output.
     */
    private String filename = null;
    /**
     * Replaced in setup by a buffered stream, so the initial System.out only holds until setup
     * runs.
     */
    private OutputStream os = System.out;
    /**
     * Each repeated --policy, --workload or --srd appends to its vector in command-line order, and
     * duplicate names are kept.
     */
    private Vector policyNameVec = new Vector();
    private Vector workloadNameVec = new Vector();
    private Vector srdNameVec = new Vector();
    private boolean helpFlag = false;
    private boolean allFlag = false;
    private static final String CMDNAME = "export";
    /**
     * Used both in the usage text and as the argument of the GwlmException thrown on bad
     * arguments.
     */
    private static final String SYNTAX = CMDNAME + " {--all | --policy=<name> | --workload=<name> | --srd=<name>} [...]" + NL + "       [--file=<name>]";
    static final String USAGEMSG = Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
    private static final String HELPMSG = USAGEMSG + NL + NL + "  " + "--all                         " + Utils.getMessageText(MessageKey.CLI_HELP_EXPORT_ALL, null) + NL + "  " + "--policy=<name>               " + Utils.getMessageText(MessageKey.CLI_HELP_EXPORT_POL, null) + NL + "  " + "--workload=<name>             " + Utils.getMessageText(MessageKey.CLI_HELP_EXPORT_WKLD, null) + NL + "  " + "--srd=<name>                  " + Utils.getMessageText(MessageKey.CLI_HELP_EXPORT_SRD, null) + NL + "  " + "--file=<name>                 " + Utils.getMessageText(MessageKey.CLI_HELP_EXPORT_FILE, null);

    /**
     * Throws GwlmException after printing the usage line when the arguments are invalid, unless
     * --help was also given.
     */
    public ExportCmd(String[] args) throws GwlmException {

        // Declare the options we recognize and their long forms.
        LongOpt[] longOpts = {
            new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
            new LongOpt("policy", LongOpt.REQUIRED_ARGUMENT, null, 1),
            new LongOpt("workload", LongOpt.REQUIRED_ARGUMENT, null, 2),
            new LongOpt("srd", LongOpt.REQUIRED_ARGUMENT, null, 3),
            new LongOpt("file", LongOpt.REQUIRED_ARGUMENT, null, 4),
            new LongOpt("all", LongOpt.NO_ARGUMENT, null, 5)
        };

        // Parse all the options.
        Getopt getopt = new Getopt(CMDNAME, args, "h", longOpts);
        int c;
        String arg;
        int badArg = 0;

        while ((c = getopt.getopt()) != -1) {
            switch (c) {
                case (1):
                    arg = getopt.getOptarg();
                    if (arg != null) {
                        policyNameVec.add(arg);
                    }
                    break;
                case (2):
                    arg = getopt.getOptarg();
                    if (arg != null) {
                        workloadNameVec.add(arg);
                    }
                    break;
                case (3):
                    arg = getopt.getOptarg();
                    if (arg != null) {
                        srdNameVec.add(arg);
                    }
                    break;
                case (4):
                    filename = getopt.getOptarg();
                    break;
                case (5):
                    allFlag = true;
                    break;
                case ('h'):
                    helpFlag = true;
                    break;
                // Getopt returns a code outside the cases above for an unknown option or a long
                // option missing its required value, so either one marks the arguments bad.
                default:
                    badArg = 1;
            }
        }

        // No everything option or individual names of things to export.
        if ((policyNameVec.size() > 0) ||
            (workloadNameVec.size() > 0) ||
            (srdNameVec.size() > 0) ||
            allFlag) {
        } else {
            badArg = 1;
        }

        // Getopt's index should now point at the first non-option argument, which this expects to
        // be the command name itself.
        assert(args[getopt.getOptind()].equals(CMDNAME));

        // Any argument left after the command name is an error.
        if (0 != (args.length - (getopt.getOptind() + 1))) {
            badArg = 1;
        }

        // Help suppresses every argument error so that the help text can be printed by execute.
        if ((badArg != 0) && !helpFlag) {
            System.err.println(USAGEMSG);
            throw new GwlmException(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
        }
    }

    /**
     * Returns null on success, or the message text describing why the output file cannot be
     * written, which the caller reports.
     */
    public String setup() {

        if (filename != null) {
            WritableFile file = new WritableFile(filename);
            if (!file.isWritable()) {
                return file.getMessage();
            }
            // The file's stream is taken over through releaseOwnership and buffered, so the
            // encoder's writes go to the file.
            os = new BufferedOutputStream(file.releaseOwnership());
        } else {
            os = new BufferedOutputStream(System.out);
        }
        return null;
    }

    public void execute() {
        if (helpFlag) {
            System.out.println(HELPMSG);
            return;
        }
        Workload[] workloads = null;
        PolicyDescriptor[] pds = null;
        ResourceDomainDescriptor[] rdds = null;
        Vector pdVec = new Vector();
        Vector wlVec = new Vector();
        Vector rddVec = new Vector();
        // The returned token t must be handed to errExit and discardConfig so that the lock is
        // released on both the error path and the normal path.
        long t = CliUtils.lockConfig("CLI export (read-only)");
        Iterator it = policyNameVec.iterator();
        String name;
        // With --all the lookups are skipped entirely, because the full lists fetched below
        // replace any named objects.
        while (it.hasNext() && !allFlag) {
            name = (String) it.next();
            PolicyDescriptor pd = CliUtils.getPD(name);
            if (pd != null) {
                pdVec.add(pd);
            } else {
                // A missing name is only reported, and the remaining names are still looked up.
                System.err.println(Utils.getMessageText(MessageKey.CLI_POL_NOT_FOUND, new Object[] { name }));
            }
        }
        it = workloadNameVec.iterator();
        while (it.hasNext() && !allFlag) {
            name = (String) it.next();
            Workload wl = CliUtils.getWL(name);
            if (wl != null) {
                wlVec.add(wl);
            } else {
                System.err.println(Utils.getMessageText(MessageKey.CLI_WKLD_NOT_FOUND, new Object[] { name }));
            }
        }
        it = srdNameVec.iterator();
        while (it.hasNext() && !allFlag) {
            name = (String) it.next();
            ResourceDomainDescriptor rdd = CliUtils.getRDD(name);
            if (rdd != null) {
                rddVec.add(rdd);
            } else {
                System.err.println(Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND, new Object[] { name }));
            }
        }
        // For example, --policy=a --workload=b with neither found prints two not-found lines and
        // then fails here. Under --all this check never fires.
        if ((pdVec.size() == 0) &&
            (wlVec.size() == 0) &&
            (rddVec.size() == 0) &&
            !allFlag) {  // it is okay to have no matches if they said "--all"
            CliUtils.errExit(MessageKey.CLI_EXPORT_NOTHING, null, t);
        }

        // Create the new format object, XMLConfigData.  This will hold references to all of the objects
        // to export.
        if (allFlag) {
            try {
                // Under --all the three arrays come straight from the configuration, so an empty
                // configuration still yields a document.
                pds = ConfigMediator.listPDs();
                workloads = ConfigMediator.listWklds();
                rdds = ConfigMediator.listRDDs();
            } catch (ConfigException e) {
                CliUtils.errExit(MessageKey.CLI_CFG_READ_ERR, new Object[] { UiUtils.getMessage(e) });
            }
        } else {
            workloads = Workload.toArray(wlVec);
            pds = PolicyDescriptor.toArray(pdVec);
            rdds = ResourceDomainDescriptor.toArray(rddVec);
        }

        try {
            // All three arrays go into one XMLConfigData, so a mixed selection is written as a
            // single XML document.
            XMLConfigData data = new XMLConfigData(pds, workloads, rdds);
            XMLEncoder xmlencoder = new XMLEncoder(os);
            xmlencoder.writeObject(data);
        } catch (Exception e) { // General catch all to avoid unexpected failures.
            CliUtils.errExit(MessageKey.CLI_EXPORT_WRITE_ERR, new Object[] { UiUtils.getMessage(e) }, t);
        }
        // We're done accessing the configuration so clear the transaction.
        CliUtils.discardConfig(t);
    }
}
