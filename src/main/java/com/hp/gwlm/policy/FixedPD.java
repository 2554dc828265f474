package com.hp.gwlm.policy;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;

/**
 * A fixed-size workload is the simplest kind of workload -- one that does not
 * need any controller.  The size of a fixed workload does not change.
 * 
 */
class FixedPD extends PolicyDescriptor {

    static final Integer DEFAULT_PRIORITY = new Integer(0);
    static final BasicResource DEFAULT_WEIGHT = new BasicResource(0.0, 0.0);

    private static final long serialVersionUID = -4241662542179196082L;

    /**
     * Constructs a new fixed-size policy descriptor
     * 
     * @param name
     *            The name of the policy descriptor
     * @param type
     *            The type of the policy descriptor. Must be one of the strings
     *            returned by the listTypes function
     * @param fixed
     *            the size of this workload
     */
    FixedPD(String name, String type, BasicResource fixed) {
        this.name = name;
        this.type = type;
        // Min, owned, max and target all refer to the single fixed object, so every getter reports
        // the same size. Validate checks the size through getTarget.
        this.minimum = fixed;
        this.owned = fixed;
        this.maximum = fixed;
        this.target = fixed;
        // Validate requires a fixed PD's priority to be exactly 0.
        this.priority = DEFAULT_PRIORITY;
        this.weight = DEFAULT_WEIGHT;
    }

    /**
     * Owned equals the fixed size, so any of the equal fields would do.
     */
    public BasicResource getFixed() {
        return this.owned;
    }

    public String getTargetDataLabel() {
        return "Target Size";
    }

    public String getReadingDataLabel() {
        return "Measured Size";
    }

    public String getTargetAxisLabel() {
        return "# CPUs";
    }

}
