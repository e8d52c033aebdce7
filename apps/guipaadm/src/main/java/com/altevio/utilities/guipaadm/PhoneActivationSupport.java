package com.altevio.utilities.guipaadm;

/**
 * This is a helper class that encapsulates native methods for dealing with phone activations.
 * 
 */
public class PhoneActivationSupport {

	static {
		// Runs once, when the class is first used. If the library cannot be loaded, that first use
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("pasupt");
	}

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private PhoneActivationSupport() {
	}
	
	/**
	 * This method takes an encoded product key string and returns
	 * a ProductKeyInfo object with the key properties.
	 * 
	 * @throws PSResultException if a return status other than success was encountered.
	 */
	public static ProductKeyInfo decodeProductKey(String productKey) throws PSResultException {
		// The native overload below fills this empty object in place. It is returned only if no
		// exception was thrown.
		ProductKeyInfo pinfo = new ProductKeyInfo();
		decodeProductKey(productKey, pinfo);
		return pinfo;
	}

	/**
	 * Checks the validity of an encoded product key.
	 * 
	 * @throws PSResultException if a return status other than success was encountered.
	 */
	public static native boolean isValidProductKey(String productKey) throws PSResultException;
	
	/**
	 * Returns an integer status code indicating whether the given product key can
	 * be installed on this machine.
	 * 
	 * @throws PSResultException if a return status other than success was encountered.
	 */
	public static native int checkApplyProductKey(String productKey) throws PSResultException;
	
	/**
	 * Returns a description of the given algorithm status code.
	 */
	public static native String getErrorString(int errorCode);
	
	/**
	 * This method returns an authorization code for the given product key, which is
	 * shown to the user when the product has to be activated over the phone.
	 * 
	 * @throws PSResultException if a return status other than success was encountered.
	 */
	public static native String computeAuthorizationCode(String productKey) throws PSResultException;
	
	/**
	 * The method takes the activation code entered by the user and decodes it into
	 * the license data that is applied together with the product key.
	 * 
	 * @throws PSResultException if a return status other than success was encountered.
	 */
	public static native String decodeActivationData(String activationCode) throws PSResultException;
	
	/**
	 * Writes the decoded key properties into the supplied object instead of returning a new one.
	 */
	public static native void decodeProductKey(String productKey, ProductKeyInfo pinfo) throws PSResultException;
	
	/**
	 * Attempts to register the specified product key via an online activation transaction.
	 * 
	 * @throws PSResultException if a return status other than success was encountered.
	 */
	public static native void pvAddLicense(String productKey) throws PSResultException;
	
	/**
	 * Takes the product key together with the license data decoded from the user's activation
	 * code.
	 */
	public static native void pvAddLicenseEntry(String productKey, String authorizationCode) throws PSResultException;
}
