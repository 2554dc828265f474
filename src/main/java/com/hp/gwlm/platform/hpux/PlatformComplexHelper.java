package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Complex specific functionality utility class for HPUX.
 * Other common utility methods are contained in the util classes
 */
class PlatformComplexHelper {

    /** Default count for complex name retries on error */
    static final int DFLT_RETRY_COUNT = 3;
    /** Default wait time between complex name retries on error, ms*/
    static final int DFLT_RETRY_WAIT = 1000;

    public PlatformComplexHelper( ) {
        // parstatusPath and platformDataHelper are static, so each constructor call replaces them
        // for every helper instance.
        parstatusPath = "/usr/sbin/parstatus";
        platformDataHelper = PlatformData.getInstance( );
    }

    /** Constructor provided for JUnit testing.
      */
    public PlatformComplexHelper(String ps, PlatformDataInf data) {
        parstatusPath = ps;
        platformDataHelper = data;
    }

    /**
    * Retrieve complex native id of complex containing this agent
    * @return String of the complex native id
    * @throws PlatformException If there is an error getting the complex name
    */
    String getMyComplexNativeId( ) throws PlatformException {
        // The id is recomputed while it was built from a serial and the name is still unknown. A
        // later successful parstatus run then adds the name to the id.
        if (this.cachedComplexNativeId == null ||
                (nativeIdDependsUponName && this.cachedComplexName == null)) {
            cachedComplexNativeId = getComplexNativeId( );
        }
        return this.cachedComplexNativeId;
    }

    /**
    * Retrieve name of complex containing this agent. If parstatus cannot be
    * run after the retries, discovery continues with an empty string for
    * the complex name and the name is looked up again on the next call.
    * @return String of the complex name, "" if no complex or no complex name
    * @throws PlatformException If the parstatus output cannot be parsed
    */
    String getMyComplexName( ) throws PlatformException {
        if (cachedComplexName == null) {
            // A "" result, when parstatus is not installed, is cached and never looked up again. A
            // null result, when parstatus failed every time, is not cached, so the next call
            // retries.
            cachedComplexName = getComplexName(DFLT_RETRY_COUNT,
                                               DFLT_RETRY_WAIT);
        }
        return cachedComplexName == null ? "" : cachedComplexName;
    }

    /** Get the name of the complex containing this system.
      *
      * @param retryCount Number of retries when parstatus fails.
      * @param retryWaitInMs Wait between retries, in ms.
      * @return The name if there is one. If parstatus is not present, a
      * zero-length string is returned. If we fail to run parstatus to
      * determine the complex name, null is returned.
      * @throws PlatformException If the parstatus output cannot be parsed
      */
    String getComplexName(int retryCount, int retryWaitInMs) throws PlatformException {
        Matcher m = null;
        String output = null;
        String name = "";

        String[] cmd = new String[2];
        cmd [0] = parstatusPath;
        cmd [1] = "-X";
        // Retries count beyond the first run. With 3 retries and 1000 ms waits, parstatus runs up
        // to 4 times with about 3 s of sleeping.
        int retries = retryCount;

        while (true) {
            try {
                // Try to run parstatus -X utility
                output = Util.runCmd(cmd);
                m = CMPLX_NAME_PATTERN.matcher(output);
            } catch (NoSuchCommandPlatformException e) {
                // Caught before the PlatformException handler so a missing parstatus returns "" at
                // once instead of being retried.
                return name;
            } catch (PlatformException e) {
                Log.fine(e.getLocalizedMessage( ));
                if (retries > 0) {
                    try {
                        Thread.sleep(retryWaitInMs);
                    } catch (InterruptedException e2) {
                        // no-op
                    }
                    --retries;
                } else {
                    return null;
                }
                continue;
            }

            // Successfully ran parstatus -X utility: get complex name
            if (m.find( )) {
                name = m.group(1);
                break;
            }
            Log.finest(output);
            throw new PlatformException(
                        MessageKey.PARSTATUS_PARSE_OUTPUT, new Object[] { "complex name" } );
        }
        return name;
    }

    private String getComplexNativeId( )
        throws PlatformException {
        String serial;
        String id;
        try {
            serial = platformDataHelper.getMachineSerial( );
        } catch (PlatformException e) {
            serial = "";
        }
        // Serials shorter than 4 characters fall back to the model identifier, which does not
        // depend on the complex name.
        if (serial.length( ) < 4) {
            id = platformDataHelper.getMachineIdent( );
            nativeIdDependsUponName = false;
        } else {
            String name = getMyComplexName( );
            nativeIdDependsUponName = true;
            if (name.length( ) > 0) {
                // Spaces in the name become underscores: name "blue rack" with serial "ABCD1234"
                // gives "blue_rack_ABCD1234".
                id = (new StringBuffer(name.replace(' ', '_')))
                            .append("_")
                            .append(serial)
                            .toString( );
            } else {
                // With no complex name the serial alone is the id.
                id = serial;
            }
        }
        return id;
    }

    /**
     * Pattern for getting complex name from parstatus -X.
     */
    private static final Pattern CMPLX_NAME_PATTERN = Pattern.compile(
            "^\\s*Complex Name\\s*: (.*)$", Pattern.MULTILINE);

    /**
     * Pathname of parstatus, set by the constructors.
     */
    private static String parstatusPath;

    private String cachedComplexNativeId = null;
    private String cachedComplexName = null;
    private boolean nativeIdDependsUponName = false;
    private static PlatformDataInf platformDataHelper;
}
