package com.altevio.psql.utilities.dbeditors.tableeditor.utils;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.v9.Table;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Writes one CREATE TABLE script per selected table, or a comment block for a table that fails, to
 * a single file. Each instance handles one writeStmtsToFile call, because that call closes the
 * writer.
 */
public class SQLSchemaWriter
{
	private PrintWriter		stmtWriter;
	private String			fileName;
	private final boolean	addInDictClause;
	private final boolean	addUsingClause;
	private final static String	header =	"==========================================";	//$NON-NLS-1$
	private final static String	error = 	"******************************************";	//$NON-NLS-1$

	/**
	 * Constructor for SQLSchemaWriter.
	 * @param file output file
	 * @param addInDictClause determines if In Dictionary clause is used
	 * @param addUsingClause used when creating tables & indexes given a path
	 * @throws IOException when attempting to open the file
	 */
	public SQLSchemaWriter(File file, boolean addInDictClause, boolean addUsingClause) throws IOException
	{
		this.addInDictClause 	= addInDictClause;
		this.addUsingClause		= addUsingClause;
		// FileWriter truncates an existing file, so any earlier contents are lost as soon as the
		// writer is built.
		stmtWriter 		= new PrintWriter(new BufferedWriter(new FileWriter(file)));
		fileName    	= file.getCanonicalPath();
	}
	
	/**
	 * Returns a list of ITables from the selection(s).
	 * If a database is selected, all tables for that database are returned.
	 * @param selection given structure selection
	 * @return the list of tables
	 */	
	private ArrayList<ITable> getTableList(IStructuredSelection selection) throws CoreException
	{
		ArrayList<ITable>  list 		= new ArrayList<ITable>();
		Iterator toAdd;
		IFacet curr;
		  
		for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
			curr = (IFacet) iter.next();
			if (curr instanceof IDatabase) {
				IDatabase selectedDB = (IDatabase) curr;
				toAdd = selectedDB.getTables().getIterator();
				while (toAdd.hasNext())
					list.add((ITable) toAdd.next());
			}
			else if (curr instanceof ITable){
				list.add((ITable) curr);
			}
		}
		return list;
	}	

	/**
	 * Write CREATE TABLE statement and field metadata to output file
	 * @param selection
	 * @param monitor
	 * @throws CoreException when a resource could not be modified or created on disk
	 */	
	public boolean writeStmtsToFile(IStructuredSelection selection, IProgressMonitor monitor) throws CoreException
	{
		ArrayList<ITable> listIter = null;
		try {
			listIter = getTableList(selection);
		} finally {
			if (listIter == null)
				stmtWriter.close();
		}
		monitor.beginTask(Messages.SQLSchemaWriter_Task_FileOutput_Msg.get() + this.fileName, listIter.size());
		
		boolean success = true;
		Iterator<ITable> iter = listIter.iterator();
		ITable currTable;
		while (iter.hasNext() && !monitor.isCanceled()) {
			currTable = iter.next();
			monitor.subTask( Messages.SQLSchemaWriter_Processing_Msg.get() +  ": " + currTable.getName());	//$NON-NLS-1$
			try {
				currTable.getTableModel(); // Force to get model, will except if table cannot be opened for read
				writeStmtToFile((Table) currTable);
				monitor.worked( 1 );
			} catch (Exception e) {
				DBEditorsPlugin.getDefault().getLog().log( new Status( Status.ERROR,
						DBEditorsPlugin.getDefault().toString(),
						Messages.SQLSchemaWriter_Error_OpeningTable.get() + ": " + currTable.getFullName() + '\n' + " --" + e ));
				writeError(currTable.getName(), e.getLocalizedMessage());
		        success = false;
				monitor.worked( 1 );
			}
		}
		
		// The file is closed even after cancellation, so a partial script is kept.
		stmtWriter.close();
		monitor.done();
		return success;
	}

	/**
	 * Write Create Statement & fields to output file
	 * @param table
	 */	
	private void writeStmtToFile(Table table) {
		writeHeader(table.getName());
		writeStatement(getCreateStmt(table));
		stmtWriter.println();
		stmtWriter.println();
	}
	

	/**
	 * Write Statement to output file
	 * @param outputString
	 */
	private void writeStatement(String outputString){
		// The text is split on "\n" so that println writes each line with the platform line
		// separator.
		String[] lines = outputString.split("\n"); // $NON-NLS-1$
		for (int i = 0; i < lines.length; i++)
			stmtWriter.println(lines[i]);
	}

	
	/**
	 * Get the create table statement. If neither clause is requested, just return the table's createStmt.
	 * Otherwise get the create table statement decorated with the requested clauses.
	 * @param table
	 * @return the decorated create table statement
	 */	
	private String getCreateStmt(Table table){
		if (!addInDictClause && !addUsingClause)
			return table.getCreateTableStatement();
		else
			return getDecoratedStmt(table);
	}

	
	/**
	 * Decorate the Create Table Statement w/: IN DICTIONARY and USING path.
	 * @param table
	 * @return the decorated create table statement
	 */	
	private String getDecoratedStmt(Table table){
		String path = getTableFileName(table);
		
		// With no file location, the statement goes out with neither clause and no type
		// substitution.
		if (path == null)
			return table.getCreateTableStatement();
		path = path.trim();

    	StringBuffer stmt = new StringBuffer(
    			substituteLegacyTypes(table, table.getCreateTableStatement())
    			);
    	
    	// This is the quote that closes the table name before "(". Inserting at insertPos+1 gives
    	// `"t" IN DICTIONARY USING 'path' (`.
    	int insertPos = stmt.indexOf("\"(");
    	String usingClause = " USING ";
    	String inDictClause = " IN DICTIONARY";
    	
    	StringBuffer usingClauseBuffer = new StringBuffer (usingClause + "'" + path.replace("'", "''") + "' ");        	
    	if (addInDictClause)
    		usingClauseBuffer.insert(0, inDictClause); //add IN DICTIONARY to the USING clause

    	
    	//add the USING clause to the CREATE TABLE statement:
    	if (addUsingClause)
    		stmt.insert(insertPos+1, usingClauseBuffer);
    	
    	//add IN DICTIONARY to the CREATE INDEX clause(s):
		String indexKeyword = "INDEX";
		String on           = "\" ON \"";
		
		int optLOC = stmt.indexOf(indexKeyword);
		int onLOC = stmt.indexOf(on);
		// Each pass puts " IN DICTIONARY" between an index name's closing quote and ` ON "`, as in
		// `INDEX "ix" IN DICTIONARY ON "t"`. The insert splits that match, so the search from
		// onLOC+1 cannot find it again. The loop ends when indexOf returns -1.
		while (addInDictClause && (optLOC > 0) && (onLOC > 2)){
			stmt.insert(onLOC+1,inDictClause);
			optLOC = stmt.indexOf(indexKeyword, onLOC+1);
			onLOC  = stmt.indexOf(on, onLOC+1);
		}
    	
    	return stmt.toString();
	}

	
	/**
	 * Get the table filename
	 * @param table
	 * @return the table filename, or null if it could not be read
	 */	
	private String getTableFileName(Table table){
		String fileName     = null;
		
		// Single quotes are doubled so that a name like a'b stays inside the literal as 'a''b'.
		String query = "SELECT Xf$Loc from X$File where Xf$Name = '"	//$NON-NLS-1$
			+  table.getName().replace("'", "''") 	//$NON-NLS-1$ //$NON-NLS-2$
			+ "'";	//$NON-NLS-1$
		// Any failure, including an empty result, leaves fileName null, which the caller treats as
		// no path.
		try {
			ResultSet rs = table.getDatabase().executeSQLCommand(query).getResultSet();
			rs.next();
			fileName = rs.getString(1);
		} catch (Exception e) {
		}
		return fileName;
	}
	

	/**
	 * Write Error field metadata to output file
	 * @param tableName
	 * @param aMessage
	 */	
	private void writeError(String tableName, String aMessage){
 		stmtWriter.println( "/* " + error );	//$NON-NLS-1$
		stmtWriter.println( " * " + Messages.SQLSchemaWriter_Error_OpeningTable.get() + ": " + tableName);	//$NON-NLS-1$
		stmtWriter.println( " * " + aMessage);	//$NON-NLS-1$
		stmtWriter.println( " * " + error + " */");	//$NON-NLS-1$	//$NON-NLS-2$
		stmtWriter.println();
		stmtWriter.println();
    }	
	
	/**
	 * Write header
	 * @param tableName
	 */	
	private void writeHeader(String tableName){
		stmtWriter.println( "/* " + header );	//$NON-NLS-1$
		stmtWriter.println( " * " + Messages.SQLSchemaWriter_Table_Text.get() + tableName);	//$NON-NLS-1$
		stmtWriter.println( " * " + header + " */");	//$NON-NLS-1$	//$NON-NLS-2$		
	}

	/**
	 * Substitute legacy datatypes into the given create table statement.
	 * 
	 * example: 
	 *    the create table statement generated by DDF looks like follows for a LOGICAL field:
     * CREATE TABLE "bar" (
     *    "name" VARCHAR(50),
     *    "fld_l" NOT NULL
     *    )
     * This will substitute: logical.
     * 	
     * The statement is wrapped in SET TRUENULLCREATE=OFF / ON so that the fields keep
     * their legacy datatypes, for compatibility w/ the orig. table.
     * 
	 * @param table
	 * @param origStmt the create table statement
	 */		
	private String substituteLegacyTypes(Table table,String origStmt){
		// Legacy types are substituted only when IN DICTIONARY is requested.
		if (!addInDictClause) return origStmt;
		
		StringBuffer stmt = new StringBuffer(origStmt);

		// Make sure Lstring is parsed as lstring (not CHARACTER), NOTE parsed as NOTE (not VARCHAR)
		// Only get fields whose datatypes may be stored as newer codes
		// If null stored as original code, fix up to maintain backward compatibility
		String query = "select Xe$Name, Xe$DataType, Xe$Size" +	//$NON-NLS-1$
				" from X$Field, X$File where Xe$File = Xf$Id and" + //$NON-NLS-1$ 
				" Xf$Name = '" + table.getName().trim().replace("'", "''") + "'" +		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				" and Xe$DataType in (7,10,12,13)";	//$NON-NLS-1$
		try {
			ResultSet rs = table.getDatabase().executeSQLCommand(query).getResultSet();
			int numReplaced = 0;
			while (rs.next()) {
				String name   = rs.getString("Xe$Name").trim(); //$NON-NLS-1$
				int xeDataType = rs.getInt ("Xe$DataType"); //$NON-NLS-1$
				int xeSize     = rs.getInt ("Xe$Size"); //$NON-NLS-1$
				String type = getLegacyType (xeDataType, xeSize);
				String origSubString = "\n \"" + name + "\"";	//$NON-NLS-1$ //$NON-NLS-2$
				int origLoc   = stmt.indexOf(origSubString);	
				// Replaces the first token after the quoted field name, up to the next comma,
				// newline or space, with the legacy type. For example, `\n "f" CHAR(10),` becomes
				// `\n "f" LSTRING(10),`.
				stmt.replace(origLoc+origSubString.length()+1, getEndPos(origLoc + origSubString.length()+1, stmt), type );
				numReplaced++;
			}
			// The TRUENULLCREATE wrapper is added only when at least one field was rewritten.
			if (numReplaced > 0){
				stmt.insert(0,"SET TRUENULLCREATE=OFF; \n"); //$NON-NLS-1$
				stmt.append("\nSET TRUENULLCREATE=ON;"); //$NON-NLS-1$
			}
		} 
		catch (Exception e) {
			DBEditorsPlugin.getDefault().log(e);
		}
		return stmt.toString();
	}

	// Get End Position by searching for endchars in string, use lowest one
	private int getEndPos(int startPos, StringBuffer str){
		// Returns Integer.MAX_VALUE when no end character follows. StringBuffer.replace clamps the
		// end to the length, so the token then runs to the end of the text.
		int smallestPos = Integer.MAX_VALUE;
		int tempPos = str.indexOf(",", startPos); //$NON-NLS-1$
		if (tempPos != -1)
			smallestPos = tempPos;
		tempPos = str.indexOf("\n", startPos); //$NON-NLS-1$
		if (tempPos != -1)
			smallestPos = Math.min(tempPos, smallestPos);
		tempPos = str.indexOf(" ", startPos); //$NON-NLS-1$
		if (tempPos != -1)
			smallestPos = Math.min(tempPos, smallestPos);
		return smallestPos;
	}
	
	
	// Determine datatype of backward compatible LOGICAL,LSTRING,NOTE,LVAR
	private String getLegacyType(int xeDataType, int xeSize){
		// An unlisted code, or code 7 with a size other than 1 or 2, yields "", which removes the
		// token.
		String type = ""; //$NON-NLS-1$
		switch (xeDataType) {
			case 7 :
				if (xeSize == 1) 
					type = "LOGICAL"; //$NON-NLS-1$
				else if (xeSize == 2) 
					type = "LOGICAL2"; //$NON-NLS-1$
				break;
			case 10 :
				type = "LSTRING(" + xeSize + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 12 :
				type = "NOTE(" + xeSize + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 13 :
				type = "LVAR(" + xeSize + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				break;
		}
		return type;
	}	
	
}
