/*
 * A utilization snapshot for a single resource slot that also records the guest's CPU size.
 * Differences are taken against an earlier snapshot, and the total-tick difference is scaled by
 * that earlier snapshot's size.
 */
package com.hp.gwlm.controls;

//============================================================================
class HpvmUtilizationMemento
extends UtilizationMemento
{
    private double vsize;

    HpvmUtilizationMemento (long[] usefulTicks, long[] totalTicks, double vsize)
    {
        super (usefulTicks, totalTicks);

        // Only index 0 of the tick arrays is read by the diff methods.
        assert maxresources == 1;

        this.vsize = vsize;
    }

    /*virtual*/
    double diffUseful (UtilizationMemento memento)
    {
        // Without an earlier snapshot there is nothing to compare, so the result is 0.0.
        if (memento == null)
        {
            return 0.0;
        }

        assert memento instanceof HpvmUtilizationMemento;

        HpvmUtilizationMemento hpvmUtilizationMemento =
            (HpvmUtilizationMemento) memento;

        return this.usefulTicks[0] - hpvmUtilizationMemento.usefulTicks[0];
    }

    /*virtual*/
    double diffTotal (UtilizationMemento memento)
    {
        if (memento == null)
        {
            return 0.0;
        }

        assert memento instanceof HpvmUtilizationMemento;

        HpvmUtilizationMemento hpvmUtilizationMemento =
            (HpvmUtilizationMemento) memento;

        // For example, if total ticks rose from 100 to 300 and the earlier size was 2.0, the
        // result is 200 * 2.0 = 400.0; the useful-tick difference is not scaled.
        return (this.totalTicks[0] - hpvmUtilizationMemento.totalTicks[0]) *
            hpvmUtilizationMemento.vsize;
    }
}
