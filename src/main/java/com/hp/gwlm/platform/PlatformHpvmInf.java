/*
 * Operations on a named HPVM guest: existence, sizing, setting a fractional CPU count,
 * startability and the saved free pool size. Utilization results are written into arrays the
 * caller supplies.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

public interface PlatformHpvmInf {
    int getUtilizationSize() throws PlatformException;
    void setCpu(String guest, double cpus) throws PlatformException;
    boolean exists(String name);
    void computeUtilization(String guest, long[] utilizationTicks,
                            long[] activeTicks) throws PlatformException;
    double computeSize(String guest) throws PlatformException;
    double savedFreePoolSize() throws PlatformException;
    void setStartable(String guest, boolean startable) throws PlatformException;
}
