package com.hp.gwlm.controls;

import com.hp.gwlm.common.GwlmOnOffProperty;

// GwlmOnOffProperty of the agent that says whether HPVM guests managed by
// gWLM are capped at their entitlement: when on, HpvmControl puts the HPVM
// scheduler in capping mode (HPVM_MODE_CAP), otherwise in normal mode.
class HpvmCappingProperty extends GwlmOnOffProperty {
    final static String PROPERTY_NAME =
        "com.hp.gwlm.platform.hpvmCapping";

    /**
     * Capping stays off unless the agent properties turn it on.
     */
    private static final boolean DEFAULT = false;

    HpvmCappingProperty() {
        super( "agent", PROPERTY_NAME, DEFAULT );
    }
}
