package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.GwlmOnOffProperty;

// GwlmOnOffProperty wrapper to control whether or not the HPVM JNI calls
// should be synchronized.
class HpvmSyncJniProperty extends GwlmOnOffProperty {
    final static String PROPERTY_NAME =
        "com.hp.gwlm.platform.syncHpvmJni";

    /**
     * Synchronized calls are used unless the agent property turns this off.
     */
    private static final boolean DEFAULT = true;

    HpvmSyncJniProperty() {
        super( "agent", PROPERTY_NAME, DEFAULT );
    }
}
