package com.hp.gwlm.policy;

public final class PDTypes {

    /** The OwnBorrow PD constant */
    public static final String OWN_BORROW = "OwnBorrow";

    /** The Fixed PD constant */
    public static final String FIXED = "Fixed";

    /** The Utilization constant */
    public static final String UTILIZATION = "Utilization";

    /**
     * The Custom constant.
     */
    public static final String CUSTOM = "Custom";

    /**
     * Each name plus "PD" must be a class in this package for PDFactory.create(Object[]).
     * listTypes hands out this array itself.
     */
    private static String[] valid = { OWN_BORROW, FIXED,
            UTILIZATION, CUSTOM };

    private PDTypes() {
    }

    static String[] listTypes() {
        return valid;
    }

}
