/*
 * Immutable record of one discovered FSS group, holding its id and its min, max and current CPU
 * values, all set once by the constructor.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.util.Utils;

public class DiscoveredFssGroup {
    private long groupId, minCpu, maxCpu, curCpu;

    public DiscoveredFssGroup( long groupIdVal,
                               long min, long max, long cur ) {
        groupId = groupIdVal;
        minCpu = min;
        maxCpu = max;
        curCpu = cur;
    }

    public long getId() {
        return groupId;
    }

    public long getMin() {
        return minCpu;
    }

    public long getMax() {
        return maxCpu;
    }

    public long getCur() {
        return curCpu;
    }

    /**
     * Equality and hashCode both use only the id, so two groups with the same id but different CPU
     * values are equal and hash alike.
     */
    public boolean equals( Object o ) {
        if( !(o instanceof DiscoveredFssGroup) )
            return false;
        return ((DiscoveredFssGroup) o).getId() == getId();
    }

    public int hashCode() {
        return Utils.hashLong( getId() );
    }
}
