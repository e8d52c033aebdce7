/*
 * Wraps a JDBC ResultSet for a data grid. Column metadata is read once when the model is built.
 * Rows are served through a window of CACHE_SIZE converted rows plus a map of edited rows, and
 * inserts, updates and deletes go back through the result set's updatable-cursor methods. Values
 * become display text on the way in (bit labels, 0x hex, formatted dates, truncated Vlob text) and
 * are parsed back from that text on the way out. The result set, the cache window and the iterator
 * all share one cursor, so any call that reads rows can move it.
 */
package com.altevio.psql.utilities.sqleditor.dm.model;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.util.SQLTypes;
import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.text.DateFormatter;
import com.altevio.psql.utilities.sqleditor.dm.text.ScalarOps;
import com.altevio.psql.utilities.sqleditor.dm.validate.SQLDateTextValidater;
import com.altevio.psql.utilities.sqleditor.dm.validate.SQLTimeTextValidater;
import com.altevio.psql.utilities.sqleditor.dm.validate.SQLTimestampTextValidater;
import com.altevio.ui.Plugin;
import com.altevio.ui.util.StringHelper;
import com.altevio.ui.validaters.ITextValidater;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ResultSetModel 
{ 
	/**
	 * Display labels for bit columns, used both ways: bitTypeToString shows them, and parse treats
	 * input equal to TRUE_STR as true and any other text as false.
	 */
	static String TRUE_STR  = Messages.SQLDM_TRUE.get(); 
	static String FALSE_STR = Messages.SQLDM_FALSE.get(); 
	/**
	 * Grid width for bit columns is the longer label plus 2; labels of 4 and 5 characters give 7.
	 */
	static int MAX_BIT_VALUE_LEN = Math.max(TRUE_STR.length(),FALSE_STR.length())+2; 

	/**
	 * Read once when the class loads; it caps how many characters or bytes getClobData and
	 * getBlobData read from a variable-length column.
	 */
	static int MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE = getMaxLengthPref();
	public static int CACHE_SIZE = 100; 
	/**
	 * The static block runs after this initializer, so instances see CACHE_SIZE as 200. loadRows
	 * keeps that many rows, and getRow starts a reloaded window 100 rows above the row it was
	 * asked for.
	 */
	static 
	{ 
		CACHE_SIZE = CACHE_SIZE * 2; 
	} 
    /**
     * Created lazily by getWaitCursor and released in dispose.
     */
    private Cursor waitCursor = null; 
	
	private IDatabase database; 
	private ResultSet rs; 
	private String sqlCommand; 
	private ResultSetMetaData rsmd; 
	// map stores all the updated rows since a full refresh. 
	private Map<Integer, Object> updatedRowsMap = new HashMap<Integer, Object>(CACHE_SIZE); 
	/**
	 * Each entry is an Object[] of converted column values; slot k holds zero-based row
	 * cacheTopItem + k.
	 */
	private ArrayList<Object> cachedRows = new ArrayList<Object>(CACHE_SIZE); 
	private int columnCnt; 
	/**
	 * Set by getNext once rs.next() reports no more rows, and reset only by init and refresh;
	 * insertRow uses it to decide whether a new row can be appended to the cache.
	 */
	private boolean eof; 
	private ColumnMetaData[] columnMDList; 
	private boolean resultSetReadOnly; 

	// top position of cache 
	private int cacheTopItem = 0; 
	/**
	 * The model is unusable until init has filled columnMDList, which every column accessor reads.
	 */
	public ResultSetModel(IDatabase database,ResultSet rs,String command) throws SQLException 
	{ 
		super();
		init(database,rs,command); 
	} 

	public IDatabase getDatabase()
	{
		return database;
	}
	
	public String getSQLCommand() 
	{ 
		return sqlCommand; 
	} 

	public boolean isResultSetReadOnly() 
	{ 
		return resultSetReadOnly; 
	} 
	
	/**
	 * Closing the statement also closes rs under JDBC rules; the finally block releases the wait
	 * cursor even if that close fails.
	 */
	public void dispose() 
	{ 
		try 
		{ 
			rs.getStatement().close(); 
		} 
		catch (SQLException e) 
		{ 
			SqlEditorPlugin.getDefault().log(e); 
		} 
		finally
        {
            if(waitCursor != null && !waitCursor.isDisposed())
            waitCursor.dispose();
        }
	} 

	public  int getMaxVarLengthColumnReadSize() 
	{ 
		return MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE; 
	} 

	public  int getColumnCount() 
	{ 
		return columnCnt; 
	} 

	/**
	 * Column arguments to these accessors are 1-based as in JDBC, while columnMDList is 0-based,
	 * hence column - 1; an index outside 1..getColumnCount() throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getColumnDisplaySize(int column) 
	{ 
		return columnMDList[column - 1].displaySize; 
	} 

	public int getColumnType(int column) 
	{ 
		return columnMDList[column - 1].type; 
	} 

	public String getColumnTypeName(int column) 
	{ 
		return columnMDList[column - 1].typeName; 
	} 

	public boolean isColumnWritable(int column) 
	{ 
		return !columnMDList[column - 1].isReadOnly; 
	} 

	public boolean isColumnNumericType(int column) 
	{ 
		// A column counts as numeric exactly when SQLTypes supplied a range for its type name,
		// precision and scale at build time.
		if (columnMDList[column - 1].range != null) 
			return true; 
		else 
			return false; 
	} 

	public boolean isColumnDateType(int column) 
	{ 
		return columnMDList[column - 1].dateType; 
	} 

	public boolean isGUIDType(int column) 
	{ 
		return SQLTypes.isGUIDType(getColumnTypeName(column)); 
	}

	public boolean isColumnBinaryType(int column) 
	{ 
		return columnMDList[column - 1].binaryType; 
	} 

	public boolean isColumnIdentityType(int column) 
	{ 
		return columnMDList[column - 1].identityType; 
	} 

	public boolean isColumnBitType(int column) 
	{ 
		return columnMDList[column - 1].bitType; 
	} 

	public boolean isColumnVariableLengthRecordType(int column) 
	{ 
		return columnMDList[column - 1].varRecordType; 
	} 

	public Object getColumnDefaultValue(int column) 
	{ 
		return columnMDList[column - 1].defaultValue; 
	} 

	public boolean hasDefault(int column) 
	{ 
		if (columnMDList[column - 1].defaultValue != null) 
			return true; 
		else 
			return false; 
	} 

	public boolean isColumnNullable(int column) 
	{ 
		// A driver answer of columnNullableUnknown is treated as not nullable.
		if (columnMDList[column - 1].nullable == ResultSetMetaData.columnNullable) 
			return true; 
		else 
			return false; 
	} 

	public BigDecimal getColumnMinValue(int column) 
	{ 
		SQLTypes.Range range = columnMDList[column - 1].range; 
		return range != null ? range.getMinValue() : null; 
	} 

	public BigDecimal getColumnMaxValue(int column) 
	{ 
		SQLTypes.Range range = columnMDList[column - 1].range; 
		return range != null ? range.getMaxValue() : null; 
	} 

	public int getColumnPrecision(int column) 
	{ 
		return columnMDList[column - 1].precision; 
	} 

	public int getColumnScale(int column) 
	{ 
		return columnMDList[column - 1].scale; 
	} 

	public String getColumnName(int column) 
	{ 
		return columnMDList[column - 1].columnName; 
	} 

	public Class getColumnClass(int column) 
	{ 
		Class c = null; 
		try 
		{ 
			// A class name the class loader cannot find falls back to String.class.
			c = Class.forName(getColumnClassName(column)); 
		} 
		catch (ClassNotFoundException e) 
		{ 
			c = String.class; 
		} 

		return c; 
	} 

	public String getColumnClassName(int column) 
	{ 
		return columnMDList[column-1].columnClassName; 
	} 

	
	/** 
	 * Returns true if the column is a Number or a Date 
	 */ 
	public boolean isNumericColumn(int column) 
	{ 
		// java.sql Date, Time and Timestamp all extend java.util.Date, so date and time columns
		// also count here.
		Class colType = getColumnClass(column); 
		if ( (Number.class.isAssignableFrom(colType)) || (Date.class.isAssignableFrom(colType)) ) 
		{ 
			return true; 
		} 
		return false; 
	} 

	
	/** 
	 * Returns true if the column is a Signed Number 
	 */ 
	public boolean isSignedNumberColumn(int column) 
	{ 
		return columnMDList[column - 1].isSigned;  
	} 

	/**
	 * row is 1-based for rs.absolute, while the cache and the edit map are 0-based, hence row - 1.
	 * A negative cache offset means the row sits above the window, so the cached rows are left as
	 * they are; removing an entry moves later cached rows up one, matching the result set.
	 */
	public void deleteRow(int row) throws SQLException 
	{ 
		rs.absolute(row); 
		rs.deleteRow(); 
		int cacheOffset = getCacheRowsOffset(row - 1); 
		if(cacheOffset >= 0) 
		{ 
			cachedRows.remove(cacheOffset); 
		} 
		shiftUpdatedRows(row - 1); 
	} 

	/**
	 * Renumbers the edit map after a delete so that keys still match row positions. Keys below
	 * deletedRow stay, the deleted row's entry is dropped, and later keys move down by one;
	 * deleting row 5 turns keys {3,5,8} into {3,7}. A new map is built because keys cannot change
	 * while the map is being iterated.
	 */
	private void shiftUpdatedRows(int deletedRow) 
	{ 
		Map<Integer, Object> shifted = new HashMap<Integer, Object>(CACHE_SIZE); 
		for (Map.Entry<Integer, Object> entry : updatedRowsMap.entrySet()) 
		{ 
			int key = entry.getKey(); 
			if (key < deletedRow) 
				shifted.put(key, entry.getValue()); 
			else if (key > deletedRow) 
				shifted.put(key - 1, entry.getValue()); 
		} 
		updatedRowsMap.clear(); 
		updatedRowsMap.putAll(shifted); 
	} 

	public void refresh() throws SQLException 
	{ 
      Statement stmt = null; 
	  // Re-executes on the same statement and drops all edits and cached rows.
	  rs = rs.getStatement().executeQuery(sqlCommand); 
	  updatedRowsMap.clear(); 
	  cachedRows.clear(); 
	  cacheTopItem = 0; 
	  eof = false; 
	} 

	
	public void insertRow(Object[] rowData) throws SQLException, ParseException 
	{ 
		// Each rowData entry is converted by setColumnData with isNew true, which can leave a
		// column unset so the database applies its default. The finished row is added to the cache
		// only if eof was already reached. moveToCurrentRow then puts the cursor back where it was
		// before the insert.
		rs.moveToInsertRow(); 
		for (int i = 0; i < rowData.length; i++) 
		{ 
			setColumnData(i, rowData[i], true); 
		} 

		rs.insertRow(); 
		if(eof) 
		{ 
			cachedRows.add(rowData); 
		} 
		rs.moveToCurrentRow(); 
	} 
	
	/** 
	 * Updates one single column from a row, taking the row from the 
	 * updated rows or from the cache. 
	 * Returns the new value to be shown in the data grid. 
	 */ 
	public Object updateColumn(int rowIdx, int column, Object newData) throws SQLException, ParseException 
	{ 
		// rowIdx is 1-based here, like setPosition and deleteRow.
		rs.absolute(rowIdx); 
		setColumnData(column - 1, newData, false); 
		Object newVal = null; 

		try 
		{ 
			rs.updateRow(); 
			// The column is read back after updateRow, so the grid shows the value as the driver
			// now reports it, in display form.
			newVal = getConvertedColumnData(column - 1, getObject(column)); //store new val 
			Object[] rows = null; 
			// An earlier edit to this row is found in the map, which keeps changes to its other
			// columns; otherwise the row must lie in the current cache window. The same array is
			// changed in place and stored in the map, so the cache entry and the map entry can be
			// one object.
			if (updatedRowsMap.containsKey(rowIdx - 1)) 
			{ 
				rows = (Object[]) updatedRowsMap.get(rowIdx - 1); 
			} 
			else 
			{ 
				rows = (Object[]) cachedRows.get(getCacheRowsOffset(rowIdx - 1)); 
			} 
			//update value 
			rows[column - 1] = newVal; //store new val 
			updatedRowsMap.put(rowIdx - 1, rows); 
		} 
		catch (SQLException e) 
		{ 
			try 
			{ 
				// Pending changes are dropped and the row is reread so the cursor keeps no
				// half-applied values. Errors from this cleanup are ignored, and the original
				// exception is rethrown.
				rs.cancelRowUpdates(); 
				rs.refreshRow(); 
			} 
			catch (SQLException e1) 
			{ 
			} 
			throw e; 
		} 

		return newVal; 
	} 


    boolean isEOF() 
    { 
        return eof; 
    } 

	/**
	 * i is 0-based. The checks run in a fixed order: bit, fixed-length binary, date, then plain
	 * strings. Variable-length binary values already arrive as Vlob from getObject, so they skip
	 * the hex step; bytes {0x0A, 0xFF} in a fixed binary column become "0x0AFF".
	 */
	private Object getConvertedColumnData(int i, Object rs) 
	{ 
		Object obj = rs; 
		if (obj == null) 
			return null; 
		else if (columnMDList[i].bitType) 
		{ 
			obj = bitTypeToString((Boolean)obj); 
		} 
		else if (columnMDList[i].binaryType && !columnMDList[i].varRecordType) //hex string 
		{ 
			obj = byteArrayToHexString((byte[])obj); 
		} 
		else if (columnMDList[i].dateType) //date/time 
		{ 
			obj = formatDate(obj); 
		} 
		else if (obj instanceof String) // col type is string 
		{ 
			String str = (String)obj; 
			// A string that starts with the character 0 is shown as empty.
			if (isNullString(str)) 
			{ 
				obj = ""; 
			} 
			else 
			{ 
				if (columnMDList[i].type == Types.CHAR || columnMDList[i].type == Types.VARCHAR) 
				{ 
					obj = str; 
					// Trimming applies only to CHAR and VARCHAR, and the two grid preferences are
					// read again for every value.
					IPreferenceStore store = Plugin.getDefault().getPreferenceStore(); 
					if (store.getBoolean("datagrid.trimleading")) 
						obj = StringHelper.ltrim((String) obj); 
					if (store.getBoolean("datagrid.trimtrailing")) 
						obj = StringHelper.rtrim((String) obj); 
				} 
			} 
		} 
		return obj; 
	} 

	/**
	 * column is 0-based here, plus 1 for JDBC. A null from getUpdateStr writes SQL NULL, unless
	 * this is a new row and the column has a default; that column is left untouched so the
	 * database fills it in. For new rows, non-binary text equal to the default is skipped for the
	 * same reason. Binary text is turned back into bytes from hex.
	 */
	private void setColumnData(int column, Object newData, boolean isNew) throws SQLException, ParseException 
	{ 
		String newStrData = getUpdateStr(column, newData, isNew); 
		if (newStrData != null) 
		{ 
			if (columnMDList[column].binaryType) 
			{ 
				rs.updateBytes(column + 1, hexStringToByteArray(newStrData));				 
			} 
			else 
			{ 
				if (!isNew || !isDefaultValue(column, newStrData)) 
				{ 
					rs.updateString(column + 1, newStrData); 
				} 
			} 
		} 
		else if (!isNew || columnMDList[column].defaultValue == null) 
		{ 
			rs.updateNull(column + 1); 
		} 
	} 


	/**
	 * Compares with the default's toString; numeric defaults are BigDecimal, so input "5" matches
	 * a default of 5 but "5.0" does not.
	 */
	private boolean isDefaultValue(int columnIndex, String newStrData) 
	{ 
		if (columnMDList[columnIndex].defaultValue == null) 
		{ 
			return false; 
		} 
		return newStrData.equals(columnMDList[columnIndex].defaultValue.toString()); 
	} 


	private String getUpdateStr(int column, Object newData, boolean isNew) throws ParseException 
	{ 
		String newStrData = newData == null ? null : newData.toString(); 
		// && binds tighter than ||, so null input, or empty input on a nullable column, becomes
		// SQL NULL; empty input on a non-nullable column goes on to parse.
		if (newStrData == null || newStrData.length() == 0 && isColumnNullable(column + 1)) 
		{ 
			newStrData = null; 
		} 
		else if (!isDefaultValue(column, newStrData) || 
				  !isNew || isColumnDateType(column + 1) || isGUIDType(column + 1)) 
		{ 
			// Text is parsed unless it belongs to a new row, equals the default, and the column is
			// neither date nor GUID. Date and GUID defaults can be scalar expressions that parse
			// has to evaluate. toString on a parsed java.sql date value gives JDBC escape form
			// such as "2001-02-03".
			newStrData = parse(newStrData, column + 1).toString(); 
		} 
		return newStrData; 
	} 

	/** 
	 * Returns an iterator of data rows starting with nth row 
	 * @param n first row in iteration is nth in rs 
	 * @return 
	 * @throws SQLException 
	 */ 
	public Iterator iterator(int n) throws SQLException 
	{ 
		// The iterator moves the cursor shared with getRow and setPosition, so interleaving them
		// changes which rows it returns.
		return new ResultSetIterator(n); 
	} 

	/** 
	 * Returns the number of remaining rows starting from row,n 
	 * @param n give remaining from rowNumber, N 
	 * @return 
	 */ 
	public int getRemainingRowCount(int n) 
	{ 
		int restOfRows = -1; 
		try 
		{ 
			// For 250 rows and n = 101 this gives 150. The result is -1 when the count query
			// throws SQLException, and depends on the cache size when getCount falls back to it.
			restOfRows = getCount() - n + 1; 
		} 
		catch (SQLException e) 
		{ 
		} 
		return restOfRows; 
	} 

	/** 
	 * Returns the count of all fetched rows in cache 
	 * @return 
	 */ 
	public int getCachedCount() 
	{ 
		// Only the rows in the current window, not every row read so far.
		return cachedRows.size(); 
	} 

	/** 
	 * Sets the pointer to row position N, index starts with 1. 
	 * Caller should check that row exists first. 
	 * @param row position 1,2,3,... 
	 * @throws SQLException 
	 */ 
	public void setPosition(int row) throws SQLException 
	{ 
		// Later cache loads and iterators reposition the cursor again, so this position does not
		// last.
		rs.absolute(row); 
	} 

	private int getCacheRowsOffset(int currRow) 
	{ 
		// Turns a zero-based row into a cache slot; a result below 0 or at least the cache size is
		// outside the window. With cacheTopItem 100, row 130 maps to slot 30.
		return currRow - cacheTopItem; 
	} 
	
	/** 
	 * Returns the row at the given zero-based index, loading it into the cache if needed 
	 * @param row zero-based row index 
	 * @return 
	 * @throws SQLException 
	 */ 
   public Object getRow(int row) throws SQLException 
   { 
       // For updated row 
	   if(updatedRowsMap.containsKey(row)) 
	   { 
		// Edited rows are served from the map even when they lie outside the window.
		return updatedRowsMap.get(row); 
		} 
	   // For fetching new row not in cache 
	   int index = getCacheRowsOffset(row); 
	   if(index >= cachedRows.size() || index < 0) 
	   { 
		// On a miss the window is reloaded around the row: row 350 starts the window at 250 and
		// covers rows 250 to 449, and a start below 0 is clamped to 0. null is returned when the
		// row lies past the last row.
		int newPos = row - (CACHE_SIZE / 2); 
		loadRows(newPos < 0 ? 0 : newPos); 
	   } 
	   // For fetching row exist in cache 
	   int offset = getCacheRowsOffset(row); 
	   return offset < cachedRows.size() ? cachedRows.get(offset) : null; 
   } 

   private Cursor getWaitCursor() 
   { 
	   // Uses Display.getCurrent(), as loadRows does, so both must run on the SWT UI thread.
	   if(waitCursor == null || waitCursor.isDisposed()) 
		   waitCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_WAIT); 
	   return waitCursor; 
   } 

	/** 
	 * Loads up to CACHE_SIZE rows starting at the given position 
	 * @param newPos 
	 * @throws SQLException 
	 */ 
	private void loadRows(int newPos) throws SQLException
 	{ 
		// The busy cursor is shown over whichever control is under the mouse while rows are
		// fetched.
		Control ctrl = Display.getCurrent().getCursorControl(); 
		if (ctrl != null) 
		{ 
			ctrl.setCursor(getWaitCursor()); 
		} 
		cacheTopItem = newPos; 
		cachedRows.clear(); 
		// getNext advances before every read, so the cursor is placed just before zero-based row
		// newPos. absolute(250) is 1-based row 250, which is zero-based row 249, so the first
		// next() lands on zero-based row 250; position 0 needs beforeFirst instead.
		if (newPos == 0) 
		{ 
			rs.beforeFirst(); 
		} 
		else 
		{ 
			rs.absolute(newPos); 
		} 
		for (int currRow = 0; currRow < CACHE_SIZE; currRow++) 
		{ 
			if (!getNext()) 
				break; 
			cachedRows.add(buildRow()); 
		} 
		if (ctrl != null) 
		{ 
			ctrl.setCursor(null); 
		} 
	} 

	/** 
	 * Returns list of rows starting with the n item 
	 * @param newPos cache top 
	 * @return 
	 * @throws SQLException 
	 */ 
	public List<Object> getRows(int newPos) throws SQLException 
	{ 
		// Returns the live cachedRows list, so later loads change what the caller holds.
		loadRows(newPos); 
		return cachedRows; 
	} 

	@Deprecated 
	public List<Object> getRows(int iFrom,int iTo) throws SQLException 
	{ 
		// Treats the cache as growing from row 0 and ignores cacheTopItem. At least CACHE_SIZE
		// rows are fetched at a time: with 0 rows cached and iTo 50, up to 200 are read. iFrom is
		// a 1-based inclusive start and iTo an exclusive end, so (1, 10) returns cache entries 0
		// to 9.
		if(eof) 
		{ 
			// we know the max size now 
			iTo = cachedRows.size(); 
		} 
		
		// is this row already in our cache 
		if( iTo > cachedRows.size() ) 
		{ 
			// need to fetch from cursor then 
			// get current cache size then continue 
			int currCache = cachedRows.size(); 
			if(currCache == 0) 
				rs.beforeFirst(); 
			else 
				rs.absolute(currCache); 
			int missing = iTo - cachedRows.size(); 
			int fetchCount = missing < CACHE_SIZE ? CACHE_SIZE : missing; 
			for(int i = 0; ( i < fetchCount && getNext() );i++) 
			{ 
				cachedRows.add(buildRow()); 
			} 


		}
 

		/* iFrom and iTo are special 1-based indices */ 
		iFrom = iFrom - 1; 
		iTo = Math.min(iTo,cachedRows.size()); 
		if( iFrom > iTo ) 
			return new ArrayList<Object>(); 
		else 
			return cachedRows.subList(iFrom,iTo); 
	} 

	/** 
	 * Returns the total row count by running the query rewritten as a COUNT(*) query 
	 */ 
	public int getCount() throws SQLException 
	{ 
		// The size of the cache window is the fallback result. The split is on the word FROM in an
		// upper-cased copy, so ss[0].length() is where the first FROM begins; with no FROM the
		// cache size is returned.
		int rc = cachedRows.size(); 
		String commandUpcase = sqlCommand.toUpperCase(); 
		StringBuffer command = new StringBuffer(sqlCommand); 
		int index = 0; 

		String[] ss = commandUpcase.split("\\bFROM\\b",2); 
		  
		int fromPos = ss[0].length(); 
		if( ss.length == 1 ) 
		{ 
			return rc; 
		} 

		// The position found in the upper-cased copy is used to cut the original text from ORDER
		// BY to the end.
		if( ( index = commandUpcase.indexOf("ORDER BY") ) != -1 ) 
		{ 
			command.delete(index, command.length()); 
		} 
    
        // If there is a GROUP BY, UNION or DISTINCT the query is wrapped in a 
        // derived table. The ORDER BY deletion comes before since ORDER is not 
        // allowed in a derived table. 
        String countCommand; 
        if( commandUpcase.indexOf("GROUP BY") != -1 || checkForKeywords(commandUpcase,"UNION;DISTINCT") ) 
        { 
            // For example "select distinct a from t order by a" becomes "SELECT COUNT(*) FROM(
            // select distinct a from t  ) a".
            countCommand = new StringBuilder() .append("SELECT COUNT(*) FROM( ")  
                .append(command.toString()) 
				.append(" ) a").toString(); 
            } 
        else 
        { 
            // The select list up to FROM is replaced, and the rest keeps its case: "select a, b
            // from t where x" becomes "SELECT COUNT(*) from t where x".
            countCommand = command.replace( 0, fromPos, "SELECT COUNT(*) ").toString(); 
        } 

	Statement stat = null; 
	try 
	{ 
		// The count runs on a statement returned by the database object, which the finally block
		// closes.
		stat = database.executeSQLCommand(countCommand); 
		java.sql.ResultSet result = stat.getResultSet(); 
		result.next(); 
		rc = result.getInt(1); 
	} 
	catch (DBException e) 
	{ 
		// A DBException is logged and the fallback count returned, while a SQLException from
		// reading the count propagates.
		SqlEditorPlugin.getDefault().log(e);
		return rc; 
	} 
	finally 
	{ 
		try 
		{ 
			if ( stat != null ) 
			{ 
				stat.close(); 
			}
		} 
		catch (SQLException e) 
		{ 
			SqlEditorPlugin.getDefault().log(e);
		} 
	} 
	// A count of 0 is reported as 1.
	return rc>0?rc:1; 
} 

	/** 
	 * Returns true if any of the ';'-separated keywords occurs in the query 
	 * @param query 
	 * @param keywords 
	 * @return 
	 */ 
	private boolean checkForKeywords(String query,String keywords) 
	{ 
		// "UNION;DISTINCT" becomes the pattern \bUNION\b|\bDISTINCT\b, and more than one piece
		// after the split means one of the words matched. The words are used as raw regex text.
		String[] words = keywords.split(";"); 
		StringBuffer regEx = new StringBuffer(); 

		for( String word:words ) 
		{ 
			regEx.append("\\b"+word+"\\b|"); 
		} 

		regEx.deleteCharAt(regEx.length()-1); 
		String[] parts = query.split( regEx.toString() ); 
		if(parts.length > 1) 
			return true; 
		return false; 
	} 
	
	protected Object parse(String newStrData, int col) throws ParseException
	{ 
		// col is 1-based. Date, time and timestamp text must pass its validator first, or a
		// ParseException carrying the validator's reason is thrown.
		int type = getColumnType(col); 
		Object newData = newStrData; 
		ITextValidater validater = null; 
		switch (type) 
		{ 
			case Types.TIME: 
				validater = new SQLTimeTextValidater(); 
				break; 
			case Types.TIMESTAMP: 
				validater = new SQLTimestampTextValidater(); 
				break; 
			case Types.DATE: 
				validater = new SQLDateTextValidater(); 
				break; 
		} 

		if(validater != null && !validater.isValid(newStrData)) 
		{ 
			throw new ParseException(validater.getInvalidReason(), 0); 
		} 

		switch (type) 
		{ 
			case Types.BIT: 
				// Returns "true" or "false" text, not the display labels.
				Boolean newb = newStrData.equals(TRUE_STR) ? 
									Boolean.TRUE : Boolean.FALSE; 
				newData = newb.toString(); 
				break; 
			case Types.TIME: 
				// A scalar expression supported by ScalarOps is evaluated by the database, and
				// anything else is parsed with DateFormatter; the DATE and TIMESTAMP branches
				// follow the same pattern.
				newData = (ScalarOps.isSupportedTimeScalarOp(newStrData) ? new Time(executeDateScalar(newStrData)) : DateFormatter.parseTime(newStrData)); 		
				break; 
			case Types.TIMESTAMP: 
				newData = (ScalarOps.isSupportedTimestampScalarOp(newStrData) ? new Timestamp(executeDateScalar(newStrData)) : DateFormatter.parseTimestamp(newStrData)); 
				break; 
			case Types.DATE: 
				newData = (ScalarOps.isSupportedDateScalarOp(newStrData) ? new java.sql.Date(executeDateScalar(newStrData)) : DateFormatter.parseDate(newStrData)); 
				break; 
		} 

		// A supported GUID scalar expression is replaced by the text the database returns for it;
		// types not named in the switches come back as the input text.
		if (SQLTypes.isGUIDType(getColumnTypeName(col)) && ScalarOps.isSupportedGUIDScalarOp(newStrData)) 
		{ 
			return executeStringScalar(newStrData); 
		} 

		return newData; 
	} 


	protected String formatDate(Object obj) 
	{ 
		String formattedVal = null; 
		// Types other than the three JDBC date types fall back to toString.
		if (obj instanceof Timestamp) 
		{ 
          Timestamp ts = (Timestamp)obj; 
          formattedVal = DateFormatter.format(ts); 
		} 
		else if (obj instanceof Time) 
		{ 
          Time t = (Time)obj; 
          formattedVal = DateFormatter.format(t); 
		} 
		else if (obj instanceof java.sql.Date) 
		{ 
          java.sql.Date d = (java.sql.Date)obj; 
          formattedVal = DateFormatter.format(d); 
		} 
		else 
		{ 
           formattedVal = obj.toString(); 
		} 
		return formattedVal; 
	} 

	/** 
	 * Save state, build cache, etc. 
	 * @throws SQLException 
	 */ 
	private void init(IDatabase database,ResultSet rs,String sqlCommand) throws SQLException 
	{ 
		this.database = database;
		this.rs = rs; 
		this.sqlCommand = sqlCommand; 
		eof = false; 
		// The metadata must be built before checkReadOnly and the default lookup read it. The
		// final getNext moves the cursor onto the first row and sets eof right away for an empty
		// result.
		rsmd = rs.getMetaData(); 
		columnCnt = rsmd.getColumnCount(); 
		columnMDList = buildColumnMetaDataList(); 
		resultSetReadOnly = checkReadOnly(columnMDList); 
		if ( !resultSetReadOnly && columnCnt > 0) 
		{ 
			// Defaults are looked up only for writable results, using column 1's catalog and
			// table, which checkReadOnly has found shared by all columns.
			setColumnDefaultValues(rsmd.getCatalogName(1), rsmd.getTableName(1)); 
		} 

		cachedRows.clear(); 
		updatedRowsMap.clear(); 
		getNext(); 
	} 

	/** 
	 * Returns true if the columns come from different tables 
	 * or if no writable column is found 
	 * @param cols 
	 * @return 
	 */ 
	private boolean checkReadOnly( ColumnMetaData[] cols ) 
	{ 
		// tableName holds "catalog:table". The scan stops at the first column from another table,
		// so columns from "db:A" and "db:B" make the result read-only; so does a result with no
		// writable column.
		String table0 = cols[0].tableName; 
		boolean differentTables = false; 
		boolean isWriteableColsFound = false; 
		for( int i = 0; i < cols.length;i++ ) 
		{ 
			if(i > 0) 
			{ 
				if( !table0.equals(cols[i].tableName) ) 
				{ 
					differentTables = true; 
					break; 
				} 
			} 
			if( cols[i].isReadOnly == false) 
				isWriteableColsFound = true;			// mark directly writable column  
		} 

        return differentTables == true || isWriteableColsFound == false; 
    } 


    private ColumnMetaData[] buildColumnMetaDataList() throws SQLException 
    { 
       	ColumnMetaData[] colMDAry = new ColumnMetaData[columnCnt]; 
        for( int i = 0; i < colMDAry.length;i++ ) 
        { 
        	ColumnMetaData colMD = new ColumnMetaData(); 
            // JDBC metadata indexes are 1-based, hence i + 1.
            colMD.columnName = rsmd.getColumnName(i + 1); 
            colMD.type = rsmd.getColumnType(i + 1); 
            colMD.typeName = rsmd.getColumnTypeName(i + 1); 
            colMD.columnClassName = rsmd.getColumnClassName(i + 1); 
            // Date, time, timestamp and bit widths come from DateFormatter and the label lengths;
            // other types keep the driver's display size.
            colMD.displaySize = getDisplaySize(colMD.type ,rsmd.getColumnDisplaySize(i + 1)) ; 
            colMD.nullable = rsmd.isNullable(i + 1); 
            colMD.isSigned = rsmd.isSigned(i + 1); 
            colMD.isReadOnly = rsmd.isReadOnly( i + 1 ); 
            colMD.precision = rsmd.getPrecision(i + 1); 
            colMD.scale = rsmd.getScale(i + 1); 
            colMD.range = SQLTypes.getNumericalRange(colMD.typeName, colMD.precision, colMD.scale); 
            // A column with empty catalog and table gives ":", which isSPTextColumn checks for.
            colMD.tableName = rsmd.getCatalogName(i + 1) + ":" + rsmd.getTableName(i + 1); 
            colMD.dateType = SQLTypes.isDateType(colMD.typeName); 
            colMD.varRecordType = SQLTypes.isVariableRecordType(colMD.typeName); 
            colMD.binaryType = SQLTypes.isBinaryType(colMD.typeName); 
            colMD.identityType = SQLTypes.isIdentityType(colMD.typeName); 
            colMD.bitType = SQLTypes.isBitType(colMD.typeName); 
            colMDAry[i] = colMD; 
            } 
      	return colMDAry; 
    } 

	private int getDisplaySize( int type ,int _default ) 
	{ 
		switch ( type ) 
		{ 
			case Types.DATE: 
				return DateFormatter.getMaxDateDisplaySize(); 
			case Types.TIME: 
				return DateFormatter.getMaxTimeDisplaySize(); 
			case Types.TIMESTAMP: 
				return DateFormatter.getMaxTimestampDisplaySize(); 
			case Types.BIT: 
				return MAX_BIT_VALUE_LEN; 
			default: 
				return _default; 
		} 
	} 

    private void setColumnDefaultValues(String catalog, String table) throws SQLException 
    { 
		java.sql.ResultSet rs = null; 
		try 
        {
    		// With a null schema and column pattern, getColumns lists every column of the table.
    		// Rows are matched to result columns by name, ignoring case. The local rs hides the
    		// field, so this.rs is needed to reach the connection.
    		rs =  this.rs.getStatement().getConnection().getMetaData().  
    							getColumns(catalog, null, table, null); 

    		// Metadata rows are paired with result columns by column name.
    		while (rs.next()) 
    		{ 
    			String name = rs.getString("COLUMN_NAME"); 
    			String def = rs.getString("COLUMN_DEF"); 
    			for( int i = 0; i < columnCnt; i++ ) 
    			{ 
    				ColumnMetaData md = columnMDList[i]; 
    				if (md.columnName != null && md.columnName.equalsIgnoreCase(name)) 
    				{ 
    					columnMDList[i].defaultValue = convertDefault( def, md); 
    				} 
    			} 
    		} 
            rs.close(); 
        } 
		finally 
		{ 
			if ( rs != null ) 
			{ 
				rs.close(); 
			} 
		} 
    } 

	private Object convertDefault(String def, ColumnMetaData md) 
	{ 
		// One pair of surrounding single quotes is removed, so 'abc' becomes abc. Text starting
		// with NULL then means no default. Numeric defaults become BigDecimal, or null when
		// unparsable. For bit columns "0" maps to the false label and anything else to the true
		// label. Dates go to display format, and other types keep the text.
		if (def == null) 
		{ 
			// no default value 
			return null; 
		} 
		else if (def.startsWith("'")) 
		{ 
			def = def.substring(1, def.length()-1); 
		} 

		if (def.startsWith("NULL")) 
		{ 
			return null; 
		} 
		else if (md.range != null) 
		{ 
			try 
			{ 
				return new BigDecimal(def); 
			} 
			catch (NumberFormatException e) 
			{ 
				return null; 
			} 
		} 
		else if (md.bitType) 
		{ 
			return def.equals("0") ? FALSE_STR : TRUE_STR; 
		} 
		else if (md.dateType) 
		{ 
			return convertDateDefaultValue(def, md); 
		} 

		return def; 
	} 
	
	/** 
	 * Converts a date/time default value from database to display format, 
	 * leaving supported scalar operations unchanged 
	 * @param def 
	 * @param md 
	 * @return 
	 */ 
	private String convertDateDefaultValue(String def, ColumnMetaData md) 
	{ 
		// Scalar expressions are kept so parse can evaluate them when the row is inserted; text
		// that cannot be parsed, and non-date types, come back unchanged.
		if ( ScalarOps.isSupportedScalarOp(def) ) 
		{ 
			return def; 
		} 
		try 
		{ 
			switch (md.type) 
			{ 
				case Types.DATE: 
					return DateFormatter.convertDateDBToDisplayFormat(def); 
				case Types.TIME: 
					return DateFormatter.convertTimeDBToDisplayFormat(def); 
				case Types.TIMESTAMP: 
					return DateFormatter.convertTimestampDBToDisplayFormat(def); 
			} 
		} 
		catch (ParseException e) 
		{ 
			//Invalid value for this type 
		} 
		return def; 
	} 

    /**
     * Reads the row the cursor is on, so a successful getNext or positioning call must come first.
     */
    private Object[] buildRow() throws SQLException 
	{ 
		Object[] arr = new Object[columnCnt]; 
		for( int i = 0; i < columnCnt; i++ ) 
		{ 
			arr[i] = getConvertedColumnData(i, getObject(i + 1)); 
		} 
		return arr; 
	} 

	private Object getObject(int column) throws SQLException
	{ 
		 // column is 1-based. Fixed-length columns and stored-procedure text columns are read
		 // whole; other variable-length columns are streamed and capped, binary ones as hex and
		 // the rest as text. A null stream gives null.
		 if ( isSPTextColumn( column ) || !isColumnVariableLengthRecordType( column ) ) 
		 { 
		 	return rs.getObject( column  ); 
		 } 
		 Vlob vlobData = null; 
		 if (isColumnBinaryType(column)) 
		 { 
		 	vlobData = getBlobData( rs.getBinaryStream( column ) ); 
		 } 
		 else 
		 { 
		 	vlobData = getClobData( rs.getCharacterStream( column ) ); 
		 } 
			return vlobData; 
	} 

	private boolean isSPTextColumn( int column ) 
	{ 
		// Matches when column 1 is named DATABASE_QUALIFIER, the column has neither catalog nor
		// table, and its name ends in _TEXT; such columns skip streaming and truncation.
		if ( getColumnName(1).equals("DATABASE_QUALIFIER") && 
			 columnMDList[column-1].tableName.equals(":") && 
			 getColumnName(column).endsWith("_TEXT") ) 
		{ 
			return true; 
		} 

		return false; 
	} 

	private Vlob getClobData( Reader reader ) 
	{ 
		if ( reader == null ) 
		{ 
			return null; 
		} 
		Vlob vlob = null; 
		char[] charBytes = new char[MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE+1]; // to detect truncation 
		try 
		{ 
			int length = 0; 
			int count; 
			// read may return fewer characters than asked for, so the loop runs until the buffer
			// is full or the stream ends. With a limit of 1000, reading 1001 characters marks the
			// value as truncated and keeps 1000; 1000 characters followed by end of stream are not
			// truncated. An IOException leaves the result null.
			while (length < charBytes.length && (count = reader.read( charBytes, length, charBytes.length - length )) != -1) 
			{ 
				length += count; 
			} 
			boolean isTruncated = false; 
			if (length > MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE) 
			{ 
				isTruncated = true; 
				length = MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE; 
			} 
			vlob = new Vlob(new String(charBytes,0,length), isTruncated); 
		} 
		catch (IOException e) 
		{ 
			SqlEditorPlugin.getDefault().log(e); 
		} 
		finally 
		{ 
			try 
			{ 
				reader.close(); 
			} 
			catch (IOException e) { } 
		} 

		return vlob; 
	} 

	private Vlob getBlobData(InputStream byteStr) 
	{ 
		if ( byteStr == null ) 
		{ 
			return null; 
		} 
		Vlob vlob = null; 
		byte[] bytes = new byte[MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE+1]; // to detect truncation 
		try
		{ 
			int length = 0; 
			int count; 
			// Same capped read as getClobData, but with bytes; a truncated value of limit bytes
			// becomes 2 * limit + 2 hex characters including the 0x.
			while (length < bytes.length && (count = byteStr.read( bytes, length, bytes.length - length )) != -1) 
			{ 
				length += count; 
			} 

			boolean isTruncated = false; 
			if (length > MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE) 
			{ 
				isTruncated = true; 
				length = MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE; 
			} 
			byte[] newByteStr = new byte[length]; 
			System.arraycopy(bytes, 0, newByteStr, 0, length); 
			vlob = new Vlob(byteArrayToHexString(newByteStr), isTruncated); 
		} 
		catch (IOException e) 
		{ 
			SqlEditorPlugin.getDefault().log(e); 
		} 
		finally 
		{ 
			try { byteStr.close(); } catch (IOException e) {} 
		} 

		return vlob; 
	} 

	private String bitTypeToString (Boolean bVal) 
	{ 
		if (bVal != null) 
			return bVal.booleanValue() ? TRUE_STR : FALSE_STR; 

		return null; 
	} 

	/** 
	 * Takes a hex-string, usually prefixed with 0x 
	 * and returns an array of bytes 
	 * @param hexStr 
	 * @return array of bytes 
	 */ 
	private byte[] hexStringToByteArray(String hexStr) 
	{ 
		// A 0x or 0X prefix is removed. When the length is odd, "0" becomes "00", one leading zero
		// is dropped ("0AB" gives "AB"), and anything else is padded on the left ("ABC" gives
		// "0ABC", bytes 0x0A and 0xBC). Each pair is parsed in base 16 and narrowed, so "FF" gives
		// -1; non-hex characters throw NumberFormatException.
		if ((hexStr.length() >= 2) && (hexStr.toLowerCase().startsWith("0x"))) 
		{ 
			hexStr = hexStr.substring(2); 
		} 

		StringBuffer hexStrBuf = new StringBuffer(""); 

		if ((hexStr.length() % 2) != 0) 
		{ 
			if (hexStr.equals("0")) { // one digit case 
				hexStrBuf.append('0'); 
			} else if (hexStr.startsWith("0")) { 
				hexStr = hexStr.substring(1); 
			} else { 
				hexStrBuf.append('0'); 
			} 
		} 

		hexStrBuf.append(hexStr); 

		byte[] retArr = new byte[hexStrBuf.length()/2]; 

		for (int i=0,j=0; i < hexStrBuf.length(); i+=2,j++) 
		{ 
			retArr[j] = Integer.valueOf("" + hexStrBuf.charAt(i) + hexStrBuf.charAt(i+1),16).byteValue(); 
		} 

		return retArr; 
	} 

	/** 
	 * Takes an array of bytes and returns a h-string (0x...) 
	 * @param arr 
	 * @return 
	 */ 
	private String byteArrayToHexString(byte[] arr) 
	{ 
		String   hexPart = "0x"; 

		if (arr == null) 
			return ""; 

		StringBuffer retVal = new StringBuffer(arr.length*2); 

		for (int i=0; i<arr.length; i++) 
		{ 
			// Integer.toHexString of a negative byte gives eight digits, -1 becoming "ffffffff",
			// so the last two are kept. {0x0A, -1} gives "0x0AFF", an empty array gives "0x", and
			// null gives the empty string.
			String currHex = Integer.toHexString((int)arr[i]); 

			if (currHex.length() == 1) // pad single digit 
				retVal.append("0"); 

			if (currHex.length() > 2) // negative bytes are sign-extended, keep last two digits 
				currHex = currHex.substring(currHex.length()-2); 

			retVal.append(currHex); 
		} 

		return hexPart + retVal.toString().toUpperCase(); 
	} 

	private boolean isNullString(String str) 
	{ 
		if (str == null) 
			return true; 

		if ((str.length() > 0) && (str.charAt(0) == 0))  
			return true; 

		return false; 
	} 

	private boolean getNext()throws SQLException 
	{ 
		// eof only ever turns true here, so it stays set after the cache reloads rows from higher
		// up.
		boolean has = rs.next(); 
		if (!has) 
		{ 
			eof = true; 
		} 
		return has; 
	} 

	private static int getMaxLengthPref() 
	{ 
		// Runs during class loading, so the plugin's preference store must already be available
		// when ResultSetModel is first used.
		return SqlEditorPlugin.getDefault().getPreferenceStore().getInt("max.varlength.column.retrieve.size"); 
	} 

	// Evaluates a date scalar expression; falls back to the current time 
	public long executeDateScalar(String exp) 
	{ 
		long value = 0L; 
		// Runs "select " followed by the expression on its own statement. A failure is logged and
		// the current time returned, and so is a result of exactly 0 milliseconds.
		String sql = new StringBuilder().append("select ").append(exp).toString(); 
		Statement st = null; 
		try 
		{ 
			 st = database.executeSQLCommand ( sql ); 
			 ResultSet rs = st.getResultSet(); 
			 rs.next(); 
			 value = ( (java.util.Date)rs.getObject(1) ).getTime(); 
		} 
		catch ( Exception e ) 
		{ 
			SqlEditorPlugin.getDefault().log(e);
		} 
		finally 
		{ 
			try 
			{ 
				if ( st != null ) 
				{ 
					st.close(); 
				} 
			} 
			catch (SQLException e)  { } 
		} 
		return value != 0L ? value : System.currentTimeMillis(); 
	} 


	/** 
	 * Evaluates a scalar expression returning a string 
	 * @param exp 
	 * @return 
	 */ 
	public String executeStringScalar(String exp) 
	{ 
		String value = null; 
		// Returns null when the query fails or yields no value.
		String sql = new StringBuilder().append("select ").append(exp).toString(); 
		Statement st = null; 
		try 
		{ 
			 st = database.executeSQLCommand (sql); 
			 ResultSet rs = st.getResultSet(); 
			 rs.next(); 
			 value = rs.getString(1); 
		} 
		catch ( Exception e ) 
		{ 
			SqlEditorPlugin.getDefault().log(e); 
		} 
		finally 
		{ 
			try 
			{ 
				if ( st != null ) 
				{ 
					st.close(); 
				} 
			} 
			catch (SQLException e)  { } 
		} 
		return value;  
	} 

	/**
	 * Walks the rows one ahead: the next row is always fetched in advance, so hasNext only checks
	 * whether that row is null.
	 */
	class ResultSetIterator implements Iterator 
	{ 
		int pos;// start = 1 
		Object obj; 

		ResultSetIterator(int pos) throws SQLException 
		{ 
			// pos arrives 1-based. Position 1 means beforeFirst, and position 5 means absolute(4)
			// so the prefetch reads row 5.
			pos = pos - 1; 
			this.pos = pos; 
			if( pos < 1 ) 
			{ 
				rs.beforeFirst(); 
				this.pos = 0; 
			} 
			else 
			{ 
				rs.absolute(pos); 
			} 
			obj = getNextRow(); 
		} 

		@Override
		public boolean hasNext() 
		{ 
			if( obj != null) 
				return true; 
			return false; 
		} 

		@Override
		public Object next() 
		{ 
			Object old = obj; 
			obj = getNextRow(); 
			return old; 
		} 

		private Object  getNextRow() 
		{ 
			Object[] obj = null; 
			try 
			{ 
				if ( getNext()) 
				{ 
					// getRow() is 1-based, hence the - 1; with cacheTopItem 0 and 200 rows cached,
					// only 1-based row 201 is appended.
					obj = buildRow(); 
					// A row read through the iterator is appended to cachedRows when it directly
					// follows the cache window.
					if (rs.getRow() - 1 == cacheTopItem + cachedRows.size()) 
						cachedRows.add(obj);
				} 
			} 
			catch (SQLException e) 
			{ 
				throw new SQLRuntimeException(e);//Iterators don't throw SQL exceptions, so we catch it and wrap it in a unchecked derivative 
			} 
			return obj; 
		} 

		@Override
		public void remove()
		{ 
			throw new UnsupportedOperationException(); 
		} 
	} 
	/**
	 * One per result column. buildColumnMetaDataList fills it once, and setColumnDefaultValues
	 * adds defaultValue afterwards.
	 */
	class ColumnMetaData
	{
		private static final String NEWLINE = "\n"; 
		String columnName; 
		int type; 
		String typeName; 
		String columnClassName; 
		int displaySize; 
		int nullable; 
		boolean isSigned; 
		boolean isReadOnly; 
		int precision; 
		int scale; 
		/**
		 * Non-null only for numeric types; isColumnNumericType relies on that.
		 */
		SQLTypes.Range range; 
		String tableName; 
		boolean dateType; 
		boolean varRecordType; 
		boolean binaryType; 
		boolean identityType; 
		boolean bitType; 
		/**
		 * null, a BigDecimal, a bit label or text, as chosen by convertDefault.
		 */
		Object defaultValue; 
		/**
		 * Lists every field on its own line for debugging; the range lines read N/A for
		 * non-numeric columns.
		 */
		@Override
		public String toString()
		{ 
			StringBuilder builder = new StringBuilder();
			builder.append("Column Name: ").append(columnName).append(NEWLINE); 
			builder.append("Type: ").append(type).append(NEWLINE); 
			builder.append("Type Name: ").append(typeName).append(NEWLINE); 
			builder.append("Class Name: ").append(columnClassName).append(NEWLINE); 
			builder.append("Display Size: ").append(displaySize).append(NEWLINE); 
			builder.append("Nullable: ").append(nullable).append(NEWLINE); 
			builder.append("Signed: ").append(isSigned).append(NEWLINE); 
			builder.append("Read Only: ").append(isReadOnly).append(NEWLINE); 
			builder.append("Precision: ").append(precision).append(NEWLINE); 
			builder.append("Scale: ").append(scale).append(NEWLINE); 
			builder.append("Table Name: ").append(tableName).append(NEWLINE); 
			builder.append("Is Date Type: ").append(dateType).append(NEWLINE); 
			builder.append("Is Var Length: ").append(varRecordType).append(NEWLINE); 
			builder.append("Is Binary: ").append(binaryType).append(NEWLINE); 
			builder.append("Is Identity: ").append(identityType).append(NEWLINE); 
			builder.append("Is Bit Type: ").append(bitType).append(NEWLINE); 
			builder.append("Default: ").append(defaultValue).append(NEWLINE); 
			builder.append("Min Value: ").append(range != null ? range.getMinValue().toString() : "N/A").append(NEWLINE); 
			builder.append("Max Value: ").append(range != null ? range.getMaxValue().toString() : "N/A"); 
			return builder.toString(); 
		} 
	} 
}
