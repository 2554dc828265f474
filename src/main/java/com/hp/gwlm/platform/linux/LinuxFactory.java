/*
 * Maps a platform name to the object that serves it on Linux. Names backed by a local singleton
 * return that class's getInstance(); the other names get an UnsupportedProxy built from the name
 * and an interface class, which is loaded by reflection on first use and cached in a static field.
 */
package com.hp.gwlm.platform.linux;

import com.hp.gwlm.platform.UnsupportedProxy;

public class LinuxFactory {

	// Interface classes for the unsupported proxies
    static Class platformFssInfClass;
    static Class platformMrgInfClass;
    static Class platformVparInfClass;
    static Class platformNparInfClass;
    static Class platformHpvmhostInfClass;
    static Class platformHpvmInfClass;

    public static Object create (String platformName) {

		Object obj = null;

		// There should be one case for all Platform objects
		// that can be supported.
		// Most of these cases call UnsupportedProxy.create(...)

		// To add a new Unsupported Proxy:
		// 1. Add a static Class variable to LinuxFactory
		// 2. Add a new case to this static method following the above models

		if (platformName.equals("LTU")) {
			obj = PlatformLTU.getInstance();

		} else if (platformName.equals("Fss")) {
		    // On the first "Fss" request the ternary loads the class and stores it in the field;
		    // later calls skip classForName and pass the cached value.
		    obj = UnsupportedProxy.create(
		        platformName,
		        platformFssInfClass == null
			    ? (platformFssInfClass = classForName("com.hp.gwlm.platform.PlatformFssInf"))
			    : platformFssInfClass);

		} else if (platformName.equals("Pset")) {
			obj = PlatformPset.getInstance();

		} else if (platformName.equals("Os")) {
			obj = PlatformOs.getInstance();

		} else if (platformName.equals("DR")) {
			obj = PlatformDR.getInstance();

		} else if (platformName.equals("Mrg")) {
		    obj = UnsupportedProxy.create(
		        platformName,
		        platformMrgInfClass == null
			    ? (platformMrgInfClass = classForName("com.hp.gwlm.platform.PlatformMrgInf"))
			    : platformMrgInfClass);

		} else if (platformName.equals("Complex")) {
			obj = PlatformComplex.getInstance();

		} else if (platformName.equals("Npar")) {
		    obj = UnsupportedProxy.create(
		        platformName,
		        platformNparInfClass == null
			    ? (platformNparInfClass = classForName("com.hp.gwlm.platform.PlatformNparInf"))
			    : platformNparInfClass);
		
		} else if (platformName.equals("Vpar")) {
		    obj = UnsupportedProxy.create(
		        platformName,
		        platformVparInfClass == null
			    ? (platformVparInfClass = classForName("com.hp.gwlm.platform.PlatformVparInf"))
			    : platformVparInfClass);
			
		} else if (platformName.equals("Hpvmhost")) {
		    obj = UnsupportedProxy.create(
		        platformName,
		        platformHpvmhostInfClass == null
			    ? (platformHpvmhostInfClass = classForName("com.hp.gwlm.platform.PlatformHpvmhostInf"))
			    : platformHpvmhostInfClass);

		} else if (platformName.equals("Hpvm")) {
		    obj = UnsupportedProxy.create(
		        platformName,
		        platformHpvmInfClass == null
			    ? (platformHpvmInfClass = classForName("com.hp.gwlm.platform.PlatformHpvmInf"))
			    : platformHpvmInfClass);
		}
		// Matching uses case-sensitive equals, so an unknown or differently cased name such as
		// "ltu" leaves obj null; a null platformName throws NullPointerException at the first
		// equals.
		return obj;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked error that keeps the
            // cause, so create needs no throws clause; the cast is needed because initCause
            // returns Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
