package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*
   This class provides a interface to a multi-way tree.  
   Each node in the tree has a list of children.  (But,
   this implementation does not support traversals through
   the parent nodes.)  The access to the children of this
   node is based off the value of a user codified object
   stored in the tree node.  This enables this class to be 
   used with any `hierarchical' data structure like a GUI 
   tree (Java JTree) or a hierarchship of Unix directories.
*/
public class MultiwayTree implements Serializable {
    
    /** ArrayList<MultiwayTree> */
    protected List childlist;
    
    /* obj is the object that is stored at each node in the tree.
       Note that a null value in this field can also indicate 
       a node that has not yet been assigned a specific object.
    */ 
    protected Object              obj;
    
    /**
     * Shared zero-length array passed to toArray only to give the result its type. A new array is
     * allocated on every call.
     */
    private static final MultiwayTree[] EMPTY_TREE = new MultiwayTree[0];
    
    //constructor
    public MultiwayTree(Object obj) {
        this.childlist = new ArrayList();  
        this.obj = obj;
    }

    // create a structurally equivalent tree
    public Object clone() {
        // The copy shares the user object by reference; only the node structure is duplicated. The
        // child list is snapshotted under this node's lock and the children are cloned outside it,
        // so no two nodes are ever locked at once.
        MultiwayTree tree = new MultiwayTree(obj);
        List l;
        synchronized (this) {
            l = new ArrayList(childlist.size());
            l.addAll(childlist);
        }
        for (MultiwayTree m : (List<MultiwayTree>)l) {
            tree.childlist.add(m.clone());
        }
        return tree;
    }

    // Get a array of references (not data) for this node's children
    public MultiwayTree[] getChildren() {
        synchronized (this) {
            // The caller gets a new array, so later adds and removes do not show in it. The child
            // nodes themselves are shared.
            return (MultiwayTree[])childlist.toArray(EMPTY_TREE);
        }
    }
    
    // Add tree as the child of this node
    public void add(MultiwayTree tree) {
        synchronized (this) {
            childlist.add(tree);
        }
    }

    // Remove the tree from this node's child list
    public void remove(MultiwayTree tree) {
        synchronized (this) {
            // Removes only the first matching entry, compared with equals(). That is identity
            // unless a subclass overrides equals().
            childlist.remove(tree);
        }
    }

    // Add a list of trees as the children list of this node
    public void addAllChildren(MultiwayTree tree) {
        synchronized (this) {
            // Appends the other tree's child nodes themselves, so both trees then hold the same
            // subtrees. Only this node's lock is held.
            childlist.addAll(tree.childlist);
        }
    }

    // Remove all this nodes children
    public void removeAllChildren() {
        synchronized (this) {
            childlist.clear();
        }
    }

    // Get the object stored in this node
    public Object getUserObject() {
        return this.obj;
    }

    // Visit each node in the tree in breadth first order
    // This method calls the accept method of the MultiwayTreeVisitor interface
    // implemented by the caller once for each node in the tree.
    // If the accept() method returns false, the traversal stops and returns false.
    public boolean traverseBreadthFirst(MultiwayTreeVisitor visitor) {
        return traverseBreadthFirst(visitor, this);
    }

    // Uses a queue instead of recursion, so there is no stack allocated data in this traversal.
    // The visitor can terminate the traversal by simply returning false.
    protected static boolean traverseBreadthFirst(MultiwayTreeVisitor visitor, MultiwayTree startNode) {
        // A null start node visits nothing and counts as completed. Order is the node, then its
        // children in list order, then its grandchildren.
        LinkedList queue = new LinkedList();
        if (startNode == null) {
            return true;
        }
        queue.addLast(startNode);
        while (!queue.isEmpty()) {
            MultiwayTree tree = (MultiwayTree) queue.removeFirst();
            if (visitor.accept(tree) == false) {
                // The visitor has signalled us to stop.
                return false;
            }
            // Children are queued only after their parent is accepted, so stopping at a node also
            // skips its subtree.
            for (Object child : tree.childlist) {
                queue.addLast(child);
            }       
        }
        return true;
    }
    
    // Visit each node in the tree in depth first order
    // This method calls the accept method of the MultiwayTreeVisitor interface
    // implemented by the caller exactly once for each node in the tree.
    // If the accept() method returns false, the traversal stops and returns false.
    public boolean traverseDepthFirst(MultiwayTreeVisitor start) {
        return traverseDepthFirst(start, this);
    }

    // Note that unlike the traverseBreadthFirst there is stack allocated data in this traversal
    // The visitor can terminate the traversal by simply returning false.
    protected static boolean traverseDepthFirst(MultiwayTreeVisitor visitor, MultiwayTree startNode) {
        if (startNode == null) {
            return true;
        }
        
        // Pre-order: each node is visited before its children. Recursion depth equals the tree
        // height.
        if (visitor.accept(startNode) == false) {
            // The visitor has signalled us to stop.
            return false;
        }
        for (MultiwayTree child : (List<MultiwayTree>)startNode.childlist) {
            if (traverseDepthFirst(visitor, child) == false) {
                // The visitor has signalled us to stop.
                return false;
            }
        }
        return true;
    }

    // Return the user objects in the visitation order specified by the depth first visitor
    public static Object[] getUserObjectsArray(MultiwayTree[] startNodes, Object[] array) {
        // One visitor collects objects across all start nodes in array order. Null entries are
        // skipped, and accept() always returns true, so no traversal stops early.
        UserObjectsVisitor visitor = new UserObjectsVisitor();
        for (int i=0; i< startNodes.length; i++) {
            traverseDepthFirst(visitor, startNodes[i]);
        }
        return visitor.getUserObjectsArray(array);
    }

    // Return the user objects in the visitation order specified by the depth first visitor
    public static Object[] getUserObjectsArray(MultiwayTree startNode, Object[] array) {
        return getUserObjectsArray(new MultiwayTree[] { startNode }, array);
    }

    // Create an arraylist of user objects
    static class UserObjectsVisitor extends MultiwayTreeVisitor {
        private ArrayList userObjects = new ArrayList();

        public boolean accept(MultiwayTree mt) {
            userObjects.add(mt.getUserObject());
            return true;
        }
        
        // Return the array of user objects
        public Object[] getUserObjectsArray(Object[] o) {
            // If o is large enough it is filled and returned; otherwise a new array of o's runtime
            // type is returned.
            return userObjects.toArray(o);
        }
    }

    // Serialization constant
    private static final long serialVersionUID = 4456281175638277126L;
}
