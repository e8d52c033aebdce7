package com.altevio.utilities.guipaadm;

/**
 * The properties of a product key. The native PhoneActivationSupport.decodeProductKey fills an
 * empty instance in place.
 */
public class ProductKeyInfo {

	private int keyVersion;
	private String productStr;
	private String osPlatformStr;
	private String lictypeStr;
	private int oemid;
	private int usercount;

	public int getKeyVersion() {
		return keyVersion;
	}

	public String getProductStr() {
		return productStr;
	}

	public String getOSPlatformStr() {
		return osPlatformStr;
	}

	public String getLictypeStr() {
		return lictypeStr;
	}

	public int getOemid() {
		return oemid;
	}

	public int getUsercount() {
		return usercount;
	}
}
