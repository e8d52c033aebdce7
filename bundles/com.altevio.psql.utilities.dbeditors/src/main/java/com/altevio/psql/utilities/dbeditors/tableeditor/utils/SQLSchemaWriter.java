/*
 * Exports the CREATE TABLE scripts for the tables in a workbench selection into one text file in a
 * chosen encoding. The constructor opens the writer. writeStmtsToFile expands the selection into
 * tables, writes a banner comment and a statement for each table, and closes the writer at the
 * end, so each instance serves one export. When the IN DICTIONARY or USING options are on, the
 * statement is rewritten by string edits. The table's file path is read from X$File and spliced
 * in, index names are tagged, and some column types are replaced with legacy names read from
 * X$Field.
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

    /**
     * Opened in the constructor and closed by writeStmtsToFile, both at the end and when the table
     * list cannot be built; every writer method shares it.
     */
    private BufferedWriter out;
    /**
     * Canonical path of the output file, used only in the progress task label.
     */
    private String fileName;
    final private boolean addInDictClause;
    final private boolean addUsingClause;

    /**
     * Rule lines that frame each table's banner block; the asterisk rule frames error blocks so
     * failed tables stand out in the script.
     */
    final private static String header = "=========================================="; //$NON-NLS-1$
    final private static String error = "******************************************"; //$NON-NLS-1$

    /**
     * The file is opened for writing here, before any table is read; an IOException comes from
     * resolving the canonical path or creating the encoded writer.
     */
    public SQLSchemaWriter(File file, String encoding, boolean addInDictClause, boolean addUsingClause) throws IOException {
        this.addInDictClause = addInDictClause;
        this.addUsingClause = addUsingClause;
    	fileName = file.getCanonicalPath();
        out = EncodingUtils.createWriterForEncodedFile(encoding, file);
    }

    /**
     * Each selected element is cast to IFacet. A database adds all of its tables in iteration
     * order, a table adds itself, and other facets are skipped. No duplicate check is made.
     */
    private ArrayList<ITable> getTableList(IStructuredSelection selection) throws CoreException {
    	ArrayList<ITable> tables = new ArrayList<ITable>();
        Iterator it = selection.iterator();
        while(it.hasNext()) {
            IFacet o = (IFacet)it.next();
            if(o instanceof IDatabase) {
                for(Iterator i=((IDatabase)o).getTables().getIterator();i.hasNext();)
                    tables.add((ITable)i.next());
            } else if(o instanceof ITable) {
                tables.add((ITable)o);
            }
        }
        return tables;
    }

    
    
    /**
     * Returns true if no table statement failed to be written to the file.
     * 
     * @param selection
     * @param monitor
     * @return
     */
    public boolean writeStmtsToFile(IStructuredSelection selection, IProgressMonitor monitor) throws CoreException {
    	ArrayList<ITable> tables = null;
    	// There is no catch here: if getTableList throws, tables stays null, the writer is closed,
    	// and the CoreException still reaches the caller.
    	try {
    		tables = getTableList(selection);
    	} finally {
    		if (tables == null) {
    			try {
    				out.close();
    			} catch (IOException e1) {
    				SqlEditorPlugin.getDefault().showDialogAndLog(e1);
    			}
    		}
    	}

        // Total work is the table count; each pass reports one unit in its finally block, failed
        // tables included.
        monitor.beginTask(Messages.SQLSchemaWriter_Task_FileOutput_Msg.get()+fileName, tables.size());
        boolean allSucceeded = true;
        // Cancellation is checked before each table, so the current table finishes and the rest
        // are skipped; a canceled export can still return true.
        for(Iterator i = tables.iterator(); i.hasNext() && !monitor.isCanceled(); ) {

            ITable table = (ITable)i.next();
            monitor.subTask(Messages.SQLSchemaWriter_Processing_Msg.get() + ": " + table.getName()); //$NON-NLS-1$
            // Any exception is logged with the table's full name, written into the file as an
            // error block, and turns the result false; the loop then goes on to the next table.
            // This covers loading the model, the cast to Table, or writing, since writeStatement
            // rethrows IOException unchecked.
            try {
            	table.getTableModel(); // loading the model can throw, which is reported below
            	writeStmtToFile((Table)table);
            } catch(Exception e) {
                DBEditorsPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, DBEditorsPlugin.getDefault().toString(), Messages.SQLSchemaWriter_Error_OpeningTable.get() + ": " + table.getFullName()+"\n --"+e)); //$NON-NLS-2$ //$NON-NLS-1$
                writeError(table.getName(), e.getLocalizedMessage());
                allSucceeded = false;
            } finally {
                monitor.worked(1);
            }
        }

        // Closing flushes buffered output, so a failure here also counts as a failed export.
        try {
            out.close();
        } catch (IOException e1) {
            SqlEditorPlugin.getDefault().showDialogAndLog(e1);
            allSucceeded = false;
        }

        monitor.done();

        if (monitor.isCanceled()) {
            ToastNotification.showToast(Messages.SQLSchemaWriter_Export_Canceled_Msg.get());
        }
    	
        return allSucceeded;
    }

    private void writeStmtToFile(Table table) {
        writeHeader(table.getName());
        writeStatement(getCreateStmt(table));
    }
    
    /**
     * Each line is written with "\n", followed by two newlines as a separator. An IOException is
     * shown and rethrown unchecked so the caller records the table as failed.
     */
    private void writeStatement(String stmt) {
    	try {
    		String [] lines = stmt.split("\n");
    		for(int i=0; i<lines.length; i++) {
    			out.write(lines[i]+"\n");
    		}
    		out.write("\n\n");
    	} catch(IOException e) {
            SqlEditorPlugin.getDefault().showDialogAndLog(e);
            throw new RuntimeException(e);
    	}
    }

    /**
     * With neither option set, the statement from the table is used unchanged.
     */
    private String getCreateStmt(Table table) {
        if(!addInDictClause && !addUsingClause) {
            return table.getCreateTableStatement();
        } else {
            return getDecoratedStmt(table);
        }
    }

    /**
     * The edits work on text and expect the quoted table name to be followed directly by "(" and
     * indexes to read INDEX "name" ON "table". If the path lookup yields null, the plain statement
     * is returned.
     */
    private String getDecoratedStmt(Table table) {
        final String USING = " USING "; //$NON-NLS-1$
        final String IN_DICTIONARY = " IN DICTIONARY"; //$NON-NLS-1$
        final String CREATE_HEADER = "\"("; //$NON-NLS-1$
        final String INDEX = "INDEX"; //$NON-NLS-1$
        final String ON_TABLE = "\" ON \""; //$NON-NLS-1$

// get the table's pathname
        String tableFileName = getTableFileName(table) ;
        if(tableFileName == null) {
            return table.getCreateTableStatement();
        }
        tableFileName = tableFileName.trim() ;

// insert USING after the table name of the create stmt, making sure to get string
// quoting correct for the pathname
        StringBuffer sbStmt = new StringBuffer(substituteLegacyTypes(table, table.getCreateTableStatement()));
        // Points at the "(" after the quoted table name. Example with both options and path
        // c:\d\t.mkd: CREATE TABLE "t"( becomes CREATE TABLE "t" IN DICTIONARY USING 'c:\d\t.mkd'
        // (.
        int endKeyPos = sbStmt.indexOf(CREATE_HEADER) + 1;
        StringBuffer sbUsingClause = new StringBuffer(USING);
        sbUsingClause.append("'").append(escapeLiteral(tableFileName)).append("' ");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
        // With IN DICTIONARY alone this prefix is built but not inserted, since insertion needs
        // addUsingClause; the indexes are still tagged below.
        if(addInDictClause) {
            sbUsingClause.insert(0, IN_DICTIONARY);
        }
        if(addUsingClause) {
            sbStmt.insert(endKeyPos, sbUsingClause);
        }

// insert IN DICTIONARY after each index name, if that option is requested
        if(addInDictClause) {
            // Example: INDEX "k1" ON "t" becomes INDEX "k1" IN DICTIONARY ON "t". The insert
            // breaks the quote-space-ON pattern at that spot, so searching again from onTablePos +
            // 1 reaches the next index. The loop ends once either pattern is gone.
            int index = sbStmt.indexOf(INDEX);
            int onTablePos = sbStmt.indexOf(ON_TABLE);
            while(index > 0 && onTablePos > 2) {
                sbStmt.insert(onTablePos + 1, IN_DICTIONARY);
                index = sbStmt.indexOf(INDEX, onTablePos + 1);
                onTablePos = sbStmt.indexOf(ON_TABLE, onTablePos + 1);
            }
        }

        return sbStmt.toString() ;
    }

    /**
     * Reads the table's file location from X$File by name. Any exception, such as reading an empty
     * result set, is swallowed and gives null.
     */
    private String getTableFileName(Table table) {
        String tableFileName = null;
        StringBuilder sb = new StringBuilder("SELECT Xf$Loc from X$File where Xf$Name = '") ; //$NON-NLS-1$
        sb.append(escapeLiteral(table.getName())).append("'") ; //$NON-NLS-1$

        String sql = sb.toString() ;
        try {
            ResultSet rs = table.getDatabase().executeSQLCommand(sql).getResultSet();
            rs.next();
            tableFileName = rs.getString(1);
        } catch(Exception e) {
        }

        return tableFileName  ;
    }

    // doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeLiteral(String value) {
        // Example: O'Neil becomes O''Neil; null stays null.
        return value == null ? null : value.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Writes a comment block where the statement would go, so the script keeps its shape with the
     * failure marked. Write failures are shown but not rethrown.
     */
    private void writeError(String tableName, String errMsg) {
        try {
            out.write("/* " + error + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            out.write(" * " + Messages.SQLSchemaWriter_Error_OpeningTable.get() + ": " + tableName + "\n"); //$NON-NLS-2$ //$NON-NLS-1$ 
            out.write(" * " + errMsg + "\n"); //$NON-NLS-2$ //$NON-NLS-1$ 
            out.write(" * " + error + " */\n\n\n"); //$NON-NLS-2$ //$NON-NLS-1$ 
        } catch (IOException e) {
            SqlEditorPlugin.getDefault().showDialogAndLog(e);
        }
    }


    /**
     * Write failures are shown but not rethrown, so the statement is still attempted after a
     * broken banner.
     */
    private void writeHeader(String tableName) {
        try {
            out.write("/* " + header + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            out.write(" * " + Messages.SQLSchemaWriter_Table_Text.get() + tableName + "\n"); //$NON-NLS-2$ //$NON-NLS-1$ 
            out.write(" * " + header + " */\n"); //$NON-NLS-2$ //$NON-NLS-1$ 
        } catch (IOException e) {
            SqlEditorPlugin.getDefault().showDialogAndLog(e);
        }
    }
    

    /**
     * Special cases LVAR, LSTRING, NOTE, LOGICAL and LOGICAL2 columns
     * and replaces the types of those columns with the legacy type names.
     * Only done when the IN DICTIONARY clause is requested.
     */
    private String substituteLegacyTypes(Table table, String create_stmt) {

    	if( ! this.addInDictClause ) {
    		return create_stmt;
    	}
    	
        StringBuffer sb = new StringBuffer(create_stmt);
    	
        // Only fields with type code 7, 10, 12 or 13 are read, the codes getLegacyType maps.
        StringBuilder query = new StringBuilder()
    	.append("select Xe$Name, Xe$DataType, Xe$Size from X$Field, X$File where Xe$File = Xf$Id and ")
    	.append("Xf$Name = '" ).append(escapeLiteral(table.getName().trim())).append("'")
    	.append(" and Xe$DataType in (7,10,12,13)");

    	int count = 0;
        String sql = query.toString();
        try {
            ResultSet rs = table.getDatabase().executeSQLCommand(sql).getResultSet();
            while(rs.next()) {
            	String column_name = rs.getString("Xe$Name").trim();
            	int type = rs.getInt("Xe$DataType");
            	int size = rs.getInt("Xe$Size");
            	String new_type = getLegacyType(type,size);
                
            	// A column is found by its declaration at a line start. The old type starts one
            	// character after the closing quote and ends at the next comma, newline or space.
            	// Example: \n "c" X(8), with code 10 and size 8 turns X(8) into LSTRING(8).
            	String col_decl = "\n \"" + column_name + "\"";
            	int type_index = sb.indexOf(col_decl);
            	int oldtype_index = type_index + col_decl.length()+1;
            	int oldtype_endpos = getEndPos(oldtype_index, sb);
            	sb.replace(oldtype_index, oldtype_endpos, new_type);
            	++count;
            }
            // Only when at least one column was rewritten is the statement wrapped in SET
            // TRUENULLCREATE=OFF and ON.
            if( count>0 ) {
            	sb.insert(0, "SET TRUENULLCREATE=OFF; \n");
            	sb.append("\nSET TRUENULLCREATE=ON;");
            }
        }
        catch(Exception e) {
        	DBEditorsPlugin.getDefault().log(e);
        }
        return sb.toString();
    }

    /**
     * Returns the smallest position of a comma, newline or space at or after spos, or
     * Integer.MAX_VALUE if none is found. Example: with spos 10, a comma at 15 and a space at 13,
     * the result is 13.
     */
    private int getEndPos(int spos, StringBuffer sb) {
    	int endpos = Integer.MAX_VALUE;
    	
    	int cpos = sb.indexOf(",", spos);
    	if(cpos != -1) endpos = cpos;
    	
    	int lfpos = sb.indexOf("\n", spos);
    	if( lfpos != -1) endpos = Math.min(lfpos, endpos);
    	
    	int spacepos = sb.indexOf(" ", spos);
    	if(spacepos != -1) endpos = Math.min(spacepos, endpos);
    	
    	return endpos;
    }
    
	/**
	 * Code 7 gives LOGICAL for size 1 and LOGICAL2 for size 2. Codes 10, 12 and 13 give LSTRING,
	 * NOTE and LVAR with the size in parentheses. Anything else gives an empty string, which
	 * replaces the old type with nothing.
	 */
	private String getLegacyType(int type, int size) {
		
		String new_type = "";
		
		switch(type) {
		case 7:
			if(size == 1)
				new_type = "LOGICAL";
			else if(size == 2) 
				new_type = "LOGICAL2";
			break;
		case 10:
			new_type = "LSTRING(" + size + ")";
			break;			
		case 12:
			new_type = "NOTE(" + size + ")";
			break;			
		case 13:
			new_type = "LVAR(" + size + ")";
			break;			
		default:
			break;
		}
		return new_type;
	}

}
