/*
 * Checks the type rules of SQLTypes by type name: numerical ranges derived from precision and
 * scale or fixed per type, and which names fall into the identity, numerical, binary,
 * variable-record, date, wide-character and timestamp-with-precision groups.
 */
package com.altevio.psql.utilities.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * The type rules the result grid and the editors take from SQLTypes.
 */
public class SQLTypesTest
{
	@Test
	public void sizedTypesGetTheRangeOfTheirPrecisionAndScale()
	{
		// DECIMAL with precision 5 and scale 2 has three digits before the point and two after it,
		// so the largest value is 999.99 and the smallest is its negative.
		SQLTypes.Range range = SQLTypes.getNumericalRange("DECIMAL", 5, 2);
		assertEquals(new BigDecimal("-999.99"), range.getMinValue());
		assertEquals(new BigDecimal("999.99"), range.getMaxValue());
		// With scale 0 all five digits lie before the point, so the maximum is 99999.
		assertEquals(new BigDecimal("99999"), SQLTypes.getNumericalRange("NUMERICSTS", 5, 0).getMaxValue());
		// fixed ranges do not depend on the size given
		assertSame(SQLTypes.getNumericalRange("UTINYINT", 1, 0), SQLTypes.getNumericalRange("UTINYINT", 9, 3));
		// The unsigned one-byte type spans up to 255 whatever precision and scale are passed.
		assertEquals(new BigDecimal("255"), SQLTypes.getNumericalRange("UTINYINT", 1, 0).getMaxValue());
		// A character type has no numerical range, so the result is null rather than an empty
		// range.
		assertNull(SQLTypes.getNumericalRange("CHAR", 5, 0));
	}

	@Test
	public void typeGroupsOverlapWhereTheEngineSaysSo()
	{
		assertTrue(SQLTypes.isIdentityType("BIGIDENTITY"));
		assertTrue(SQLTypes.isNumericalType("BIGIDENTITY"));
		assertTrue(SQLTypes.isBinaryType("LONGVARBINARY"));
		assertTrue(SQLTypes.isVariableRecordType("LONGVARBINARY"));
		assertTrue(SQLTypes.isVariableRecordType("NLONGVARCHAR"));
		assertTrue(SQLTypes.isDateType("DATETIME"));
		// names are matched exactly, sized names only for the wide character types
		assertFalse(SQLTypes.isNumericalType("integer"));
		assertTrue(SQLTypes.isNCharType("NVARCHAR(20)"));
		assertFalse(SQLTypes.isNCharType("VARCHAR"));
		// Both the name with a digit suffix and the parenthesized form count as a timestamp with
		// precision; bare TIMESTAMP does not, and null gives false rather than an exception.
		assertTrue(SQLTypes.isTimestampWithPrecisionType("TIMESTAMP2"));
		assertTrue(SQLTypes.isTimestampWithPrecisionType("TIMESTAMP(7)"));
		assertFalse(SQLTypes.isTimestampWithPrecisionType("TIMESTAMP"));
		assertFalse(SQLTypes.isTimestampWithPrecisionType(null));
	}
}
