package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Caches frequently used data objects
 */
public class DataObjectCache 
{
  /** The max. number of items cached */
  private int capacity = -1;
  
  /** The actual cache */
  private LruCache cache = null;
  
  /** Default cache size. of CMS property */
  private static final int DEF_CACHE_SIZE = 5000;

  
  /** 
   * Constructs a DataObjectCache with capacity as specified by the CMS
   * cache size property, or the default size if it cannot be read.
   */
  public DataObjectCache() 
  {
    // get cache size from GWLM configuration
    try 
    {
      PropertyManager propMgr = new PropertyManager();
      // A non-integer value falls back to the default below. A negative value passes and makes the
      // LinkedHashMap constructor throw IllegalArgumentException.
      capacity = Integer.parseInt(propMgr.getCMSCachesize());
    }
    catch(PropertyException pe) 
    {
      // resort to default size on encountering property exception
      capacity = DEF_CACHE_SIZE;
      Log.warning(Utils.getMessageText(MessageKey.STORAGE_CACHE_ERROR, 
        new Object [] {Utils.getGwlmCMSProperties(), new Integer(capacity)}));
    }
    catch (NumberFormatException nfe) 
    {
      capacity = DEF_CACHE_SIZE;
      Log.warning(Utils.getMessageText(MessageKey.STORAGE_CACHE_ERROR, 
        new Object [] {Utils.getGwlmCMSProperties(), new Integer(capacity)}));
    }
    
    // Entries are evicted once size exceeds capacity, so a capacity of 0 keeps nothing.
    cache = new LruCache(capacity);
  }
  
  /** 
   * Constructs a DataObjectCache with specified capacity
   * 
   * @param capacity
   */
  public DataObjectCache(int capacity) 
  {
    this.capacity = capacity;
    cache = new LruCache(capacity);
  }

  /** 
   * Puts the data object in the cache with given workload id as key and the
   * specified timestamp.
   * 
   * @param wkldId the workload id
   * @param timestamp the snapshot date in epoch format 
   * @param data the data object
   */
  public void put(long wkldId, long timestamp, Object data) 
  {
    assert data != null;
    // Putting an existing workload/timestamp pair replaces its value and marks it most recently
    // used.
    cache.put(new CompositeKey(wkldId, timestamp), data);
    // Holds because removeEldestEntry drops the least recently used entry right after each
    // insertion.
    assert cache.size() <= capacity;
  }
  
  /** 
   * Removes the data object with specified workload id and timestamp
   * 
   * @param wkldId
   * @param timestamp
   */
  public void remove(long wkldId, long timestamp) 
  {
    cache.remove(new CompositeKey(wkldId, timestamp));
  }
  
  /**
   * Gets the data object in the cache specified by id AND time.
   * 
   * @param wkldId
   * @param timestamp
   * @return the data object
   */
  public Object get(long wkldId, long timestamp) 
  {
    // A get counts as use and moves the entry to the most recently used end; contains does not.
    return cache.get(new CompositeKey(wkldId, timestamp));
  }
  
  /** 
   * Defines whether an object is in the cache or not.
   * 
   * @param wkldId the workload id
   * @param timestamp the snapshot date in epoch format 
   * 
   * @return true if object is in the cache, false otherwise.
   */
  public boolean contains(long wkldId, long timestamp) 
  {
    return cache.containsKey(new CompositeKey(wkldId, timestamp));
  }
  
  /**
   * Returns current size, i.e, number of entries in the cache
   * 
   * @return current size
   */
  public int size()
  {
    return cache.size();
  }
  
  /**
   * Returns the capacity of the cache
   * 
   * @return capacity
   */
  public int capacity() 
  {
    return capacity;
  }
  
  /** 
   * Clears cache
   */
  public void clear()
  {
    cache.clear();
  }
  
  /** 
   * Truncates all objects in the cache by the given date. All Objects older than
   * the specified date are removed from the cache.
   * @param date
   */
  public void truncate(Date date)
  {
     // get reference from cache to access over set
    Set s = cache.keySet();
    // iterate through the set
    for(Iterator iter = s.iterator(); iter.hasNext();) 
    {
      // get composite key
      CompositeKey key = (CompositeKey)iter.next();
      // Create date from epoch
      Date timestamp = new Date(key.getTimestamp());
      // Is timestamp earlier than specified date?
      if(date.after(timestamp))
      {
        // yes, remove from set - this will also remove from the backing cache
        iter.remove();
      }
    }
  } 
  
  /**
   * Keys are equal only when both the workload ID and the timestamp match.
   */
  private class CompositeKey implements Comparable 
  {
    private long key1;
    private long key2;
    
    CompositeKey(long key1, long key2)
    {
      this.key1 = key1;
      this.key2 = key2;
    }
    
    long getTimestamp() 
    {
      return key2;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() 
    {
      // Mixes both parts; e.g. workload 2 at time 100 gives 37*2+100 = 174 before hashLong.
      return Utils.hashLong((37L * this.key1) + this.key2);
    }
     
    /** 
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object o) 
    {
      if (o instanceof CompositeKey) 
      {
        CompositeKey thatKey = (CompositeKey)o;
        return (thatKey.key1 == this.key1) && (thatKey.key2 == this.key2);
      }
      return false;
    }

    /** 
     * @see java.lang.Comparable#compareTo(Object)
     */
    public int compareTo(Object o) 
    {
      if (o instanceof CompositeKey) 
      {
        CompositeKey thatKey = (CompositeKey)o;
        
        // Orders by workload ID, then timestamp, both descending: a larger key sorts first.
        if (thatKey.key1 != this.key1) 
          return (thatKey.key1 < this.key1) ? -1 : 1;
          
        else if (thatKey.key2 < this.key2) 
          return -1;
        
        else if (thatKey.key2 > this.key2)
          return 1;
        
        else 
          return 0;
      }
      throw  new ClassCastException("Cannot compare classes.");
    }
  }
  
  /**
   * A least recently used cache of a given capacity
   */
  private class LruCache extends LinkedHashMap 
  {
      private int capacity;
      
      /** 
       * Construct a cache given the capacity
       * @param capacity
       */
      LruCache(int capacity)
      {
        // The true argument selects access order, which makes eviction least recently used rather
        // than oldest inserted.
        super(capacity, 0.75f, true);
        this.capacity = capacity;
      }
      
      /** 
       * @see java.util.LinkedHashMap#removeEldestEntry(Map.Entry)
       */
      protected boolean removeEldestEntry(Map.Entry eldest)
      {
        // LinkedHashMap calls this after each insertion, so at most one entry is removed per put.
        return size() > capacity;
      } 
  }
}
