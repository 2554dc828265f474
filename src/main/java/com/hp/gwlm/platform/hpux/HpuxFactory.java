/*
 * Maps a type name to the singleton of its HP-UX implementation by comparing it against each
 * Platform constant in turn. A name that matches none yields null.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Log;

public class HpuxFactory {
    public static Object create( String plat_string ) {
        if( plat_string.equals( Platform.LTU ) ) {
            return PlatformLTU.getInstance();
        }

        if( plat_string.equals( Platform.FSS ) ) {
            return PlatformFss.getInstance();
        }

        if( plat_string.equals( Platform.PSET ) ) {
            return PlatformPset.getInstance();
        }

        if( plat_string.equals( Platform.OS ) ) {
            return PlatformOs.getInstance();
        }

        if( plat_string.equals( Platform.DR ) ) {
            return PlatformDR.getInstance();
        }

        if( plat_string.equals( Platform.MRG ) ) {
            return PlatformMrg.getInstance();
        }

        if( plat_string.equals( Platform.COMPLEX ) ) {
            return PlatformComplex.getInstance();
        }

        if( plat_string.equals( Platform.NPAR ) ) {
            return PlatformNpar.getInstance();
        }

        if( plat_string.equals( Platform.VPAR ) ) {
            return PlatformVpar.getInstance();
        }

        if( plat_string.equals( Platform.HPVMHOST ) ) {
            return PlatformHpvmhost.getInstance();
        }

        // The Hpvm type has two implementations. The synchronized one is chosen when
        // HpvmSyncJniProperty reports on; its DEFAULT constant is true. Otherwise the plain one is
        // chosen and a fine log entry is written. When reached through Platform, whose factory
        // caches the first result, the property is read only on the first hpvm() call.
        if( plat_string.equals( Platform.HPVM ) ) {
            if (new HpvmSyncJniProperty().getValue()) {
                return PlatformHpvmSync.getInstance();
            }
            else {
                Log.fine(
                    "PlatformHpvm is not synchronized" );
                return PlatformHpvm.getInstance();
            }
        }

        return null;
    }
}
