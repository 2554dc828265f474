/*
 * Works out which window of a growing sample list a monitor graph shows, and decides when a
 * domain's data collection must be restarted. endOffset counts samples back from the newest, and
 * the pan methods move it one window at a time within the data. Cache size, window minutes,
 * refresh, the full-window flag and flushData's per-domain tables are static, so all instances
 * share them.
 */
package com.hp.gwlm.ui.monitor;

import com.hp.gwlm.cms.RealTimeCollection;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.repository.NodeMgrCollection;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.PropertiesFile;
import com.hp.gwlm.util.Utils;

import java.util.Hashtable;

public class GraphSupport {

	//constants
	public static final String REALTIME_VIEWPORT = "com.hp.gwlm.ui.monitor.viewport";
	public static final String REALTIME_DEFAULT_VIEWPORT = "15";
	public static final String REALTIME_REFRESH = "com.hp.gwlm.ui.monitor.refresh";
	public static final String REALTIME_DEFAULT_REFRESH = "15";

	// attributes
	private static String propFile = Utils.getGwlmCMSProperties();	
	private int sampleInterval = 15;
	private static int viewportMinutes =  Integer.parseInt(REALTIME_DEFAULT_VIEWPORT);
	private int endOffset = 0;
	private static int refresh;
	private int totalSamples = 0;
	private static int cacheSize = 15;
	private static boolean viewportFull = false;
	private static Hashtable missingData = new Hashtable();
	private static Hashtable sampleCount = new Hashtable();

	public void setSampleInterval(long milliSeconds) {
		// Truncates to whole seconds, so 15500 ms becomes 15.
		sampleInterval = (int)(milliSeconds/1000.0);
	}
	
	public int getSampleInterval() {
		return sampleInterval;
	}

	// number of samples in viewport
	public int getViewportSamples() {
		// With 15 minutes and a 15 s interval this is 900 / 15 = 60 samples.
		return (viewportMinutes*60) / sampleInterval;
	}

	// Off set - from last sample
	public void setEndOffset(int offset) {
		assert offset >= 0;
		endOffset = offset;
	}

	public void setRealTime() {
		setEndOffset(0);
	}

	public int getEndOffset() {
		return endOffset;
	}
	
	public void setTotalSamples(int totalSamples) {
		this.totalSamples = totalSamples;
	}
	
	public int getTotalSamples() {
		return totalSamples;
	}

	public int getSampleStart() {
		// Example: 100 samples, offset 0 and a 60-sample window give end 99 and start 40. With
		// fewer samples than one window, the start is clamped to 0.
		int sampleStart = getSampleEnd() - getViewportSamples() + 1;
		if (sampleStart < 0) {
			sampleStart = 0;
		}
		return sampleStart;
	}

	public int getSampleEnd() {
		return getTotalSamples() - getEndOffset() - 1;
	}

	public void panStart() {
		if (isFirstViewport()) {
			return;
		}
		setEndOffset(getTotalSamples() - getViewportSamples());
	}
		
	public void panLeft() {
		if (isFirstViewport()) {
			return;
		}
		// Steps one window back, but never past sample 0. Example: total 100, offset 0 and window
		// 60 give 60, which is clamped to 40, so the view ends at 59.
		int offset = getEndOffset() + getViewportSamples();
		if (getTotalSamples() - offset < getViewportSamples()) {
			offset = getTotalSamples() - getViewportSamples();
		}		
		setEndOffset(offset);
	}
	
	public void panRight() {
		if (isLastViewport()) {
			return;
		}
		int offset = getEndOffset() - getViewportSamples();
		if (offset < 0) {
			offset = 0;
		}
		setEndOffset(offset);		
	}

	public void panEnd() {
		setEndOffset(0);
	}
   
  public boolean isLastViewport() {
  	return getEndOffset() == 0;
  }
  
    // alert once when a cache becomes full
    public boolean viewportFullAlert() {
		// viewportFull is static, so true is returned once across all instances. It is rearmed
		// only when the sample count falls back to one window or less.
		if (getTotalSamples() > getViewportSamples()) {
			if (!viewportFull) {
				viewportFull = true;
				return true;
			}
		} else {
			viewportFull = false;
		}
		return false;
	}

    public boolean isFirstViewport() {
		// True when the view's last sample lies inside the first window, such as end 59 with a
		// 60-sample window. It is also true when there are fewer samples than one window.
		return getSampleEnd() <= getViewportSamples() -1;
    }

	public static void cacheProps() {
		PropertiesFile props = new PropertiesFile(propFile);

		// Before this runs, the cache size is 15 and refresh is 0. A non-numeric value falls back
		// to its default and logs a warning.
		String cs = props.getProperty("com.hp.gwlm.node.cachesize", "20");
		try {
			cacheSize = Integer.parseInt(cs);
		} catch(NumberFormatException nfe) {
			cacheSize = Integer.parseInt("20");
			Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_CACHESIZE_PROP, new Object[]{new Integer(cacheSize)}));
		}   
		
		String vp = props.getProperty(REALTIME_VIEWPORT, REALTIME_DEFAULT_VIEWPORT);
		try {
			viewportMinutes = Integer.parseInt(vp);
		} catch (NumberFormatException nfe) {
			viewportMinutes = Integer.parseInt(REALTIME_DEFAULT_VIEWPORT);
			Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_VIEWPORT_SIZE_PROP, new Object[]{new Integer(viewportMinutes)}));
		}
		
		String r = props.getProperty(REALTIME_REFRESH, REALTIME_DEFAULT_REFRESH);
		try {
			refresh = Integer.parseInt(r);
		} catch (NumberFormatException nfe) {
			refresh = Integer.parseInt(REALTIME_DEFAULT_REFRESH);
			Log.warning(Utils.getMessageText(MessageKey.MONITOR_NO_REFRESH_PROP, new Object[]{new Integer(refresh)}));
		}

	}
	
	public static int getCacheSize() {
		return cacheSize;
	}
	
	public static void setViewportMinutes(int minutes) {
		viewportMinutes = minutes;
	}
	
	public static int getViewportMinutes() {
		return viewportMinutes;
	}

	public static int getRefresh() {
		return refresh;
	}

	// look for missed sample (sample count < max and they are not really missing)
	// only attempt restart once on a field
	public synchronized static void flushData(ResourceDomainDescriptor rdd, NodeMgrCollection nmc, long sampleTime, RealTimeCollection dc) {
		// Example: cache size 20 and an interval of 15000 give 20 * 60000 / 15000 = 80 expected
		// samples.
		int cacheSize = getCacheSize();
		// number of samples that fit into the cache window
		int maxSamples = (int)(cacheSize * 60000 / rdd.getInterval());
		int sampleCount = dc.getSampleCount(sampleTime);
		boolean stale = true;

		String key = new String(rdd.getID()+"");
		synchronized(missingData) {
			// A domain seen for the first time counts as stale, so it is restarted at once if its
			// count is short.
			Boolean b = (Boolean)missingData.get(key);
			if (b != null) {
				stale = b.booleanValue();
			}

			// When short, a drop below the last recorded count marks the domain stale. A stale
			// domain is restarted once and then marked fresh. A full count marks it stale again,
			// so the next shortfall restarts it.
			if (sampleCount < maxSamples) {
				if (!stale) {
					int lastSampleCount = 0;
					Integer i = (Integer)(GraphSupport.sampleCount.get(key));
					if (i != null) {
						lastSampleCount = i.intValue();
					}
					
					if (sampleCount < lastSampleCount) {
						stale = true;
					}
				}
				
				if (stale) {
					nmc.restart(rdd);
					stale = false;
				}
			} else {
				stale = true;
			}
			
			GraphSupport.sampleCount.put(key, new Integer(sampleCount));
			// knowing stale is not good enough, sampleCount, drives restart
			missingData.put(key, new Boolean(stale));
		}
	}
}
