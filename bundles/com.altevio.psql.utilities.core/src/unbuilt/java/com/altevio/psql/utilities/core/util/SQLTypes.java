package com.altevio.psql.utilities.core.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* SQLTypes - Provides dbAccess type-specific utilities for validation, etc.
* Singleton class - use static methods.
*/
public class SQLTypes
{
    /**
    * Provides Range class
    */
    public static class Range
    {
        /**
         * These fields are package-visible, and fixed-type ranges are a single instance handed to
         * every caller.
         */
        BigDecimal min;
        BigDecimal max;
        
        /**
         * Constructs a Range using the specified BigDecimal objects
         * @param min the minimum value of the range
         * @param max the maximum value of the range
         */
        Range( BigDecimal min, BigDecimal max )
        {
            this.min = min;
            this.max = max;
        }
        
        /**
         * Gets the minimum value of the Range
         * @return minimum value of this Range
         */
        public BigDecimal getMinValue( )
        {
            return min;
        }
        
        
        /**
         * Gets the maximum value of the Range
         * @return maximum value of this Range
         */
        public BigDecimal getMaxValue( )
        {
            return max;
        }
    }

    private static Map rangeMap;
    private static List varRecordTypeList;
    private static List dateTypeList;
    private static List binaryTypeList;
    private static List identityTypeList;
 
    /**
     * Built once at class load; nothing in this class changes the lists or the map afterwards.
     */
    static 
    {
        rangeMap = buildRangeMap();
        varRecordTypeList = buildVarRecordTypeList();
        dateTypeList = buildDateTypeList();
        binaryTypeList = buildBinaryTypeList();
        identityTypeList = buildIdentityTypeList();
    }
 
    /**
    * Creates SQLTypes singleton.
    */   
    private SQLTypes( )
    { 
    }
    
    /**
     * Returns <code>true</code> is <code>type</code> is a variable record type.
     * @param type 
     * @return <code>true</code> is this is a variable record type.
     */
    public static boolean isVariableRecordType( String type )
    {
        // Matching is exact and case-sensitive through String.equals, so lower-case or padded
        // names and null return false.
        return varRecordTypeList.contains( type );
    }
    
    /**
     * Returns <code>true</code> is <code>type</code> is an identity type.
     * @param type 
     * @return <code>true</code> is this is an identity type.
     */
    public static boolean isIdentityType( String type )
    {
        return identityTypeList.contains( type );
    }
    
    /**
     * Returns <code>true</code> is <code>type</code> is a date or time type.
     * @param type 
     * @return <code>true</code> is this is a DATE, TIME or TIMESTAMP type
     */
    public static boolean isDateType( String type )
    {
        return dateTypeList.contains( type );
    }
    
    /**
     * Returna <code>true</code> if type is a binary type.
     * @param type 
     * @return <code>true</code> iff <code>type</code> is a binary type.
     */
    public static boolean isBinaryType( String type )
    {
        return binaryTypeList.contains( type );
    }
    
    /**
     * Returns <code>true</code> if type is a numerical type.
     * @param type 
     * @return <code>true</code> iff <code>type</code> is a numerical type.
     */
    public static boolean isNumericalType( String type )
    {
        // Uses containsKey rather than get: DECIMAL, NUMERIC, NUMERICSA and NUMERICSTS map to null
        // yet still count as numerical.
        return rangeMap.containsKey( type );
    }
    
    /**
     * Returns <code>true</code> iff the specified type is BIT.
     * @param type 
     * @return <code>true</code> if and only if type is BIT
     */
    public static boolean isBitType( String type )
    {
        return "BIT".equals( type ) ;
    }
    
    /**
     * For a numerical type, constructs the range.
     * @param type 
     * @param precision 
     * @param scale 
     * @return Range object that can be used for validation; null if type is not numerical. 
     */
    public static Range getNumericalRange( String type, int precision, int scale )
    {
        Range range = null; 
        
        if ( !isNumericalType( type ) )
        {
            return null;
        }
        
        // A null value marks a type whose range depends on precision and scale. Fixed types return
        // the shared Range from the map and ignore both arguments.
        range = ( Range ) rangeMap.get( type );
        if ( range == null )
        {
            range = buildRange( precision, scale );
        }
        
        return range;
    }
    
    /**
     * Builds the largest value with precision digits in total and scale of them after the point,
     * and its negative as the minimum. Example: precision 5, scale 2 gives 999.99 and -999.99;
     * with scale 0 no decimal point is added.
     */
    private static Range buildRange(  int precision, int scale )
    {
        StringBuffer maxBuffer = new StringBuffer( );
        
        // When scale is at least precision this loop adds nothing, so precision 2, scale 2 gives
        // ".99", which BigDecimal reads as 0.99. At least one digit must come out, or the
        // BigDecimal constructor throws NumberFormatException.
        for ( int i=0; i < (precision - scale); i++ )
        {
            maxBuffer.append( '9' );
        }
        
        if ( scale > 0 )
        {
            maxBuffer.append( '.' );
            
            for ( int i=0; i < scale; i++ )
            {
                maxBuffer.append( '9' );
            }
        }
        
        String parseString = maxBuffer.toString(); 
        BigDecimal min = new BigDecimal( "-" + parseString ); 
        BigDecimal max = new BigDecimal(  parseString  ); 
        
        return new Range( min, max );
    }

    private static List buildVarRecordTypeList( )
    {
        List list = new ArrayList( );
        // LONGVARBINARY is also in the binary list, so both checks are true for it.
        list.add( "LONGVARBINARY" );
        list.add( "LONGVARCHAR" );
        
        return list;
    }
    
    private static List buildDateTypeList( )
    {
        List list = new ArrayList( );
        list.add( "DATE" );
        list.add( "TIME" );
        list.add( "TIMESTAMP" );
        
        return list;
    }
    
    private static List buildIdentityTypeList( )
    {
        List list = new ArrayList( );
        list.add( "IDENTITY" );
        list.add( "SMALLIDENTITY" );
        
        return list;
    }
    
    private static List buildBinaryTypeList( )
    {
        List list = new ArrayList( );
        list.add( "BINARY" );
        list.add( "LONGVARBINARY" );
        
        return list;
    }
    
    private static Map buildRangeMap( )
    {
        Map map = new HashMap( );
        
        map.put( "BFLOAT4", new Range( (new BigDecimal( "-1.70141172e+38" )), (new BigDecimal( "1.70141173e+38" ))) );
        map.put( "BFLOAT8", new Range( (new BigDecimal( "-1.70141172e+38" )), (new BigDecimal( "1.70141172e+38" ))) );
        map.put( "FLOAT", new Range( (new BigDecimal( "-1.7976931348623157e+308" )), (new BigDecimal( "1.7976931348623157E+308" ))) );
        map.put( "CURRENCY", new Range( (new BigDecimal( "-922337203685477.5808" )), (new BigDecimal( "922337203685477.5807" ))) );
        map.put( "MONEY", new Range( (new BigDecimal( "-99999999999999999.99" )), (new BigDecimal( "99999999999999999.99" ))) );
        map.put( "REAL", new Range( (new BigDecimal( "-3.4028234E+38" )), (new BigDecimal( "3.4028234e+38" ))) );
        map.put( "DOUBLE", new Range( (new BigDecimal( "-1.7976931348623157e+308" )), (new BigDecimal( "1.7976931348623157e+308" ))) );
        // Identity types also appear in the identity list, and their ranges start at 0, unlike
        // SMALLINT and INTEGER.
        map.put( "SMALLIDENTITY", new Range( (new BigDecimal(  "0" )), (new BigDecimal( "32767" ))) );
        map.put( "IDENTITY", new Range( (new BigDecimal(  "0" )), (new BigDecimal( "2147483647" ))) );
        map.put( "TINYINT", new Range( (new BigDecimal(  "-128" )), (new BigDecimal( "127" ))) );
        map.put( "SMALLINT", new Range( (new BigDecimal(  "-32768" )), (new BigDecimal( "32767" ))) );
        map.put( "INTEGER", new Range( (new BigDecimal(  "-2147483648" )), (new BigDecimal( "2147483647" ))) );
        map.put( "BIGINT", new Range( (new BigDecimal(  "-9223372036854775808" )), (new BigDecimal( "9223372036854775807" ))) );
        map.put( "UTINYINT", new Range( (new BigDecimal(  "0" )), (new BigDecimal( "255" ))) );
        map.put( "USMALLINT", new Range( (new BigDecimal(  "0" )), (new BigDecimal( "65535" ))) );
        map.put( "UINTEGER", new Range( (new BigDecimal(  "0" )), (new BigDecimal( "4294967295" ))) );
        map.put( "UBIGINT", new Range( (new BigDecimal(  "0" )), (new BigDecimal( "18446744073709551615" ))) );

       // please note:  these ranges need to be based on the precision and scale
        map.put( "DECIMAL", null );
        map.put( "NUMERIC", null );
        map.put( "NUMERICSA", null );
        map.put( "NUMERICSTS", null );
      
        
        
        return map;
        
    }
}
