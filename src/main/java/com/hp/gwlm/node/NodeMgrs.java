package com.hp.gwlm.node;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * This class is used to maintain lists of information about NodeMgr objects
 * running on other nodes or this node.  An array (ArrayList) is kept that
 * contains the NodeMgr objects (mgrs ArrayList).  Another array (ArrayList)
 * is kept that contains the InetAddress objects for the nodes on which each
 * of the mgrs objects are running (inets ArrayList).  And a HashMap is kept
 * that contains the hostnames keyed by NodeMgr (hosts HashMap).
 */
public class NodeMgrs {

    /** ArrayList of NodeMgr objects*/
    private ArrayList mgrs=new ArrayList();

    /** ArrayList of InetAddress objects*/
    private ArrayList inets=new ArrayList();

    /** HashMap of host names keyed by NodeMgr object*/
    private HashMap hosts=new HashMap();

    /** HashMap to store the version associated with the host */
    private HashMap versions=null;

    /*
     * When adding new instance data to this class, be sure to add it to the
     * protected mockupForUnitTest() method.
     */

    /**
     * Constructor
     *
     * @param addrs array of address of remote hosts running the agents.
     * @param ignoreUnreachable Agents may not be running on all hosts;
     *                          if this flag is set only reachable agents will be placed in the NodeMgrs object.
     * @throws GwlmException
     * @throws Exception
     *
     */
    public NodeMgrs(String[] addrs, boolean ignoreUnreachable) throws GwlmException, Exception {

        int unreachableHosts=0;
        // Unreachable hosts are joined as "host: reason" entries separated by ", ".
        String unreachableHostMsgs="";

        // Create the NodeMgr instances for the other nodes in the system.
        for (int i=0;addrs!=null && i<addrs.length;i++) {
            try {
                addHost(addrs[i]);
            } catch (Exception e){
                // Only IOException (which includes UnknownHostException) and NotBoundException
                // count as an unreachable host. Any other exception aborts construction
                // immediately.
                if (e instanceof java.io.IOException ||
                    e instanceof java.rmi.NotBoundException) {
                    if (unreachableHosts!=0) unreachableHostMsgs+=", ";
                    unreachableHostMsgs+=addrs[i] + ": " +
                    Utils.exceptionToMsg(e);
                    // This is a flag, not a count; it only marks that some host failed.
                    unreachableHosts=1;
                } else {
                    throw e;
                }
            }
        }
        // When ignoreUnreachable is set, failed hosts are dropped without an error and only the
        // reachable ones remain.
        if (unreachableHosts!=0 && !ignoreUnreachable) {
            throw new GwlmException(MessageKey.UNREACHABLE_HOSTS, new Object[] {unreachableHostMsgs});
        }

    }

    /**
     * Constructor
     *
     * @param addrs array of address of remote hosts running the agents.
     *
     * @throws GwlmException
     * @throws Exception
     *
     */
    public NodeMgrs(String[] addrs) throws GwlmException, Exception {
       this(addrs, false);
    }

    /**
     * Don't allow the zero args constructor to be callable outside this
     * package. Use the protected mockupForUnitTest method instead.
     */
    protected NodeMgrs() {
    }

    /**
     * set the mock NodeMgrs's fields, used only when in unit test situation
     * @param ms a list of mock NodeMgr stubs
     * @param hs host names keyed by mock NodeMgr stubs
     * @param vs version associated with host
     */
    protected void mockupForUnitTest(ArrayList ms, HashMap hs, HashMap vs) {
       // A non-null versions map makes getVersions skip querying the stubs. Only the three
       // collections given here are replaced.
       mgrs = ms;
       hosts = hs;
       versions = vs;
    }

    /**
     * set the mock NodeMgrs's fields, used only when in unit test situation
     * @param ms a list of mock NodeMgr stubs
     * @param hs host names keyed by mock NodeMgr stubs
     * @param vs version associated with host
     * @param is list of InetAddress objects
     */
    protected void mockupForUnitTest(ArrayList ms, HashMap hs, HashMap vs,
                                     ArrayList is) {
       mockupForUnitTest(ms, hs, vs);
       inets = is;
    }

    /**
     * Returns the list of NodeMgr objects in array format.
     * @return array of NodeMgr objects
     */
    public NodeMgr[] getNodeMgrs() {
        // The order follows the addHost calls, which is the order of addrs with duplicate
        // addresses skipped.
        return (NodeMgr[])mgrs.toArray(new NodeMgr[mgrs.size()]);
    }

    /**
     * Get the IP address for each member of the cluster.
     * @return list of IP addresses
     */
    public ArrayList getIPaddrs() {
       // This is a shallow copy, so callers can change the returned list without affecting inets.
       return (ArrayList)inets.clone();
    }

    /**
     * Returns the hostname that was used to lookup the NodeMgr object.
     *
     * @param mgr manages the node
     * @return Hostname
     */
    public String getHostname(NodeMgr mgr) {
        return (String)hosts.get(mgr);
    }

    /**
     * Retrieves the NodeMgr instances of other cluster member nodes as well
     * as the host name, and IP address.
     *
     * @param host name of a node
     *
     * @throws java.io.IOException the node probably is not responding
     * @throws java.rmi.NotBoundException Unable to resolve the name
     * @throws com.hp.gwlm.security.SecurityException Invalid credentials
     * @throws UnknownHostException can not resolve the host name to an IP address
     */
    private void addHost(String host) throws
       java.io.IOException, java.rmi.NotBoundException,
       com.hp.gwlm.security.SecurityException
    {
       NodeMgr mgr;
       // Duplicates are detected by resolved address, so two names for one address keep only the
       // first name given.
       InetAddress inet=InetAddress.getByName(host);
       // Do not allow duplicate entries of the same host.
       if (!inets.contains(inet)) {
          // The lookup runs before any collection is changed, so a failed lookup leaves mgrs,
          // inets and hosts in step.
          mgr=(NodeMgr)Security.lookup(host, NodeMgr.SERVER_NAME, new NodePort());
          mgrs.add(mgr);
          inets.add(inet);
          hosts.put(mgr, host);
       }
    }

    /**
     * Removes the hosts InetAddress matching the provided InetAddress from the list.
     *
     * @param addrs array of hosts on which we must remove matching InetAddress.
     * @param inet to be removed from the list
     * @return new list without the host matching the provided InetAddress.
     */
    public static String[] filterHosts(String[] addrs, InetAddress inet) {
       ArrayList list = new ArrayList();
       for (int i=0; i<addrs.length; i++) {
          try {
             // Names that cannot be resolved are logged and left out of the result. A null addrs
             // array throws NullPointerException.
             if (!InetAddress.getByName(addrs[i]).equals(inet))
                list.add(addrs[i]);
          } catch (UnknownHostException uhe) {
             Log.severe(Utils.getMessageText(MessageKey.JAVA_NET_UNKNOWNHOSTEXCEPTION,
                   new Object[] {addrs[i]}));
          }
       }
       return (String[])list.toArray(new String[list.size()]);
    }

   /**
    * Provides the version of the agent running on the specified host.
    *
    * @param nmgr for version lookup
    * @return version of the agent running on the provided host
    * @throws GwlmException thrown for error
    */
    private synchronized Version doGetVersion(NodeMgr nmgr)
       throws GwlmException {
       // This default survives only when the remote call fails with a ServerException caused by an
       // UnmarshalException; every other failure throws.
       Version version = NodeMgr.VERSION_01_01_01;
       try {
          version = nmgr.getVersion();
       } catch (RemoteException re) {
          // Re-raise exception unless the remote exception was a result of
          // the agent not being aware of the getversion() call, in which case
          // the agent is taken to be version 1.1.1.
          if (!(re instanceof ServerException) ||
             re.getCause() == null ||
             !(re.getCause() instanceof UnmarshalException)) {
             // The failure was caused by something other than the agent not
             // being aware of the new getversion() method. So we declare the
             // node is unreachable for the purposes of checking agent versions.
             Log.log(Level.FINEST, re);
             throw new GwlmException(MessageKey.UNREACHABLE_HOSTS,
                new Object[] {getHostname(nmgr)}, re);
          }
       }
       return version;
    }

    /**
     * Maintains a HashMap where the NodeMgr object is used as key to lookup its
     * installed agent version.
     * @throws GwlmException thrown if the version could not be retrieved
     */
    private synchronized void getVersions()
       throws GwlmException {
       // Versions are fetched once and then cached. If any node fails, nothing is cached, so the
       // next call queries every node again.
       if (versions != null)
          return;
       HashMap found = new HashMap();
       NodeMgr[] nodes = getNodeMgrs();
       for (int i=0; i < nodes.length; i++) {
          Version version = doGetVersion(nodes[i]);
          found.put(nodes[i], version);
       }
       versions = found;
    }

    /**
     * Provides the version of the agent installed on the provided NodeMgr host.
     * @param nmgr for version lookup
     * @return version of the agent installed on the provided NodeMgr host
     * @throws GwlmException thrown if the version could not be retrieved
     */
    public Version getVersion(NodeMgr nmgr) throws GwlmException {
       getVersions();
       return (Version)versions.get(nmgr);
    }

   /**
    * Returns true if the agent versions are the same on all cluster members.
    *
    * @return true if the agent was installed the same on all cluster nodes.
    * The method returns false as soon as it finds a cluster member with a
    * agent version that differs from the first cluster member.
    *
    * @throws GwlmException thrown if the agent is not installed properly on the cluster
    */
    public boolean isAllVersionsEqual() throws GwlmException {

       // get the version from the first node
       NodeMgr nmgrs[] = getNodeMgrs();
       if (nmgrs.length == 0) {
          return true;
       }

       // Every later node is compared against the first node's version, using Version.equals.
       Version version = getVersion(nmgrs[0]);
       boolean sameVersion = true;

       // compare the version from the first node to all the others
       for (int i=1; i < nmgrs.length; i++) {
          Version newVersion = getVersion(nmgrs[i]);
          if (!version.equals(newVersion)) {
             // return false as soon as version differences are discovered
             sameVersion=false;
             break;
          }
       }
       return sameVersion;
    }

    /**
     * Creates a string of all the versions.
     * @return string containing version of agent on each cluster member
     * @throws GwlmException thrown if the version could not be retrieved
     */
    public String versionsToString() throws GwlmException {
       NodeMgr[] nmgrs = getNodeMgrs();
       StringBuffer hostVersions = new StringBuffer();
       for (int i=0; i<nmgrs.length; i++) {
          if (i != 0) {
             hostVersions.append(", ");
          }
          hostVersions.append(""+getHostname(nmgrs[i]) +
                                    " version : "+ getVersion(nmgrs[i]).toString());
       }
       return hostVersions.toString();
    }

   /**
    * For a new workload deployment compare the versions of the remote agents
    * running on the workload members and make sure they are the same. If they differ
    * throw an exception.
    *
    * @param name of host
    * @throws GwlmException thrown if the installed agents or agent versions differ
    * among the remote hosts of a cluster
    */
    public void checkAgentVersions(String name) throws GwlmException {

       GwlmException gwlmException = null;
       try {
          // each workload member must have the same agent version; otherwise
          // thrown an exception
          getNodeMgrs();
          if (!isAllVersionsEqual()) {
             // For each workload member print the version of its installed agent
             String versions = versionsToString();
             gwlmException = new GwlmException(MessageKey.VALIDATE_AGENT_VERSIONS_DIFF,
             new Object[] {name, versions});
          }

       } catch (GwlmException e) {
          // agent version or even the agent could not be found on one of the cluster members
          String version = Utils.getMessageText(MessageKey.VALIDATE_AGENT_DEFAULT, null);
          // Any GwlmException, including one from versionsToString, is replaced by this message
          // with the default version text; the original exception is not attached as its cause.
          gwlmException = new GwlmException(MessageKey.VALIDATE_AGENT_VERSIONS,
          new Object[] {name, version});
       }
       if (gwlmException != null) {
          throw gwlmException;
       }
    }
}
