/*
 * Static entry point that hands out one object per platform type. Each accessor passes its type
 * name to a single shared CachingPlatformFactory and casts the result to the matching interface.
 * Because that factory caches by name, repeated calls for a type return the same object, which is
 * created on the first call.
 */
package com.hp.gwlm.platform;

// The class Platform provides access to the platform specific implementations.
// If the operating system is not recognized, an UnsupportedOperationException
// is thrown.
public class Platform {
    /**
     * Each name is the cache key for its object and is matched with equals by HpuxFactory, so two
     * constants must never share a value.
     */
    public static final String LTU = "LTU";
    public static final String FSS = "Fss";
    public static final String PSET = "Pset";
    public static final String OS = "Os";
    public static final String DR = "DR";
    public static final String MRG = "Mrg";
    public static final String COMPLEX = "Complex";
    public static final String NPAR = "Npar";
    public static final String VPAR = "Vpar";
    public static final String HPVMHOST = "Hpvmhost";
    public static final String HPVM = "Hpvm";
    
    /**
     * Private so the class is used only through its static accessors.
     */
    private Platform() {
    }

    /**
     * Shared by every accessor, so the choice between operating system and simulator is made on
     * each type's first request and then kept by the cache.
     */
    private static CachingPlatformFactory factory = new CachingPlatformFactory();
    
    /**
     * If the created object does not implement the interface, the cast throws ClassCastException.
     */
    public static final PlatformOsInf os() {
      return (PlatformOsInf) factory.create( OS );
    }

    public static final PlatformLTUInf ltu() {
      return (PlatformLTUInf) factory.create( LTU );
    }

    public static final PlatformFssInf fss() {
      return (PlatformFssInf) factory.create( FSS );
    }

    public static final PlatformPsetInf pset() {
      return (PlatformPsetInf) factory.create( PSET );
    }

    public static final PlatformDRInf dr() {
      return (PlatformDRInf) factory.create( DR );
    }

    public static final PlatformMrgInf mrg() {
        return (PlatformMrgInf) factory.create( MRG );
    }

    public static final PlatformComplexInf complex() {
        return (PlatformComplexInf) factory.create( COMPLEX );
    }

    public static final PlatformNparInf npar() {
        return (PlatformNparInf) factory.create( NPAR );
    }

    public static final PlatformVparInf vpar() {
        return (PlatformVparInf) factory.create( VPAR );
    }

    public static final PlatformHpvmhostInf hpvmhost() {
        return (PlatformHpvmhostInf) factory.create( HPVMHOST );
    }

    public static final PlatformHpvmInf hpvm() {
        return (PlatformHpvmInf) factory.create( HPVM );
    }
}
