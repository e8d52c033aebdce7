package com.altevio.psql.utilities.ui.wizards;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.LoginException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ImportExportHelper {

	// constants
	public static final char 	QUOTE=     '"';
	static final String NULLVALUE = "NULL";

	/**
	 * Import data on specific columns of specific table into database, from specific file, 
	 * using given delimeter, file may or may not contain a header row, using given encoding
	 * @param database - database object
	 * @param table - table object representing the table to import into
	 * @param columns - array of the columns in the table
	 * @param file - path to the file to import
	 * @param delimeter - the character used to delimit the columns in the file
	 * @param header - whether or not the file used contains a header row
	 * @param inputFileEncoding - character encoding of input file
	 * @return number of rows imported
	 * @throws FileNotFoundException 
	 * @throws LoginException 
	 * @throws SQLException 
	 * @throws IOException 
	 * @throws DBException 
	 */
	public static int ImportDelimitedTextSQLColumns(IDatabase database, ITable table, ITable.Column[] columns, 
			String file, char delimeter, boolean header, String inputFileEncoding) 
			throws FileNotFoundException, LoginException, DBException, IOException, SQLException {
		int count = 0;
		File f =	new File(file);
		FileInputStream fIn = new FileInputStream(f);
		BufferedReader	bRdr = new BufferedReader(new InputStreamReader(fIn, inputFileEncoding));
		Statement stmt = null;
		try {

		// Build the INSERT statement prefix
		StringBuffer sb = new StringBuffer("INSERT INTO \"" + table.getName() + "\" (");
		String cls = ") VALUES (";
		int colCtr = 0;
		for (int idx = 0; idx < columns.length; idx++){
			if( ++colCtr > 1)
				sb.append(",");
			sb.append(QUOTE + columns[idx].getName() + QUOTE);
		}
		sb.append(cls);
		
		if (header)
			// just skip the first row
			bRdr.readLine();

		stmt = database.createStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		String val;
		String rowString;
		while( (rowString = bRdr.readLine()) != null){
			// The delimiter is matched literally outside quoted fields, and a row with fewer
			// fields than columns gets NULL for the missing ones.
			String[] rowArray = splitRow(rowString, delimeter);
			boolean nullValue;
			StringBuffer sbExec = new StringBuffer("");
			List<String> params = new ArrayList<String>();
			colCtr = 0;
			// add the columns
			for(int idx = 0; idx < columns.length; idx++){
				val = "";	
				nullValue = false;
				if( idx >= rowArray.length) {
					val = NULLVALUE;
					nullValue = true;
				}
				else {
					val = rowArray[idx];
					// A quoted field loses its first and last characters, e.g. "abc" in quotes gives
					// abc; an unquoted one such as 12 is kept. The empty field export writes for a
					// null becomes NULL.
					if( val.length() >= 2 && val.charAt(0) == QUOTE)
						val = val.substring(1, val.length() - 1); // strip the quotes
					else if( val.length() == 0) {
						val = NULLVALUE;
						nullValue = true;
					}
				}
				if( ++colCtr > 1)
					sbExec.append(",");
				// BIT writes 0 only for the exact text false and 1 for any other value; a
				// missing or NULL field stays NULL.
				if(columns[idx].getType().getName().equalsIgnoreCase("BIT")){
					if(nullValue)
						sbExec.append(NULLVALUE);
					else if(val.equals("false"))
						sbExec.append(0);
					else
						sbExec.append(1);
				}	
				else {
					String typeName = columns[idx].getType().getName();
					// Quoted types are inlined as literals with doubled ticks; all other non-null
					// values are bound as string parameters in the order their placeholders
					// appear.
					if(nullValue)
						sbExec.append(NULLVALUE);
					else if(needsTicks(typeName))
						sbExec.append(getNeedsTicks(typeName, val));
					else {
						sbExec.append("?");
						params.add(val);
					}
				}
			}
			sbExec.append(");");
			// execute the statement
			PreparedStatement pstmt = stmt.getConnection().prepareStatement(sb.toString() +  sbExec.toString());
			try {
				for (int p = 0; p < params.size(); p++)
					pstmt.setString(p + 1, params.get(p));
				pstmt.execute();
			} finally {
				pstmt.close();
			}
			// Counts only rows whose insert returned without throwing.
			count++;
		}
		
		} finally {
			try {
				bRdr.close();
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}

		return count;
	}

	// doubles every single quote in the string
	public static String escapeEmbeddedTicks(String str) {
		// For example, O'Neil becomes O''Neil.
		return str.replace("'", "''");
	}
	
	// splits a row on the delimiter, ignoring delimiters inside quoted fields; quotes are kept
	private static String[] splitRow(String row, char delimeter) {
		List<String> fields = new ArrayList<String>();
		int start = 0;
		boolean inQuote = false;
		for (int i = 0; i < row.length(); i++) {
			char c = row.charAt(i);
			if (!inQuote && i == start && c == QUOTE)
				inQuote = true;
			else if (inQuote && c == QUOTE && (i + 1 == row.length() || row.charAt(i + 1) == delimeter))
				inQuote = false;
			else if (!inQuote && c == delimeter) {
				fields.add(row.substring(start, i));
				start = i + 1;
			}
		}
		fields.add(row.substring(start));
		return fields.toArray(new String[fields.size()]);
	}
	
	private static boolean needsTicks(String type) {
		// Matches exact upper-case type names only, unlike the case-insensitive BIT check above.
		return type.equals("CHAR") || type.equals("DATE") || type.equals("TIME") || 
				type.equals("TIMESTAMP") || type.equals("DATETIME") || 
				type.equals("LONGVARCHAR") || type.equals("LONGVARBINARY") ||
				type.equals("VARCHAR");
	}
	
	public static String getNeedsTicks(String type, String val){
		if( needsTicks(type))
			return "'" + escapeEmbeddedTicks(val) + "'";
		else
			return val;
	}
	
	/**
     * Returns a textual representation of a byte array,
     * formatted as two-character hexadecimal values per byte.
     * If the byte array is null, it returns the empty string.
     * <p>
     * @param bytes The byte array to be converted
     * @return The equivalent String value
     */
    private static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null)
        {
            return "";
        }

        StringBuffer sb = new StringBuffer( bytes.length * 2);

        for (int i = 0; i < bytes.length; i++)
        {
            // A negative byte sign-extends, so -1 gives ffffffff and only the last two digits are
            // kept. A single digit such as a is padded to 0a. The result is upper-cased, so 0A.
            String  temp = Integer.toHexString(bytes[ i]);
            if  (temp.length() == 1)
            {
                sb.append( "0");
            }

            if (temp.length() > 2)
            {
                temp = temp.substring( temp.length() - 2);
            }

            sb.append( temp);
        }
        return sb.toString().toUpperCase();
    } // byteArrayToHexString()
	
    /**
	 * Export the result of an SQL query into specific file, 
	 * using given delimeter, file may or may not contain a header row, using given encoding
	 * @param database - database object
	 * @param sqlExport - SQL query whose result is exported
	 * @param file - path to the file to export
	 * @param delimeter - the character used to delimit the columns in the file
	 * @param header - whether or not a header row with the column names is written
	 * @param encoding - character encoding of exported file
	 * @return number of rows exported
	 * @throws IOException 
	 * @throws SQLException 
	 * @throws LoginException 
	 * @throws DBException 
	 * @throws FileNotFoundException 
	 */
    
	public static int ExportSQLColumnsDelimitedText(IDatabase database, String sqlExport, 
			String file, char delimeter, boolean header, String encoding) 
			throws SQLException, IOException, LoginException, DBException, FileNotFoundException {
		int count = 0;
		File f =	new File(file);
		
		// Any existing file is replaced, never appended to.
		if(f.exists())
			f.delete();
		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);
		try {
		
		Statement rsStmt = database.executeSQLCommand(sqlExport, 
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		ResultSet rs = rsStmt.getResultSet();
		try {
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnsNumber = rsmd.getColumnCount();
		// Quotes, delimiters and CRLF go out as single bytes, not through the chosen encoding.
		// Columns a and b give "a","b" followed by CRLF.
		if(header) {
			for(int i = 1; i <= columnsNumber; i++) {
				if(i == 1)
					fOut.write(QUOTE);
				fOut.write((rsmd.getColumnName(i)).getBytes(encoding));
                if (i < columnsNumber){
                	fOut.write(QUOTE);
					fOut.write(delimeter);
                	fOut.write(QUOTE);
                }
                else if(i == rsmd.getColumnCount())
                    fOut.write(QUOTE);
			}
			fOut.write('\r');
			fOut.write('\n');
		}
		Object oo = null;
		String typeStr = "";
		while(rs.next()) { 
			for(int i = 1; i <= columnsNumber; i++) {
				oo = rs.getObject(i);
				typeStr = rsmd.getColumnTypeName(i);
				// A null writes nothing between delimiters, which import reads back as NULL.
				if (oo != null){
					fOut.write(QUOTE);
					// CHAR values are trimmed of padding. LONGVARBINARY is written as upper-case
					// hex, two characters per byte.
					if( typeStr.equalsIgnoreCase("CHAR"))
						fOut.write( oo.toString().trim().getBytes(encoding) ) ;
					else
						if( typeStr.equalsIgnoreCase("LONGVARBINARY"))
							fOut.write( byteArrayToHexString((byte[]) oo).getBytes(encoding));
						else
							fOut.write( oo.toString().getBytes(encoding) ) ;
					fOut.write(QUOTE);
				}
				if (i < columnsNumber){ 
					fOut.write(delimeter);
				}
			}
			fOut.write('\r');
			fOut.write('\n');
			count++;
		}
		} finally {
			rsStmt.close();
		}
		} finally {
			fOut.close();
		}
		return count;
 	}
}
