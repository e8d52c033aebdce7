/*
 * Holds a snapshot of one SQL session, copied field by field from a PVSQLCONNINFO2 at
 * construction, with a getter for each value and a deleted flag that is the only field changed
 * afterwards. Equality and hashing use threadID alone, so two snapshots of the same thread taken
 * at different times are equal and collapse to one entry in hash-based collections.
 */
package com.altevio.psql.utilities.ui.monitor.model;

import com.altevio.psql.utilities.javadti.PVSQLCONNINFO2;

/**
 * Represents a monitored sql session
 */
public class SQLSessionModel {
	
	private String userName;
	private String hostName;
	private String ip;
	private String appDesc;
	private String dsn;
	private int ui16Status;
	private long ui32CurStatusTime;
	private long ui32ConnectTime;
	private long processID;
	private long threadID;
	
	/**
	 * True if the session has been marked as deleted
	 */
	private boolean deleted;
	
	/**
	 * Reads every value once, so later changes in connInfo do not reach this object, and a fresh
	 * status needs a new instance.
	 */
	public SQLSessionModel(PVSQLCONNINFO2 connInfo) {
		userName = connInfo.getSzUserName();
		hostName = connInfo.getSzHostName();
		ip = connInfo.getSzIP();
		appDesc = connInfo.getSzAppDesc();
		dsn = connInfo.getSzDSN();
		ui16Status = connInfo.getUi16Status();
		ui32CurStatusTime = connInfo.getUi32CurStatusTime();
		ui32ConnectTime = connInfo.getUi32ConnectTime();
		processID = connInfo.getUi32ProcessId();
		threadID = connInfo.getUi32ThreadId();
	}
	
	public String getUserName() {
		return userName;
	}
	public String getHostName() {
		return hostName;
	}
	public String getIP() {
		return ip;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public String getDSN() {
		return dsn;
	}
	public int getUI16Status() {
		return ui16Status;
	}
	public long getUI32CurStatusTime() {
		return ui32CurStatusTime;
	}
	public long getUI32ConnectTime() {
		return ui32ConnectTime;
	}
	public long getProcessID() {
		return processID;
	}
	public long getThreadID() {
		return threadID;
	}
	
	/**
	 * deleted takes no part in equals or hashCode, so setting it leaves the object's place in a
	 * hash set unchanged.
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public boolean isDeleted() {
		return deleted;
	}
	
	/**
	 * Returns true if the session is about to die 
	 */
	public boolean isDying() {
		// status 2 marks a session that is being stopped
		if (ui16Status == 2)
			return true;
		return false;
	}

	//-- Object overrides --//

	@Override
	public String toString() {
		return "SQLSessionModel [userName=" + userName + ", hostName="
			+ hostName + ", ip=" + ip + ", appDesc=" + appDesc + ", dsn="
			+ dsn + ", ui16Status=" + ui16Status + ", ui32CurStatusTime="
			+ ui32CurStatusTime + ", ui32ConnectTime=" + ui32ConnectTime
			+ ", processID=" + processID + ", threadID=" + threadID + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit threadID into an int by XORing its high and low halves; for threadID 5
		// the result is 31 + 5 = 36.
		result = prime * result + (int) (threadID ^ (threadID >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// The getClass check above means a subclass instance never equals a SQLSessionModel, so
		// this cast cannot fail.
		final SQLSessionModel other = (SQLSessionModel) obj;
		
		// thread IDs should be unique
		if (threadID != other.threadID)
			return false;
		return true;
	}
}
