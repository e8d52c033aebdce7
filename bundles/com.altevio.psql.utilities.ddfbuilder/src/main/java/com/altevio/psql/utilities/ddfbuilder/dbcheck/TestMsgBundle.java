package com.altevio.psql.utilities.ddfbuilder.dbcheck;

import org.eclipse.osgi.util.NLS;

/**
 * Error codes of the dictionary checks and their texts: code n reads TestMsgBundle_nA (the error,
 * its arguments bound in) and TestMsgBundle_nB (what to do about it).
 */
public class TestMsgBundle
{
	public static final int ERR_INCOMPATIBLE_DDF_VERSION = 1;
	public static final int ERR_ABSOLUTE_PATH = 2;
	public static final int ERR_ID_NOT_FOUND = 3;
	public static final int ERR_NO_VALID_COLUMNS = 4;
	public static final int ERR_STAT_FAILED = 5;
	public static final int ERR_BTRIEVE_FILE_NOT_FOUND = 6;
	public static final int ERR_BTRIEVE_MULTIPLE_FINDS = 7;
	public static final int ERR_INVALID_INDEX_INFO = 8;
	public static final int ERR_INVALID_TABLE_NAME = 9;
	public static final int ERR_INVALID_COLUMN_NAME = 10;
	public static final int ERR_RECORD_LENGTH_MISMATCH_EXCESS_E = 11;
	public static final int ERR_RECORD_LENGTH_MISMATCH_EXCESS_W = 12;
	public static final int ERR_RECORD_LENGTH_MISMATCH_LESS = 13;
	public static final int ERR_FIELD_OVERLAPS = 14;
	public static final int ERR_VARIABLE_NOT_LAST = 15;
	public static final int ERR_VARIABLE_NOT_ALLOWED = 16;
	public static final int ERR_NO_VARIABLE_FIELD_FOUND = 17;
	public static final int ERR_INVALID_COLUMN_SIZE = 18;
	public static final int ERR_INVALID_INDEX_NAME = 19;
	public static final int ERR_SQL_INDEX_NOTFOUND = 20;
	public static final int ERR_EXTRA_SQL_INDEXES = 21;
	public static final int ERR_INDEX_ATTRIB_MISMATCH = 22;
	public static final int ERR_INDEX_NUMBER_MISMATCH = 23;
	public static final int ERR_SEGMENT_COUNT_MISMATCH = 24;
	public static final int ERR_SEGMENT_NUMBER_MISMATCH = 25;
	public static final int ERR_SEGMENT_TYPE_MISMATCH = 26;
	public static final int ERR_SEGMENT_OFFSET_MISMATCH = 27;
	public static final int ERR_SEGMENT_SIZE_MISMATCH = 28;
	public static final int ERR_COLUMN_SEGMENT_MISMATCH = 29;
	public static final int ERR_NO_MATCHING_FIELD = 30;
	public static final int ERR_COLUMN_TYPE_MISMATCH = 31;
	public static final int ERR_VALID_FILE_IN_DICT = 32;

	/**
	 * The error text of a code with its arguments; an unknown code gives an empty text.
	 */
	public static String getErrMessage(int code, Object... args)
	{
		String text = message(code + "A"); //$NON-NLS-1$
		return text == null ? "" : NLS.bind(text, args); //$NON-NLS-1$
	}

	/**
	 * What to do about the error of a code, or the no-information label.
	 */
	public static String getInfo(int code)
	{
		String text = message(code + "B"); //$NON-NLS-1$
		return text == null ? Messages.TestMsgBundle_Label_No_Info : text;
	}

	private static String message(String suffix)
	{
		try
		{
			return (String) Messages.class.getField("TestMsgBundle_" + suffix).get(null); //$NON-NLS-1$
		}
		catch (ReflectiveOperationException e)
		{
			return null;
		}
	}
}
