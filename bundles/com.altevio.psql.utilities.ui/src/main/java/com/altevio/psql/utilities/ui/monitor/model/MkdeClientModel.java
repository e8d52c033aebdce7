/*
 * Holds a snapshot of one client session and exposes its values through getters for table viewers;
 * the constructor copies every value once from a client identifier and its info record. Only the
 * service agent ID, task number and client ID bytes decide equals and hashCode. A fresh snapshot
 * of the same session, taken on a later refresh, therefore compares equal to an older one even
 * when its counters differ. The deleted flag is the only field that changes after construction; it
 * is set and read by callers.
 */
package com.altevio.psql.utilities.ui.monitor.model;

import com.altevio.psql.utilities.javadti.PVCLIENTID;
import com.altevio.psql.utilities.javadti.PVMKDECLIENTINFO;

import java.util.Arrays;

public class MkdeClientModel {

	private int							taskNumber;
	
	/**
	 * Kept as given, with no copy; its task number, service agent ID and client ID bytes are also
	 * copied into separate fields, and equality uses those fields.
	 */
	private PVCLIENTID					clientID;

	private long 						clientPID;

	private String 						userName;
	private long 						connectionNumber;
	private int 						clientSite;
	private String 						netAddress;
	private long 						currentLocks;
	private int 						transState;	
	private long 						recordsRead;
	private long 						recordsInserted;
	private long 						recordsDeleted;
	private long 						recordsUpdated;
	private long 						diskAccesses;
	private long 						cacheAccesses;
	private long 						transLevel;
	private int 						numCursors;
	
	/**
	 * Bytes taken from clientID.getClientID() at construction; equals and hashCode compare them by
	 * content, not by reference.
	 */
	private byte []						clientIDArray;
	private int							serviceAgentID;
	
	/**
	 * False after construction until a caller sets it.
	 */
	private boolean						deleted;
	
	/**
	 * Both arguments must be non-null, since each is dereferenced. Task number and service agent
	 * ID come from the client ID, the process ID from the info's getBtrvID, and every other value
	 * from the info.
	 */
	public MkdeClientModel(PVCLIENTID clientID, PVMKDECLIENTINFO info){
		

		this.clientID = clientID;
		
		this.userName 			= info.getUserName();
		this.connectionNumber 	= info.getConnectionNumber();
		this.taskNumber 		= clientID.getTaskNumber();
		this.clientSite 		= info.getClientSite(); 
		this.netAddress 		= info.getNetAddress();
        this.currentLocks 		= info.getCurrentLocks();
        this.transState			= info.getTransState();
        this.recordsRead 		= info.getRecordsRead();
        this.recordsInserted 	= info.getRecordsInserted();
        this.recordsDeleted 	= info.getRecordsDeleted();
        this.recordsUpdated 	= info.getRecordsUpdated();
        this.diskAccesses 		= info.getDiskAccesses(); 
        this.cacheAccesses 		= info.getCacheAccesses();
        this.transLevel  		= info.getTransLevel();
        this.numCursors  		= info.getNumCursors();
        this.serviceAgentID		= clientID.getServiceAgentID();
        this.clientIDArray      = clientID.getClientID().getBytes();
        
        this.clientPID  		= info.getBtrvID(); 

	}

	public PVCLIENTID getClientID() {
		return clientID;
	}

	public String getUserName() {
		return userName;
	}

	public long getConnectionNumber() {
		return connectionNumber;
	}

	public long getClientPID() {
		return clientPID;
	}
	
	public int getTaskNumber() {
		return taskNumber;
	}

	public int getClientSite() {
		return clientSite;
	}

	public String getNetAddress() {
		return netAddress;
	}

	public long getCurrentLocks() {
		return currentLocks;
	}

	public int getTransState() {
		return transState;
	}

	public long getRecordsRead() {
		return recordsRead;
	}

	public long getRecordsInserted() {
		return recordsInserted;
	}

	public long getRecordsDeleted() {
		return recordsDeleted;
	}

	public long getRecordsUpdated() {
		return recordsUpdated;
	}

	public long getDiskAccesses() {
		return diskAccesses;
	}

	public long getCacheAccesses() {
		return cacheAccesses;
	}

	public long getTransLevel() {
		return transLevel;
	}

	public int getNumCursors() {
		return numCursors;
	}

	public int getServiceAgentID() {
		return serviceAgentID;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this object's equals and
	 * hashCode results.
	 */
	public byte [] getClientIDArray() {
		return clientIDArray;
	}
	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Uses the same three fields as equals, so equal objects hash alike. Example: a null array
	 * hashes to 0, so with serviceAgentID 2 and taskNumber 5 the result is 31*(31*(31*1+0)+2)+5 =
	 * 29858.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(clientIDArray);
		result = prime * result + serviceAgentID;
		result = prime * result + taskNumber;
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MkdeClientModel [clientID=");
		builder.append(clientID);
		builder.append(", userName=");
		builder.append(userName);
		builder.append(", connectionNumber=");
		builder.append(connectionNumber);
		builder.append(", taskNumber=");
		builder.append(taskNumber);
		builder.append(", clientSite=");
		builder.append(clientSite);
		builder.append(", netAddress=");
		builder.append(netAddress);
		builder.append(", currentLocks=");
		builder.append(currentLocks);
		builder.append(", transState=");
		builder.append(transState);
		builder.append(", recordsRead=");
		builder.append(recordsRead);
		builder.append(", recordsInserted=");
		builder.append(recordsInserted);
		builder.append(", recordsDeleted=");
		builder.append(recordsDeleted);
		builder.append(", recordsUpdated=");
		builder.append(recordsUpdated);
		builder.append(", diskAccesses=");
		builder.append(diskAccesses);
		builder.append(", cacheAccesses=");
		builder.append(cacheAccesses);
		builder.append(", transLevel=");
		builder.append(transLevel);
		builder.append(", numCursors=");
		builder.append(numCursors);
		builder.append(", serviceAgentID=");
		builder.append(serviceAgentID);
		builder.append(", clientIDArray=");
		builder.append(Arrays.toString(clientIDArray));
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Checks the two int fields first, then the byte arrays by content. Because of the exact-class
	 * test, a subclass instance never equals an instance of this class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MkdeClientModel other = (MkdeClientModel) obj;
		if (serviceAgentID != other.serviceAgentID) {
			return false;
		}
		if (taskNumber != other.taskNumber) {
			return false;
		}
		if (!Arrays.equals(clientIDArray, other.clientIDArray)) {
			return false;
		}
		return true;
	}
	
}
