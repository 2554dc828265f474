package com.hp.gwlm.controls;

/**
 * Represent hardware utilization at a point in time. Used to compute total
 * and busy times over specific point intervals.
 *
 */
class UtilizationMemento {
    /**
     * One entry per resource. Both arrays always have length maxresources.
     */
    protected long[] usefulTicks;
    protected long[] totalTicks;
    protected int maxresources;

    /**
     * Initializes internal arrays to the same state they are in the arguments.
     *
     * @param usedTicks
     *            the useful ticks per resource
     * @param totalTicks
     *            the total ticks per resource
     * @throws IllegalArgumentException
     *             if arrays are of different size
     */
    UtilizationMemento(final long[] usedTicks, final long[] totalTicks)
    throws IllegalArgumentException {
        if (usedTicks.length != totalTicks.length) {
            throw new IllegalArgumentException("mismatched array lengths"); //$NON-NLS-1$
        }

        maxresources = usedTicks.length;

        this.usefulTicks = new long[maxresources];
        this.totalTicks = new long[maxresources];

        // Copies the input, so later writes to the caller's arrays do not alter this sample.
        System.arraycopy(usedTicks, 0, this.usefulTicks, 0, maxresources);
        System.arraycopy(totalTicks, 0, this.totalTicks, 0, maxresources);
    }

    /**
     * Computes the difference between this memento's useful usage and that
     * of the supplied memento.
     *
     * @param old
     *            the earlier memento (its contents don't change)
     * @return this.usefulTicks - old.usefulTicks
     */
    double diffUseful(final UtilizationMemento old) {
        // With no earlier sample there is no interval, so the difference is 0.
        if (old == null) {
            return 0;
        }

        // Checked only with assertions enabled. Without them, a shorter old array throws
        // ArrayIndexOutOfBoundsException in the loop.
        assert (old.maxresources == maxresources);
        double total = 0;
        for (int i = 0; i < maxresources; i++) {
            // A resource counts only when both samples are non-zero. New {10, 0, 30} against old
            // {4, 5, 20} gives 6 + 10 = 16.
            if (usefulTicks[i] != 0 && old.usefulTicks[i] != 0) {
                // entries reported as zero are skipped
                total += usefulTicks[i] - old.usefulTicks[i];
            }
        }

        return total;
    }

    /**
     * Computes the difference in the total as measured by this and the
     * supplied memento.
     *
     * @param old
     *            the earlier memento (its contents are not changed)
     * @return a double describing this.totalTicks - old.totalTicks
     */
    double diffTotal(final UtilizationMemento old) {
        if (old == null) {
            return 0;
        }

        // The same length rule as diffUseful applies here.
        assert (old.maxresources == maxresources);
        double total = 0;

        for (int i = 0; i < maxresources; i++) {
            // Same skip rule: totals {100, 0} against {60, 40} give 40.
            if (totalTicks[i] != 0 && old.totalTicks[i] != 0) {
                // entries reported as zero are skipped
                total += totalTicks[i] - old.totalTicks[i];
            }
        }

        return total;
    }

}
