/*
 * Moves table data between the database and delimited text files. Import reads a file line by
 * line, splits each line through parseLine with a quote-aware pattern and binds every field to one
 * parameterized INSERT, with one unit of progress per row. Export runs a query, sizes the progress
 * task from its row count, optionally writes a quoted header and writes each row with non-null
 * values in double quotes. Both stop when the monitor is canceled and then show a toast.
 */
package com.altevio.psql.utilities.ui.wizards;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.util.QueryUtils;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.utils.Utils;
import com.altevio.ui.util.EncodingUtils;
import com.altevio.ui.util.ToastNotification;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class ImportExportHelper {

	public static final char QUOTE = '"';

	static final String NULLVALUE = "NULL";

	/**
	 * Returns the number of rows inserted. A BOM-detected encoding replaces the caller's, and a "
	 * with BOM" suffix is stripped so InputStreamReader gets a plain charset name. Fields map to
	 * columns by position; surplus fields are ignored and missing ones bind NULL.
	 */
	public static int importDelimitedTextSQLColumns(IDatabase db, ITable destTable, ITable.Column[] columns, String selectedFilename,
			char delimiter, boolean hasHeader, String encoding, IProgressMonitor monitor) throws Exception 
			{
		int processedRows = 0;
		String preText = "";
		File selectedFileForInput = new File(selectedFilename);
		String bomEncoding = EncodingUtils.determineFileEncoding(selectedFileForInput);
		if(bomEncoding.compareTo("") != 0) {
			encoding = bomEncoding;
		}
		FileInputStream fis = new FileInputStream(selectedFileForInput);
		Statement count = null;
		PreparedStatement stmt = null;
		try {
		if(encoding.contains(" with BOM")) {
			encoding = encoding.replaceAll(" with BOM", "");
		}
		InputStreamReader isr = new InputStreamReader(fis, encoding);
		BufferedReader br = new BufferedReader(isr);
		// For two columns A and B this builds INSERT INTO "T" ("A","B") VALUES (?,?), with names
		// as double-quoted SQL identifiers.
		StringBuffer preInsert = new StringBuffer("INSERT INTO " + "\"" + destTable.getName() + "\"" + " (");
		preText += ") VALUES (";

		for (int i = 0, col = 0; i < columns.length; i++) {
			if (++col > 1)
				preInsert.append(",");
			preInsert.append("\"" + columns[i].getName() + "\"");
		}
		preInsert.append(preText);
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				preInsert.append(",");
			preInsert.append("?");
		}
		preInsert.append(")");
		boolean bom = true;
		// The skipped header takes any leading U+FEFF with it, so the strip below runs only when
		// the first line read is data.
		if (hasHeader) {
			br.readLine();
			bom = false;
		}

		// Splits on the delimiter only where it is outside double-quoted fields
		Pattern pattern = Pattern.compile(Pattern.quote(String.valueOf(delimiter)) + "(?=([^\"]*\"[^\"]*\")*(?![^\"]*\"))");
		String strLine;
	    count = db.createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
	    count.execute( "select count(*) from \"" + destTable.getName( ) + "\"" );
		// The insert is prepared on the connection behind count; both statements are closed in the
		// finally block.
		stmt = count.getConnection( ).prepareStatement( preInsert.toString( ), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );

		// Cancellation is checked before each line, so rows already executed are not undone here
		// and the returned count covers only them.
		while ((strLine = br.readLine()) != null && !monitor.isCanceled() )  {
			if (bom) {
				strLine = strLine.replace("\uFEFF", "");
				bom = false;
			}
			String[] splitstring = parseLine(pattern, strLine, delimiter );
			String subStr;
			boolean finishedParse; 

			for (int i = 0; i < columns.length; i++) {
				finishedParse = false;
				subStr = "";
				if(i >= splitstring.length){
					finishedParse = true;
					subStr = NULLVALUE;
				}else{
					subStr = splitstring[i].trim();
				}
				String typeName = columns[i].getType().getName();
				// Only "0" or "false" give 0; a missing, empty or NULL field binds NULL; any other
				// text gives 1.
				if(typeName.equalsIgnoreCase("BIT")){	
					int val = 1;
					if(subStr.equals("0") || subStr.equalsIgnoreCase("false")){
						val = 0;
					}
					if (finishedParse || subStr.length() == 0 || subStr.equalsIgnoreCase(NULLVALUE))
						stmt.setNull(i + 1, Types.NULL);
					else
						stmt.setInt(i + 1, val);
				}else{
					// NULL in any case binds SQL NULL only for types that getNeedsTicks leaves
					// unquoted; for VARCHAR, DATE and the other listed types it is stored as the
					// text NULL. An empty field binds an empty string.
					if (finishedParse || isUnquotedNull(typeName, subStr))
						stmt.setNull(i + 1, Types.NULL);
					else
						stmt.setString(i + 1, subStr);
				}
			}
			stmt.execute( );
			processedRows++;

			{
				monitor.worked( 1 );
			}
		}

		br.close();
		} finally {
			fis.close();
			if (stmt != null)
				stmt.close( );
			if (count != null)
				count.close( );
		}
		if (monitor.isCanceled()) {
			ToastNotification.showToast(Messages.IMP_WIZARD_IMPORT_CANCELED_MSG.get());
		}
		return processedRows;
			}

	/**
	 * Splits outside quotes, trims each field, and for a field starting with a quote keeps the
	 * text between the first and last quote, collapsing doubled quotes. Example: "a""b" becomes
	 * a"b. String.split drops trailing empty fields, so a,b,, yields two fields.
	 */
	private static String[] parseLine(Pattern pattern, String strLine, char delimiter ) {
		String splitstring[] = pattern.split(strLine );
		for (int i = 0; i < splitstring.length; i++) {
			splitstring[i] = splitstring[i].trim();
			if (splitstring[i].length() > 1 && splitstring[i].charAt(0) == QUOTE) {
				int end = splitstring[i].lastIndexOf(QUOTE);
				if (end > 1) {
					splitstring[i] = splitstring[i].substring(1, splitstring[i].lastIndexOf(QUOTE));
				} else {
					splitstring[i] = "";
				}
					if (splitstring[i].contains("\"\"")) {
						splitstring[i] = splitstring[i].replace("\"\"", "\"");
					}	
				}
		}
		return splitstring;
	}

	private static boolean isUnquotedNull(String type, String str) {
		return str.equalsIgnoreCase(NULLVALUE) && getNeedsTicks(type, str).equals(str);
	}

	public static String escapeEmbeddedTicks(String str) {
		return (str.replace("'", "''"));
	}

	/**
	 * Type names are matched case-sensitively; a listed type gets single quotes, or N'...' for the
	 * national types, with embedded quotes doubled, and any other type returns str unchanged.
	 * Example: VARCHAR O'Neil gives 'O''Neil'.
	 */
	public static String getNeedsTicks(String type, String str) {

		if (type.equals("CHAR") 
				|| type.equals("DATE")
				|| type.equals("TIME") 
				|| type.equals("TIMESTAMP")
				|| type.equals("DATETIME")  
				|| type.equals("LONGVARCHAR")
				|| type.equals("LONGVARBINARY") 
				|| type.equals("VARCHAR")) {
			str = "'" + escapeEmbeddedTicks(str) + "'";
		}else if (type.equals("NCHAR") 
				|| type.equals("NVARCHAR") 
				|| type.equals("NLONGVARCHAR")) {
			str = "N'" + escapeEmbeddedTicks(str) + "'";
		}
		return str;
	}

	/**
	 * Returns rows written. An existing file is deleted and recreated first. A null value writes
	 * nothing between delimiters, while an empty string writes "", so the two stay distinct.
	 */
	public static int exportSQLColumnsDelimitedText (IDatabase db, String selectedRows, String fileName, char delimiter,
			boolean namesinFirstRow, String chosenEncoding, IProgressMonitor monitor, String monTitle) throws Exception {
		int processedRows = 0;
		File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
		BufferedWriter out = EncodingUtils.createWriterForEncodedFile(chosenEncoding, f);
		Statement stmt = null;
		int duration;
		try {
		stmt = db.executeSQLCommand(selectedRows, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
		ResultSet res = stmt.getResultSet();
        // The task total is the query's row count, set through beginTask before any row is read.
        duration = ImportExportHelper.setTotalExportWork(monitor, db, selectedRows, monTitle);
		ResultSetMetaData md = res.getMetaData();
		int csize = md.getColumnCount();
		if (namesinFirstRow) {
			writeHeader(out, md, csize, delimiter);
		}
		Object val = null;
		String type = "";
		while (res.next() && !monitor.isCanceled()) {
			for (int i = 1; i <= csize; i++) {
				val = res.getObject(i);
				type = md.getColumnTypeName(i);
				if (val != null) {
					out.write(QUOTE);
					if(type.equalsIgnoreCase( "CHAR" ) || type.equalsIgnoreCase( "NCHAR" )){
						out.write(escapeQuotes(val.toString().trim()));
					}else if(type.equalsIgnoreCase( "LONGVARBINARY" ) || type.equalsIgnoreCase( "NLONGVARBINARY" )){
						out.write(Utils.byteArrayToHexString((byte[]) val, false));
					}else if(type.equalsIgnoreCase( "BIT" )){
						String bval = ((Boolean) val).booleanValue() ? "1" : "0";
						out.write(bval);
					}else{
						out.write(escapeQuotes(val.toString()));
					}
					out.write(QUOTE);
				}
				if (i < csize)
					out.write(delimiter);
			}
			out.write(EncodingUtils.NL);
			processedRows++;
			
			// Example: with duration 5 and cancel after 2 rows, the loop ticks twice and the step
			// after the loop adds the remaining 3.
			if (processedRows < duration) 
			{
				monitor.worked( 1 );
			}
		}

		} finally {
			out.close();
			if (stmt != null)
				stmt.close();
		}
		if (monitor.isCanceled()) {
			ToastNotification.showToast(Messages.EXP_WIZARD_EXPORT_CANCELED_MSG.get());
		}
		if (processedRows < duration) 
		{
			monitor.worked( duration - processedRows );
		}
		return processedRows;
	}

	private static String escapeQuotes(String str){
		// Example: 5"x becomes 5""x, the form parseLine turns back into a single quote.
		return (str.replace(QUOTE + "", QUOTE + "" + QUOTE));
	}

	private static int setTotalExportWork(IProgressMonitor monitor, IDatabase db, String selectedRows, String monTasktitle)
			throws Exception 
	{
	    
	    int duration = QueryUtils.getQueryRowCount( db, selectedRows );
		monitor.beginTask( monTasktitle, duration );

		return duration;
	}

	/**
	 * Writes the names as "A","B","C": a quote before the first name, quote-delimiter-quote
	 * between names and a quote after the last.
	 */
	private static void writeHeader(Writer out, ResultSetMetaData md, int totalCols, char delimiter) throws Exception {
		for (int i = 1; i <= totalCols; i++) {
			if (i == 1)
				out.write(QUOTE);
			out.write(md.getColumnName(i));
			if (i < totalCols) {
				out.write(QUOTE);
				out.write(delimiter);
				out.write(QUOTE);
			}else if(i == md.getColumnCount()){
				out.write(QUOTE);
			}
		}
		out.write(EncodingUtils.NL);
	}
}
