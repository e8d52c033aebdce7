package com.altevio.psql.utilities.core;

/**
 * The Btrieve extended data types. sBTRIEVE_TYPE_ARRAY holds the display name of each type code,
 * indexed by the code; iBTRIEVE_TYPE_ARRAY gives the code of each entry, so a list built from the
 * names selects by code.
 */
public class BtrieveConstants
{
	public static final String[] sBTRIEVE_TYPE_ARRAY = {
		"String", "Integer", "Float", "Date", "Time", "Decimal", "Money", "Logical", "Numeric",
		"Bfloat", "Lstring", "Zstring", "Note", "Lvar", "Unsigned Binary", "Auto Increment", "Bit",
		"Numeric STS", "Numeric SA", "Currency", "Tstamp", "Clob", "Blob", "Gdecimal",
		"Constant String", "Wstring", "Wzstring", "Guid", "Numeric SLB", "Numeric SLS", "DateTime",
		"Numeric STB", "AutoTstamp", "33", "Tstamp2"};

	public static final int[] iBTRIEVE_TYPE_ARRAY = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
		26, 27, 28, 29, 30, 31, 32, 33, 34};

	/**
	 * The length a new key segment of the given type starts with.
	 */
	public static int getSize(byte type)
	{
		switch (type)
		{
			case 7: case 16:
				return 1;
			case 1: case 14: case 15:
				return 2;
			case 2: case 3: case 4: case 9:
				return 4;
			case 5: case 6: case 8: case 17: case 18: case 19: case 20: case 21: case 22: case 23:
			case 28: case 29: case 30: case 31: case 32: case 34:
				return 8;
			case 27:
				return 16;
			case 0: case 10: case 11: case 12: case 13: case 24: case 25: case 26:
				return 10;
			default:
				return 1;
		}
	}
}
