/*
 * Prints a fixed-width text table of policy target, measured and request values on standard
 * output. The caller prints one header, using the overload for the object the table is about, then
 * calls item once per row. Each header prints a title line, a blank line, a heading row and an
 * underline row. Every row goes through row(), which left-aligns the name columns and right-aligns
 * the numeric ones.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.Utils;

class PolicyTable {

   /**
    * Expects exactly five cells. The two name cells are cut or padded to 22 characters and the
    * three numbers are right-aligned in 10, so a longer value loses its right-hand end.
    */
   private void row(String[] cols) {
      assert(cols.length == 5);

      StringBuffer buf = new StringBuffer();

      buf.append(TblUtil.pad(cols[0], 22));
      buf.append("  ");
      buf.append(TblUtil.pad(cols[1], 22));
      buf.append(" ");
      buf.append(TblUtil.justify(cols[2], 10));
      buf.append(" ");
      buf.append(TblUtil.justify(cols[3], 10));
      buf.append(" ");
      buf.append(TblUtil.justify(cols[4], 10));

      System.out.println(buf);
   }

   /**
    * Forty underscores is longer than any column, so row() cuts each copy to exactly its column
    * width.
    */
   private final String rule =
          "________________________________________";

   private final String[] rules =
          {rule, rule, rule,  rule, rule};

   private void header(String col1, String col2) {
      String tgt = Utils.getMessageText(MessageKey.CLI_TBL_TARGET, null);
      String meas = Utils.getMessageText(MessageKey.CLI_TBL_MEASURED, null);
      String req = Utils.getMessageText(MessageKey.CLI_TBL_REQUEST, null);

      String[] hdr = {col1, col2, tgt, meas, req};
      System.out.println();
      row(hdr);
      row(rules);
   }

   void header(PolicyDescriptor pd) {
      System.out.println("Policy: " + pd.getName());
      header("Shared Resource Domain", "Workload");
   }

   void header(Workload wl) {
      System.out.println("Workload: " + wl.getName());
      header("Policy", "Shared Resource Domain");
   }

   void header(ResourceDomainDescriptor rdd) {
      System.out.println("Shared Resource Domain: " + rdd.getName());
      header("Policy", "Workload");
   }

   void item(PolicyDescriptor pd, String col1, String col2) {
      String[] itm = new String[5];
      itm[0] = col1;
      itm[1] = col2;

      String unit;
      // The suffix depends on the policy type. "Fixed" shows CPUs, "Utilization" and "OwnBorrow"
      // show a literal percent sign, and other types show bare numbers. The quotes keep
      // DecimalFormat from scaling by 100, so a target of 50 prints as "50.00 %" plus trailing
      // spaces.
      unit = "0.00    ";
      String policyType = pd.getType();
      if (policyType.equals("Fixed")) {
         unit = "0.00 CPU";
      } else if (policyType.equals("Utilization") ||
                 policyType.equals("OwnBorrow")) {
         unit = "0.00 '%'  ";
      }

      double target = pd.getTarget().get("CPU");
      itm[2] = TblUtil.formatDecimal(unit, target);

      double reading = pd.getReading().get("CPU");
      itm[3] = TblUtil.formatDecimal(unit, reading);
      double request = pd.getRequest().get("CPU");
      // The request is always shown in CPUs, whatever the policy type.
      itm[4] = TblUtil.formatDecimal("0.00 CPU", request);

      row(itm);
   }

} //end class
