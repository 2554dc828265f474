/*
 * Builds the data behind a workload history report from stored configuration snapshots and
 * samples. getAllWkldTableModel triggers getAllWkldTableData, which rebuilds three views only when
 * the configuration store's update time has changed: rows for all workloads, workload time spans
 * keyed by policy ID, and policy time spans keyed by workload ID. joinTableRows then merges
 * contiguous spans in the two keyed views. The row accessors read the last table model and those
 * views, so getAllWkldTableModel must run first. getPolicyAffectData and getWkldGraphData turn
 * samples into per-minute JFreeChart TimeSeries, and they depend on histMgr and wkldPerPolData set
 * by that first call.
 */
package com.hp.gwlm.ui.reports;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.ConfigManagerFactory;
import com.hp.gwlm.storage.HistoryManager;
import com.hp.gwlm.storage.HistoryManagerFactory;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.SampleTransport;
import com.hp.gwlm.ui.ReportUtils;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.table.TableModel;

import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;

public class History {
   /**
    * One HistAllWkldRowData per row of the all-workloads table; Vector.contains keeps repeats of
    * an equal row out.
    */
   private Vector allWkldData = null;
   /**
    * Policy ID as a decimal string mapped to a Vector of HistWkldPerPolicyRowData spans, in
    * snapshot order, merged by joinTableRows.
    */
   private Hashtable wkldPerPolData = null;
   /**
    * Workload ID as a decimal string mapped to a Vector of HistPolicyRowData spans; only workloads
    * with at least one span get a key.
    */
   private Hashtable polPerWkldData = null;
   /**
    * Result of the last full getPolicyAffectData run, handed back unchanged when apply is "true".
    */
   private Hashtable polAffectHash = null;
   /**
    * Result of the last full getWkldGraphData run, handed back unchanged when apply is "true".
    */
   private Vector wkldGraphData = null;
   /**
    * Model last returned by getAllWkldTableModel; the getAllWkld* accessors read it by column, so
    * their row numbers refer to the filtered rows, if a filter was applied.
    */
   private TableModel allWkldTM = null;
   private HistWkldPerPolicyTableModel wkldPerPolicyTM = null;
   private HistPolicyTableModel policyPerWkldTM = null;
   /**
    * Policy descriptor of the last sample that had one; getPolicyLabel reads it for legend text,
    * and it is not cleared between calls.
    */
   private PolicyDescriptor curPD = null;
   /**
    * Configuration update time seen at the last rebuild; an equal time on the next call skips the
    * rebuild and keeps the current views.
    */
   private Date lastConfigUpdate = null;
   /**
    * Period class passed to every TimeSeries, so each point is bucketed to one minute.
    */
   private Class tpClass = null;
   /**
    * Created in getAllWkldTableData; the graph methods and getLastSampleEnd use it without
    * creating it themselves.
    */
   private HistoryManager histMgr = null;
   /**
    * Shared holders for the latest configuration history and sample arrays; each fetch overwrites
    * them.
    */
   private ConfigTransport[] confData = null;
   private SampleTransport[] histData = null;
   /**
    * Set while graphing from each sample's resource domain mode; both can end up true, and
    * getModeText turns them into text.
    */
   private boolean isAdvisory = false;
   private boolean isManaged = false;

   /**
    * Resolves the JFreeChart Minute class by name, so construction fails with
    * ClassNotFoundException when that library is not on the classpath.
    */
   public History() throws ClassNotFoundException {
      tpClass = Class.forName("org.jfree.data.time.Minute");
   }

   /**
    * Builds the row data for all three views. For each workload it walks the configuration
    * snapshots in order; snapshot j covers the time from its own date to the next snapshot's date,
    * and the last one is open-ended. For example, snapshots at t1, t2 and t3 give spans t1 to t2,
    * t2 to t3, and t3 with a null end. Each policy of the workload in a usable snapshot yields one
    * span in each keyed view.
    */
   private void getAllWkldTableData() {
      String wkldName = "", wkldHost = "", wkldType = "", srdName = "";
      long[] wkldIDArr = null;
      Date startTime = null, endTime = null;
      Vector polArr = null;

      try {
         // The manager is created on every call, even when the rebuild below is skipped, so later
         // graph calls always have one after a successful call.
         histMgr = HistoryManagerFactory.create();
         Date latestConfigUpdate = ConfigManagerFactory.create(true).getLastUpdateTime();

         // On the first call lastConfigUpdate is null, so the views are always built once; after
         // that, an unchanged update time returns early with the previous views intact.
         if ((lastConfigUpdate != null) && (lastConfigUpdate.equals(latestConfigUpdate))) {
            return;   // No new config data added
         } else {
            lastConfigUpdate = latestConfigUpdate;
         }
      } catch (Exception e) {
         // A failure reaching either manager leaves all previously built views as they were.
         Log.severe(Utils.getMessageText(MessageKey.NO_REMOTE_OBJ, null));
         Log.log(Level.SEVERE, e);
         return;
      }

      //
      // First get list of table rows for the "All Workloads" display
      //
      allWkldData = new Vector(10);
      // The containers are replaced before workload IDs are fetched, so a failed ID fetch leaves
      // empty views rather than stale ones; allWkldData is then an empty Vector, not null.
      wkldPerPolData = new Hashtable(10);
      polPerWkldData = new Hashtable(10);
      try {
         wkldIDArr = histMgr.getWorkloadIDs();
      } catch (Exception e) {
         Log.severe(Utils.getMessageText(MessageKey.NO_WKLD_ID, null));
         Log.log(Level.SEVERE, e);
      }

      // A null ID array, whether from an exception or from the store, ends the build with the
      // empty views just created.
      if (wkldIDArr == null) {
         Log.warning(Utils.getMessageText(MessageKey.NO_WKLD_ID_FROM_DB, null));
         return;
      }

      ResourceDomainDescriptor srd = null;
      ContainerDescriptor cd = null;
      Workload wkld = null;
      PolicyDescriptor[] allPolicies = null;
      HistAllWkldRowData wkldRowData = null;

      for (int i=0; i<wkldIDArr.length; i++) {
         // Gathers this workload's policy spans across every snapshot, in snapshot order, before
         // they are stored under its ID.
         Vector polDataPerWkld = new Vector(5);

         try {
            confData = histMgr.getConfigHistory(wkldIDArr[i]);
         } catch (Exception e) {
            Log.severe(Utils.getMessageText(MessageKey.NO_WKLD_CONFIG,
               new Object[] {new Long(wkldIDArr[i])}));
            Log.log(Level.SEVERE, e);
         }

         // A workload with no configuration history is logged and gets no key in polPerWkldData,
         // so per-workload lookups for it return the not-found values.
         if ((confData == null) || (confData.length == 0)) {
            Log.warning(Utils.getMessageText(MessageKey.NO_WKLD_HIST,
               new Object[] {new Long(wkldIDArr[i])}));
            continue;
         }

         for (int j=0; j<confData.length; j++) {
            // Snapshots in which the workload is not deployed add no spans.
            if (!confData[j].isWkldDeployed(wkldIDArr[i])) {
               continue;
            }

            wkld = confData[j].getWorkload(wkldIDArr[i]);
            cd = confData[j].findCDForWkld(wkld.getID());
            // A snapshot lacking a container or resource domain for the workload is skipped, since
            // the host, type and domain name come from those.
            if (cd == null) continue;
            srd = confData[j].findRDForWkld(wkld.getID());
            if (srd == null) continue;
            wkldHost = cd.getHostName();
            wkldType = cd.getType();
            srdName = srd.getName();
            allPolicies = wkld.getPolicyDescriptors();

            for (int k=0; k<allPolicies.length; k++) {
               wkldName = wkld.getName();
               long policyID = allPolicies[k].getID();
               String policyName = allPolicies[k].getName();
               String policyType = allPolicies[k].getType();
               startTime = new Date(confData[j].getDate());
               // The last snapshot has no successor, so its span gets a null end date, which later
               // lookups treat as still running.
               if (j == confData.length-1) {
                  endTime = null;
               } else {
                  endTime = new Date(confData[j+1].getDate());
               }
               wkldRowData = new HistAllWkldRowData(wkldName, wkldIDArr[i],
                                                    policyName, policyID,
                                                    policyType, wkldHost,
                                                    wkldType, srdName);
               // Only the all-workloads list is deduplicated, through HistAllWkldRowData equality;
               // the keyed views keep one entry per snapshot until joinTableRows merges them.
               if (!allWkldData.contains(wkldRowData)) {
                  allWkldData.addElement(wkldRowData);
               }
               // Both branches leave the policy ID key mapped to a Vector with the new span
               // appended; the first span seen for a policy creates the Vector.
               if (wkldPerPolData.containsKey("" + policyID)) {
                  polArr = (Vector) wkldPerPolData.get("" + policyID);
                  polArr.addElement(new HistWkldPerPolicyRowData(wkldName,
                                               wkldIDArr[i], wkldHost, wkldType,
                                               srdName, startTime, endTime));
                  wkldPerPolData.put("" + policyID, polArr);
               } else {
                  polArr = new Vector(10);
                  polArr.addElement(new HistWkldPerPolicyRowData(wkldName,
                                               wkldIDArr[i], wkldHost, wkldType,
                                               srdName, startTime, endTime));
                  wkldPerPolData.put("" + policyID, polArr);
               }
               // The same span, seen from the workload's side, carries the policy fields instead
               // of the workload fields.
               polDataPerWkld.addElement(new HistPolicyRowData(policyName,
                                               policyID, policyType,
                                               srdName, startTime, endTime));
            }
         }
         // An empty list is not stored, so a workload whose snapshots were all skipped stays
         // absent from polPerWkldData.
         if (!polDataPerWkld.isEmpty()) {
            polPerWkldData.put("" + wkldIDArr[i], polDataPerWkld);
         }
      }

      // Now get an ordered list of table rows for the "One Workload" display
      joinTableRows(polPerWkldData, wkldPerPolData);
   }

   /**
    * Collapses runs of contiguous spans in every Vector of both maps and puts the shorter Vector
    * back under the same key. Each candidate is compared with the last row kept, not with its raw
    * predecessor, so chains merge fully: spans t1 to t2, t2 to t3 and t3 to open become one span
    * from t1 with a null end, if isContiguous accepts each pair. A merged row keeps the first
    * row's fields and only takes the later row's end date.
    */
   void joinTableRows(Hashtable polPerWkld, Hashtable wkldPerPol) {
      String wkldIDStr, policyIDStr, wkldName, wkldHost, wkldType, srdName, polName, polType;
      Vector polArr, wkldArr;
      Date startDate, endDate;

      HistPolicyRowData oldPolData, curPolData;
      HistWkldPerPolicyRowData oldWkldData, curWkldData;
      Enumeration polKeys = polPerWkld.keys();

      while (polKeys.hasMoreElements()) {
         wkldIDStr = (String) polKeys.nextElement();
         polArr = (Vector) polPerWkld.get(wkldIDStr);
         // An empty Vector is left under its key untouched.
         if (polArr.size() == 0) {
            continue;
         }

         Vector newPolArr = new Vector();

         // The first span seeds the output, so the loop below starts comparing at index 1.
         newPolArr.add((HistPolicyRowData) polArr.get(0));   // Add first row

         int indexToLastRow = 0;
         for (int j=1; j<polArr.size(); j++) {
            // compare newPolArr.get(indexToLastRow) with polArr.get(j);
            oldPolData = (HistPolicyRowData) newPolArr.get(indexToLastRow);
            curPolData = (HistPolicyRowData) polArr.get(j);

            // What counts as contiguous is decided by HistPolicyRowData.isContiguous.
            if (oldPolData.isContiguous(curPolData)) {
               // Contiguous data, so update old row
               // - keep existing data in old row, except for end date, which is
               //   now same as end date of current row
               polName = oldPolData.getPolicyName();
               long policyID = oldPolData.getPolicyId();
               polType = oldPolData.getPolicyType();
               srdName = oldPolData.getSRDName();
               startDate = oldPolData.getStartDate();
               endDate = curPolData.getEndDate();
               // A new row object replaces the kept row instead of changing it, and it takes the
               // current row's end date, which may be null for an open span.
               HistPolicyRowData newPolicyRowData = new HistPolicyRowData(polName,
                                            policyID, polType, srdName, startDate, endDate);
               newPolArr.setElementAt(newPolicyRowData, indexToLastRow);
            } else {
               // No contiguous data, so insert new row
               newPolArr.add(curPolData);
               // Keeps indexToLastRow pointing at the last element of newPolArr, which the next
               // comparison reads.
               indexToLastRow++;
            }
         }
         // Replacing the value of an existing key does not add or remove keys during the
         // enumeration.
         polPerWkld.put(wkldIDStr, newPolArr);
      }

      // Same merge for the per-policy workload spans, with contiguity decided by
      // HistWkldPerPolicyRowData.isContiguous.
      Enumeration wkldKeys = wkldPerPol.keys();

      while (wkldKeys.hasMoreElements()) {
         policyIDStr = (String) wkldKeys.nextElement();
         wkldArr = (Vector) wkldPerPol.get(policyIDStr);
         if (wkldArr.size() == 0) {
            continue;
         }

         Vector newWkldArr = new Vector();

         newWkldArr.add((HistWkldPerPolicyRowData) wkldArr.get(0));   // Add first row

         int indexToLastRow = 0;
         for (int j=1; j<wkldArr.size(); j++) {
            // compare newWkldArr.get(indexToLastRow) with wkldArr.get(j);
            oldWkldData = (HistWkldPerPolicyRowData) newWkldArr.get(indexToLastRow);
            curWkldData = (HistWkldPerPolicyRowData) wkldArr.get(j);

            // A merged row keeps name, ID, host, type and domain from the earlier row and takes
            // the later row's end date.
            if (oldWkldData.isContiguous(curWkldData)) {
               // Contiguous data, so update old row
               // - keep existing data in old row, except for end date, which is
               //   now same as end date of current row
               wkldName = oldWkldData.getWkldName();
               long wkldID = oldWkldData.getWkldId();
               wkldHost = oldWkldData.getHostname();
               wkldType = oldWkldData.getType();
               srdName = oldWkldData.getSRDName();
               startDate = oldWkldData.getStartDate();
               endDate = curWkldData.getEndDate();
               HistWkldPerPolicyRowData newWkldRowData = new HistWkldPerPolicyRowData(wkldName,
                                     wkldID, wkldHost, wkldType, srdName, startDate, endDate);
               newWkldArr.setElementAt(newWkldRowData, indexToLastRow);
            } else {
               // No contiguous data, so insert new row
               newWkldArr.add(curWkldData);
               indexToLastRow++;
            }
         }
         // The merged Vector replaces the raw one under the same policy ID key.
         wkldPerPol.put(policyIDStr, newWkldArr);
      }
   }

   /**
    * Refreshes the data, then builds the all-workloads model. With apply null or "false" every row
    * is used; otherwise a row is kept when the column chosen by sort contains filter, ignoring
    * case. For example, sort "host" and filter "Web" keep a row whose host is "dbweb01". The model
    * is stored in allWkldTM for the row accessors below.
    */
   public TableModel getAllWkldTableModel(String sort, String filter, String apply) {
      String inString = "";

      getAllWkldTableData();

      // Null appears only if no build ever got as far as creating the containers, for example when
      // the managers were unreachable on the first call.
      if (allWkldData == null) {
         return null;
      }

      if ((apply == null) || (apply.equals("false"))) {
         // No filtering set on the table, so use the entire dataset
         allWkldTM = new HistAllWkldTableModel(allWkldData);
      } else {
         Vector filteredList = new Vector(allWkldData.size());
         for (int i=0; i<allWkldData.size(); i++) {
            HistAllWkldRowData rowData = (HistAllWkldRowData) allWkldData.elementAt(i);
            // Here sort and filter must be non-null; sort picks which field of the row is matched:
            // "wkld", "policy", "host" or "srd".
            if (sort.equals("wkld")) {
               inString = rowData.getWkldName();
            } else if (sort.equals("policy")) {
               inString = rowData.getPolicyName();
            } else if (sort.equals("host")) {
               inString = rowData.getHostname();
            } else if (sort.equals("srd")) {
               inString = rowData.getSRDName();
            }


            // An empty filter keeps every row, because indexOf of an empty string returns 0.
            if (inString.toLowerCase().indexOf(filter.toLowerCase()) != -1) {
               filteredList.addElement(rowData);
            }
         }

         allWkldTM = new HistAllWkldTableModel(filteredList);
      }

      return allWkldTM;
   }

   public HistWkldPerPolicyTableModel getWkldTableModel(String clickedPolId) {
      // The key is the policy ID as a decimal string; for an unknown ID, null is passed to the
      // model constructor.
      wkldPerPolicyTM = new HistWkldPerPolicyTableModel((Vector) wkldPerPolData.get(clickedPolId));

      return wkldPerPolicyTM;
   }
 
   public HistPolicyTableModel getPolicyTableModel(String clickedWkldId) {
      // The key is the workload ID as a decimal string; for an unknown ID, null is passed to the
      // model constructor.
      policyPerWkldTM = new HistPolicyTableModel((Vector) polPerWkldData.get(clickedWkldId));

      return policyPerWkldTM;
   }
 
   public String getAllWkldName(int rowNum) {
      // Columns of the all-workloads model as read here: 0 workload name, 1 policy name, 2 host, 3
      // type, 4 domain name, 5 workload ID, 6 policy ID, 7 policy type; each is cast to String.
      return (String) ((allWkldTM.getValueAt(rowNum, 0))); 
   }

   public String getAllWkldId(int rowNum) {
      return (String) ((allWkldTM.getValueAt(rowNum, 5))); 
   }

   public String getAllWkldPolicyName(int rowNum) {
      return (String) ((allWkldTM.getValueAt(rowNum, 1))); 
   }

   public String getAllWkldPolicyId(int rowNum) {
      return (String) ((allWkldTM.getValueAt(rowNum, 6))); 
   }

   public String getAllWkldHost(int rowNum) {
      return (String) ((allWkldTM.getValueAt(rowNum, 2))); 
   }

   public String getAllWkldType(int rowNum) {
      return (String) ((allWkldTM.getValueAt(rowNum, 3))); 
   }

   public String getAllWkldSRDName(int rowNum) {
      return (String) ((allWkldTM.getValueAt(rowNum, 4))); 
   }

   /**
    * Returns the policy name of one merged span of a workload; an unknown workload gives
    * "<unknown>", and an index out of range throws from Vector.get.
    */
   public String getPerWkldPolicyName(String wkldID, int index) {
      Vector polDataPerWkld = (Vector) polPerWkldData.get(wkldID);

      if (polDataPerWkld == null) {
         return "<unknown>";
      }

      HistPolicyRowData rowData = (HistPolicyRowData) polDataPerWkld.get(index);
      return rowData.getPolicyName();
   }

   /**
    * Same lookup as above but returns the policy ID, with -1 for an unknown workload.
    */
   public long getPerWkldPolicyId(String wkldID, int index) {
      Vector polDataPerWkld = (Vector) polPerWkldData.get(wkldID);
      if (polDataPerWkld == null) {
         return -1;
      }

      HistPolicyRowData rowData = (HistPolicyRowData) polDataPerWkld.get(index);
      return rowData.getPolicyId();
   }

   /**
    * Maps a row of the all-workloads table to the index of a span in the per-workload view,
    * matching policy ID, policy name and domain name. The search runs from the end, so the latest
    * matching span wins: if spans 0 and 2 both match, 2 is returned. It returns -1 when the
    * workload has no spans or none match.
    */
   public int getPerWkldPolicyIndex(int wkldRow) {
      String wkldID = getAllWkldId(wkldRow);
      String policyId = getAllWkldPolicyId(wkldRow);
      String policyName = getAllWkldPolicyName(wkldRow);
      String srdName = getAllWkldSRDName(wkldRow);

      Vector polDataPerWkld = (Vector) polPerWkldData.get(wkldID);
      if (polDataPerWkld == null) {
         return -1;
      }

      int numRows = polDataPerWkld.size();

      for (int i=numRows-1; i>=0; i--) {
         HistPolicyRowData rowData = (HistPolicyRowData) polDataPerWkld.get(i);

         // The stored ID is a long, so it is turned into a string to compare with the table's
         // string value.
         if (policyId.equals(rowData.getPolicyId() + "") &&
             policyName.equals(rowData.getPolicyName()) &&
             srdName.equals(rowData.getSRDName())) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Start of one merged span, or null for an unknown workload.
    */
   public Date getPerWkldStartDate(String wkldID, int index) {
      Vector polDataPerWkld = (Vector) polPerWkldData.get(wkldID);

      if (polDataPerWkld == null) {
         return null;
      }

      HistPolicyRowData rowData = (HistPolicyRowData) polDataPerWkld.get(index);
      return rowData.getStartDate();
   }

   /**
    * End of one merged span; null means either an unknown workload or a span that runs up to the
    * last snapshot.
    */
   public Date getPerWkldEndDate(String wkldID, int index) {
      Vector polDataPerWkld = (Vector) polPerWkldData.get(wkldID);

      if (polDataPerWkld == null) {
         return null;
      }

      HistPolicyRowData rowData = (HistPolicyRowData) polDataPerWkld.get(index);
      return rowData.getEndDate();
   }

   /**
    * Workload name of one merged span under a policy; an unknown policy gives "<unknown>".
    */
   public String getPerPolicyWkldName(String policyID, int index) {
      Vector wkldDataPerPolicy = (Vector) wkldPerPolData.get(policyID);

      if (wkldDataPerPolicy == null) {
         return "<unknown>";
      }

      HistWkldPerPolicyRowData rowData = (HistWkldPerPolicyRowData) wkldDataPerPolicy.get(index);
      return rowData.getWkldName();
   }

   /**
    * Workload ID of one merged span under a policy, with -1 for an unknown policy.
    */
   public long getPerPolicyWkldId(String policyID, int index) {
      Vector wkldDataPerPolicy = (Vector) wkldPerPolData.get(policyID);
      if (wkldDataPerPolicy == null) {
         return -1;
      }

      HistWkldPerPolicyRowData rowData = (HistWkldPerPolicyRowData) wkldDataPerPolicy.get(index);
      return rowData.getWkldId();
   }

   /**
    * Mirror of getPerWkldPolicyIndex for the per-policy view, matching workload ID, name, host,
    * type and domain name and searching from the last span back, so the latest match is returned,
    * or -1.
    */
   public int getPerPolicyWkldIndex(int polRow) {
      String policyID = getAllWkldPolicyId(polRow);
      String wkldId = getAllWkldId(polRow);
      String wkldName = getAllWkldName(polRow);
      String hostname = getAllWkldHost(polRow);
      String type = getAllWkldType(polRow);
      String srdName = getAllWkldSRDName(polRow);

      Vector wkldDataPerPolicy = (Vector) wkldPerPolData.get(policyID);
      if (wkldDataPerPolicy == null) {
         return -1;
      }

      int numRows = wkldDataPerPolicy.size();

      for (int i=numRows-1; i>=0; i--) {
         HistWkldPerPolicyRowData rowData = (HistWkldPerPolicyRowData) wkldDataPerPolicy.get(i);

         if (wkldId.equals(rowData.getWkldId() + "") &&
             wkldName.equals(rowData.getWkldName()) &&
             hostname.equals(rowData.getHostname()) &&
             type.equals(rowData.getType()) &&
             srdName.equals(rowData.getSRDName())) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Start of one merged span under a policy, or null for an unknown policy.
    */
   public Date getPerPolicyStartDate(String policyID, int index) {
      Vector wkldDataPerPolicy = (Vector) wkldPerPolData.get(policyID);

      if (wkldDataPerPolicy == null) {
         return null;
      }

      HistWkldPerPolicyRowData rowData = (HistWkldPerPolicyRowData) wkldDataPerPolicy.get(index);
      return rowData.getStartDate();
   }

   /**
    * End of one merged span under a policy; null also marks a span still open at the last
    * snapshot.
    */
   public Date getPerPolicyEndDate(String policyID, int index) {
      Vector wkldDataPerPolicy = (Vector) wkldPerPolData.get(policyID);

      if (wkldDataPerPolicy == null) {
         return null;
      }

      HistWkldPerPolicyRowData rowData = (HistWkldPerPolicyRowData) wkldDataPerPolicy.get(index);
      return rowData.getEndDate();
   }

   public String getAllWkldPolicyType(int rowNum) {
      // Column 7 holds the policy type.
      return (String) ((allWkldTM.getValueAt(rowNum, 7))); 
   }

   /**
    * Collects the hosts of this workload's spans under the policy that are still open or ended no
    * earlier than yesterday, as judged by ReportUtils. For example, spans on hosts A (open), B
    * (ended last week) and A (ended an hour ago) give A twice, since repeats are not removed.
    */
   public Vector getRecentHostNames(String wkldId, String policyId, Hashtable wkldPerPod) {
      HistWkldPerPolicyRowData rowData;
      Date endDate;
      Vector hostNames = new Vector();

      Vector wkldPerPolDataArr = (Vector) wkldPerPod.get(policyId);
      // A missing or empty list gives an empty Vector, never null, so callers can loop over it
      // directly.
      if ((wkldPerPolDataArr == null) || (wkldPerPolDataArr.size() == 0)) {
         return hostNames;
      }

      for (int i=0; i<wkldPerPolDataArr.size(); i++) {
         rowData = (HistWkldPerPolicyRowData) wkldPerPolDataArr.get(i);

         if (("" + rowData.getWkldId()).equals(wkldId)) {
            endDate = rowData.getEndDate();
            if ((endDate == null) ||
                !ReportUtils.isEarlierThanYesterday(endDate.getTime())) {
               hostNames.add(rowData.getHostname());
            }
         }
      }

      return hostNames;
   }

   /**
    * Builds eight per-minute series from the samples of one workload and policy between earliest
    * and latest, both given as millisecond strings. Each sample adds a point at its stop minute,
    * and also at its start minute when it is the first sample or follows a gap, which draws the
    * values as steps. Gaps get null points so the plotted line breaks. The result maps "CPU_DATA"
    * to six series and "UTIL_DATA" to two; apply "true" skips all work and returns the previous
    * result.
    */
   public Hashtable getPolicyAffectData(String wkldIDStr, String polIDStr,
                                      String earliest, String latest, String apply) {
      if (apply.equals("true")) {
         return polAffectHash;
      }

      // Each series is keyed by Minute, so two points in the same minute clash and raise
      // SeriesException.
      TimeSeries requestTS = new TimeSeries("Request", tpClass);
      TimeSeries allocationTS = new TimeSeries("Allocation", tpClass);
      TimeSeries sizeTS = new TimeSeries("Size", tpClass);
      TimeSeries ownedDataTS = new TimeSeries("Owned", tpClass);
      TimeSeries effPolMinTS = new TimeSeries("Minimum", tpClass);
      TimeSeries effPolMaxTS = new TimeSeries("Maximum", tpClass);

      TimeSeries measuredDataTS = new TimeSeries("Measured", tpClass);
      TimeSeries targetDataTS = new TimeSeries("Target", tpClass);

      // Limits each series to 525600 periods; with Minute periods, items older than that many
      // minutes before the newest one are dropped.
      ownedDataTS.setHistoryCount(525600);
      effPolMinTS.setHistoryCount(525600);
      effPolMaxTS.setHistoryCount(525600);
      sizeTS.setHistoryCount(525600);
      allocationTS.setHistoryCount(525600);
      requestTS.setHistoryCount(525600);

      measuredDataTS.setHistoryCount(525600);
      targetDataTS.setHistoryCount(525600);      

      Vector cpuData = new Vector(5);
      Vector utilData = new Vector(2);

      long wkldID = -1, policyID = -1;
      Date startTime = null;

      ConfigTransport configData = null;
      Workload wkld = null;
      ContainerDescriptor cd = null;
      PolicyDescriptor pd = null;
      BasicResource alloc = null;
      BasicResource measured = null;
      BasicResource target = null;
      BasicResource request = null;
      BasicResource effPolMin = null;
      BasicResource effPolMax = null;
      BasicResource physSize = null;
      Date stopTime = null;
      Date prevStopTime = null;
      ResourceDomainDescriptor srd = null;

      // Flags start false on every call and are only ever set to true by samples below, so a mix
      // of modes sets both.
      isAdvisory = false;
      isManaged = false;

      // Runs before the history query and reads wkldPerPolData, so getAllWkldTableData must
      // already have built it.
      flushNodeIfNeeded(wkldIDStr, polIDStr, latest);

      try {
         // Parse the params we're using to get the result for this box.
         wkldID = Long.parseLong(wkldIDStr);
         policyID = Long.parseLong(polIDStr);
         prevStopTime = null;

         DateRange dr = new DateRange(Long.parseLong(earliest),
                                      Long.parseLong(latest));

         // Both arrays go into the shared fields; a parse or fetch failure is logged and yields
         // null.
         confData = histMgr.getConfigHistory(wkldID);
         histData = histMgr.getWorkloadHistory(wkldID, policyID, dr);
      } catch (Exception e) {
         Log.severe(Utils.getMessageText(MessageKey.NO_WKLD_HIST,
            new Object[] {new Long(wkldID)}));
         Log.log(Level.SEVERE, e);
         return null;
      }

      // An empty sample array for the range means nothing to graph, so null is returned and the
      // cached hash is left as it was.
      if (histData.length == 0) {   // There was no data for the specified
         return null;             // span of time, so we're done
      }

      for (int sampleIndex=0; sampleIndex<histData.length; sampleIndex++) {
         // For each sample, find the associating ConfigTransport object.
         configData = ReportUtils.findConfigForSample(confData,
                                    histData[sampleIndex]);

         // Each sample is matched to the configuration snapshot in force for it; a sample with no
         // match is logged and skipped.
         if (configData == null) {
            Log.warning(Utils.getMessageText(MessageKey.NO_CFG_FOR_SAMPLE,
               new Object[] {histData[sampleIndex].getDateRange()}));
            continue;
         }

         // Get the workload corresponding to this sample.
         wkld = configData.getWorkload(histData[sampleIndex].getWkldID());
         if (wkld == null) {
            // No workload corresponding to this sample ID.
            continue;
         }

         // Get the ContainerDescriptor corresponding to this workload.
         cd = configData.findCDForWkld(wkld.getID());
         if (cd == null) {   // no ContainerDescriptor for this workload, so
            continue;        // we can't graph it
         }

         // Get the PolicyDescriptor corresponding to this workload.
         pd = wkld.getPolicyDescriptor(policyID);
         if (pd == null) {
            continue;
         }
         // Recorded before the domain check below, so curPD can come from a sample that is then
         // skipped for lacking a domain.
         curPD = pd;

         // Get the SRD corresponding to this sample.
         srd = configData.findRDForWkld(wkld.getID());
         if (srd == null) {
            continue;
         }

         String modeStr = srd.getMode();
         // Any mode text other than "Advisory" or "Managed" sets neither flag.
         if (modeStr.equals("Advisory")) {
            isAdvisory = true;
         } else if (modeStr.equals("Managed")) {
            isManaged = true;
         }
         // The interval is added directly to a millisecond time below, so it is used as
         // milliseconds.
         long interval = srd.getInterval();

         BasicResource hardMin = cd.getMinimum();
         BasicResource hardMax = cd.getMaximum();
         BasicResource polExtMin = pd.getMin();
         BasicResource polExtMax = pd.getMax();
         BasicResource ownedData_pol = pd.getOwned();
         // The effective bounds combine the container limits with the policy limits: max over the
         // two minimums and min over the two maximums.
         effPolMin = hardMin.max(polExtMin);
         effPolMax = hardMax.min(polExtMax);

         physSize = histData[sampleIndex].getSize();
         DateRange dateRange = histData[sampleIndex].getDateRange();

         alloc = histData[sampleIndex].getEntitlement();
         target = histData[sampleIndex].getTarget();
         request = histData[sampleIndex].getRequest();
         measured = histData[sampleIndex].getReading();
         startTime = dateRange.getStartDate();
         stopTime = dateRange.getStopDate();
         boolean addFirst = false;

         try {
            // The first usable sample always gets a start point, since there is no earlier stop to
            // connect from.
            if (prevStopTime == null) {
               addFirst = true;
            }

            if (prevStopTime != null) {
               // Predicts where the next sample should start. With a previous stop at 10:00:00 and
               // an interval of 60000, the expected start is minute 10:01; a current start of
               // 10:05 is later, so null points at 10:01 break each line and a start point is
               // added at 10:05. A start of 10:01 is no gap, so only the stop point is added and
               // the line runs on.
               Date nextFixedStartTime = new Date(prevStopTime.getTime() + interval);
               Minute nfst = new Minute(nextFixedStartTime);
               // An interval under a minute can round to the previous stop's own minute: 10:00:00
               // plus 30000 ms is still minute 10:00, so the expected start moves on to 10:01 and
               // the null point does not land on the existing stop point.
               if (nfst.equals(new Minute(prevStopTime))) {
                  nfst = (Minute) nfst.next();
               }

               Minute mStartTime = new Minute(startTime);

               Date nfstd = nfst.getStart();
               // A gap between samples: insert empty points so the graph breaks there
               if (nfst.compareTo(mStartTime) < 0) {
                  addFirst = true;

                  effPolMinTS.add(new Minute(nfstd), (Number) null);
                  effPolMaxTS.add(new Minute(nfstd), (Number) null);
                  sizeTS.add(new Minute(nfstd), (Number) null);
                  allocationTS.add(new Minute(nfstd), (Number) null);
                  requestTS.add(new Minute(nfstd), (Number) null);
                  measuredDataTS.add(new Minute(nfstd), (Number) null);
                  targetDataTS.add(new Minute(nfstd), (Number) null);
                  ownedDataTS.add(new Minute(nfstd), (Number) null);
               }
            }

            if (addFirst) {
               // Add the values at the start of the sample.
               effPolMinTS.add(new Minute(startTime), effPolMin.get("CPU"));
               effPolMaxTS.add(new Minute(startTime), effPolMax.get("CPU"));
               sizeTS.add(new Minute(startTime), physSize.get("CPU"));
               allocationTS.add(new Minute(startTime), alloc.get("CPU"));
               requestTS.add(new Minute(startTime), request.get("CPU"));
               measuredDataTS.add(new Minute(startTime), measured.get("CPU"));
               targetDataTS.add(new Minute(startTime), target.get("CPU"));
               ownedDataTS.add(new Minute(startTime), ownedData_pol.get("CPU"));
            }

            // Add the values at the end of the sample.
            effPolMinTS.add(new Minute(stopTime), effPolMin.get("CPU"));
            effPolMaxTS.add(new Minute(stopTime), effPolMax.get("CPU"));
            sizeTS.add(new Minute(stopTime), physSize.get("CPU"));
            allocationTS.add(new Minute(stopTime), alloc.get("CPU"));
            requestTS.add(new Minute(stopTime), request.get("CPU"));
            measuredDataTS.add(new Minute(stopTime), measured.get("CPU"));
            targetDataTS.add(new Minute(stopTime), target.get("CPU"));
            ownedDataTS.add(new Minute(stopTime), ownedData_pol.get("CPU"));

            prevStopTime = stopTime;
         } catch (SeriesException e) {
            prevStopTime = stopTime;
            Log.warning(Utils.getMessageText(MessageKey.DUP_TIME_IN_SERIES,
               new Object[] {dateRange.getStopDate(), srd.getName(),
                             wkld.getName(), pd.getName()}));
         }
      }

      // Without any sample that had this policy, no labels can be built, so null is returned and
      // the cached hash is kept.
      if (curPD == null) {   // No usable sample was found, so nothing to graph
         return null;
      }

      // Set data series names that show up in the graph legend.
      effPolMinTS.setName(getPolicyLabel("Minimum"));
      effPolMaxTS.setName(getPolicyLabel("Maximum"));

      measuredDataTS.setName(getPolicyLabel("Measured"));
      targetDataTS.setName(getPolicyLabel("Target"));

      requestTS.setName(getPolicyLabel("Request"));
      ownedDataTS.setName(getPolicyLabel("Owned"));

      // CPU_DATA holds request, allocation, size, owned, minimum and maximum in that order;
      // UTIL_DATA holds measured then target.
      cpuData.addElement(requestTS);
      cpuData.addElement(allocationTS);
      cpuData.addElement(sizeTS);
      cpuData.addElement(ownedDataTS);
      cpuData.addElement(effPolMinTS);
      cpuData.addElement(effPolMaxTS);

      utilData.addElement(measuredDataTS);
      utilData.addElement(targetDataTS);

      // Stored so a later call with apply "true" returns it without reading storage again.
      polAffectHash = new Hashtable(2);
      polAffectHash.put("CPU_DATA", cpuData);
      polAffectHash.put("UTIL_DATA", utilData);

      return polAffectHash;
   }


   /**
    * Same walk over samples as getPolicyAffectData, producing container minimum and maximum, size,
    * allocation, utilization as a percent, and consumption. Unlike that method it does not check
    * curPD at the end, so it returns all six series even when every sample was skipped. Apply
    * "true" returns the previous Vector, which is null if none was built.
    */
   public Vector getWkldGraphData(String wkldIDStr, String policyIDStr,
                                  String earliest, String latest, String apply) {
      if (apply.equals("true")) {
         return wkldGraphData;
      }

      TimeSeries consumptionTS = new TimeSeries("Consumption", tpClass);

      TimeSeries compMinTS = new TimeSeries("CompartmentMin", tpClass);
      TimeSeries compMaxTS = new TimeSeries("CompartmentMax", tpClass);

      TimeSeries allocationTS = new TimeSeries("Allocation", tpClass);
      TimeSeries sizeTS = new TimeSeries("Size", tpClass);
      TimeSeries utilizationTS = new TimeSeries("Utilization", tpClass);

      // Same 525600-period cap as in getPolicyAffectData.
      compMinTS.setHistoryCount(525600);
      compMaxTS.setHistoryCount(525600);

      sizeTS.setHistoryCount(525600);
      allocationTS.setHistoryCount(525600);
      utilizationTS.setHistoryCount(525600);
      consumptionTS.setHistoryCount(525600);

      long wkldID = -1, policyID = -1;
      Date startTime = null;

      ConfigTransport configData = null;
      Workload wkld = null;
      ContainerDescriptor cd = null;
      PolicyDescriptor pd = null;
      Date stopTime = null;
      Date prevStopTime = null;
      ResourceDomainDescriptor srd = null;

      isAdvisory = false;
      isManaged = false;

      // Reads wkldPerPolData, so the table data must already have been built.
      flushNodeIfNeeded(wkldIDStr, policyIDStr, latest);
 
      try {
         // Parse the params we're using to get the result for this box.
         wkldID = Long.parseLong(wkldIDStr);
         policyID = Long.parseLong(policyIDStr);
         prevStopTime = null;

         DateRange dr = new DateRange(Long.parseLong(earliest),
                                      Long.parseLong(latest));

         confData = histMgr.getConfigHistory(wkldID);
         histData = histMgr.getWorkloadHistory(wkldID, policyID, dr);
      } catch (Exception e) {
         Log.severe(Utils.getMessageText(MessageKey.NO_WKLD_HIST,
            new Object[] {new Long(wkldID)}));
         Log.log(Level.SEVERE, e);
         return null;
      }

      // An empty sample array gives null, and the previous wkldGraphData is left in place.
      if (histData.length == 0) {	// There was no data for the specified
         return null;			// span of time, so we're done
      }

      for (int sampleIndex=0; sampleIndex<histData.length; sampleIndex++) {
         // For each sample, find the associating ConfigTransport object.
         configData = ReportUtils.findConfigForSample(confData,
                                    histData[sampleIndex]);

         if (configData == null) {
            Log.warning(Utils.getMessageText(MessageKey.NO_CFG_FOR_SAMPLE,
               new Object[] {histData[sampleIndex].getDateRange()}));
            continue;
         }

         // Get the workload corresponding to this sample.
         wkld = configData.getWorkload(histData[sampleIndex].getWkldID());
         if (wkld == null) {
            // No workload corresponding to this sample ID.
            continue;
         }

         // Get the ContainerDescriptor corresponding to this workload.
         cd = configData.findCDForWkld(wkld.getID());
         if (cd == null) {   // no ContainerDescriptor for this workload, so
            continue;        // we can't graph it
         }

         // Get the PolicyDescriptor corresponding to this workload.
         pd = wkld.getPolicyDescriptor(policyID);
         if (pd == null) {
            continue;
         }
         curPD = pd;

         // Get the SRD corresponding to this sample.
         srd = configData.findRDForWkld(wkld.getID());
         if (srd == null) {
            continue;
         }

         // The interval is used as milliseconds in the gap check below, as in getPolicyAffectData.
         long interval = srd.getInterval();

         String modeStr = srd.getMode();         
         if (modeStr.equals("Advisory")) {
            isAdvisory = true;
         } else if (modeStr.equals("Managed")) {
            isManaged = true;
         }

         // Here the container's own limits are graphed, not combined with policy limits.
         BasicResource compMin = cd.getMinimum();
         BasicResource compMax = cd.getMaximum();
         BasicResource allocSize = histData[sampleIndex].getSize();
         DateRange dateRange = histData[sampleIndex].getDateRange();

         BasicResource allocation = histData[sampleIndex].getEntitlement();
         BasicResource utilization = histData[sampleIndex].getUtilization();
         startTime = dateRange.getStartDate();
         stopTime = dateRange.getStopDate();
         boolean addFirst = false;

         try {
            if (prevStopTime == null) {
               addFirst = true;
            }

            // Gap check as in getPolicyAffectData: a predicted next start earlier than this
            // sample's start minute gets null points and a fresh start point.
            if (prevStopTime != null) {
               Date nextFixedStartTime = new Date(prevStopTime.getTime() + interval);
               Minute nfst = new Minute(nextFixedStartTime);
               // Keeps the predicted start from landing in the previous stop's minute when the
               // interval is under a minute.
               if (nfst.equals(new Minute(prevStopTime))) {
                  nfst = (Minute) nfst.next();
               }

               Minute curStartTime = new Minute(startTime);

               Date nfstd = nfst.getStart();
               // A gap between samples: insert empty points so the graph breaks there
               if (nfst.compareTo(curStartTime) < 0) {
                  addFirst = true;

                  compMinTS.add(new Minute(nfstd), (Number) null);
                  compMaxTS.add(new Minute(nfstd), (Number) null);
                  sizeTS.add(new Minute(nfstd), (Number) null);
                  allocationTS.add(new Minute(nfstd), (Number) null);
                  utilizationTS.add(new Minute(nfstd), (Number) null);
                  consumptionTS.add(new Minute(nfstd), (Number) null);
               }
            }

            if (addFirst) {
               // Add the values at the start of the sample.
               compMinTS.add(new Minute(startTime), compMin.get("CPU"));
               compMaxTS.add(new Minute(startTime), compMax.get("CPU"));
               sizeTS.add(new Minute(startTime), allocSize.get("CPU"));
               allocationTS.add(new Minute(startTime), allocation.get("CPU"));
               // Utilization is stored as a fraction and scaled to a percent; for example, 0.25
               // becomes 25.0.
               utilizationTS.add(new Minute(startTime), utilization.get("CPU")*100.0);
               
               // Consumption is size times the utilization fraction: size 4 with utilization 0.25
               // gives 1.0.
               consumptionTS.add(new Minute(startTime), (allocSize.get("CPU") * utilization.get("CPU")));
            }

            // Add the values at the end of the sample.
            compMinTS.add(new Minute(stopTime), compMin.get("CPU"));
            compMaxTS.add(new Minute(stopTime), compMax.get("CPU"));
            sizeTS.add(new Minute(stopTime), allocSize.get("CPU"));
            allocationTS.add(new Minute(stopTime), allocation.get("CPU"));
            utilizationTS.add(new Minute(stopTime), utilization.get("CPU")*100.0);
            consumptionTS.add(new Minute(stopTime), (allocSize.get("CPU") * utilization.get("CPU")));
            prevStopTime = stopTime;
         } catch (SeriesException e) {
            // A duplicate minute is logged and skipped; prevStopTime still advances so the next
            // gap check starts from this sample.
            prevStopTime = stopTime;
            Log.warning(Utils.getMessageText(MessageKey.DUP_TIME_IN_SERIES,
               new Object[] {dateRange.getStopDate(), srd.getName(),
                             wkld.getName(), pd.getName()}));
         }
      }

      // Series order: allocation, size, container minimum, container maximum, consumption,
      // utilization.
      wkldGraphData = new Vector(6);

      wkldGraphData.addElement(allocationTS);
      wkldGraphData.addElement(sizeTS);
      wkldGraphData.addElement(compMinTS);
      wkldGraphData.addElement(compMaxTS);
      wkldGraphData.addElement(consumptionTS);
      wkldGraphData.addElement(utilizationTS);

      return wkldGraphData;
   }

   /**
    * Returns the end of the last sample for the workload and policy between the two dates; any
    * parse or lookup failure is logged and latestDate is returned instead.
    */
   public Date getLastSampleEnd(String wkldIDStr, String policyIDStr,
                                Date earliestDate, Date latestDate) {
      Date lastEnd = latestDate;   // Latest possible date, if no other date is available

      try {
         long wkldID = Long.parseLong(wkldIDStr);
         long policyID = Long.parseLong(policyIDStr);
         lastEnd = histMgr.getLastSampleEnd(wkldID, policyID, earliestDate, latestDate);
      } catch (Exception e) {
          Log.severe(Utils.getMessageText(MessageKey.NO_WKLD_HIST,
             new Object[] {wkldIDStr}));
          Log.log(Level.SEVERE, e);
      }

      return lastEnd;
   }

   // Return the legend or axis label for the given series or axis name,
   // using the current PolicyDescriptor where needed.
   public String getPolicyLabel(String tbl) {
      // Names not listed below give "<Unknown>"; "Minimum" and "Maximum" are fixed text, and the
      // rest read curPD, so curPD must be set by a graph call first.
      String ret = "<Unknown>";

      if (tbl.equals("Minimum")) {
         ret = "Effective PolicyMin";
      } else if (tbl.equals("Maximum")) {
         ret = "Effective PolicyMax";
      } else if (tbl.equals("Owned")) {
         ret = curPD.getOwnedDataLabel();
      } else if (tbl.equals("Measured")) {
         ret = curPD.getReadingDataLabel();
      } else if (tbl.equals("Target")) {
         ret = curPD.getTargetDataLabel();
      } else if (tbl.equals("Request")) {
         ret = curPD.getRequestDataLabel();
      } else if (tbl.equals("RequestAxis")) {
         ret = curPD.getRequestAxisLabel();
      } else if (tbl.equals("TargetAxis")) {
         ret = curPD.getTargetAxisLabel();
      }

      return ret;
   }

   /**
    * Reflects the mode flags from the most recent graph call; if no sample set a flag, the text is
    * "<Unknown> Mode".
    */
   public String getModeText() {
      String ret = "";

      if (isAdvisory && isManaged) {
         ret = "Managed and Advisory Modes";
      } else if (isAdvisory) {
         ret = "Advisory Mode";
      } else if (isManaged) {
         ret = "Managed Mode";
      } else {
         ret = "<Unknown> Mode";
      }

      return ret;
   }

   /**
    * Flushes the node cache of each host that ran the workload under the policy recently, but only
    * when the requested range ends no earlier than yesterday; latestDate is a millisecond string.
    * A host listed twice by getRecentHostNames is flushed twice.
    */
   private void flushNodeIfNeeded(String wkldIDStr, String policyIDStr, String latestDate) {
      if (ReportUtils.isEarlierThanYesterday(Long.parseLong(latestDate))) {
         return;   // No need to flush any cache data, since we won't be reading that part of the DB
      }

      Vector recentHostnames = getRecentHostNames(wkldIDStr, policyIDStr, wkldPerPolData);
      String nodeHost = "";

      for (int i=0; i<recentHostnames.size(); i++) {
         nodeHost = (String) recentHostnames.get(i);
         ReportUtils.flushNodeDataCache(nodeHost);
      }
   }
}
