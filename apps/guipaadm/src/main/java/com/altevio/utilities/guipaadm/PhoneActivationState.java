/*
 * Mutable holder that one wizard shares across its pages: the product key page stores the key, the
 * online flag, the authorization code or a status code, and the later pages read them back.
 */
package com.altevio.utilities.guipaadm;

/**
 * This class provides a simple state object that is used to hold the user input.  
 *
 */
public class PhoneActivationState {
    private String productKey;
    private boolean activatedOnline;
    private String authorizationCode;
    /**
     * Zero means no error; the product key worker resets it to 0 before each new attempt.
     */
    private int errorCode;
    
    public String getProductKey() {
    	return productKey;
    }
    
    public void setProductKey(String productKey) {
    	this.productKey = productKey;
    }
    
    public boolean isActivatedOnline() {
        return activatedOnline;
    }
    
    public void setActivatedOnline(boolean activatedOnline) {
        this.activatedOnline = activatedOnline;
    }
    
    public String getAuthorizationCode() {
    	return authorizationCode;
    }
    
    public void setAuthorizationCode(String authorizationCode) {
    	this.authorizationCode = authorizationCode;
    }
    
    public int getErrorCode() {
    	return errorCode;
    }
    
    public void setErrorCode(int errorCode) {
    	this.errorCode = errorCode;
    }
    
    public boolean hasError() {
    	// Any nonzero code, negative ones included, counts as an error; for example, 7239 gives
    	// true.
    	return errorCode != 0 ? true : false;
    }
}
