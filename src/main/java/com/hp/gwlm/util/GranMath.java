/*
 * Binds one granularity and passes it to GwlmMath.cvt; add and subtract round each operand to
 * whole granularity units before combining, then convert the unit count back.
 */
package com.hp.gwlm.util;

public class GranMath {
    private final double granularity;

    public GranMath(double granularity) {
        this.granularity = granularity;
    }

    public long toLong(double percent) {
        return GwlmMath.cvt(percent, granularity);
    }

    public double toDouble(long longValue) {
        return GwlmMath.cvt(longValue, granularity);
    }

    public double add(double augend, double addend) {
        // With granularity 0.5, add(1.2, 0.2) rounds 2.4 to 2 and 0.4 to 0, so the result is 2
        // units, or 1.0.
        return GwlmMath.cvt(GwlmMath.cvt(augend, granularity) + GwlmMath.cvt(addend, granularity), granularity);
    }

    public double subtract(double minuend, double subtrahend) {
        return GwlmMath.cvt(GwlmMath.cvt(minuend, granularity) - GwlmMath.cvt(subtrahend, granularity), granularity);
    }
}
