/*
 * Plain holder for engine details: an API version, major and minor versions, a numeric type and a
 * server/client string, each set and read through its own accessor with no checks or derived
 * values.
 */
package com.altevio.psql.utilities.javadti;

/**
 * 
 * Holds engine version and type information.
 *
 */
public class ENGINEINFO {
	
	private String serverClient;
	private long apiVer, majorVer, minorVer, type;
	
	public long getApiVer() {
		return apiVer;
	}
	public void setApiVer(long apiVer) {
		this.apiVer = apiVer;
	}
	public long getMajorVer() {
		return majorVer;
	}
	public void setMajorVer(long majorVer) {
		this.majorVer = majorVer;
	}
	public long getMinorVer() {
		return minorVer;
	}
	public void setMinorVer(long minorVer) {
		this.minorVer = minorVer;
	}
	public String getServerClient() {
		return serverClient;
	}
	public void setServerClient(String serverClient) {
		this.serverClient = serverClient;
	}
	public long getType() {
		return type;
	}
	public void setType(long type) {
		this.type = type;
	}

}
