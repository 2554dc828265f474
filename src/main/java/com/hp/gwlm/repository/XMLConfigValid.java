package com.hp.gwlm.repository;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * validate xml config data
 */
final class XMLConfigValid {

    // enforce that no workload appears more than once in the union
    // of all SRD refrence lists and that no workload referenced here
    // is already referenced by an SRD in the DB that is not part of
    // this config (unless the SRD or Workload is not deployed in the
    // DB in which case there is no restriction)
    static void wlRefsUnique(XMLConfigData cfgData)
        throws XMLConfigException, ConfigException {
        
        // The rdd array and every container array in it must be non-null.
        ResourceDomainDescriptor[] rdds = cfgData.getRDDs();
        cfgData.getWLs();
        
        // confirm no duplicate refrences
        TreeSet rddNames = new TreeSet();
        TreeSet wkldNames = new TreeSet();
        for (int i=0; i<rdds.length; i++) {
            ResourceDomainDescriptor rdd = rdds[i];
            rddNames.add (rdd.getName());
            ContainerDescriptor[] cds = rdd.getContainerDescriptors();
            for (int j=0; j<cds.length; j++) {
                String wkldName = id2name (cds[j].getWkldID(), cfgData);

                // Duplicates are found by workload name across all SRDs of this config. A
                // container with id -1 maps to null and is not counted.
                if (null != wkldName && !wkldNames.add (wkldName)) {
                    throw new XMLConfigException
                        (MessageKey.XM_WL_REPEAT_REF,
                         new Object[] {wkldName});
                }
            }
        }

        for (Iterator iter = wkldNames.iterator(); iter.hasNext();) {

            String wkldName = (String) iter.next();
            // Second pass: each referenced workload is checked against the SRDs already stored in
            // the DB.
            Workload wldDB = ConfigMediator.getWkld (wkldName);
            
            if (null == wldDB) {
                // if the WL is new, any SRD refrence to it is legal
                continue;
            }

            ResourceDomainDescriptor[] deployedSRDs =
                ConfigMediator.getRDDs (wldDB);
            // A reference is rejected only when the other SRD is outside this config and both that
            // SRD and the DB workload are deployed.
            for (int i=0; i<deployedSRDs.length; i++) {
                String dsrdName = deployedSRDs [i].getName();
                // not a problem if the deployed SRD is in this config
                if (!rddNames.contains (dsrdName)) {
                    // not a problem if this or the DB's WL or SRD
                    // is not deployed
                    if (deployedSRDs[i].isDeployed() &&
                        ConfigMediator.isWorkloadDeployed (wldDB)) {
                        throw new XMLConfigException
                            (MessageKey.XM_WL_ALREADY_REF,
                             new Object[] {wkldName, dsrdName});
                    }
                }
            }
        }
    }

    // find the Workload object with the given id. If the id is nonnegative,
    // search the DB. Otherwise, use the negative ID as an index into the
    // config's workloads (-2 == index 0, -3 == index 1, ...)
    private static String id2name (long id, XMLConfigData cfgData)
        throws ConfigException, IllegalStateException {

        // Id -1 yields null, so the caller ignores that container.
        if (id == -1L) {
            return null;
        }
        
        Workload wld;
        if (id < 0L) {
            // Example: id -2 gives index 0, and id -5 gives index 3. An id past the end of the
            // config's workloads throws ArrayIndexOutOfBoundsException.
            wld = cfgData.getWLs()[-2 - (int) id];
        }
        else {
            // if the ID is not in the DB, we'll get back null
            wld = ConfigMediator.getWkld (id);
        }
        
        // The workload found must carry the same id. A config workload must therefore hold its own
        // negative id. A mismatch, or no workload at all, throws IllegalStateException.
        if (null != wld && (wld.getID() == id)) {
            return wld.getName();
        }
        else {
            throw new IllegalStateException
                (new StringBuffer().append ("Error accessing workload (id=").
                 append(id).append(")").toString());
        }
    }
}
