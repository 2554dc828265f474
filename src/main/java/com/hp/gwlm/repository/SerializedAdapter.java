/*
 * Implements ConfigAdapter by forwarding each storage operation to the matching static method on
 * Config and wrapping any exception in a ConfigException that carries the original as its cause.
 * The three edit-session notifications do nothing, so this adapter keeps no per-session state.
 * Reads return Config's arrays as they come, and ID generation, writes and removals add no logic
 * of their own.
 */
package com.hp.gwlm.repository;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

public class SerializedAdapter implements ConfigAdapter {

    public SerializedAdapter() {
    }

    public void clear() throws ConfigException  {
        try {
            // Clear runs first; if it throws, initialize is skipped, and either failure is
            // reported as a ConfigException.
            Config.clear();
            Config.initialize();
        } catch (Exception e) {
            throw new ConfigException(e);
        }
    }

    /**
     * The session ID is ignored; sessions have no effect on how this adapter stores data.
     */
    public void notifyCreateEditSession(long sessionID)
        throws ConfigException {
        return;
    }

    public void notifyRemoveEditSession() throws ConfigException {
        return;
    }

    public void notifyDiscardEditSession() throws ConfigException {
        return;
    }

    public long uniqueWkldID() throws ConfigException {
        try {
            // Uniqueness of the returned ID depends entirely on Config; the same wrapping applies
            // to the policy, resource domain and container ID methods below.
            return Config.uniqueWkldID();
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public long uniquePDID() throws ConfigException {
        try {
            return Config.uniquePDID();
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public long uniqueRDDID() throws ConfigException {
        try {
            return Config.uniqueRDDID();
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public long uniqueCDID() throws ConfigException {
        try {
            return Config.uniqueCDID();
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public void putDescriptor(Workload wkld) throws ConfigException {
        try {
            // The put and remove overloads are chosen by the argument's static type, and each
            // forwards to the Config overload of the same type.
            Config.putDescriptor(wkld);
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public void putDescriptor(PolicyDescriptor pd) throws ConfigException {
        try {
            Config.putDescriptor(pd);
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public void putDescriptor(ResourceDomainDescriptor rdd)
        throws ConfigException {
        try {
            Config.putDescriptor(rdd);
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public void removeDescriptor(Workload wkld) throws ConfigException {
        try {
            Config.removeDescriptor(wkld);
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public void removeDescriptor(PolicyDescriptor pd)
        throws ConfigException {
        try {
            Config.removeDescriptor(pd);
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }
 
    public void removeDescriptor(ResourceDomainDescriptor rdd)
        throws ConfigException {
        try {
            Config.removeDescriptor(rdd);
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public Workload[] readAllWklds() throws ConfigException {
        try {
            // A failure inside Config surfaces here only as a ConfigException, never as the
            // original checked or runtime type.
            return Config.readAllWklds();
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    public PolicyDescriptor[] readAllPDs() throws ConfigException {
        try {
            return Config.readAllPDs();
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }
 
    public ResourceDomainDescriptor[] readAllRDDs()
        throws ConfigException {
        try {
            return Config.readAllRDDs();
        } catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }
    
}
