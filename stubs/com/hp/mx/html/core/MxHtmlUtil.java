/*
 * Stand-in for HP Systems Insight Manager's class com.hp.mx.html.core.MxHtmlUtil.
 * This is not HP's code: HP SIM is a host program that is not available, so
 * this plain stand-in offers only what gWLM's UI calls.
 */
package com.hp.mx.html.core;

/**
 * HTML helpers for text shown in HP SIM web pages.
 */
public class MxHtmlUtil {

    private MxHtmlUtil() {
    }

    /**
     * Escapes a text so that it shows as is inside HTML: the markup
     * characters (&amp; &lt; &gt; &quot; ') and the characters outside
     * US-ASCII become character entities.  A null text gives "".
     */
    public static String encodeHtmlEntities(String str) {
        if (str == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    if (c > 0x7e) {
                        int cp = c;
                        if (Character.isHighSurrogate(c) && i + 1 < str.length()
                            && Character.isLowSurrogate(str.charAt(i + 1))) {
                            cp = Character.toCodePoint(c, str.charAt(++i));
                        }
                        sb.append("&#").append(cp).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
