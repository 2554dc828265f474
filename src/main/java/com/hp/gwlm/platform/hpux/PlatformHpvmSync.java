package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.platform.PlatformHpvmInf;

/**
  * Proxy class to perform thread synchronization for hpvm.
  * Every call on the returned instance is serialized through a
  * MutexWrapper around PlatformHpvm.
  */

public class PlatformHpvmSync{


    /** Return the only instance of the interface.
      */

    public static synchronized PlatformHpvmInf getInstance( ) {
        if (instance == null) {
            Class iClass = PlatformHpvmSync.platformHpvmInfClass;
            if (iClass == null) {
                // The interface Class is looked up once and cached in the package-visible
                // platformHpvmInfClass.
                Class myClass = classForName("com.hp.gwlm.platform.PlatformHpvmInf");
                PlatformHpvmSync.platformHpvmInfClass = myClass;
                iClass = myClass;
            }
            // One proxy wraps the one PlatformHpvm, so every call through it shares a single lock.
            instance = (PlatformHpvmInf)
                MutexWrapper.create(iClass, PlatformHpvm.getInstance( ) );
        }
        return instance;
    }

    /** Constructor.
     *  Never called by user.
     */

    private PlatformHpvmSync( ) { }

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
            // Turns the checked lookup failure into an Error, keeping the original exception as
            // the cause.
            NoClassDefFoundError err = new NoClassDefFoundError( );
            err.initCause(th);
            throw err;
        }
    }

    private static PlatformHpvmInf instance;
    static Class platformHpvmInfClass;
}
