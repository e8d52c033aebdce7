package com.altevio.utilities.guipaadm;

/**
 * Thrown by the native methods of PhoneActivationSupport when the licence service returns a status
 * other than success. The status code is kept for the pages, which report it to the user.
 */
public class PSResultException extends Exception {

	private int errorCode;

	public PSResultException(int errorCode) {
		super("status " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
