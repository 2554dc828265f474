package com.hp.gwlm.node;

import java.io.Serializable;

/**
 * Version of a gWLM agent (major.minor.revision), as returned by
 * NodeMgr.getVersion(). Versions are ordered, so that a minimum
 * agent version can be checked, and print as e.g. 02.00.00.
 */
public class Version implements Comparable, Serializable {

    private final int major;
    private final int minor;
    private final int revision;

    private static final long serialVersionUID = -3390263813706427421L;

    /**
     * The version of the agent running in this JVM.
     */
    public Version() {
        // Copies the numbers of NodeMgr.CURRENT_VERSION.
        this(NodeMgr.CURRENT_VERSION.major,
             NodeMgr.CURRENT_VERSION.minor,
             NodeMgr.CURRENT_VERSION.revision);
    }

    public Version(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    /**
     * Orders by major, then minor, then revision, so 2.1.9 sorts before 2.2.0. Anything but a
     * Version throws ClassCastException.
     */
    public int compareTo(Object o) {
        Version v = (Version) o;
        if (major != v.major) {
            return major < v.major ? -1 : 1;
        }
        if (minor != v.minor) {
            return minor < v.minor ? -1 : 1;
        }
        if (revision != v.revision) {
            return revision < v.revision ? -1 : 1;
        }
        return 0;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Version)) {
            return false;
        }
        // Two versions are equal exactly when compareTo gives 0.
        return compareTo(o) == 0;
    }

    public int hashCode() {
        // Equal versions hash alike; 2.1.3 gives (2*100+1)*100+3 = 20103.
        return (major * 100 + minor) * 100 + revision;
    }

    public String toString() {
        return twoDigits(major) + "." + twoDigits(minor) + "."
            + twoDigits(revision);
    }

    private static String twoDigits(int n) {
        // Pads 0 to 9 to two digits, so 5 gives "05"; 12 and -1 stay as they are.
        return (n >= 0 && n < 10) ? "0" + n : String.valueOf(n);
    }
}
