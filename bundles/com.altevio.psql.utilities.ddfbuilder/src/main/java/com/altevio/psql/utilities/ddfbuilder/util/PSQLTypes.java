/*
 * Supplies the Btrieve type names that a field of a given byte size may take, and maps Btrieve
 * type codes to SQL type strings. A static block fills bTypeMap from the fixed per-size name lists
 * when the class loads. getCombinedList reads those lists, and getType, getBtrieveType and
 * isValidTypeForSize depend on its sorted order for positions. getBtrieveTypeList(int) builds
 * TypeRecord rows, pairing each name with an SQL type name derived through BtrieveAccess and
 * getSQLTypeString. The remaining helpers tell whether a code carries precision and scale and
 * whether one code may replace another.
 */
package com.altevio.psql.utilities.ddfbuilder.util;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Primary list of types
 *
 */
public class PSQLTypes {	
	// Btrieve type names keyed by field size
	private static Map<Integer, ArrayList<String>> bTypeMap;
	/**
	 * Each call of getBtrieveTypeList(int) builds a new list and stores it here, so a later call
	 * replaces the one held; a list already returned to a caller keeps its own contents.
	 */
	private static ArrayList<TypeRecord> typeList;

	/**
	 * These negative keys cannot clash with real byte sizes. ALLTYPES tags names offered at every
	 * size and GT1TYPES tags names offered only above one byte, and both values also appear as
	 * TypeRecord sizes.
	 */
	public static int ALLTYPES = -1;
	public static int GT1TYPES = -2;
	
	//Static block to initialize bTypeMap
	static {
		// This runs before any static method is used, so getCombinedList can read bTypeMap without
		// checking that it was filled.
		buildTypeSizeMap();
	}
	
	/**
	 * Only the sizes 0, 1, 2, 4, 8 and 16 get entries. A lookup for any other size, such as 3,
	 * returns null, and getCombinedList allows for that.
	 */
	private static void buildTypeSizeMap() {
		bTypeMap = new HashMap<Integer, ArrayList<String>>();
		bTypeMap.put(ALLTYPES, getAllSizeTypes());
		bTypeMap.put(GT1TYPES, getGreaterThan1Types());
		bTypeMap.put(0, get0SizeTypes());
		bTypeMap.put(1, get1SizeTypes());
		bTypeMap.put(2, get2SizeTypes());
		bTypeMap.put(4, get4SizeTypes());
		bTypeMap.put(8, get8SizeTypes());
		bTypeMap.put(16, get16SizeTypes());
	}	
	
	/*
	 * Builds the sorted list of available types for the given size
	 */
	public static ArrayList<TypeRecord> getBtrieveTypeList(int gSize) {
		
		typeList = new ArrayList<TypeRecord>();
		// Size stays 0 while the all-size and GT1 records are built, so getSQLType renders those
		// names with length 0.
		int size = 0;
		
		ArrayList<String> allTypeList = getAllSizeTypes();
		
		// Every call starts with the all-size names whatever gSize is, leaving out the Unknown
		// placeholder. For gSize 0 nothing else is added, because no branch below handles 0, so
		// Bit is not offered.
		for(String typeString: allTypeList) {						
			if(typeString != "Unknown") {
			typeList.add(new TypeRecord(typeString, ALLTYPES, getSQLType(typeString, size)));	
			}
		}	
		
		// For example, gSize 4 adds the four GT1 names and the seven 4-byte names, giving 10 + 4 +
		// 7 = 21 records once Unknown is skipped.
		if(gSize == ALLTYPES || gSize>1) {
			for(String typeString: getGreaterThan1Types())
				typeList.add(new TypeRecord(typeString,GT1TYPES, getSQLType(typeString, size)));
		}
						
		if(gSize == ALLTYPES || gSize == 1) {
			size = 1;
			for(String typeString: get1SizeTypes())
				typeList.add(new TypeRecord(typeString, size, getSQLType(typeString, size)));
		}
		
		if(gSize == ALLTYPES || gSize == 2) {
			size = 2;
			for(String typeString: get2SizeTypes())
				typeList.add(new TypeRecord(typeString, size, getSQLType(typeString, size)));
		}
		
		if(gSize == ALLTYPES || gSize == 4) {
			size = 4;
			for(String typeString: get4SizeTypes())
				typeList.add(new TypeRecord(typeString, size, getSQLType(typeString, size)));
		}
		
		if(gSize == ALLTYPES || gSize == 8) {
			size = 8;
			for(String typeString: get8SizeTypes())
				typeList.add(new TypeRecord(typeString, size, getSQLType(typeString, size)));
		}
		
		if(gSize == ALLTYPES || gSize == 16) {
			size = 16;
			for(String typeString: get16SizeTypes())
				typeList.add(new TypeRecord(typeString, size, getSQLType(typeString, size)));
		}
		
		// Records are ordered by Btrieve name through TypeRecord.compareTo. Under ALLTYPES,
		// Integer appears at sizes 1, 2, 4 and 8 and those records compare equal, so the stable
		// sort keeps them in insertion order by size.
		Collections.sort(typeList);
		
		return typeList;
	}
	
	/**
	 * The code from BtrieveAccess.getType is rendered with zero precision and scale, and only the
	 * text before the first '(' is kept. A result written as NAME(0,0) or NAME(10) therefore comes
	 * back as NAME, and a result without '(' is returned whole.
	 */
	private static String getSQLType(String bTypeString, int size) {
		String sqlType = getSQLTypeString(BtrieveAccess.getType(bTypeString),size, 0, 0, 0);
		
		int idx = sqlType.indexOf('(');
		if(idx < 0)
			idx = sqlType.length();
		
		return sqlType.substring(0, idx);
	}
	
	
	private static ArrayList<String> getAllSizeTypes(){
		
		ArrayList<String> types = new ArrayList<String>();
		types.add("String");
		types.add("Decimal");
		types.add("Money");
		types.add("Numeric");
		types.add("Constant String");
		types.add("Numeric STS");
		types.add("Numeric SA");	
		types.add("Numeric SLS");
		types.add("Numeric SLB");
		types.add("Numeric STB");
		types.add("Unknown");
		
		return types;
	}
	
	/**
	 * These variable string names are offered only when the size exceeds one byte.
	 */
	private static ArrayList<String> getGreaterThan1Types(){
		ArrayList<String> types = new ArrayList<String>();

		types.add("Lstring");
		types.add("Zstring");
		types.add("Wstring");
		types.add("Wzstring");
		
		return types;	
	}
	
	/**
	 * Both list methods that take includeNoteDT return this list alone for size 0.
	 */
	private static ArrayList<String> get0SizeTypes(){
		ArrayList<String> types = new ArrayList<String>();
		
		types.add("Bit");
		
		return types;
	}

	private static ArrayList<String> get1SizeTypes(){
		ArrayList<String> types = new ArrayList<String>();

		types.add("Bit");
		types.add("Integer");
		types.add("Logical");
		types.add("Unsigned Binary");

		return types;
	}

	private static ArrayList<String> get2SizeTypes(){
		ArrayList<String> types = new ArrayList<String>();
		
		types.add("Auto Increment");
		types.add("Integer");
		types.add("Logical");
		types.add("Unsigned Binary");
		
		return types;
	}

	private static ArrayList<String> get4SizeTypes(){
		ArrayList<String> types = new ArrayList<String>();
		
		types.add("Auto Increment");
		types.add("Integer");
		types.add("Float");
		types.add("Date");
		types.add("Time");
		types.add("Bfloat");
		types.add("Unsigned Binary");
		
		return types;
	}

	private static ArrayList<String> get8SizeTypes(){
		ArrayList<String> types = new ArrayList<String>();
		
		types.add("Auto Increment");
		types.add("Integer");
		types.add("Float");
		types.add("Currency");
		types.add("Tstamp");
		types.add("Tstamp2");
		types.add("AutoTstamp");
		types.add("Blob");
		types.add("Clob");
		types.add("Clob(W)");
		types.add("DateTime");
		types.add("Bfloat");
		types.add("Unsigned Binary");
		
		return types;
	}

	private static ArrayList<String> get16SizeTypes(){
		ArrayList<String> types = new ArrayList<String>();

		types.add("Guid");
		
		return types;
		
	}
	
	/**
	 * Copies the ALLTYPES list so the addAll calls below never change the list stored in bTypeMap.
	 * It then appends the list for exactly gSize when one exists, the GT1 names when gSize exceeds
	 * 1, and Note and Lvar when asked. Example: gSize 4 without Note gives 11 + 7 + 4 = 22 names,
	 * sorted in case-sensitive String order. Positions depend on both gSize and includeNoteDT, so
	 * an index only round-trips between getBtrieveType and getType when both calls pass the same
	 * pair.
	 */
	private static ArrayList<String> getCombinedList(int gSize, boolean includeNoteDT) {

		ArrayList<String> typeNamesArray = new ArrayList<String>(bTypeMap.get(ALLTYPES));
		ArrayList<String> tempList = bTypeMap.get(gSize);
		
		if(tempList != null && tempList.size()>0) {				
			typeNamesArray.addAll(bTypeMap.get(gSize));
		} 
		
		if(gSize > 1) {
			typeNamesArray.addAll(bTypeMap.get(GT1TYPES));
		}				
		
		if (includeNoteDT) {
			typeNamesArray.add("Note");
			typeNamesArray.add("Lvar");
		} 			
		Collections.sort(typeNamesArray);
		return typeNamesArray;		
	}
	
	public static String[] getBtrieveTypeList(int gSize, boolean includeNoteDT) {
		ArrayList<String> typeNames = null;		 
		// Size 0 skips the combined list, so includeNoteDT has no effect here and only Bit is
		// offered.
		if(gSize == 0) {
			typeNames = get0SizeTypes();
		} else {
			typeNames = getCombinedList(gSize, includeNoteDT);
		} 		
		return typeNames.toArray(new String[typeNames.size()]);		
	}
	
	/**
	 * Returns the type choices for the given size with "Note" and "Lvar"
	 * added (size 0 only offers the size 0 types).
	 * 
	 * @param gSize			field size
	 * @param includeNoteDT	not used; Note and Lvar are always added once
	 * @return				sorted type names
	 */
	public static String[] getBtrieveVarTypeList(int gSize, boolean includeNoteDT) {
		
		ArrayList<String> typeNamesArray = null;		
		
		if(gSize == 0) {
			typeNamesArray = get0SizeTypes();
		} else {
			typeNamesArray = getCombinedList(gSize, false);
			typeNamesArray.add("Note");
			typeNamesArray.add("Lvar");		
			// Note and Lvar are appended after getCombinedList has already sorted, so the list is
			// sorted again to put them in place.
			Collections.sort(typeNamesArray);
		}
		
		return typeNamesArray.toArray(new String[typeNamesArray.size()]);
	}
	
	/**
	 * Reads from the same sorted list that getBtrieveType indexes. An index of -1, which
	 * getBtrieveType returns for a name it cannot find, and any index past the end both give
	 * Unknown.
	 */
	public static String getType(int gSize, int idx, boolean includeNoteDT) {
		ArrayList<String> typeNamesArray = getCombinedList(gSize, includeNoteDT);;
		
		if(idx == -1 || idx >= typeNamesArray.size()) {
			return "Unknown";
		}
		return typeNamesArray.get(idx);
	}
	
	/**
	 * Returns -1 when the name is not offered for this size; for example Guid at size 4, since
	 * Guid is listed only for 16.
	 */
	public static int getBtrieveType(int gSize, String typeName, boolean includeNoteDT) {
	
		ArrayList<String> typeNamesArray = getCombinedList(gSize, includeNoteDT);
		return typeNamesArray.indexOf(typeName);
	}
	
	/**
	 * The match is case-sensitive, so integer is not found where Integer is offered.
	 */
	public static boolean isValidTypeForSize(int gSize, String typeName, boolean includeNoteDT) {
		ArrayList<String> typeNamesArray = getCombinedList(gSize, includeNoteDT);
		return typeNamesArray.contains(typeName);
	}
	
	public static boolean isLegacyType(byte bType) {
		
		boolean isLegacyType = false;
		
		return isLegacyType;
	}
	
	/**
	 * Passes the column's extended type code, length, precision, scale and flags straight to the
	 * code-based overload.
	 */
	public static String getSQLTypeString(ISQLColumn field) 
	{
		return getSQLTypeString( field.getExtendedDataType(),
						 field.getLength(),
						 field.getPrecision(),
						 field.getScale(),
						 field.getFlags() );
	
	}
	

	// Maps a Btrieve data type code to its SQL type string
	public static String getSQLTypeString(int bType, int length, int prec,
			int scale, int flags) {
		String sqlType = "";
		
		// A code outside the listed cases gives UNKNOWN, while code 99 leaves the empty string. A
		// listed code whose length matches no branch, such as code 14 with length 3, also returns
		// the empty string.
		switch ( bType )
		{
		case 0:
	    	// Only the binary flag bit is tested and other bits are ignored. With the bit set,
	    	// length 10 gives sSQL_BINARY followed by (10); without it, sSQL_CHAR followed by
	    	// (10).
	    	if ( (flags & SQLColumn.FLAG_BINARY) == SQLColumn.FLAG_BINARY )
	    	{
	    	    sqlType = DDFConstants.sSQL_BINARY + "(" + length + ")";
	    	}
	    	else
	    	{
	    	    sqlType = DDFConstants.sSQL_CHAR + "(" + length + ")";
	    	}
	    	break;
	    case 1:
	    	// Lengths 3 and 4, and any length of 0 or less, reach the INTEGER branch. Lengths 5 to
	    	// 8 give BIGINT, and anything above 8 leaves the empty string.
	    	if ( length == 1 )
	    	{
	    	    sqlType = DDFConstants.sSQL_TINYINT;
	    	}
	    	else if ( length == 2 )
	    	{
	    	    sqlType = DDFConstants.sSQL_SMALLINT;
	    	}
	    	else if ( length <= 4 )
	    	{
	    	    sqlType = DDFConstants.sSQL_INTEGER;
	    	}
	    	else if ( length <= 8 )
	    	{
	    	    sqlType = DDFConstants.sSQL_BIGINT;
	    	}
	    	break;
	    case 2:
	    	// A length of 4 or less maps to REAL, 5 to 8 to DOUBLE, and larger lengths to the
	    	// empty string.
	    	if ( length <= 4 )
	    	{
	    	    sqlType = DDFConstants.sSQL_REAL;
	    	}
	    	else if ( length <= 8 )
	    	{
	    	    sqlType = DDFConstants.sSQL_DOUBLE;
	    	}
	    	break;
	    case 3:
	    	sqlType = DDFConstants.sSQL_DATE;
	    	break;
	    case 4:
	    	sqlType = DDFConstants.sSQL_TIME;
	    	break;
	    case 5:
	    	// Precision and scale are printed as given, so the zeros passed by getSQLType produce
	    	// (0,0).
	    	sqlType = DDFConstants.sSQL_DECIMAL + "(" + prec + "," + scale + ")";
	    	break;
	    case 6:
	    	sqlType = DDFConstants.sSQL_MONEY + "(" + prec + "," + scale + ")";
	    	break;
	    case 7:
	    	if ( length == 1 )
	    	{
	    	    sqlType = DDFConstants.sSQL_LOGICAL;
	    	}
	    	else if ( length == 2 )
	    	{
	    	    sqlType = DDFConstants.sSQL_LOGICAL2;
	    	}
	    	break;
	    case 8:
	    	sqlType = DDFConstants.sSQL_NUMERIC + "(" + prec + "," + scale
	    			+ ")";
	    	break;
	    case 9:
	    	if ( length <= 4 )
	    	{
	    	    sqlType = DDFConstants.sSQL_BFLOAT4;
	    	}
	    	else if ( length <= 8 )
	    	{
	    	    sqlType = DDFConstants.sSQL_BFLOAT8;
	    	}
	    	break;
	    case 10:
	    	sqlType = DDFConstants.sSQL_LSTRING + "(" + length + ")";
	    	break;
	    case 11:
	    	// The declared size is one less than the stored length, so length 21 gives (20).
	    	sqlType = DDFConstants.sSQL_VARCHAR + "(" + (length - 1) + ")";
	    	break;
	    case 12:
	    	sqlType = DDFConstants.sSQL_NOTE + "(" + length + ")";
	    	break;
	    case 13:
	    	sqlType = DDFConstants.sSQL_LVAR + "(" + length + ")";
	    	break;
	    case 14:
	    	if ( length == 1 )
	    	{
	    	    sqlType = DDFConstants.sSQL_UTINYINT;
	    	}
	    	else if ( length == 2 )
	    	{
	    	    sqlType = DDFConstants.sSQL_USMALLINT;
	    	}
	    	else if ( length == 4 )
	    	{
	    	    sqlType = DDFConstants.sSQL_UINTEGER;
	    	}
	    	else if ( length == 8 )
	    	{
	    	    sqlType = DDFConstants.sSQL_UBIGINT;
	    	}
	    	break;
	    case 15:
	    	// Any length other than 2 or 4, including 8 and unlisted values, maps to the big
	    	// identity type.
	    	if ( length == 2 )
	    	{
	    	    sqlType = DDFConstants.sSQL_SMALLIDENTITY;
	    	}
	    	else if ( length == 4 )
	    	{
	    	    sqlType = DDFConstants.sSQL_IDENTITY;
	    	}
	    	else
	    	{
	    	    sqlType = DDFConstants.sSQL_BIGIDENTITY;
	    	}
	    	break;
	    case 16:
	    	sqlType = DDFConstants.sSQL_BIT;
	    	break;
	    case 17:
	    	sqlType = DDFConstants.sSQL_NUMERICSTS + "(" + prec + "," + scale
	    			+ ")";
	    	break;
	    case 18:
	    	sqlType = DDFConstants.sSQL_NUMERICSA + "(" + prec + "," + scale
	    			+ ")";
	    	break;
	    case 19:
	    	sqlType = DDFConstants.sSQL_CURRENCY;
	    	break;
	    case 20:
	    	sqlType = DDFConstants.sSQL_TIMESTAMP;
	    	break;
	    case 21:
	    	sqlType = DDFConstants.sSQL_LONGVARCHAR;
	    	break;
	    case 22:
	    	sqlType = DDFConstants.sSQL_LONGVARBINARY;
	    	break;
	    case 23:
	    	sqlType = DDFConstants.sSQL_DECIMAL + "(" + prec + "," + scale
	    			+ ")";
	    	break;
	    case 24:
	    	sqlType = DDFConstants.sSQL_CHAR + "(" + length + ")";
	    	break;
	    case 25:
	    	// The byte length is halved with integer division, so both 20 and 21 give (10).
	    	sqlType = DDFConstants.sSQL_NCHAR + "(" + length / 2 + ")";
	    	break;
	    case 26:
	    	// The length is halved and then reduced by one, so 22 gives (10).
	    	sqlType = DDFConstants.sSQL_NVARCHAR + "(" + (length / 2 - 1)
	    			+ ")";
	    	break;
	    case 27:
	    	sqlType = DDFConstants.sSQL_GUID;
	    	break;
	    case 28:
	    	sqlType = DDFConstants.sSQL_NUMERICSLB + "(" + prec + "," + scale
	    			+ ")";
	    	break;
	    case 29:
	    	sqlType = DDFConstants.sSQL_NUMERICSLS + "(" + prec + "," + scale
	    			+ ")";
	    	break;
	    case 30:
	    	sqlType = DDFConstants.sSQL_DATETIME;
	    	break;
	    case 31:
	    	sqlType = DDFConstants.sSQL_NUMERICSTB + "(" + prec + "," + scale
	    			+ ")";
	    	break;
	    case 32:
	    	sqlType = DDFConstants.sSQL_AUTOSTAMP;
	    	break;
	    case 34:
	    	sqlType = DDFConstants.sSQL_TIMESTAMP2;
	    	break;
	    case 98:
	    	sqlType = DDFConstants.sSQL_NLONGVARCHAR;
	    	break;
	    // This leaves sqlType empty instead of reaching the UNKNOWN default.
	    case 99:
	    	break;
	    default:	// Shouldn't get here...
	    	sqlType = "UNKNOWN";
		}
		return sqlType;
	}
	
	  /**
     * Determines if a btrieve type has a precision and scale.
     * 
     * @param dataType	Btrieve data type.
     * @return			true=type has precision and scale.
     */
    public static boolean isPrecisionScaleValid( byte dataType )
    {
	// The codes listed are exactly those for which getSQLTypeString appends (prec,scale), so the
	// two switches must be changed together.
	switch( dataType )
	{
	    case 5:
	    case 6:
	    case 8:
	    case 17:
	    case 18:
	    case 23:
	    case 28:
	    case 29:
	    case 31:
		return true;
	}
	return false;
    }
    
    /**
     * Checks to see if two types are compatable (either can be replaced by the
     * other type without damaging the data). <br>
     *  
     * @param length	Length of memory reserved for the type.
     * @param oldType	current btrieve type.
     * @param newType	new btrieve type.
     * @return			true=types are compatable.
     */
    public static boolean areTypesCompatible( int length, byte oldType,
	    byte newType )
    {
	// Integer == length && Auto Increment == length
	if ( (length == 8 || length == 4 || length == 2)
		&& (newType == 1 && oldType == 15
			|| newType == 15 && oldType == 1) )
	{
	    // The rule applies in both directions, Integer to Auto Increment and back, but only at 2,
	    // 4 or 8 bytes.
	    return true;
	}
	// Integer(1) or String to Unsigned Binary, or any type to Logical
	if ( length == 1 && oldType == 1 && newType == 14
		|| oldType == 0 && newType == 14 || newType == 7 )
	{
	    // Worked case: length 4 with old 0 and new 14 returns true here, while length 4 with old 1
	    // and new 14 matches no rule and returns false.
	    return true;
	}
	// integer(8) == datetime
	if ( length == 8
		&& (oldType == 1 && newType == 30) )
	{
	    // This applies in one direction only: old 30 with new 1 returns false.
	    return true;
	}
	// String == Numeric == new numerics
	if ( oldType == 0
		&& (newType == 8
			|| newType == 18
			|| newType == 29
			|| newType == 28
			|| newType == 31 || newType == 17) )
	{
	    // This holds at any length, but no rule accepts the reverse, from a numeric code back to
	    // String (0).
	    return true;
	}

	return false;
    }

}
