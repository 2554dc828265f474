/*
 * Stand-in for HP Systems Insight Manager's class com.hp.mx.html.core.MxDefaultTag.
 * This is not HP's code: HP SIM is a host program that is not available, so
 * this plain stand-in offers only what gWLM's UI calls.
 */
package com.hp.mx.html.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain text tag: renders its text as an HTML <code>div</code>.
 * Known attributes:
 * <ul>
 * <li><code>align</code>: the div's alignment (left, right, center)</li>
 * <li><code>bold</code>: "true" puts the text in <code>&lt;b&gt;</code></li>
 * <li><code>html</code>: "true" takes the text as HTML and leaves it as is;
 *     otherwise the text is escaped with MxHtmlUtil.encodeHtmlEntities</li>
 * </ul>
 * Other attributes are written as attributes of the div.
 */
public class MxDefaultTag implements MxTag {

    private String text;
    private Map attrs = new LinkedHashMap();

    public MxDefaultTag(String text) {
        this.text = text;
    }

    public void setAttr(String name, String value) {
        attrs.put(name, value);
    }

    /**
     * Returns the HTML text of the tag.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("<div");
        for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String name = (String) e.getKey();
            if (name.equals("bold") || name.equals("html")) {
                continue;
            }
            sb.append(' ').append(MxHtmlUtil.encodeHtmlEntities(name))
              .append("=\"").append(MxHtmlUtil.encodeHtmlEntities((String) e.getValue()))
              .append('"');
        }
        sb.append('>');

        boolean bold = "true".equalsIgnoreCase((String) attrs.get("bold"));
        boolean html = "true".equalsIgnoreCase((String) attrs.get("html"));
        if (bold) {
            sb.append("<b>");
        }
        sb.append(html ? (text == null ? "" : text) : MxHtmlUtil.encodeHtmlEntities(text));
        if (bold) {
            sb.append("</b>");
        }
        sb.append("</div>");
        return sb.toString();
    }
}
