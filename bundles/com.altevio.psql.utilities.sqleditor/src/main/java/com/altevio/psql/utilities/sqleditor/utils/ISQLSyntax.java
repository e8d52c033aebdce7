/*
 * Lists the SQL words as four constant arrays: reserved words, functions, data types and
 * constants. Every word is in upper case, and each array is in alphabetical order.
 */
package com.altevio.psql.utilities.sqleditor.utils;

/**
 * The words the SQL editor colours and proposes: reserved words, scalar and aggregate functions,
 * data types and constants of the engine's SQL.
 */
public interface ISQLSyntax {

	/**
	 * Statement and clause words, from ADD to WITH, including engine-specific ones such as
	 * DICTIONARY, MODIFIABLE and TOP.
	 */
	public static final String[] reservedwords = {
		"ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BEGIN", "BETWEEN", "BY", "CALL", "CASCADE", "CASE",
		"CHECK", "CLOSE", "COLUMN", "COMMIT", "CONSTRAINT", "CREATE", "CROSS", "CURSOR", "DECLARE", "DEFAULT",
		"DELETE", "DESC", "DICTIONARY", "DISTINCT", "DROP", "EACH", "ELSE", "END", "EXEC", "EXECUTE", "EXISTS",
		"FETCH", "FOR", "FOREIGN", "FROM", "FULL", "FUNCTION", "GRANT", "GROUP", "HAVING", "IF", "IN", "INDEX",
		"INNER", "INSERT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "MODIFIABLE", "NOT", "OF", "ON", "OPEN",
		"OR", "ORDER", "OUTER", "PARTIAL", "PRIMARY", "PROCEDURE", "REFERENCES", "RENAME", "RETURN", "RETURNS",
		"REVOKE", "RIGHT", "ROLLBACK", "ROW", "SELECT", "SET", "START", "TABLE", "THEN", "TO", "TOP",
		"TRANSACTION", "TRIGGER", "UNION", "UNIQUE", "UPDATE", "USER", "USING", "VALUES", "VIEW", "WHEN",
		"WHERE", "WHILE", "WITH" };

	/**
	 * Scalar and aggregate function names. CHAR_LENGTH and CURRENT_TIMESTAMP contain underscores,
	 * which SQLWordDetector counts as word parts, so each is read as one word.
	 */
	public static final String[] functions = {
		"ABS", "AVG", "CEILING", "CHAR_LENGTH", "CONCAT", "CONVERT", "COUNT", "CURDATE", "CURRENT_DATE",
		"CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "DATABASE", "DAYOFMONTH", "FLOOR", "HOUR", "IFNULL",
		"ISNULL", "LCASE", "LENGTH", "LOCATE", "LOWER", "LTRIM", "MAX", "MIN", "MINUTE", "MOD", "MONTH",
		"NEWID", "NOW", "POWER", "REPLACE", "ROUND", "RTRIM", "SECOND", "SQRT", "SUBSTRING", "SUM", "UCASE",
		"UPPER", "YEAR" };

	/**
	 * Column type names. BFLOAT4 and BFLOAT8 end in digits, which SQLWordDetector accepts after
	 * the first letter.
	 */
	public static final String[] types = {
		"AUTOTIMESTAMP", "BFLOAT4", "BFLOAT8", "BIGIDENTITY", "BIGINT", "BINARY", "BIT", "BLOB", "CHAR",
		"CHARACTER", "CLOB", "CURRENCY", "DATE", "DATETIME", "DECIMAL", "DOUBLE", "FLOAT", "IDENTITY", "INT",
		"INTEGER", "LOGICAL", "LONGVARBINARY", "LONGVARCHAR", "MONEY", "NCHAR", "NLONGVARCHAR", "NUMERIC",
		"NUMERICSA", "NUMERICSTS", "NVARCHAR", "REAL", "SMALLIDENTITY", "SMALLINT", "TIME", "TIMESTAMP",
		"TINYINT", "UBIGINT", "UINTEGER", "UNIQUEIDENTIFIER", "USMALLINT", "UTINYINT", "VARBINARY", "VARCHAR" };

	/**
	 * The three literal constants. NULL is here, while ISNULL and IFNULL are in functions.
	 */
	public static final String[] constants = { "NULL", "TRUE", "FALSE" };
}
