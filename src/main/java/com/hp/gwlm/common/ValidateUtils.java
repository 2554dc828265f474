package com.hp.gwlm.common;

import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------/
// Class ValidateUtils
//
// This utility class holds validation functionality shared by the
//  resource domain validation classes.
//
//------------------------------------------------------------------------------/
public class ValidateUtils {

    public static boolean ancestorChecksRequired(ResourceDomainDescriptor rdd) {
        ContainerDescriptor cds[] = rdd.getContainerDescriptors();
        // Checks are needed only when the domain asks for ancestors and has at least one
        // container.
        if (rdd.needsAncestors() && cds != null && cds.length != 0) 
            return true;
        else
            return false;
    }

    // Make sure ancestors have been added, if required.
    public static List valAncestorsPresent(ResourceDomainDescriptor rdd) {
        List errList = new ArrayList();
        if (!rdd.hasAncestors()) {
            // An empty list means the check passed.
            errList.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_NO_ANCESTORS, new Object[0]));
        }

        return errList;
    }

    // Make sure there is only one container whose parent is not in container set.
    public static List valCommonAncestor(ResourceDomainDescriptor rdd) {
        List errList = new ArrayList();
        // Orphans are children whose non-null parents are not in the
        //  universal set.
        ContainerDescriptor orphans[][];
        orphans = CdUtils.findOrphans(rdd.getContainerDescriptors(), 
            rdd.getAncestorDescriptors());

        // Zero or one orphan group passes; more than one is reported as having no common ancestor.
        if (orphans.length > 1) {
            errList.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_NO_COMMON_ANCESTOR, new Object[0]));
        }
        return errList;
    }

    // Unmanaged guest VMs should be stopped.
    public static List valUnmanagedGuestsStopped(ResourceDomainDescriptor rdd, ContainerDescriptor[] cds) { 
        List errList = new ArrayList();

        ContainerDescriptor managedGuests[] = rdd.getContainerDescriptors();

        // loop through all guests, find guests that aren't part of this RDD
        for (int i=0; cds != null && i<cds.length; i++) {
            ContainerDescriptor cd = cds[i];
            boolean managed = false;
            // Guests are matched by unique id string, not by object identity; -1 means not found.
            if (CdUtils.findCdIndexByUniqueIdString(cd.getUniqueIdString(), managedGuests) > -1) {
                managed = true;
            }
            // Default and stopped guests are never reported. A null cds yields no errors.
            if (!cd.isDefault() && !managed && !cd.isStopped()) {
                errList.add(Utils.getMessageText(MessageKey.VALIDATE_HPVM_UNMANAGED_GUEST, 
                    new Object[] {cd.getName(), cd.getHostName()} ));
            }
        }

        return errList;
    }
}
