package com.hp.gwlm.node;

import com.hp.gwlm.platform.Platform;

import java.io.Serializable;

/**
 * Class that represents an identity token for a process. Parsing and rendering
 * of the identifier are done by the platform.
 */
public class ProcessID implements Serializable {
    private final long idLong;

    /**
     * Parsing and toString rendering are done by the platform. Only the long value is stored.
     */
    public ProcessID(String pid) {
        idLong = Platform.os().parseProcessId(pid);
    }

    public ProcessID(long pid) {
        idLong = pid;
    }

    public long getPid() {
        return idLong;
    }

    public String toString() {
        return Platform.os().renderProcessId(idLong);
    }
}
