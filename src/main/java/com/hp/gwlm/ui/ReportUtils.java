/*
 * Static report helpers that convert between colon-separated date strings and millisecond times,
 * pick the configuration in effect for a sample, flush one node's data cache, and test whether a
 * time falls before the start of yesterday. The methods share no state and can be called in any
 * order.
 */
package com.hp.gwlm.ui;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodePort;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.SampleTransport;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.regex.PatternSyntaxException;

public class ReportUtils
{
    /*
     * Helper method to convert the user specified date/time strings to a long
     */
    public static long getTimeInMillis(String timeSpec)
        throws PatternSyntaxException, NumberFormatException
    {
        // Fields are read as month:day:year:hour:minute:second, and the month goes to Calendar
        // unchanged, so 0 means January; fewer than six fields throws
        // ArrayIndexOutOfBoundsException.
        String[] dv = timeSpec.split(":");
        Calendar c = Calendar.getInstance();
        // set does not touch milliseconds, so the result keeps the current instant's millisecond
        // part.
        c.set(Integer.parseInt(dv[2]),
              Integer.parseInt(dv[0]),
              Integer.parseInt(dv[1]),
              Integer.parseInt(dv[3]),
              Integer.parseInt(dv[4]),
              Integer.parseInt(dv[5]));
        return c.getTimeInMillis();
    }

    public static String getDateStr(long timeInMillis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        StringBuffer time = new StringBuffer();
        // Writes the same field order and zero-based month that getTimeInMillis reads, without
        // zero padding, so its output parses back to the same second.
        time.append(c.get(Calendar.MONTH)).append(":")
            .append(c.get(Calendar.DAY_OF_MONTH)).append(":")
            .append(c.get(Calendar.YEAR)).append(":")
            .append(c.get(Calendar.HOUR_OF_DAY)).append(":")
            .append(c.get(Calendar.MINUTE)).append(":")
            .append(c.get(Calendar.SECOND));
        return time.toString();
    }
    
    // Given the time range for a sample, find a corresponding config,
    // or null if no config is older than the sample's start date.
    public static ConfigTransport findConfigForSample (ConfigTransport[] configs, SampleTransport sample)
    {
        Date sdate = sample.getDateRange().getStartDate();
        ConfigTransport cfg = null;
        
        // Returns the last array entry dated strictly before the sample's start; an entry at
        // exactly the start time is skipped, and an empty array gives null.
        for (int i = configs.length - 1; i >= 0; i--) {
            cfg = configs[i];
            Date cdate = new Date(cfg.getDate());
            if (cdate.before(sdate))
                return cfg;
        }
        return null;
    }
    
    public static void flushNodeDataCache (String nodeName)
    {
        NodeMgr node = null;
        // Get a reference to the node.
        try {
            // Both a failed lookup and a failed flush are only logged, so callers never see an
            // exception from this method.
            node = (NodeMgr)Security.lookup(nodeName, "GWLMNodeManager", new NodePort());
        } catch (Exception exc) {
            // Log the failure and give up on this node.
            Log.severe(Utils.getMessageText(MessageKey.HOST_LOOKUP_FAILED, new Object[] {nodeName}));
            Log.log(Level.SEVERE, exc);
            return;
        }
        // Flush the node's data cache.
        try {
            node.flushLocalDataCache();
        } catch (Exception exc) {
            Log.severe(Utils.getMessageText(MessageKey.FLUSH_FAILED, new Object[] {nodeName}));
            Log.log(Level.SEVERE, exc);
            return;
        }
    }
    
    public static boolean isEarlierThanYesterday(long dateInMillis) {
        Calendar c = Calendar.getInstance();
        // The cutoff is 00:00:00 at the start of yesterday in the default time zone, with
        // milliseconds still from now, so any time before that cutoff returns true.
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        if (dateInMillis < c.getTimeInMillis()) {
            return true;
        }
        return false;
    }
}
