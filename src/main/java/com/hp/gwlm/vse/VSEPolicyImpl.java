/*
 * Adapts a PolicyDescriptor to VSEPolicy. ID, name and description are read from the descriptor on
 * each call, and the edit, delete and property URLs append the descriptor's ID as the
 * vseSelectedPolicy parameter.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.PolicyDescriptor;

class VSEPolicyImpl implements VSEPolicy {

    private PolicyDescriptor pd;


    VSEPolicyImpl(PolicyDescriptor pd) {
        this.pd = pd;
    }


    /**
     * This path already carries a query string, so further parameters are appended with '&'.
     */
    static final String URL_EDIT = "/gwlm/configure/policies/editPolicy.jsp?command=edit";

    static final String URL_DELETE = "/gwlm/configure/policies/deletePolicy.jsp";

    static final String URL_VIEW = "/gwlm/configure/policies/editPolicy.jsp?command=edit";


    public long getID() {
        return pd.getID();
    }

    public String getName() {
        return pd.getName();
    }

    public String getDescription() {
        return pd.getDescription();
    }

    /**
     * Policies expose no SRD pages; both SRD getters throw UnsupportedOperationException.
     */
    public String[] getSRDPageURL() {
        throw new UnsupportedOperationException("Unsupported Operation");
    }

    public String getPrimarySRDPageURL() {
        throw new UnsupportedOperationException("Unsupported Operation");
    }

    /**
     * For policy ID 42 this yields
     * /gwlm/configure/policies/editPolicy.jsp?command=edit&vseSelectedPolicy=42.
     */
    public String getEditPageURL() {
        return URL_EDIT + "&vseSelectedPolicy=" + pd.getID();
    }

    /**
     * The delete path has no query string of its own, so the parameter follows '?', e.g.
     * deletePolicy.jsp?vseSelectedPolicy=42.
     */
    public String getDeletePageURL() {
        return URL_DELETE + "?" + "vseSelectedPolicy=" + pd.getID();
    }

    public String getPropertyPageURL() {
        return URL_VIEW + "&vseSelectedPolicy=" + pd.getID();
    }
}
