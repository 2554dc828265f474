package com.hp.gwlm.platform.simulator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Simulate data rendezvous.
 */
public final class DataRendezvous {
	
	private static DataRendezvous instance = null;

	/**
	 * Get an instance of this object.
	 */
	public static DataRendezvous getInstance() {
		// keyMap is static, so every instance shares the same records.
		if (instance==null) {
			instance = new DataRendezvous();
		}
			
		return instance;
	}


	/**
	 * Create a data rendezvous.
	 */
	synchronized long create(String path) {
		// Paths longer than 1024 characters are rejected.
		if (path.length()>1024) {
			throw new RuntimeException("Path name too long.");
		}
		
		long key = 0;
		// Takes the lowest unused key from 0, so destructed keys are reused; with 0, 1 and 3 in
		// use, the new key is 2.
		while (key<KEY_MAX && keyMap.containsKey(new Long(key))) {// find available key
			key++;
		}
		if (key>=KEY_MAX) {
			throw new RuntimeException("Cannot establish rendezvous.");
		} else {
			// A new record starts at value 0.0, timestamped in whole seconds since the epoch.
			keyMap.put(new Long(key), new Record(0.0,
							     System.currentTimeMillis()/1000,
							     path));
		}

		return key;
	}

	/**
	 * Destruct a data rendezvous.
	 */
	synchronized void destruct(long key, String filename) {
		if (keyMap.containsKey(new Long(key))) {
			keyMap.remove(new Long(key));
		} else {
			throw new RuntimeException("No rendezvous for key #" + key);
		}
	}


	/**
	 * Check whether a metric already exists.
	 *
         * @param  path      Path of the metric.
         * @return           True if the metric has a record in the data area.
	 */
	boolean exists(String path) {
		Iterator i = keyMap.values().iterator();

		while (i.hasNext()) {
			Record r = (Record)i.next();

			// Linear scan; true on the first record with an equal path.
			if (r.getPath().equals(path)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Get the value of a metric.
	 *
	 * @param key Key of the metric.
	 */
	double getValue(long key) {
		if (keyMap.get(new Long(key))==null) {
			// A stored value of -1.0 looks the same as a missing key.
			return -1.0; // no record for the particular metric
		}

		return ((Record)keyMap.get(new Long(key))).getValue();
	}

	/**
	 * Get the seconds since epoch of the last metric reported.
	 *
	 * @param key Key of the metric.
	 */
	long getSecs(long key) {
		Record rec = (Record)keyMap.get(new Long(key));

		if (rec==null) {
			return -1; // no record for the particular metric
		}

		return rec.getSecs();
	}

	/**
	 * Set a metric value. The key must exist already.
	 *
	 * @param key Key of the metric
	 * @param  value  New value to be assigned to the metric.
	 */
	public void setValue(long key, double value) {
		Record rec = (Record)keyMap.get(new Long(key));
		if (rec==null) {
			throw new RuntimeException("Couldn't obtain record for metric, key=" + key);
		}

		rec.setValue(value);
	}

	/**
	 * Set value of a metric. The metric must exist.
         * @param path Path of the metric.
         * @param value New value to assign to the metric.
	 */
	public void setValue(String path, double value) {
		// An unknown path gives key -1, which is never stored, so setValue throws.
		long key = getKeyForMetric(path);

		setValue(key, value);
	}

	/**
	 * Get the key for a metric. The path must exist..
	 *
	 * @param  path   Path of the metric.
	 * @return        Key of the metric.
	 */
	private long getKeyForMetric(String path) {
		long key = -1;
		Iterator i = keyMap.entrySet().iterator();

		while(i.hasNext()) {
			Map.Entry me = (Map.Entry)i.next();

			// With duplicate paths the last entry iterated wins, and HashMap iteration order is
			// unspecified.
			if (((Record)me.getValue()).getPath().equals(path)) {
				key = ((Long)me.getKey()).longValue();
			}
		}

		return key;
	}


	/**
	 * Create a new instance of DataRendezvous. Enforces one instance
	 * per JVM.
	 */
	private DataRendezvous() {  // only this class can instantiate
	}

	private static Map keyMap = new HashMap();

	class Record {  // object to be stored in map

		Record(double value, long secs, String path) {
			this.value = value;
			this.secs = secs;
			this.path = path;
		}

		String getPath() {
			return path;
		}

		long getSecs() {
			return secs;
		}

		double getValue() {
			return value;
		}

		void setValue(double value) {
			this.value = value;
			// Every write refreshes the timestamp, so getSecs reports the time of the last write.
			secs = System.currentTimeMillis()/1000;
		}

		private double value;
		private long secs;
		private String path;
	}

	/**
	 * create throws once 64 keys are in use at the same time.
	 */
	private final static long KEY_MAX = 64; // max num of metrics

}
