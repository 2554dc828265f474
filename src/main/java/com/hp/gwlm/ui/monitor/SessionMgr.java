/*
 * Ends a monitoring session after twenty minutes without a keepAlive call. initiate records the
 * node and data collections and starts the timer, and each keepAlive swaps in a fresh timer. When
 * the timer fires, monitoring stops and the state is cleared, so a later initiate can start over.
 */
package com.hp.gwlm.ui.monitor;

import com.hp.gwlm.cms.DataCollection;
import com.hp.gwlm.repository.NodeMgrCollection;

import java.util.Timer;
import java.util.TimerTask;

public class SessionMgr {

	private static final long TIME_OUT = 20*60*1000;
	private Timer timer = null;
	private Shutoff task = null;
	private NodeMgrCollection nmc = null;
	private DataCollection dc;

	private int numberOfSessions = 0;
	
	class Shutoff extends TimerTask {
		public void run() {
			terminateSession();
		}
	}
   
    public SessionMgr() {
		this.numberOfSessions = 0;
		
	}

	private synchronized void terminateSession() {
		assert this.numberOfSessions > 0;
		assert this.nmc != null;
		
		this.numberOfSessions--;
		this.nmc.stopMonitoring(dc);
		this.timer = null;		
		this.nmc = null;
		this.dc = null;
	}

    public synchronized void initiate(NodeMgrCollection nmc, DataCollection dc) {
    	
    	// If a session is already running, this only restarts its timeout, and the method then
    	// returns below.
    	keepAlive();

 		if (this.nmc != null) {
			return;
		}		
		this.nmc = nmc;
		this.dc = dc;
		this.numberOfSessions++;
		keepAlive();
	}
    
    public synchronized void keepAlive() {
    	
    	if (this.timer != null) {
			 this.timer.cancel();
		}
		
		if (numberOfSessions > 0) {
			this.timer = new Timer();
			task = new Shutoff();		
			timer.schedule(task, TIME_OUT);
		}
    }
}
