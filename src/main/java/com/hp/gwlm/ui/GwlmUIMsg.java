/*
 * Builds HTML message fragments for the GWLM UI by wrapping text in span elements whose CSS class
 * marks its severity. An instance collects entries in one buffer through appendError,
 * appendWarning and appendBR, and getMessage returns them all; GwlmUIException(GwlmUIMsg) uses
 * that text. The static getHTMLMessage methods build a single span and keep no state.
 */
package com.hp.gwlm.ui;

import com.hp.mx.html.core.MxHtmlUtil;

/**
 * Defines the error/exception strings and formats for GWLM UI
 */
public class GwlmUIMsg {

    //
    // Message types that may be passed to getHTMLMessage(String, String).
    //
    public static final String UI_ERROR = "Error";
    public static final String UI_WARNING = "Warning";
    public static final String UI_INFO = "Info";
    public static final String UI_PROMPT = "Prompt";


  private static final String ERROR_CLASS = "<span class='error-display-style'>";
  private static final String WARNING_CLASS = "<span class='warning-display-style'>";
  private static final String INFO_CLASS = "<span class='info-display-style'>";
  private static final String PROMPT_CLASS = "<span class='prompt-display-style'>";
  private static final String CLASS_END = "</span>";


  private StringBuffer htmlStr;

  /**
   * Calls the no-argument constructor first so htmlStr exists before appendError writes to it.
   */
  public GwlmUIMsg(String str) {
    this();
    appendError(str);
  }

  public GwlmUIMsg() {
    htmlStr = new StringBuffer();
  }

  public String getMessage() {
    return htmlStr.toString();
  }
  
  
  /**
   * The text is passed through MxHtmlUtil.encodeHtmlEntities before wrapping, so characters such
   * as < show as text rather than markup.
   */
  public void appendError(String str) { 
    htmlStr = htmlStr.append(ERROR_CLASS);
    htmlStr = htmlStr.append(MxHtmlUtil.encodeHtmlEntities(str));
    htmlStr = htmlStr.append(CLASS_END);
  }

  public void appendWarning(String str) {
    htmlStr = htmlStr.append(WARNING_CLASS);
    htmlStr = htmlStr.append(MxHtmlUtil.encodeHtmlEntities(str));
    htmlStr = htmlStr.append(CLASS_END);
  }

  public void appendBR() {
    htmlStr = htmlStr.append("<BR></BR>");
  }

  public static String getHTMLMessage(Exception e) {
     if ( e instanceof GwlmUIException ) {
        return e.getMessage();
     }
     return new StringBuffer().append(ERROR_CLASS).append(UiUtils.getMessage(e)).append(CLASS_END).toString(); 
  }

  public static String getHTMLMessage(String msg) {
    return new StringBuffer().append(ERROR_CLASS).append(msg).append(CLASS_END).toString();
  }

    /**
     * The span is picked by exact, case-sensitive match against the UI_ constants; any other type
     * falls back to the error class, and a null type throws NullPointerException. For example,
     * ("Saved", "Info") yields <span class='info-display-style'>Saved</span>.
     */
    public static String getHTMLMessage(String msg, String type) {
        String theClass = ERROR_CLASS;
        if (type.equals(UI_WARNING)) {
            theClass = WARNING_CLASS;
        } else if (type.equals(UI_INFO)) {
            theClass = INFO_CLASS;
        } else if (type.equals(UI_PROMPT)) {
            theClass = PROMPT_CLASS;
        }

        return new StringBuffer().append(theClass).append(msg).append(CLASS_END).toString();
    }
}
