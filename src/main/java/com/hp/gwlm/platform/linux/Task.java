package com.hp.gwlm.platform.linux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** This class is used to query information about tasks running
  * on this system.
  *
  * @ platform Linux
  */
class Task {
    /**
     * One-letter process states, as they appear in the third field of /proc/<pid>/stat.
     */
    protected final static char STATE_RUNNING  = 'R';
    protected final static char STATE_SLEEPING = 'S';
    protected final static char STATE_DISKSLEEP = 'D';
    protected final static char STATE_ZOMBIE = 'Z';
    protected final static char STATE_STOPPED = 'T';
    protected final static char STATE_PAGING = 'W';
    

    private final static String PROC_DIR = "/proc";
    private final static String PROC_STAT = "stat";
    private final static String PROC_STATUS = "status";
    private final static String PROC_CMDLINE = "cmdline";
    private final static String PROC_EXEC = "exe";
    private final static File PROC = new File(PROC_DIR);

    /**
     * Only all-digit entries under /proc are process directories. matches() needs the whole name
     * to be digits.
     */
    private final static String ID_PATTERN = "\\d+";
    private static Pattern idPattern = Pattern.compile(ID_PATTERN);
    
    /**
     * The command name is in parentheses and may itself contain spaces or ')'. The greedy .* runs
     * to the last ')', so group 1 is the state letter that follows it.
     */
    private final static String STATE_PATTERN = "^\\d+\\s+\\(.*\\)\\s+(\\S)";
    private static Pattern statePattern = Pattern.compile(STATE_PATTERN);
    
    /**
     * This skips pid, (comm) and state, then 19 more fields. The captured group is the last
     * repetition, field 22 (start time in clock ticks since boot), and it includes its trailing
     * space. Single \s separators assume one space between fields.
     */
    private final static String STIME_PATTERN =
                   "\\d+\\s\\(.*\\)\\s\\S\\s(\\S+\\s){19}";
    private static Pattern stimePattern = Pattern.compile(STIME_PATTERN);
    
    
    /**
     * The Uid line lists real, effective, saved and filesystem IDs. Group 1 is the real UID.
     */
    private final static String UID_PATTERN = 
                   "Uid:\\s*(\\d+)\\s*\\d+\\s*\\d+\\s*\\d+";
    private static Pattern uidPattern = Pattern.compile(UID_PATTERN);
    
    private final static String PPID_PATTERN = "PPid:\\s*(\\d+)";
    private static Pattern ppidPattern = Pattern.compile(PPID_PATTERN);

    private final static String MAPS_FILE = "maps";

    private final static Task[] EMPTY_TASK_ARRAY = new Task[0];

    private long id = -1;
    private long uid;
    private long ppid;
    private String key;
    private String cmd;
    private long mask = 0;
    private char state = STATE_RUNNING;
    private long nativeId;
    private long stime;
    
    /** This constructor can be used to create a Task object
      * with all of the passed in parameters specified
      *
      * @param id unique task id
      * @param mask cpu mask
      * @param state process state
      * @param ppid parent process id
      * @param uid user id
      * @param cmd command used to invoke this process
      * @param key the key (process name and host) on JIM
      * @param nativeId nativeId of which PSET this task belongs to
      */
    protected Task(long id, long mask, char state, long ppid, long uid,
                   String cmd, String key, long nativeId, long startTime) {
        this.id = id;
        this.mask = mask;
        this.state = state;
        this.ppid = ppid;
        this.uid = uid;
        this.cmd = cmd;
        this.key = key;
        this.nativeId = nativeId;
        this.stime = startTime;
    }

    /** This constructor can be used to create a Task object
      * with default command, rsrcid, ppid, uid values specified
      *
      * @param id unique task id
      * @param mask cpu mask
      */
    protected Task(long id, long mask) {
        // -1 marks an unknown ppid and uid, and 0 an unknown start time. The nativeId is the
        // invalid pset ID.
        this(id, mask, STATE_RUNNING, -1, -1, null, null, 
             Pset.INVALID_PSET_ID, 0);
    }
    
    /** This constructor can be used to create a Task object
      * with default command and rsrcid and specified
      *
      * @param id unique task id
      * @param mask cpu mask
      * @param state task state
      */
    protected Task(long id, long mask, char state) {
        this(id, mask, state, -1, -1, null, null, Pset.INVALID_PSET_ID, 0);
    }
    
    /** Get the ID of this task */
    protected long getId() {
        return id;
    }

    /** Get the mask of this task */
    protected long getMask() {
        return this.mask;
    }

    /** Set the mask of this task */
    protected void setMask(long mask) {
        this.mask = mask;
    }

    /** Get the ID of this task's parent */
    protected long getParentId() {
        return this.ppid;
    }
    /** This is the nativeId that the task belongs too */
    protected long getNativeId() {
        return this.nativeId;
    }

    /** Get the userid of this task */
    protected long getUid() {
        return this.uid;
    }

    /** Get the key (process name and host) associated with this task */
    protected String getKey() {
        return this.key;
    }

    /** Get the command name associated with this task */
    protected String getCommand() {
        return this.cmd;
    }
    
    /** 
     * Get the start time of this task
     */
    protected long getStartTime() {
        return stime;
    }

    /** Retrieves a list of available task ids from the system
      *
      * @return a list of task ids
      */
    protected final static long[] getTaskIds() throws PlatformException {
        ArrayList ids = new ArrayList();
        String[] list = null;
        // One matcher is created and reset for each name instead of creating a new Matcher per
        // entry.
        Matcher m = idPattern.matcher("");
        
        try {
            //check if /proc exists
            if (!PROC.exists()) {
                // These failures are AssertionErrors, not PlatformExceptions, so callers that
                // catch PlatformException do not see them.
                throw new AssertionError("/proc file system doesn't exist");
            }
            //check permissions
            if (!PROC.canRead()) {
                throw new AssertionError("/proc file system is not readable");
            }

            //is proc a directory?
            if (!PROC.isDirectory()) {
                throw new AssertionError("/proc is not a directory");
            }
        } catch (SecurityException s) {
            throw new AssertionError("java security manager prevents" + 
                                     " READ/WRITE access to /proc");
        }
        
        try {
            list = PROC.list(); //put all of the files under /proc into a List
            
            // File.list() returns null on an I/O error, which is different from an empty
            // directory.
            if (list == null) {
                throw new PlatformException(MessageKey.LINUX_NO_TASK_IDS, null);
            }

            // Check for task directories and make sure they are named by 
            // digit and add them to a list
            for (int i=0; i<list.length; i++) {
                m.reset(list[i]);

                if (!m.matches()) {
                    continue;
                }
                ids.add(list[i]);
            }
        } catch (SecurityException e) {
            throw new AssertionError("java security manager prevents" + 
                                     " READ/WRITE access to /proc");
        }
        
        long[] tids = new long[ids.size()];
        for (int i=0; i<ids.size(); i++) {
            // parseLong is given only names that matched the all-digit pattern.
            tids[i] = Long.parseLong((String)ids.get(i));
        }

        return tids;
    }
    
    /** Get information for all of the tasks running on this system
      *
      * @return an array of task information objects
      */
    protected final static Task[] getTasks() throws PlatformException {
        long[] tids = getTaskIds();
        ArrayList tasks = new ArrayList();
        
        // Overwritten before each use. A task whose state cannot be read is skipped.
        char stat = STATE_ZOMBIE;
        for(int i=0; i<tids.length; i++) {
            
            try {
                // Only LostTaskException, a process that exited after listing, is skipped. A
                // PlatformException from the state or mask read ends the whole scan.
                stat = getTaskState(tids[i]);
            } catch(LostTaskException e) {
                continue;
            }
            
            long mask =
                Pset.getMask(tids[i]);
            tasks.add(new Task(tids[i], mask, stat));
        }

        return (Task[])tasks.toArray(EMPTY_TASK_ARRAY);
    }
    
    /** Get the state of a task.
      * 
      * @param tid ID of task whose state is to be checked.
      *
      * @return the state of the task
      * @throws PlatformException if there is a problem getting the state
      *         LostTaskException if a task is lost.
      */
    protected final static char getTaskState(long tid) 
        throws PlatformException, LostTaskException {
       return parseState(tid, getTaskStatFile(tid));
    }

    /** 
     * Get the state and start time of a task.
     * @param tid id of task whose state is to be checked.
     * @param state
     * @param stime
     *
     *
     * @throws PlatformException if there is a problem getting the state
     * @throws LostTaskException
     */
    protected final static void getTaskStateStime(
        long tid, char[] state, long[] stime) 
                throws PlatformException, LostTaskException {
        
        // Reading the file once means the state and start time come from the same snapshot.
        String statFileData = getTaskStatFile(tid);
        state[0] = parseState(tid, statFileData);
        stime[0] = parseStime(tid, statFileData);
    }


    /**
     * Get the status of the task from the stat file.
     * @param tid id of the task to get the status for
     * @return contents of the stat file on a single line
     */
    private final static String getTaskStatFile(long tid)
        throws PlatformException, LostTaskException {
        // A missing file means the process exited after it was listed, reported as
        // LostTaskException.
        File f = new File(PROC_DIR+"/"+Long.toString(tid)+"/"+PROC_STAT);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
        } catch (FileNotFoundException e) {
            throw new LostTaskException();
        } catch (SecurityException e) {
            throw new AssertionError("java security manager prevents"+
	        " READ access to "+f.getAbsolutePath());
        }
        
        try {
	    // /proc/<pid>/stat is a single line, so only the first line is read.
	    String line = br.readLine();
	    br.close();
	    return line;
        } catch (IOException e) {
	    throw new PlatformException(MessageKey.FILE_NO_READ, 
		new Object[] { f.getAbsolutePath() });
        } catch (SecurityException e) {
            throw new AssertionError("java security manager prevents"+
	        " READ access to "+f.getAbsolutePath());
        }
    }

    /**
     * Parse the status of the task from the stat file.
     */
    private final static char parseState(long tid, String line) 
        throws PlatformException {
        // This initial value is never returned; every path either assigns it or throws.
        char retVal = Task.STATE_PAGING;
        Matcher m = statePattern.matcher(line);
        if (m.lookingAt()) {
                // The pattern has exactly one group, so this test is always true after a match.
                if (m.groupCount() >= 1) {
                    retVal = m.group(1).charAt(0);
                } else { //should never reach here
                    throw new PlatformException(MessageKey.
                    UNABLE_DISCOVER_TASK_STATE, 
                    new Object[] {Long.toString(tid), line});
                }
        } else { //should never reach here
            throw new PlatformException(MessageKey.
                UNABLE_DISCOVER_TASK_STATE, 
                new Object[] {Long.toString(tid), line});
        }
	return retVal;
    }


    /**
     * Parse the start time of the task from the stat file.
     * 
     * @return Returns the stime of the specified task. 
     * -1 is never returned, 
     *  a PlatformException would be generated over it.
     */
    private final static long parseStime(long tid, String line) 
        throws PlatformException {
        long stime = -1;
                   
        Matcher m = stimePattern.matcher(line);
        if (m.lookingAt()) {
                if (m.groupCount() >= 1) {
                    // trim() removes the trailing whitespace that the repeated group captures.
                    stime = Long.parseLong(m.group(1).trim());
                } else { //should never reach here
                    throw new PlatformException(MessageKey.
                            UNABLE_DISCOVER_TASK_STIME, 
                        new Object[] {Long.toString(tid), line});
                }
        } else { //should never reach here
            throw new PlatformException(MessageKey.
                UNABLE_DISCOVER_TASK_STIME, 
            new Object[] {Long.toString(tid), line});
        }
        return stime;
    }
    
    
    /** Get information for all of the tasks running on this system
      * that are known by AppManager
      *
      * @return an array of task information objects
      */
    protected final static Task[] getAppMgrTasks() throws PlatformException {

        long[] ppid = new long[1];
        long[] uid = new long[1];
        String[] cmd = new String[1];
        String[] key = new String[1];
        char[] state = new char[1];
        long[] stime = new long[1];
        
        long[] tids = getTaskIds();
        ArrayList tmp = new ArrayList();
        for (int i=0; i< tids.length; i++) {
            try {
                //check if task is appmanager task
                //processes that have an empty /proc/$pid/maps file
                //will not be returned as part of the app mgr task list
                if (hasEmptyMapsFile(tids[i])) {
                    continue;
                }
                
                
                //try to get task info for a given task
                getTaskInfo(tids[i], ppid, uid, cmd, key);
                
                //get the state and start time of the task
                getTaskStateStime(tids[i], state, stime);

                    //Use current pset id as rsrcid for now, since it has
                    //nothing to do with what the command is used for
                    //in application manager space
                    long mask = Pset.getMask(tids[i]);
                    // Code below for finding the nativeId for this PSET
                    Pset p = PlatformPset.taskAssignedTo(tids[i]);
                    long nativeId;
                    // No owning pset is recorded with the invalid pset ID.
                    if (p == null ) { // process/thread must be a zombie, since 
                        // they MAY not be bound to a pset at this point in time
                        nativeId = Pset.INVALID_PSET_ID;
                    } else {
                        nativeId = p.getId();
                    }
                    //Create a new task with all of the info
                    tmp.add(new Task(tids[i], mask, state[0], 
                            ppid[0], uid[0], cmd[0], key[0],
                            nativeId, stime[0]));
            } catch (LostTaskException e) {
                // A task that exits part-way through is skipped. A PlatformException still ends
                // the whole scan.
                continue;
            }
        }
        return (Task[])tmp.toArray(EMPTY_TASK_ARRAY);
    }
    
    /** Helper method for getting various pieces
      * of information about a given task
      *
      * @param tid id of the task
      * @param ppid parent process id
      * @param uid user id
      * @param cmd cmd name
      * @param key key name
      */
    protected final static void 
     getTaskInfo(long tid, long[] ppid, long[] uid, String[] cmd, String[] key) 
      throws PlatformException, LostTaskException {
        
        //all of the parameters should be arrays of 1
        //because of java's lack of pointers, we have to pass in an array
        //so that the value can be changed by this method
        assert ((ppid.length == 1) &&
                (uid.length == 1) &&
                (cmd.length == 1) && 
                (key.length == 1));
        
        // The status file is read first, so a vanished process raises LostTaskException before the
        // key or command is read.
        assignPpidUid(tid, ppid, uid); //assigns ppid, uid for a task
        
        assignKey(tid, key);           //assigns key for a task
        
        assignCmd(tid, cmd);           //assigns cmd name for a task
    }
    
    /** Assign the parent Id and user id of the process */
   private static void assignPpidUid(long tid, long[] ppid, long[] uid) 
     throws PlatformException, LostTaskException {

        File f = new File(PROC_DIR+"/"+Long.toString(tid)+"/"+PROC_STATUS);
        Matcher muid = uidPattern.matcher("");
        Matcher mppid = ppidPattern.matcher("");
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
        } catch (FileNotFoundException e) {
            throw new LostTaskException();
        }  catch (SecurityException e) {
            throw new AssertionError("java security manager prevents" + 
	        " READ access to "+f.getAbsolutePath());
        }

        String line = null;
        try {
            // Both matchers are reset on each line, so ppid and uid are found in a single pass. If
            // a line is missing, the corresponding array keeps its previous value.
            while ((line = br.readLine()) != null) {
                
                muid.reset(line);
                mppid.reset(line);
                
                if (muid.lookingAt()) { //uid line look for uid
                    //match groups: 1. real uid
                    if (muid.groupCount() >= 1) {
                        uid[0] = Long.parseLong(muid.group(1));
                    }
                } else if (mppid.lookingAt()) { //look for ppid 
                    //match groups: 1. ppid
                    if (mppid.groupCount() >= 1) {
                        ppid[0] = Long.parseLong(mppid.group(1));
                    } 
                }
            }
            br.close();
        } catch (IOException e) {
            throw new PlatformException(MessageKey.FILE_NO_READ, 
                        new Object[] {f.getAbsolutePath()}, e);
        } 
    }
    
    /** Assign the key associated with the process */
    private static void assignKey(long tid, String[] key) 
                throws PlatformException {
        // Assign the key
        String exec = PROC_DIR+"/"+Long.toString(tid)+"/"+PROC_EXEC;
        char[] buf = new char[64];
        PlatformOs.getInstance().getKey(exec, buf);
        key[0] = new String(buf);
    }

    /** Assign the cmd name associated with the process */
    private static void assignCmd(long tid, String[] cmd) 
                throws PlatformException, LostTaskException {
        StringBuffer sb = new StringBuffer();
        
        File f = new File(PROC_DIR+"/"+
		    Long.toString(tid)+"/"+PROC_CMDLINE);
        
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
        } catch (FileNotFoundException e) {
            throw new LostTaskException();
        }
        int c = -1;
        
        try {
            while ((c = br.read()) != -1) {
                // Arguments in cmdline are separated and terminated by NUL. For example,
                // "ls\0-l\0" becomes "ls -l " with a trailing space. An empty cmdline gives "".
                if (c == 0) { //skip over nulls
                    //instead put a space
                    sb.append(" ");
                } else {
                    sb.append((char)c);      
                }
            }
            br.close();
        } catch (IOException e) {
            throw new PlatformException(MessageKey.FILE_NO_READ, 
                                new Object[] {f.getAbsolutePath()}, e);
        } catch (SecurityException s) {
            throw new AssertionError("java security manager prevents" + 
		" READ access to "+f.getAbsolutePath());
       }
        cmd[0] = sb.toString();
    }

    /** Returns true if the process's map file is empty,
      * false otherwise.
      */
    public static boolean hasEmptyMapsFile(long tid) 
                    throws PlatformException, LostTaskException {
     
        File f = new File(PROC_DIR+"/"+Long.toString(tid)+"/"+MAPS_FILE);
        boolean retVal = false;
        try
        {
        BufferedReader br = new BufferedReader(new FileReader(f));
        // readLine() returns null only when the file has no content at all.
        if (br.readLine() == null)  //file is empty
        {
            retVal = true;
        }
        br.close();
        }
        catch (SecurityException e){
            throw new AssertionError("prevents READ access to "+f.getAbsolutePath());
        }
        catch (FileNotFoundException e) {
            throw new LostTaskException();
        }
        catch (IOException e) {
	    throw new PlatformException(MessageKey.FILE_NO_READ, 
         		new Object[] {f.getAbsolutePath()});
        } 
    return retVal;
    } 

    /** Returns a string representation of the task 
      * 
      */
    public String toString()
    {
        // The start time is not included in this text.
        return "[pid: " + id + " mask: " + mask + " state: " + state + " uid: "
            + uid + " ppid: " + ppid + " cmd: " + cmd + " key: " + key 
            + " nativeid: " + nativeId + "]";
    }
}
