/*
 * Keeps in-memory, per-workload JFree time series of CPU figures built from resource domain
 * samples, and tracks whether each domain's samples are still arriving. update(array) records the
 * last descriptor per domain id, then for every container in every descriptor appends one point to
 * each of twelve series keyed by the workload id as a decimal string. Readers get clones of a
 * series by workload id, the latest descriptors, or the descriptor holding a given workload;
 * shutdown drops a domain and its workloads' series, and clear drops every series. isSampleStale
 * keeps, per domain id in nodeMap, the last client timestamp and the clock gap seen when it
 * arrived, and restartStale uses it to restart a domain whose samples stopped changing.
 */
package com.hp.gwlm.cms;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.NodeMgrCollection;
import com.hp.gwlm.security.GwlmUnicastRemoteObject;
import com.hp.gwlm.ui.monitor.GraphSupport;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;

/**
 * Remote object through its superclass; update and shutdown from DataCollection are the calls also
 * forwarded by the stub class in this package.
 */
public class RealTimeCollection extends GwlmUnicastRemoteObject implements
        DataCollection, Serializable {

    /**
     * Resource domain id, boxed as Long, to the last descriptor received for it; being a TreeMap,
     * getLastSample returns descriptors in ascending id order.
     */
    private java.util.TreeMap rdSamples = new java.util.TreeMap();

    // Resource domain id -> NodeSession
    private java.util.Hashtable nodeMap = new java.util.Hashtable();

    // map workload id to time series
    private java.util.Hashtable policyMaxCpuCollection = new Hashtable();

    /**
     * Workload id string to the Allocation series, the container's CPU entitlement; getSampleCount
     * measures this series.
     */
    private java.util.Hashtable grantCollection = new Hashtable();

    /**
     * Workload id string to the first policy's CPU request series, labelled by that policy.
     */
    private java.util.Hashtable requestCollection = new Hashtable();

    /**
     * Workload id string to the container's CPU size series.
     */
    private java.util.Hashtable actualCpuCollection = new Hashtable();

    /**
     * Workload id string to the effective minimum series, the larger of policy and container CPU
     * minimum.
     */
    private java.util.Hashtable policyMinCpuCollection = new Hashtable();

    /**
     * Workload id string to the first policy's CPU reading series; getUtilData returns this one.
     */
    private java.util.Hashtable measuredCollection = new Hashtable();

    /**
     * Workload id string to the first policy's CPU target series.
     */
    private java.util.Hashtable targetCollection = new Hashtable();

    /**
     * Workload id string to container utilization scaled by 100.
     */
    private java.util.Hashtable containerUtilCollection = new Hashtable();

    /**
     * Workload id string to the container's own CPU minimum, without the policy minimum applied.
     */
    private java.util.Hashtable containerMinCollection = new Hashtable();

    /**
     * Workload id string to the container's own CPU maximum, without the policy maximum applied.
     */
    private java.util.Hashtable containerMaxCollection = new Hashtable();

    /**
     * Workload id string to consumption, utilization times size.
     */
    private java.util.Hashtable containerConsumeCollection = new Hashtable();

    /**
     * Workload id string to the first policy's owned CPU series.
     */
    private java.util.Hashtable policyOwnedCpusCollection = new Hashtable();

    /**
     * Time period class handed to every TimeSeries created in update; set once by the constructor.
     */
    private Class tpClass = null;

    /**
     * Main server constructor. Sets up the time period class of the series.
     * 
     */
    public RealTimeCollection() throws ClassNotFoundException, RemoteException {
        super();
        // Looked up by name, so a missing JFree class surfaces as the declared
        // ClassNotFoundException when the server object is built.
        tpClass = Class.forName("org.jfree.data.time.Second");
    }

    /**
     * Per-domain record for isSampleStale: the last client timestamp seen and the absolute
     * client-server clock gap measured when that timestamp first arrived.
     */
    class NodeSession {

        private long timestamp;

        private long delta;

        public NodeSession(long timestamp, long delta) {
            this.timestamp = timestamp;
            this.delta = delta;
        }

        public void setTimestamp(long t) {
            timestamp = t;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setDelta(long d) {
            delta = d;
        }

        public long getDelta() {
            return delta;
        }

    }

    /*
     * Flush all time series data
     */
    public void clear() {
        // Each map is swapped for a new empty one rather than emptied, so clones already returned
        // by the getters keep their points. rdSamples and nodeMap are left alone, so getLastSample
        // still returns descriptors after a clear.
        synchronized (policyMaxCpuCollection) {
            policyMaxCpuCollection = new java.util.Hashtable();
        }
        synchronized (grantCollection) {
            grantCollection = new java.util.Hashtable();
        }
        synchronized (requestCollection) {
            requestCollection = new java.util.Hashtable();
        }
        synchronized (actualCpuCollection) {
            actualCpuCollection = new java.util.Hashtable();
        }
        synchronized (policyMinCpuCollection) {
            policyMinCpuCollection = new java.util.Hashtable();
        }
        synchronized (measuredCollection) {
            measuredCollection = new java.util.Hashtable();
        }
        synchronized (targetCollection) {
            targetCollection = new java.util.Hashtable();
        }
        synchronized (containerUtilCollection) {
            containerUtilCollection = new java.util.Hashtable();
        }
        synchronized (containerMinCollection) {
            containerMinCollection = new java.util.Hashtable();
        }
        synchronized (containerMaxCollection) {
            containerMaxCollection = new java.util.Hashtable();
        }
        synchronized (containerConsumeCollection) {
            containerConsumeCollection = new java.util.Hashtable();
        }
        synchronized (policyOwnedCpusCollection) {
            policyOwnedCpusCollection = new java.util.Hashtable();
        }
    }

    /**
     * Updates the data model with the latest samples
     * 
     * @param rdd the samples; the last one is kept as the latest sample
     */
    public void update(ResourceDomainDescriptor[] rdd) {
        ResourceDomainDescriptor sample = null;
        // Assertions only run when enabled; otherwise a null array throws NullPointerException and
        // an empty one ArrayIndexOutOfBoundsException at the index below.
        assert (rdd != null);
        assert (rdd.length > 0);
        synchronized (rdSamples) {
            // Only the last element is stored as latest, under its own domain id; e.g. for three
            // samples of domain 7, the third replaces any earlier entry for 7, while all three are
            // still plotted below.
            sample = rdd[rdd.length - 1];
            rdSamples.put(new Long(sample.getID()), sample);
        }
        // Each element, including the last, is plotted in array order by the private overload.
        for (int i = 0; i < rdd.length; i++) {
            update(rdd[i]); // invoke single rdd update
        }
    }

    /**
     * Private method.
     * Updates the graph datacollections
     * 
     * @param sample
     */
    private void update(ResourceDomainDescriptor sample) {
        TimeSeries plot = null;
        Double result = null;
        // History count for each new series, in one-second periods; with a cache size of 5 it is
        // 300, and TimeSeries drops points older than that as newer ones arrive. It is applied
        // only when a series is first created.
        int histcount = GraphSupport.getCacheSize() * 60;
        ContainerDescriptor containerD[] = sample.getContainerDescriptors();
        for (int i = 0; i < containerD.length; i++) {
            ContainerDescriptor cd = containerD[i];
            PolicyDescriptor policyD[] = cd.getPolicyDescriptors();
            // Key for every series map: the workload id in decimal, e.g. 42 becomes "42"; the
            // getters and shutdown build their keys the same way.
            String wkld = new String(cd.getWkldID() + "");
            // Only the first policy descriptor is plotted; a container with no policies throws
            // ArrayIndexOutOfBoundsException out of update.
            PolicyDescriptor pd = policyD[0];

            // All twelve points for this container share its timestamp truncated to the second, so
            // a second sample within the same second is rejected by TimeSeries.add and dropped by
            // the empty catches below.
            org.jfree.data.time.Second second = new Second(new java.util.Date(
                    cd.getTimeStamp()));

            // Create PolicyMax data for this workload/Node
            synchronized (policyMaxCpuCollection) {
                plot = (TimeSeries) policyMaxCpuCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries("Effective PolicyMax", tpClass);
                    plot.setHistoryCount(histcount);
                    policyMaxCpuCollection.put(wkld, plot);
                }

                Double policy = (Double) pd.getMax().get("CPU");
                Double container = (Double) cd.getMaximum().get("CPU");
                // Effective maximum is the smaller of the two; e.g. policy 4.0 and container 2.5
                // plot 2.5.
                result = policy.doubleValue() > container.doubleValue() ? container
                        : policy;
                // Any failure to add, such as a duplicate second, is discarded; this series then
                // lacks the point while the other series still receive theirs.
                try {
                    plot.add(second, result.doubleValue());
                } catch (Exception e) {
                }
            }

            // Create Granted CPU data for this workload
            synchronized (grantCollection) {
                plot = (TimeSeries) grantCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries("Allocation", tpClass);
                    plot.setHistoryCount(histcount);
                    grantCollection.put(wkld, plot);
                }
                try {
                    plot
                            .add(second, ((Double) cd.getEntitlement().get(
                                    "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Grant Collection

            // Create Requested CPU data for this workload
            synchronized (requestCollection) {
                plot = (TimeSeries) requestCollection.get(wkld);
                if (plot == null) {
                    // The label comes from the first policy only when the series is created; later
                    // samples never rename it.
                    plot = new TimeSeries(pd.getRequestDataLabel(), tpClass);
                    plot.setHistoryCount(histcount);
                    requestCollection.put(wkld, plot);
                }

                try {
                    plot.add(second, ((Double) pd.getRequest().get(
                            "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Request collection

            // Create actual CPUs size data for this workload
            synchronized (actualCpuCollection) {
                plot = (TimeSeries) actualCpuCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries("Size", tpClass);
                    plot.setHistoryCount(histcount);
                    actualCpuCollection.put(wkld, plot);
                }

                try {
                    plot
                            .add(second, ((Double) cd.getSize().get(
                                    "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Actual collection

            // Create PolicyMinCpu data for this workload/Node
            synchronized (policyMinCpuCollection) {
                plot = (TimeSeries) policyMinCpuCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries("Effective PolicyMin", tpClass);
                    plot.setHistoryCount(histcount);
                    policyMinCpuCollection.put(wkld, plot);
                }
                Double policy = (Double) pd.getMin().get("CPU");
                Double container = (Double) cd.getMinimum().get("CPU");
                // Effective minimum is the larger of the two; e.g. policy 0.5 and container 1.0
                // plot 1.0.
                result = policy.doubleValue() < container.doubleValue() ? container
                        : policy;
                try {
                    plot.add(second, result.doubleValue());
                } catch (Exception e) {
                }
            }

            // Create Measured data for this workload
            synchronized (measuredCollection) {
                plot = (TimeSeries) measuredCollection.get(wkld);
                if (plot == null) {
                    // Reading label, like the request, target and owned labels, is fixed by
                    // whichever sample first creates the series.
                    plot = new TimeSeries(pd.getReadingDataLabel(), tpClass);
                    plot.setHistoryCount(histcount);
                    measuredCollection.put(wkld, plot);
                }
                try {
                    plot
                            .add(second, ((Double) pd.getReading().get(
                                    "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Measured collection

            // Create Target data for this workload
            synchronized (targetCollection) {
                plot = (TimeSeries) targetCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries(pd.getTargetDataLabel(), tpClass);
                    plot.setHistoryCount(histcount);
                    targetCollection.put(wkld, plot);
                }
                try {
                    plot.add(second, ((Double) pd.getTarget().get(
                            "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Target collection

            // Create CPU utilization data for this workload
            synchronized (containerUtilCollection) {
                plot = (TimeSeries) containerUtilCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries("Utilization", tpClass);
                    plot.setHistoryCount(histcount);
                    containerUtilCollection.put(wkld, plot);
                }

                try {
                    // Utilization is scaled by 100, e.g. 0.35 plots 35; a missing CPU entry throws
                    // inside the try and is discarded.
                    plot.add(second, 100 * ((Double) cd.getUtilization().get(
                            "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Utilization collection

            // Create Container CPU Minimum constraint data for this workload
            synchronized (containerMinCollection) {
                plot = (TimeSeries) containerMinCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries("CompartmentMin", tpClass);
                    plot.setHistoryCount(histcount);
                    containerMinCollection.put(wkld, plot);
                }

                try {
                    plot.add(second, ((Double) cd.getMinimum().get(
                            "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Minimum collection

            // Create Container CPU Maximum constraint data for this workload
            synchronized (containerMaxCollection) {
                plot = (TimeSeries) containerMaxCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries("CompartmentMax", tpClass);
                    plot.setHistoryCount(histcount);
                    containerMaxCollection.put(wkld, plot);
                }
                try {
                    plot.add(second, ((Double) cd.getMaximum().get(
                            "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Maximum collection

            // Create CPU consumption data for this container
            synchronized (containerConsumeCollection) {
                plot = (TimeSeries) containerConsumeCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries("Consumption", tpClass);
                    plot.setHistoryCount(histcount);
                    containerConsumeCollection.put(wkld, plot);
                }
                try {
                    // Consumption is utilization times size, e.g. 0.5 of a 4-CPU container plots
                    // 2.0.
                    plot.add(second, ((Double) cd.getUtilization().get(
                            "CPU")).doubleValue()
                            * ((Double) cd.getSize().get("CPU"))
                                    .doubleValue());
                } catch (Exception e) {
                }
            } // end Container Consumption

            // Create Owned CPU data for this Container
            synchronized (policyOwnedCpusCollection) {
                plot = (TimeSeries) policyOwnedCpusCollection.get(wkld);
                if (plot == null) {
                    plot = new TimeSeries(pd.getOwnedDataLabel(), tpClass);
                    plot.setHistoryCount(histcount);
                    policyOwnedCpusCollection.put(wkld, plot);
                }
                try {
                    plot.add(second, ((Double) pd.getOwned().get(
                            "CPU")).doubleValue());
                } catch (Exception e) {
                }
            } // end Owned Collection

        }
    }

    /*
     * Erase all sample data for a given resource domain and its workloads.
     */
    public void shutdown(com.hp.gwlm.common.ResourceDomainDescriptor rdd) {
        String wkld = new String(rdd.getID() + "");
        synchronized (rdSamples) {
            // Removes the latest descriptor for this domain so getLastSample and getRDDSample stop
            // returning it; its nodeMap session is kept.
            rdSamples.remove(new Long(rdd.getID()));
        }
        ContainerDescriptor[] containers = rdd.getContainerDescriptors();
        // Only workloads listed in the passed descriptor lose their series; series for workloads
        // absent from it remain.
        for (int i = 0; i < containers.length; i++) {
            wkld = new String(containers[i].getWkldID() + "");
            synchronized (policyMaxCpuCollection) {
                policyMaxCpuCollection.remove(wkld);
            }
            synchronized (grantCollection) {
                grantCollection.remove(wkld);
            }
            synchronized (requestCollection) {
                requestCollection.remove(wkld);
            }
            synchronized (actualCpuCollection) {
                actualCpuCollection.remove(wkld);
            }
            synchronized (policyMinCpuCollection) {
                policyMinCpuCollection.remove(wkld);
            }
            synchronized (measuredCollection) {
                measuredCollection.remove(wkld);
            }
            synchronized (targetCollection) {
                targetCollection.remove(wkld);
            }
            synchronized (containerUtilCollection) {
                containerUtilCollection.remove(wkld);
            }
            synchronized (containerMinCollection) {
                containerMinCollection.remove(wkld);
            }
            synchronized (containerMaxCollection) {
                containerMaxCollection.remove(wkld);
            }
            synchronized (containerConsumeCollection) {
                containerConsumeCollection.remove(wkld);
            }
            synchronized (policyOwnedCpusCollection) {
                policyOwnedCpusCollection.remove(wkld);
            }
        }
    }

    /**
     * Number of points in the Allocation series for the workload id, or 0 when it has none.
     */
    public int getSampleCount(long id) {
        int samples = 0;
        TimeSeries s = null;
        String wkld = id + "";
        s = (TimeSeries) grantCollection.get(wkld);
        if (s != null) {
            samples = s.getItemCount();
        }
        return samples;
    }

    /**
     * Returns a clone of the effective-maximum series for the workload id, so callers can read it
     * while update keeps adding; null when the workload has no series or cloning fails. The
     * getters below follow the same pattern, each over its own map.
     */
    public synchronized TimeSeries getCPUMaxData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (policyMaxCpuCollection) {
            tmp = (TimeSeries) policyMaxCpuCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    public synchronized TimeSeries getCPUEntitlementData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (grantCollection) {
            tmp = (TimeSeries) grantCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    public synchronized TimeSeries getCPURequestData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (requestCollection) {
            tmp = (TimeSeries) requestCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    public synchronized TimeSeries getCPUSizeData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (actualCpuCollection) {
            tmp = (TimeSeries) actualCpuCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    public synchronized TimeSeries getCPUMinData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (policyMinCpuCollection) {
            tmp = (TimeSeries) policyMinCpuCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    /**
     * Returns the policy reading series, not container utilization, which getCDUtilData returns.
     */
    public synchronized TimeSeries getUtilData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (measuredCollection) {
            tmp = (TimeSeries) measuredCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    public synchronized TimeSeries getUtilTargetData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (targetCollection) {
            tmp = (TimeSeries) targetCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    /**
     * Values in this series are utilization times 100.
     */
    public synchronized TimeSeries getCDUtilData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (containerUtilCollection) {
            tmp = (TimeSeries) containerUtilCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    public synchronized TimeSeries getConCPUMinData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (containerMinCollection) {
            tmp = (TimeSeries) containerMinCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    public synchronized TimeSeries getConCPUMaxData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (containerMaxCollection) {
            tmp = (TimeSeries) containerMaxCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    /**
     * Values in this series are utilization times size.
     */
    public synchronized TimeSeries getConsumeData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (containerConsumeCollection) {
            tmp = (TimeSeries) containerConsumeCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    public synchronized TimeSeries getOwnedCpuData(long id) {
        TimeSeries tmp = null;
        String wkld = id + "";
        synchronized (policyOwnedCpusCollection) {
            tmp = (TimeSeries) policyOwnedCpusCollection.get(wkld);
            if (tmp != null) {
                try {
                    tmp = (TimeSeries) tmp.clone();
                } catch (CloneNotSupportedException cne) {
                    tmp = null;
                }
            }
        }
        return tmp;
    }

    /**
     * Snapshot of the latest descriptors in ascending domain id order; an empty array, not null,
     * when none are stored.
     */
    public synchronized ResourceDomainDescriptor[] getLastSample() {

        ResourceDomainDescriptor[] results = null;
        synchronized (rdSamples) {
            java.util.Collection coll = rdSamples.values();
            results = (ResourceDomainDescriptor[]) coll
                    .toArray(new ResourceDomainDescriptor[0]);
        }
        return results;
    }

    /**
     * Calls getLastSample, re-entering this object's monitor, and returns the first descriptor in
     * id order that has the workload, or null when none does.
     */
    public synchronized ResourceDomainDescriptor getRDDSample(Workload wl) {

        ResourceDomainDescriptor tmp = null;
        ResourceDomainDescriptor[] descs = getLastSample();
        for (int i = 0; i < descs.length; i++) {
            if (descs[i].hasWorkload(wl)) {
                tmp = descs[i];
                break;
            }
        }
        return tmp;
    }

    public boolean isSampleStale(ResourceDomainDescriptor rdd) {
        assert (rdd != null);
        boolean stale = false;
        // Allowed drift is 2.2 intervals in the timestamps' units; e.g. an interval of 15000 gives
        // 33000.
        long latency = (long) (2.2 * rdd.getInterval()); // if more than
        // 220%
        // of interval!
        long clienttime = rdd.getTimeStamp();
        long servertime = System.currentTimeMillis();
        // Absolute gap between the sample's own timestamp and server time, which includes any
        // offset between the two clocks.
        long dts = Math.abs(clienttime - servertime);
        String key = new String(rdd.getID() + "");
        // how long has it been since the last new sample arrived?
        long dtc = 0;
        // On first sight of a domain, and whenever its client timestamp changes, the current gap
        // becomes the baseline, so dtc is 0 and the sample is not stale.
        NodeSession session = (NodeSession) nodeMap.get(key);
        if (session == null) {
            session = new NodeSession(clienttime, dts);
        } else if (clienttime != session.getTimestamp()) {
            session.setTimestamp(clienttime);
            session.setDelta(dts);
        }
        // With an unchanged timestamp the gap grows with server time, so dtc is how long the same
        // sample has stayed current. E.g. timestamp 1000 first seen at server time 1500 gives
        // baseline 500; seen again at 40500 the gap is 39500 and dtc 39000, stale against 33000.
        dtc = Math.abs(dts - session.getDelta());
        // Stored under the domain id in decimal; neither shutdown nor clear removes nodeMap
        // entries.
        nodeMap.put(key, session);
        if (dtc >= latency) {
            stale = true;
        }
        return stale;
    }

    public boolean restartStale(ResourceDomainDescriptor rdd,
            NodeMgrCollection collection) {
        assert (rdd != null && collection != null);
        boolean restarting = false;
        if (isSampleStale(rdd)) {
            // restart runs only for a stale sample; the return value tells the caller whether it
            // did.
            collection.restart(rdd);
            restarting = true;
        }
        return restarting;
    }

}
