/*
 * Declares the page-URL getters that both VSE policies and workloads implement.
 */
package com.hp.gwlm.vse;

public interface VSEActions {

    public String[] getSRDPageURL();

    public String getPrimarySRDPageURL();

    public String getEditPageURL();

    public String getDeletePageURL();

    public String getPropertyPageURL();
}
