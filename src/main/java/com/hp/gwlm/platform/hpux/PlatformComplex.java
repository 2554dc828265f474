package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformComplexInf;

/**
 * Complex specific functionality for HP-UX.
 * Need to load gwlmos library before using any of functions.
 */
public class PlatformComplex
        implements PlatformComplexInf {

    static { System.loadLibrary("gwlmos"); }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    static synchronized PlatformComplex getInstance( ) {
        if (instance == null) {
            instance = new PlatformComplex( );
        }
        return instance;
    }

    /** Constructor.
     *
     *  Never called by user.
     */
    private PlatformComplex( ) { }

    /** Setter for internal Helper class to get rid of static layer. */
    public static void setHelper(PlatformComplexHelper putils) {
        // complexUtils is static, so this replaces the helper, along with its cached name and id,
        // for every caller.
        complexUtils = putils;
    }

    /**
     *  @see com.hp.gwlm.platform.PlatformComplexInf#discoverNativeId()
     */
    public String discoverNativeId()
        throws PlatformException {
        return complexUtils.getMyComplexNativeId( );
    }

    /**
     * @return The complex name. "" if we get this failure or are not on a
     *         virtual partition complex; this failure is typically because we
     *         do not have permissions for the parstatus command.
     * @see com.hp.gwlm.platform.PlatformComplexInf#discoverName()
     */
    public String discoverName()
        throws PlatformException {
        return complexUtils.getMyComplexName( );
    }

    private static PlatformComplex instance;
    /**
     * Built during class initialization, after the gwlmos load above, since static initializers
     * run in textual order. Its constructor also calls PlatformData.getInstance().
     */
    private static PlatformComplexHelper complexUtils
                                             = new PlatformComplexHelper( );
}
