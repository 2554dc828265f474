/*
 * Holds an interval between two dates that the constructor refuses to build when stop is before
 * start. Membership includes both ends, length is in milliseconds, and equality compares both
 * ends.
 */
package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.Date;

public class DateRange implements Serializable {

    private Date start = null;
    private Date stop = null;

    private static final long serialVersionUID = -1422747464264658127L;

    /**
     * Equal start and stop are allowed and give a zero-length range; a null stop throws
     * NullPointerException here.
     */
    public DateRange(Date start, Date stop) throws IllegalArgumentException {
	    if(stop.before(start)) {
	        throw new IllegalArgumentException("Invalid date range.");
	    }

	    this.start = start;
	    this.stop = stop;
	}
	public DateRange(long start, long stop) {
	    this(new Date(start), new Date(stop));
	}

	public Date getStartDate() {
	    return start;
	}
	public void setStartDate(Date start) {
	    this.start = start;
	}

	public Date getStopDate() {
	    return stop;
	}
	public void setStopDate(Date stop) {
	    this.stop = stop;
	}

	public boolean inRange(Date date) {
	    // Both ends are inclusive: for a range of 1000 to 2000 ms, the dates 1000 and 2000 are in
	    // range but 2001 is not.
	    if((date.equals(start) || date.after(start)) &&
			(date.equals(stop) || date.before(stop))) {
	        return true;
	    }

	    return false;
	}

	public long length() {
	    return stop.getTime() - start.getTime();
	}
	public int hashCode() {
	    // Matches equals by hashing both ends; weighting stop usually gives swapped ends different
	    // hashes.
	    return start.hashCode() + 1123*stop.hashCode();
	}
	public boolean equals(Object obj) {
	    if(obj instanceof DateRange) {
	        DateRange dateRange = (DateRange)obj;

			if(start.equals(dateRange.getStartDate()) &&
				stop.equals(dateRange.getStopDate())) {
				return true;
			}
		}

		return false;
	}
	public String toString() {
		return "["+start+", "+stop+"]";
	}
}
