package com.hp.gwlm.ui;

/**
 * Contains global options and constants for the VSE gui.
 */
public class VseOptions
{
    // Base URL path of the VSE gui.
    public static final String URL_BASE = "/vse";

    // The field name for the return URL.
    public static final String RETURN_FIELD = "returnUrlField";
}
