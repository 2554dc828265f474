package com.hp.gwlm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

//-----------------------------------------------------------------------------------------------//
//Multimap class
//
// This class implementation allows for the use of a single key to map to multiple values.
// These values internally are maintained as a List and are accessed in the order they
// were added.  HashMap is used for the insertion/removal of (key, List) pairs.
//-----------------------------------------------------------------------------------------------//
public class MultiMap  {

    // a Map containing Lists of data
    private Map map = null;
    public MultiMap() {
        map = new HashMap();
        return;
    }

    /**
     * Duplicate values are kept. The key's list is created on first use, so a stored list is never
     * empty until a caller empties it.
     */
    public void put(Object key, Object value) {
        if (!map.containsKey(key)) {
           map.put(key, new ArrayList());
        }
        ((List)map.get(key)).add(value);
        return;
    }

    /**
     * For a present key this returns the stored list itself, so adding to it changes the map. For
     * an absent key it returns a new empty list that is not stored.
     */
    public List get(Object key) {
        if (map.containsKey(key)) {
           return (List)map.get(key);
        } else {
          return new ArrayList();
        }
    }

    // get a cloned ArrayList of the entries of the give key
    public List getCloned(Object key) {
        if ( map.containsKey(key)) {
            // This is a shallow copy of the key's list. The cast holds because put() only ever
            // stores ArrayList instances.
            return (ArrayList)((ArrayList)map.get(key)).clone();
        } else
            return new ArrayList();
    }

    /**
     * Unlike get(), this returns null for an absent key.
     */
    public List remove(Object key) {
        return (List)map.remove(key);
    }

    public int keySize() {
        return map.size();
    }

    public int valueSize(Object key) {
        if ( map.containsKey(key)) {
            return  ((List)map.get(key)).size();
        } else
            return 0;

    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object key, Object value) {
        if ( map.containsKey(key)) {
            if (((List)map.get(key)).contains(value))
                return true;
            else
                return false;
        } else
            return false;
    }

    public Set keySet() {
        return map.keySet();
    }

    public Set getClonedKeySet() {
        // The key set comes from a shallow copy of the map, so later puts and removes do not show
        // in it. The cast holds because the constructor always builds a HashMap.
        HashMap cloneOfMap = (HashMap)((HashMap)map).clone();
        return cloneOfMap.keySet();
    }

    /**
     * Keys are visited in HashMap order, which is unspecified. Within each key, values keep their
     * insertion order.
     */
    public List values() {
        List valueList = new ArrayList();
        Iterator it = map.keySet().iterator();
        while(it.hasNext()) {
            valueList.addAll((List)map.get(it.next()));
        }
        return valueList;
    }

    public void clear() {
        map.clear();
    }

}
