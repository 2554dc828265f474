package com.hp.gwlm.util;

/**
 * LogThrottle keeps log files manageable when the same error repeats many
 * times in a row.  It operates with 4 configuration values.
 * <p>
 * The first (sequentialErrorsSquelch) is the number of sequential errors
 * that are logged at full visibility before the throttle is engaged.  Once
 * engaged, error details are only logged at a quiet level.
 * <p>
 * The second (sequentialErrorsRepeat1) is the error count at which a
 * reminder that the throttle is still engaged is issued.
 * <p>
 * The third (sequentialErrorsRepeatX) causes a reminder to be issued every
 * time the error count is a multiple of it.
 * <p>
 * The fourth (maxSilence) is the number of milliseconds since the last loud
 * message after which a reminder is issued for the next error.
 * <p>
 * When a cycle passes without an error, the end of the suppression is
 * announced and the count is reset.
 */
public class LogThrottle {
    /**
     * All counters start at 0. timeLastMsg starts at 0, so the first cycle counts as overdue.
     */
    private int sequentialErrors;
    private int sequentialErrorsSquelch;
    private int sequentialErrorsRepeat1;
    private int sequentialErrorsRepeatX;
    private long maxSilence;
    private LogThrottleMsg announce;

    private long timeLastMsg;
    private boolean squelched;
    private boolean errored;
    private boolean overdue;

    public LogThrottle(
        int baseRepeat,
        int repeat1, // first reminder that the throttle is still engaged
        int repeatX, //i.e., every mod x
        long maxSilence,
        LogThrottleMsg announce) {
        this.sequentialErrorsSquelch = baseRepeat;
        this.sequentialErrorsRepeat1 = repeat1;
        this.sequentialErrorsRepeatX = repeatX;
        this.maxSilence = maxSilence;
        this.announce = announce;
    } // end constructor

    /**
     * open() and close() bracket one cycle, and at most one error is counted per cycle.
     */
    public void open() {
        errored = false;
        // The overdue flag is fixed for the whole cycle at open.
        overdue = (System.currentTimeMillis() - timeLastMsg) > maxSilence;
    } // end open()

    public void close() {
        // A cycle with no error ends any suppression and resets the count.
        if (!errored) {
            if (squelched) {
                logNormal(announce.msgSuppressEnd(sequentialErrors));
            }
            sequentialErrors = 0;
            squelched = false;
        }
    } // end close()

    public void error(String detail) {
        // Later errors in the same cycle are only logged, at the current visibility.
        if (!errored) {
            sequentialErrors++;
            errored = true;
            if (squelched) {
                // repeatX must be nonzero, or the modulo throws ArithmeticException. Example with
                // squelch 3, repeat1 10, repeatX 100: errors 1 to 3 are loud, 4 announces
                // suppression, and reminders follow at 10, 100, 200 and so on, or on an overdue
                // cycle.
                if ((sequentialErrors % sequentialErrorsRepeatX == 0) ||
                    (sequentialErrors == sequentialErrorsRepeat1) ||
                    overdue) {
                    logLoud(announce.msgSuppressStill(sequentialErrors));
                }
            } else if (sequentialErrors > sequentialErrorsSquelch) {
                // Suppression begins on error number squelch + 1.
                logLoud(announce.msgSuppressBegin(sequentialErrors));
                squelched = true;
            }
        }

        if (squelched) {
            logQuiet(detail);
        } else {
            logLoud(detail);
        }
    } // end error()

    private void logQuiet(String msg) {
        if (msg != null) {
            Log.fine(msg);
        }
    }

    private void logNormal(String msg) {
        if (msg != null) {
            Log.info(msg);
        }
    }

    private void logLoud(String msg) {
        if (msg != null) {
            Log.severe(msg);
        }
        // Any loud call restarts the silence timer, even one with a null message.
        timeLastMsg = System.currentTimeMillis();
    }
}
