/*
 * Shared Unix behaviour. The host name is the canonical name of the local address and also serves
 * as the native id. Several lookups are native, and process ids map to and from decimal strings.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class UnixOs {
    public String discoverHostname() throws PlatformException {
        String hostName = null;
        try {
            // An UnknownHostException is wrapped in a PlatformException that keeps it as the
            // cause.
            hostName = InetAddress.getLocalHost().getCanonicalHostName();
        } catch( UnknownHostException unknownHostEx ) {
            throw new PlatformException(
                MessageKey.UNKNOWN_LOCAL_HOSTNAME, null, unknownHostEx );
        }
        return hostName;
    }

    public String discoverNativeId() throws PlatformException {
        return discoverHostname();
    }

    public native boolean fnmatch( String pattern, String string, int flags );
    public native void getKey( String key, char[] arg )
        throws PlatformException;
    public native long getUid( String value )
        throws PlatformException;
    public native String getUserShell()
        throws PlatformException;

    /**
     * Non-numeric input throws NumberFormatException. renderProcessId is the inverse, so 1234 and
     * "1234" map to each other.
     */
    public long parseProcessId( String id ) {
        return Long.parseLong( id );
    }

    public String renderProcessId( long id ) {
        return Long.toString( id );
    }
}
