package com.hp.gwlm.node;

import com.hp.gwlm.common.DateRange;

import java.io.Serializable;
import java.util.Date;

/**
 * An object held by a {@link DataCache} together with the time it was added.
 */
class CacheEntry implements Serializable {

    private Object cachedObject;
    private Date added;

    /**
     * @param cachedObject the object being cached
     * @param added when it was added to the cache
     */
    CacheEntry(Object cachedObject, Date added) {
        this.cachedObject = cachedObject;
        // The Date is stored as given.
        this.added = added;
    }

    /**
     * @return the cached object
     */
    Object getCachedObject() {
        return cachedObject;
    }

    /**
     * @param range a date range
     * @return true if the entry was added within the given range
     */
    boolean addedInRange(DateRange range) {
        // An entry without an add time is never in range. The range must not be null.
        return added != null && range.inRange(added);
    }
}
