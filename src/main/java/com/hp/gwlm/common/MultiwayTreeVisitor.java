package com.hp.gwlm.common;

/**
 * Visitor of a MultiwayTree. MultiwayTree.traverseBreadthFirst() and
 * traverseDepthFirst() call accept() once for each node of the tree;
 * returning false from accept() stops the traversal.
 */
public abstract class MultiwayTreeVisitor {

    /**
     * Visit one node of the tree.
     *
     * @param tree the node being visited
     * @return true to continue the traversal, false to stop it
     */
    public abstract boolean accept(MultiwayTree tree);
}
