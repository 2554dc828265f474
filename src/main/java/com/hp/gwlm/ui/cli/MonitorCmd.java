/*
 * Implements the monitor command-line command, which repeatedly prints a resource or policy report
 * for all deployed resource domains, one named domain, one workload or one policy. The constructor
 * parses and cross-checks the options. setup() checks that the target exists and is deployed, sets
 * the wait time and registers a remote callback collection with the node managers. execute() then
 * loops in display(), printing a report each time samples arrive. The inner CmdLineCollection
 * receives remote update and shutdown calls keyed by domain ID and hands the loop a snapshot that
 * omits samples older than three of their domain's intervals.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.cms.DataCollection;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.repository.NodeMgrCollection;
import com.hp.gwlm.security.GwlmUnicastRemoteObject;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Prints a report of a resource domain(s) that is updated at each report
 * interval.
 */

class MonitorCmd implements Cmd
{
    /**
     * Null until setupNodeMgrs connects; tearDown resets it to null, so the next setupNodeMgrs
     * builds both a new connection and a new callback collection.
     */
    private NodeMgrCollection nodeMgrs = null;
    /**
     * Remote callback registered with the node managers; display reads each report's samples from
     * it.
     */
    private CmdLineCollection coll;
    /**
     * Milliseconds to wait for a sample: three times the shortest interval, set by initParam and
     * recomputed from every displayed snapshot.
     */
    private long maxWait;
    /**
     * One multiplier used for the wait time, for the age at which a sample is dropped, and for how
     * often display re-runs setup (every third pass).
     */
    private final int numIntervalStale = 3;

    private boolean workloadFlag = false;
    private String workloadName = null;
    private boolean policyFlag = false;
    private String policyName = null;
    private boolean srdFlag = false;
    private String srdName = null;

    /**
     * True only for --view=policy; resource view is the default.
     */
    private boolean viewPolicy = false;

    private boolean maxDisplayFlag  = false;
    /**
     * Number of reports display prints before returning; only honored when maxDisplayFlag is set.
     */
    private int     maxDisplayCount;

    private boolean helpFlag = false;
    /**
     * Recomputed on each display pass: true when any sampled domain has a sub-CPU container, and
     * handed to each ResourceTable.
     */
    private boolean fractionalCPU;

    private static final String CMDNAME = "monitor";
    private static final String SYNTAX =
        "monitor [--count=<n>]" + NL +
        "       {--policy=<name>" + NL +
        "        | --workload=<name> [--view={resource|policy}]" + NL +
        "        | [--srd[=<name>    [--view={resource|policy}]]]}";
    static final String USAGEMSG = Utils.getMessageText(
        MessageKey.CLI_USAGE, new Object[] {SYNTAX});
    private static final String HELPMSG = USAGEMSG + NL + NL +
        "  --count=<n>                   " +
        Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_COUNT,
        null) + NL +
        "  --policy=<name>               " +
        Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_POL_NAME,
        null) + NL +
        "  --workload=<name>             " +
        Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_WKLD_NAME,
        null) + NL +
        "  --srd                         " +
        Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_SRD, null)
        + NL +
        "  --srd=<name>                  " +
        Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_SRD_NAME,
        null) + NL +
        "  --view=resource               " +
        Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_VIEW_RESRC,
        null) + NL +
        "  --view=policy                 " +
        Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_VIEW_POL,
        null);


    /**
     * Prints an error for each bad option and then throws GwlmException after printing the usage
     * line, unless --help was given, in which case errors are ignored and execute prints help
     * instead.
     */
    public MonitorCmd(String args[]) throws GwlmException
    {
        LongOpt opts[] = {
            new LongOpt("help",     LongOpt.NO_ARGUMENT,       null, 'h'),
            new LongOpt("policy",   LongOpt.REQUIRED_ARGUMENT, null, 1),
            new LongOpt("workload", LongOpt.REQUIRED_ARGUMENT, null, 2),
            new LongOpt("srd",      LongOpt.OPTIONAL_ARGUMENT, null, 3),
            new LongOpt("view",     LongOpt.REQUIRED_ARGUMENT, null, 4),
            new LongOpt("count",    LongOpt.REQUIRED_ARGUMENT, null, 5),
        };

        // Long options map to the int codes 1 to 5 through their val field; "h" is the only short
        // option.
        Getopt g = new Getopt(CMDNAME, args, "h", opts);
        boolean error = false;
        // Per-option counters let the checks below detect repeated and mutually exclusive options.
        int countPolicy =0, countWorkload = 0, countSrd = 0, countView=0,
        c;

        while ((c = g.getopt()) != -1)
        {
            switch (c)
            {
            case 'h':
                helpFlag = true;
                break;

            case 1: // policy
                countPolicy++;
                policyName = g.getOptarg();
                break;

            case 2: // workload
                countWorkload++;
                workloadName = g.getOptarg();
                break;

            case 3: // srd
                countSrd++;
                srdName = g.getOptarg();
                break;

            case 4: // view
                {
                countView++;
                String optionValue = g.getOptarg();
                // The value must be exactly "policy" or "resource"; any other spelling or case is
                // an error.
                if (optionValue.equals("policy"))
                    viewPolicy = true;
                else if (!optionValue.equals("resource"))
                {
                    // getLongind is the index into opts of the matched option, so the message
                    // names the option the user typed.
                    String option = "--" + opts[g.getLongind()].getName();
                    System.err.println(CMDNAME + ": " +
                        Utils.getMessageText(MessageKey.CLI_OPT_EXPECTS_OR,
                            new Object[] {option,
                            "'" + "resource" + "'",
                            "'" + "policy" + "'"}));
                    error = true;
                }
                }
                break;

            case 5: // count
                {
                maxDisplayFlag = true;
                boolean baderr = false;
                try
                {
                    // For example --count=abc fails parsing and sets baderr, while --count=0 or
                    // --count=-3 parse but are rejected by the check below.
                    maxDisplayCount = Integer.parseInt(g.getOptarg());
                }
                catch (NumberFormatException nfe)
                {
                    baderr = true;
                }

                if (baderr || maxDisplayCount <= 0)
                {
                    String option = "--" + opts[g.getLongind()].getName();
                    System.err.println(CMDNAME + ": " +
                        Utils.getMessageText(MessageKey.CLI_OPT_EXPECTS_NUM,
                            new Object[] {option}));
                    error = true;

                }
                }
                break;

            // Getopt reports unknown options and missing required arguments through this branch.
            default:
                error = true;
            }
        }

        // getOptind is the first non-option argument, which must be the command name itself.
        Object wantMonitor = args[g.getOptind()];
        assert (wantMonitor.equals(CMDNAME));

        // Example: args {"--srd", "monitor"} gives optind 1 and 2 - (1 + 1) = 0 extra operands;
        // "monitor extra" would give 1 and an error.
        int extraOperands = (args.length -(g.getOptind() + 1));
        if (0 != extraOperands)
            error = true;


        // The checks are chained, so only the first rule broken is reported.
        if (countPolicy + countWorkload + countSrd > 1)
        {
            System.err.println(CMDNAME + ": " +
                Utils.getMessageText(MessageKey.CLI_OPT_EITHER_OR_OR,
                    new Object[] {"--policy", "--workload", "--srd"}));
            error = true;
        }
        else if (1 == countPolicy && countView > 0)
        {
            System.err.println(CMDNAME + ": " +
                Utils.getMessageText(MessageKey.CLI_OPT_INVALID_WITH,
                    new Object[] {"--view", "--policy"}));
            error = true;
        }
        else if (countView > 0 && null == srdName && null == workloadName)
        {
            System.err.println(CMDNAME + ": " +
                Utils.getMessageText(MessageKey.CLI_OPT_REQ_OR,
                    new Object[] {"--view", "--srd=<name>", "--workload=<name>"}));
            error = true;
        }
        else if (countView > 1)
        {
            System.err.println(CMDNAME + ": " +
                Utils.getMessageText(MessageKey.CLI_OPT_MAX_ONE,
                    new Object[] {"--view"}));
            error = true;
        }


        if (error && !helpFlag)
        {
            System.err.println(USAGEMSG);
            throw new GwlmException(MessageKey.CLI_USAGE,
                new Object[] {SYNTAX});
        }

        policyFlag = (1 == countPolicy);
        workloadFlag = (1 == countWorkload);
        srdFlag = (1 == countSrd);

        // With no scope option the command monitors every deployed domain: srdFlag true with
        // srdName null.
        if (!policyFlag && !workloadFlag && !srdFlag)
            srdFlag = true;
    }


    /**
     * Sets maxWait to three times the target domain's interval, or with no domain the shortest
     * interval among deployed domains; intervals of 15000 and 60000 ms give 15000 and a maxWait of
     * 45000. If listing the domains fails, the 15-second default gives 45000.
     */
    private void initParam(ResourceDomainDescriptor rdd)
    {
        ResourceDomainDescriptor[] rdds = null;
        long maxInterval = 15 * 1000;

        if (null == rdd)
        {
            try
            {
                rdds = ConfigMediator.listRDDs();
            }
            catch (Exception ex)
            {
                rdds = null;
            }

            if (null != rdds)
            {
                // Starting at the largest long lets the first deployed interval become the
                // minimum.
                maxInterval = Long.MAX_VALUE;

                for (int i = 0; i < rdds.length; i++)
                    if (rdds[i].isDeployed())
                    {
                        long t = rdds[i].getInterval();
                        if (t < maxInterval)
                            maxInterval = t;
                    }
            }
        }
        else
            maxInterval = rdd.getInterval();

        maxWait = maxInterval * numIntervalStale;
    }


    /**
     * Returns null on success, otherwise a localized error message. The connection and callback
     * collection are created only once; later calls just restart monitoring with them, either for
     * one domain or for all.
     */
    String setupNodeMgrs(ResourceDomainDescriptor rdd)
    {
        if (null == nodeMgrs)
        {
            try
            {
                nodeMgrs = new NodeMgrCollection();
            }
            catch (Exception ex)
            {
                return Utils.getMessageText(MessageKey.CLI_CONNECT_ERR,
                    new Object[] {ex.getMessage()});
            }

            try {coll = new CmdLineCollection();}
            catch (Exception ex)
            {
                return Utils.getMessageText(MessageKey.CLI_REMOTE_START_ERR,
                    new Object[] {ex.getMessage()});
            }
        }

        try
        {
            if (rdd != null)
                nodeMgrs.startMonitoring( rdd, coll);
            else 
                nodeMgrs.startMonitoring(coll);
        }
        catch (Exception ex)
        {
            return Utils.getMessageText(MessageKey.CLI_REMOTE_START_ERR,
                new Object[] {ex.getMessage()});
        }
        return null;
    }


    /**
     * Stops remote monitoring and drops the connection, so the next setup creates a fresh
     * collection and earlier samples are lost; called from the shutdown hook and by display's
     * restart path.
     */
    void tearDown()
    {
        if (nodeMgrs != null)
        {
            nodeMgrs.stopMonitoring(coll);
            nodeMgrs = null;
        }
    }


    /**
     * A policy counts as deployed when any active workload holds it; a configuration read error is
     * printed and logged and is treated as not deployed.
     */
    private boolean isPolicyDeployed(PolicyDescriptor pd)
    {
        Workload[] wklds;

        try {wklds = ConfigMediator.listActiveWklds();}
        catch (ConfigException ex)
        {
            String msg = UiUtils.getMessage(ex);
            System.err.println(Utils.getMessageText(MessageKey.CLI_CFG_READ_ERR,
                new Object[] {msg}));
            Log.severe(msg);
            return false;
        }

        for (int i= 0; i < wklds.length; i++)
            if (wklds[i].getPolicyDescriptor(pd) != null)
                return true;

        return false;
    }


    /**
     * Workloads are matched by ID against the active list; read errors are treated as not
     * deployed, as in isPolicyDeployed.
     */
    private boolean isWorkloadDeployed(Workload wkld)
    {
        Workload[] wklds;

        long wklid = wkld.getID();

        try {wklds = ConfigMediator.listActiveWklds();}
        catch (ConfigException ex)
        {
            String msg = UiUtils.getMessage(ex);
            System.err.println(Utils.getMessageText(MessageKey.CLI_CFG_READ_ERR,
                new Object[] {msg}));
            Log.severe(msg);
            return false;
        }

        for (int i= 0; i < wklds.length; i++)
            if (wklds[i].getID() == wklid)
                return true;

        return false;
    }


    /**
     * True at the first deployed domain; a configuration read error returns false after being
     * reported.
     */
    private boolean anyRDDeployed()
    {
        ResourceDomainDescriptor[] rdds;

        try {rdds = ConfigMediator.listRDDs();}
        catch (ConfigException ex)
        {
            String msg = UiUtils.getMessage(ex);
            System.err.println(Utils.getMessageText(MessageKey.CLI_CFG_READ_ERR,
                new Object[] {msg}));
            Log.severe(msg);
            return false;
        }

        for (int i= 0; i < rdds.length; i++)
            if (rdds[i].isDeployed())
                return true;

        return false;
    }


    /**
     * Returns null on success or a message to print. display calls it again every third pass and
     * after each restart, so a target that is removed or undeployed mid-run makes the command
     * exit.
     */
    public String setup()
    {
        String msg;
        Workload wkld = null;
        PolicyDescriptor pd = null;

        ResourceDomainDescriptor rdd = null;

        // Help mode needs no connection; execute only prints the help text.
        if (helpFlag)
            return null;

        if (policyName != null)
        {
            pd = CliUtils.getPD(policyName);
            if (null == pd)
            {
                return Utils.getMessageText(MessageKey.CLI_POL_NOT_FOUND,
                    new Object[] {policyName});
            }
            else if (!isPolicyDeployed(pd))
            {
                return Utils.getMessageText(MessageKey.CLI_POL_NOT_DEPLOYED,
                    new Object[] {policyName});
            }
        }

        if (workloadName != null)
        {
            wkld = CliUtils.getWL(workloadName);
            if (null == wkld)
            {
                return Utils.getMessageText(MessageKey.CLI_WKLD_NOT_FOUND,
                    new Object[] {workloadName});
            }
            else if (!isWorkloadDeployed(wkld))
            {
                return Utils.getMessageText(MessageKey.CLI_WKLD_NOT_DEPLOYED,
                    new Object[] {workloadName});
            }

            // Monitoring narrows to the workload's domain; in policy mode rdd stays null and every
            // domain is monitored.
            rdd = CliUtils.findRDD(wkld);
        }

        if (srdName != null)
        {
            rdd = CliUtils.getRDD(srdName);
            if (null == rdd)
            {
                return Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND,
                    new Object[] {srdName});
            }
            else if (!rdd.isDeployed())
            {
                return Utils.getMessageText(MessageKey.CLI_SRD_NOT_DEPLOYED,
                    new Object[] {srdName});
            }
        }
        else if (!anyRDDeployed())
        {
            return Utils.getMessageText(MessageKey.CLI_NONE_DEPLOYED, null);
        }

        // initParam must run before setupNodeMgrs so that maxWait is set before display's first
        // wait.
        initParam(rdd);
        msg = setupNodeMgrs(rdd);

        return msg;
    }


    /**
     * The hook makes an interrupted run still stop remote monitoring; display blocks until the
     * count is reached or an error exits the process.
     */
    public void execute()
    {
        if (helpFlag)
        {
            System.out.println(HELPMSG);
            return;
        }

        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                tearDown();
            }
        });

        display();
    }


    /**
     * One row per container, labeled with the linked workload's name or an empty string when none
     * is found.
     */
    private void displayContainers(ResourceDomainDescriptor rdd)
    {
        assert rdd != null;

        ResourceTable tbl = new ResourceTable();

        tbl.header(rdd);
        tbl.setSubCPU(fractionalCPU);

        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        for (int i=0; i < cds.length; i++)
        {
            Workload wkld = CliUtils.getWL(cds[i]);
            String wkldName = (wkld!=null)?wkld.getName():"";
            tbl.item(cds[i], wkldName);
        }

        tbl.footer(rdd);
    }


    /**
     * Lists only containers linked to the workload, across every sampled domain, each labeled with
     * its domain's name.
     */
    private void displayWkldContainers(
        ResourceDomainDescriptor[] wkldCtrs, Workload wkld)
    {
        assert wkldCtrs != null;
        assert wkld != null;

        ResourceTable tbl = new ResourceTable();
        tbl.header(wkld);
        tbl.setSubCPU(fractionalCPU);

        for (int i = 0; i < wkldCtrs.length; i++)
        {
            ResourceDomainDescriptor rdd = wkldCtrs[i];
            ContainerDescriptor[] cds = rdd.getContainerDescriptors();
            for (int j = 0; j < cds.length; j++)
            {
                ContainerDescriptor cd = cds[j];
                if (cd.isLinked(wkld))
                    tbl.item(cd, rdd.getName());
            }
        }
        tbl.footer(wkld);
    }


    /**
     * One row per policy on each container linked to the workload, passing the policy name and the
     * domain name; no footer is printed.
     */
    private void displayWkldPolicies(
        ResourceDomainDescriptor[] wkldCtrs, Workload wkld)
    {
        assert wkldCtrs != null;
        assert wkld != null;

        PolicyTable tbl = new PolicyTable();
        tbl.header(wkld);

        for (int i = 0; i < wkldCtrs.length; i++)
        {
            ResourceDomainDescriptor rdd = wkldCtrs[i];
            ContainerDescriptor[] cds = rdd.getContainerDescriptors();
            for (int j = 0; j < cds.length; j++)
            {
                ContainerDescriptor cd = cds[j];
                if (cd.isLinked(wkld))
                {
                    PolicyDescriptor[] pds = cd.getPolicyDescriptors();
                    for (int k = 0; k < pds.length; k++)
                    {
                        PolicyDescriptor pd = pds[k];
                        tbl.item(pd, pd.getName(), rdd.getName());
                    }
                }
            }
        }
    }


    /**
     * One row per policy on each container, labeled with that container's workload name or an
     * empty string.
     */
    private void displayPolicies(ResourceDomainDescriptor rdd)
    {
        assert rdd != null;

        PolicyTable tbl = new PolicyTable();
        tbl.header(rdd);

        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        for (int i=0; i < cds.length; i++)
        {
            PolicyDescriptor[] pds = cds[i].getPolicyDescriptors();
            for (int j=0; j < pds.length; j++)
            {
                Workload wkld = CliUtils.getWL(cds[i]);
                String wkldName = (wkld!=null)?wkld.getName():"";
                tbl.item(pds[j], pds[j].getName(), wkldName);
            }
        }
    }


    /**
     * Looks the policy up again on every pass and prints nothing, not even a header, if it no
     * longer exists. Otherwise prints a row for each container in any sampled domain holding a
     * policy with the same name; null domain entries are skipped.
     */
    private void displayPolicy(ResourceDomainDescriptor[] rdds,  String name)
    {
        PolicyDescriptor pd = CliUtils.getPD(name);
        if (null == pd)
            return;

        PolicyTable tbl = new PolicyTable();
        tbl.header(pd);

        for (int i=0; rdds != null && i < rdds.length; i++)
            if (rdds[i] != null)
            {
                ResourceDomainDescriptor rdd = rdds[i];
                ContainerDescriptor[] cds = rdd.getContainerDescriptors();
                for (int j=0; j < cds.length; j++)
                {
                    PolicyDescriptor[] pds = cds[j].getPolicyDescriptors();
                    for (int k=0; k < pds.length; k++)
                        if (name.equals(pds[k].getName()))
                        {
                            Workload wkld = CliUtils.getWL(cds[j]);
                            String wkldName = (wkld!=null)?wkld.getName():"";
                            tbl.item(pds[k], rdd.getName(), wkldName);
                        }
                }
            }
    }


    /**
     * One summary row per sampled domain; null entries are skipped.
     */
    private void displayRDs(ResourceDomainDescriptor[] rdds)
    {
        ResourceTable tbl = new ResourceTable();

        tbl.header(rdds);
        tbl.setSubCPU(fractionalCPU);

        for (int i=0; rdds != null && i < rdds.length; i++)
            if (rdds[i] != null)
                tbl.item(rdds[i], rdds[i].getName());

        tbl.footer(rdds);
    }

    /**
     * Stops at the first container whose type is sub-CPU.
     */
    static boolean hasSubCpuContainers(ResourceDomainDescriptor rdd)
    {
        ContainerDescriptor[] containers = rdd.getContainerDescriptors();
        for (int i = 0; i < containers.length; i++)
        {
            if (ContainerTypes.isSubCPU(containers[i].getType()))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Main report loop. Each pass waits for a sample signal, pauses, takes a snapshot, restarts
     * monitoring if domains vanished, then prints the newest timestamp and the table for the
     * chosen scope.
     */
    private void display()
    {
        ResourceDomainDescriptor[] lastSample = null;

        long newestTimeStamp;

        int iteration=0, count = 0, noSample = 0;
        // Without --count the loop ends only when errExit ends the process.
        while (!maxDisplayFlag || count < maxDisplayCount)
        {
            iteration++;

            /*
             * Check for shutdown node managers once in a while, at a
             * cycle's time of this observer.
             */
            if (iteration%(numIntervalStale) == 0)
            {
                String msg = setup();
                if (null != msg)
                {
                    System.out.println();
                    CliUtils.errExit(MessageKey.CLI_SETUP_MSG,
                        new Object[] {msg});
                }
            }

            try {
                // False means the wait timed out or woke without data; noSample counts consecutive
                // misses and resets on any signal.
                if (coll.waitAvail(maxWait))
                    noSample = 0;
                else
                    noSample++;
            }
            catch (InterruptedException ex) {continue;}

            if (noSample > 0)
            {
                System.out.print(".");
                // Each miss prints a dot; the fifth consecutive miss ends the command, e.g. after
                // about 5 × 45 s plus pauses when maxWait is 45000.
                if (noSample >= 5)
                {
                    // It seems that no data collection process is running.
                    System.out.println();
                    CliUtils.errExit(MessageKey.CLI_DATA_TIMEOUT, null);
                }
            }


            /*
             * Insert a small delay here to give Remote one more chance
             * to arrive before display.
             */
            try {Thread.sleep(2500);}
            catch (InterruptedException ex) {}


            // An empty snapshot, or fewer domains than last time, means domains shut down or went
            // stale.
            int lastCount = (lastSample==null)?0:lastSample.length;
            lastSample = coll.getLastSample();
            int sampleCount = (lastSample==null)?0:lastSample.length;

            if (sampleCount == 0 || sampleCount < lastCount)
            {
                /* Sleep a little longer for delayed data and shutdown can't
                 * be separated.  Allow for RM agent restart without having
                 * to restart the CLI.
                 */
                try {Thread.sleep(7500);}
                catch (InterruptedException ex) {}

                // Rebuilding the connection and collection lets monitoring resume after an agent
                // restart; iteration restarts so the periodic re-setup counts from here, and count
                // is not advanced.
                tearDown();
                String setupMsg = setup();
                if (null != setupMsg)
                {
                    System.out.println();
                    CliUtils.errExit(MessageKey.CLI_SETUP_MSG,
                        new Object[] {setupMsg});
                }
                iteration=0;
                continue;
            }

            // Shortest interval and newest timestamp across the snapshot; intervals of 15000 and
            // 30000 ms give a maxWait of 45000.
            long maxInterval = Long.MAX_VALUE;
            long maxTs=0;
            fractionalCPU = false;
            for (int i=0; i < lastSample.length; i++)
            {
                long t;
                t = lastSample[i].getInterval();
                if (t < maxInterval)
                    maxInterval = t;
                t = lastSample[i].getTimeStamp();
                if (t > maxTs)
                    maxTs = t;
                  fractionalCPU = fractionalCPU
                                 || hasSubCpuContainers(lastSample[i]);
            }
            maxWait = maxInterval * numIntervalStale;
            newestTimeStamp = maxTs;
            System.out.println();
            System.out.println(Utils.getDate("EEE MMM dd H:mm:ss yyyy",
                new Date(newestTimeStamp)));

            // Precedence is workload, then policy, then a named domain, else all domains; a
            // workload that can no longer be found prints only the timestamp.
            if (workloadFlag)
            {
                assert workloadName != null;
                Workload wkld = CliUtils.getWL(workloadName);
                if (wkld != null)
                    if (viewPolicy)
                        displayWkldPolicies(lastSample, wkld);
                    else
                        displayWkldContainers(lastSample, wkld);
            }
            else if (policyFlag)
            {
                assert policyName != null;
                displayPolicy(lastSample, policyName);
            }
            else if (srdName != null)
            {
                // Monitoring was started for this one domain only, so the snapshot should hold
                // exactly it.
                assert lastSample.length == 1;
                assert srdName.equals(lastSample[0].getName());
                if (viewPolicy)
                    displayPolicies(lastSample[0]);
                else
                    displayContainers(lastSample[0]);
            }
            else
                displayRDs(lastSample);

            // Only printed reports count toward --count; restart passes continue before this line.
            count++;
        }
    }

    
    /**
     * Remote callback object: node managers push update and shutdown calls while the display
     * thread calls waitAvail and getLastSample. Every method is synchronized on the instance;
     * dataAvail is set by the callbacks and cleared by getLastSample.
     */
    public class CmdLineCollection extends GwlmUnicastRemoteObject
        implements DataCollection
    {
        /**
         * Maps a domain ID (Long) to its latest SampleItem; the TreeMap keeps snapshots in ID
         * order.
         */
        private TreeMap samples;
        private boolean dataAvail = false;


        public CmdLineCollection() throws RemoteException
        {
            samples = new TreeMap();
        }


        /**
         * Returns at once if data is already flagged, otherwise waits up to timeout ms; a timeout
         * or a wake without data returns false. A timeout of 0 waits without limit, per
         * Object.wait.
         */
        public synchronized boolean waitAvail(long timeout)
            throws InterruptedException
        {
            if (!dataAvail)
                wait(timeout);
            return dataAvail;
        }


        /**
         * Keeps only the last descriptor in the array, stamped with the local receive time,
         * replacing any earlier sample with the same ID.
         */
        public synchronized void update(ResourceDomainDescriptor[] rdds)
        {
            long ts = System.currentTimeMillis();

            // Only the last descriptor is used.
            assert rdds.length > 0;

            ResourceDomainDescriptor rdd = rdds[rdds.length-1];
            samples.put(new Long(rdd.getID()), new SampleItem(rdd, ts));
            dataAvail = true;
            notifyAll();
        }


        /**
         * Removing the domain still signals availability, so display wakes, sees fewer domains and
         * takes its restart path.
         */
        public synchronized void shutdown(ResourceDomainDescriptor rdd)
        {
            samples.remove(new Long(rdd.getID()));
            dataAvail = true;
            notifyAll();
        }


        /**
         * Clears the flag before reading, so only callbacks arriving after this call satisfy the
         * next waitAvail; returns the non-stale descriptors in ID order.
         */
        public synchronized ResourceDomainDescriptor[] getLastSample()
        {
            dataAvail = false;

            removeStale();
            Object[] smplArr = samples.values().toArray(new SampleItem[0]);
            ResourceDomainDescriptor[] ret =
                new ResourceDomainDescriptor[smplArr.length];
            for (int i = 0; i < smplArr.length; i++)
                ret[i] = ((SampleItem)smplArr[i]).rdd;

            return ret;
        }


        /**
         * A sample is dropped when local time since receipt exceeds three of its domain's
         * intervals: an interval of 15000 ms received 50000 ms ago gives 50000 > 45000, so it is
         * removed.
         */
        private synchronized void removeStale()
        {
            long nowTs = System.currentTimeMillis();
            SampleItem item;

            for (Iterator it = samples.values().iterator(); it.hasNext(); )
            {
                item = (SampleItem)it.next();
                ResourceDomainDescriptor rdd = item.rdd;
                if (rdd != null && (nowTs - item.observerTimeStamp > numIntervalStale * rdd.getInterval()))
                {
                    Log.fine("Monitor dropping stale RDD " + rdd.getName());
                    it.remove();
                }
            }
        }


        /**
         * Pairs a descriptor with the local time it arrived; removeStale judges age by that time,
         * not by the descriptor's own timestamp.
         */
        private class SampleItem
        {
            protected ResourceDomainDescriptor rdd;
            protected long observerTimeStamp;

            protected SampleItem(ResourceDomainDescriptor rdd, long ts)
            {
                this.rdd = rdd;
                this.observerTimeStamp = ts;
            }
        }
    }
}
