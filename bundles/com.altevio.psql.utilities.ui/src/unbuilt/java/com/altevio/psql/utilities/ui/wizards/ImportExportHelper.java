package com.altevio.psql.utilities.ui.wizards;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.util.EncodingUtils;
import com.altevio.ui.util.ToastNotification;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers that move rows between a table and delimited text files. Quoted fields use QUOTE.
 */
public class ImportExportHelper {
	
	public static final char QUOTE = '\"';
	
	static final String NULLVALUE = "NULL";
	
	public static int importDelimitedTextSQLColumns( IDatabase database, ITable toTable, ITable.Column[] importableColumns, String fromFile, char delimiter, boolean headers, String encoding, IProgressMonitor monitor )
		throws FileNotFoundException, LoginException, DBException, IOException, SQLException
	{
		int importedRows = 0;
		File fromFileObj = new File(fromFile);
		String currentLine;
		String currentValue;
		
		String fileEncoding = EncodingUtils.determineFileEncoding(fromFileObj);
		if (fileEncoding.compareTo("") != 0) // if we were able to determine the encoding
			encoding = fileEncoding; // use the file's encoding
		FileInputStream fis = new FileInputStream(fromFileObj);
		BufferedReader reader = null;
		Statement selectStatement = null;
		Statement insertStatement = null;
		try {
		
		// Drop the " with BOM" suffix from the encoding name
		if (encoding.contains(" with BOM"))
			encoding = encoding.replaceAll(" with BOM", "");
		// InputStreamReader needs a plain charset name, so the " with BOM" label must be gone by
		// here. An unknown name throws UnsupportedEncodingException.
		reader = new BufferedReader(new InputStreamReader(fis, encoding));
		
		
		// The column part of the INSERT is built once and reused for every row. For example,
		// columns A and B give INSERT INTO "T" ("A","B") VALUES (
		StringBuffer insertLineBuffer = new StringBuffer("INSERT INTO \"" + toTable.getName() + "\" (");
		String postColumns = ") VALUES (";
		//gather the columns names for the sql insert statement.
		int importedColumnCount = 0;
		for (int i = 0; i < importableColumns.length; i++) {
			importedColumnCount++;
			if (importedColumnCount > 1)
				insertLineBuffer.append(",");
			insertLineBuffer.append(QUOTE + importableColumns[i].getName() + QUOTE);
		}
		insertLineBuffer.append(postColumns);
		
		boolean firstLine = true;
		// Any BOM sits on the header line and is discarded with it, so the BOM strip below is
		// skipped.
		if (headers)  {
			reader.readLine();
			firstLine = false;
		}
		
		selectStatement = database.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		selectStatement.execute("select count(*) from \"" + toTable.getName() + "\"");

		insertStatement = database.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		
		String[] lineValues;
		
		// Stops at end of file or on cancel. Rows already inserted stay, and their count is
		// returned.
		while (((currentLine = reader.readLine()) != null) && !monitor.isCanceled()) {
			if (firstLine) {
				// If the first line starts with the unicode BOM 
				// character, then skip it
				currentLine = currentLine.replace("\uFEFF", "");
				firstLine = false;
			}
			// String.split drops trailing empty fields. For example, "a",, gives one value, so the
			// later columns become NULL.
			lineValues = currentLine.split(Pattern.quote(String.valueOf(delimiter)) + "(?=([^\"]*\"[^\"]*\")*(?![^\"]*\"))");
			//pull out each delimited value
			
			StringBuffer valueLineBuffer = new StringBuffer("");
			int importedValues = 0;
			for(int lineloop = 0; lineloop < importableColumns.length; lineloop++) {			
				currentValue = "";
				boolean isNull = false;
				// A line with fewer fields than columns fills the rest with NULL.
				if(lineloop >= lineValues.length) {
					isNull = true;
					currentValue = NULLVALUE;
				} else {
					currentValue = lineValues[lineloop].trim();
					//search for data delimiters.  An empty field is a null value
					if (currentValue.length() >= 2 && currentValue.charAt(0) == QUOTE) {
						//the first and last character should be delimiters, if these are not set as null, this is an empty non-null string
						int lastQuote = currentValue.lastIndexOf(QUOTE);
						// "abc" gives abc, and "" gives the empty string. A value without quotes,
						// such as 12 or 5, is kept as it is.
						if (lastQuote > 1) {
							//we can generate a valid string of non null data
							currentValue = currentValue.substring(1, currentValue.lastIndexOf(QUOTE));
						} else {
							//this non-null string only contains text delimiters, so it's really an empty string, not a null
							currentValue = "";
						}
					} else if (currentValue.length() == 0) {
						isNull = true;
						currentValue = NULLVALUE;
					}
				}
				
				importedValues++;
				if (importedValues > 1)
					valueLineBuffer.append(",");
				
				// Only "0" or "false" (any case) give 0; NULL stays NULL. Every other value writes 1.
				if(!isNull && importableColumns[lineloop].getType().getName().equalsIgnoreCase("BIT")) {
					boolean bitVal = !(currentValue.equals("0") || currentValue.equalsIgnoreCase("false"));
					valueLineBuffer.append((bitVal ? "1" : "0"));
				} else if (isNull) {
					//Always use the null value, even for char/varchar columns incase a 
					//zero length string was actually in the database
					valueLineBuffer.append(NULLVALUE);
				} else {
					valueLineBuffer.append(getNeedsTicks(importableColumns[lineloop].getType().getName(), currentValue));
				}
			}
			valueLineBuffer.append(");");
			
			// Each line is its own INSERT execution, so a failing line throws after earlier lines
			// are already stored.
			insertStatement.execute(insertLineBuffer.toString() + valueLineBuffer.toString());
			importedRows++;
		}
		} finally {
			if (reader != null)
				reader.close();
			else
				fis.close();
			if (insertStatement != null)
				insertStatement.close();
			if (selectStatement != null)
				selectStatement.close();
		}
		if (monitor.isCanceled())
			ToastNotification.showToast(Messages.IMP_WIZARD_IMPORT_CANCELED_MSG.get());
		return importedRows;
	}
	
	/** Doubles every single quote character in the value.
	 * @param currentValue the value to escape
	 * @return the escaped value
	 */
	public static String escapeEmbeddedTicks(String currentValue) {
		// For example, O'Brien becomes O''Brien.
		return currentValue.replace("'","''");
	}

	/**
	 * @param type the SQL type name of the column
	 * @param value the value to insert
	 * @return the value written as a SQL literal for the given type
	 */
	public static String getNeedsTicks(String type, String value) {
		//what combination of ticks does a value need?
		if (type.equals("CHAR")
			|| type.equals("DATE")
			|| type.equals("TIME")
			|| type.equals("TIMESTAMP")
			|| type.equals("DATETIME")
			|| type.equals("LONGVARCHAR") 
			|| type.equals("LONGVARBINARY") 
			|| type.equals("VARCHAR") 
			) {
			//These types need ' ' around their values
			return "'" + escapeEmbeddedTicks(value) + "'";
		} else if(type.equals("NCHAR")
			|| type.equals("NVARCHAR")
			|| type.equals("NLONGVARCHAR")) {
			//these unicode fields need N' ' around their values
			return "N'" + escapeEmbeddedTicks(value) + "'";
		}
		
		//other values are written as they are only when they form a single literal token
		if (isSingleToken(value))
			return value;
		// The type names above are compared case-sensitively. Any value of another type that is
		// not one literal token, such as "1 2", is sent as a quoted string instead of raw text.
		return "'" + escapeEmbeddedTicks(value) + "'";
	}

	/**
	 * Accepts only letters, digits and . + - _, and rejects any "--". For example, -1.5E+3 passes,
	 * while 1--2 and 1;2 do not.
	 */
	private static boolean isSingleToken(String value) {
		if (value.contains("--"))
			return false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '.' || c == '+' || c == '-' || c == '_'))
				return false;
		}
		return true;
	}

	/** Takes a SQL query and writes a delimited text file to disk.
	 * @param queryString Valid SQL string represting the base query to use.
	 * @param toFile String representing the path to the file to write
	 * @param delimiter Character specifying which delimiter to seperate the values.	
	 * @param headers boolean value specifying whether to write a header row with column names.
	 * @param encoding String specifying the text encoding used in the text file.
	 * @param monitor the progress monitor to use while exporting.
	 * @return The number of exported rows.
	 * @throws SQLException Thrown if the SQL contains errors.
	 * @throws IOException Thrown if there is a problem writing to the file.
	 * @throws LoginException Thrown if the login string is not valid for the database.
	 * @throws FileNotFoundException Thrown if the toFile is not a valid path.
	 */
	public static int exportSQLColumnsDelimitedText(IDatabase database, String queryString
			, String toFile, char delimiter, boolean headers
			, String encoding, IProgressMonitor monitor) 
		throws SQLException, IOException, LoginException, DBException, FileNotFoundException {
		// An existing file is replaced by an empty one before writing.
		int rows = 0;
		File toFileObj = new File(toFile);
		//this should be a new file
		if (toFileObj.exists())
			toFileObj.delete();
		toFileObj.createNewFile();
		BufferedWriter writer = EncodingUtils.createWriterForEncodedFile(encoding, toFileObj);
		Statement selectStatement = null;
		try {
		selectStatement = database.executeSQLCommand(queryString
				, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		ResultSet result = selectStatement.getResultSet();
		ResultSetMetaData metaData = result.getMetaData();
		int columns = metaData.getColumnCount();
		
		//Write out headers
		if (headers) {
			// Every name is wrapped in QUOTE. With delimiter ',' this writes "A","B" followed by
			// CRLF.
			for(int loop = 1; loop <= columns; loop++)
			{
				if(loop == 1)
					writer.write(QUOTE);
				writer.write(metaData.getColumnName(loop));
				if(loop < columns) {
					writer.write(QUOTE);
					writer.write(delimiter);
					writer.write(QUOTE);
				} else if (loop == metaData.getColumnCount()) {
					writer.write(QUOTE);
				}
			}
			writer.write("\r");
			writer.write("\n");
		}

		Object newValue = null;
		String currentValue = "";
		// Stops on cancel. Rows already written stay in the file and are counted.
		while (result.next() && !monitor.isCanceled()) {
			for(int loop = 1; loop <= columns; loop++) {	
				newValue = result.getObject(loop);
				String colTypeName = metaData.getColumnTypeName(loop);
				
				// A NULL writes nothing between delimiters. For example, 1, null, x gives
				// "1",,"x".
				if (newValue != null) {				
					//make all values be in "" in accordance with delimited files
					writer.write(QUOTE);
					
					// CHAR and NCHAR values are trimmed of padding before writing.
					if (colTypeName.equalsIgnoreCase("CHAR")
							|| colTypeName.equalsIgnoreCase("NCHAR")) {
						currentValue = newValue.toString().trim();
						writer.write(currentValue);
					} else if (colTypeName.equalsIgnoreCase("LONGVARBINARY")
							|| colTypeName.equalsIgnoreCase("NLONGVARBINARY")) {
						// Binary columns are written as uppercase hex.
						byte[] binaryData = (byte[])newValue;
						writer.write(byteArrayToHexString(binaryData));
					} else if(colTypeName.equalsIgnoreCase("BIT")){
						Boolean boolData = (Boolean)newValue;
						writer.write((boolData ? "1" : "0"));
					} else {
						currentValue = newValue.toString();
						writer.write(currentValue);
					}
					writer.write(QUOTE);
				}
				if (loop < columns) {
					writer.write(delimiter);
				}
			}
			writer.write("\r");
			writer.write("\n");
			rows++;
		}
		} finally {
			writer.close();
			if (selectStatement != null)
				selectStatement.close();
		}
		if (monitor.isCanceled())
			ToastNotification.showToast(Messages.EXP_WIZARD_EXPORT_CANCELED_MSG.get());

		return rows;
	}

	private static String byteArrayToHexString(byte[] binaryData) {
		if (binaryData == null)
			return "";
		
		StringBuffer stringData = new StringBuffer(binaryData.length * 2);
		String hexByte = "";
		for(int loop=0; loop < binaryData.length; loop++) {
			// Negative bytes sign-extend, so -128 gives "ffffff80" and only the last two digits
			// are kept. A single digit is zero-padded, so 10 gives "0A".
			hexByte = Integer.toHexString(binaryData[loop]);
		   	if(hexByte.length() == 1) {
		   		stringData.append("0");
			}
			if(hexByte.length() > 2) {
				hexByte = hexByte.substring(hexByte.length() - 2);
			}
			stringData.append(hexByte);
		}
		return stringData.toString().toUpperCase();
	}
}
