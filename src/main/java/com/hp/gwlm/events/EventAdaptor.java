package com.hp.gwlm.events;

/**
 * Implemented by HPSIMadaptor; EventHandler forwards each delivered event to one of these.
 */
public interface EventAdaptor {
    /**
     * Delivers a GWLM event for processing.
     */
    void deliver(GwlmEvent event);
}
