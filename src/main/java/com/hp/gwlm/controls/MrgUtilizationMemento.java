package com.hp.gwlm.controls;

/**
 * Utilization memento for MRG compartments. It keeps the absolute used and
 * available memory values instead of tick counts.
 */
class MrgUtilizationMemento extends UtilizationMemento {
    private long usedMemory;

    private long availableMemory;

    /**
     * Stores the used and the available memory.
     *
     * @param usedTicks
     *            one element array holding the used memory
     * @param totalMemory
     *            one element array holding the available memory
     * @throws IllegalArgumentException
     *             if the arrays don't have exactly one element
     */
    MrgUtilizationMemento(final long[] usedTicks, final long[] totalMemory)
    throws IllegalArgumentException {
        super(usedTicks, totalMemory);
        // The superclass constructor rejects unequal lengths first. This check adds the
        // one-element rule.
        if (usedTicks.length != 1 || totalMemory.length != 1) {
            throw new IllegalArgumentException(
                    "MrgUtilizationMemento ctor expects 1 element arrays"); //$NON-NLS-1$
        }

        usedMemory = usedTicks[0];
        availableMemory = totalMemory[0];
    }

    /**
     * Returns the used memory, as it is an absolute value.
     *
     * @param old
     *            only checked for null
     * @return the useful utilization
     */
    @Override
    double diffUseful(final UtilizationMemento old) {
        // The earlier sample's values are ignored. With usedMemory 512 this returns 512 for any
        // non-null old, and 0 for null.
        return (old == null) ? 0.0 : usedMemory;
    }

    /**
     * Returns the available memory, as it is an absolute value.
     *
     * @param old
     *            only checked for null
     * @return the total utilization
     */
    @Override
    double diffTotal(final UtilizationMemento old) {
        // Also absolute. A null old still yields 0, so a first sample with nothing before it
        // reports nothing.
        return (old == null) ? 0.0 : availableMemory;
    }

}
