/*
 * Prints a fixed-width text table of allocation, size and utilization for shared resource domains
 * or containers, with an optional totals row. The caller prints one header, then one item per row,
 * then the matching footer. Each item adds its values to running sums, and the footer prints those
 * sums when more than one item was shown. The sums live in the instance, so one object serves a
 * single table.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.Utils;

class ResourceTable {

   /**
    * Running totals fed by tallypost. weightedUtilSum adds each item's utilization multiplied by
    * its size, so footer(Workload) can divide it by sumSize.
    */
   private BasicResource sumEnt = new BasicResource(0.0,0.0);
   private BasicResource sumSize = new BasicResource(0.0,0.0);
   private BasicResource weightedUtilSum = new BasicResource(0.0,0.0);
   private int itemCount = 0;
   /**
    * Read when each row is printed, so setSubCPU must be called before the items it should affect.
    */
   private boolean subCPU = false;


   /**
    * Expects four cells. The name is left-aligned in 26 characters, and the numbers are
    * right-aligned in 10, 10 and 11, separated by four spaces.
    */
   private void row(String[] cols) {
      assert(cols.length == 4);

      StringBuffer buf = new StringBuffer();
      
      buf.append(TblUtil.pad(cols[0], 26));
      buf.append("    ");
      buf.append(TblUtil.justify(cols[1], 10));
      buf.append("    ");
      buf.append(TblUtil.justify(cols[2], 10));
      buf.append("    ");
      buf.append(TblUtil.justify(cols[3], 11));

      System.out.println(buf);
   }

   private final String rule =
          "________________________________________";

   private final String[] rules = {rule, rule, rule, rule};


   private void header(String col1) {

      String ent  = Utils.getMessageText(MessageKey.CLI_TBL_ALLOCATION, null);
      String size = Utils.getMessageText(MessageKey.CLI_TBL_SIZE, null);      
      String util = Utils.getMessageText(MessageKey.CLI_TBL_UTILIZATION, null);  

      String[] hdr = {col1, ent, size, util};
      System.out.println();
      row(hdr);
      row(rules);
   }

   void header(ResourceDomainDescriptor[] rdds) {
      String numSRD = Utils.getMessageText(MessageKey.CLI_TBL_NUM_SRD, 
                                       new Object[]{new Integer(rdds.length)} );
      System.out.println(numSRD);
      header("Shared Resource Domain");
   }

   void header(ResourceDomainDescriptor rdd) {
      System.out.println("Shared Resource Domain: " + rdd.getName());
      header("Workload");
   }

   void header(Workload wl) {
      System.out.println("Workload: " + wl.getName());
      header("Shared Resource Domain");
   }


   private void data(String name, BasicResource alloc, 
                     BasicResource size, BasicResource util) { 
       String[] itm = new String[4];

       // "0 CPU" rounds to whole CPUs with DecimalFormat's default half-even rounding. So 2.5
       // prints as "2 CPU", or as "2.50 CPU" when subCPU is set.
       String unit = "0 CPU";
       if (subCPU) {
           unit = "0.00 CPU";
       }
       itm[0] = name;
       double ent = alloc.get("CPU");
       itm[1] = TblUtil.formatDecimal(unit, ent);
       double size1 = size.get("CPU");
       itm[2] = TblUtil.formatDecimal(unit, size1);
       double util1 = util.get("CPU");
       // The unquoted % makes DecimalFormat multiply by 100, so a utilization of 0.425 prints as
       // "42.5 %".
       itm[3] = TblUtil.formatDecimal("0.0 %", util1 );
       row(itm);
   }

   private void tallypost(String name, BasicResource alloc, 
                          BasicResource size, BasicResource util) { 
       sumEnt = sumEnt.sum(alloc);
       sumSize = sumSize.sum(size);
       weightedUtilSum = weightedUtilSum.sum( util.multiply(size) );
       data(name, alloc, size, util);
       ++itemCount;
   }

   void item(ResourceDomainDescriptor rdd, String name) {
       tallypost(name, rdd.getEntitlement(),
                 rdd.getSize(), rdd.getUtilization() );
   }


   void item(ContainerDescriptor cd, String name) {
       tallypost(name, cd.getEntitlement(),
                 cd.getSize(), cd.getUtilization() );
   }


   /**
    * Totals appear only for more than one item, since with one row they would repeat it. Each
    * footer takes its utilization from a different source: this one from the static getUtilization
    * over all domains, the domain footer from the domain itself, and the workload footer from the
    * weighted sum.
    */
   void footer(ResourceDomainDescriptor[] rList) {
      if (itemCount > 1) {
          row(rules);
          data(Utils.getMessageText(MessageKey.CLI_TBL_TOTALS, null), sumEnt, sumSize,
               ResourceDomainDescriptor.getUtilization(rList));
      }
    }
      

   void footer(ResourceDomainDescriptor rdd) {
      if (itemCount > 1) {
          row(rules);
          data(Utils.getMessageText(MessageKey.CLI_TBL_TOTALS, null), sumEnt, sumSize, 
               rdd.getUtilization());
      }
   }

   void footer(Workload wl) {
      if (itemCount > 1) {
          row(rules);
          // A size-weighted mean. Sizes 4 and 2 with utilizations 0.5 and 0.2 give (2.0 + 0.4) / 6
          // = 0.4.
          data(Utils.getMessageText(MessageKey.CLI_TBL_TOTALS, null), sumEnt, sumSize,
               weightedUtilSum.divideBy(sumSize) );
      }
    }


   void setSubCPU(boolean x) { subCPU = x; }
   
} //end class
