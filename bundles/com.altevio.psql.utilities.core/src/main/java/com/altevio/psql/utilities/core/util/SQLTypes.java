/*
 * Classifies SQL type names by exact, case-sensitive lookup in fixed lists and a map, all built
 * once when the class loads, and gives numeric types a minimum and maximum value. isNumericalType
 * and getNumericalRange share rangeMap: a key with a stored Range returns it, while a key mapped
 * to null gets a range built from column size and scale. isNCharType instead matches by prefix,
 * and isTimestampWithPrecisionType also accepts the TIMESTAMP(n) form.
 */
package com.altevio.psql.utilities.core.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLTypes
{
	/**
	 * Every numerical type is a key, and a null value marks one whose range depends on precision,
	 * so membership must be tested with containsKey rather than get.
	 */
	static private Map rangeMap = buildRangeMap();
	static private List varRecordTypeList = buildVarRecordTypeList();
	static private List dateTypeList = buildDateTypeList();
	/**
	 * LONGVARBINARY is also in the variable-record list, so one type can pass several checks.
	 */
	static private List binaryTypeList = buildBinaryTypeList();
	/**
	 * The identity types are also keys of rangeMap, so isNumericalType is true for them too.
	 */
	static private List identityTypeList = buildIdentityTypeList();
	
	
	private SQLTypes()
	{
	}
	
	
	static public boolean isVariableRecordType(String type)
	{
		return varRecordTypeList.contains(type);
	}
	
	static public boolean isIdentityType(String type)
	{
		return identityTypeList.contains(type);
	}
	
	static public boolean isDateType(String type)
	{
		return dateTypeList.contains(type);
	}
	
	static public boolean isBinaryType(String type)
	{
		return binaryTypeList.contains(type);
	}
	
	static public boolean isNumericalType(String type)
	{
		return rangeMap.containsKey(type);
	}
	
	static public boolean isBitType(String type)
	{
		return "BIT".equals(type);
	}
	
	static public boolean isGUIDType(String type)
	{
		return "UNIQUEIDENTIFIER".equals(type);
	}
	
	/**
	 * Timestamps with fractions of a second: TIMESTAMP2 and TIMESTAMP(n).
	 */
	static public boolean isTimestampWithPrecisionType(String type)
	{
		// Plain TIMESTAMP matches neither branch; the null guard is needed only for matches, since
		// equals already handles null.
		return "TIMESTAMP2".equals(type) || (type != null && type.matches("TIMESTAMP\\([0-9]+\\)"));
	}
	
	static public boolean isNCharType(String type)
	{
		// Prefix matching also accepts sized names such as NVARCHAR(50); type must not be null
		// here.
		if(type.startsWith("NCHAR") || type.startsWith("NVARCHAR") || type.startsWith("NLONGVARCHAR"))
			return true;
		return false;
	}
	
	static public Range getNumericalRange(String type, int columnSize, int scale)
	{
		// Non-numerical types give null, so callers must check the result.
		if(!isNumericalType(type))
			return null;
		
		//Types mapped to null have a range that depends on column size and scale.
		Range range = (Range)rangeMap.get(type);
		// For example, DECIMAL with columnSize 5 and scale 2 builds -999.99 to 999.99.
		if(range == null)
			range = buildRange(columnSize, scale);
		
		
		return range;
	}
	
	//Builds the range of all nines for the given column size and scale.
	static private Range buildRange(int columnSize, int scale)
	{		
		StringBuffer value = new StringBuffer();
		
		// Integer digits number columnSize minus scale, so with size 2 and scale 2 none are
		// written and ".99" parses as 0.99; with size and scale both zero the string is empty and
		// BigDecimal throws NumberFormatException.
		for(int i = 0; i < columnSize - scale; ++i)
			value.append('9');
		
		if(scale > 0)
		{	
			value.append('.');
			for(int i = 0; i < scale; ++i)
				value.append('9');
		}
		
		String scaledValue = value.toString();
		// The minimum is the negated maximum, so built ranges are symmetric about zero.
		return new Range(new BigDecimal("-" + scaledValue), new BigDecimal(scaledValue));
	}
	
	static private List buildVarRecordTypeList()
	{
		List typeList = new ArrayList();
		
		typeList.add("LONGVARBINARY");
		typeList.add("LONGVARCHAR");
		typeList.add("NLONGVARCHAR");
		
		return typeList;
	}
	
	static private List buildDateTypeList()
	{
		List typeList = new ArrayList();
		
		typeList.add("DATE");
		typeList.add("TIME");
		typeList.add("TIMESTAMP");
		typeList.add("DATETIME");
		
		return typeList;
	}
	
	static private List buildIdentityTypeList()
	{
		List typeList = new ArrayList();
		
		typeList.add("BIGIDENTITY");
		typeList.add("IDENTITY");
		typeList.add("SMALLIDENTITY");
		
		return typeList;
	}
	
	static private List buildBinaryTypeList()
	{
		List typeList = new ArrayList();
		
		typeList.add("BINARY");
		typeList.add("LONGVARBINARY");
		
		return typeList;
	}
	
	static private Map buildRangeMap()
	{
		Map map = new HashMap();
		
		map.put("BFLOAT4", new Range(new BigDecimal("-1.70141172e+38"), new BigDecimal("1.70141173e+38")));
		map.put("BFLOAT8", new Range(new BigDecimal("-1.70141172e+38"), new BigDecimal("1.70141172e+38")));
		map.put("FLOAT", new Range(new BigDecimal("-1.7976931348623157e+308"), new BigDecimal("1.7976931348623157E+308")));
		// These bounds are the signed 64-bit limits divided by 10^4, giving four decimal places.
		map.put("CURRENCY", new Range(new BigDecimal("-922337203685477.5808"), new BigDecimal("922337203685477.5807")));
		map.put("MONEY", new Range(new BigDecimal("-99999999999999999.99"), new BigDecimal("99999999999999999.99")));
		map.put("REAL", new Range(new BigDecimal("-3.4028234E+38"), new BigDecimal("3.4028234e+38")));
		map.put("DOUBLE", new Range(new BigDecimal("-1.7976931348623157e+308"), new BigDecimal("1.7976931348623157e+308")));
		map.put("SMALLIDENTITY", new Range(new BigDecimal("0"), new BigDecimal("32767")));
		map.put("IDENTITY", new Range(new BigDecimal("0"), new BigDecimal("2147483647")));
		map.put("BIGIDENTITY", new Range(new BigDecimal("0"), new BigDecimal("9223372036854775807")));
		map.put("TINYINT", new Range(new BigDecimal("-128"), new BigDecimal("127")));
		map.put("SMALLINT", new Range(new BigDecimal("-32768"), new BigDecimal("32767")));
		map.put("INTEGER", new Range(new BigDecimal("-2147483648"), new BigDecimal("2147483647")));
		map.put("BIGINT", new Range(new BigDecimal("-9223372036854775808"), new BigDecimal("9223372036854775807")));
		map.put("UTINYINT", new Range(new BigDecimal("0"), new BigDecimal("255")));
		map.put("USMALLINT", new Range(new BigDecimal("0"), new BigDecimal("65535")));
		map.put("UINTEGER", new Range(new BigDecimal("0"), new BigDecimal("4294967295")));
		map.put("UBIGINT", new Range(new BigDecimal("0"), new BigDecimal("18446744073709551615")));
		// Null here sends getNumericalRange to buildRange with the column's size and scale.
		map.put("DECIMAL", null);
		map.put("NUMERIC", null);
		map.put("NUMERICSA", null);
		map.put("NUMERICSTS", null);
		map.put("NUMERICSLS", null);
		map.put("NUMERICSLB", null);
		map.put("NUMERICSTB", null);
		
		return map;
	}
	
	/**
	 * The constructor and fields are package-private, so only this package creates or changes a
	 * Range; the getters return the stored BigDecimal bounds.
	 */
	static public class Range
	{
		Range(BigDecimal min, BigDecimal max)
		{
			this.min = min;
			this.max = max;
		}
		
		public BigDecimal getMinValue()
		{
			return min;
		}
		
		public BigDecimal getMaxValue()
		{
			return max;
		}
		
		BigDecimal min, max;
	}
}
