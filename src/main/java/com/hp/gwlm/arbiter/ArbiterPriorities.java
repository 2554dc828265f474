package com.hp.gwlm.arbiter;

import java.util.Comparator;

/**
 *
 * Priorities used by Arbiter, these represent when and from what
 * layer requests are being made.
 * Numeric ArbiterPriorities that have special meenings

 * UserDefined ArbiterPriorities {1,...,32767} are multiplied by
 *  USER_PRIORITY_MULTIPLIER to get the internal priority
 *
 */
public class ArbiterPriorities {
    /**
     * This priority is used to walk a requestMap from higher priorities first
     */
    static final Comparator HIGHEST_PRIORITY = new Comparator(){
            // Plain ascending Integer order: the smaller number is the higher priority, so
            // Integer.MIN_VALUE comes first and Integer.MAX_VALUE last. A key that is not an
            // Integer throws ClassCastException.
            public int compare( Object o1, Object o2 ){
                Integer i1 = (Integer) o1;
                // <0 when o1 has higher priority than o2
                return ((Comparable) i1).compareTo( o2 );
            }
        };

    // BEGIN::  User defined ArbiterPriorities, 0-32767
    /**
     * Lowest user defined priority value
     */
    public static final int MIN_USER_PRIORITY = 0;

    /**
     * Highest user defined priority value
     */
    public static final int MAX_USER_PRIORITY = 32767;

    /** User priorities are multiplied by this value ( MAX_USER_PRIORITY + 1 ) */
    private static final int USER_PRIORITY_MULTIPLIER = MAX_USER_PRIORITY + 1;
    // END:: Used to convert from  user ArbiterPriorities
    // ======================================================================

    // BEGIN:: Numeric constants that have meaning
    /**
     * The highest possible priority
     */
    static final int MAXIMUM_PRIORITY = Integer.MIN_VALUE;

    /**
     * When containers define their minimum size, it is reserved
     * How this is implemented depends on the interior node type
     */
    static final int CONTAINER_MIN_SIZE_PRIORITY = Integer.MIN_VALUE;

    /**
     * TiCAPs do not reserve their minimum size, they just get it
     */
    static final int TICAP_MIN_SIZE_PRIORITY = Integer.MIN_VALUE + 1;

    /**
     * Restrict allocation based on fixed property
     */
    static final int POLICY_FIXED_SIZE_PRIORITY = Integer.MIN_VALUE + 2;

    /**
     * Provide allocation up to min property
     */
    static final int POLICY_MIN_SIZE_PRIORITY = Integer.MIN_VALUE + 3;

    /**
     * TICAPS are allowed to increase above their owned value
     */
    static final int TICAP_POLICY_MIN_PRIORITY = Integer.MIN_VALUE + 4;

    /**
     * PolicyDescriptor owned values
     */
    static final int POLICY_OWN_REQ_PRIORITY = Integer.MIN_VALUE + 5;

    /**
     * TiCAPs should recover their owned values
     * ( unless the client actively lowers them and requests returns order )
     */
    static final int TICAP_OWNED_PRIORITY = Integer.MIN_VALUE + 6;

    /**
     * TICAPs borrow offered values up to their current values
     */
    public static final int TICAP_BORROW_PRIORITY = Integer.MAX_VALUE - 3;

    /**
     *  Excess values above what has been owned are given.
     */
    static final int EXCESS_TO_OWNED_PRIORITY = Integer.MAX_VALUE - 2;

    /**
     * PolicyDescriptor max values
     */
    static final int POLICY_MAX_SIZE_PRIORITY = Integer.MAX_VALUE - 1;

    /**
     * Divide remaining resources across containers based on weights
     */
    static final int DISTRIBUTE_EXCESS_PRIORITY = Integer.MAX_VALUE;

    /**
     * This priority is used to find the least deserving, we than give to a more deserving request
     */
    static final int MINIMUM_PRIORITY = Integer.MAX_VALUE;
    // END:: Meaninfull Numeric constants
    // ======================================================================

    /**
     * Convert a user defined priority to our internal representation
     */
    static final int convertPriority( int priority ){
        int converted = priority;
        // Only 1 to 32767 are scaled; 0, negatives and larger values pass unchanged. Example: 1
        // becomes 32768 and 32767 becomes 1,073,709,056, which still fits an int and lies between
        // the reserved low and high constants, so a larger user number means a lower priority.
        if( priority > MIN_USER_PRIORITY &&
            priority <= MAX_USER_PRIORITY )
        {
            converted = priority * USER_PRIORITY_MULTIPLIER;
        }
        return converted;
    }
    /**
     * Same as convertPriority( int ) but with convenient Integers
     */
    static final Integer convertPriority( Integer i ){
        // A null Integer throws NullPointerException when it is unboxed.
        return new Integer( convertPriority( i.intValue() ) );
    }
}
