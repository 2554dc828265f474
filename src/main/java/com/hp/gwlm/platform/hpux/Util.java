package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.ProcUtil;

// Package private class that contains various utility functions
// for use in the hpux package.
class Util {

    /**
     * Returns null for a null or empty array. Null elements add nothing but still get a delimiter,
     * and a null delim concatenates. E.g. {"a", null, "c"} with " " gives "a  c".
     */
    static String stringJoin(String[] arr, String delim) {
        if (arr == null || arr.length == 0) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        if (arr[0] != null) {
            buf.append(arr[0]);
        }

        for (int i = 1; i < arr.length; i++) {
            if (delim != null) {
                buf.append(delim);
            }

            if (arr[i] != null) {
                buf.append(arr[i]);
            }
        }

        return buf.toString();
    }

    // Executes the given system command (command and several arguments).
    // Returns the result as a string. Throws PlatformException on error.
    static String runCmd(String[] cmdAndArgs)
        throws NoSuchCommandPlatformException, PlatformException {
        ProcUtil p = new ProcUtil(cmdAndArgs);
        int[] status = new int[1];
        String ret = p.run(status);
        // A null result from run means the command was not found; it is reported with only the
        // command name.
        if (ret == null) {
            throw new NoSuchCommandPlatformException(cmdAndArgs[0]);
        }
        // The exit status goes with the failure so callers can tell the exit codes apart.
        if (status[0] != 0) {
            throw new PlatformException(
                MessageKey.PLATFORM_COMMAND_FAILED,
                new Object[] {Util.stringJoin(cmdAndArgs, " "), p.getStderr()},
                status[0]);
        }
        return ret;
    }

    // The name of the shared library file, e.g., "libgwlmos.sl".
    // Specific utility function are in this library.
    static final String SHLIB_NAME = "gwlmos";

    // The name of the HPVMAPI library file, e.g., "libhpvm.sl".
    static final String HPVMLIB_NAME = "hpvm";
}
