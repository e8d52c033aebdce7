package com.altevio.psql.utilities.javadti;

import java.util.MissingResourceException;

/**
 * 
 * This class represents the Constants used in the JavaDTI layer
 *
 */
public class DTICONSTS {

    // Prevent instantiation of this utility class
    private DTICONSTS() {}

	// Constant for success
	public static int P_OK = 0;

	/**
	 * Same value as P_OK, so either works in return-code checks.
	 */
	public static int PCM_Success = 0;

	// Returned by PvGetBtrvFileList()
	public static int PCM_SuccessWithInfo = 38;

	// Error codes and their equivalent Java constants
	public static int P_E_INVALID_PATH = 0x03;

	public static int P_E_INVALID_HANDLE = 0x1B59;

	public static int P_E_NULL_PTR = 0x1B5A;

	public static int P_E_BUFFER_TOO_SMALL = 0x1B5B;

	public static int P_E_FAIL = 0x1B5C;

	public static int P_E_INVALID_DATA_TYPE = 0x1B5D;

	public static int P_E_OUT_OF_RANGE = 0x1B5E;

	public static int P_E_INVALID_SELECTION = 0x1B5F;

	public static int P_E_INVALID_SEQUENCE = 0x1B60;

	public static int P_E_DATA_UNAVAILABLE = 0x1B61;

	public static int P_E_INVALID_CLIENT = 0x1B62;

	public static int P_E_ACCESS_RIGHT = 0x1B63;

	/**
	 * createDatabase treats this code as success.
	 */
	public static int P_E_DUPLICATE_NAME = 0x1B64;

	public static int P_E_NOT_EXIST = 0x1B65;

	public static int P_E_NO_LICENSE_OBTAINED = 0x1B98;

	public static int P_E_NOT_INITED = 0x1B66;

	public static int P_E_FILE_NOT_OPEN = 0x1B67;

	public static int P_E_DICTIONARY_ALREADY_EXISTS = 0x1B68;

	public static int P_E_SHARED_DDF_EXIST = 0x1B69;

	public static int P_E_INVALID_NAME = 0x1B6A;

	public static int P_E_DSN_ALREADY_EXIST = 0x1B6B;

	public static int P_E_DSN_DOES_NOT_EXIST = 0x1B6C;

	public static int P_E_INVALID_OPEN_MODE = 0x1B6D;

	public static int P_E_COMPONENT_NOT_LOADED = 0x1B6E;

	public static int P_E_DICT_IN_USE = 0x1B6F;

	public static int P_E_INVALID_ID = 0x1F41;

	public static int P_E_ID_NOT_AVAILABLE = 0x1F42;

	public static int P_E_INVALID_COMMAND = 0x1F43;

	public static int P_E_INVALID_SETTING_VALUE = 0x1F44;

	public static int DEFAULT = 1;

	public static int CURRENT = 2;

	// Data Types
	public static final int T_BOOLEAN = 0;

	public static final int T_LONG = 1;

	public static final int T_STRING = 2;

	public static final int T_SINGLE_SEL = 3;

	public static final int T_MULTI_SEL = 4;

	// String Types
	public static final int PVSTRING = 0;

	public static final int PVDIRECTORYSTRING = 1;

	public static final int PVFILESTRING = 2;

	/**
	 * Get the Error Description
	 * 
	 * @param errorCode
	 * @return the error prefix followed by the error message, or the unknown
	 *         error message if none is defined for the code
	 */
	public static String getErrorDesc(int errorCode) {
		// The message key is built from the decimal code. P_E_DUPLICATE_NAME, 0x1B64, gives
		// "dtiError.7012".
		String idPrefix = Messages.get("dtiErrorMsgPrefix", new String[]{"" + errorCode});
		String ret = null;

		try {
			ret = Messages.get("dtiError." + errorCode);
		} catch (MissingResourceException mre) {
			// do nothing....
		}

		// A missing key, or a null result, falls back to the unknown-error text, so this never
		// returns the prefix alone.
		if (ret == null) {
			ret = Messages.get("dtiErrorUnknown");
		}

		return idPrefix + ret;
	}
}
