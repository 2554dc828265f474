package com.hp.gwlm.node;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * In-memory list of timestamped entries, with the oldest at index 0 and the newest at the end. It
 * can be appended to a file under the gwlm var directory and read back.
 */
class DataCache {

    static Class class$com$hp$gwlm$node$DataCache;
    
    private List data = new ArrayList();
    private String filename; 
    //capacity of -1 denotes an unlimited cache
    private long capacity=-1;
    
    DataCache(String filename) { 
        this.filename=filename;
    }

    void setSize(int size) {
        //have we shrunk?  If so we must truncate the list saving only the newest 
        if (size < capacity) { 
            // For example, [a,b,c,d] cut to size 2 leaves [c,d].
            while (data.size()>size)
                data.remove(0);
        }
        // add evicts only for a positive capacity, so 0 behaves like -1 and lets the list grow
        // without bound.
        capacity = size;
    }
    
    /**
     * Add a value to those in the cache.  If the cache was set with a limited 
     * size and the size of the current data is equal to or greater than its limit
     * the oldest element will be removed 
     */
    void add(Object datum,Date added) { 
        // if the cache has a fixed size and we're there already
        if (capacity>0 && data.size()>=capacity) 
            data.remove(0);
        // For example, capacity 3 holding [a,b,c]: adding d evicts a, giving [b,c,d].
        data.add(new CacheEntry(datum,added));
    }
    
    /**
     * @return all of the data currently in the cache. 
     */
    List getData() { 
        List list = new ArrayList();
        Iterator it = data.iterator();
        while (it.hasNext()) {
            CacheEntry entry = (CacheEntry) it.next();
            list.add(entry.getCachedObject());
        }
        return list;
    }
    
    /**
     * return the count most recent data in the cache (the last count number of elements)
     * @param count the number of objects to request
     * @return a list of objects.  There will be no more than count objects in the list
     * if there are fewer than count objects in the cache the whole cache will be returned
     * if there are no objects returns an empty list. 
     */
    List getData(int count) { 
        List list = new ArrayList();
        // Walks back from the end, so the result is newest first. [a,b,c,d] with count 2 gives
        // [d,c], and a count of zero or less gives an empty list.
        for (int i = 1; i<(count+1) && i<=data.size(); i++) { 
            list.add(((CacheEntry)data.get(data.size()-i)).getCachedObject());
        }
        return list;
    }
    
    /**
     * @param range
     * @return all cached objects entered into the cache that are in the specified date range
     */
    List getData(DateRange range) { 
        // Keeps insertion order, oldest first.
        List list = new ArrayList();
        Iterator it = data.iterator();
        while (it.hasNext()) {
            CacheEntry entry = (CacheEntry) it.next();
            if (entry.addedInRange(range))
                list.add(entry.getCachedObject());
        }       
        return list;
    }

    /**
     * @return the number of elements in the cache
     */
    int size() { 
        return data.size();
    }
    
    long capacity() {
        return capacity;
    }
    
    /**
     * clear the cache (reset it)
     */
    void clear() { 
        data.clear();
    }
    
    boolean isEmpty() { 
        return data.isEmpty();
    }
    
    boolean isSerialized() { 
        return new File(Utils.getGwlmVar()+"/"+filename).exists();
    }
    
    void deleteCache() throws IOException { 
        File f = new File(Utils.getGwlmVar()+"/"+filename);
        if (f.exists())
            f.delete();
    }
    
    /**
     * Reads the latest results from the cache
     * note that this just adds the contents of the cache
     * it does not clear the previous values from the cache
     */
    void readCache() throws IOException,ClassNotFoundException { 
        ObjectInputStream in = null;
        File f = new File(Utils.getGwlmVar()+"/"+filename);
        in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
        try {
            // The stream carries no count or end marker, so the loop ends only when EOFException
            // is thrown.
            while (true) { 
                // Appends the stored objects as they are. writeCache stores CacheEntry objects,
                // which the getData methods cast back.
                data.add(in.readObject());
            }
        } catch (EOFException e) {
            // end of stream: all entries have been read
        } finally { 
            if (in!=null) 
                in.close();
        }
    }
    
    void writeCache() throws IOException { 
        File f = new File(Utils.getGwlmVar()+"/"+filename);
        //if there is already a cache in the file we read it first
        if (f.exists()) {
            // Entries on disk are older than those in memory, so they are loaded into a fresh list
            // first and the pending ones are appended after. This keeps the file ordered oldest to
            // newest.
            List pending = data;
            data = new ArrayList();
            try { 
                readCache();
                deleteCache();
            } catch (ClassNotFoundException e) {} // ignore: the existing file is overwritten
            finally {
                // Runs even when reading fails, so the in-memory entries are kept.
                data.addAll(pending);
            }
        }
        if (!f.exists()) 
            f.createNewFile();
        ObjectOutputStream out = null;
        out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
        try {
            assert out != null;
            Iterator it = data.listIterator();
            while (it.hasNext()) { 
                out.writeObject(it.next());
            }
            // Cleared only after every entry is written. If a write throws, the merged entries
            // stay in memory.
            data.clear();
        } finally { 
            out.flush();
            out.close();
            out = null;
        }
    }

    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
