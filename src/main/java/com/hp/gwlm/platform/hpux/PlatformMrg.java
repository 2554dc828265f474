package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformMrgInf;
import com.hp.gwlm.util.Utils;

/**
  * HP-UX specific MRG functionality.
  * Need to load gwlmos library before using any of its functions.
 */
public class PlatformMrg
        implements PlatformMrgInf {

    /** Return the only instance of this platform's MRG.  */
    public static synchronized PlatformMrg getInstance( ) {
        // Lazily creates the single instance. isSupported simply reports isAvailable, meaning MRG
        // is enabled.
        if (instance == null) {
            instance = new PlatformMrg( );
        }
        return instance;
    }

    /** Constructor.

      * Private permits only a single instantiation.
      */
    private PlatformMrg( ) { }

    /** See if MRG is supported.
     *  @return true if MRG is supported.
      * @see PlatformMrg#isAvailable
     */

    public boolean isSupported( ) { return isAvailable( ); }

    /** See if MRG is currently available.

     * @return true if MRG is enabled
     *
     */

    native boolean isAvailable( );

    // @see com.hp.gwlm.platform.PlatformMrgInf#exists(long)
    public native boolean exists(long memGroup);

    /** Enable memory resource groups.
      * @see com.hp.gwlm.platform.PlatformMrgInf#enable( )
      */
    public native void enable( );

    /** Disable memory resource groups.
      * @see com.hp.gwlm.platform.PlatformMrgInf#disable( )
      */
    public native void disable( );

    /**
     * @see com.hp.gwlm.platform.PlatformMrgInf#create(long, long)
     */
    public native void create(long memGroup, long size)
            throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformMrgInf#destruct(long)
     */
    public native void destruct(long memGroup)
            throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformMrgInf#computeUtilization(long, long[], long[])
     */
    public native void computeUtilization(long memGroup, long[] rawUtil, long[] capacity)
            throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformMrgInf#computeSize(long)
     */
    public native long computeSize(long memGroup)
            throws PlatformException;

    /** Obtain the number of elements of the rawUtil & capacity arrays
      * needed for computeUtilization( ).
      *
      * @return the number of elements needed.
      * See: computeUtilization(long, long[], long[])
      * @see com.hp.gwlm.platform.PlatformMrgInf#getUtilizationSize
      */
    public int getUtilizationSize( )
           throws PlatformException { return 1; }

    /**
     * @see com.hp.gwlm.platform.PlatformMrgInf#discoverFirst( )
     */
    public native long discoverFirst( ) throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformMrgInf#discoverNext(long)
     */
    public native long discoverNext(long memGroup)
            throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformMrgInf#discoverMem(long, long[], long[], long[])
     */
    public native void discoverMem(long memGroup, long[] min, long[] max,
            long[] attr)
            throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformMrgInf#adopt(long, long)
     */
    public native void adopt(long pid, long memGroup)
            throws PlatformException, NoSuchProcessPlatformException;

	/** Set the discovery limit, read from the agent property DISCO_PROP.
	 */
	static native void setDiscoveryLimit(long limit);

    private static PlatformMrg instance;
    static {
    	// Must come before setDiscoveryLimit below, which is native.
    	System.loadLibrary("gwlmos");

    	// Put this whole bit in a try block, so that a bad property
    	// value does not fail class initialization.
    	try {
		  	// DISCO_PROP is declared further down, but as a constant string it already has its
		  	// value here.
		  	String limit = Utils.getGwlmProperty("agent", PlatformMrg.DISCO_PROP);
		  	// With the property unset, the native default limit is kept.
		  	if (limit != null) {
		  		// For example, a value of "512" sets a limit of 512. A non-numeric value throws
		  		// NumberFormatException, which is ignored, but an Error such as
		  		// UnsatisfiedLinkError is not caught and fails class initialization.
		  		setDiscoveryLimit((new Long(limit)).longValue( ));
			}
	 	}
	 	catch (Exception e) { // Ignored: the default discovery limit is kept.
	 	}
	 }
    private static final String DISCO_PROP = "com.hp.gwlm.platform.mrglimit";
}
