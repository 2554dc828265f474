/*
 * Lets process-tree visitors plug into the generic tree traversal: the generic accept casts each
 * node to ProcessTree and forwards it, so only ProcessTree nodes may be visited.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.MultiwayTreeVisitor;

public abstract class ProcessTreeVisitor extends MultiwayTreeVisitor {
    /**
     * Visitor accept method
     * 
     * @param tree
     *            process tree
     */
    public abstract boolean accept(ProcessTree tree);

    public boolean accept(MultiwayTree tree) {
        return accept((ProcessTree) tree);
    }
}
