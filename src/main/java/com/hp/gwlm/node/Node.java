package com.hp.gwlm.node;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.cms.DeployedConfigMgr;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DeployResult;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.LicenseResult;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.discovery.DiscoveryTree;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.EventStore;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigLockException;
import com.hp.gwlm.repository.ValidateDeployCompatibility;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

/**
 * RMI node agent. rdMgrMap, keyed by Long SRD ID, holds at most one resource domain. Its monitor
 * guards the map and undeployInProgress, and it doubles as the wait/notify channel between
 * restore() and incoming deploys.
 */
public class Node extends GwlmAgentRemoteObject implements NodeMgr {
  /*
   * ------------------------------- private methods -----------------------------------------
   */
  /**
   * Find the ResourceDomainHandler corresponding to the ResourceDomain with the specified ID.
   *
   * @param id
   *            the resource domain ID
   * @return the resource domain handler, if found, else null.
   */
  private ResourceDomainMgr getResourceDomain(long id) {
    Long desc = new Long(id);
    return (ResourceDomainMgr) rdMgrMap.get(desc);
  }

  /**
   * Build a NodeException for errors during deployment.
   *
   * @param rdd
   *            the ResourceDomainDescriptor being deployed
   * @param deployedRDD
   *            if non-null, contains the deployed rdd with updates.
   * @param e
   *            if non-null, the actual exception occurred.
   * @return NodeException.
   */
  private NodeException buildDeployException(ResourceDomainDescriptor rdd,
      ResourceDomainDescriptor deployedRDD, Throwable e) throws NodeException {
    // Find the actual deployed SRD's name.
    String deployedSRDName = "unknown";
    // rdMgrMap holds at most one entry, so firstKey() gives the SRD that is deployed here.
    if ((deployedRDD == null) && (rdMgrMap.size() > 0)) {
      ResourceDomainMgr rdMgr =
          (ResourceDomainMgr) rdMgrMap.get(rdMgrMap.firstKey());
      if (rdMgr != null) {
        try {
          deployedSRDName = rdMgr.getRDD().getName();
        } catch (RemoteException re) {
        }
      }
    }
    // Create a NodeException, depending on the exception thrown.
    NodeException nodeException = null;
    // A null exception means the validation checks found this node already holding an SRD.
    // deployedSRDName then names it.
    if (e == null) {
      nodeException = new NodeException(MessageKey.SRD_ALREADY_DEPLOYED,
          new Object[] { rdd.getName(), hostName, deployedSRDName });
    } else {
      if (e instanceof NodeException) {
        nodeException = (NodeException) e;
      } else if ((e instanceof ServerException)
          && (e.getCause() != null) && (e.getCause() instanceof NodeException)) {
        // A NodeException thrown on a remote node arrives wrapped in a ServerException. It is
        // unwrapped so the caller sees the original message.
        nodeException = (NodeException) e.getCause();
      } else if (e instanceof GwlmCatMsg) {
        nodeException = new NodeException((GwlmCatMsg) e);
      } else {
        String msg = null;
        if (e.getLocalizedMessage() != null) {
          msg = e.getLocalizedMessage();
        } else
          msg = e.toString();
        nodeException = new NodeException(MessageKey.SRD_DEPLOY_ERROR,
            new Object[] { rdd.getName(), msg });
      }
    }
    Log.severe(nodeException.getLocalizedMessage());
    if (e != null) {
      Log.log(Level.SEVERE, e);
    }
    return nodeException;
  }

  /** Called before attempting deployment to verify rdd's needs can be satisfied. */
  private void validateDeployment(ResourceDomainDescriptor rdd)
      throws NodeException {
    Long rddID = new Long(rdd.getID());
    // See if we already know about this ResourceDomain.
    ResourceDomainMgr rdMgr = (ResourceDomainMgr) rdMgrMap.get(rddID);
    if (rdMgr != null) {
      throw buildDeployException(rdd, null, null);
    }
    // See if this node already has a deployed resource domain
    if (rdMgrMap.size() > 0) {
      throw buildDeployException(rdd, null, null);
    }
  }

  /** Called to save notice of deployed SRD into file. */
  private void write(String cmsHostStr,
      ResourceDomainDescriptor deployedResourceDomain, Workload[] workloads) {
    // File layout is three objects in order: CMS host, rdd, workloads. restore() reads them back
    // in the same order. Passing all nulls records that nothing is deployed, so restore() then
    // returns early. cmsHost is updated even if the file cannot be written.
    ObjectOutputStream ostream = null;
    try {
      cmsHost = cmsHostStr;
      ostream =
          new ObjectOutputStream(new BufferedOutputStream(
              new FileOutputStream(filename)));
      ostream.writeObject(cmsHostStr);
      ostream.writeObject(deployedResourceDomain);
      ostream.writeObject(workloads);
      ostream.flush();
    } catch (IOException e) {
      Log.warning(Utils.getMessageText(
          MessageKey.NODE_ERROR_SAVING_DEPLOYED_SRD,
          new Object[] { hostName }));
      Log.log(Level.FINE, e);
      // clean up and ignore, we can continue to function
      // we just won't be able to re-gain control of the deployed SRD if we die
      (new File(filename)).delete(); // try to remove the file
    } finally {
      Utils.closeNoThrow(ostream);
    }
  }

  /**
   * dcMgr and sid are cleared first so that a failed lookup or lock leaves releaseCmsLock with
   * nothing to release. A sid of 0 means no lock is held.
   */
  private void acquireCmsLock() throws NotBoundException,
      MalformedURLException, RemoteException,
      com.hp.gwlm.security.SecurityException, ConfigException {
    dcMgr = null;
    sid = 0;
    CmsPort port = new CmsPort(Utils.getGwlmNodeProperties());
    dcMgr =
        (DeployedConfigMgr) Security.lookup(cmsHost, "GWLMDeployedConfigMgr",
            port);
    sid = dcMgr.acquireLock(localInet);
    assert (sid > 0);
  }

  private void releaseCmsLock() {
    if (sid != 0 && dcMgr != null) {
      try {
        dcMgr.releaseLock(sid);
      } catch (RemoteException e) {
        Log.log(Level.FINE, e);
      }
    }
    dcMgr = null;
    sid = 0;
  }

  /**
   * rddOut is a one-element in/out array. On entry it holds the known rdd, or null, which is sent
   * as ID 0. On return it holds the CMS's deployed rdd for this host. Workloads stay null when the
   * CMS has none. The lock is always released.
   */
  private Workload[] getCmsConfig(ResourceDomainDescriptor[] rddOut)
      throws RemoteException, NotBoundException, MalformedURLException,
      com.hp.gwlm.security.SecurityException, ConfigException {
    ResourceDomainDescriptor rdd = rddOut[0];
    Workload[] workloads = null;
    try {
      acquireCmsLock();
      rddOut[0] =
          dcMgr.getDeployedRDD(sid, (rdd != null) ? rdd.getID() : 0, localInet);
      if (rddOut[0] != null) {
        workloads = dcMgr.getWorkloads(sid, rddOut[0].getID());
        assert (workloads != null);
      }
    } finally {
      releaseCmsLock();
    }
    return workloads;
  }

  private void sendRestoreFailureEvent() {
    Log.finest("Node Failed to Rejoin SRD on Start-up");
    try {
      String[] msgStr =
          { "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
              "<event>",
              "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
              "<labelNimbusName>Event</labelNimbusName>",
              "<sysNimbusName>Node Failed to Rejoin SRD on Start-up</sysNimbusName>",
              "<sysLongDescription>The system, " + hostName + ", was unable ",
              "to restore previously deployed SRD.</sysLongDescription>",
              "</event>" };
      GwlmEvent evt = new GwlmEvent("EV_SRD_RESTORE_FAILURE", msgStr);
      EventDispatcher ed = new EventDispatcher();
      ed.send(evt);
    } catch (Exception e) {
      Log.log(Level.FINE, e);
    }
  }

  private void handleValidationException(ValidationException ve) {
    String[] errors = ve.getErrors();
    String[] warns = ve.getWarnings();
    for (int i = 0; i < errors.length; i++) {
      Log.severe(errors[i]);
    }
    for (int i = 0; i < warns.length; i++) {
      Log.warning(warns[i]);
    }
    Log.log(Level.FINE, ve);
  }

  private ClusterMember createNewClusterMember(ResourceDomainDescriptor rdd,
      Workload[] workloads, NodeMgr localNodeMgr, String cmsHostStr)
      throws RemoteException, NodeException, ValidationException {
    // create new ClusterMember
    addAncestors(rdd);
    return new ClusterMember(rdd, workloads, localNodeMgr, cmsHostStr);
  }

  private void restore() {
    ObjectInputStream istream = null;
    ResourceDomainDescriptor rdd = null;
    Workload[] workloads = null;
    // Holds the rdMgrMap monitor for the whole restore attempt. The wait() calls below release it,
    // so deploy and newClusterMember arriving over RMI can still run, and their notifyAll() wakes
    // this thread early.
    synchronized (rdMgrMap) {
      if (rdMgrMap.size() > 0) {
        // this shouldn't happen - nothing should be deployed at yet
        return;
      }
      try {
        // Read the previously deployed SRD saved on this node.
        istream =
            new ObjectInputStream(new BufferedInputStream(new FileInputStream(
                filename)));
        cmsHost = (String) istream.readObject(); // need this later
        rdd = (ResourceDomainDescriptor) istream.readObject();
        workloads = (Workload[]) istream.readObject();
      } catch (Exception e) {
        // A missing file is the normal case when nothing was ever deployed. Any other read failure
        // deletes the file so it is not read again on the next start.
        if (!(e instanceof FileNotFoundException)) {
          Log.log(Level.FINE, e);
          (new File(filename)).delete();
        }
      } finally {
        Utils.closeNoThrow(istream);
      }
      // cmsHost stays null when the file is missing or unreadable. The rewrite leaves an empty
      // record.
      if (null == cmsHost) {
        // No CMS known, nothing to restore.
        write(cmsHost, null, null);
        return;
      }
      ResourceDomainDescriptor[] rddOut = new ResourceDomainDescriptor[] { rdd };
      // We have a prior host.
      Workload[] workloadsOut = null;
      // TODO: shouldn't be hard coded.
      long backInterval = rdd != null ? rdd.getInterval() : 15000L;
      // First check to see whether we can connect to the CMS and
      // get the rdd configuration for this system and deploy and/or gain
      // control of the SRD. If the CMS is unreachable, then check on the other
      // systems to see if they already have deployed this SRD and we just need
      // to rejoin. If no other systems have this SRD deployed and we can't reach
      // CMS then wait here till the CMS comes online.
      int maxTries = 2 * ClusterMember.getMultipler();
      // Uses <=, so the CMS is tried maxTries + 1 times before falling back to the saved
      // configuration.
      for (int i = 0; i <= maxTries; i++) {
        try {
          workloadsOut = getCmsConfig(rddOut);
          rdd = rddOut[0];
          workloads = workloadsOut;
        } catch (Exception ex) {
          Log.log(Level.FINE, ex);
          // Only these failures wait one interval and retry. Any other failure retries at once
          // when rdd, workloads and cmsHost are all known, so the copy read from the file is used
          // if the CMS never answers. If any of them is missing, restore gives up.
          if (ex instanceof NotBoundException
              || ex instanceof InterruptedException
              || ex instanceof NoSuchObjectException
              || ex instanceof ConfigException) {
            try {
              rdMgrMap.wait(backInterval);
            } catch (InterruptedException e) {
            }
            // Someone else deployed the SRD in the meantime.
            if ((null != rdd && null != rdMgrMap.get(new Long(rdd.getID())))
                || rdMgrMap.size() > 0) {
              return;
            }
          } else if (null == rdd || null == workloads || null == cmsHost) {
            // Not enough information to retry.
            write(cmsHost, null, null);
            return;
          }
          continue;
        }
        break;
      }
      // Check we have everything we need now.
      if (null == rdd || null == workloads || null == cmsHost) {
        write(cmsHost, null, null);
        return;
      }
      // Setup the Data cache.
      long cacheQuotaMB = Long.valueOf("20").longValue();
      long flushInterval = Long.valueOf("5").longValue();
      DataCacheMgr dcMgr =
          new DataCacheMgr(cmsHost, cacheQuotaMB, flushInterval, rdd
              .getInterval());
      dcMgr.startup();
      dcMgr.shutdown();
      // Now either deploy or rejoin.
      if (doDeployOrRejoin(rdd, workloads)) {
        return;
      }
      assert rdMgrMap.size() == 0;
    }
    write(cmsHost, null, null);
    // Wait until the CMS comes on line or the SRD is deployed and then we just
    // exit. We do this outside any lock so we can be properly cancelled.
    fallbackToUnlockedWait(rdd, workloads);
  }

  private void sleepAtMost(long duration) {
    try {
      Thread.sleep(duration);
    } catch (InterruptedException e1) {
      // User can supply signals to wake us early so we may
      // want to see if we can talk to someone.
    }
  }

  /**
   * Loops without holding rdMgrMap, except for the short check below, so a stop-agent or an
   * incoming deploy is not blocked. It exits when the CMS has no usable config, another SRD is
   * found, something got deployed here, or this host deploys it itself.
   */
  private void fallbackToUnlockedWait(ResourceDomainDescriptor rdd,
      Workload[] workloads) {
    while (true) {
      boolean ok = false;
      ResourceDomainDescriptor[] rddOut = new ResourceDomainDescriptor[] { rdd };
      // First see if something changed the config out in the CMS while
      // we were waiting.
      try {
        Workload[] workloadsOut = getCmsConfig(rddOut);
        if (rddOut[0] != null) {
          assert (workloadsOut != null);
          rdd = rddOut[0];
          workloads = workloadsOut;
          write(cmsHost, rdd, workloads);
        }
        ok = true;
      } catch (Exception ex) {
        Log.log(Level.FINE, ex);
        if (null == rdd || null == workloads || null == cmsHost) {
          // Nothing more we can do, it wasn't broke so we don't have to fix it.
          sendRestoreFailureEvent();
          write(cmsHost, null, null);
          return;
        }
      }
      // then see if the agent versions are still okay. We could get stuck here
      // an spin but we don't bother adding a break because the user can
      // perform a stop-agent to get out.
      try {
        NodeMgrs nodeMgrs = new NodeMgrs(rdd.getAllHosts());
        nodeMgrs.checkAgentVersions(rdd.getName());
        ok = true;
      } catch (Exception e) {
        if (e instanceof GwlmCatMsg) {
          Log.severe(e.getLocalizedMessage());
        }
        Log.log(Level.FINE, e);
        ok = false;
      }
      if (ok == false) {
        // Agents down or version incorrect.
        sleepAtMost(rdd.getInterval());
        continue;
      }
      try {
        // Now see if someone has deployed it yet.
        NodeMgr[] nodes =
            (new NodeMgrs(NodeMgrs.filterHosts(rdd.getAllHosts(), localInet)))
                .getNodeMgrs();
        for (int k = 0; k < nodes.length; k++) {
          ClusterMemberOps cmo = nodes[k].getClusterMember(rdd);
          // If the rdd's don't match up then it might be a case where an
          // old SRD is currently deployed and we should just accept it.
          // Someone could have deleted SRD from the CMS in the meantime.
          if (cmo != null && cmo.getRDD().getID() != rdd.getID()) {
            sendRestoreFailureEvent();
            return;
          }
        }
        // Not done, guess we keep trying.
        synchronized (rdMgrMap) {
          if (null != rdMgrMap.get(new Long(rdd.getID()))
              || rdMgrMap.size() > 0) {
            // then someone else did deployed it out from under us.
            return;
          }
        }
        // Still not done.
        // Well then, let's gain the lock for updating the CMS and go.
        InetAddress ia = InetAddress.getByName(rdd.getAllHosts()[0]);
        if (localInet.equals(ia)) {
          try {
            acquireCmsLock();
          } catch (Exception ex1) {
            Log.log(Level.FINEST, ex1);
            // If another holder owns the CMS lock, retry the loop at once without sleeping. Any
            // other lock failure still goes on to deploy, with dcMgr left null so the repository
            // update below is skipped.
            if (ex1 instanceof ConfigLockException) {
              continue;
            }
          }
          // Go ahead and do the deploy but ignore the warnings.
          new ValidateDeployCompatibility(rdd, workloads);
          // The user tells us what to do. Even if it's bad,
          // they at least have a shot. Let validation deal with
          // errors. The only prob is capacity planning. We don't
          // store that info just workloads and rdd.
          DeployResult result = doDeploy(rdd, workloads, cmsHost);
          Log.finest("Restart via fallback to CMS succeed");
          try {
            if (dcMgr != null) {
              dcMgr.updateDB(sid, result.getRDD());
              Log.finest("CMS repository updated");
            }
          } catch (Exception e) {
            Log.log(Level.FINEST, e);
          }
          return;
        }
        sleepAtMost(rdd.getInterval());
      } catch (Exception e) {
        // Should be a network error, nothing to do go back into while
        // loop at top.
        if (!(e instanceof RemoteException)) {
          if (e instanceof ValidationException) {
            handleValidationException((ValidationException) e);
          } else {
            Log.log(Level.FINE, e);
          }
        }
        sleepAtMost(rdd.getInterval());
      } finally {
        // Runs on every pass, including the continue and return paths above, so the CMS lock is
        // never carried into the next iteration.
        releaseCmsLock();
      }
    }
  }

  /**
   * Returns true once this node has deployed, rejoined, or seen another call fill rdMgrMap. On
   * false the saved file has already been cleared.
   */
  private boolean doDeployOrRejoin(ResourceDomainDescriptor rdd,
      Workload[] workloads) {
    // The SRD's hosts other than this one. When it is empty, the SRD is deployed locally without a
    // rejoin.
    String[] filtered = NodeMgrs.filterHosts(rdd.getAllHosts(), localInet);
    // Check the agent versions on all hosts of the SRD.
    try {
      NodeMgrs nodeMgrs = new NodeMgrs(rdd.getAllHosts());
      nodeMgrs.checkAgentVersions(rdd.getName());
    } catch (Exception e) {
      if (e instanceof GwlmCatMsg) {
        Log.severe(e.getLocalizedMessage());
      }
      Log.log(Level.FINE, e);
      return false;
    }

    int maxTries = 2 * ClusterMember.getMultipler();

    for (int i = 0; i <= maxTries; i++) {
      try {
        if (filtered.length <= 0) {
          // No other hosts in the SRD, so deploy it locally.
          new ValidateDeployCompatibility(rdd, workloads);
          DeployResult result = doDeploy(rdd, workloads, cmsHost);
          Log.finest("Restart via deploy succeed");
          try {
            // The CMS lock is taken only after the local deploy. A failed repository update is
            // just logged and the deploy still counts as done.
            acquireCmsLock();
            dcMgr.updateDB(sid, result.getRDD());
            Log.finest("CMS repository updated");
          } catch (Exception e) {
            Log.log(Level.FINEST, e);
          } finally {
            releaseCmsLock();
          }
          return true;
        }
        if (rejoin(rdd, workloads, filtered)) {
          Log.finest("Restart via rejoin succeed");
          return true;
        }
      } catch (ValidationException ve) {
        handleValidationException(ve);
        // Just exit at this point, the user can update the CMS or the
        // hardware as needed and either reboot or run post a command to
        // the CMS to start the deploy.
        break;
      } catch (java.lang.IllegalStateException ex) {
        Log.finest("Aborting rejoin, all down");
        break;
      } catch (Exception e) {
        Log.log(Level.FINE, e);
      }
      try {
        // The caller holds the rdMgrMap monitor, which wait() requires. Waiting releases it so
        // other deploys can take it.
        rdMgrMap.wait(rdd.getInterval());
      } catch (InterruptedException e) {
      }
      // Someone else deployed the SRD in the meantime.
      if (null != rdMgrMap.get(new Long(rdd.getID())) || rdMgrMap.size() > 0) {
        return true;
      }
    } // for
    assert (null != cmsHost);
    // nothing else to do.
    write(cmsHost, null, null);
    // we will have to wait to be unlocked until the CMS
    // for an update or for some agent to finish the deploy.
    return false;
  }

  /**
   * Builds the local member first, then offers it to each other host in turn; the first host that
   * returns any cluster member takes it through rejoin, and only then is it recorded in rdMgrMap.
   * numDown counts only hosts that answered null; hosts that threw are not counted, so the
   * IllegalStateException is thrown only when every host answered and none held an SRD.
   */
  private boolean rejoin(ResourceDomainDescriptor rdd, Workload[] workloads,
      String[] filtered) throws Exception, java.lang.IllegalStateException {
    // Rejoin Existing Resource Domain
    NodeMgr[] nodes = (new NodeMgrs(filtered)).getNodeMgrs();
    // Validate that we can still support this ResDom from this host.
    ClusterMember cm = createNewClusterMember(rdd, workloads, null, cmsHost);
    int numDown = 0;
    for (int k = 0; k < nodes.length; k++) {
      try {
        // Ask the first node that still holds the SRD to take us back.
        ClusterMemberOps cicm = nodes[k].getClusterMember(rdd);
        if (cicm != null) {
          cicm.rejoin(cm, localInet);
          rdMgrMap.put(new Long(rdd.getID()), cm);
          return true;
        }
        numDown++;
      } catch (NoSuchElementException ignore) {
      } catch (Exception ex2) {
        Log.finest("Restart via rejoin failed");
      }
    } // for
    // release the resources held by the new cluster member
    cm.doDestruct();
    rdMgrMap.remove(new Long(rdd.getID()));
    assert (rdMgrMap.size() == 0);
    if (numDown == nodes.length) {
      // No other node holds the SRD, so give up rejoining.
      throw new java.lang.IllegalStateException("Abort rejoin");
    }
    return false;
  }

  /**
   * see Node interface for description
   */
  public void addObserver(RemoteObserver observer, ResourceDomainDescriptor rdd)
      throws NodeException, RemoteException {
    // Only RuntimeExceptions are logged and swallowed. A missing resource domain still reaches the
    // caller as a NodeException.
    synchronized (rdMgrMap) {
      try {
        ResourceDomainMgr rdMgr = getResourceDomain(rdd.getID());
        if (rdMgr == null) {
          NodeException nodeException =
              new NodeException(MessageKey.NODE_NO_RD,
                  new Object[] { rdd.getName() });
          Log.warning(nodeException.getMessage());
          throw nodeException;
        }
        Log.finest("Adding remote observer to RD: " + rdd);
        rdMgr.addObserver(observer);
      } catch (RuntimeException e) {
        Log.log(Level.SEVERE, e);
      }
    }
  }

  /**
   * see Node interface for description
   */
  public void deleteObserver(RemoteObserver observer,
      ResourceDomainDescriptor rdd) throws RemoteException, NodeException {
    synchronized (rdMgrMap) {
      try {
        ResourceDomainMgr rdMgr = getResourceDomain(rdd.getID());
        if (rdMgr == null) {
          Log.finest("Stale reference in deleteObserver for RD: " + rdd);
        } else {
          Log.finest("Removing remote observer from RD: " + rdd);
          rdMgr.deleteObserver(observer);
        }
      } catch (RuntimeException e) {
        Log.log(Level.SEVERE, e);
      }
    }
  }

  // Instance variables.
  private String hostName;
  private String cmsHost;
  private InetAddress localInet;
  private String shutdownMsg;
  private boolean undeployInProgress = false;
  private TreeMap rdMgrMap;
  /**
   * Saved deployment record shared by write() and restore().
   */
  private static String filename =
      Utils.getGwlmEtc() + "/" + "deployed.config";
  private DeployedConfigMgr dcMgr;
  private long sid;

  /*
   * ------------------------------- public methods -----------------------------------------
   */
  /** Construct an Node on the named host. */
  public Node(String name, InetAddress localInet) throws RemoteException {
    this.hostName = name;
    this.localInet = localInet;
    rdMgrMap = new TreeMap();
    // Releases the binding, the workload management lock and the partition map on JVM exit.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        shutdown();
      }
    });

    shutdownMsg = Utils.getMessageText(MessageKey.GWLMAGENT_SHUTDOWN, null);
  }

  /**
   * Deploy a ResourceDomain with the supplied descriptor and Workloads. The calling client host
   * is used as the CMS host.
   *
   * @param rdd
   *            the ResourceDomainDescriptor
   * @param workloads
   *            the ResourceDomain's Workloads
   * @return the actual deployed ResourceDomain.
   */
  public DeployResult deploy(ResourceDomainDescriptor rdd, Workload[] workloads)
      throws NodeException, ValidationException {
    String cmsHostStr = this.cmsHost;
    String clientHostStr = null;
    try {
      // The RMI caller's host becomes the CMS host, and the field value is not used. Calls that
      // are not made over RMI fail here.
      clientHostStr = getClientHost();
    } catch (Exception e) {
      throw new NodeException(MessageKey.NODE_INVALID_CMS_HOST,
          new Object[] { rdd.getName() });
    }
    return doDeploy(rdd, workloads, clientHostStr);
  }

  public DeployResult doDeploy(ResourceDomainDescriptor rdd,
      Workload[] workloads, String cmsHostStr) throws NodeException,
      ValidationException {
    // The license is checked before rdMgrMap is locked, so a license failure never holds up other
    // callers.
    validateLicense();
    ClusterMember clusterMember = null;
    Long rddID = new Long(rdd.getID());
    synchronized (rdMgrMap) {
      // Rejects any second SRD, so rdMgrMap never holds more than one entry.
      validateDeployment(rdd);
      try {
        clusterMember = createNewClusterMember(rdd, workloads, this, cmsHostStr);
        clusterMember.assemble();
        write(cmsHostStr, rdd, workloads);
      } catch (Exception e) {
        // On any failure the platform workload management lock is released before the exception is
        // rethrown.
        try {
          Platform.os().releaseWorkloadManagementLock();
        } catch (PlatformException e1) {
          // Ignore. We already hit a problem above.
        }
        if (e instanceof ValidationException)
          throw (ValidationException) e;
        throw buildDeployException(rdd, null, e);
      }
      // Recorded only after assemble and the file write succeed. notifyAll() wakes a restore()
      // thread waiting on rdMgrMap.
      rdMgrMap.put(rddID, clusterMember);
      rdMgrMap.notifyAll();
    }
    List warnings = null;
    ResourceDomainDescriptor updatedRDD = null;
    try {
      updatedRDD = clusterMember.getRDD();
      warnings = clusterMember.getWarnings(updatedRDD, workloads, cmsHostStr);
    } catch (RemoteException e) {
      // The built exception is only logged, not thrown. The deploy stays in place and the result
      // may carry a null RDD and null warnings.
      buildDeployException(rdd, updatedRDD, e);
    }
    // Overwrites the saved copy with the post-assembly RDD so that restore() rebuilds what is
    // actually running.
    if (updatedRDD != null) { // save updated RDD
      write(cmsHostStr, updatedRDD, workloads);
    }
    return new DeployResult(updatedRDD, warnings);
  }

  /**
   * Remove the deployment of a ResourceDomain with the supplied descriptor.
   *
   * @param rdd
   *            the ResourceDomainDescriptor
   * @param keepManualMoves
   *            if not set, manual process moves are cleared after removal
   * @exception NodeException
   *            failure to undeploy ResourceDomain
   */
  public void unDeploy(ResourceDomainDescriptor rdd, boolean keepManualMoves)
      throws NodeException {
    ResourceDomainMgr rdMgr = null;
    synchronized (rdMgrMap) {
      Long rddID = new Long(rdd.getID());
      rdMgr = (ResourceDomainMgr) rdMgrMap.get(rddID);
      // Get out ASAP if rdMgr is already unDeployed (deallocated).
      if (rdMgr == null) {
        NodeException nodeException =
            new NodeException(MessageKey.SRD_NOT_DEPLOYED, new Object[] {
                rdd.getName(), hostName });
        Log.severe(nodeException.getLocalizedMessage());
        throw nodeException;
      }
      // Set the flag while we call destruct since it can take some time.
      undeployInProgress = true;
    } // synch
    try {
      // The saved file is cleared before destruct so that a crash during destruct does not bring
      // the SRD back on restart.
      write(null, null, null);
      rdMgr.destruct();
      // clear manual moves once the SRD is removed
      if (!keepManualMoves)
        ApplMgr.clearManualMoves();
    } catch (Exception e) {
      NodeException nodeException =
          new NodeException(MessageKey.UNABLE_TO_SHUTDOWN_SRD_CORRECTLY,
              new Object[] { rdd.getName(), e.toString(), hostName });
      Log.severe(nodeException.getLocalizedMessage());
      Log.log(Level.SEVERE, e);
      throw nodeException;
    } finally {
      synchronized (rdMgrMap) {
        undeployInProgress = false;
      }
    }
  }

  /**
   * Retrieve a list of leaf nodes
   *
   * @exception NodeException
   *            failure to discover hardware
   */
  public MultiwayTree discover(Collection includedContainers)
      throws NodeException {
    try {
      return new DiscoveryTree(includedContainers).getTree();
    } catch (Exception e) {
      NodeException ne =
          new NodeException(MessageKey.DISCOVERY_FAILURE,
              new Object[] { hostName });
      Log.severe(ne.getLocalizedMessage());
      Log.log(Level.SEVERE, e);
      throw ne;
    }
  }

  /**
   * Retrieve the discovered containers, passing along the containers of all the RDMs it
   * manages.
   *
   * @return a MultiwayTree with nodes having userObject as instance of ContainerDescriptor
   * @exception RemoteException
   *            java RMI communication error
   * @exception NodeException
   *            general node error
   */
  public MultiwayTree discover() throws NodeException, RemoteException {
    Collection included = new Vector();
    synchronized (rdMgrMap) {
      for (Iterator it = rdMgrMap.values().iterator(); it.hasNext();) {
        ResourceDomainMgr rdMgr = (ResourceDomainMgr) it.next();
        ContainerDescriptor[] cds = rdMgr.getRDD().getContainerDescriptors();
        for (int i = 0; i < cds.length; i++)
          included.add(cds[i]);
      }
      return discover(included);
    }
  }

  public void addAncestors(ResourceDomainDescriptor rdd)
      throws RemoteException, NodeException {
    // Ancestors are detached before they are looked up again, so repeated calls start from the
    // bare descriptor.
    rdd.detachAncestors();
    if (rdd.needsAncestors()) {
      // An empty include collection is used here, so the discovery is not limited to containers of
      // a deployed SRD.
      MultiwayTree tree = discover(new Vector());
      Object[] leafs = MultiwayTree.getUserObjectsArray(tree, new ContainerDescriptor[0]);
      rdd.findAndAddAncestors((ContainerDescriptor[])leafs);
    }
  }

  /**
   * Create a new ClusterMember representative to a ResourceDomain. Cant change any state on
   * another Node from this method (we call this on all nodes)
   *
   * @param rdd
   *            the ResourceDomainDescriptor
   * @param workloads
   *            the ResourceDomain's Workloads
   * @param local
   *            set if ClusterMember is for local node
   * @param cmsHostStr
   *            cms host from which to retrieve agent info
   * @exception RemoteException
   *            java RMI communication error
   * @exception NodeException
   *            one of the following has occured ResourceDomain already exists node already has
   *            allocated representative.
   */
  public ClusterMemberOps newClusterMember(ResourceDomainDescriptor rdd,
      Workload[] workloads, boolean local, String cmsHostStr)
      throws RemoteException, NodeException, ValidationException {
    validateLicense();
    ClusterMember localClusterMember = null;
    synchronized (rdMgrMap) {
      try {
        // see if we already know about this resource domain
        ResourceDomainMgr existingRdMgr =
            (ResourceDomainMgr) rdMgrMap.get(new Long(rdd.getID()));
        if (existingRdMgr != null) {
          throw buildDeployException(rdd, null, null);
        }
        // see if this node already has a deployed resource domain
        if (rdMgrMap.size() > 0) {
          throw buildDeployException(rdd, null, null);
        }
        // allocate local memory
        localClusterMember =
            createNewClusterMember(rdd, workloads, (local ? this : null),
                cmsHostStr);
        // Unlike doDeploy, the member is stored without assemble. Only a RemoteException releases
        // the workload management lock.
        rdMgrMap.put(new Long(rdd.getID()), localClusterMember);
        write(cmsHostStr, rdd, workloads);
        rdMgrMap.notifyAll();
      } catch (RemoteException e) {
        try {
          Platform.os().releaseWorkloadManagementLock();
        } catch (PlatformException e1) {
          // Ignore. We already hit a problem above.
        }
        throw e;
      }
    }
    return localClusterMember;
  }

  /**
   * see Node interface for description
   */
  public void clearClusterMember(ResourceDomainDescriptor rdd)
      throws RemoteException, NodeException {
    synchronized (rdMgrMap) {
      // clear local memory
      rdMgrMap.remove(new Long(rdd.getID()));
      write(null, null, null);
    }
  }

  /**
   * see Node interface for description
   */
  public ClusterMemberOps getClusterMember(ResourceDomainDescriptor rdd)
      throws RemoteException, NodeException {
    try {
      if (rdMgrMap.size() == 0) {
        return null;
      }
      // The rdd argument is ignored: this returns whatever single SRD is deployed here, whatever
      // its ID. Any failure, including an empty map racing with a removal, yields null because
      // this method does not take the rdMgrMap lock.
      return (ClusterMemberOps) rdMgrMap.get(rdMgrMap.firstKey());
    } catch (Exception ex) {
      return null;
    }
  }

  private void shutdown() {
    try {
      Log.info(shutdownMsg);
      Security.unbind("GWLMNodeManager", new NodePort());
      Platform.os().releaseWorkloadManagementLock();
      ResParMap rpm = new ResParMap();
      rpm.write(null, null, null);

    } catch (Throwable x) {
      Log.log(Level.SEVERE, x);
    }
  }

  public synchronized void pushEventConfig(Properties props) {
    EventStore.setProperties(props);
  }

  /**
   * see Node interface for description
   */
  public void flushLocalDataCache() throws RemoteException, NodeException {
    String cmsHostStr = null;
    try {
      cmsHostStr = RemoteServer.getClientHost();
    } catch (ServerNotActiveException e) {
      throw new RemoteException("Error locating CMS host.");
    }
    synchronized (rdMgrMap) {
      for (Iterator it = rdMgrMap.values().iterator(); it.hasNext();) {
        ResourceDomainMgr localRDM = (ResourceDomainMgr) it.next();
        localRDM.flushLocalDataCache(cmsHostStr);
      }
    }
  }

  /**
   * see Node interface for description
   */
  public void moveProcessesToWorkload(ArrayList descriptorsToMove,
      String toWorkloadName, boolean performMove) throws RemoteException,
      NodeException {
    synchronized (rdMgrMap) {
      if (undeployInProgress) {
        NodeException nodeException =
            new NodeException(MessageKey.PLACE_SRD_REDEPLOY_IN_PROGRESS,
                new Object[] { descriptorsToMove, toWorkloadName, hostName });
        Log.severe(nodeException.getLocalizedMessage());
        throw nodeException;
      }

      // Process moves need exactly one deployed SRD.
      if (rdMgrMap.size() < 1) {
        NodeException nodeException =
            new NodeException(MessageKey.PLACE_NO_SRD_DEPLOYED, new Object[] {
                descriptorsToMove, toWorkloadName, hostName });
        Log.severe(nodeException.getLocalizedMessage());
        throw nodeException;
      } else if (rdMgrMap.size() > 1) {
        NodeException nodeException =
            new NodeException(MessageKey.PLACE_TOO_MANY, new Object[] {
                toWorkloadName, hostName });
        Log.severe(nodeException.getMessage());
        throw nodeException;
      }
      Long key = (Long) rdMgrMap.firstKey();
      ResourceDomainMgr rdm = (ResourceDomainMgr) rdMgrMap.get(key);
      if (rdm != null) {
        rdm.moveProcessesToWorkload(descriptorsToMove, toWorkloadName,
            performMove);
      } else {
        NodeException nodeException =
            new NodeException(MessageKey.PLACE_RD_LOST, new Object[] { key,
                hostName });
        Log.severe(nodeException.getMessage());
        throw nodeException;
      }
    }
  }

  /**
   * Takes both this object's monitor and rdMgrMap, in that order.
   */
  public synchronized void pushLocalCache(Properties props)
      throws RemoteException, NodeException {
    synchronized (rdMgrMap) {
      for (Iterator i = rdMgrMap.values().iterator(); i.hasNext();) {
        ResourceDomainMgr rdm = (ResourceDomainMgr) i.next();
        rdm.setCacheProperties(props);
      }
    }
  }

  /**
   * checkLicense, see NodeMgr for comment.
   */
  public LicenseResult checkLicense() throws NodeException {
    try {
      return NodeLicense.getInstance().check();
    } catch (PlatformException e) {
      NodeException ne =
          new NodeException(MessageKey.LICENSE_FAILURE,
              new Object[] { hostName });
      Log.severe(ne.getLocalizedMessage());
      Log.log(Level.SEVERE, e);
      throw ne;
    }
  }

  /** Get the running Node's version. */
  public Version getVersion() {
    return new Version();
  }

  public void setLoggingLevel(String level) {
    Log.setLevel(level, Utils.getGwlmNodeProperties());
  }

  /** Validate the license. */
  private void validateLicense() throws NodeException {
    LicenseResult lr = checkLicense();
    if (!lr.isValid()) {
      NodeException ne =
          new NodeException(MessageKey.LICENSE_INVALID, new Object[] {
              hostName, lr.getMsg() });
      Log.severe(ne.getLocalizedMessage());
      throw ne;
    }
  }

  public static void main(String args[]) {
    try {
      InetAddress localInet = InetAddress.getLocalHost();
      Node node = new Node(localInet.getHostName(), localInet);
      Security.bind("GWLMNodeManager", node, new NodePort());
      // Runs after bind, so remote deploy calls can already arrive while restore is in progress.
      node.restore();
    } catch (Throwable x) {
      Log.severe(Utils.getMessageText(MessageKey.AGT_RUN_ERR, null));
      Log.log(Level.SEVERE, x);
      System.exit(1);
    }
  }
}
