/*
 * Simulator form of the rendezvous interface: a lazily created singleton that passes each call on
 * to the DataRendezvous singleton. Only createRendezvous and destructRendezvous are synchronized
 * on this object; the others reach DataRendezvous without that lock. listenRendezvous always
 * returns 0.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformDRInf;

/**
 * Implementation of PlatformDRInf interface methods for the Simulator,
 * backed by DataRendezvous.
 */

public final class PlatformDR implements PlatformDRInf {

    private static PlatformDR instance = null;


    /**
     * Synchronized on the class, so concurrent first calls still create just one instance.
     */
    static synchronized
    PlatformDR getInstance() {
        if (instance == null) {
            instance = new PlatformDR();
        }
        return instance;
    } 


    private PlatformDR() {
    }
    
    
    public synchronized
    long createRendezvous(String resName) {
        return DataRendezvous.getInstance().create(resName); 
    }
    
    public synchronized
    void destructRendezvous(long secs, String nativeId) {
        DataRendezvous.getInstance().destruct(secs, nativeId); 
    }
    
    public boolean rendezvousExists(String nativeId) { 
        return DataRendezvous.getInstance().exists(nativeId); 
    } 


    public double getValue(long secs) {
        return DataRendezvous.getInstance().getValue(secs);
    }


    /**
     * Static, so callers can set a value without calling getInstance first.
     */
    static 
    void setValue(long secs, double value) { 
        DataRendezvous.getInstance().setValue(secs, value); 
    } 


    public long getTimestamp(long secs) {
        return DataRendezvous.getInstance().getSecs(secs);
    }


    /**
     * Not implemented, stubbed.
     */
    public int listenRendezvous(long secs) throws SimException { 
        return 0;
    }



}
