package com.hp.gwlm.ui;

import com.hp.mx.html.core.MxDefaultTag;
import com.hp.mx.html.core.MxTag;

/**
 * This class contains utilities for GWLM UI-related processing in MX.
 */
public class MxUtils {

    /**
     * Creates a new instance of <code>MxTag</code> of type
     * <code>MxDefaultTag</code> that is right-aligned, bold
     * and displays HTML-style text.
     */
    public static MxTag makeMxTag(String tagName) {
        // Each call returns a new tag, so callers may change its attributes without affecting
        // others.
        MxTag retval = new MxDefaultTag(tagName);

        retval.setAttr("align", "right");
        retval.setAttr("bold", "true");
        retval.setAttr("html", "true");
        
        return retval;
    }

}
