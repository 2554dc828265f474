package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.DiscoveredFssGroup;
import com.hp.gwlm.platform.PlatformFssInf;

import java.util.Collection;
import java.util.LinkedList;

/**
 * isSupported is true only when FSS is present and this is not an available HPVM host. The gwlmos
 * load sits at the end of the class but still runs at class initialization, before any native
 * call. getUtilizationSize is 1, so utilization arrays passed in need one element.
 */
public class PlatformFss
   implements PlatformFssInf {

   public static synchronized PlatformFss getInstance( ) {
      if (instance == null) {
         instance = new PlatformFss( );
      }
      return instance;
   }

   /** Constructor private so that only getInstance( ) can call it
     */
    private PlatformFss( ) { }


    /** See if FSS is supported.
      * @see #isAvailable()
      */
    public boolean isSupported( ) {
    	// return true if Fss present AND this is not an available HPVM host.
    	return isAvailable( ) && (!PlatformHpvmhost.getInstance( ).isAvailable( ));
    }

    /** See if FSS is currently available.
      * @return true if FSS is available.
      */
    native boolean isAvailable( );

    /**
     * @see com.hp.gwlm.platform.PlatformFssInf#exists(long)
     */
    public native boolean exists(long fssGroup);

    /**
     * @see com.hp.gwlm.platform.PlatformFssInf#create(long, long)
     */
    public native void create(long fssGroup, long share)
            throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformFssInf#destruct(long, long)
     */
    public native void destruct(long fssGroup, long parent)
            throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformFssInf#computeUtilization(long, long[], long[])
     */
    public native void computeUtilization(long fssGroup, long[] rawUtil, long[] capacity)
            throws PlatformException;

    /** Returns the number of elements in the rawUtil and capacity arrays.
     * @see #computeUtilization(long, long[], long[])
     */
    public int getUtilizationSize( ) { return 1; }

    /**
     * @see com.hp.gwlm.platform.PlatformFssInf#computeSize(long)
     */
    public native long computeSize(long fssGroup)
            throws PlatformException;

    /** Resize a scheduler.
      * @param fssGroup The group to be resized.
      * @param size fss-pshares for the group.
      */
    public native void resize(long fssGroup, long size)
                                                 throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformFssInf#discover( )
     */
    public synchronized Collection discover( )
            throws PlatformException {
        // Discover scheduler groups
        Object[] outGroups = new Object[1];
        Object[] outSize = new Object[1];
        Object[] outUtil = new Object[1];
        Object[] outResv = new Object[1];
        // Each out array has one slot, and the native code stores a long[] in slot 0. The four
        // arrays are then read in parallel by index.
        long count = discoverGroups(outGroups, outSize,
                                    outUtil, outResv);
        long[] groups = (long[]) outGroups[0];
        long[] size = (long[]) outSize[0];
        long[] util = (long[]) outUtil[0];
        long[] resv = (long[]) outResv[0];

        // Consistency check
        assert count == groups.length;
        // These asserts run only with assertions enabled; otherwise the loop below relies on
        // groups.length alone.
        assert count == size.length;
        assert count == util.length;
        assert count == resv.length;

        // Build return collection
        Collection ret = new LinkedList( );
        for (int i = 0; i < groups.length; i++) {
            // Entry i of each of the four arrays describes the same group.
            ret.add(new DiscoveredFssGroup(groups[i], size[i], util[i], resv[i]));
        }

        // Each call builds a new list, which is empty when no groups are found.
        return ret;
    }

    /** Return the total of all schedulers.
      *
      * @return The total, in fss-pshares.
      * @see com.hp.gwlm.platform.PlatformFssInf#computeTotal( )
      */
    public native long computeTotal( )
            throws PlatformException;

    /** Enable FSS.
      * @see com.hp.gwlm.platform.PlatformFssInf#enableScheduler( )
      */
    public native void enableScheduler( )
            throws PlatformException;

    /** Disable FSS
      * @see com.hp.gwlm.platform.PlatformFssInf#disableScheduler( )
      */
    public native void disableScheduler( )
            throws PlatformException;

    /**
     * @see com.hp.gwlm.platform.PlatformFssInf#adopt(long, long)
     */
    public native void adopt(long pid, long fssGroup)
            throws PlatformException, NoSuchProcessPlatformException;

    /* @see com.hp.gwlm.platform.PlatformFssInf#getFssCpus( )
     */
    public native long getFssCpus( ) throws PlatformException;

    /**
     * Discover all FSS groups
     *
     * @param groupIds Out parameter, array of FSS group IDs
     * @param entitlements Out parameter, array of total FSS group entitlement
     * @param rawUtils Out parameter, array of raw utilization of FSS groups
     * @param reservations Out parameter, array of FSS group reservations
     * @return number of groups discovered
     */
    private native long discoverGroups(Object[] groupIds,
                                       Object[] entitlements,
                                       Object[] rawUtils,
                                       Object[] reservations);

    private static PlatformFss instance;

    static { System.loadLibrary("gwlmos"); }
}
