/*
 * Builds a tree of processes from a flat list by matching each process's parent pid to another
 * process's pid. The constructor puts each process under a parent found in the tree or in a list
 * of orphan subtrees, and otherwise parks it as an orphan. After each placement it adopts any
 * orphans whose parent is the new node, and at the end it hangs the leftover orphans under the
 * root. FindParentVisitor does the pid search through the depth-first traversal inherited from
 * MultiwayTree.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.MultiwayTree;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ProcessTree extends MultiwayTree {
    private final static ProcessTree EMPTY_PROCESS_TREE[] = {};

    /**
     * Placeholder root with pid 0; it stays until a process whose parent pid is 0 takes its place.
     */
    private final static Process DUMMY_PROCESS =
            new Process(0, 0, 0, "dummy", "", "", 0);

    public ProcessTree(Object userObject) {
        super(userObject);
    }

    public ProcessTree(Process[] process_list) {
        super(DUMMY_PROCESS); // root of the tree

        List orphans = new LinkedList();

        for (int i = 0; i < process_list.length; i++) {
            ProcessTree child;
            ProcessTree parent;

            // Example: input pid 5 (parent 3), pid 3 (parent 1), pid 1 (parent 0). 5 finds no
            // parent and becomes an orphan; 3 finds none either, and adopt then moves 5 under 3; 1
            // replaces the dummy root, and adopt moves 3 under it. Only the first parent-0 process
            // replaces the root; a later one is searched for like any other.
            if (process_list[i].getParentPid() == 0 && obj == DUMMY_PROCESS) {
                /* the root process replaces the dummy */
                obj = process_list[i];
                child = this;
            } else {
                /* see if the parent is in the tree */
                child = new ProcessTree(process_list[i]);
                // The orphan subtrees are searched only when the main tree has no match, and they
                // are searched in list order.
                parent = findParent(process_list[i], this);
                if (parent == null) {
                    /* see if the parent is in the orphan list */
                    parent = findParent(process_list[i], orphans);
                    if (parent == null) {
                        /* we don't have a parent, add to list */
                        orphans.add(child);
                    } else {
                        /* add to parent */
                        parent.add(child);
                    }
                } else {
                    /* add to tree */
                    parent.add(child);
                }
            }

            // go through orphan list, and check if it's the parent of any of
            // them
            adopt(orphans, child);
        }

        // add the remaining orphans to the tree
        for (Iterator it = orphans.iterator(); it.hasNext();) {
            // Whole subtrees whose top process has a parent missing from the list end up as direct
            // children of the root.
            add((ProcessTree) it.next());
        }
    }

    public ProcessTree[] getChildProcs() {
        synchronized (this) {
            // Returns a snapshot array of the children, taken while holding this tree's lock.
            return (ProcessTree[]) childlist.toArray(EMPTY_PROCESS_TREE);
        }
    }

    public void traverseBreadthFirst(ProcessTreeVisitor visitor) {
        traverseBreadthFirst(visitor, this);
    }

    public void traverseDepthFirst(ProcessTreeVisitor visitor) {
        traverseDepthFirst(visitor, this);
    }

    private ProcessTree findParent(Process child, ProcessTree tree) {
        ProcessTreeVisitor visitor = new FindParentVisitor(child);
        traverseDepthFirst(visitor, tree);
        return ((FindParentVisitor) visitor).getNode();
    }

    private ProcessTree findParent(Process child, List orphans) {
        for (Iterator it = orphans.iterator(); it.hasNext();) {
            ProcessTree tree = (ProcessTree) it.next();

            ProcessTreeVisitor visitor = new FindParentVisitor(child);
            // traverse the tree
            traverseDepthFirst(visitor, tree);
            ProcessTree node = ((FindParentVisitor) visitor).getNode();

            if (node != null)
                return node;
        }

        return null;
    }

    /**
     * Moves each orphan whose parent pid equals this node's pid under it, removing it through the
     * iterator so the walk over the list stays valid.
     */
    private static void adopt(List orphans, ProcessTree parent) {
        Process parentProc = (Process) parent.getUserObject();

        // go through orphan list, and check if it's the parent of any of them
        ListIterator it = orphans.listIterator();
        while (it.hasNext()) {
            ProcessTree child = (ProcessTree) it.next();
            Process childProc = (Process) child.getUserObject();

            if (childProc.getParentPid() == parentProc.getPid()) {
                parent.add(child);
                it.remove();
            }
        }
    }

    private class FindParentVisitor extends ProcessTreeVisitor {
        private ProcessTree foundNode;
        private Process proc;

        FindParentVisitor(Process proc) {
            this.proc = proc;
            this.foundNode = null;
        }

        ProcessTree getNode() {
            return foundNode;
        }

        public boolean accept(ProcessTree node) {
            Process process = (Process) node.getUserObject();

            // getNode stays null when no visited node carries the wanted parent pid, which
            // findParent reports as having no parent.
            if (process.getPid() == proc.getParentPid()) {
                foundNode = node;
                return false;
            } else {
                return true;
            }
        }
    }
}
