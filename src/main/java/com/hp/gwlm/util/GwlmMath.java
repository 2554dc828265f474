package com.hp.gwlm.util;

public class GwlmMath {
    /**
     * If a percentage value will be converted to a long, one of the operands
     * must be converted to and then back from a long. Since the result will
     * always be a double, the safest scheme is to convert both the operands to
     * a long before doing any operations involving addition or subtraction.
     * So convert the operands to a long, perform the operations, then convert
     * back to a percentage double.
     * @param percent a double in percent (not a fraction).
     * @return a long value that corresponds to the rounded percent.
     * @throws IllegalArgumentException
     */
    public static long cvt(double percent, double gran) throws IllegalArgumentException {
        // Returns whole granularity units, with Math.round rounding halves up. Example: 7.5 with
        // gran 0.5 gives 15, and 0.2 with gran 0.5 gives round(0.4) = 0.
        long returnValue;
        // Zero maps to 0 before the granularity is checked, so 0 never becomes Long.MAX_VALUE.
        if (percent == 0) {
            returnValue = 0;
        } else if (gran <= 0) {
            // A non-positive granularity is not usable, so cap to max.
            returnValue = Long.MAX_VALUE;
        } else {
            // round to whole units
            returnValue = Math.round(percent / gran);
        } // else general case
        return returnValue;
    } // end cvt(double, double)

    public static double cvt(long percent, double gran) throws IllegalArgumentException {
        double returnValue;
        if (percent == 0) {
            returnValue = 0;
        } else if (gran <= 0) {
            // Unlike cvt(double, double), a non-positive granularity gives 0 here rather than a
            // maximum.
            returnValue = 0;
        } else if (gran <= 1) {
            // The granularity is scaled to an integer before multiplying. Example: gran 0.05 gives
            // mult 100 and scaledGran 5, so 37 units is 5 * 37 = 185, and 185 / 100 = 1.85.
            double mult = Math.pow(10, digitsToTheRight(gran)); // number of digits to the right of the decimal point
            long scaledGran = (long)(gran * mult);
            returnValue = scaledGran * percent; // this multiplication might still overflow
            returnValue = returnValue / mult;
        } else {
            returnValue = percent * gran;
        }
        return returnValue;
    } // end cvt(long, double)

    /**
     * Counts the decimal digits to the right of the decimal point.
     */
    static int digitsToTheRight(double num) {
        int digits = 0;
        long left = (long) num;
        // Multiplies by 10 until the value has no fractional part. Example: 0.25 becomes 2.5, then
        // 25, giving 2.
        while (num != left) {
            digits++;
            num = num * 10;
            left = (long) num;
        }
        return digits;
    } // end digitsToTheRight()
}
