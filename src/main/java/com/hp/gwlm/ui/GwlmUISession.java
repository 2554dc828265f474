package com.hp.gwlm.ui;

/**
 * This class keeps data which may need to be stored
 * in the user session.  
 *
 * For example, it keeps the last exception that occurred
 * so that its message text may be displayed.
 */
public class GwlmUISession {

    //----------------------------------------------------------------------
    // Data members
    //----------------------------------------------------------------------

    //
    // The last exception that was thrown by action
    // code
    //
    private Throwable exception = null;

    //
    // The following data members keep data about what
    // information is currently being displayed on the
    // View Summary page.  If they're in a default
    // state, then that means that we're not displaying any
    // information.
    //
    private long srdid = -1;
    /**
     * A value of -1 in each id and a null link mean nothing is displayed; clearViewSummaryContext
     * restores exactly these values.
     */
    private long wkldid = -1;
    private long policyid = -1;
    private String link = null;


    //----------------------------------------------------------------------
    // Exception methods
    //----------------------------------------------------------------------

    /**
     * Sets the last exception thrown.
     */
    public void setException(Throwable e) {
        // Only one exception is kept. A later call replaces the earlier one, and it stays until
        // clearException is called.
        exception = e;
    }


    /**
     * Clears the last exception thrown.
     */
    public void clearException() {
        exception = null;
    }    


    /**
     * Gets the last exception thrown.
     */
    public Throwable getException() {
        return exception;
    }


    //----------------------------------------------------------------------
    // View Workload Summary methods
    //----------------------------------------------------------------------


    /**
     * Sets the current viewSummary information
     * such as SRD ID of the information that's being
     * viewed, the ID of the workload, etc.
     *
     * @param inSRDid SRD UID owning the workload on the page being viewed.
     * @param inWkldID Workload UID that the page is displaying.
     * @param inPolicyID Policy UID currently in place.
     * @param inLink URL of the page that this summary page was opened from.
     */
    public void setViewSummaryContext(long inSRDid, long inWkldID, 
                                      long inPolicyID, String inLink) {
        srdid = inSRDid;
        wkldid = inWkldID;
        policyid = inPolicyID;
        // A null inLink throws NullPointerException here, after the three ids have already been
        // set.
        link = new String(inLink);
    }


    /**
     * Clears the current viewSummary information
     * such as SRD ID of the information that's being
     * viewed, the ID of the workload, etc.
     */
    public void clearViewSummaryContext() {
        // These are the same values as the field defaults, which the getters document as meaning
        // nothing is displayed.
        srdid = -1;
        wkldid = -1;
        policyid = -1;
        link = null;
    }



    /**
     * Returns the SRD UID of the data that's being
     * viewed in the View Summary page.  If no
     * information is being displayed, -1 is returned.
     *
     * @return ID of the SRD that's being viewed.
     */
    public long getViewSummarySRDContext() {
        return srdid;
    }


    /**
     * Returns the workload UID of the data that's being
     * viewed in the View Summary page.  If no
     * information is being displayed, -1 is returned.
     *
     * @return ID of the workload that's being viewed.
     */
     public long getViewSummaryWkldContext() {
         return wkldid;
     } 



    /**
     * Returns the policy UID of the data that's being
     * viewed in the View Summary page.  If no
     * information is being displayed, -1 is returned.
     *
     * @return ID of the policy that's being viewed.
     */
     public long getViewSummaryPolicyContext() {
         return policyid;
     } 


    /**
     * Returns the 'parent' link of the data that's being
     * viewed in the View Summary page.  If no
     * information is being displayed, null is returned.
     *
     * @return URL of the page the summary was opened from.
     */
     public String getViewSummaryLinkContext() {
         return link;
     } 

 

}
