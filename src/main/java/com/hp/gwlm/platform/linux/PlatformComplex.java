package com.hp.gwlm.platform.linux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformComplexInf;

/**
 * Platform for getting information about the Linux "complex".
 * This is just the system name.
 */
public class PlatformComplex implements PlatformComplexInf {

    
    /**
     * Created lazily. Access is guarded by the class lock held in getInstance.
     */
    private static PlatformComplex instance;
    
    // should not be used to instantiate directly
    static synchronized PlatformComplex getInstance() {
        if (instance == null) {
            instance = new PlatformComplex();
        }
        return instance;
    }

    /**
     * <code>Platform</code> constructor.  Called only from getInstance.
     */
    private PlatformComplex() {
        
    }
    
    /**
     * Gets the host name of this machine.
     * Note: In Linux, the <code>discoverNativeId()</code> and <code>discoverName()</code>
     *       methods return the same thing.
     * 
     * @return system name 
     */
    public synchronized String discoverNativeId() throws PlatformException {
        // Both the native id and the name come from the host name, so they are always equal here.
        return PlatformOs.getInstance().discoverHostname();
    }

    /**
     * Gets the host name of this machine.
     * 
     * @return host name
     */
    public String discoverName() throws PlatformException {
        return PlatformOs.getInstance().discoverHostname();
    }
}
