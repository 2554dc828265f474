package com.hp.gwlm.policy;

import com.hp.gwlm.common.BasicResource;

class UtilizationPD extends BaseUtilizationPD {

    /**
     * Used to signify that the UtilizationPD should use the resource utilization
     * data
     */
    static final String DEFAULT_INPUT = "*Resource Utilization*";

    private static final long serialVersionUID = 5904786518498147583L;

    /*
     * This constructor is for name, type, & defaults only...
     * 
     * target is the default target, owned=min
     */
    UtilizationPD(String name, String type) {
        this.name = name;
        this.type = type;
        // Minimum is not set in this constructor, so owned takes minimum's inherited initial
        // value.
        this.owned = minimum;
        this.target = DEFAULT_TARGET;
        this.dataInput = DEFAULT_INPUT;

    }

    /**
     * This constructor takes a name, type and target and has defaults for
     * the other properties
     */
    UtilizationPD(String name, String type, BasicResource target) {
        this.name = name;
        this.type = type;
        this.owned = minimum;
        this.dataInput = DEFAULT_INPUT;

        // The target is taken as given. Validate rejects CPU targets above 100 and negative
        // targets.
        this.target = target;
        
    }

    /*
     * takes all fields of the PD except owned (set to min) and the data input
     */
    UtilizationPD(String name, String type, Integer priority,
            BasicResource min, BasicResource max, BasicResource weight, BasicResource target,
            BasicResource convergenceRate) {
        this.name = name;
        this.type = type;
        this.priority = priority;
        this.minimum = min;
        // Utilization PDs always own exactly their minimum.
        this.owned = min;
        this.maximum = max;
        this.weight = weight;
        this.target = target;
        this.convergenceRate = convergenceRate;
        this.dataInput = DEFAULT_INPUT;

    }
}
