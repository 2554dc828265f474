package com.hp.gwlm.platform.linux;

import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;

import java.util.BitSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Acts as an abstraction for a physical Pset.  It contains information
  * about a Pset, such as which tasks belong to it and provide methods
  * that allow operations on psets, such as bind(). 
  *
  * @platform Linux 
  * @see PlatformPset 
  */
class Pset {
    
    /**
     * Parsed once at class load, so a non-numeric value from ContainerTypes makes the class fail
     * to initialise. Task also uses it as the default nativeId.
     */
    static final long INVALID_PSET_ID = 
      Long.parseLong(ContainerTypes.getInvalidNativeId());
    
    private int id;                     // The pset ID 
    private BitSet cpusAllowed;         // The processor IDs for this pset
    /**
     * Must always match cpusAllowed: bit i is set exactly when CPU i is in the pset, so only CPU
     * IDs 0..63 can be represented. Every change to cpusAllowed is followed by computeMask().
     */
    private long cpusAllowedMask;  // Same data, stored as a bitmask
    private TreeMap tasks;              // <Long, Task> The tasks associated
                                        // with this pset.
    private long numPsets;
     
    private final static Task[] EMPTY_TASK_ARRAY = new Task[0];
    
    /** Contains a list of tasks that are kernel threads. This is used to check
      * if a task is a kernel thread, so that its affinity is left untouched.
      */
    private static TreeSet kernelThreads = new TreeSet();

    static {
        // Loaded when the class initialises, because setAffinity, setGroupAffinity and getAffinity
        // are native. A missing library fails here, not at the first native call.
        System.loadLibrary("gwlmos");
    }

    protected Pset(int id) {
        this.id = id;
        this.cpusAllowed = new BitSet();
        this.cpusAllowedMask = 0x0L;
        this.tasks = new TreeMap();
    }
 
    /** Sets the id, cpusAllowed members and tasks members
      *
      * @throws PlatformException if more than 64 CPUs are passed in
      */   
    protected Pset(int id, int[] cpuIds, long[] taskIds) throws PlatformException {

        this.id = id;
        this.cpusAllowed = new BitSet();

        // This checks how many IDs are passed, not the value of each ID.
        if ((cpuIds != null) && (cpuIds.length > 64)) {
            throw new PlatformException(MessageKey.UNSUPPORTED_NUM_CPUS, 
                new Object[] {Integer.toString(64)});
        }
        // A null list gives a pset with no CPUs and mask 0.
        if (cpuIds == null) {
            this.cpusAllowedMask = 0x0L;
        } else {
            for (int i=0; i< cpuIds.length; i++) {
                cpusAllowed.set(cpuIds[i]);
            }
            this.cpusAllowedMask = computeMask();
        }
        this.tasks = new TreeMap();

        // This bind will bind the tasks in the set to the pset, if 
        // taskIds is not null and the pset has processors.
        if (taskIds != null & this.cpusAllowedMask != 0x0L) {
            for(int i=0; i< taskIds.length; i++) {
                // This only records the intended mask. The kernel affinity is changed by
                // syncTasks() below.
                tasks.put(new Long(taskIds[i]), 
                    new Task(taskIds[i], this.cpusAllowedMask));
            }

            // Some tasks may not have gotten set to the new affinity;
            // syncTasks removes them from the map.
            syncTasks();
        }
    }

    /** Sets the list of kernelThreads, which is later used to check if a
      * particular task is a kernel thread
      */
     protected static void setKernelThreads(TreeSet ktsPassed) {
         // A null argument is replaced by an empty set so isKernelThread never sees null. The set
         // is static, so it is shared by every pset. A non-null set is kept by reference, not
         // copied.
         if (ktsPassed == null) {
             kernelThreads = new TreeSet();
         } else {
             kernelThreads = ktsPassed;
         }
     }

     /** Checks whether a task is a kernel thread or not by searching a list of
       * kernel threads that have already been found */
     protected boolean isKernelThread(long taskId) {
         // Kernel-thread IDs are stored as Long, so the lookup key must be a Long too.
         return kernelThreads.contains(new Long(taskId));
     }
    
    /** Returns ID of pset 
      */
    protected int getId() {
        return this.id;
    }

    /** Returns the number of cpus assigned in this pset */
    protected int getCpuCount() {
        return this.cpusAllowed.cardinality();
    }

    /** Get an array of the tasks associated with this pset */
    protected Task[] getTasks() {
        // Returns null rather than an empty array when there are no tasks, so callers must check
        // for null.
        if (this.tasks.size() == 0) {
            return null;
        }
        
        Set taskSet = this.tasks.entrySet();
        // TreeMap entries come out in ascending task-ID order.
        Map.Entry[] entries = (Map.Entry[])taskSet.toArray(new Map.Entry[0]);
        Task[] tArr = new Task[entries.length];

        for (int i=0; i<taskSet.size(); i++) {
            tArr[i] = (Task) entries[i].getValue();
        }
        
        return tArr;

    }

    /** Return the number of tasks associated with this pset */
    protected int getTaskCount() {
        return this.tasks.size();
    }

    /** Returns the cpusAllowed associated with this pset in its bitmask form 
      */
    protected BitSet getCpusAllowed() {
        // This is the internal BitSet itself. Changing it directly leaves cpusAllowedMask and the
        // tasks' affinity out of date.
        return this.cpusAllowed;
    }


    /** Remove the array of CPUs from this pset
      *
      * @throws PlatformException if there are too many CPUs or if
      * the CPUs are not in this pset already.
      */
    protected void removeCpus(BitSet cpusToRemove) 
      throws PlatformException {

        // An empty request is a no-op and does not resync the tasks.
        if (cpusToRemove.cardinality() == 0) {
            return;
        }

        if (cpusAllowed.cardinality() < cpusToRemove.cardinality()) {
            throw new PlatformException(MessageKey.REM_TOO_MANY_CPUS_PSET,
                new Object[] {Integer.toString(id)});
        }

        // Every CPU is validated before any is cleared, so an exception leaves the pset unchanged.
        for (int i=cpusToRemove.nextSetBit(0); i >= 0; 
          i=cpusToRemove.nextSetBit(i+1)) {
            //assert: i is the index of the next set bit in cpusToRemove

            assert (i <= 63);
 
            if (!cpusAllowed.get(i)) {
                throw new PlatformException(MessageKey.CPU_NOT_IN_PSET,
                    new Object[] {Integer.toString(i), Integer.toString(id)});
            }
        }

        for (int i=cpusToRemove.nextSetBit(0); i >= 0; 
          i=cpusToRemove.nextSetBit(i+1)) {
            cpusAllowed.clear(i);
        }

        this.cpusAllowedMask = computeMask();

        // Tasks are rebound to the reduced mask. A task whose affinity cannot be set is dropped
        // from the map.
        syncTasks();
    }

    /** Computes and returns bitmask */
    private long computeMask() {
        int numCpus = this.cpusAllowed.cardinality();
        long retMask = 0x0L;

        if (numCpus == 0) {
            return retMask;
        }
        // length() is the highest set bit plus one. For example, CPUs {0, 2, 5} give 0x1 | 0x4 |
        // 0x20 = 0x25. The long shift (1L) is needed to reach bits 31..63.
        for (int i=0; i < this.cpusAllowed.length(); i++) {
            if (cpusAllowed.get(i)) {
                retMask |= 1L << i;
            }
        }
        return retMask;
    }

    /** Add a cpu to this pset
      *
      * @param cpu CPU ID to add to this pset
      */
    protected void addCpu(int cpu) {
       // The assert only runs with -ea. Adding a CPU that is already present is silently ignored,
       // unlike addCpus, which throws.
       assert (cpu <= 63);
 
       if (cpusAllowed.get(cpu)){
           return;
       }

       cpusAllowed.set(cpu);
       cpusAllowedMask = computeMask();

       syncTasks();
    }
        

    /** Add the array of CPUs to this pset
      *
      * @param cpusToAdd array of CPUs to add to this pset
      * @throws PlatformException if the CPUs are already in this pset
      */
    protected void addCpus(BitSet cpusToAdd) 
      throws PlatformException
    {
        if (cpusToAdd.cardinality() == 0) {
            return;
        }
        // This is a validation pass before any bit is set, so a duplicate leaves the pset
        // unchanged.
        for (int i=cpusToAdd.nextSetBit(0); i>=0; 
          i=cpusToAdd.nextSetBit(i+1)) {

            //assert: i is the index of the next set bit in cpusToAdd

            assert (i <= 63);

            if (cpusAllowed.get(i)) {
                throw new PlatformException(MessageKey.CPU_ALREADY_IN_PSET,
                    new Object[] {Integer.toString(i), Integer.toString(id)});
            }
        }
        for (int i=cpusToAdd.nextSetBit(0); i >= 0;
          i=cpusToAdd.nextSetBit(i+1)) {
            //assert: i is the index of the next set bit in cpusToAdd
            cpusAllowed.set(i);
        }
        cpusAllowedMask = computeMask();

        syncTasks();
    }

   /** Ensures that all tasks that belong to this 
     * pset do so by resetting their affinity to the cpusAllowedMask
     * with the setGroupAffinity native call. Tasks whose affinity could
     * not be set are removed from this pset.
     * @see getAffinity
     * @see setGroupAffinity 
     */
    protected void syncTasks() {
        Task[] arr = this.getTasks();

        if (arr == null || arr.length == 0) {
            return;
        }
        long longarr[] = new long[arr.length];

        // Kernel threads keep a -1 placeholder instead of being skipped, so status[i] still lines
        // up with arr[i].
        for (int i=0; i<arr.length; i++) {
            if(!isKernelThread(arr[i].getId())) {
                    longarr[i]=arr[i].getId();
            } else {
                    longarr[i]=-1;
            }
        }
        // set the mask to all the tasks that need to be in this pset
        int status[] = changeAffinity(longarr);

        // remove unsuccessful and non-existant tasks from the map
        for (int i=0; i<status.length; i++) {
            // A non-zero status means the affinity was not applied. The -1 placeholders normally
            // match no map key, so kernel threads are not removed here.
            if (status[i] != 0 && containsTask(longarr[i])) {
                tasks.remove(new Long(longarr[i]));
            }
        }
    }
    
    /** Returns the cpusAllowedMask for this pset 
     */
     protected long getCpusAllowedMask() {
         return this.cpusAllowedMask;
     }

    /** Add task to this pset, so that it runs on it */
    protected int bind(long taskId) 
      throws PlatformException, NoSuchProcessPlatformException {
        int status = -1;         //setAffinity return status

        // if it is kernel thread exit, return
        if(isKernelThread(taskId)) {
            // A kernel thread is reported as success (0) without touching its affinity or adding
            // it to the map.
            return 0;
        }

        // check if task already bound to this pset
        Task task = (Task) tasks.get(new Long(taskId));
        
        // If the call fails, an existing entry is removed, so the map holds only tasks whose
        // affinity was set. A new task is never added on failure.
        try {
            // Modifies the affinity of the process, making it belong to the pset
            status = setAffinity(taskId, cpusAllowedMask);
        } catch (PlatformException e) {
            // remove a task if it had a problem setting the affinity
            if(task != null) {
                tasks.remove(new Long(taskId));
            }
            throw e;
        }

        // add the task if it wasn't already added
        if (task == null) {
            // An existing entry is left as it is; its recorded mask is not updated.
            tasks.put(new Long(taskId), new Task(taskId, cpusAllowedMask));
        }
        return status;
    }


    /** Remove task to this pset, so that it is unbound
      * The task is reset to the mask specified
      *
      * @param taskId unique task id
      * @param mask mask of cpus that this task can run on 
      */
    protected int unBind(long taskId, long mask) {
        // Returns 0 when there is nothing to unbind: the map is empty, the task is a kernel
        // thread, or the task is not in this pset. It also returns 0 when setAffinity throws.
        int status = 0;
        if (tasks == null || tasks.size() == 0) {
            return status;
        }
        
        // if its a kernel thread return
        if(isKernelThread(taskId)) {
            return status;
        }

        // check if task already bound to this pset
        Task task = (Task) tasks.get(new Long(taskId));
        
        // remove the task to be removed
        if(task != null) {
            try {
                // set the Affinity
                status = setAffinity(taskId, mask);
            } catch(PlatformException e) {
                // failure is ignored; the task is removed regardless
            }
            // The task leaves this pset whether or not its affinity could be reset.
            tasks.remove(new Long(taskId));
        }
 
        return status;
    }

    /** Adds tasks to the the pset
      *  
      */
    protected void adopt(Task[] tArr) {
        if (tArr == null || tArr.length == 0) {
            return;
        }

        long longarr[] = new long[tArr.length];
        for (int i=0; i<longarr.length; i++) {
            if(!isKernelThread(tArr[i].getId())) {
                    longarr[i]=tArr[i].getId();
            } else {
                    longarr[i]=-1;
            }
        }
        
        // set the mask to all the tasks that need to be in this pset
        int status[] = changeAffinity(longarr);

        // status is indexed by the same positions as tArr and longarr. A new task's own Task
        // object is stored, and its mask is changed in place. An entry already in the map is left
        // unchanged.
        for (int i=0; i < longarr.length; i++) { 
            // if successful, add it to the map 
            if (status[i] == 0 && !containsTask(tArr[i].getId()) ){
                tArr[i].setMask(this.cpusAllowedMask);
                tasks.put(new Long(tArr[i].getId()), tArr[i]);
            }
            
            // if unsuccessful remove the task
            if (status[i] != 0 && containsTask(tArr[i].getId())) {
                tasks.remove(new Long(tArr[i].getId()));
            }
        }
    }

    /** Returns the cpus allowed bitmap for a given task 
      *
      */
    protected static long getMask(long taskId) throws PlatformException {
        long mask = getAffinity(taskId);
        return mask;
    }

    /** Modify the affinity of the process, making it belong to this pset
      * The native call for this is setGroupAffinity
      * This method for a single task is setAffinity
      *
      * @return the result of the operation for each process
      */
    protected int[] changeAffinity(long[] taskIds) {
        // Returns null for empty input. syncTasks and adopt return before calling with an empty
        // array, so they never receive null.
        if ( taskIds == null || taskIds.length == 0) {
            return null;
        }

        // Callers index the returned array by the position of each ID in taskIds.
        int retVal[] = setGroupAffinity(taskIds, taskIds.length, 
                                            cpusAllowedMask);
        return retVal;
    }
    
    /** JNI method for setting affinity of processes to be within a pset */
    private native static int setAffinity(long taskId, long mask) 
      throws PlatformException;

    /** JNI method for adding processes to a pset */
    private native static int[] setGroupAffinity(long[] taskIds, 
            int taskSize,
            long bitmask);
    
    /** JNI method for reading the affinity mask of a task */
    private native static long getAffinity(long taskId) 
        throws PlatformException;  
    
    /** Returns usage info for task by calling native routine */
    protected void getUsage(long[] taskArr, long[] usageArr) 
        throws PlatformException {
        // Usage is gathered over the CPUs of this pset. The live BitSet is passed.
        LinuxUtil.getUsage(this.getCpusAllowed(), taskArr, usageArr);
    }
    
    /** Checks whether a certain cpu belongs to this pset */
    protected boolean contains(int cpuIdToFind) {
        return cpusAllowed.get(cpuIdToFind);
    }
    
    /** Return true if the pset contains a given taskId 
      * Checks the tasks hashmap
      */
    protected boolean containsTask(long taskId) {

        if (tasks == null || tasks.size() == 0) { // If the tasks hashmap's empty, return false
            return false;
        }
        if ((Task) tasks.get(new Long(taskId)) != null) { // If the taskId was found in the tasks hashmap, return true
            return true;
        } 
        return false;
    }

    /** Returns true if the task is in the pset and its affinity is correct,
      * returns false otherwise and rectifies affinity */
    protected boolean containsTask(Task t) throws PlatformException {
        // Only t's recorded mask is compared. On a mismatch the task is rebound, which may throw
        // PlatformException. t's mask is not updated by this.
        if (!containsTask(t.getId())) {
            return false;
        }
        if (t.getMask() != this.cpusAllowedMask) {
            bind(t.getId());
        }
        return true;
    }
}
