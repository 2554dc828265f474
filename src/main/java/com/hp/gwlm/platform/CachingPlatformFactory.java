package com.hp.gwlm.platform;

import java.util.Map;
import java.util.TreeMap;

// PlatformFactory that caches the created platform objects by type name,
// so each type is created only once.
class CachingPlatformFactory extends PlatformFactory {
    private Map platMap = new TreeMap();

    Object create(String s) {
        // A null result is stored too, but a stored null reads as a miss, so that type is created
        // again on every call.
        Object o = platMap.get(s);

        if( o == null ) {
            o = super.create(s);
            platMap.put(s, o);
        }

        return o;
    }
}
