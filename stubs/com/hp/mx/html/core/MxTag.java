/*
 * Stand-in for HP Systems Insight Manager's class com.hp.mx.html.core.MxTag.
 * This is not HP's code: HP SIM is a host program that is not available, so
 * this plain stand-in offers only what gWLM's UI calls.
 */
package com.hp.mx.html.core;

/**
 * A piece of text to be shown in an HP SIM web page, with display
 * attributes (for instance "align", "bold", "html").  Its toString()
 * gives the HTML text of the tag.
 */
public interface MxTag {

    /**
     * Sets a display attribute of the tag.
     *
     * @param name  the attribute name
     * @param value the attribute value
     */
    void setAttr(String name, String value);
}
