package com.hp.gwlm.ui.configure;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.ui.res.GuiMessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class SrdEditor
{
    private static final int STOPPED_HPVM_REMOVE_THRESHOLD = 10;
    private String state;
    /**
     * Table of unmanaged containers. The key is the ContainerDescriptor's
     * uniqueIdString.
     */
    private HashMap unmanagedContainers = new HashMap();
    private WorkloadArray wklds;
    private WorkloadArray wkldsToRemove = new WorkloadArray(0);
    private ResourceDomainDescriptor rdd;
    private Collection warnings = new ArrayList();
    private Collection errors = new ArrayList();
    private boolean isRenamed = false;
    private static int uniqueCounter = 0;
    private static long timestamp = System.currentTimeMillis();
    private Collection workloadsToBeManaged;
    private boolean displayForceOption = false;
    private boolean useForcedDeploy = false;
    private String srdSize;
    private MultiwayTree[] discoTree;

    @SuppressWarnings("serial")
    private class WorkloadArray extends ArrayList
    {
        public WorkloadArray(int initialCapacity)
        {
            super(initialCapacity);
        }
        public Workload getWorkload(int index)
        {
            return ((UiWorkload)get(index)).getWorkload();
        }
        public ContainerDescriptor getCd(int index)
        {
            return ((UiWorkload)get(index)).getCd();
        }
        public UiWorkload getUiWorkload(int index)
        {
            return (UiWorkload)get(index);
        }
        /**
         * This edits <code>this</code> WorkloadArray by making a UiWorkload
         * for the Workload associated with <code>ContainerDescriptor</code>,
         * and adds that UiWorkload to <code>this</code> array.
         */
        public void addWorkload(ContainerDescriptor cd) throws ConfigException
        {
            Workload workload;
            long id = cd.getWkldID();
            if (id == -1)
            {
                // Workload is not currently in repository
                workload = new Workload
                (
                    UiUtils.getWkldName(cd)
                );
            }
            else
            {
                workload = ConfigMediator.getWkld(id);
            }
            if (ContainerTypes.isWholeOS(cd.getType()) || cd.isDefault())
            {
                UiWorkload uiWkld = new UiWorkload(workload, cd);
                uiWkld.setDefault();
                add(uiWkld);
            }
            else
            {
                // add a workload
                UiWorkload uiWkld = findWorkload(cd.getHostName());
                // A secondary container needs a row for its host already in the array. Without
                // one, it is dropped when assertions are off.
                assert(uiWkld != null);
                if (uiWkld != null)
                {
                    uiWkld.enableType(cd);
                    addWorkloadAfter(uiWkld, workload, cd, true);
                }
            }
        }
        public Workload[] toWorkloadArray()
        {
            Workload[] workloads = new Workload[size()];
            for (int i = 0; i < size(); i++)
            {
                workloads[i] = getWorkload(i);
            }
            return workloads;
        }

        public ContainerDescriptor[] toCdArray()
        {
            long time = System.currentTimeMillis();
            ContainerDescriptor[] cds = new ContainerDescriptor[size()];
            for (int i = 0; i < size(); i++)
            {
                cds[i] = getCd(i);
                // Generate an unique ID, if it doesn't have one
                if (cds[i].getID() == -1)
                {
                    // A missing ID is derived as the row index minus the current time in
                    // milliseconds, so it is always negative and differs per row within one call.
                    // With time 1,000,000, row 0 gets -1,000,000 and row 2 gets -999,998. Rows
                    // that already have an ID other than -1 keep it.
                    cds[i].assignID(i - time);
                }
            }
            return cds;
        }

        public UiWorkload findByRowID(String rowId)
        {
            for (int i = 0; i < size(); i++)
            {
                if (rowId.equals
                (
                   getUiWorkload(i).getWorkloadTableRowID())
                )
                    return getUiWorkload(i);
            }
            return null;
        }

        // Find the uiwkld corresponding to the given workload
        public UiWorkload findWorkload(Workload workload)
        {
            for (int i = 0; i < size(); i++)
            {
                Workload wkld = getWorkload(i);
                // Rows are matched by workload ID, not by name.
                if (wkld.getID() == workload.getID())
                    return getUiWorkload(i);
            }
            return null;
        }

        /**
         * Does not distinguish between nested and non-nested containers on
         * the same target host.
         */
        public UiWorkload findWorkload(String targetHost)
        {
            for (int i = 0; i < size(); i++)
            {
                UiWorkload uiWkld = getUiWorkload(i);
                // The first row with this host name is returned, whatever its type.
                if (targetHost.equals(uiWkld.getHostname()))
                {
                    return getUiWorkload(i);
                }
            }
            // if we've failed to find the workload, return null
            return null;
        }

        /**
         * Find all of the containerDescriptors of new compartments.
         */
        public ContainerDescriptor[] getNewCds()
        {
            ArrayList newONesList = new ArrayList(size());
            for (int i = 0; i < size(); i++)
            {
                if (getUiWorkload(i).isNewCompartment())
                {
                    // For a new SRD, default and non-removable rows are left out here because
                    // saveUsingSession builds the rdd from getDiscoveredCds. Including them here
                    // would add those containers twice.
                    if (isNewSrd())
                    {
                        // for a new SRD, ignore default(s) and non-removable
                        // workloads
                        if (getUiWorkload(i).isDefault() ||
                            !getUiWorkload(i).isRemovable())
                        {
                            continue;
                        }
                    }
                    newONesList.add(getUiWorkload(i).getCd());
                }
            }
            ContainerDescriptor[] cds;
            if (newONesList.isEmpty())
            {
                cds = new ContainerDescriptor[0];
            }
            else
            {
                cds = (ContainerDescriptor[])newONesList.toArray
                (
                    new ContainerDescriptor[0]
                );
            }
            return cds;
        }

        /**
         * Find all of the discovered containerDescriptors: the defaults
         * and the non-removable ones.
         */
        public ContainerDescriptor[] getDiscoveredCds()
        {
            ArrayList newONesList = new ArrayList(size());
            for (int i = 0; i < size(); i++)
            {
                if (getUiWorkload(i).isDefault() ||
                     !getUiWorkload(i).isRemovable())
                {
                    newONesList.add(getUiWorkload(i).getCd());
                }
            }
            ContainerDescriptor[] cds;
            if (newONesList.isEmpty()) {
                cds = new ContainerDescriptor[0];
            }
            else
            {
                cds = (ContainerDescriptor[])newONesList.toArray
                (
                    new ContainerDescriptor[0]
                );
            }
            return cds;
        }
        public void addWorkloadAfter
        (
            UiWorkload afterWrkld,
            Workload workload,
            ContainerDescriptor cd,
            boolean removable
        )
        {
            int index = indexOf(afterWrkld);
            UiWorkload uiWkld = new UiWorkload(workload, cd);
            uiWkld.setNewWorkload(false);
            uiWkld.setSecondary();
            uiWkld.setRemovable(removable);
            // If afterWrkld is not in the array, indexOf returns -1 and the row is inserted at the
            // front.
            add(index+1, uiWkld);
        }
        private void filterStoppedVMs(UiWorkload uiw)
        {
            if (!isNewSrd()) return;
            Collection cds = uiw.getPotentialCds();
            // If there aren't that many stopped HPVMs, leave them in the
            // regular list. Otherwise, weed them out into the unmanaged list.
            int numStopped = 0;
            Iterator iter;
            for (iter = cds.iterator(); iter.hasNext(); )
            {
                ContainerDescriptor cd = (ContainerDescriptor)
                    iter.next();
                if (
                      "hpvm".equals(cd.getType()) &&
                      cd.isStopped()
                   )
                {
                    numStopped++;
                }
            }
            // Fewer than 10 stopped HPVMs stay in the regular list. At 10 or more, every stopped
            // HPVM on the host goes to the unmanaged table. This runs only for a new SRD.
            if (numStopped < STOPPED_HPVM_REMOVE_THRESHOLD)
            {
                // leave them in the regular list
                return;
            }
            // Too many stopped HPVMs, so move them to the unmanaged list.
            for (iter = cds.iterator(); iter.hasNext(); )
            {
                ContainerDescriptor cd = (ContainerDescriptor)
                    iter.next();
                if (
                      "hpvm".equals(cd.getType()) &&
                      cd.isStopped()
                   )
                {
                    unmanagedContainers.put(cd.getUniqueIdString(), cd);
                }
            }
        }

        /**
         * Removes any existing secondary compartments of the given
         * UiWorkload and adds the ones generated for it, skipping
         * unmanaged containers.
         */
        public void updateSecondaryWorkloads(UiWorkload uiw)
        {
            // Old secondary rows are removed first so that regenerating does not duplicate them.
            removeSecondaryWorkloads(uiw);
            int index = indexOf(uiw);
            ArrayList list = uiw.generateSecondaryUiWorkloads();
            for (int i = 0; i < list.size(); i++)
            {
                UiWorkload uiw2 = (UiWorkload)list.get(i);
                // check to see if this was an unmanaged container
                if (!unmanagedContainers.containsKey
                     (
                         uiw2.getCd().getUniqueIdString()
                     )
                  )
                {
                    if (isNewSrd() && uiw2.isNewWorkload())
                    {
                        // new workloads of a new SRD are not removable
                        uiw2.setRemovable(false);
                    }
                    if (uiw2.isHpvm())
                    {
                        // can't be removed if started
                        if (!uiw2.getCd().isStopped())
                        {
                            uiw2.setRemovable(false);
                        }
                    }
                    // Every row goes to the same slot just after uiw, so the last one inserted
                    // ends up first. Rows in the generated list appear here in reverse order.
                    add(index+1, uiw2);
                }
            }
        }
        /**
         * Removes any secondary UI workloads associated with the given
         * UI workload.
         */
        public void removeSecondaryWorkloads(UiWorkload uiw)
        {
            if (uiw.isDefault())
            {
                // removal of all consecutive, following secondary workloads
                int index = indexOf(uiw);
                // Only the run of secondary rows right after the default row belongs to it. The
                // loop stops at the first row that is not secondary, or at the end of the list.
                while
                (
                    index < size()-1
                )
                {
                    if (getUiWorkload(index+1).isSecondary())
                    {
                        remove(index+1);
                    }
                    else
                    {
                        // done
                        break;
                    }
                }
            }
        }
        public void removeByContainer(ContainerDescriptor cd)
        {
            String idString = cd.getUniqueIdString();
            for (int i = 0; i < size(); i++)
            {
                ContainerDescriptor temp = getCd(i);
                // Only the first matching row is removed.
                if (temp.uniqueIdStringMatch(idString))
                {
                    remove(i);
                    break;
                }
            }
        }

        /**
         * Returns an array of any containers in the given
         * <code>ResourceDomainDescriptor</code> that is not in this
         * <code>WorkloadArray</code>.
         */
        public ContainerDescriptor[] getUnlinkedContainers
        (
            ResourceDomainDescriptor rdd
        )
        {
            ArrayList list = new ArrayList();
            ContainerDescriptor[] cds = rdd.getContainerDescriptors();
            for (int i = 0; i < cds.length; i++)
            {
                ContainerDescriptor found = findCd(cds[i]);
                if (found == null)
                    list.add(cds[i]);
            }
            return (ContainerDescriptor[])list.toArray
            (
                new ContainerDescriptor[list.size()]
            );
        }

        /**
         * Find a matching ContainerDescriptor.
         */
        private ContainerDescriptor findCd(ContainerDescriptor cd)
        {
            String idString = cd.getUniqueIdString();
            for (int i = 0; i < size(); i++)
            {
                ContainerDescriptor temp = getCd(i);
                if (temp.uniqueIdStringMatch(idString))
                    return getCd(i);
            }
            return null;
        }

        /**
         * Assigns container IDs to any UiWorkloads which don't have them so
         * that new container can be associated with compartments.
         */
        public void assignContainerIDs()
        {
            for (int i = 0; i < size(); i++)
            {
                ContainerDescriptor cd = getCd(i);
                assignContainerId(cd);
            }
        }

        /**
         * Update the corresponding UiWorkloads of the given container
         * descriptors with their compartment sizes.
         */
        public void updateCompartmentSizes(ContainerDescriptor[] cds)
        {
            for (int i = 0; i < cds.length; i++)
            {
                updateCompartmentSize(cds[i]);
            }
        }
        /**
         * Update the UiWorkload whose container has the same ID as the
         * given container descriptor with its compartment size.
         */
        private void updateCompartmentSize(ContainerDescriptor cd)
        {
            for (int i = 0; i < size(); i++)
            {
                ContainerDescriptor temp = getCd(i);
                // Rows are matched by container ID. If none matches, the row's size is left
                // unchanged and the problem is logged.
                if (temp.getID() == cd.getID())
                {
                    // now update the size
                    UiWorkload uiw = getUiWorkload(i);
                    uiw.setCompartmentSize(cd);
                    return;
                }
            }
            assert(false);
            Log.severe("Unable to find matching container.");
        }

        Collection getHosts()
        {
            ArrayList list = new ArrayList();
            for (int i = 0; i < size(); i++)
            {
                if (getUiWorkload(i).isDefault())
                    list.add(getUiWorkload(i).getHostname());
            }
            return list;
        }
    }

    /**
     * Creates an editor for the given SRD, or for a new SRD if the given
     * one is not yet in the repository.
     */
    public SrdEditor(ResourceDomainDescriptor rdd)
      throws GwlmException
    {
        this.rdd = rdd;
        if (isNewSrd()) {
            this.rdd = new ResourceDomainDescriptor();
            this.rdd.setMode("Advisory");
            // The interval is kept in milliseconds, so 15000 is 15 seconds.
            this.rdd.setInterval(15000);
            setState("Deployed");
        }
        else
        {
            // Otherwise take the state of the existing SRD.
            setState(this.rdd.getStatus());
        }
        initializeRdd(true);
    }

    /**
     * Initialization for when the RDD is changed.
     */
    public void initializeRdd(boolean rediscover)
      throws GwlmException
    {
        if (rdd == null) return;
        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        // Break the cdsList into a workload/container list. Place
        // Default types first, and then place secondary types after
        // needed types.
        wklds = new WorkloadArray(cds.length);
        int i;
        // Two passes are needed. Whole-OS and default rows must be in the array before any
        // secondary row, because addWorkload places a secondary row after the row found for its
        // host.
        for (i = 0; i < cds.length; i++)
        {
            // always add default compartment types
            if
            (
                ContainerTypes.isWholeOS(cds[i].getType()) ||
                cds[i].isDefault()
            )
                wklds.addWorkload(cds[i]);
        }
        for (i = 0; i < cds.length; i++)
        {
            // Adding secondary compartments.
            if
            (
                !ContainerTypes.isWholeOS(cds[i].getType()) &&
                !cds[i].isDefault()
            )
            {
                // Every HPVM starts out marked stopped. Rediscovery then copies the real state
                // onto the guests it finds, so a guest that is not discovered stays stopped.
                if ("hpvm".equals(cds[i].getType()))
                {
                    // HPVMs are marked as stopped here
                    cds[i].setStopped(true);
                }
                wklds.addWorkload(cds[i]);
            }
        }
        // A failed rediscovery is only logged, unless the SRD needs ancestor descriptors. In that
        // case the editor cannot proceed.
        try
        {
            if (rediscover)
                rediscover();
        } catch (GwlmException ex) {
            Log.warning("Unable to rediscover compartment attributes: " +
                        ex.getMessage());
            // Could throw an ancestor missing exception
            if (rdd.needsAncestors())
                throw new GwlmException(
                        MessageKey.VSE_ANCESTORS_UNAVAILABLE,
                        new Object[] { rdd.getName(), ex.getMessage() });
        }
        srdSize = Utils.customFormat("#.##", rdd.getSize().get("CPU"));
        verifyAccess(false);
    }

    /**
     * Discovers the given target hosts and adds the discovered workloads
     * and containers to this SRD. For a new SRD, an existing SRD that a
     * discovered vPar or nPar belongs to may be joined first.
     */
    public void augmentSrd
    (
        Collection targetHostNames,
        boolean joinExisting
    )
      throws GwlmException
    {
        UiWorkloadDiscovery discovery = new UiWorkloadDiscovery();
        String oldname = null;
        String type = null;
        String parentId = null;
        Collection hosts;

        if (rdd != null)
        {
            // Pass this structural information to the UiWorkloadDiscovery,
            // so nested containers can find detailed discovery attrs.
            ContainerDescriptor[] cds = rdd.getContainerDescriptors();
            // Only the first container's type and parent are passed on. An SRD with no containers
            // passes null for both.
            if (cds.length > 0)
            {
                type = cds[0].getType();
                parentId = cds[0].getParentId();
            }
        }
        hosts = discovery.discover
        (
            targetHostNames,
            rdd.getAllHosts(),
            type,
            parentId
        );
        discoTree = discovery.getDiscoTree();
        if (isNewSrd())
        {
            if (joinExisting)
            {
                boolean addedChildren = false;
                // Search if each host is a container of an existing SRD
                addedChildren = findJoinableRdd(hosts, discovery);
                if (addedChildren)
                {
                    // Rediscover assuming existing containers are parents
                    // and newly discovered hosts are nested containers.
                    ContainerDescriptor[] cds = rdd.getContainerDescriptors();

                    if (cds.length > 0)
                    {
                        type = cds[0].getType();
                        parentId = cds[0].getParentId();
                    }
                    hosts = discovery.discover
                    (
                        hosts,
                        rdd.getAllHosts(),
                        type,
                        parentId
                    );
                    discoTree = discovery.getDiscoTree();
                }
            }
        }
        for (Iterator it = hosts.iterator(); it.hasNext(); )
        {
            String hostname = (String)it.next();
            // The first host returned names the SRD if it has no name yet.
            if (oldname == null)
                oldname = hostname;
            UiWorkload uiw = discovery.getUIWorkload(hostname, false);
            // Filtering must come before updateSecondaryWorkloads, because that method skips any
            // container already in the unmanaged table.
            wklds.filterStoppedVMs(uiw);
            wklds.add(uiw);
            wklds.updateSecondaryWorkloads(uiw);
            Collection cds = uiw.getPotentialCds();
            // update details pertaining to all containers in the same
            // partition and hpvm guests
            for (Iterator it2 = cds.iterator(); it2.hasNext(); )
            {
                ContainerDescriptor cd = (ContainerDescriptor)it2.next();
                updateCd(cd);
            }
        }
        // Update the compartment details of workloads that were in the
        // original SRD.
        updateCompartmentSizes(false);
        if (getName() == null)
        {
            rdd.rename(UiUtils.getSRDName(oldname));
        }
        verifyAccess(false);
    }

    private boolean findJoinableRdd
    (
        Collection hosts,
        UiWorkloadDiscovery discovery
    )
      throws GwlmException
    {
        for (Iterator it = hosts.iterator(); it.hasNext(); )
        {
            UiWorkload uiw = discovery.getUIWorkload((String)it.next(), false);
            Collection cds = uiw.getPotentialCds();
            // check if any are vPars or nPars.
            for (Iterator it2 = cds.iterator(); it2.hasNext(); )
            {
                ContainerDescriptor cd = (ContainerDescriptor)it2.next();
                if (cd.getType().equals("vpar") ||
                    cd.getType().equals("npar") )
                {
                    ResourceDomainDescriptor[] srdMatches =
                      ConfigMediator.findFamilyRDD(cd);
                    if (srdMatches != null && srdMatches.length > 0)
                    {
                        // Only the first matching SRD is joined, and the search stops at the first
                        // vPar or nPar that has a match.
                        rdd = srdMatches[0];
                        setState(rdd.getStatus());
                        initializeRdd(false);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Rediscovers the hosts of an existing SRD and updates the details of
     * its containers.
     */
    public void rediscover()
      throws GwlmException
    {
        if (isNewSrd()) return;
        UiWorkloadDiscovery discovery = new UiWorkloadDiscovery();
        Collection discoveredHosts = discovery.discover
        (
            Arrays.asList(rdd.getAllHosts()),
            new String[0],
            null,
            null
        );
        discoTree = discovery.getDiscoTree();

        for (Iterator it = discoveredHosts.iterator(); it.hasNext(); )
        {
            String hostname = (String)it.next();
            UiWorkload uiw = discovery.getUIWorkload(hostname, true);
            Collection cds = uiw.getPotentialCds();
            // update details pertaining to all containers in the same
            // partition or hpvm guests
            for (Iterator it2 = cds.iterator(); it2.hasNext(); )
            {
                ContainerDescriptor cd = (ContainerDescriptor)it2.next();
                updateCd(cd);
            }
        }
    }
    /**
     * Look for a workload that matches this, and copy non static
     * details from this into the matching workload.
     */
    private void updateCd(ContainerDescriptor cd)
    {
        // find the matching workload on the same host.
        Iterator it;
        for (it = wklds.iterator(); it.hasNext(); )
        {
            UiWorkload uiw = (UiWorkload)it.next();
            // Only rows on the same host are searched. Only the stopped, TiCAP and iCAP flags are
            // copied to a matching container.
            if (!uiw.getCd().getHostName().equals(cd.getHostName()))
            {
                continue;
            }
            ContainerDescriptor temp = uiw.findCd(cd);
            if (temp != null)
            {
                // now sync the discovered data to the existing cd.
                temp.setStopped(cd.isStopped());
                temp.setTicapSupported(cd.isTicapSupported());
                temp.setIcapSupported(cd.isIcapSupported());
                return;
            }
        }
        UiWorkload uiw = wklds.findWorkload(cd.getHostName());
        if (uiw != null && !uiw.getCompartmentType().equals(cd.getType()))
        {
            // enable the discovered type on the host's workload
            uiw.enableType(cd);
        }
        // A non-default HPVM guest with no matching row gets an ID and goes to the unmanaged
        // table. It can be added later with manageContainer.
        if ("hpvm".equals(cd.getType()) && !cd.isDefault())
        {
            assignContainerId(cd);
            // Always assign a container id
            assert(cd.getID() != -1);
            unmanagedContainers.put(cd.getUniqueIdString(), cd);
        }
    }

    /**
     * Create a new, non-default container matching this descriptor's
     * host, type and parent.
     */
    public static ContainerDescriptor addContainer(ContainerDescriptor toClone)
    {
        BasicResource granularity = toClone.getGranularity();
        String type = toClone.getType();
        ContainerDescriptor newCd =
          new ContainerDescriptor
          (
              granularity,
              toClone.getMaximum(),
              ContainerTypes.getGranularity(type),
              granularity,
              -1,
              "",
              toClone.getHostName(),
              type,
              null,
              0,
              toClone.getParentId(),
              false,
              null
          );
        newCd.setIcapSupported(toClone.isIcapSupported());
        newCd.setTicapSupported(toClone.isTicapSupported());
        return newCd;
    }

    public Collection getWarnings()
    {
        return warnings;
    }

    public Collection getErrors()
    {
        return errors;
    }

    public String getMode()
    {
        return rdd.getMode();
    }

    public String getState()
    {
        return state;
    }
    /**
     * Returns the desired interval of the rdd in seconds.
     */
    public long getInterval()
    {
        // Integer division truncates: 15000 ms gives 15, and 1500 ms gives 1.
        return rdd.getInterval()/1000L;
    }

    public void setInterval(long interval)
    {
        rdd.setInterval(interval * 1000L);
    }

    public void setMode(String mode)
    {
        rdd.setMode(mode);
    }

    /**
     * Returns the workload in the given row
     */
    private Workload getWorkload(int row)
    {
        return wklds.getWorkload(row);
    }
 
    /**
     * Attach the policy with the given <code>policyName</code> to the
     * effective workload (Workload or Default Workload). The
     * <code>policyName</code> must already be present in the repository.
     */
    public void attachPolicy(int row, String policyName)
      throws ConfigException, GwlmException
    {
        // "-1" stands for no policy. The policy is cleared and the call still fails, because every
        // workload needs a policy.
        if (policyName.equals("-1"))
        {
            getWorkload(row).clearPolicy();
            throw new GwlmException(MessageKey.WKLD_MUST_HAVE_POLICY);
        }
        PolicyDescriptor pd = ConfigMediator.getPD(policyName);
        if (pd == null)
        {
            throw new GwlmException
            (
                MessageKey.POLICY_NAME_NONEXIST,
                new Object[] {policyName}
            );
        }
        getWorkload(row).clearPolicy();
        getWorkload(row).attachPolicy(pd);
    }

    /**
    * Check that the name supplied for the SRD is a valid name
    */
    public void checkSRDName()
      throws ConfigException,
             GwlmException
    {
        String msg = null;

        if ((msg = Utils.checkLegalIdentifier(getName())) != null)
        {
            throw new GwlmException
            (
                MessageKey.GUI_ILLEGAL_NAME,
                new Object[] { "SRD", msg }
            );
        }

        // if our name conflicts with an existing SRD then fail
        if (isNewSrd())
        {
            if
            (
                ConfigMediator.getRDD(getName()) != null
            )
            {
                throw new GwlmException
                (
                    MessageKey.INITCONFIG_SRD_NAME_EXIST,
                    new Object[] { getName() }
                );
            }
        }
        else if (isRenamedSrd())
        {
            ResourceDomainDescriptor rdd = ConfigMediator.getRDD(getName());
            // The new name may be taken only by this SRD itself.
            if (rdd != null)
            {
                if (this.rdd.getID() != rdd.getID())
                {
                    // the name belongs to a different SRD
                    throw new GwlmException
                    (
                        MessageKey.INITCONFIG_SRD_NAME_EXIST,
                        new Object[] { getName() }
                    );
                }
            }
        }

        return;
    }

    /**
     * Returns whether this SRD has been renamed.
     */
    private boolean isRenamedSrd()
    {
        return isRenamed;
    }

    /**
    * Check that the container names specified by the user are valid.
    */
    public void checkWkldNames()
       throws ConfigException,
              GwlmException
    {
        StringBuffer errorBuf = new StringBuffer();
        HashMap namesMap = new HashMap();

        for (int i = 0; wklds != null && i < wklds.size(); i++)
        {
            Integer occurCountObj;
            UiWorkload uiw = wklds.getUiWorkload(i);
            Workload wkld = uiw.getWorkload();
            String wkldName = wkld.getName();
            String msg = null;

            // non-new workloads without a name must be selected
            if (uiw.isNewWorkload() == false && wkldName.length() == 0)
            {
                errorBuf = errorBuf.append
                (
                    Utils.getMessageText
                    (
                        MessageKey.SRDEDIT_SELECT_WORKLOAD,
                        null
                    )
                  ).append("\u00a0");
                continue;
            }

            // The same workload name may not be used twice in this SRD
            int occurCount = 0;
            if ((occurCountObj = (Integer)namesMap.get(wkldName)) != null)
            {
                // get the current occur count if the obj is available
                occurCount = occurCountObj.intValue();

                // Repeated names are counted per name. Three rows named "web" give one duplicate
                // message, at the second occurrence.
                if (occurCount == 1)
                {
                    // display the message only for the 2nd occurrence
                    errorBuf = errorBuf.append
                    (
                        Utils.getMessageText
                        (
                            MessageKey.INITCONFIG_WKLD_NAME_USED,
                            new Object[] { wkldName, getName() }
                        )
                    ).append("\u00a0");
                }
            }

            // update the namesMap with the new occur count
            namesMap.put(wkldName, new Integer(++occurCount));

            if ( (msg = Utils.checkLegalIdentifier(wkldName)) != null)
            {
                // An illegal name is reported only at its first occurrence.
                if (occurCount <= 1)
                {
                    // display the message only for the 1st occurrence
                    errorBuf = errorBuf.append
                    (
                        Utils.getMessageText
                        (
                            MessageKey.GUI_ILLEGAL_NAME,
                            new Object[] { "workload", msg }
                        )
                    ).append("\u00a0");
                }
            }
            else
            {
                // if our name conflicts with an existing workload then fail
                if (uiw.isNewWorkload() || uiw.isRenamed())
                {
                    Workload matchingWkld = ConfigMediator.getWkld(wkldName);
                    if
                    (
                        (matchingWkld != null) &&
                        (wkld.getID() != matchingWkld.getID())
                    )
                    {
                        errorBuf = errorBuf.append
                        (
                            Utils.getMessageText
                            (
                                MessageKey.INITCONFIG_WKLD_NAME_EXIST,
                                new Object[] { wkldName, getName() }
                            )
                        ).append("\u00a0");
                    }
                }
            }
        }
        // All problems are reported together in one exception, separated by non-breaking spaces.
        if (errorBuf.length() != 0)
        {
            throw new GwlmException
            (
                MessageKey.GUI_TEMPLATE_EXCEPTION,
                new Object[] { errorBuf.toString() }
            );
        }
        return;
    }

    private ResourceDomainDescriptor saveUsingSession
    (
        long sessionID,
        boolean performSave
    )
      throws GwlmException
    {
        // removed workload
        ResourceDomainDescriptor newRdd = (ResourceDomainDescriptor)
          rdd.clone();
        // Removals are applied to a clone, so rdd is unchanged if this method throws or only
        // previews.
        if (!wkldsToRemove.isEmpty())
        {
            ContainerDescriptor[] cdsToDelete = 
              new ContainerDescriptor[wkldsToRemove.size()];
            String removedNames = "";
            for (int i = 0; i < wkldsToRemove.size(); i++)
            {
                UiWorkload uiw = (UiWorkload)wkldsToRemove.get(i);
                ContainerDescriptor removedCd = uiw.getCd();
                cdsToDelete[i] = removedCd;
                if (removedNames.length() > 0)
                    removedNames = removedNames + " ";
                removedNames += uiw.getWorkloadName();
            }

            try
            {
                newRdd.removeContainers(cdsToDelete);
            }
            catch(Exception ex)
            {
                throw new GwlmException(
                  MessageKey.RMWKLD_UNABLE_REMOVE_WKLD,
                  new Object[] {removedNames, UiUtils.getMessage(ex) });
            }
            for (int i = 0; i < wkldsToRemove.size(); i++)
            {
                UiWorkload uiw = (UiWorkload)wkldsToRemove.get(i);
                // delete the workload if it is marked for deletion
                if (performSave && uiw.isMarkedForDelete())
                    ConfigMediator.remove(uiw.getWorkload(), sessionID);
            }
        }

        // workloads must stay index-aligned with wklds. Each entry is replaced by a clone during
        // saving, and the linking loop pairs them by index.
        Workload workloads[] = wklds.toWorkloadArray();
        if (performSave)
        {
            int siz = wklds != null ? wklds.size() : 0;
            for (int i = 0; i < siz; i++)
            {
                UiWorkload uiw = wklds.getUiWorkload(i);
                if (uiw.isAssigned())
                {
                    // An assigned row is switched to the repository's copy of the named workload
                    // before it is saved.
                    Workload old = ConfigMediator.getWkld(uiw.getName());
                    if (old == null)
                    {
                        throw new GwlmException
                        (
                            MessageKey.SRDEDIT_NO_SUCH_WORKLOAD,
                            new Object[] {uiw.getName()}
                        );
                    }
                    uiw.setWorkload(old);
                }
                if (uiw.getNewPolicy() != null)
                    attachPolicy(i, uiw.getNewPolicy());
                workloads[i] = (Workload)uiw.getWorkload().clone();
                try
                {
                    if (uiw.isNewWorkload())
                    {
                        // save with a new name
                        ConfigMediator.saveAs(workloads[i], sessionID);
                    }
                    else
                    {
                        // rename or just straight save
                        if (uiw.isRenamed())
                        {
                            // A renamed workload is renamed first and then saved under its new
                            // name.
                            ConfigMediator.rename
                              (workloads[i], uiw.getName(), sessionID);
                        }
                        ConfigMediator.saveOnly(workloads[i], sessionID);
                    }
                }
                catch(Exception ex)
                {
                    throw new GwlmException(
                      MessageKey.INITCONFIG_UNABLE_SAVE_WKLD,
                      new Object[] { getWorkload(i).getName(),
                                     getName(), UiUtils.getMessage(ex) });
                }
            }

            int i = 0;
            while (wklds != null && i < wklds.size())
            {
                UiWorkload uiw = wklds.getUiWorkload(i);

                try
                {
                    uiw.getCd().link(workloads[i]);
                }
                catch(IllegalArgumentException ex)
                {
                    throw new GwlmException(
                      MessageKey.SRDEDIT_BUGCHECK,
                      new Object[] { ex.getMessage() });
                }
                i++;
            }
        }

        // ID -1 means the SRD is not in the repository yet. Its rdd is rebuilt from the discovered
        // containers, stamped with the editor's timestamp.
        if (newRdd.getID() == -1)
        {
            // not yet in the repository - for a new SRD, the discovered
            // containers have to be added to get the right resource values.
            ContainerDescriptor[] discoveredCds =
            wklds.getDiscoveredCds();
            addContainerIds(discoveredCds);
            newRdd = new ResourceDomainDescriptor(newRdd, discoveredCds,
                                                  timestamp);
        }

        // Generate new containers also - and add them to the rdd
        try
        {
            ContainerDescriptor[] newCds = wklds.getNewCds();
            if (newCds.length > 0)
            {
                addContainerIds(newCds);
                newRdd.addContainers(newCds);
            }
        }
        catch (Exception ex)
        {
            throw new GwlmException
            (
                MessageKey.ADDWKLD_UNABLE_ADD_CONTAINER,
                new Object[] { UiUtils.getMessage(ex) }
            );
        }

        try
        {
            UiUtils.attachAncestorDescriptors(discoTree, newRdd);
        }
        catch (NodeException nodEx)
        {
            throw nodEx;
        }
        catch (Exception ex)
        {
            String[] remaining = newRdd.getAllHosts();
            String hids = new String();
            for (int i = 0; i < remaining.length; i++)
            {
                if (hids.length() > 0) hids = hids + " ";
                hids = hids + remaining[i];
            }

            throw new GwlmException(MessageKey.SRDEDIT_DISCO_ERR,
                                      new Object[] {UiUtils.getMessage(ex),
                                                    hids});
        }

        // remove containers if they are no longer represented by a
        // workload in this editor.
        ContainerDescriptor[] unlinkedContainers = wklds.getUnlinkedContainers
        (
            newRdd
        );
        try
        {
            if (unlinkedContainers.length > 0)
                newRdd.removeContainers(unlinkedContainers);
        }
        catch (Exception ex)
        {
            throw new GwlmException
            (
                MessageKey.SRDEDIT_REMOVE_FAILURE,
                new Object[] { UiUtils.getMessage(ex) }
            );
        }

        if (performSave == false)
        {
            return newRdd;
        }

        // first perform the save of the rdd
        try
        {
            if (!isNewSrd())
            {
                if (isRenamedSrd())
                {
                    ConfigMediator.rename
                      (newRdd, newRdd.getName(), sessionID);
                }
                ConfigMediator.save(newRdd, sessionID);
            }
            else
            {
                ConfigMediator.saveAs(newRdd, sessionID);
            }
            // Replace the rdd with the saved one from the repository
            newRdd = ConfigMediator.getRDD(newRdd.getName());
        }
        catch (Exception ex)
        {
            errors.add(
              Utils.getMessageText(MessageKey.INITCONFIG_UNABLE_SAVE_SRD,
                                   new Object[] {getName(),
                                                 UiUtils.getMessage(ex)}));
        }

        // validate the rdd against the selected workloads
        try
        {
            if (deploySrd())
            {
                ConfigMediator.validate(newRdd, workloads);
            }
        }
        catch(ValidationException ex)
        {
            errors.addAll(Arrays.asList(ex.getErrors()));
            warnings.addAll(Arrays.asList(ex.getWarnings()));
        }

        if (!errors.isEmpty())
        {
            // On any error the editor's unchanged rdd is returned, and save then discards the edit
            // session.
            return rdd;
        }

        try
        {
            boolean wasDeployed = newRdd.isDeployed();

            // if still deployed and shouldn't be, then undeploy
            if (wasDeployed && !deploySrd())
            {
                if (useForcedDeploy)
                {
                    ConfigMediator.forceUndeploy(newRdd, sessionID);
                }
                else
                {
                    ConfigMediator.undeploy(newRdd, sessionID);
                }
            }

            // if should be deployed and was not or is being forced,
            // then deploy
            if ((wasDeployed == false || useForcedDeploy) && deploySrd())
            {
                ConfigMediator.deploy(newRdd, sessionID);
            }
        }
        catch(Exception ex)
        {
            errors.add
            (
                Utils.getMessageText
                (
                    MessageKey.INITCONFIG_UNABLE_DEPLOY_SRD,
                    new Object[] { getName(), UiUtils.getMessage(ex) }
                )
            );
        }
        // collect any validation warnings
        if (errors.isEmpty() && deploySrd())
        {
            // The second validation only collects warnings. A validation failure at this point is
            // ignored.
            try
            {
                warnings.addAll
                (
                    Arrays.asList(ConfigMediator.validate(newRdd, workloads))
                );
            }
            catch(ValidationException ex)
            {
            }
            return newRdd;
        }
        return rdd;
    }

    private boolean deploySrd()
    {
        // Any state other than "Deployed" or "Undeployed" is logged and treated as not deployed.
        if (state.equals("Deployed") == true)
        {
            return true;
        }
        else if (state.equals("Undeployed") == true)
        {
            return false;
        }
        else
        {
            Log.severe
            (
                "Invalid SRD state: " + this.getState()
            );
            return false;
        }
    }
        
    /**
     * Save this SRD in an edit session with the given name, deploying or
     * undeploying it according to its state. Errors are added to
     * {@link #getErrors} and warnings to {@link #getWarnings}; a
     * SaveFailedException is thrown if there are any of either.
     */
    public void save(String sessionName)
      throws GwlmException,
             SaveFailedException
    {
        ResourceDomainDescriptor newRdd = rdd;
        this.verifyAccess(true);
        // A new save starts with no messages and without the force option.
        clearMessages();
        displayForceOption = false;
        // Every path below that ends in failure discards this session before throwing, except a
        // GwlmException raised outside saveUsingSession.
        long sessionID = ConfigMediator.createEditSession(sessionName);
        try
        {
            try
            {
                newRdd = saveUsingSession(sessionID, true);
            }
            catch (GwlmException ex)
            {
                errors.add(ex.getMessage());
            }
            if (!errors.isEmpty())
            {
                ConfigMediator.discardEditSession(sessionID);
                throw new SaveFailedException();
            }

            // no errors - so remove the edit session
            String[] deploymentWarnings = ConfigMediator.removeEditSession
            (
                sessionID
            );

            // Update the in memory RDD so it will be current
            rdd = newRdd;

            // If we still deployed, add any deployment warnings to our
            // warning list.
            if (deploySrd())
            {
                if (deploymentWarnings != null)
                {
                    for (int i = 0; i < deploymentWarnings.length; i++)
                    {
                        warnings.add(deploymentWarnings[i]);
                    }
                    // remove duplicates
                    warnings =
                      new LinkedHashSet(warnings);
                }
            }
        }
        catch (GwlmException ex)
        {
            // A not-deployed failure is recognised by the text of its key, and it lets the user
            // retry with a forced deploy.
            if
            (
                ex.getKey() != null &&
                ex.getKey().toString() != null &&
                MessageKey.SRD_NOT_DEPLOYED.toString().equals
                (
                    ex.getKey().toString()
                )
            )
            {
                displayForceOption = true;
            }
            errors.add(ex.getMessage());
            throw new SaveFailedException();
        }
        catch (AssertionError e)
        {
            try {
                ConfigMediator.discardEditSession(sessionID);
            } catch(ConfigException cex) {
                // tolerate if the session was already discarded
            }
            throw e;
        }
        catch (RuntimeException e)
        {
            try {
                ConfigMediator.discardEditSession(sessionID);
            } catch(ConfigException cex) {
                // tolerate if the session was already discarded
            }
            throw e;
        }
        // Warnings also fail the save, even though the SRD has already been saved and rdd
        // replaced. Callers must read getWarnings.
        if (warnings != null && warnings.isEmpty() == false)
        {
            throw new SaveFailedException();
        }
    }
    
    public Collection getUiWorkloads()
    {
        return wklds;
    }

    /**
     * Add a workload after an existing one (using a container association)
     */
    public void addWorkload(String rowID, Workload workload)
        throws GwlmException
    {
        UiWorkload uiw = wklds.findByRowID(rowID);
        if (workload == null)
        {
            // A null workload becomes an empty-named one. addWorkloadAfter marks it as not new, so
            // checkWkldNames later asks for a workload to be selected.
            workload = new Workload("");
        }
        if (uiw != null)
        {
            addWorkload(uiw, workload);
        }
        else
        {
            throw new GwlmException
            (
                MessageKey.SRDEDIT_CANNOT_FIND_WORKLOAD,
                new Object[] {rowID}
            );
        }
    }

    private void addWorkload(UiWorkload after, Workload unassignedWkld)
      throws GwlmException
    {
        // make a cd for the new compartment and add it after the given one
        ContainerDescriptor cd = SrdEditor.addContainer(after.getCd());
        wklds.addWorkloadAfter(after, unassignedWkld, cd, true);
        Log.finest("Created new workload/container for " +
                  after.getName());
        updateCompartmentSizes(true);
    }
    
    /**
     * Replace each of the given container descriptors by a copy stamped
     * with the editor's timestamp (default ones named "default") and
     * assign a container id to any that lack one.
     */
    public void addContainerIds(ContainerDescriptor[] cds)
    {
        for (int i = 0; i < cds.length; i++)
        {
            // Each entry is replaced by a copy stamped with the editor's timestamp. The array
            // passed in is modified.
            cds[i] = new ContainerDescriptor(cds[i], timestamp);
            if (cds[i].isDefault())
            {
                // default compartment
                cds[i] = new ContainerDescriptor
                (
                    cds[i],
                    cds[i].getID(),
                    "default",
                    cds[i].getNativeId()
                );
            }
            assignContainerId(cds[i]);
        }
    }

    /**
     * Assign a unique id to the given ContainerDescriptor if it doesn't
     * have one already.
     */
    private void assignContainerId(ContainerDescriptor cd)
    {
        if (cd.getID() != -1) return;
        try
        {
            // The ID is -1 minus the class-wide timestamp minus a static counter, so it stays
            // below -1 and never equals the "no ID" value -1. The counter is shared by all
            // editors, so IDs do not repeat within one run. With timestamp 1000, the first call
            // gives -1001 and the next -1002. If assignID rejects the value, the ID stays -1.
            cd.assignID(-1 - timestamp - (uniqueCounter++));
        } catch (IllegalArgumentException e) {
            // ignore, it can't be assigned.
        }
    }

    public void removeWorkload(String rowID)
      throws GwlmException
    {
        // The uiw to remove
        UiWorkload uiw = wklds.findByRowID(rowID);
        if (uiw == null)
        {
            throw new GwlmException
            (
                MessageKey.SRDEDIT_CANNOT_FIND_WORKLOAD,
                new Object[] {rowID}
            );
        }
        wklds.remove(uiw);
        // A removed HPVM goes back to the unmanaged table, so it can be managed again.
        if ("hpvm".equals(uiw.getCompartmentType()))
        {
            // Always assign a container id
            assert(uiw.getCd().getID() != -1);
            unmanagedContainers.put(uiw.getCd().getUniqueIdString(), uiw.getCd());
        }
        if (uiw.isNewCompartment() == false)
        { 
            uiw.markForRemoval();
            wkldsToRemove.add(uiw);
        }

        updateCompartmentSizes(true);
    }

    public void changeCompartmentType(String rowID)
      throws GwlmException
    {
        // The uiw whose compartment type changes
        UiWorkload uiw = wklds.findByRowID(rowID);
        if (uiw == null)
        {
            throw new GwlmException
            (
                MessageKey.SRDEDIT_CANNOT_FIND_WORKLOAD,
                new Object[] {rowID}
            );
        }
        if (uiw.isMarkedforTypeChange())
        {
            wklds.updateSecondaryWorkloads(uiw);
        }
        reloadImportedWorkloads();
        updateCompartmentSizes(true);
    }

    /**
     * Returns true if the selected SRD is a new one, false if an existing one.
     */
    public boolean isNewSrd()
    {
        // A null rdd also counts as a new SRD.
        return this.rdd == null || rdd.getID() == -1;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public void setName(String name)
    {
        // Setting the current name again does not mark the SRD as renamed.
        if (!name.equals(rdd.getName()))
        {
            rdd.rename(name);
            isRenamed = true;
        }
    }
    
    public String getName()
    {
        return rdd.getName();
    }

    public String getTiCAP()
    {
        // Any TiCAP mode other than "all" is shown as "Off".
        if (rdd.getTicapMode().equals("all"))
            return "On";
        else
            return "Off";
    }

    public void setTicapUse(String state)
    {
        // Values other than "On" and "Off" leave the mode unchanged.
        if (state.equals("On"))
            rdd.setTicapMode("all");
        else if (state.equals("Off"))
            rdd.setTicapMode("off");
    }

    /**
     * TiCAP stays switchable while it is on. Otherwise every row must support it. Without nested
     * partitions, at least one nPar row is also required.
     */
    public boolean isTicapSettable()
    {
        if (rdd.getTicapMode().equals("all"))
        {
            return true;
        }
        for (int i = 0; i < wklds.size(); i++)
        {
            // Check if all the workloads are tic-aware.
            UiWorkload uiw = wklds.getUiWorkload(i);
            if (!uiw.supportsTiCAP())
            {
                return false;
            }
        }
        if (!UiUtils.isNestedPartitionsEnabled())
        {
            for (int i = 0; i < wklds.size(); i++)
            {
                UiWorkload uiw = wklds.getUiWorkload(i);
                if ("npar".equals(uiw.getCompartmentType()))
                {
                    // As soon as we see an npar, we have to enable the
                    // setting of tiCAP.
                    return true;
                }
            }
            return false;
        }
        // OK, We have full Tic-awareness - let the user switch ticap
        return true;
    }

    /**
     * Return a reference to the RDD this SrdEditor is using. DO NOT MODIFY
     * this reference!
     */
    public ResourceDomainDescriptor getRdd()
    {
        return rdd;
    }

    /**
     * Removes the given workload and its secondary workloads from this SRD.
     * If it is an existing compartment, it is marked for removal, and also
     * for deletion if deleteWorkload is true.
     */
    public void removeWorkload
    (
        Workload wkld,
        boolean deleteWorkload
    )
      throws GwlmException
    {
        UiWorkload uiw = wklds.findWorkload(wkld);
        if (uiw == null)
        {
            throw new GwlmException
            (
                MessageKey.SRDEDIT_WORKLOAD_NOT_MEMBER,
                new Object[] {wkld.getName(), getName()}
            );
        }
        if (uiw.isHpvm() && !uiw.getCd().isStopped())
        {
            throw new GwlmException
            (
                MessageKey.RMWKLD_UNABLE_REMOVE_WKLD,
                new Object[] {uiw.getName(),
                  Utils.getGUIMessageText(GuiMessageKey.SWP_STARTED_VM_REMOVAL)}
            );
        }
        // The rows are copied so they can be restored if this removal would leave the SRD empty.
        // Secondary rows are removed first because that step looks up uiw's position.
        ArrayList previous = new ArrayList(wklds);
        wklds.removeSecondaryWorkloads(uiw);
        wklds.remove(uiw);
        if (wklds.size() <= 0)
        {
            // keep the SRD's workloads as they were
            wklds.addAll(previous);
            throw new GwlmException(
              MessageKey.REMOVE_ALL_CONTAINERS
            );
        }
        // Only compartments that already exist need to be removed from the rdd at save. New ones
        // simply disappear.
        if (uiw.isNewCompartment() == false)
        {
            uiw.markForRemoval();
            // also delete the workload if requested
            if (deleteWorkload) uiw.markForDeletion();
            wkldsToRemove.add(uiw);
        }
        ResourceDomainDescriptor newRdd =
          (ResourceDomainDescriptor)rdd.clone();
        try
        {
            if (rdd.needsAncestors())
                UiUtils.attachAncestorDescriptors(discoTree, newRdd);
        } catch (UnknownHostException e) {
        } catch (NodeException nodEx) {
            throw nodEx;
        } catch (Exception e) {
            // This can be ignored here, we just want to update ancestors
            // according to whatever discovery can find.
        }
        newRdd.removeContainers(wklds.getUnlinkedContainers(newRdd));

        updateCompartmentSizes(false);
    }

    /**
     * Associate the given workload with a compartment of this SRD if it
     * is not already part of it.
     */
    public void importWorkload(Workload wkld)
      throws GwlmException
    {
        if (wklds.findWorkload(wkld) != null) return;
        UiWorkload uiw = wklds.findWorkload(wkld.getHostname());
        if (uiw == null)
        {
            Log.severe("Host not part of an SRD which it is" +
                    "being added too: " + wkld.getHostname());
            return;
        }
        // On an HPVM host, VM guests are added through the unmanaged table and "other" workloads
        // fall through. Anything else is rejected.
        if ("hpvm".equals(uiw.getCompartmentType()))
        {
            if (wkld.isOther() || wkld.isVMGuest())
            {
                if (wkld.isVMGuest())
                {
                    manageContainer(wkld.getUUID());
                    return;
                }
            }
            else
            {
                throw new GwlmException
                (
                    MessageKey.SRDEDIT_NOT_VM,
                    new Object[] {wkld.getName(), rdd.getName(),
                                  wkld.getHostname() }
                );
            }
        }
        if (isNewSrd())
        {
            // nothing is added to a new SRD here
            return;
        }

        // Whole-OS rows or workloads, and VM guests on a non-HPVM row, cannot share a compartment.
        if (ContainerTypes.isWholeOS(uiw.getCompartmentType()) ||
            wkld.isWholeOS() ||
            (wkld.isVMGuest() &&
             !"hpvm".equals(uiw.getCompartmentType())))
        {
            throw new GwlmException
            (
                MessageKey.SRDEDIT_NOT_SAME,
                new Object[]
                {
                    wkld.getName(), rdd.getName(), wkld.getHostname(),
                    uiw.getCompartmentType()
                }
            );
        }
        addWorkload(uiw, wkld);
    }

    /**
     * Remember these workloads to be managed, and add them to the SRD
     * if the workloads in this collection can be associated with compartment
     * information.
     */
    public void importWorkloads(Collection wklds)
      throws GwlmException
    {
        // The collection is kept so the imports can be replayed after a compartment type changes.
        workloadsToBeManaged = wklds;
        reloadImportedWorkloads();
    }

    private void reloadImportedWorkloads()
      throws GwlmException
    {
        if (workloadsToBeManaged == null) return;
        for (Iterator it = workloadsToBeManaged.iterator(); it.hasNext(); )
        {
            Workload wkld = (Workload)it.next();
            importWorkload(wkld);
        }
    }
    public void clearMessages()
    {
        // New collections are created, so collections handed out earlier keep their old contents.
        this.warnings = new ArrayList();
        this.errors = new ArrayList();
    }

    public Collection getUnmanagedContainers()
    {
        return unmanagedContainers.values();
    }

    public void manageContainer(String uuid)
    {
        for
        (
            Iterator it = unmanagedContainers.values().iterator();
            it.hasNext();
        )
        {
            ContainerDescriptor cd = (ContainerDescriptor)it.next();
            if (uuid.equals(cd.getNativeId()))
            {
                UiWorkload uiw = wklds.findWorkload(cd.getHostName());
                if (uiw != null)
                {
                    // Removing from the map while iterating its values is allowed here only
                    // because the method returns right after.
                    unmanagedContainers.remove(cd.getUniqueIdString());
                    // no longer remove this container from the SRD
                    wkldsToRemove.removeByContainer(cd);
                    uiw.enableType(cd);
                    wklds.updateSecondaryWorkloads(uiw);
                    return;
                }
            }
        }
        // No container in the unmanaged table has this native ID, or its host has no row.
        assert(false);
        Log.severe("Unable to find matching container to add to SRD.");
    }

    public void manageContainers(Collection uuids)
      throws GwlmException
    {
        for (Iterator it = uuids.iterator(); it.hasNext(); )
        {
            String uuid = (String)it.next();
            manageContainer(uuid);
        }
        updateCompartmentSizes(true);
    }

    /**
     * Returns true if after an attempt to save, there is an option to
     * force deploy.
     */
    public boolean enableForceDeploy()
    {
        return displayForceOption;
    }

    public void setForcedDeploy(boolean forced)
    {
        useForcedDeploy = forced;
    }

    public String getSrdSize()
    {
        return srdSize;
    }
    /**
     * Update the compartment sizes of the UiWorkloads and the SRD size
     * from an rdd built "as if" a save was requested, without saving.
     * A failure to add a container is rethrown only if isNew is true;
     * other failures are ignored.
     */
    private void updateCompartmentSizes(boolean isNew)
      throws GwlmException
    {
        // IDs are assigned before the preview so that updateCompartmentSize, which matches rows by
        // container ID, can find each row's container in the preview rdd.
        wklds.assignContainerIDs();
        try
        {
            // Session 0 with performSave false builds the rdd as a save would, but stops before
            // anything is written to the repository.
            ResourceDomainDescriptor newRdd =
              saveUsingSession(0, false);
            ContainerDescriptor[] cds = newRdd.getContainerDescriptors();
            wklds.updateCompartmentSizes(cds);
            srdSize = Utils.customFormat("#.##", newRdd.getSize().get("CPU"));
        }
        catch (GwlmException ex)
        {
            // The key is compared by identity with the constant. A failure to add a container is
            // reported only for user-driven changes. Every other preview failure leaves the old
            // sizes in place.
            if (isNew && ex.getKey() == MessageKey.ADDWKLD_UNABLE_ADD_CONTAINER)
            {
                throw ex;
            }
            return;
        }
    }

    private void verifyAccess(boolean wantWriterLevel)
      throws GwlmException
    {
        // Extract the hostnames into a collection
        Collection hostNames = new ArrayList();
        // Hosts of rows pending removal are checked as well. The set removes repeated host names
        // and keeps their order.
        for (Iterator it = wklds.iterator(); it.hasNext(); )
            hostNames.add(((UiWorkload)it.next()).getHostname());

        for (Iterator it = wkldsToRemove.iterator(); it.hasNext(); )
            hostNames.add(((UiWorkload)it.next()).getHostname());

        checkAuthorization
        (
            new LinkedHashSet(hostNames),
            wantWriterLevel
        );
    }


    /**
     * This version accepts every request. Access is checked only where a subclass overrides it.
     */
    protected void checkAuthorization(Collection hostNames, boolean wantWriterLevel)
      throws GwlmException {}


    public class SaveFailedException extends Exception {}
}
