package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.node.AgentGlobals;
import com.hp.gwlm.platform.PlatformHpvmhostInf;
import com.hp.gwlm.util.Log;

/**
  * HP-UX specific hpvmhost operations.
  * Need to load gwlmos library before using any of its functions.
 */

public class PlatformHpvmhost
            implements PlatformHpvmhostInf {

    /** Return the only instance of this platform's hpvmhost.
      */
    public static synchronized PlatformHpvmhost getInstance( ) {
        if (instance == null) {
            instance = new PlatformHpvmhost( );
        }
        return instance;
    }

    /** Constructor.

      * Private permits only a single instantiation.
      */
    private PlatformHpvmhost( ) { }

    /** See if hpvmhost operations is supported.
     *  @return true if hpvmhost is supported.
     */

    public boolean isSupported( ) { return hpvmInstalled; }

    /** See if hpvmhost operations is set up.
     *
     * @return true if the hpvmhost initializer is evoked successfully.
     */
    public boolean isAvailable( ) {
        if (!isSupported( )) {
            return false;
        }

        // Serialize initialization on the class lock.
        Class myClass = PlatformHpvmhost.hostClassCache;
        // The class lookup is cached in hostClassCache; this check and store are not locked.
        if (myClass == null) {
            Class hClass = classForName("com.hp.gwlm.platform.hpux.PlatformHpvmhost");
            PlatformHpvmhost.hostClassCache = hClass;
            myClass = hClass;
        }
        // This monitor is the PlatformHpvmhost class object, the same one the static synchronized
        // getInstance uses, so the two never run at once.
        synchronized (myClass) {
            try {
                // initialize runs again on every call while hpvm is installed, so the result
                // reflects the latest attempt rather than the one made at class load.
                initialize();
                PlatformHpvmhost.hpvmInitialized = true;
            }
            catch (PlatformException e) {
                PlatformHpvmhost.hpvmInitialized = false;
                Log.warning(e.getLocalizedMessage( ));
            }
        }

        return hpvmInitialized;
    }

    public String discoverName( )
        throws PlatformException{
        return PlatformOs.getInstance( ).discoverHostname( );
    }

    public String discoverNativeId( )
    throws PlatformException {
    	// Delegate to OS:
    	return PlatformOs.getInstance( ).discoverNativeId( );
    }

    public void discoverCpu(long[] cpuIds, long[] cpuSpeeds, long[] cpuTypes)
    throws PlatformException {
		PlatformOs.getInstance( ).discoverCpu(cpuIds, cpuSpeeds, cpuTypes);
    }

    /**
      * Discover host static, dynamic configuration data.
      * (HP guests and vm host).
      *
      * @param guestNames Out Parameter. The guest names.
      * @param guestNativeIds Out Parameter. The guest native ids.
      * @param cpuArray Out Parameter. The CPU discovery data.
      * @param memArray Out Parameter. The memory discovery data.
      * @param storageArray Out Parameter. The storage discovery data.
      * @param networkArray Out Parameter. The network discovery data.
      * @param stateArray Out Parameter. The soft partition state data.
      * @return total number of VM-guests discovered.
      */
    public native int discover(Object[] guestNames,
                               Object[] guestNativeIds,
                               Object[] cpuArray,
                               Object[] memArray,
                               Object[] storageArray,
                               Object[] networkArray,
                               Object[] stateArray)
                               throws PlatformException;

    public String acquireExternalManagerLock(int[] externalMgrToken)
    throws PlatformException {
        // AgentGlobals entries 0, 1 and 2 are read as the agent name, IP address and port, all as
        // Strings.
        String agentName = (String) AgentGlobals.get(0);
        String ipaddr = (String) AgentGlobals.get(1);
        String port = (String) AgentGlobals.get(2);
        String hostname;
        try {
            hostname = java.net.InetAddress.getByName(ipaddr).getHostName();
        } catch (Exception e) {
            // Any lookup failure falls back to the raw address, so the lock request still goes
            // out.
            hostname = ipaddr;
        }
        String portURL = "http://"+ hostname +":"+ port;

        return acquireExternalManagerLock(externalMgrToken,
                agentName, hostname , portURL);
    }

    private native String acquireExternalManagerLock(int[] externalMgrToken,
        String agentName, String agentHostname , String agentPortURL)
        throws PlatformException;

    public native void releaseExternalManagerLock(int externalMgrToken)
    throws PlatformException;

    public native long getSchedulerMode( )
	    throws PlatformException;

	public native void setSchedulerMode(long mode)
	    throws PlatformException;

    private static native void initialize( ) throws PlatformException;

    private static PlatformHpvmhost instance;
    /**
     * These fields are declared before the static blocks, so their false initializers run first
     * and do not undo what the blocks set.
     */
    private static boolean hpvmInstalled = false;
    private static boolean hpvmInitialized = false;

	/** Return Class for name.
	  * @param name The class name.
	  * @return The class found.
	  * @throws NoClassDefFoundError. Cause exception is ClassNotFound.
	  */

    static Class classForName(String name) {
        try {
             return Class.forName(name);
        }
        catch (ClassNotFoundException th) {
            NoClassDefFoundError err = new NoClassDefFoundError( );
            err.initCause(th);
            throw err;
        }
    }

    /** Cached class object used as the lock in isAvailable.
      */
    static Class hostClassCache;

    static { System.loadLibrary("gwlmos"); }
    static { try {
                 // A missing hpvm library throws UnsatisfiedLinkError here. That leaves
                 // hpvmInstalled false, so isSupported is false, and the failure is logged at info
                 // level only.
                 System.loadLibrary("hpvm");
                 hpvmInstalled = true;
                 // Runs only after both libraries are loaded. If it throws, hpvm counts as
                 // installed but not initialized, and isAvailable tries again later.
                 initialize( );
                 hpvmInitialized = true;
             }
             catch (UnsatisfiedLinkError e) {
                 Log.info(e.getLocalizedMessage( ));
             }
             catch (PlatformException e) {
                Log.warning(e.getLocalizedMessage( ));
             }
            }
}
