package com.hp.gwlm.events;

import java.io.Serializable;

/**
 * An event of gWLM, sent by the agents and the CMS through the
 * <code>EventDispatcher</code> to the CMS and on to HP SIM. It holds the
 * event key (one of the <code>EventStore.EV_*</code> names), the severity
 * set from the event settings when it is sent, and the XML lines that HP
 * SIM shows as the event's extended data.
 */
public class GwlmEvent implements Serializable {

    /**
     * A fixed serialVersionUID keeps events readable between agent and CMS as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** Event key, e.g. EventStore.EV_CPU_ADDED */
    private String type;

    /** Severity of the event, e.g. "MINOR" */
    private String severity;

    /** Extended data for HP SIM */
    private String[] extendedData;

    /**
     * Creates an event of the given type with its extended data.
     */
    public GwlmEvent(String type, String[] extendedData) {
        this.type = type;
        this.extendedData = extendedData;
    }

    public String getType() {
        return type;
    }

    public String getSeverity() {
        return severity;
    }

    /**
     * The constructor leaves severity null; it is set here when the event is sent.
     */
    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String[] getExtendedData() {
        return extendedData;
    }
}
