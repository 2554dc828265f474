/*
 * String helpers that fit table cells to a fixed width and format numbers with DecimalFormat
 * patterns.
 */
package com.hp.gwlm.ui.cli;

import java.text.DecimalFormat;

class TblUtil {

   /**
    * Truncates to n, then appends spaces up to n. pad("abc", 5) gives "abc  ", while justify gives
    * "  abc".
    */
   static String pad(String s, int n) {
      StringBuffer buf = new StringBuffer();
      if (s.length() > n) {
          s = s.substring(0,n);
      }
      buf.append(s);
      for (int i=0; i< (n-s.length()); ++i) {
         buf.append(' ');
      } 
      return buf.toString();
   }

   static String justify(String s, int n) {
      StringBuffer buf = new StringBuffer();
      if (s.length() > n) {
          s = s.substring(0,n);
      }
      for (int i=0; i< (n-s.length()); ++i) {
         buf.append(' ');
      }
      buf.append(s);
      return buf.toString();
   }

   static String formatDecimal(String pattern, double val) {
       DecimalFormat fmt = new DecimalFormat(pattern);
       return fmt.format(val);
   }

} //end class
