package com.altevio.psql.utilities.pcclite;

/**
 * All help ids should be in this class.
 */
public class HelpContexts {
	/**
	 * Every id is this prefix plus a topic key. For example, CTX_STATUS_CODES is
	 * "com.altevio.psql.utilities.btrieve.psqlcodes".
	 */
	public static final String CTX_PREFIX = "com.altevio.psql.utilities.btrieve.";

	public static final String CTX_WHATS_NEW = CTX_PREFIX + "psqlwhnew";
	public static final String CTX_GETTING_STARTED = CTX_PREFIX + "psqlgetstart";
	public static final String CTX_USERS_GUIDE = CTX_PREFIX + "psqlusrquide";
	public static final String CTX_STATUS_CODES = CTX_PREFIX + "psqlcodes";
	public static final String CTX_ADVANCED_OPS = CTX_PREFIX + "psqladvops";
	public static final String CTX_BTRIEVE_GUIDE = CTX_PREFIX + "psdkbtrvapi";
	public static final String CTX_INSTALL_TOOLKIT = CTX_PREFIX + "psqlinsttk";
	public static final String CTX_PROGRAMMERS_GUIDE = CTX_PREFIX + "psqlproggde";
}
