/*
 * Copies one TABLESTAT2 record from the engine into a map of strings, keyed by the ID constants.
 * Each key is also the label shown beside its value. The constructor reads every getter once and
 * converts the non-text values with String.valueOf. getValue only reads the map, so an instance
 * does not change after it is built.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.javadti.TABLESTAT2;

import java.util.HashMap;
import java.util.Map;

/**
 * The file statistics of one table as the engine reports them. Each id is also the label of its
 * value.
 */
public class TableStatModel
{
	/**
	 * Callers pass these constants to getValue; any other string finds nothing.
	 */
	public static final String ID_NAME = "Table name";
	public static final String ID_LOCATION = "Data file";
	public static final String ID_DICTPATH = "Dictionary path";
	public static final String ID_VERSION = "File version";
	public static final String ID_RECLENGTH = "Record length";
	public static final String ID_PAGESIZE = "Page size";
	public static final String ID_RECNUM = "Number of records";
	public static final String ID_INDEXNUM = "Number of indexes";
	public static final String ID_DUPPTRSNUM = "Duplicate pointers";
	public static final String ID_UNUSEDPAGESNUM = "Unused pages";
	public static final String ID_VARRECORDS = "Variable records";
	public static final String ID_VARRECTRUNC = "Blank truncation";
	public static final String ID_RECORDCOMPRESSION = "Record compression";
	public static final String ID_PAGECOMPRESSION = "Page compression";
	public static final String ID_KEYFILE = "Key-only file";
	public static final String ID_INDEX_BAL = "Index balancing";
	public static final String ID_FREETHRESH = "Free space threshold";
	public static final String ID_USECOLSEQ = "Alternate collating sequence";
	public static final String ID_SYSDATA = "System data";

	/**
	 * Keys are the ID constants. It is filled only in the constructor and read only by getValue.
	 */
	private final Map values = new HashMap();

	/**
	 * The three text values (name, location, dictionary path) are stored as returned, so a null
	 * there stays null. The other values go through String.valueOf, which turns them into text.
	 */
	TableStatModel(TABLESTAT2 stat)
	{
		values.put(ID_NAME, stat.getTableName());
		values.put(ID_LOCATION, stat.getTableLocation());
		values.put(ID_DICTPATH, stat.getDictionaryPath());
		values.put(ID_VERSION, String.valueOf(stat.getFileVersion()));
		values.put(ID_RECLENGTH, String.valueOf(stat.getRecordLength()));
		values.put(ID_PAGESIZE, String.valueOf(stat.getPageSize()));
		values.put(ID_RECNUM, String.valueOf(stat.getNumberOfRecords()));
		values.put(ID_INDEXNUM, String.valueOf(stat.getNumberOfIndexes()));
		values.put(ID_DUPPTRSNUM, String.valueOf(stat.getNumberOfDuplicatePtrs()));
		values.put(ID_UNUSEDPAGESNUM, String.valueOf(stat.getNumberOfUnusedPages()));
		values.put(ID_VARRECORDS, String.valueOf(stat.getVariableRecords()));
		values.put(ID_VARRECTRUNC, String.valueOf(stat.getVarRecBlankTruncation()));
		values.put(ID_RECORDCOMPRESSION, String.valueOf(stat.getRecordCompression()));
		values.put(ID_PAGECOMPRESSION, String.valueOf(stat.getPageCompression()));
		values.put(ID_KEYFILE, String.valueOf(stat.getKeyOnlyFile()));
		values.put(ID_INDEX_BAL, String.valueOf(stat.getIndexBalancing()));
		values.put(ID_FREETHRESH, String.valueOf(stat.getFreespaceThreshold()));
		values.put(ID_USECOLSEQ, String.valueOf(stat.getUsesAlternateCollatingSeq()));
		values.put(ID_SYSDATA, String.valueOf(stat.getSystemData()));
	}

	/**
	 * The value of the given id as text; "" for an unknown id or a value not reported.
	 */
	public String getValue(String id)
	{
		// A null, either from an unknown id or from a text getter that returned null, comes back
		// as "" rather than null.
		String value = (String) values.get(id);
		return value == null ? "" : value;
	}
}
