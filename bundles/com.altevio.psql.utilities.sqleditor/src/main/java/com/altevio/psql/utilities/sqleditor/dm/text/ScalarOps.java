/*
 * Holds the SQL scalar function names that may stand in for a literal date, time, timestamp or
 * unique-identifier value, and checks a string against those lists without regard to case. NOW()
 * is accepted for date and time values as well as for timestamps, because it appears in all three
 * lists. The getters hand out the shared static arrays, so writing into one changes what every
 * later check accepts.
 */
package com.altevio.psql.utilities.sqleditor.dm.text;

public class ScalarOps {
	private static final String DEFAULT_TIMESTAMP_OP = "NOW()";
	private static final String DEFAULT_DATE_OP = "CURDATE()";
	private static final String DEFAULT_TIME_OP = "CURTIME()";

	private static final String[] SUPPORTED_TIMESTAMP_OPS = {
		DEFAULT_TIMESTAMP_OP};

	private static final String[] SUPPORTED_DATE_OPS = {
		DEFAULT_DATE_OP,
		DEFAULT_TIMESTAMP_OP};

	private static final String[] SUPPORTED_TIME_OPS = {
		DEFAULT_TIME_OP,
		DEFAULT_TIMESTAMP_OP};

	/**
	 * Holds each date and time function once, with no unique-identifier name. isSupportedScalarOp
	 * uses it to accept any of these functions whatever the value type.
	 */
	private static final String[] SUPPORTED_OPS = {
		DEFAULT_TIMESTAMP_OP,
		DEFAULT_DATE_OP,
		DEFAULT_TIME_OP};

	/**
	 * Functions that give a new unique identifier.
	 */
	private static final String[] SUPPORTED_GUID_OPS = {
		"NEWID()"};

	private ScalarOps() {
	}

	public static String[] getSupportedTimestampScalarOps() {
		return (SUPPORTED_TIMESTAMP_OPS);
	}

	public static String[] getSupportedDateScalarOps() {
		return (SUPPORTED_DATE_OPS);
	}

	public static String[] getSupportedTimeScalarOps() {
		return (SUPPORTED_TIME_OPS);
	}

	public static String getDefaultTimestampScalarOp() {
		return (DEFAULT_TIMESTAMP_OP);
	}

	public static String getDefaultDateScalarOp() {
		return (DEFAULT_DATE_OP);
	}

	public static String getDefaultTimeScalarOp() {
		return (DEFAULT_TIME_OP);
	}

	public static boolean isSupportedTimestampScalarOp(String op) {
		return (isSupported(op, getSupportedTimestampScalarOps()));
	}

	public static boolean isSupportedDateScalarOp(String op) {
		return (isSupported(op, getSupportedDateScalarOps()));
	}

	public static boolean isSupportedTimeScalarOp(String op) {
		return (isSupported(op, getSupportedTimeScalarOps()));
	}

	public static boolean isSupportedScalarOp(String op) {
		return (isSupported(op, getSupportedScalarOps()));
	}

	public static boolean isSupportedGUIDScalarOp(String op) {
		return (isSupported(op, SUPPORTED_GUID_OPS));
	}

	public static String[] getSupportedScalarOps() {
		return (SUPPORTED_OPS);
	}

	/**
	 * Linear scan where "now()" matches "NOW()". A null op never matches, because equalsIgnoreCase
	 * returns false for null. Surrounding spaces are not trimmed, so " NOW()" fails.
	 */
	private static boolean isSupported(String op, String[] supportedOps) {
		for (int index = 0; index < supportedOps.length; ++index) {
			if (supportedOps[index].equalsIgnoreCase(op)) {
				return true;
			}
		}

		return false;
	}
}
