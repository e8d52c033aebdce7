/*
 * Holds SQL data type names as public static strings, each value being the upper-case type
 * keyword. Callers compare or write column type names against these values; String.equals is
 * case-sensitive, so "integer" does not match sSQL_INTEGER.
 */
package com.altevio.psql.utilities.ddfbuilder.ddf;

public class DDFConstants {
	
	// SQL Types
	public static String sSQL_SMALLIDENTITY = "SMALLIDENTITY";
	public static String sSQL_IDENTITY = "IDENTITY";
	public static String sSQL_BIGIDENTITY = "BIGIDENTITY";
	public static String sSQL_BFLOAT4 = "BFLOAT4";
	public static String sSQL_BFLOAT8 = "BFLOAT8";
	public static String sSQL_LONGVARBINARY = "LONGVARBINARY";
	public static String sSQL_BINARY = "BINARY";
	public static String sSQL_CHAR = "CHAR";
	public static String sSQL_LONGVARCHAR = "LONGVARCHAR";
	public static String sSQL_CURRENCY = "CURRENCY";
	public static String sSQL_MONEY = "MONEY";
	public static String sSQL_DATE = "DATE";
	public static String sSQL_DECIMAL = "DECIMAL";
	public static String sSQL_REAL = "REAL";
	public static String sSQL_DOUBLE = "DOUBLE";
	public static String sSQL_TINYINT = "TINYINT";
	public static String sSQL_SMALLINT = "SMALLINT";
	public static String sSQL_INTEGER = "INTEGER";
	public static String sSQL_BIGINT = "BIGINT";
	public static String sSQL_NUMERIC = "NUMERIC";
	/**
	 * These five names and sSQL_NUMERIC all begin with "NUMERIC", so a prefix match on
	 * sSQL_NUMERIC would also hit them. The same holds for TIMESTAMP and TIMESTAMP2, and for
	 * LOGICAL and LOGICAL2, so compare whole strings.
	 */
	public static String sSQL_NUMERICSA = "NUMERICSA";
	public static String sSQL_NUMERICSTS = "NUMERICSTS";
	public static String sSQL_NUMERICSLS = "NUMERICSLS";
	public static String sSQL_NUMERICSLB = "NUMERICSLB";
	public static String sSQL_NUMERICSTB = "NUMERICSTB";
	public static String sSQL_TIME = "TIME";
	public static String sSQL_TIMESTAMP = "TIMESTAMP";
	public static String sSQL_TIMESTAMP2 = "TIMESTAMP2";
	/**
	 * The value here is "AUTOTIMESTAMP", which does not match the field name's suffix.
	 */
	public static String sSQL_AUTOSTAMP = "AUTOTIMESTAMP";
	public static String sSQL_UTINYINT = "UTINYINT";
	public static String sSQL_USMALLINT = "USMALLINT";
	public static String sSQL_UINTEGER = "UINTEGER";
	public static String sSQL_UBIGINT = "UBIGINT";
	public static String sSQL_VARCHAR = "VARCHAR";
	public static String sSQL_BIT = "BIT";
	/**
	 * The value is "UNIQUEIDENTIFIER", not the suffix of the field name.
	 */
	public static String sSQL_GUID = "UNIQUEIDENTIFIER";
	public static String sSQL_DATETIME = "DATETIME";
	public static String sSQL_LOGICAL = "LOGICAL";
	public static String sSQL_LOGICAL2 = "LOGICAL2";
	public static String sSQL_ZSTRING = "ZSTRING";
	public static String sSQL_LSTRING = "LSTRING";
	public static String sSQL_NOTE = "NOTE";
	public static String sSQL_LVAR = "LVAR";
	
	/**
	 * The three N-prefixed type names are grouped here after the other types.
	 */
	public static String sSQL_NCHAR = "NCHAR";
	public static String sSQL_NVARCHAR = "NVARCHAR";
	public static String sSQL_NLONGVARCHAR = "NLONGVARCHAR";
}
