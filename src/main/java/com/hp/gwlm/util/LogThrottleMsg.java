package com.hp.gwlm.util;

/**
 * This interface supplies the messages that
 * com.hp.gwlm.util.LogThrottle writes.
 */
public interface LogThrottleMsg {
    /**
     * This method returns messages indicating that the log writing has been
     * suppressed beginning at the provided count.
     * @see com.hp.gwlm.util.LogThrottle
     */
    public String msgSuppressBegin(int count);

    /**
     * This method returns messages indicating that the log writing has proceeded
     * unbroken while suppressed beginning at the provided count of suppression.
     * @see com.hp.gwlm.util.LogThrottle
     */
    public String msgSuppressStill(int count);

    /**
     * This method returns messages indicating that the log writing which was
     * suppressed through the provided count has been restored.
     * @see com.hp.gwlm.util.LogThrottle
     */
    public String msgSuppressEnd(int count);
}
