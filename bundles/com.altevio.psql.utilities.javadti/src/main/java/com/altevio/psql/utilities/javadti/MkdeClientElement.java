/*
 * Holds the id, info and per-handle info records that MkdeClient.getData fills in for one MKDE
 * client, and releases them by calling delete on each record when disposed.
 */
package com.altevio.psql.utilities.javadti;

/**
 * This keeps necessary MKDE client engine information
 * used by MKDEClient
 */
public class MkdeClientElement {

	private PVCLIENTID clientId;
	private PVMKDECLIENTINFO clientInfo;
	private PVMKDECLIENTHDLINFO[] clientHdlInfo;

	public PVMKDECLIENTHDLINFO[] getClientHdlInfo() {
		return clientHdlInfo;
	}

	public void setClientHdlInfo(PVMKDECLIENTHDLINFO[] clientHdlInfo) {
		this.clientHdlInfo = clientHdlInfo;
	}

	public PVCLIENTID getClientId() {
		return clientId;
	}

	public void setClientId(PVCLIENTID clientId) {
		this.clientId = clientId;
	}

	public PVMKDECLIENTINFO getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(PVMKDECLIENTINFO clientInfo) {
		this.clientInfo = clientInfo;
	}

	/**
	 * Called by MkdeClient.freeData for each element, and again by finalize when the object is
	 * garbage collected.
	 */
	public void dispose() {
		if (this.clientId != null) {
			this.clientId.delete();
		}
		if (this.clientInfo != null) {
			this.clientInfo.delete();
		}
		if (this.clientHdlInfo != null) {
			for (int i = 0; i < this.clientHdlInfo.length; i++) {
				// There is no null check here, because getData fills every slot of the array
				// before setting it.
				this.clientHdlInfo[i].delete();
			}
		}
	}

	@Override
	public void finalize() {
		this.dispose();
	}
}
