/*
 * Holds one simulated process's pid, parent pid, uid, name, key, native id and genid. It is filled
 * either through the full constructor or from the attributes of a <process> XML element, and it
 * exposes only getters.
 */
package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

class SimProcess {

  private long pid;
  private long ppid;
  private long uid;
  private String name;
  private String key;
  private String nativeid;
  private long genid;

  SimProcess() {
    // Default constructor for parsing
  }

  SimProcess(long pid, long ppid, long uid, String name, String key, String nativeid, long genid) {
    this.pid = pid;
    this.ppid = ppid;
    this.uid = uid;
    this.name = name;
    this.key = key;
    this.nativeid = nativeid;
    this.genid = genid;
  }
  
	public long getPid() { return pid; }
	public long getParentPid() { return ppid; }
	public long getUid() { return uid; }
	public String getName() { return name; }
	String getKey() { return key; }
	String getNativeId() { return nativeid; }
	public long getGenId() { return genid; }

	/**
	 * Initializes a process object
	 */
	void parseXML (Element elem) throws SimException {

	  // Long.parseLong(null) throws NumberFormatException, so a missing pid, ppid, uid or genid is
	  // reported as an invalid value. Absent name, key or nativeid attributes are stored as null.
	  // Fields set before a failure keep their new values.
	  try {
		  this.pid = Long.parseLong(elem.getAttributeValue("pid"));
		  this.ppid = Long.parseLong(elem.getAttributeValue("ppid"));
		  this.uid = Long.parseLong(elem.getAttributeValue("uid"));
		  this.name = elem.getAttributeValue("name");
		  this.genid = Long.parseLong(elem.getAttributeValue("genid"));
		  this.key = elem.getAttributeValue("key");
		  this.nativeid = elem.getAttributeValue("nativeid");
	  } catch (NumberFormatException e) {
		  throw new SimException("Invalid value in <process> element.");
	  } catch (NullPointerException e) {
		  throw new SimException("Malformed <process> element.  Missing required attribute.");
	  }
	}

}
