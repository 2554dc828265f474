package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformComplexInf;

/**
 * Class representing the platform interface for the local complex.
 *
 * Note: there is only one instance of this object. 
 */

public class PlatformComplex implements PlatformComplexInf {


    /**
     * Created on first use; getInstance is synchronized so concurrent first calls still build one
     * instance.
     */
    private static PlatformComplex instance = null;

    
    /**
     * @return the (one) instance of this class
     */
    static synchronized 
    PlatformComplex getInstance() {
        if (instance == null) {
            instance = new PlatformComplex();
        }
        return instance;
    }


    private PlatformComplex() {
    }


    /** 
     * Implementation of PlatformComplexInf.discoverNativeId.
     * Get the local complex id from the simulator.
     */
    public synchronized
    String discoverNativeId() throws SimException {
        // Each call reads the simulator's complex, so nothing is cached here.
        return Simulator.getInstance().getComplex().getId();
    }

    
    /** 
     * Implementation of PlatformComplexInf.discoverName.
     * Get the local complex Name from the simulator. 
     */
    public synchronized
    String discoverName() throws SimException {
        return Simulator.getInstance().getComplex().getName();
    }


}
