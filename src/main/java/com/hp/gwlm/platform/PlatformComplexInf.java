package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * The complex (the whole server holding the partitions) the agent runs on.
 * Implemented by the HP-UX, Linux and simulator PlatformComplex.
 */
public interface PlatformComplexInf {
    /**
     * Both may throw PlatformException when the platform cannot answer.
     */
    String discoverNativeId() throws PlatformException;
    String discoverName() throws PlatformException;
}
