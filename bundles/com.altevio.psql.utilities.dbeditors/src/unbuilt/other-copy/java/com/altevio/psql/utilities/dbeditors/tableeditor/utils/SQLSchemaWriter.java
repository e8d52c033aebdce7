/*
 * Writes a CREATE TABLE script for every table in a selection to an encoded text file, each
 * statement preceded by a comment header naming its table. The constructor opens the writer and
 * writeStmtsToFile closes it when done, so each instance serves one export. Per table, the
 * statement either comes straight from the table or, when either constructor flag is set, is
 * rewritten. The rewrite reads the X$File and X$Field dictionary tables to add a USING file
 * location, IN DICTIONARY clauses and legacy field types. A table that fails gets an error comment
 * block in the file instead of a statement.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.utils;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.v9.Table;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.ui.util.EncodingUtils;
import com.altevio.ui.util.ToastNotification;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SQLSchemaWriter {

	private String		fileName;
	private BufferedWriter	out;

	private final boolean	addInDictClause;
	private final boolean	addUsingClause;
	
	private static final String HEADER = "==========================================";
	private static final String ERROR  = "******************************************";
	
    /**
     * The file is opened here and only writeStmtsToFile closes it, so that method should follow
     * each construction.
     */
    public SQLSchemaWriter(File file, String encoding, boolean v9AndUpAddInDict, boolean v9AndUpAddUsing) throws IOException {
		addInDictClause = v9AndUpAddInDict;
		addUsingClause = v9AndUpAddUsing;
		fileName = file.getCanonicalPath();
		out = EncodingUtils.createWriterForEncodedFile(encoding, file);
	}
	
	/**
	 * A selected database contributes all of its tables, and facets that are neither databases nor
	 * tables are skipped. A table selected together with its database is therefore listed twice.
	 */
	private ArrayList<ITable> getTableList(IStructuredSelection selection) throws CoreException
	{
		ArrayList<ITable> tableList = new ArrayList<ITable>();
		Iterator<IFacet> iterator = selection.iterator();
		while (iterator.hasNext()) {
			IFacet facet = (IFacet) iterator.next();
			if (facet instanceof IDatabase) {
				IDatabase db = (IDatabase) facet;
				Iterator<ITable> tblIter = db.getTables().getIterator();
				while (tblIter.hasNext()) {
					tableList.add(tblIter.next());
				}
			}
			else if (facet instanceof ITable) {
				ITable t = (ITable) facet;
				tableList.add(t);
			}
		}
		return tableList;
	}
	
	/**
	 * Returns false if any table failed, while still writing the rest. Cancelling stops before the
	 * next table, but the file is still closed and keeps what was written so far.
	 */
	public boolean writeStmtsToFile(IStructuredSelection selection, IProgressMonitor monitor) throws CoreException
	{
		boolean bSuccess = true;
		
		ArrayList<ITable> fullTableList;
		try {
			fullTableList = getTableList(selection);
		} catch (CoreException e) {
			// The writer opened by the constructor is closed before the selection error is
			// rethrown.
			try {
				out.close();
			} catch (IOException closeEx) {
				SqlEditorPlugin.getDefault().showDialogAndLog(closeEx);
			}
			throw e;
		}
		monitor.beginTask(Messages.SQLSchemaWriter_Task_FileOutput_Msg.get() + fileName, fullTableList.size());
		
		Iterator<ITable> iterator = fullTableList.iterator();		
		while (iterator.hasNext() && !monitor.isCanceled())
		{
			ITable table = iterator.next();
			monitor.subTask(Messages.SQLSchemaWriter_Processing_Msg.get() + ": " + table.getName());
			try
			{
				// The return value is discarded. An exception from this call or from the cast to
				// Table is caught below and recorded for this table only.
				table.getTableModel();
				writeStmtToFile((Table) table);
			}
			catch (Exception e)
			{
				DBEditorsPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, DBEditorsPlugin.getDefault().toString(), 
						Messages.SQLSchemaWriter_Error_OpeningTable.get() + ": " + 
						table.getFullName() + "\n" + " --" + e));
				// The failure is also written into the output file, so the script shows which
				// table is missing.
				writeError(table.getName(), e.getLocalizedMessage());
				bSuccess = false;
			}
			finally
			{
				monitor.worked(1);
			}
		}

		try {
			out.close();
		} catch (IOException e) {
			SqlEditorPlugin.getDefault().showDialogAndLog(e);
		}
		monitor.done();

		if (monitor.isCanceled()) {
			String toastStr = Messages.SQLSchemaWriter_Export_Canceled_Msg.get();
			ToastNotification.showToast(toastStr);
		}

		return bSuccess;
	}
	
	private void writeStmtToFile(Table table)
    {		
    	writeHeader(table.getName());
    	writeStatement(getCreateStmt(table));
    }
    
    private void writeStatement(String str)
    {
		try
		{
			// Lines are split on "\n" and rejoined with EncodingUtils.NL, so the file uses that
			// line ending. Two extra NLs then separate this statement from the next.
			String[] statements = str.split("\n");

			for (int i=0; i < statements.length; i++)
			{	
				out.write(statements[i] + EncodingUtils.NL);
			}				
			out.write(EncodingUtils.NL + EncodingUtils.NL);
		}
		catch (IOException e)
		{
			// Rethrown unchecked so the loop's catch in writeStmtsToFile records this table as
			// failed.
			throw new RuntimeException(e);
		}
    }
    
    private String getCreateStmt(Table table)
    {
    	String stmt;
    	
    	// Decoration is needed only when at least one of the two options was requested.
    	if (addInDictClause || addUsingClause)
    		stmt = getDecoratedStmt(table);
    	else
    		stmt = table.getCreateTableStatement();
    	
    	return stmt;
    }
    
    /**
     * Get high level create statement and add required clauses/statements for native file spec version
     * @param table
     * @return Create statement with additional decorations
     */
    private String getDecoratedStmt(Table table)
    {
    	// Without a file location the plain statement is returned, which also skips the legacy
    	// type substitution.
    	String tableFileName = getTableFileName(table);
    	if (tableFileName == null)
    		return table.getCreateTableStatement();  //cannot decorate
    	
    	tableFileName = tableFileName.trim();    	
    	StringBuffer modStmt = new StringBuffer(substituteLegacyTypes(table, table.getCreateTableStatement()));

    	// This is the table name's closing quote before the column list. With both flags, CREATE
    	// TABLE "Emp"( becomes CREATE TABLE "Emp" IN DICTIONARY USING 'emp.mkd' (.
    	int pos = modStmt.indexOf("\"(");
    	String USING_CLAUSE = " USING ";
    	String IN_DICT_CLAUSE = " IN DICTIONARY";
    	// Single quotes are doubled for the SQL literal, so O'Brien.mkd is written as
    	// 'O''Brien.mkd'.
    	StringBuffer usingEtc = new StringBuffer(USING_CLAUSE + "'" + tableFileName.replace("'", "''") + "' ");
    	
    	// The table-level IN DICTIONARY travels inside usingEtc, so it appears only when the USING
    	// clause is also added.
    	if (addInDictClause)
    		usingEtc.insert(0, IN_DICT_CLAUSE);
    	
    	if (addUsingClause)
    		modStmt.insert(pos+1, usingEtc);
    	
    	if (addInDictClause) {
    		String INDEX = "INDEX";
    		String ON = "\" ON \"";
    		int indexPos = modStmt.indexOf(INDEX);
    		int onPos = modStmt.indexOf(ON);
    		// Each index definition INDEX "i" ON "Emp" becomes INDEX "i" IN DICTIONARY ON "Emp".
    		// Searching again from onPos+1 skips the text just inserted. The loop ends once no
    		// INDEX or ON marker remains past the last insertion.
    		while ((indexPos > 0) && (onPos > 2))
        	{
    			modStmt.insert(onPos + 1, IN_DICT_CLAUSE);
    			indexPos = modStmt.indexOf(INDEX, onPos + 1);
    			onPos = modStmt.indexOf(ON, onPos + 1);
        	}	
    	}
    	return modStmt.toString();
    }
    
    private String getTableFileName(Table table)
    {
    	String tableFileName = null;
    	String SQL = "SELECT Xf$Loc from X$File where Xf$Name = '" + table.getName().replace("'", "''") + "'";
    	try {			 
			ResultSet rs = table.getDatabase().executeSQLCommand(SQL).getResultSet();
			// A missing row or any query failure lands in the catch, so the method returns null.
			rs.next();
			tableFileName = rs.getString(1);
		} catch (Exception e) {
			//no file name available, return null
		}
    	return tableFileName;
    }
    
    /**
     * I/O errors here are shown and logged rather than thrown, so a failed error block does not
     * stop the export.
     */
    private void writeError(String tableName, String errorMsg)
    {
    	try
		{
    		out.write("/* " + ERROR + EncodingUtils.NL);
    		out.write(" * " + Messages.SQLSchemaWriter_Error_OpeningTable.get() + ": " + tableName + EncodingUtils.NL);
			out.write(" * " + errorMsg + EncodingUtils.NL);
			out.write(" * " + ERROR + " */" + EncodingUtils.NL + EncodingUtils.NL + EncodingUtils.NL);
		}
		catch (IOException e)
		{
			SqlEditorPlugin.getDefault().showDialogAndLog(e);
		}
    }
    
    private void writeHeader(String tableName)
    {
    	try
		{
    		out.write("/* " + HEADER + EncodingUtils.NL);
    		out.write(" * " + Messages.SQLSchemaWriter_Table_Text.get() + tableName + EncodingUtils.NL);
			out.write(" * " + HEADER + " */" + EncodingUtils.NL);
		}
		catch (IOException e)
		{
			// Escapes to writeStmtsToFile, which counts the table as failed.
			throw new RuntimeException(e);
		}
    }
    
    /**
     * Active only for IN DICTIONARY output. The query selects the table's fields whose dictionary
     * data type is one of the four legacy types.
     */
    private String substituteLegacyTypes(Table table, String createStmt)
    {
    	if (!addInDictClause)
    		return createStmt;
    	
    	StringBuffer modStmt = new StringBuffer(createStmt);
    	StringBuffer SQL = new StringBuffer(
    		"select Xe$Name, Xe$DataType, Xe$Size from X$Field, X$File where Xe$File = Xf$Id and Xf$Name = '" + 
    			table.getName().trim().replace("'", "''") + "'");
    	// legacy data types: logical, lstring, note, lvar
    	SQL.append(" and Xe$DataType in (7,10,12,13)");
    	try {			 
			ResultSet rs = table.getDatabase().executeSQLCommand(SQL.toString()).getResultSet();

			int dataType = 0;
			int size = 0;
	        int numFields = 0;
			while (rs.next()) {
				String field = "";
				field = rs.getString("Xe$Name").trim();
				dataType = rs.getInt("Xe$DataType");
				size = rs.getInt("Xe$Size");

	        	String legacyType = getLegacyType(dataType, size);
	        	String fieldWithDelimQuotes = "\n \"" + field + "\"";
	        	// The field is located as a quoted name starting a new line. The text from one
	        	// character past the closing quote up to the next separator is the current type.
	        	// For example, CHAR(20) is replaced by LSTRING(20).
	        	int pos = modStmt.indexOf(fieldWithDelimQuotes);
	        	int endpos = getEndPos(pos + fieldWithDelimQuotes.length() + 1, modStmt);
        		modStmt.replace(pos + fieldWithDelimQuotes.length() + 1, endpos, legacyType);
	        	
	        	numFields++;
			}	
	        // The TRUENULLCREATE wrap is added only when at least one field was substituted.
	        if (numFields > 0) {
				modStmt.insert(0, "SET TRUENULLCREATE=OFF; \n");
				modStmt.append("\n" + "SET TRUENULLCREATE=ON;");
			}
		} catch (Exception e) {
			//log it, but continue
			DBEditorsPlugin.getDefault().log(e);
		}
    	
    	return modStmt.toString();
    }
    
    /**
     * Returns the first comma, newline or blank at or after pos, or Integer.MAX_VALUE if there is
     * none. StringBuffer.replace clamps that end to the buffer length.
     */
    private int getEndPos(int pos, StringBuffer modStmt)
    {
    	int minpos = Integer.MAX_VALUE;
    	String comma = ",";
    	String nl = "\n";
    	String blank = " ";
    	int commapos = modStmt.indexOf(comma, pos);
    	if (commapos != -1)
    		minpos = commapos;
    	
    	int nlpos = modStmt.indexOf(nl, pos);
    	if (nlpos != -1)
    		minpos = Math.min(nlpos, minpos);
    	
    	int blankpos = modStmt.indexOf(blank, pos);
    	if (blankpos != -1)
    		minpos = Math.min(blankpos, minpos);

    	return minpos;
    }
    
    /**
     * Sizes other than 1 or 2 for type 7, and any other type, yield an empty string, which the
     * caller's replace uses to delete the type token.
     */
    private String getLegacyType (int dataType, int size)
    {
		String legacyType = "";
		switch (dataType)
		{
			case 7: { // logical
				if (size == 1)
					legacyType = "LOGICAL";
				else if (size == 2)
					legacyType = "LOGICAL2";
			} break;
			case 10: { // lstring
				legacyType = "LSTRING(" + size + ")";
			}break;
			case 12: { // note
				legacyType = "NOTE(" + size + ")";
			}break;
			case 13: { // lvar
				legacyType = "LVAR(" + size + ")";
			}break;
			default: 
		}
		return legacyType;
    }
}
