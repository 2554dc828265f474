package com.hp.gwlm.repository;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.node.Version;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.List;
import java.util.logging.Level;

/** Checks which target system supports new or enhanced features.  Throw a
  * ValidationException if any feature is used for which compatibility
  * can not be ensured. */
public class ValidateDeployCompatibility extends ValidateDeployBase {

    /**
     * Null when NodeMgrs could not be built. checkMinimumVersion then returns without adding
     * anything.
     */
    private NodeMgrs nms;


    ///////////////////////////////////////////////
    //       Constructor
    ///////////////////////////////////////////////
    /**
     * a ResourceDomainDescriptor and Workloads on it to validate them,
     * throws a ValidationException if there are any problems.
     * @param rdd the ResourceDomainDescriptor on which the workloads live.
     * @param wklds the Workloads to validate.
     * @exception com.hp.gwlm.common.ValidationException
     */
    public ValidateDeployCompatibility(ResourceDomainDescriptor rdd,
                                       Workload[] wklds)
        throws ValidationException {

        super(rdd, wklds);

        // retrieve release-status info from nodemgrs
        try {
             // A failure here does not throw. It is recorded as an error so that doValidation
             // still runs every check and then throws with all messages together.
             nms = new NodeMgrs(rdd.getAllHosts());
        } catch (Exception e) {
            if(e instanceof GwlmCatMsg) {
                errors.add(e.getLocalizedMessage());
            } else {
                errors.add(Utils.getMessageText(MessageKey.VALIDATE_VERSION_FAILURE,
                                                new Object[] { e }));
            }
            Log.log(Level.FINE,e);
        }

        // Must run last, after nms is set. getClass() is the runtime class, so a subclass would
        // have only its own declared methods run.
        doValidation(getClass());
    }


    ///////////////////////////////////////////////
    //       Non-public Constructors
    ///////////////////////////////////////////////

    /* Uses the given node managers instead of creating them */
    ValidateDeployCompatibility(NodeMgrs nms,
                                ResourceDomainDescriptor rdd,
                                Workload[] wklds)
        throws ValidationException {
        super(rdd, wklds);
        // The supplied node managers are used as given, and no hosts are contacted here.
        this.nms=nms;
        doValidation(getClass());
    }

    /** Verify min version of involved target systems */
    private void checkMinimumVersion(Version min, MessageKey msgKey) {
        if (nms==null) {
            // An error should already have been set, just double-check here
            assert errors.size()>0;
            return;
        }

        // Adds one error for each host older than min. A GwlmException stops the loop and adds its
        // own message instead.
        try {
            NodeMgr[] nodeMgrs = nms.getNodeMgrs();
            for (int i=0; i < nodeMgrs.length; i++) {

                Version version = nms.getVersion(nodeMgrs[i]);
                if(version.compareTo(min) <0) {
                    errors.add(Utils.getMessageText
                                    (msgKey,
                                     new Object[] {nms.getHostname(nodeMgrs[i]),
                                                   min}));
                }
            }

        } catch (GwlmException e) {
            errors.add(e.getLocalizedMessage());
        }
    }

    /** Check if TiCap is supported on all target systems involved. */
    void errorTiCapNotSupport() {
        if (rdd.isTicapEnabled()) {
            checkMinimumVersion(NodeMgr.VERSION_02_00_00,
                                MessageKey.VALIDATE_TICAP_MIN_VER);
        }
    }

    /** Check if hpvm is supported on all target systems involved. */
    void errorHpvmNotSupport() {
        ContainerDescriptor[] containers =
            rdd.getContainerDescriptors();
        // One hpvm container is enough to require the check. The break keeps the check from
        // running, and adding messages, once per container.
        for(int i=0; i<containers.length; i++) {
            if (containers[i].getType().equals("hpvm")) {
                checkMinimumVersion(NodeMgr.VERSION_02_00_00,
                                    MessageKey.VALIDATE_HPVM_MIN_VER);
                break;
            }
        }
    }

    /** Check if hierarchy is supported on all target systems involved. */
    void errorHierarchyNotSupport() {
        if(rdd.needsAncestors()==true) {
            checkMinimumVersion(NodeMgr.VERSION_02_00_00,
                                MessageKey.VALIDATE_HIER_MIN_VER);
        }
    }

    /** OwnBorrow policies used together with Utilization or Custom
     * policies require the minimum version on all target systems. */
    void errorOwnBorrowCoexistence() {
        MultiMap mm = buildPolicyTypeMap();

        // Each remove returns the workload names for that type, or null when no workload has it.
        // Removing entries is harmless because the map is local.
        List ob = mm.remove("OwnBorrow");
        List utilPDs = mm.remove("Utilization");
        if(ob!=null && utilPDs!=null) {
            checkMinimumVersion(NodeMgr.VERSION_02_00_00,
                                MessageKey.VALIDATE_UTIL_OB_MIN_VER);
        }

        List customPDs = mm.remove("Custom");
        if (ob!=null && customPDs!=null) {
            checkMinimumVersion(NodeMgr.VERSION_02_00_00,
                                MessageKey.VALIDATE_CUSTOM_OB_MIN_VER);
        }
    }

} // ValidateDeployCompatibility
