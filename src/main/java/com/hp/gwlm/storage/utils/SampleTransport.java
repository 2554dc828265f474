package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.util.Utils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;

/**
 * Lightweight class used to hold a sample.
 * This way it can be used in Lists and other collections.
 */
public class SampleTransport implements Serializable {

  private long wkid;
  private long rdid;
  private long cdid;
  private long pdid;
  /**
   * Serializing a sample also requires DateRange and BasicResource to be serializable.
   */
  private DateRange date;

  private BasicResource ent;
  private BasicResource utl;
  private BasicResource size;
  private BasicResource target;
  private BasicResource reading;
  private BasicResource request;

  /* This is the id for serialization,
   * NOT the same as the id field in other table objects.
   */
  private static final long serialVersionUID = 9126060896538510335L;

  /**
   * Constructor.
   */
  public SampleTransport(long wkid, long rdid, long cdid, long pdid, DateRange date,
		                 BasicResource ent, BasicResource utl,
                         BasicResource size, BasicResource target,
                         BasicResource reading, BasicResource request) {

    this.wkid = wkid;
    this.rdid = rdid;
    this.cdid = cdid;
    this.pdid = pdid;
    this.date = date;

    this.ent  = ent;
    this.utl  = utl;
    this.size = size;
    this.target = target;
    this.reading = reading;
    this.request = request;
  }

  public long getWkldID() {
    return wkid;
  }

  public long getRDID() {
    return rdid;
  }

  public long getCDID() {
    return cdid;
  }

  public long getPDID() {
    return pdid;
  }

  public DateRange getDateRange() {
    return date;
  }

  public BasicResource getEntitlement(){
    return ent;
  }

  public BasicResource getUtilization(){
    return utl;
  }

  public BasicResource getSize(){
    return size;
  }

  public BasicResource getTarget(){
    return target;
  }

  public BasicResource getReading(){
    return reading;
  }

  public BasicResource getRequest(){
    return request;
  }

  /**
   * Hash on the workload id only.
   */
  public int hashCode() {
    // Hashes on wkid only, which equals also compares, so equal samples always hash alike. All
    // samples of one workload share a bucket.
    return Utils.hashLong(wkid);
  }

  /**
   * Compares all ids, the date range and all resource values.
   */
  public boolean equals(Object o) {
    if (o instanceof SampleTransport) {
      SampleTransport t = (SampleTransport) o;

      // Every field of this object must be non-null, since each equals call is made on this side.
      if (wkid==t.getWkldID() &&
    	  rdid==t.getRDID() &&
    	  cdid==t.getCDID() &&
    	  pdid==t.getPDID() &&
    	  date.equals(t.getDateRange()) &&
    	  ent.equals(t.getEntitlement()) &&
    	  utl.equals(t.getUtilization()) &&
     	  size.equals(t.getSize()) &&
    	  target.equals(t.getTarget()) &&
     	  reading.equals(t.getReading()) &&
     	  request.equals(t.getRequest()) ) {

        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Print out a version of the sample transport. (omits the actual values)
   */
  public String toString() {
	  NumberFormat nf = NumberFormat.getInstance();
      nf.setGroupingUsed(false);
      // Pads each id to at least three digits without grouping, e.g. 7 prints as "007" and 12345
      // as "12345".
      nf.setMinimumIntegerDigits(3);

	  StringBuffer s = new StringBuffer();
	  // Ids are printed in the order wkid, pdid, rdid, cdid, which differs from the constructor
	  // order.
	  s.append("["+nf.format(wkid));
	  s.append(" "+nf.format(pdid));
	  s.append(" "+nf.format(rdid));
	  s.append(" "+nf.format(cdid)+"]");
      s.append(" "+date);
      return s.toString();
  }

  /**
   * Helper: convert a list to an array.
   */
  public static SampleTransport[] toArray(List list) {
	  // Every element must be a SampleTransport, or toArray throws ArrayStoreException. An empty
	  // list gives an empty array.
	  return (SampleTransport[]) list.toArray(new SampleTransport[0]);
  }

}
