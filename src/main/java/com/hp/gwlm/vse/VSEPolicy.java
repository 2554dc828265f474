package com.hp.gwlm.vse;

public interface VSEPolicy extends VSEActions {

    /**
     * In VSEPolicyImpl this ID fills the vseSelectedPolicy parameter of the page URLs.
     */
    public long getID();

    /**
     * Get the name of the policy.
     *
     * @return The given name of the policy.
     */
    public String getName();

    /**
     * Get the comments about this policy.
     *
     * @return The comments about the policy.
     */
    public String getDescription();


}
