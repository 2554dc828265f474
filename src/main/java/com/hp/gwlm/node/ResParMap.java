package com.hp.gwlm.node;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.logging.Level;

/**
 * Map of the resource partitions (processor sets, FSS groups and the other
 * containers) of the deployed shared resource domain on this node to the
 * workloads they hold. It is the list view file of the node: written on
 * deploy, cleared when the SRD is removed or the agent stops.
 * <p>
 * One line per local container, tab separated:
 * type, native id, container name, workload name.
 */
class ResParMap {

    private static final String FILENAME = "respar.map";

    /**
     * @return the path of the map file
     */
    static String getFileName() {
        return Utils.getGwlmVar() + File.separator + FILENAME;
    }

    /**
     * Writes the map of the containers of this node. With a null
     * descriptor the map is removed.
     *
     * @param rdd the deployed resource domain descriptor, or null
     * @param workloads the workloads of the domain
     * @param cms the CMS the domain was deployed from
     */
    void write(ResourceDomainDescriptor rdd, Workload[] workloads, String cms) {
        File f = new File(getFileName());
        // A null descriptor only removes the map. A failed delete is logged at FINE and not
        // raised.
        if (rdd == null) {
            if (f.exists() && !f.delete())
                Log.fine("Unable to remove " + f);
            return;
        }

        PrintWriter out = null;
        try {
            // Containers are matched to this node by comparing IP address strings, so each host
            // name is resolved and compared with the address of getLocalHost().
            String thisIpAddr = InetAddress.getLocalHost().getHostAddress();
            ContainerDescriptor[] cds = rdd.getContainerDescriptors();

            // FileWriter truncates any earlier map before the first line is written.
            out = new PrintWriter(new FileWriter(f));
            out.println("# SRD: " + rdd.getName() + "  CMS: " + cms);
            for (int i = 0; cds != null && i < cds.length; i++) {
                // A host name that cannot be resolved throws UnknownHostException, an IOException,
                // which ends the write. The lines already printed stay in the file when out is
                // closed.
                if (!InetAddress.getByName(cds[i].getHostName())
                        .getHostAddress().equals(thisIpAddr))
                    continue;
                // The name is empty when no workload is linked; the first linked workload wins.
                String workloadName = "";
                for (int j = 0; workloads != null && j < workloads.length; j++) {
                    if (cds[i].isLinked(workloads[j])) {
                        workloadName = workloads[j].getName();
                        break;
                    }
                }
                out.println(cds[i].getType() + "\t" + cds[i].getNativeId() + "\t"
                        + cds[i].getName() + "\t" + workloadName);
            }
        } catch (IOException e) {
            Log.warning("Unable to write " + f + ": " + e.toString());
            Log.log(Level.FINE, e);
        } finally {
            if (out != null)
                out.close();
        }
    }
}
