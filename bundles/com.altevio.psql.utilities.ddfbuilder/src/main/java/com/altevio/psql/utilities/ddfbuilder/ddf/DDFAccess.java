package com.altevio.psql.utilities.ddfbuilder.ddf;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.util.SQLTypes;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.core.v9.TypeModel;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveMgr;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndexList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLSegment;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;
import com.altevio.psql.utilities.ui.LoginHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import pervasive.database.DBURI;

/**
 * DDFAccess contains methods to manipulate ddf files.
 */
public class DDFAccess
{

    IDatabase m_database;
    
    /**
     * When empty, executeStmts sends no SET OWNER statement.
     */
    private String m_owner ="";
    

    // pass in connection params
    public DDFAccess(IDatabase database)
    {
        m_database = database;

        // Every construction replaces the login handler on the shared ServerManager, not just one
        // for this instance.
        ServerManager.getManager().setLoginHandler(new LoginHandler()); 
        
        
    }
    
    public void setOwner(String owner){
        m_owner = owner;
    }

    //SQL state reported when the table does not exist
    private static final String ERROR_TABLE_NOT_FOUND = "S0002"; //$NON-NLS-1$

    /** Doubles single quotes so the value can be placed inside a '...' string literal. */
    private static String sqlLiteral(String value)
    {
        // Example: O'Neil becomes O''Neil. A null argument returns null.
        return value == null ? null : value.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Doubles double quotes so the name can be placed inside a "..." delimited identifier. */
    private static String sqlIdentifier(String name)
    {
        // Example: a"b becomes a""b. A null argument returns null.
        return name == null ? null : name.replace("\"", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$
    }


    /** Add a data directory to a database.
     *  @param database the database
     *  @param path the filepath
     *
     *  @throws DBException on access error
     */
    public static void addDataFileDirectory(IServerDatabase database, String path) throws DBException
    {
        String[] strings = database.getDataFileDirectories();
        String[] newStrings = new String[strings.length + 1];

        int i;
        for (i = 0; i < strings.length; i++)
        {
            // The duplicate check ignores case, so "C:\Data" and "c:\data" count as the same path.
            // The new path is appended after the existing ones, which keep their order.
            if (strings[i].compareToIgnoreCase(path) == 0)
            {
                throw new DBException(Messages.DDFAccess_PathExistsError);
            }
            newStrings[i] = strings[i];
        }
        newStrings[i] = path;
        database.setDataFileDirectory(newStrings);
    }

    /** Delete a data directory from a database.
     *  @param database the database
     *  @param path the filepath
     *
     *  @throws DBException on access error
     */
    public static void deleteDataFileDirectory(IServerDatabase database, String path) throws DBException
    {
        String[] strings = database.getDataFileDirectories();
        // The last remaining directory is never removed.
        if (strings.length == 1)
        {
            throw new DBException(Messages.DDFAccess_DeletedDataPathError);
        }
        boolean found = false;
        for (int i = 0; i < strings.length; i++)
        {
            if (strings[i].compareToIgnoreCase(path) == 0)
            {
                // Only the first case-insensitive match is removed; it is marked null and then
                // left out of the copy. When nothing matches, the directory list is not rewritten.
                strings[i] = null;
                found = true;
                break;
            }
        }
        if (found)
        {
            // Exactly one entry was nulled, so length - 1 slots are enough.
            String[] newStrings = new String[strings.length - 1];
            int j = 0;
            for (int i = 0; i < strings.length; i++)
            {
                if (strings[i] != null)
                {
                    newStrings[j] = strings[i];
                    j++;
                }
            }
            database.setDataFileDirectory(newStrings);
        }
    }
   
    /** Delete a table definition from a database.
     *  @param table the table to delete
     *
     *  @throws DBException on delete error
     */
    public static void deleteTableDefinition(ITable table) throws SQLException, DBException
    {
        IDatabase database = table.getDatabase();

        String stmt = "DROP TABLE \"" + sqlIdentifier(table.getName()) + "\" IN DICTIONARY;"; //$NON-NLS-1$ //$NON-NLS-2$
        
        // Execute even though file is missing
        Statement s = null;
        try
        {
            s = database.executeSQLCommand(stmt);
        }
        catch (DBException e)
        {
            // Any state other than S0002 is rethrown. When S0002 is ignored, s stays null and
            // nothing is closed.
            SQLException sqlEx = (SQLException)e.getStatus().getException();
            String sqlState    = sqlEx.getSQLState();
            if (sqlState.equals(ERROR_TABLE_NOT_FOUND))
                ;  // Ignore 'missing file' errors
            else
                // throw all other exceptions
                throw e;
        }

        if (s != null)
            s.close();
    }

    /** Determine the Btrieve location for a SQL table.
     *  @param table the SQL table to look for
     *
     *  @return the trimmed location stored for the table
     *  @throws SQLException on SQL execution error
     *  @throws DBException on any other error
     */
    public static String getSQLTableLocation(ITable table) throws SQLException, DBException
    {
        IDatabase db = table.getDatabase();
        String sql = "SELECT xf$loc from x$file where xf$name='" + sqlLiteral(table.getName()) + "';"; //$NON-NLS-1$ //$NON-NLS-2$

        Statement stmt = db.executeSQLCommand(sql);
        try
        {
            ResultSet rs = stmt.getResultSet();
            // Only the first matching row is read, and the padding is trimmed from the location.
            rs.next();
            return rs.getString("xf$loc").trim(); //$NON-NLS-1$
        }
        finally
        {
            stmt.close();
        }
    }

    /** Find PSQL table id that matches table name as found in x$file database system table.
     *  @param table the Table being sought
     *  @return int the SQL Table Id or -1 if it is not there
     *
     */
    private int getSQLTableId(String table)
    {
        Statement stmt;
        int tableId = -1;

        try
        {
            String selectStr = "SELECT Xf$Id FROM X$FIle WHERE Xf$Name=" + "'" + sqlLiteral(table) + "';"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

            stmt = m_database.executeSQLCommand(selectStr);
            ResultSet rs = stmt.getResultSet();

            // tableId stays -1 when no row matches or the query fails. SQL errors go to a dialog
            // and log; anything else is printed.
            if (rs.next())
            {
                tableId = rs.getInt("Xf$Id"); //$NON-NLS-1$
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return tableId;
    }

    /** Use id of table and id of Key in field table to return the name of index out of x$field.
     *  @param tableId the id for table as found int x$file db
     *  @param id The Btrive Key Number for the index
     *  @return String the index name
     *
     */
    private String getIndexName(int tableId, int id)
    {
        String indexName = null;
        String selectStr = "SELECT xe$name FROM x$field WHERE xe$file=" + tableId; //$NON-NLS-1$
        selectStr += (" AND xe$datatype=" + 255); //$NON-NLS-1$
        // Index-name rows have data type 255 and keep the key number in Xe$Offset.
        selectStr += (" AND xe$offset=" + id + ";"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            Statement stmt =             
            m_database.executeSQLCommand(selectStr);

            ResultSet rs = stmt.getResultSet();

            // null when the key has no name row or the query fails.
            if (rs.next())
            {
                indexName = rs.getString("xe$name"); //$NON-NLS-1$
                indexName = indexName.trim();
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException e)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(e);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return indexName;
    }

    /** Use id of field in x$field db to return the data type of column.
     *  @param fieldId Id of field being sought
     *  @return byte the psql data type of field or -1 if it is not there
     *
     */
    private byte getSQLFieldType(int fieldId)
    {
        Statement stmt;
        byte dataType = -1;
        String queryStr = "SELECT Xe$DataType FROM X$Field WHERE Xe$Id=" + fieldId + ";";                 //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            stmt = m_database.executeSQLCommand(queryStr);
            ResultSet rs = stmt.getResultSet();

            if (rs.next())
            {
                // Stays -1 when the field id has no row or the query fails.
                dataType = rs.getByte("Xe$DataType"); //$NON-NLS-1$
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return dataType;
    }

    /** Use id of field in x$field db to return the name of the column.
     *  @param fieldId Id of field being sought
     *  @return  String the name of the field or null if it is not there
     *
     */
    private String getSQLFieldName(int fieldId)
    {
        Statement stmt;
        String name = null;

        String queryStr = "SELECT Xe$Name FROM X$Field WHERE Xe$Id=" + fieldId + ";";                //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            stmt = m_database.executeSQLCommand(queryStr);
            ResultSet rs = stmt.getResultSet();

            if (rs.next())
            {
                name = rs.getString("Xe$Name"); //$NON-NLS-1$
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return name;
    }

    /** Use id of field in x$field db to return the offset of column in record.
     *  @param fieldId Id of field being sought
     *  @return int the 0-relative offset of the field
     *
     */
    private int getSQLFieldOffset(int fieldId)
    {
        Statement stmt;
        // Stays -1 when the field id has no row or the query fails. getSQLFieldLength uses the
        // same pattern.
        short offset = -1;
        String queryStr = "SELECT Xe$Offset FROM X$Field WHERE Xe$Id=" + fieldId + ";";                 //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            stmt = m_database.executeSQLCommand(queryStr);
            ResultSet rs = stmt.getResultSet();

            if (rs.next())
            {
                offset = rs.getShort("Xe$Offset"); //$NON-NLS-1$
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return offset;
    }

    /** Use id of field in x$field db to return the data length of column.
     *  @param fieldId Id of field being sought
     *  @return int the length of data column
     *
     */
    private int getSQLFieldLength(int fieldId)
    {
        Statement stmt;
        short length = -1;
        
        String queryStr = "SELECT Xe$Size FROM X$Field WHERE Xe$Id=" + fieldId + ";";            //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            stmt = m_database.executeSQLCommand(queryStr);
            ResultSet rs = stmt.getResultSet();

            if (rs.next())
            {
                length = rs.getShort("Xe$Size"); //$NON-NLS-1$
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return length;
    }
    
    /** Read x$field db to determine if we are SQL3 scalable db or not.
     *  @return boolean, true if SQL3 and false if not
     */
    public boolean isScalableSQL3()
    {
        // Only the X$Field row with id 1 is checked. The result is true when its Xe$DataType is 1,
        // and false when the row is missing or the query fails.
        int idVal = 1;
        boolean  scalableSQL3 = false;

        String queryStr = "SELECT Xe$DataType FROM X$Field WHERE Xe$Id=" + idVal+ " ;";          //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            Statement stmt = m_database.executeSQLCommand(queryStr);
            ResultSet rs = stmt.getResultSet();

            while (rs.next())
            {
                scalableSQL3 = (rs.getShort("Xe$DataType") == 1) ? true : false; //$NON-NLS-1$
            }
            rs.close();
            stmt.close();
            return scalableSQL3;
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return scalableSQL3;
    }
    
    /**
     * Display warning about using SQL 3
     */
    public static void scalableSQL3Warning() {
    	
        // asyncExec lets this be called from any thread. The dialog is built on the UI thread, and
        // the call returns before it is shown or closed.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
		        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		        
		        MessageDialog dialog = new MessageDialog(shell, Messages.ScalableSQL3Warning_title,
		        		null, Messages.ScalableSQL3Warning_text,
		                MessageDialog.WARNING, new String[]{Messages.Ok}, 0);
		        dialog.open();
				
			}
		});
       
    }
    
   


    /** Get a list of MicroKernel system tables.
     *  @return a List of table names
     */
    public String[] getSQLSystemTables()
    {
        Vector<String> tables = new Vector<String>();

        try
        {
            // In LIKE, % is the wildcard and $ is literal, so only names starting with X$ match.
            // Names are returned untrimmed.
            String stmtStr = "SELECT Xf$Name FROM X$File WHERE Xf$Name LIKE 'X$%';"; //$NON-NLS-1$

            Statement stmt = m_database.executeSQLCommand(stmtStr);
            ResultSet rs = stmt.getResultSet();

            while (rs.next())
            {
                String s = rs.getString("Xf$Name");
                tables.addElement(s);
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return tables.toArray(new String[tables.size()]);
    }



    /** get all Btrieve Descriptions from the SQL table
     *  @param tablename the table to check
     *  @return all indexes found, ordered by key number, or null if the table is not found
     */
    public List<ISQLIndex> getSQLIndexesInfoForTable(String tablename)
    {
        Hashtable<String, ISQLIndex> segTokeySeg = new Hashtable<String, ISQLIndex>();
        ISQLIndex sqlSegInfo;

        try
        {
            //get table id for the incoming table.
            int tableId = getSQLTableId(tablename);

            // Returns null only when the table id is not found. After a failed query, whatever was
            // collected so far is still returned.
            if (tableId == -1)
            {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * from X$Index WHERE Xi$File="); //$NON-NLS-1$
            sb.append(tableId);
            sb.append(" ORDER BY Xi$Number,Xi$Part;"); //$NON-NLS-1$

            String queryStr = sb.toString();

            Statement stmt = m_database.executeSQLCommand(queryStr);
            ResultSet rs = stmt.getResultSet();

            while (rs.next())
            {
                short file = rs.getShort("Xi$File");
                int field = rs.getInt("Xi$Field");
                short number = rs.getShort("Xi$Number");
                short part = rs.getShort("Xi$Part");
                short flags = rs.getShort("Xi$Flags");

                String name = getSQLFieldName(field);
                byte type = getSQLFieldType(field);
                int offset = getSQLFieldOffset(field);
                int length = getSQLFieldLength(field);

                // The map is keyed by the key number as a string, so all parts of one key go into
                // one SQLIndex. The ORDER BY adds them in Xi$Part order.
                sqlSegInfo = segTokeySeg.get(Integer.toString(number));

                // Every segment of a key gets the same name. When no name row exists, the name
                // becomes Messages.index followed by the key number.
                String indexName = getIndexName(tableId, number);
                if (indexName == null)
                {
                    indexName = Messages.index + number;
                }

                if (sqlSegInfo == null)
                {
                    sqlSegInfo = new SQLIndex(indexName, number);
                    segTokeySeg.put(Integer.toString(number), sqlSegInfo);
                }

                sqlSegInfo
                        .addSegment(new SQLSegment(indexName, name, file, field, number, part, flags, type, offset, length));
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        int pos = 0, keyNum =0;
        //return as a sortArray
        List<ISQLIndex> infos = new ArrayList<ISQLIndex>();
        // Returns the indexes in ascending key-number order. pos counts the entries returned so
        // far, and keyNum scans upward from 0. Keys are missing when there are gaps in the
        // numbering and are skipped. Example: keys 0, 2 and 5 give size 3, and the scan visits 0
        // to 5 and returns 0, 2, 5.
        while (pos < segTokeySeg.size())
        {
             sqlSegInfo = segTokeySeg.get(Integer.toString(keyNum++));
             //there may be gaps in numbers
             while (sqlSegInfo == null)
             {
                 sqlSegInfo = segTokeySeg.get(Integer.toString(keyNum++));
             }
             pos++;
             
             infos.add(sqlSegInfo);
            
        }
        return infos;
    }

    /**
     * Obtains the column info from the X$Field dictionary table.
     * @param tableName Table name of table to query
     * @throws SQLException
     * @throws LoginException
     * @throws DBException
     */
    public List<ISQLColumn> getSQLColumns(DBURI dburi, String tableName) throws DBException,
            LoginException, SQLException
    {

        
        List<ISQLColumn> columns = new ArrayList<ISQLColumn>();

        // Rows with Xe$DataType 255 are left out because they are index-name entries, not columns;
        // getIndexName reads them, with the key number stored in Xe$Offset. Rows are ordered by
        // offset, then Xe$Dec, which the blob counter below depends on.
        String colStr = "select xe$id,xe$file,xe$name,xe$datatype,xe$offset,xe$size,xe$dec,xe$flags from x$field where xe$file=(select xf$id from x$file where xf$name='"
                + sqlLiteral(tableName) + "') AND (xe$datatype != 227 AND xe$datatype != 255) order by xe$offset, Xe$Dec;";
        Statement stmt = m_database.executeSQLCommand(colStr);
        ResultSet colRS = stmt.getResultSet();

        int blobCnt = 0;
        while (colRS.next())
        {
            String name = colRS.getString("Xe$Name").trim();
            short id = colRS.getShort("Xe$Id");
            short files = colRS.getShort("Xe$File");
            byte type = colRS.getByte("Xe$DataType");
            short offset = colRS.getShort("Xe$Offset");
            short size = colRS.getShort("Xe$Size");
            short dec = colRS.getShort("Xe$Dec");
            short flags = colRS.getShort("Xe$Flags");

            // Precision is taken from the type as read, before the remapping below changes it.
            int precision = getPrecisionForType(type, size, flags);
            //determine if id varchar (size=1 & type=1 & truncated)
            if (size==1&&type==1&&(flags & 4)==0){
                // Applies only when size is 1, type is 1 and bit 4 of Xe$Flags is clear.
                type=14;
            }            
            //determine date or time
            if (type == 19)
            {
                dec = 0;
            }
            //determine if we have a clob or nclob
            if (type == 21 || type == 98)
            {
                // Bit 0x1000 is tested first, so when both bits are set the type becomes 22. When
                // neither bit is set, the type read (21 or 98) is kept.
                if ((flags & 0x1000) == 4096){
                    type = 22;                
                }
                else if ((flags & 0x0800)== 2048){
                    type = 98;   
                }
            }
            if (type == 16){
                blobCnt++;
                // The counter runs over consecutive type-16 columns in offset order and resets
                // when any other type appears. It wraps at 9. The first column of a run keeps its
                // size, and the 2nd to 8th get size 0. The 9th wraps to 0 and keeps its size, the
                // 10th keeps its size, and the 11th gets 0 again.
                blobCnt = blobCnt % 9;
                if (blobCnt > 1){
                    size = 0;
                }
            }
            else{    
                blobCnt = 0;
            }
            // Xe$Offset is 0-relative and is passed as 1-relative, so offset 0 becomes 1. Bits 4
            // and 1 of Xe$Flags are passed as the two booleans.
            SQLColumn col = new SQLColumn(dburi, name, files, id,  offset + 1, size, type, precision, dec, ((flags & 4) == 4),
                    ((flags & 1) == 1), false);

            col.setFieldTypeBinary(flags);
            
            // Get the ACS Name and if it's not null or empty string then
            // set the column value
            String acsName = ""; //$NON-NLS-1$
            String queryAttr = "O";          //$NON-NLS-1$
            String sqlStatementException = "Error executing SQL statement: "; //$NON-NLS-1$
            try
            {
                // A DBException here is only logged, and the column is still added without an ACS
                // name.
                acsName = getColumnAttribute(tableName, name, queryAttr);
            }
            catch (DBException e)
            {
                logSQLStmt(sqlStatementException+getAttributeStmt(tableName, name, queryAttr));
            }
            if (acsName != null && !acsName.isEmpty())
            {
                col.setACSFileName(acsName);
            }

            // Get the Default value and if it's not null or empty string then
            // set the column value
            String defValue = ""; //$NON-NLS-1$
            try
            {
                // Any failure while reading the default is only logged, and the column is still
                // added.
                defValue = getDefaultValue(tableName, name);
            }
            catch (Exception e)
            {
                logSQLStmt(sqlStatementException+getAttributeStmt(tableName, name, queryAttr));

            }

            if (defValue != null && !defValue.isEmpty())
            {
                col.setDefaultValue(defValue);
            }


            columns.add(col);
        }
        colRS.close();
        stmt.close();

        return columns;
    }

    public static int getPrecisionForType(byte type, int size, int flags)
    {
        int precision = 0;
    
        switch (type)
        {
            case 8:
            case 18:
            case 28:
            case 31:
                precision = size;
                break;
            case 5:
            case 6:
                /*
                 * If bit 13 is on in Xe$Flags, then the "unused"
                 * decimal value is used (which is all hex A or C) at the end of
                 * the decimal. Adjust precision appropriately.
                 */
                int adj = 1;
                if((flags & 8192) == 8192){
                    adj=2;
                }
                // Example: size 5 gives precision 9, or 8 when flag 8192 is set.
                precision = size * 2 - adj;
                break;
            case 17:
            case 29:
                // Example: size 11 gives precision 10. Types not listed return 0.
                precision = size - 1;
                break;
        }
        return precision;
    
    }

    // TODO: make this just get 1 column at a time.
    public SQLColumnList getColumnInfo(DBURI dburi, String tableName) throws DBException, LoginException, SQLException
    {
        SQLColumnList columns = new SQLColumnList();
        for (ISQLColumn column : getSQLColumns(dburi, tableName))
        {
            // getSQLColumns only ever builds SQLColumn instances, which keeps this cast valid.
            columns.addRow((SQLColumn)column);
        }
        return columns;
    }

    /**
     * Obtain either the alias of the ACS file associated with a column.
     * @param tableName the name of the table that contains the
     * desired column
     * @param colName the name of the column from which
     * the alias or ACS file is to be fetched
     * @param queryType identifies whether an alias or ACS file
     * is processed
     * @throws SQLException
     * @throws LoginException
     * @throws DBException
     */
    private String getColumnAttribute(String tableName, String colName, String queryType)
            throws SQLException, LoginException, DBException
    {
        // Set up attribute SQL string
        String stmtStr = getAttributeStmt(tableName, colName, queryType);

        {

            Statement stmt = m_database.executeSQLCommand(stmtStr);
            ResultSet rs = stmt.getResultSet();

            String result = ""; //$NON-NLS-1$
            if (rs.next())
            {
                result = rs.getString("Xa$Attrs"); //$NON-NLS-1$

                // Only the "O" attribute is trimmed; any other type returns the raw column value.
                // With no matching row, the result is "".
                if (queryType.equals("O")) //$NON-NLS-1$
                {
                    // Skips the first character and keeps at most the next eight before trimming.
                    // For a 20-character value, characters 1 to 8 are kept.
                    int n = 8;
                    n = result.length() > n ? n : result.length() - 1;
                    // remove padding
                    result = n > 0 ? result.substring(1, n + 1).trim() : ""; //$NON-NLS-1$
                }

            }
            rs.close();
            stmt.close();
            return result;
        }

    }

    /**
     * Method to obtain the Default column value associated with a table.
     * This will get the stored Default column value as opposed to
     * getColumnInfo which will get the generated Default column value.
     *
     * @param tableName       the name of the table that contains the desired
     *                        column
     * @param colName         the name of the column from which the
     *                        Default value is to be fetched
     *
     * @throws SQLException
     * @throws NotFoundException
     */
    private String getDefaultValue(String tableName, String colName)
                throws SQLException,
                       LoginException,
                       DBException,
                       NotFoundException
    {
        // Returns null when the table is not in the database's table list, so no default is set.
        ITable tb      = (ITable)m_database.getTables().getItem(tableName);
        String result  = "";

        if (tb == null)
        {
            return null;
        }

        result = tb.getColumn(colName).getDefaultValue();

        return result;
    }

    /** Returns the SQL Statement for getting an attribute.
     *  @param tableName the name of the table that contains the desired column
     *  @param colName the name of the column from which the attribute is to be fetched
     *  @param queryType identifies whether an Alias or ACS file is processed
     *
     *  @return the attribute statement
     */
    private String getAttributeStmt(String tableName, String colName, String queryType)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT \"X$Field\".\"Xe$Name\", \"X$Attrib\".\"Xa$Attrs\", \"X$Field\".\"Xe$Id\", \"X$File\".\"Xf$Name\", "); //$NON-NLS-1$
        sb.append("\"X$Attrib\".\"Xa$ASize\", \"X$Attrib\".\"Xa$Type\" ");   //$NON-NLS-1$
        sb.append("FROM \"X$Field\",\"X$Attrib\",\"X$File\" ");              //$NON-NLS-1$
        sb.append("WHERE (\"X$Field\".\"Xe$Name\"= "); //$NON-NLS-1$              
        sb.append("'").append(sqlLiteral(colName)).append("' )");                        //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("AND (\"X$File\".\"Xf$Name\"= ");                          //$NON-NLS-1$
        sb.append("'").append(sqlLiteral(tableName)).append("' ) ");                      //$NON-NLS-1$ //$NON-NLS-2$
        // Only the first character of Xa$Type is compared with queryType. The other two conditions
        // join X$Attrib to X$Field by id and X$Field to X$File by file id.
        sb.append("AND (LEFT(\"X$Attrib\".\"Xa$Type\", 1)= ");                //$NON-NLS-1$
        sb.append("'").append(sqlLiteral(queryType)).append("' )");                       //$NON-NLS-1$
        sb.append("AND (\"X$Field\".\"Xe$Id\" = \"X$Attrib\".\"Xa$Id\") ");    //$NON-NLS-1$
        sb.append("        ");    //$NON-NLS-1$
        sb.append("AND (\"X$Field\".\"Xe$File\" = \"X$File\".\"Xf$Id\")");     //$NON-NLS-1$

        return sb.toString();
    }


    /** get Drop clauses
     *  @param tableName the table being referenced
     *  @param indexes Array of indexes to process 
     *  @return String[] array of drop statements
     */
    public String[] getDropIndexStatements(String tableName, SQLIndex[] indexes)
    {
        List<String> stmts = new ArrayList<String>();

        int tableID = this.getSQLTableId(tableName);
        
        for (int i = 0; i < indexes.length; i++)
        {
            SQLIndex segments = indexes[i];

            // Identity indexes are never dropped. An index with no name row in x$field is also
            // skipped.
            if(segments.isIdentity()){
                continue;
            }
            
            //get index name
            String indexName = getIndexName(tableID, segments.getKeyNum());

            if (indexName != null)
            {
                String stmt = "DROP INDEX \"" + sqlIdentifier(tableName) + "\".\"" + sqlIdentifier(indexName) + "\" IN DICTIONARY;"; //$NON-NLS-1$ //$NON-NLS-2$
                stmts.add(stmt);
            }
        }

        String[] stmtsarray = new String[stmts.size()];
        stmts.toArray(stmtsarray);

        return stmtsarray;

    }

    /** get create clauses
     *  @param tableName the name of the table
     *  @param indexes indexes to be used for index creation
     *  @return the create statements
     */
    public String[] getCreateIndexStatements(String tableName, SQLIndex[] indexes, boolean isDictCreate)
    {
        List<String> stmts = new ArrayList<String>();

        SQLIndex[] indexes2 = indexes;

        for (SQLIndex info : indexes2)
        {
            boolean ok = true;

            StringBuffer stmt = new StringBuffer("CREATE "); //$NON-NLS-1$

            // use first part of key to determine attributes, use complete index name
            // want to use first part as some key segs can
            // have empty comp string in other querys
            SQLSegment info1 = info.getSegment(0);

            // UNIQUE and NOT MODIFIABLE are decided only from segment 0.
            if (info1.hasLinkedDups() || info1.hasRepeatingDuplicates())
            {
                // nothing extra must be done as key default mode is to be dup
                // allowed
            }
            else
            {
                stmt.append("UNIQUE "); //$NON-NLS-1$
            }
            if (!info1.hasModifyableKeyValues())
            {
                stmt.append("NOT MODIFIABLE "); //$NON-NLS-1$
            }
            stmt.append("INDEX \""); //$NON-NLS-1$
            stmt.append(sqlIdentifier(info.getIndexName().trim()) + "\""); //$NON-NLS-1$
            if (isDictCreate)
            {
                stmt.append(" IN DICTIONARY"); //$NON-NLS-1$
            }
            stmt.append(" ON \"" + sqlIdentifier(tableName) + "\" ("); //$NON-NLS-1$ //$NON-NLS-2$
            int numparts = info.getNumSegments();
            for (int j = 0; j < numparts; j++)
            {
                SQLSegment part = info.getSegment(j);
                // only create segments which are ok but if there is only 1
                // segment and it is a tag
                // or null then do not create any segments.
                if ((numparts == 1) && (part.getType() == 15 || part.getType() == 32))
                {
                    // The index is dropped only when it has exactly one segment of type 15 or 32.
                    // In multi-segment indexes those types stay as columns.
                    ok = false;
                    continue;
                }

                stmt.append("\"" + sqlIdentifier(part.getFieldName().trim()) + "\" "); //$NON-NLS-1$ //$NON-NLS-2$

                if (part.hasDecendingSortOrder())
                {
                    stmt.append("DESC"); //$NON-NLS-1$
                }
                stmt.append(","); //$NON-NLS-1$
            }
            if (ok)
            {
                // Every segment is followed by a comma, so the last one is swapped for ");".
                // Example: CREATE UNIQUE INDEX "IX" IN DICTIONARY ON "T" ("A" DESC,"B" );
                stmt.replace(stmt.length() - 1, stmt.length(), ");"); //$NON-NLS-1$
                stmts.add(stmt.toString());
            }
        }

        String[] stmtsarray = new String[stmts.size()];
        stmts.toArray(stmtsarray);

        return stmtsarray;

    }

    /** Create SQL index for the tableName.
     *  @param tableName the SQL table to operate on
     *  @param indexList the new index list to establish
     *  @return the table name
     */
    public String createSQLIndex(String tableName, SQLIndexList indexList) throws DBException, SQLException
    {
        String[] dropStmts = getDropIndexStatements(tableName, indexList.getIndexes());
        String[] createStmts = getCreateIndexStatements(tableName, indexList.getIndexes(), true);

        // Drops run before creates, so an index can be recreated under the same name. If a drop
        // throws, no create runs. Only the create statements are logged.
        executeStmts(dropStmts, false);
        executeStmts(createStmts, true);

        return tableName;
    }

    public void executeStmts(String[] stmts, boolean isCreate) throws LoginException, DBException, SQLException
    {
        // An empty array returns before any Statement is created.
        if (stmts.length == 0)
        {
            return;
        }
        Statement stmt = m_database.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        try{
        
            // The owner is set on the same Statement before any statement runs, so it applies to
            // all of them. An empty owner sends no SET OWNER.
            if (m_owner != null && !m_owner.isEmpty()){
                stmt.execute("set owner='" + sqlLiteral(m_owner) + "'");
            }  
            
            // execute each statement, skipping blank and comment lines
            for (String sqlstmt : stmts)
            {
                sqlstmt = sqlstmt.trim();
                if (sqlstmt.isEmpty() || sqlstmt.startsWith("//")) {
                    continue;
                }
                    
                    
                    if (isCreate){
                        logSQLStmt(sqlstmt);
                    }
                    stmt.execute(sqlstmt);
            } 
        }
        finally{
            // Closed even when a statement throws, and the exception still reaches the caller.
            stmt.close();
        }
    }

    public void createSQLTable(String tableName, String location, SQLColumnList columns) throws DBException, SQLException
    {
        // Whether the table is legacy is looked up from X$File under the given name before the
        // statements are built.
        boolean isLegacy = isLegacyTable(tableName);
        createSQLTable(tableName, location, columns, isLegacy);
    }
    
    public void createSQLTable(String tableName, String location, SQLColumnList columns, boolean isLegacy) throws DBException, SQLException
    {
        // All statements, including the TRUENULLCREATE settings, are logged as they run.
        executeStmts(getCreateTableStatements(location, tableName, columns, isLegacy), true);
    }    

    /**
     * @param stmt
     */
    private static void logSQLStmt(String stmt)
    {
        DDFBuilderPlugin.getDefault().logInfo(stmt);
    }

    /**
     * Determines if the table is a legacy SQL table, i.e. its Xf$Flags
     * value in X$File is 0.
     *
     * @param tableName the name of the table
     *
     * @return True if the table is a legacy file, false otherwise
     */
    public boolean isLegacyTable(String tableName){
        Statement stmt;

        try{
                String query = "SELECT Xf$Flags FROM X$File WHERE Xf$Name = '"+sqlLiteral(tableName)+"';";
                stmt = m_database.executeSQLCommand(query);
                ResultSet rs = stmt.getResultSet();
                
                // Legacy only when a row exists and Xf$Flags is 0. A missing table or a failed
                // query gives false.
                if (rs.next() && rs.getShort("Xf$Flags")==0){
                    rs.close();
                    stmt.close();
                    return true;
                }
                else{
                    rs.close();
                    stmt.close();    
                }
        }
        catch (SQLException ex){
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        catch (Throwable ex){
            ex.printStackTrace();
        }    
        return false;
    }
    
    /** Create SQL table statements
     *  @param location the location to use for btrieve file
     *  @param tableName the SQL table to operate on
     *  @param columns the column objects contain create meta data
     *  @param isLegacy true if this is for legacy files only
     *  @return String[] array of create table and extra sql statements required
     */
    public String[] getCreateTableStatements(String location, String tableName, SQLColumnList columns, boolean isLegacy) 
    {
        Vector<String> stmts = new Vector<String>();
        boolean sameAsCreate = true;
        
        // SET TRUENULLCREATE = OFF is put first when no column is true-null, or when the table is
        // legacy. In both cases the matching ON statement is added last, after the legacy block.
        // executeStmts runs them in order on one Statement, so the setting covers only the CREATE
        // and the x$field updates.
        if(!(isAnyColumnNullable(columns) && !isLegacy)){
            sameAsCreate = false;
            stmts.addElement(getTrueNullColumnStatement(false));
        } 
        
        String tmp;

        if (location != null){
            tmp = "CREATE TABLE \"" + sqlIdentifier(tableName) + "\" IN DICTIONARY USING '" + sqlLiteral(location) + "' (";
        }
        else{
            tmp = "CREATE TABLE \"" + sqlIdentifier(tableName) + "\" (";
        }

        boolean firstColumn = true;

        for(int i=0;i<columns.size();i++)
        {
            SQLColumn column = columns.getColumn(i);
            
            if(!column.isEnabled()){
                continue;
            }
            
            // Disabled columns are skipped without adding a separator, so commas only ever
            // separate enabled columns.
            if (!firstColumn){
                tmp+=", ";
            }
            else{
                firstColumn = false;
            }
            
            tmp += "\"" + sqlIdentifier(column.getFieldName()) + "\"";
            tmp+=" ";
            tmp+= PSQLTypes.getSQLTypeString(column);
            
            tmp+=getDefaultString(column);
            if (!column.isTrueNull())
            {
                tmp+=" NOT NULL";
            }
            
            
            byte extdType =column.getExtendedDataType();
                    
            // check which extended data type it uses
            if (extdType == 15 || extdType == 32){
                
                // need to get index in order to determine if modifiable or not
                BtrieveSegment index = null;                
                
                try
                {
                    // NOT MODIFIABLE needs the Btrieve key definition. If reading it fails, the
                    // error is logged and the clause is omitted.
                    index = column.getIndex(BtrieveMgr.getInstance().getFileSpec(column.getURI()));
                    if(index != null && !index.hasModifyableKeyValues()){
                        tmp+=" NOT MODIFIABLE";                
                    }
                }
                catch (BtrieveException e)
                {
                    DDFBuilderPlugin.getDefault().log(e);
                }                             
            }
            
            // determine if we have a ACS file association
            if (column.getACSFileName() == null && column.isCaseSensitive()){
                // CASE is added only when no ACS file is set; otherwise the COLLATE clause is
                // used.
                tmp+=" CASE";
            }            
            
            tmp+= getCollateString(column);
        }
        
        tmp += ");";
        stmts.addElement(tmp);
        int legacy =0;

        for(int i=0;i<columns.size();i++)
        {
            SQLColumn column = columns.getColumn(i);
            byte fieldType= column.getExtendedDataType();
            
            if (PSQLTypes.isLegacyType(fieldType))
            {
                legacy++; 
                
                if (legacy ==1){
                    // The leading newline is harmless because executeStmts trims each statement
                    // and then skips anything starting with "//". These marker lines therefore
                    // appear in the statement array but are never sent to the database.
                    String comment = "\n// "+Messages.DDFAccess_StartPervasiveBlock;                
                    stmts.addElement(comment); 
                }                
                
                // After the CREATE, each column whose extended type is a legacy type has its
                // Xe$DataType in x$field overwritten with that type. The row is found by column
                // name within the table's Xf$Id. Disabled columns are checked here as well.
                tmp = "update x$field set xe$datatype="+fieldType+" where xe$id=" +           //$NON-NLS-1$ //$NON-NLS-2$
                "(select xe$id from x$field where xe$name='"+sqlLiteral(column.getFieldName())+     //$NON-NLS-1$
                "' AND xe$file=(select xf$id from x$file where xf$name='"+sqlLiteral(tableName)+"'));";   //$NON-NLS-1$ //$NON-NLS-2$            
                
                stmts.addElement(tmp);
            }
        }
        if (legacy>0){            
            String comment = "// "+Messages.DDFAccess_EndPervasiveBlock+ '\n';            
            stmts.addElement(comment);
        }
        
        if (!sameAsCreate)
        {
            stmts.addElement(getTrueNullColumnStatement(true));
        }
        
        
        String[] stmtsArray = new String[0];
        stmtsArray = stmts.toArray(stmtsArray);        
        return stmtsArray;
    }

    /**
     * Return a SET TRUENULLCREATE statement for either true or false
     * Note: The format is a bit different than other 'SET name= ON, OFF' statements.
     */
    private String getTrueNullColumnStatement(boolean value)
    {
        String c = "SET TRUENULLCREATE = "; //$NON-NLS-1$
        String t;
        if (value)
        {
            t = c + "ON;"; //$NON-NLS-1$
        }
        else
        {
            t = c + "OFF;";  //$NON-NLS-1$
        }
        return t;
    }


    /**
     * Disabled columns count too.
     */
    private boolean isAnyColumnNullable(SQLColumnList columns)
    {
       for (int i = 0; i < columns.size(); i++)
       {
           SQLColumn column = columns.getColumn(i);

           if(column.isTrueNull()) return true;
       }

       return false;
    }
    
    private String getDefaultString(SQLColumn column){
        
        
        String value = column.getDefaultValue();
        
        if (value == null){
            return "";
        }                
        
        // escape any delimiters before we continue;
        value = value.replace("'", "''");
        // Quotes are doubled before the literal is built: O'Brien becomes DEFAULT 'O''Brien'. The
        // N prefix is added only for an NChar type whose value holds a non-ASCII character.
        String unicodeDelim = "";
                        
        String typename = PSQLTypes.getSQLTypeString(column);
        
        //create default
        //determine if NChar or not
        if (SQLTypes.isNCharType(typename) && TypeModel.containsNonAsciiChar(value)){
            unicodeDelim="N";
        }
        return " DEFAULT "+unicodeDelim+"'"+value+"'";
                 
    }
    
    private String getCollateString(SQLColumn column){
        String defVal = column.getACSFileName();
        
        if (defVal == null){
            return "";
        }        
        // Example: ACS name "upper " becomes COLLATE 'upper.alt'.
        return " COLLATE '" + sqlLiteral(defVal.trim()) + ".alt'";
        
    }    

    /** Find table names SQL already knows about that are at this location.  
     *  @param location The location that has potential to contain SQL tables
     *  @return zero or more matching table names
     */
    public String[] findTableNames(String location) throws DBException, LoginException
    {
        ArrayList<String> tables = new ArrayList<String>();

        Statement stmt;

        try
        {
            // Rows whose location ends in .ddf are excluded. The location match is done here,
            // case-insensitive and after trimming both sides.
            String stmtStr = "SELECT Xf$Name,Xf$Loc FROM X$File WHERE Xf$Loc NOT LIKE '%.ddf'"; //$NON-NLS-1$

            stmt = m_database.executeSQLCommand(stmtStr);
            ResultSet rs = stmt.getResultSet();

            while (rs.next())
            {
                String s = rs.getString("Xf$Name").trim();
                String t = rs.getString("Xf$Loc").trim();

                if (t.compareToIgnoreCase(location) == 0)
                {
                    tables.add(s);
                }
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        return tables.toArray(new String[tables.size()]);
    }
    
    /** Find relative path independent files.
     *  @return zero or more matching file locations
     */
    public String[] findRelativeFiles() throws DBException, LoginException
    {
        ArrayList<String> files = new ArrayList<String>();

        Statement stmt;

        try
        {
            // The Java literal gives the SQL pattern two backslash characters. Results exclude
            // .ddf locations and are trimmed.
            String stmtStr = "SELECT Xf$Loc FROM X$File WHERE Xf$Loc NOT LIKE '%.ddf' AND (Xf$Loc LIKE '%/%' OR Xf$Loc LIKE '%\\\\%')"; //$NON-NLS-1$

            stmt = m_database.executeSQLCommand(stmtStr);
            ResultSet rs = stmt.getResultSet();

            while (rs.next())
            {
                String t = rs.getString("Xf$Loc").trim();
                files.add(t);
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
        }
        return files.toArray(new String[files.size()]);
    }
    
}
