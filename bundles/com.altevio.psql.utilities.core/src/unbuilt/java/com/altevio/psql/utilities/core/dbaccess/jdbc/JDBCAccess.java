package com.altevio.psql.utilities.core.dbaccess.jdbc;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.dbaccess.IDatabaseAccess;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JDBCAccess implements the IDatabaseAccess interface to provide common
 * services to the database administration tools.
 * <p>
 */
public class JDBCAccess implements IDatabaseAccess{
    /**
     * The single connection shared by every operation; null means not connected. Most methods hold
     * the object lock while they use it.
     */
    Connection con;
    private String dbURL;
    
    /**
     * Empty strings are what connect sends when no credentials were given.
     */
    String userName = "";
    String password = "";
    String server;
    String database;
    /**
     * The statements below are prepared lazily on the current connection. connect clears them, so
     * after a reconnect each one is prepared again on first use.
     */
    PreparedStatement attributeValueStatement;
    PreparedStatement securityValueStatement;
    PreparedStatement securityUserValueStatement;
    PreparedStatement securityUsersStatement;
    PreparedStatement viewNamesStatement;
    PreparedStatement viewTextStatment;
    PreparedStatement procedureNamesStatement;
    PreparedStatement procedureTextStatment;
    PreparedStatement functionNamesStatement;
    PreparedStatement functionTextStatment;
    PreparedStatement getGroupMembersStatement;
    PreparedStatement createUserStatement;
    PreparedStatement constraintsStatement;
    PreparedStatement triggerSqlStatement;
    PreparedStatement triggerSqlStatement2;
    PreparedStatement triggerStatement;
	PreparedStatement isCaseStatement;
    /**
     * Default port placed in the connection URL.
     */
    String tcpPort = "1583"; 
    /**
     * Number of reconnect attempts made by each retryConnection call.
     */
    int maxConnectionRetries = 3;
    private boolean useShmem;
    private String encoding;
    
    /**
     * No encoding, TCP transport and empty credentials.
     */
    public JDBCAccess(String server, String dbName){
        this(server, dbName, null, false);
    }

    /**
     * A null encoding leaves the encoding option out of the URL. useShmem adds transport=shm.
     */
    public JDBCAccess(String server, String dbName, String encoding, boolean useShmem){
    	this.server = server;
    	database = dbName;
    	this.useShmem = useShmem;
        this.encoding = encoding;
    }
    
    private String getDbUrl() {
        if (this.dbURL != null) {
            return dbURL;
        }
        
        this.dbURL = "jdbc:pervasive://" + this.server+ ":" + this.tcpPort + "/" + this.database;
        if (this.encoding != null) {
            this.dbURL = dbURL + ";encoding=" + this.encoding;
        }
        
        if (this.useShmem) {
            this.dbURL = dbURL + ";transport=shm";
        }
        
        return this.dbURL;
    }
    
    /**
     * Create an access object used to execute SQL statements on a Pervasive
     * database. Utilities needing to set the security property of the Pervasive
     * database should use this constructor. If the database is secure, its
     * user name and password must be passed in using parameters.
     * <p>
     *
     * @param server Name of the server. Can be an IP address, node name, or
     *               a TCP address. If a TCP address, the port number must
     *               must separated from the address by a colon, eg, 127:0.0.0.1:1583.
     * @param db Name of database on server.
     * @param user User name of secure database to open connection, "" if not
     *             needed.
     * @param pswd Password of secure database, "" if not needed.
     */
    public JDBCAccess(String server, String db, String user, String pswd){
    	this(server, db, null, false, user, pswd);
    }
    
    public JDBCAccess(String server, String dbName, String encoding, boolean useShmem, String user, String pswd){
        this(server, dbName, encoding, useShmem);
    	userName = user;
    	password = pswd;
    }
    
    /**
     * Connects to the database.
     * <p>
     * @exception DBException Unexpected SQL exception.
     * @exception LoginException Login credentials did not match any security definition in database
     */
    public synchronized void connect() throws DBException, LoginException {
        // Returns at once while a connection is open. Changed credentials take effect only after
        // disconnect or after con is cleared.
        if (con != null)
            return;
        try {
            connectToDatabase();
             // Drop the statements prepared on the previous connection
            attributeValueStatement = null;
            securityValueStatement = null;
            securityUserValueStatement = null;
            securityUsersStatement = null;
            viewNamesStatement = null;
            viewTextStatment = null;
            procedureNamesStatement = null;
            procedureTextStatment = null;
            functionNamesStatement = null;
            functionTextStatment = null;
            getGroupMembersStatement = null;
            createUserStatement = null;
            constraintsStatement = null;
            triggerSqlStatement = null;
            triggerSqlStatement2 = null;
            triggerStatement = null;
            isCaseStatement = null;
        } catch (ClassNotFoundException cnf) {
            throw new DBException(cnf);
        } catch (SQLException se) {
            DBException dbe = new DBException(se);
            // SQLSTATE 28000 is the standard invalid-authorization state. It is reported as
            // LoginException so callers can tell a rejected login from other failures.
            String ss = se.getSQLState();
            if (ss != null && ss.equals("28000"))
                // Login error
                throw new LoginException(dbe);
            else
                throw dbe;
        }
    }
    
    /**
     * Returns true only when the connection was found broken and a new one was opened, so the
     * caller may repeat its work on the new connection. Returns false when con is null, and also
     * when a probe statement can still be created. In both cases the caller's original exception
     * is genuine and the caller rethrows it.
     */
    boolean retryConnection() throws LoginException {
        // Makes at most maxConnectionRetries reconnect attempts (3 by default) and pauses one
        // second after each failed attempt, so an unreachable server costs about three seconds
        // before false is returned.
        for(int i = 0; i < maxConnectionRetries; i++) {
            // If this exception occurred in the middle of a request, check that
            // the connection is still open. If not, try to reconnect.
            try {
                if(con == null)
                    break; // leave the loop
                Statement s = con.createStatement();
                s.close();
                break; // leaves loop
            } catch (SQLException se) {
                // The connection is broken; close it and try to reconnect.
                // We will try at most maxConnectionRetries retries
                try {
                    con.close();
                } catch (SQLException se2) {}
                // connect returns at once while con is set, so con must be cleared before
                // reconnecting.
                con = null;
                try {
                    // connect also drops every cached prepared statement, so the lazy prepare
                    // blocks in the callers build them again on the new connection. A
                    // LoginException from connect is not caught here and leaves this method.
                    connect();
                    return true; // successfully re-connected, return
                }
                catch(DBException dbException) {
                    // connection still broken, retry after a small delay to give server a chance
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {}
                    // connection still broken, loop back and try again
                }
            }
        }
        return false;
    }
    
    /**
     * Sets or changes the Pervasive security parameter.
     * <p>
     */
    public synchronized void setSecurity(String newpw) throws DBException {
        String u = getUserName();
        String p  = getPassword();
        Connection savecon = con;
        
        // If not connected as Master, must first connect as Master to
        // modify security
        if (!u.equals("Master")) {
            con = null;
            try {
                setUserName("Master");
                setPassword("");
                connect();
            } catch (Exception e) {
                // Couldn't change security so set connection info back to original
                con = savecon;
                setUserName(u);
                setPassword(p);
                throw new DBException(e);
            }
            // Close the original connection
            try {
                // The original connection is closed only after the Master connection is open.
                savecon.close();
            } catch (Exception e) {
                throw new DBException(e);
            }
        }
        while(true) {
            // Doubling each double quote keeps the whole password inside one quoted literal, e.g.
            // ab"c becomes Set security ="ab""c". String.valueOf turns a null password into the
            // text null.
            String sql = "Set security =\"" + String.valueOf(newpw).replace("\"", "\"\"") + "\"";
            try {
                executeDDLCommands(sql);
            } catch(DBException e) {
                if (retryConnection())
                    continue;
                else
                    throw e;
            }
            break;
        }
        // The stored password becomes the new security password, so a later reconnect through
        // retryConnection logs in with it.
        password = newpw;
    }
    
    /**
     * Removes security parameter.
     * <p>
     */
    public synchronized void disableSecurity() throws DBException {
        String sql = "Set security = null";
        while(true) {
            try {
                executeDDLCommands(sql);
            } catch(DBException e) {
                if (retryConnection())
                    continue;
                else
                    throw e;
            }
            break;
        }
    }
    
    /**
     * Close Database.
     * <p>
     */
    public synchronized void disconnect() throws DBException{
        if (con != null) {
            try{
                // Credentials are cleared before the close, so a later connect without setUserName
                // and setPassword logs in with empty strings.
                userName = "";
                password = "";
                    con.close();
            }catch(SQLException se){
                throw new DBException(se);
            }
        }
        con = null;
    }
       
    public synchronized boolean isConnected() {
        // Tests only for a connection object and does not probe the server, so it can report true
        // for a broken link until retryConnection notices.
        if (con == null) return false;
        return true;
    }
    /**
     * Loads the Pervasive.SQL JDBC driver and opens the database.
     * <p>
     */
    private synchronized void connectToDatabase()
            throws LoginException, ClassNotFoundException, SQLException {
        if (con != null)
            return;
        while (true) {
            try{
                // Loading the driver class registers it with DriverManager.
                Class.forName("com.altevio.jdbc.v2.Driver");
            } catch (ClassNotFoundException cnf){
                if(retryConnection())
                    continue;
                else
                    throw cnf;
            }
            while (true) {
                try{
                    con = DriverManager.getConnection(getDbUrl(),
                                                      userName,
                                                         password);
                    break;          // leaves inner loop
                } catch (SQLException se){
                    // con is still null at this point, so retryConnection returns false at once
                    // and the SQLException is rethrown instead of recursing back into connect.
                    if (retryConnection())
                        continue;
                    else
                        throw se;
                }
            }       
            break;  // leave outer loop
        }
    }
    
    /**
     * Returns true when the string ends outside any double- or single-quoted section. A quote of
     * the other kind inside a section is part of it, and a doubled quote inside a literal closes
     * and reopens it, leaving the result unchanged.
     */
    private boolean balancedParens(String str) {
        boolean balanced = true;
        char quote = '"';
        
        int length = str.length();
        for (int i=0 ; i<length ; i++) {
            if (balanced ? str.charAt(i) == '"' || str.charAt(i) == '\'' : str.charAt(i) == quote) {
                quote = str.charAt(i);
                balanced = !balanced;
            }
        }
        return balanced;
    }
    
    /**
     * Converts a list of SQL commands, separated by a semicolon, into an array
     * of commands so they can be executed in a single JDBC statement object as a batch.
     * <p>
     * A semicolon within a delimited string is not recognized as a command separator.
     *
     * @param s Semicolon-separated list of commands.
     * @return String array of commands.
     */
    public String[] getCommands(String s){
        String[] commands;
        String[] saveCommands;
        
        // String.split drops trailing empty strings, so "a;b;" yields two pieces, not three.
        commands = s.split(";");
        // a command may have a semicolon in it
        int numComs = commands.length;
        int count = 0;
        // The result has the length of the split array. Merged commands leave null slots at the
        // end, and executeDDLCommands skips them.
        saveCommands = new String[commands.length];
        for (int i=0; i<numComs; i++) {
            saveCommands[count] = commands[i].trim();
            // A piece that ends inside a quoted string gets the following pieces appended, each
            // after the semicolon the split removed, until the quotes are closed. Example:
            // 'insert into t values ("a;b"); drop table u' splits into
            // 'insert into t values ("a', 'b")' and ' drop table u'. The first two rejoin as
            // 'insert into t values ("a;b")'.
            while (!balancedParens(saveCommands[count])) {
                //add another entry
                i++;    // next string array index
                saveCommands[count] =  saveCommands[count] + ";";
                // Only the first piece of a command is trimmed. Pieces joined onto it keep their
                // own spaces.
                saveCommands[count] =  saveCommands[count] + commands[i];
            }
            count++;
        }
        return saveCommands;    // there may be a few entries at end of array that are null
    }
    
    /**
     * Executes a list of SQL DDL or transaction statements.
     * <p>
     * If an exception occurs while executing one of the SQL statements,
     * a rollback of the transaction is performed.
     *
     * @param sql A transaction containing one or more SQL statements separated
     *            by semicolons.
     */
    synchronized public void executeSQLTransaction(String sql) throws DBException {
        try {
            // Auto-commit is off only for the duration of this call. The finally block turns it
            // back on whether the batch succeeds or fails.
            con.setAutoCommit(false);
            try {
                executeDDLCommands(sql);
                con.commit();
            } catch (DBException se) {
                con.rollback();
                throw se;
            } finally {
                con.setAutoCommit(true);
            }
        } catch(SQLException se2) {
            throw new DBException(se2);
        }
    }
    
    /**
     * Executes a list of SQL DDL statements.
     * <p>
     *
     * @param sql A list of one or more SQL DDL statements separated
     *            by semicolons.
     */
    synchronized public void executeDDLCommands(String sql) throws DBException {
        while(true){
            try{
                Statement st = con.createStatement();
                String [] commands;
                
                // Null and empty entries are skipped, so a trailing semicolon or ";;" adds nothing
                // to the batch.
                commands = getCommands(sql);
                int num = commands.length;
                for(int i=0; i < num; i++) {
                    if (commands[i] == null || commands[i].equals(""))
                        continue;
                    st.addBatch(commands[i]);
                }
                while (true) {
                    try {
                        st.executeBatch();
                        break;
                    } catch (SQLException se) {
                        if (retryConnection())
                            continue;
                        else
                            throw new DBException(se);
                    }
                }
                break;      // leaves outer while loop
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
    }

    /**
     * Creates a Statement with the given result set type and concurrency.
     * <p>
     *
     * @param resultSetType one of the ResultSet types
     * @param resultSetConcurrency one of the ResultSet concurrency types
     */
    synchronized public Statement createStatement(int resultSetType, int resultSetConcurrency)
    throws DBException{
        // The returned Statement belongs to the caller, who must close it.
        Statement st = null;
        while (true) {
            try {
                st = con.createStatement(resultSetType, resultSetConcurrency);
                break;      // leave while
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        return st;
    }
    
    /**
     * Executes a Statement SQL command. The result set will be forward only,
     * and read only.
     * <p>
     *
     * @param sql The Statement SQL command.
     */
    synchronized public Statement executeSQLCommand(String sql)
    throws DBException{
        return executeSQLCommand(sql, ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY);
    }
    
    /**
     * Executes a Statement SQL command.
     * <p>
     *
     * @param sql The Statement SQL command.
     * @param resultSetType one of the ResultSet types
     * @param resultSetConcurrency one of the ResultSet concurrency types
     */
    synchronized public Statement executeSQLCommand(String sql, int resultSetType,
                                                    int resultSetConcurrency)
    throws DBException{
        // A reconnect retry follows only a failure to create the statement. Once a statement
        // exists, an execute failure closes it and is thrown without retry, so a failing command
        // is not sent again. The returned Statement stays open and belongs to the caller, who must
        // close it along with its result set.
        Statement st = null;
        
        while(true) {
            try {
                st = con.createStatement(resultSetType,
                                         resultSetConcurrency);
                st.execute(sql);
                return st;
            } catch (SQLException se) {
                if (st != null) {
                    try {
                        st.close();
                    } catch (java.sql.SQLException se2) {}
                    throw new DBException(se);
                } else {
                    if (retryConnection())
                        continue;
                    else
                        throw new DBException(se);
                }
            }
        }
    }
    
    /**
     * Gets a set of objects from the metadata information. Used to get the table
     * names or view names from the metadata.
     * The types of objects to be retrieved from the metadata are passed into the
     * method. The array objs contains a set of Strings, which could be
     * "TABLE", "VIEW", "SYSTEM TABLE", "ALL","GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS",
     * "SYNONYM".
     * <p>
     *
     * @param objs The Array of objects to get from the metadata.
     * @return An array of the names of the matching objects.
     */
        synchronized public String[] getAllTableNames(String[] objs)
        throws DBException{
        ArrayList tabs;
        
        tabs = new ArrayList(100);
        while(true) {
            try {
                DatabaseMetaData dmd = con.getMetaData();
                
                // Null catalog, schema and name pattern select every object whose type is listed
                // in objs. Under JDBC a null objs selects all types.
                ResultSet tables = dmd.getTables(null, null, null, objs);
                // The fetch size of 200 is only a hint for the number of rows per round trip.
                tables.setFetchSize(200);
                while(tables.next()){
                    // Column 3 of the getTables result is TABLE_NAME.
                    tabs.add(tables.getString(3));
                }
                tables.close();
                break;  // breaks out of while loop
            } catch (SQLException e) {
                if (retryConnection())      // returns true if re-connected
                    continue;
                else
                    throw new DBException(e);
            }
        }
        String[] tableNames = new String[tabs.size()];
        tabs.toArray(tableNames);
        return tableNames;
    }
    
    /**
     * Returns a ResultSet that contains information about the desired
     * tables.
     * <p>
     *
     * @param types Strings that must match the table type in the metadata.
     * The types are "TABLE", "VIEW", "ALL".
     * @return A ResultSet that contains table information.
     */
    synchronized public ResultSet getTablesResultSet(String[] types)
    throws DBException {
        ResultSet rs = null;
        // The ResultSet is returned open. The caller must close it, which also ends the metadata
        // query.
        while(true){
            try {
                DatabaseMetaData dbMeta = con.getMetaData();
                rs = dbMeta.getTables(null, null, null,  types);
                rs.setFetchSize(200);
                break;  // leave loop
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        return rs;
    }
    
    /**
     * Gets the foreign key information from the metadata about
     * a table.
     * <p>
     * The returned data is an array where every row in the array represents
     * a foreign key. The row has the following String data:
     * <ul>
     * <li> Foreign key name
     * <li> The name of the referenced table in the primary key. This is the
     * table that this table is related to by this key.
     * <li> The name of the column in the foreign key table.
     * <li> The update rule.
     * <li> The delete rule.
     * </ul>
     * The database metadata is not stored in the order the columns are defined
     * in the table. This is because a developer may change a table by
     * deleting and re-adding a column. The columns are stored in order so
     * that they can be sorted by a database administrator.
     *
     * @param tableName Name of the table for which to get the foreign keys.
     * @return Table of string values. Order is foreign_key_name,primary_key table_name,
     *         foreign_key column_name, update_rule, delete_rule.
     */
    synchronized public String[][] getForeignKeys(String tableName)
    throws DBException{
        ArrayList keys;
        int numKeys = 5;
        
        keys = new ArrayList(100);
        while(true) {
            try{
                DatabaseMetaData dbMeta = con.getMetaData();
                // getImportedKeys returns one row per key column, so a two-column key appears
                // twice with the same FK_NAME. UPDATE_RULE and DELETE_RULE hold the numeric
                // DatabaseMetaData.importedKey codes, read as strings.
                ResultSet rs = dbMeta.getImportedKeys(null,null, tableName);
                String [] fk;
                while(rs.next()){
                    fk = new String[numKeys];
                    fk[0] = rs.getString("FK_NAME");
                    fk[1] =  rs.getString("PKTABLE_NAME");
                    fk[2] =  rs.getString("FKCOLUMN_NAME");
                    fk[3] =  rs.getString("UPDATE_RULE");
                    fk[4] =  rs.getString("DELETE_RULE");
                    keys.add(fk);
                }
                rs.close();
                break;      // leave while
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        String[][] keysArray = new String[keys.size()][numKeys];
        keys.toArray(keysArray);
        return keysArray;
    }
    
    /**
     * Gets the index information from the metadata about
     * a table.
     * <p>
     * The returned data is an array where every row in the array represents
     * a column. The rows are sorted by index name and column
     * number within the key. The row has the following data:
     * <ul>
     * <li>Index name.
     * <li>Column name.
     * <li>Non-unique boolean. True or False.
     * <li>Sort order, either "A" or "D" for ascending or descending.
     * </ul>
     * Index with SQL_TABLE_STAT type ignored.
     * <br>
     * The database metadata is not stored in the order the columns or indices are defined
     * in the table. This is because a developer may change a table by
     * deleting and re-adding an index or column. The indices and columns are stored in order so
     * that they can be sorted by a database administrator.
     *
     * @param tableName Name of the table for which to get the index information.
     * @return Table of string values. Order is index name, column name, non-uniquness,
     * sort order.
     */
    synchronized public String[][] getIndicies(String tableName)
    throws DBException{
        String [] info;
        int numInfo = 4;
        
        while(true) {
            // The list is made fresh on every pass, so rows read before a reconnect are not kept.
            ArrayList idxs = new ArrayList(100);
            try{
                DatabaseMetaData dbMeta = con.getMetaData();
                // unique=false asks for every index, not only unique ones. approximate=false asks
                // for exact values.
                ResultSet rs = dbMeta.getIndexInfo(null, null, tableName,
                false, false);
                while(rs.next()){
                    // tableIndexStatistic rows describe the table rather than an index and carry
                    // no column name.
                    if(rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic) {
                        // This index is actually statistic data for the table
                        continue;
                    }
                    info = new String[numInfo];
                    info[0] = rs.getString("INDEX_NAME");
                    info[1] = rs.getString("COLUMN_NAME");
                    info[2] = rs.getString("NON_UNIQUE");
                    info[3] = rs.getString("ASC_OR_DESC");
                    idxs.add(info);
                }
                rs.close();
                String[][] indicesArray = new String[idxs.size()][numInfo];
                idxs.toArray(indicesArray);
                return indicesArray;
            } catch (Exception e) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(e);
            }
        }
    }
    
    
    /**
     * Gets the primary key information from the metadata about
     * all the tables.
     * <p>
     * The returned data is an array where every row in the array represents
     * a primary key. The row has the following String data:
     * <ul>
     *   <li> Primary key constraint name
     *   <li> Table name.
     *   <li> column name in the primary key.
     * </ul>
     * The database metadata is not stored in the order the columns are defined
     * in the table. This is because a developer may change a table by
     * deleting and re-adding a column. The columns are stored in order so
     * that they can be sorted by a database administrator.
     *
     * @return Table of string values. Order is constraint_name, table name, column name.
     */
        synchronized public String[][] getAllPrimaryKeys()
        throws DBException{
        ArrayList keys;
        int numKeys = 3;
        
        keys = new ArrayList(100);
        while(true){
            try{
                DatabaseMetaData dbMeta = con.getMetaData();
                ResultSet tables =
                dbMeta.getTables(null, null, null, new String []{"TABLE"});
                while(tables.next()){
                    // One getPrimaryKeys query runs per table while the tables result set stays
                    // open, so two result sets are open on the connection at once.
                    ResultSet rs = dbMeta.getPrimaryKeys(null,null,
                                                         tables.getString("TABLE_NAME"));
                    String [] fk;
                    while(rs.next()){
                        fk = new String[numKeys];
                        fk[0] = rs.getString("PK_NAME");
                        fk[1] = rs.getString("TABLE_NAME");
                        fk[2] = rs.getString("COLUMN_NAME");
                        keys.add(fk);
                    }
                    rs.close();
                }
                tables.close();
                break;      // leave loop
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        String[][] keysArray = new String[keys.size()][numKeys];
        keys.toArray(keysArray);
        return keysArray;
    }
    
    /**
     * Gets the types definitions from the SQL engine.
     * <p>
     * The returned data is an array where every row in the array represents
     * a data type. The rows for each column also include additional column
     * information.
     * <ul>
     * <li> Data type name
     * <li> Precision of the column on the data source.
     * </ul>
     *
     * @return Table of string values.
     */
    synchronized public String[][] getDataTypes()
    throws DBException{
        String [] dts;
        int numDTs = 10;
        while (true) {
            try{
                DatabaseMetaData dbMeta = con.getMetaData();
                ArrayList dataTypes = new ArrayList(100);
                ResultSet rs = dbMeta.getTypeInfo();
                int index;
                while(rs.next()){
                    // Positions 0 to 9 follow the order of the reads below. numDTs must equal
                    // their count.
                    dts = new String[numDTs];
                    index = 0;
                    dts[index++] = rs.getString("TYPE_NAME");
                    dts[index++] = rs.getString("PRECISION");
                    dts[index++] = rs.getString("NULLABLE");
                    dts[index++] = rs.getString("CASE_SENSITIVE");
                    dts[index++] = rs.getString("AUTO_INCREMENT");
                    dts[index++] = rs.getString("MINIMUM_SCALE");
                    dts[index++] = rs.getString("MAXIMUM_SCALE");
                    dts[index++] = rs.getString("FIXED_PREC_SCALE");
                    dts[index++] = rs.getString("CREATE_PARAMS");
                    dts[index++] = rs.getString("UNSIGNED_ATTRIBUTE");
                    dataTypes.add(dts);
                }
                rs.close();
                String[][] dataTypesArray = new String[dataTypes.size()][numDTs];
                dataTypes.toArray(dataTypesArray);
                return dataTypesArray;
            } catch (SQLException e) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(e);
            }
        }
    }
    
    /**
     * Gets the primary key information from the metadata about
     * a table.
     * <p>
     * The returned data is an array where every row in the array represents
     * a primary key. The row has the following String data:
     * <ul>
     *   <li> Primary key constraint name
     *   <li> column name in the primary key.
     * </ul>
     * The database metadata is not stored in the order the columns are defined
     * in the table. This is because a developer may change a table by
     * deleting and re-adding a column. The columns are stored in order so
     * that they can be sorted by a database administrator.
     *
     * @param tableName Name of the table for which to get the primary keys.
     * @return Table of string values. Order is constraint_name, column name.
     */
        synchronized public String[][] getPrimaryKeys(String tableName)
        throws DBException{
        ArrayList cols;
        int numKeys = 2;
        
        cols = new ArrayList(100);
        while(true){
            try{
                DatabaseMetaData dbMeta = con.getMetaData();
                ResultSet rs = dbMeta.getPrimaryKeys(null,null, tableName);
                String [] pk;
                while(rs.next()){
                    pk = new String[numKeys];
                    pk[0] = rs.getString("PK_NAME");
                    pk[1] =  rs.getString("COLUMN_NAME");
                    cols.add(pk);
                }
                rs.close();
                break;      // leave loop
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        String[][] columnsArray = new String[cols.size()][numKeys];
        cols.toArray(columnsArray);
        return columnsArray;
    }
    
    /**
     * Returns the data source column information.
     * <p>
     * The returned data is an array where every row in the array represents
     * a column. The rows for each column also include additional column
     * information.
     * <ul>
     * <li> column name
     * <li> data source data type name
     * <li> length
     * <li> decimal digits
     * <li> nullable
     * <li> case sensitive
     * <li> default value
     * <li> data source column attribute string
     * </ul>
     * The database metadata is not stored in the order the columns are defined
     * in the table. This is because a developer may change a table by
     * deleting and re-adding a column. The columns are stored in order so
     * that they can be sorted by a database administrator.
     *
     * @param tableName Name of the table for which to get the data sources.
     * @return Table of string values. See method description for meaning of data values.
     */
    synchronized public String[][] getColumns(String tableName)
        throws DBException{
        int numCols = 8;
        ArrayList cols = new ArrayList(100);

        while(true){
            try{
                DatabaseMetaData dbMeta = con.getMetaData();
                ResultSet rs = dbMeta.getColumns(null, null,
                                                 tableName, null);
                String [] column;
                while(rs.next()){
                    column = new String[numCols];
                    column[0] = rs.getString("COLUMN_NAME");
                    column[1] = rs.getString("TYPE_NAME");
                    column[2] = rs.getString("COLUMN_SIZE");
                    column[3] = rs.getString("DECIMAL_DIGITS");
                    column[4] = rs.getString("NULLABLE");
                    // Both helpers query the catalog once per column row while rs is still open.
                    // Their DBException is caught below and also leads to the reconnect check.
                    column[5] = isCaseSensitive(tableName, column[0]);
                    column[6] = rs.getString("COLUMN_DEF");
                    // Holds the "O" attribute, which is cut to at most seven characters when it is
                    // longer than eight.
                    column[7] = getAttribute(tableName, column[0], "O");
                    cols.add(column);
                }
                rs.close();
                break;      // leave the loop
            } catch (Exception e) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(e);
            }
        }
        String[][] columnsArray = new String[cols.size()][numCols];
        cols.toArray(columnsArray);
        return columnsArray;
    }
    
    private void getCaseValue(String tableName) throws DBException {

        ResultSet rs = getTableStmt(tableName);
        ResultSetMetaData md = null; 
        try {
			md = rs.getMetaData();
			System.out.println("Table: "+tableName+", Count: "+md.getColumnCount());
			for(int j =1; j <=md.getColumnCount();j++){
				System.out.println(md.getColumnName(j) + "\t-\t "+md.isCaseSensitive(j));
			}
		} catch (SQLException e) {
			DbcorePlugin.getDefault().log(e);
		}
    }

	private ResultSet getTableStmt(String tableName) throws DBException {
		java.sql.Statement stmt;
        // where 0=1 matches no row, so only the result-set metadata is fetched. The table name is
        // inserted as given, without quoting.
        stmt = executeSQLCommand("SELECT * FROM "+tableName +" where 0=1" );
        try {
			return stmt.getResultSet();
		} catch (SQLException e) {
			return null;
		}
	}

    /**
     * Gets the user name.
     * <p>
     *
     * @return The user name.
     */
    public String getUserName(){
        return userName;
    }
    
    /**
     * Sets the user name.
     * <p>
     *
     * @param user The user name.
     */
    public void setUserName(String user){
        userName = user;
    }
    
    /**
     * Gets the support case boolean.
     * <p>
     *
     * @param tableName Name of the table.
     * @param colName Name of the column.
     * @return 1 of the column is case sensitive, 0 otherwise.
     */
    private String isCaseSensitive(String tableName, String colName)
        throws DBException {
        // The Xe$Flags text of all matching rows is concatenated before parsing. No match, or a
        // missing catalog table (SQLSTATE S0002), ends as "0", because "" does not parse as a
        // number. Example: flags "5" give 5 & 1 = 1 and "1"; flags "4" give "0".
        String val = "";
        int caseSupport;
        while(true){
            try{
                 ResultSet rs;
        		if(isCaseStatement==null) { 
        			while (true) {
        				try{
        					isCaseStatement = con.prepareStatement(
                                     "SELECT \"X$File\".\"Xf$Name\", \"X$Field\".\"Xe$Name\", \"X$Field\".\"Xe$Flags\" "
                                        + " FROM \"X$Field\", \"X$File\" "
                                        + " WHERE (\"X$Field\".\"Xe$Name\"= ? )"
                                        + "AND (\"X$File\".\"Xf$Name\"= ? ) "
                                        + "AND (\"X$Field\".\"Xe$File\" = \"X$File\".\"Xf$Id\")");
        					break;
        				} catch (SQLException se) {
        					if (se.getSQLState().equals("S0002")) {
        						return "0";
        					}
        					if (retryConnection()) 
        						continue; 
        					else 
        						throw new DBException(se);
        				}
        			}
        		}
        		isCaseStatement.setString(1, colName);
        		isCaseStatement.setString(2, tableName);
        		rs = isCaseStatement.executeQuery();
        		while (rs.next()) {
        			val += rs.getString("Xe$Flags").trim();
        		}
        		rs.close();
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
       
        try { /* The lowest bit of the field flags marks a case sensitive column */
			caseSupport = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			return "0"; 
		}
        if((caseSupport & 1) == 1) return "1";
        return "0";
    }
    
    /**
     * Concatenates the trimmed Xa$Attrs values of every attribute row of the given type for the
     * column. Returns "" when nothing matches, and also when the catalog table is missing
     * (SQLSTATE S0002).
     */
    private synchronized String getAttribute(String tableName, String colName, String type)
        throws DBException {
        String val = "";
        StringBuffer orderVal = new StringBuffer("");
        while(true){
            try{
                ResultSet rs;
                if(attributeValueStatement==null) {
                    while (true) {
                        try{
                                attributeValueStatement = con.prepareStatement(
                                   "SELECT \"X$Field\".\"Xe$Name\", \"X$Attrib\".\"Xa$Attrs\", \"X$Field\".\"Xe$Id\", "
                                    + "\"X$File\".\"Xf$Name\", \"X$Attrib\".\"Xa$ASize\", \"X$Attrib\".\"Xa$Type\" "
                                    + "FROM \"X$Field\",\"X$Attrib\",\"X$File\" "
                                    + "WHERE (\"X$Field\".\"Xe$Name\"= ? )"
                                    + "AND (\"X$File\".\"Xf$Name\"= ? ) "
                                    + "AND (\"X$Attrib\".\"Xa$Type\"= ? )"
                                    + "AND (\"X$Field\".\"Xe$Id\" = \"X$Attrib\".\"Xa$Id\") "
                                    + "        AND (\"X$Field\".\"Xe$File\" = \"X$File\".\"Xf$Id\")");
                              break;
                        } catch (SQLException se) {
                            if (se.getSQLState().equals("S0002")) {
                                return "";
                            }
                            if (retryConnection()) 
                                continue;
                            else 
                                throw new DBException(se);
                        }
                    }
                }
                attributeValueStatement.setString(1, colName);
                attributeValueStatement.setString(2, tableName);
                attributeValueStatement.setString(3, type);
                rs = attributeValueStatement.executeQuery();
                while (rs.next()) {
                    orderVal = orderVal.append(rs.getString("Xa$Attrs").trim());
                }
                rs.close();
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        val = orderVal.toString();
        // For type "O", a value longer than eight characters keeps characters 1 to 7 and is
        // trimmed, e.g. "A12345678" becomes "1234567". A value of eight characters or fewer is
        // returned whole.
        if(val.length() > 8 && type.equals("O")) {
            val = val.substring(1, 8).trim();
        }
        return val;
    }

    /**
     * Get the server's TCP port address.
     * <p>The default value is 1583.
     *
     * @return TCP port address
     */
    public String getTcpPort() {
        return tcpPort;
    }

    /**
     * Set the server TCP port address.
     * <p>Default value is 1583.
     *
     * @param tcpPort TCP network address of a server.
     */
    public void setTcpPort(String tcpPort) {
        this.tcpPort = tcpPort;
        this.dbURL = null;
    }

    /**
     * Set the name of the database server to connect to.
     *
     * @param server name of the database server
     */
    public void setServer(String server) {
        this.server = server;
        this.dbURL = null;
    }

    /**
     * Get the database server name.
     *
     * @return server name
     */
    public String getServer() {
        return server;
    }

    /**
     * Set the password of the server database.
     *
     * @param password password to server database
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Get the password of the server database.
     *
     * @return password to server database
     */
    public String  getPassword() {
        return password;
    }

    /**
     * Returns the name of the database.
     * <p>
     * @exception DBException Not connected to a database.
     */
        public String getDatabaseName()
        throws DBException{
        // Checks only that a name was given at construction. No live connection is needed.
        if(database==null)
            throw new DBException("Not connected to a database");
        return database;
    }
    
    /**
     * Returns rows of id, name, and "true" or "false" for flag 0x40, sorted by Xu$Id. The Master
     * entry is left out whatever its case.
     */
    public synchronized String[][] getAllUsers() throws DBException {
        ArrayList users = new ArrayList();
        int numEntries = 3;
        
        while(true){
            try{
                String [] userInfo = null;
                ResultSet rs;
                if(securityUsersStatement==null) {
                    while (true) {
                        try{
                            securityUsersStatement = con.prepareStatement("SELECT \"Xu$Id\", \"Xu$Name\", \"Xu$Flags\""
                            + "FROM \"X$User\" ORDER BY \"Xu$Id\"");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                throw new DBException(se);
                        }
                    }
                }
                rs = securityUsersStatement.executeQuery();
                while (rs.next()) {
                    userInfo = new String[numEntries];
                    // The name is read first because the Master check needs it before the other
                    // fields are filled.
                    userInfo[1] = rs.getString("Xu$Name").trim();
                    
                    if (userInfo[1].equalsIgnoreCase("Master")) {
                        // the Master user is left out of the list
                        continue;
                    }
                    
                    userInfo[0] = rs.getString("Xu$Id").trim();
                    // 0x40 is the same flag that getUsersByGroup and getGroupContainingUser test.
                    userInfo[2] = Boolean.toString((rs.getInt("Xu$Flags") & 0x40) == 0x40);
                    users.add(userInfo);
                }
                rs.close();
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        String [][] userValues = new String[users.size()][numEntries];
        users.toArray(userValues);
        return userValues;
    }
    
    
    
    /**
     * Returns one row per distinct table and column pair: table name, column name, and the
     * privilege flags as a decimal string. An empty table or column name means the right covers
     * every table or every column. Row order follows the HashMap and is not defined.
     */
    public synchronized String[][] getUserPrivileges(String username)
        throws DBException {
        ResultSet rs = null;
        // The hashmap contains the keys to be String values of
        // table name + column name, values are a string array of table name, column name,
        // privileges.
        // Privileges are numerical values or'ed together
        HashMap privileges = new HashMap();
        String key;
        String [] row;
        
        while(true){
            try{
                if(securityValueStatement==null) {
                    // user flags
                    while (true) {
                        try{
                            securityUserValueStatement = con.prepareStatement("SELECT \"Xu$Flags\" "
                            + "FROM \"X$User\" WHERE \"Xu$Name\" = ?");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                throw new DBException(se);
                        }
                    }
                }
                securityUserValueStatement.setString(1, username);
                rs = securityUserValueStatement.executeQuery();
                rs.next();
                // The flag row is stored before the rights rows under key ":". A right whose
                // Xr$Table and Xr$Column are both 0 produces the same key, so its flags are ORed
                // into this row on top of 64.
                if((rs.getInt("Xu$Flags") & 0x80) == 0x80){
                    // DBA privileges
                    privileges.put(":", new String [] {"", "", String.valueOf(64)});
                }
                
                rs.close();
                
                String  tName, cName;
                
                if(securityValueStatement==null) {
                    // table level privileges, columns is an empty string
                    while (true) {
                        try{
                            securityValueStatement = con.prepareStatement("SELECT \"Xf$Name\", \"Xe$Name\",\"Xr$Rights\", "
                            + "\"Xr$Table\", \"Xr$Column\" "
                            + "FROM \"X$User\", \"X$Rights\", \"X$File\", \"X$Field\" "
                            + "WHERE \"Xu$Name\" = ? "
                            + "AND (NOT (\"Xf$Name\" LIKE 'X$%')) "
                            + "AND \"Xe$File\" = \"Xf$Id\" "
                            + "AND \"Xe$DataType\" < 27 "
                            + "AND"
                            + "\"Xu$Id\" = \"Xr$User\" "
                            + "AND (\"Xf$Id\" = \"Xr$Table\" OR \"Xr$Table\" = 0) "
                            + "AND (\"Xr$Column\" = \"Xe$Id\" OR \"Xr$Column\" = 0)"
                            + "ORDER BY \"Xf$Name\", \"Xe$Name\";");
                            break;
                        }  catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else {
                                // If this statement cannot be prepared and no reconnect happens,
                                // an empty array is returned rather than an exception.
                                return new String[0][0];
                            }
                        }
                    }
                }
                
                if(rs != null)
                	rs.close();
                
                securityValueStatement.setString(1, username);
                rs = securityValueStatement.executeQuery();
                
                while(rs.next()){
                    tName = "";
                    cName = "";
                    // A zero Xr$Table or Xr$Column leaves the name empty, even though the join
                    // supplied a file or field name for the row.
                    if(rs.getInt("Xr$Table") > 0)
                        tName = rs.getString("Xf$Name").trim();
                    if(rs.getInt("Xr$Column") > 0)
                        cName = rs.getString("Xe$Name").trim();
                    // Several catalog rows can map to one key. Their flags are ORed together into
                    // a single row.
                    key = tName + ":" + cName;
                    row = (String[]) privileges.get(key);
                    int val = 0;
                    if(row != null){
                        val = Integer.valueOf((String) row[2]).intValue(); //get current val			
                    }else{
                        row = new String[3];
                        row[0] = tName;
                        row[1] = cName;
                    }
                    // map the X$Rights bits to privilege flags
                    int uVal = rs.getInt("Xr$Rights");
                    // Each output bit is set only when every bit of its mask is present in
                    // Xr$Rights. Example: rights 0xC8 contain 0x40 and 0x88 but none of the other
                    // masks, giving 0x1 | 0x2 = 3.
                    if((uVal & 0x40) == 0x40)
                        val |= 0x1;
                    if((uVal & 0x88) == 0x88) {
                        val |= 0x2;
                    }
                    if((uVal & 0x82) == 0x82) {
                        val |= 0x4;
                    }
                    if((uVal & 0xa0) == 0xa0) {
                        val |= 0x8;
                    }
                    if((uVal & 0x84) == 0x84) {
                        val |= 0x10;
                    }
                    if((uVal & 0x90) == 0x90) {
                        val |= 0x20;
                    }
                    row[2] = String.valueOf(val);
                    privileges.put(tName + ":" + cName, row);
                }
                rs.close();
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            } finally {
                    
                if(rs != null)  {
                    try {
                        rs.close();
                    } catch(Exception e) {}
                }
                // The table-level statement is closed and cleared at the end of every call, so
                // each call prepares it again.
                if(securityValueStatement != null) {
                    try {
                        securityValueStatement.close();
                        securityValueStatement = null;
                    } catch(Exception e) {}
                }
            }
            break;
        }
        String[][] values = new String[privileges.size()][3]; // table, column, privs
        int count = 0;
        Iterator it = privileges.values().iterator();
        while(it.hasNext()) {
            values[count++] = (String[]) it.next();
        }
        return values;
    }
    
    
    public synchronized  String [] getViews() throws DBException, LoginException {
        ArrayList views = new ArrayList();
        
        ResultSet rs = null;
        while(true){
            try{
                
                if(viewNamesStatement==null) {
                    while (true) {
                        try {
                            viewNamesStatement = con.prepareStatement("SELECT \"Xv$Name\" FROM \"X$View\"");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else 
                                return new String[0];
                        }
                    }
                }
                rs = viewNamesStatement.executeQuery();
                while (rs.next()) {
                    views.add(rs.getString("Xv$Name").trim());
                }
                rs.close();
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
            break;
        }
        String [] vws = new String[views.size()];
        views.toArray(vws);
        return vws;
    }        
    
    
    public synchronized String getView(String viewName) throws DBException,
        LoginException, NotFoundException {
        ResultSet rs = null;
        while(true){
            try {
                if(viewTextStatment==null) {
                    while (true) {
                        try {
                            viewTextStatment = con.prepareStatement("SELECT \"Xv$Misc\" "
                            + "FROM \"X$View\" WHERE \"Xv$Name\" = ?");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else {
                                // consider this to have not been found
                                throw new NotFoundException();
                            }
                        }
                    }
                }
                viewTextStatment.setString(1, viewName);
                rs = viewTextStatment.executeQuery();
                if(rs.next()) {
                    String str = rs.getString("Xv$Misc");
                    // View text ends at the first NUL character. Without one the whole value is
                    // kept.
                    int pos = str.indexOf('\0');
                    
                    // By default, assume the end of the string
                    if(pos == -1) pos = str.length();
                    return str.substring(0, pos);
                }
                rs.close();
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
            break;
        }
        // Reached only when no view has the given name.
        throw new NotFoundException();
    }
    
    
    public synchronized  String [] getProcedures() throws DBException, LoginException {
        ArrayList procedures = new ArrayList();
        
        ResultSet rs = null;
        while(true){
            try{
                
                if(procedureNamesStatement==null) {
                    while (true) {
                        try{
                            // getProcedures and getProcedure select Xp$Flags 0; getFunctions and
                            // getFunction select 1. The two name lists never overlap.
                            procedureNamesStatement = con.prepareStatement("SELECT \"Xp$Name\" FROM \"X$Proc\"" +
                            " WHERE \"Xp$Flags\" = 0");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else {
                                return new String[0];
                            }
                        }
                    }
                }
                rs = procedureNamesStatement.executeQuery();
                while (rs.next()) {
                    procedures.add(rs.getString("Xp$Name").trim());
                }
                rs.close();
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        String [] procs = new String[procedures.size()];
        procedures.toArray(procs);
        return procs;
    }
    
    
    public synchronized String getProcedure(String procedureName) throws DBException,
        LoginException, NotFoundException {
        ResultSet rs = null;
        while(true){
            try{

                if(procedureTextStatment==null) {
                    while (true) {
                        try {
                            procedureTextStatment = con.prepareStatement("SELECT \"Xp$Misc\" FROM \"X$Proc\" " +
                            "WHERE \"Xp$Flags\" = 0 AND \"Xp$Name\" = ?");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                throw new DBException(se);
                        }
                    }
                }
                procedureTextStatment.setString(1, procedureName);
                rs = procedureTextStatment.executeQuery();
                if(rs.next()) {
                    return rs.getString("Xp$Misc").trim();
                }
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        // Reached only when no procedure with flag 0 has the given name.
        throw new NotFoundException();
    }        
    
    
    public  synchronized String[] getFunctions() throws DBException, LoginException {
        ArrayList functions = new ArrayList();
        
        ResultSet rs = null;
        while(true){
            try{
                if(functionNamesStatement==null) {
                    while (true) {
                        try {
                            functionNamesStatement = con.prepareStatement("SELECT \"Xp$Name\" FROM \"X$Proc\"" +
                            " WHERE \"Xp$Flags\" = 1");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else {
                                return new String[0];
                            }
                        }
                    }
                }
                rs = functionNamesStatement.executeQuery();
                while (rs.next()) {
                    functions.add(rs.getString("Xp$Name").trim());
                }
                rs.close();
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        
        
        String [] procs = new String[functions.size()];
        functions.toArray(procs);
        return procs;
    }
    
    
    public synchronized String getFunction(String functionName) throws DBException,
        LoginException, NotFoundException {
        ResultSet rs = null;
        while(true) {
            try{

                if(functionTextStatment==null) {
                    while (true) {
                        try{
                            functionTextStatment = con.prepareStatement("SELECT \"Xp$Misc\" FROM \"X$Proc\" " +
                            "WHERE \"Xp$Flags\" = 1 AND \"Xp$Name\" = ?");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                throw new DBException(se);
                        }
                    }
                }
                functionTextStatment.setString(1, functionName);
                rs = functionTextStatment.executeQuery();
                if(rs.next()) {
                    return rs.getString("Xp$Misc").trim();
                }
                rs.close();
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        // Reached only when no function with flag 1 has the given name.
        throw new NotFoundException();
    }    
    
    /**
     * Returns an array of usernames belonging to the given group name.
     * @param group The name of the group
     * @return the list of users in the group
     * @throws DBException
     */
    public synchronized String[] getUsersByGroup(String group) throws DBException {
        // The subquery finds the Xu$Id of the named entry, and every X$User row sharing that id is
        // read. Rows without flag 0x40 are returned. An unknown name gives the subquery no value,
        // so the result is empty.
        ArrayList userNames = new ArrayList();
        
        ResultSet rs = null;
        while(true){
            try{
                if(getGroupMembersStatement==null) {
                    while (true) {
                        try {
                                getGroupMembersStatement = con.prepareStatement(
                                "SELECT * FROM \"X$User\" WHERE \"Xu$Id\" = " +
                                "(SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\" = ?)");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                throw new DBException(se);
                        }
                    }
                }
                getGroupMembersStatement.setString(1, group);
                rs = getGroupMembersStatement.executeQuery();
                while (rs.next()) {
                    if((rs.getInt("Xu$Flags") & 0x40) != 0x40) { // This is not a group, it is a user
                        userNames.add(rs.getString("Xu$Name").trim());
                    }
                }
                rs.close();
                break;
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        
        
        String [] users = new String[userNames.size()];
        userNames.toArray(users);
        return users;
    }
    
    /**
     * Returns the name of the group containing the given user.
     * @param username The name of the user
     * @return the name of the group containing the user, or null if none
     * @throws LoginException
     */public synchronized String getGroupContainingUser(String username) throws LoginException {
        // Shares the cached statement with getUsersByGroup, keyed here by user name. The first row
        // with flag 0x40 is taken as the group. Returns null both when there is none and when the
        // connection cannot be restored; it never throws DBException.
        String group = null;
        
        ResultSet rs = null;
        while(true){
            try{
                if(getGroupMembersStatement==null) {
                    while (true) {
                        try {
                            getGroupMembersStatement = con.prepareStatement(
                                "SELECT * FROM \"X$User\" WHERE \"Xu$Id\" = " +
                                "(SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\" = ?)");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                return null;
                        }
                    }
                }
                getGroupMembersStatement.setString(1, username);
                rs = getGroupMembersStatement.executeQuery();
                while (rs.next()) {
                    if((rs.getInt("Xu$Flags") & 0x40) == 0x40) { // This is a group
                        group = rs.getString("Xu$Name").trim();
                        rs.close();
                        return group;
                    }
                }
                rs.close();
				break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    return null;
            }
        }
        
        
        return null;
    }
    
    
    /**
     * Gets the constraint information from the metadata about
     * all the tables.
     * <p>
     * The returned data is an array where every row in the array represents
     * a constraint. Each two rows may represent one constraint, one or two rows
     * representing a foreign key, with each column in a foreign key having one
     * entry in the list. The row has the following String data:
     * <ul>
     * <li> Constraint name
     * <li> Primary table name
     * <li> Foreign table name
     * <li> Update rule
     * <li> Delete rule
     * <li> Primary table column name
     * <li> Foreign table column name
     * </ul>
     * The database metadata is not stored in the order the columns are defined
     * in the table. This is because a developer may change a table by
     * deleting and re-adding a column. The columns are stored in order so
     * that they can be sorted by a database administrator.
     *
     * @return Table of string values. Order is constraint_name, primary table name,
     * foreign table name, update_rule, delete_rule, primary column name, foreign column name
     */
        synchronized public String[][] getConstraints()
        throws DBException{
        ArrayList keys = new ArrayList();
        String [] fk;
        
        ResultSet rs = null;
        while (true) {
            try{
                if(constraintsStatement==null) {
                    while (true) {
                        try {
                            // One row per index part, matched where both indexes have the same
                            // Xi$Part. Ordering by relation name and then part keeps the columns
                            // of a multi-column key together and in part order.
                            constraintsStatement = con.prepareStatement(
                                    "SELECT Xr$Name, \"F1\".\"Xf$Name\", \"F2\".\"Xf$Name\", \"Xr$UpdateRule\", \"Xr$DeleteRule\", "
                                     + "\"C1\".\"Xe$Name\", \"C2\".\"Xe$Name\" FROM \"X$File\" \"F1\", \"X$File\" \"F2\",\"X$Relate\", "
                                     + "\"X$Field\" \"C1\", \"X$Field\" \"C2\", "
                                     + "\"X$Index\" \"I1\", \"X$Index\" \"I2\""
                                     + " WHERE \"F1\".\"Xf$Id\" = \"Xr$PId\" and \"F2\".\"Xf$Id\" = \"Xr$FId\" "
                                     + "and \"C1\".\"Xe$Id\" = \"I1\".\"Xi$Field\" and \"C2\".\"Xe$Id\" = \"I2\".\"Xi$Field\" "
                                     + "and \"I1\".\"Xi$File\" = \"F1\".\"Xf$Id\" and \"I2\".\"Xi$File\" = \"F2\".\"Xf$Id\" "
                                     + "and \"I1\".\"Xi$Part\" = \"I2\".\"Xi$Part\""
                                     + " order by \"Xr$Name\", \"I1\".\"Xi$Part\"");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                throw new DBException(se);
                        }
                    }
                }
                rs = constraintsStatement.executeQuery();
                while (rs.next()) {
                    fk = new String[7];
                    for(int i = 0; i < 7; i++) {
                        // Columns 1 to 7 are read in SELECT order, each trimmed.
                        fk[i] = rs.getString(i+1).trim();   // trim out blanks
                    }
                    keys.add(fk);
                }
                rs.close();
                break;      // leave loop
            } catch (SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        String[][] keysArray = new String[keys.size()][7];
        int j = 0;
        Iterator it = keys.iterator();
        while(it.hasNext()) {
            keysArray[j++] = (String[]) it.next();
        }
        return keysArray;
    }
    
    /*
     *  Returns the SQL text of every trigger defined on the table with the given name.
     */
    public String [] getTriggerSqlStatement(String triggerName) throws DBException {
        // The argument is compared with Xf$Name, so every trigger on that table is returned. The
        // trigger text is not trimmed.
        ArrayList triggers = new ArrayList();
        
        ResultSet rs = null;
        while (true) {
            try {
                if(triggerSqlStatement==null) {
                    while (true) {
                        try {
                            triggerSqlStatement = con.prepareStatement("SELECT \"Xt$Misc\" FROM \"X$Trigger\", \"X$File\""
                         + " WHERE \"Xt$File\" = \"Xf$Id\" AND \"Xf$Name\" = ?");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                throw new DBException(se);
                        }
                    }
                }
                triggerSqlStatement.setString(1, triggerName); 
                rs = triggerSqlStatement.executeQuery();
                while (rs.next()) {
                    triggers.add(rs.getString("Xt$Misc"));
                }
                rs.close();
                break;
            } catch(SQLException se) {
                if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        
        String [] names = new String[triggers.size()];
        triggers.toArray(names);
        return names;
    }
    
    /*
     *  Returns the names of all triggers in the database.
     */

    public String[] getTriggers() throws DBException {
        ArrayList triggers = new ArrayList();
        
        ResultSet rs = null;
        while(true){
            try{
                if(triggerStatement==null) {
                    while (true) {
                        try{
                            triggerStatement = con.prepareStatement("SELECT \"Xt$Name\" FROM \"X$Trigger\"");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else {
                                throw new DBException(se);
                            }
                        }
                    }
                }
                rs = triggerStatement.executeQuery();
                while (rs.next()) {
                    // Trigger names are returned untrimmed, unlike the other name lists.
                    triggers.add(rs.getString("Xt$Name"));
                }
                rs.close();
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        
        String [] names = new String[triggers.size()];
        triggers.toArray(names);
        return names;
    }
    
    
    public String  getTrigger(String triggerName) throws DBException,
        LoginException, NotFoundException {
        // Returns null when no trigger has the name. NotFoundException is declared but never
        // thrown here.
        String sql = null;
        
        ResultSet rs = null;
        while(true){
            try{
                if(triggerSqlStatement2==null) {
                    while (true) {
                        try {
                            triggerSqlStatement2 = con.prepareStatement("SELECT \"Xt$Misc\" FROM \"X$Trigger\" "
                         + "WHERE \"Xt$Name\" = ?");
                            break;
                        } catch (SQLException se) {
                            if (retryConnection())
                                continue;
                            else
                                throw new DBException(se);
                        }
                    }
                }
                triggerSqlStatement2.setString(1, triggerName);
                rs = triggerSqlStatement2.executeQuery();
                if(rs.next()) {
                    sql = rs.getString("Xt$Misc");
                }
                rs.close();
                break;
            } catch (SQLException se) {
               if (retryConnection())
                    continue;
                else
                    throw new DBException(se);
            }
        }
        
        return sql;
    }  
}
