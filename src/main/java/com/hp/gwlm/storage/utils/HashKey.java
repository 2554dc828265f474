package com.hp.gwlm.storage.utils;

import com.hp.gwlm.util.Utils;

/**
 * Composite key to handle a map with wkldID
 * and timestamp as the key.
 */
public class HashKey {

  private long wkid;
  private long time;

  /**
   * Constructor.
   */
  public HashKey(long wkid, long time) {
    this.wkid  = wkid;
    this.time = time;
  }

  /**
   * Generate a hashcode based on the timestamp
   * using the hashLong helper from util.
   */
  public int hashCode() {
    // Hashes on time only. Keys with the same time and different wkid share a bucket, and equals
    // still tells them apart.
    return Utils.hashLong(this.time);
  }

  /**
   * Compare based on multiple values.
   */
  public boolean equals(Object obj) {
    if (obj instanceof HashKey) {
      HashKey tmp = (HashKey) obj;
      if (tmp.wkid==wkid && tmp.time==time) {
        return true;
      }
      return false;
    }
    return false;
  }
}
