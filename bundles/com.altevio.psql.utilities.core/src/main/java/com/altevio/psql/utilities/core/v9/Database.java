/*
 * Models one database on a server as a tree of facets. The database node holds child sets for
 * tables, views, stored procedures, functions, triggers and system tables, plus users and groups
 * when security is on and the login is Master. Each set fills itself lazily from name lists
 * fetched through the IDatabaseAccess connection, creating one child node per name; on refresh it
 * keeps only the names the database still reports. Most data methods first call connect(), which
 * opens the connection on demand and resets the cached type information. Child nodes call back
 * into the enclosing Database to read definitions and to drop or rename objects using quoted,
 * escaped identifiers, while registered listeners can veto or observe disconnection.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.core.facets.Facet;
import com.altevio.core.facets.FacetSet;
import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.DBSecurityException;
import com.altevio.psql.utilities.core.DependancyException;
import com.altevio.psql.utilities.core.IDataType;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IDatabaseListener;
import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.psql.utilities.core.IGroup;
import com.altevio.psql.utilities.core.IGroupSet;
import com.altevio.psql.utilities.core.ILoginHandler;
import com.altevio.psql.utilities.core.IPrimaryKey;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IStoredProcedure;
import com.altevio.psql.utilities.core.IStoredProcedureSet;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.core.ITableSet;
import com.altevio.psql.utilities.core.ITrigger;
import com.altevio.psql.utilities.core.ITriggerSet;
import com.altevio.psql.utilities.core.IUser;
import com.altevio.psql.utilities.core.IUserDefinedFunction;
import com.altevio.psql.utilities.core.IUserDefinedFunctionSet;
import com.altevio.psql.utilities.core.IUserSet;
import com.altevio.psql.utilities.core.IView;
import com.altevio.psql.utilities.core.IViewSet;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.Messages;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.dbaccess.IDatabaseAccess;
import com.altevio.psql.utilities.core.dbaccess.jdbc.JDBCAccess;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

/**
 * Serves both as the facet for one database and as the authenticator that login() and connect()
 * pass to the login handler, so the handler can call authenticate() on this object.
 */
class Database extends FacetSet implements com.altevio.psql.utilities.core.IDatabase, com.altevio.psql.utilities.core.IAuthenticator {

  /**
   * The connection wrapper. It holds the current user name and password, so getUserName(),
   * setCredentials() and authenticate() all read or write the credentials here rather than in
   * fields of this class.
   */
  protected IDatabaseAccess databaseInterface;
  /**
   * Built lazily by getTypeMap() and keyed by lowercase type name. connect() sets it back to null
   * whenever it opens a new connection, so types are reloaded for that connection.
   */
  protected HashMap typeMap;
  /**
   * Default values for a data type's creation parameters, refilled by connect() on each new
   * connection and read by loadDataTypes() when it marks parameters as required.
   */
  protected HashMap defaultTypeInfo;
  /**
   * A HashSet, so registering the same listener twice still leaves a single entry.
   */
  private HashSet listeners = new HashSet();
  /**
   * Set by connect() according to which login attempt succeeded, and by setSecurity().
   */
  protected boolean isSecurityEnabled;
  protected IServer serverModel;
  boolean showSystemTables;
  /**
   * True only while close() runs. It turns connect() into a no-op, so listeners notified during
   * the disconnect cannot reopen the connection.
   */
  boolean isDisconnecting;

  /**
   * Fixed container whose only reported child name is "systemtables", which newNode maps to a
   * SystemTableSet.
   */
  class SystemSet extends DatabaseFacetSet implements com.altevio.psql.utilities.core.IDatabaseMember{
    SystemSet(){
      super("system");
    }
    protected Facet newNode(String childName) {
      if(childName.equals("systemtables"))return new SystemTableSet();
      return null;
    }
    protected String[] getChildren() throws DBException{
      return new String[]{"systemtables"};
    }
  }

  /**
   * Leaf node for one trigger. asString() fetches the definition text from the database on every
   * call instead of caching it. delete() drops the trigger in the database before removing the
   * node, so a DROP that throws leaves the node in place.
   */
  class Trigger extends DatabaseFacet implements com.altevio.psql.utilities.core.ITrigger{
    Trigger(String name){
      super(name);
    }
    public String asString() throws DBException, LoginException, NotFoundException{
      return Database.this.getTrigger(getName());
    }
    public void delete() throws CoreException{
      Database.this.dropTrigger(getName());
      super.delete();
    }
    /**
     * Issues ALTER TRIGGER RENAME with both names double-quoted and any embedded double quote
     * doubled, then renames the node. For example, a"b is sent as "a""b". If the SQL throws, the
     * node keeps its old name.
     */
    public void rename(String newName) throws CoreException{
      Database.this.databaseInterface.executeSQLCommand("ALTER TRIGGER RENAME \""+escapeIdentifier(this.name)+"\" TO \""+escapeIdentifier(newName)+"\"");
      super.rename(newName);
    }
  }
  /**
   * Same pattern as Trigger, applied to views: the definition is read through getView, deletion
   * goes through dropView, and the rename uses ALTER VIEW RENAME.
   */
  class View extends DatabaseFacet implements com.altevio.psql.utilities.core.IView{
    View(String name){
      super(name);
    }
    public String asString() throws DBException, LoginException, NotFoundException{
      return Database.this.getView(getName());
    }
    public void delete() throws CoreException{
      Database.this.dropView(getName());
      super.delete();
    }
    public void rename(String newName) throws CoreException{
      Database.this.databaseInterface.executeSQLCommand("ALTER VIEW RENAME \""+escapeIdentifier(this.name)+"\" TO \""+escapeIdentifier(newName)+"\"");
      super.rename(newName);
    }
  }
  /**
   * Same pattern as Trigger, applied to stored procedures: the text comes from getProcedure,
   * deletion goes through dropProcedure, and the rename uses ALTER PROCEDURE RENAME.
   */
  class StoredProcedure extends DatabaseFacet implements com.altevio.psql.utilities.core.IStoredProcedure{
    StoredProcedure(String name){
      super(name);
    }
    public String asString() throws DBException, LoginException, NotFoundException{
      return Database.this.getProcedure(getName());
    }
    public void delete() throws CoreException{
      Database.this.dropProcedure(getName());
      super.delete();
    }
    public void rename(String newName) throws CoreException{
      Database.this.databaseInterface.executeSQLCommand("ALTER PROCEDURE RENAME \""+escapeIdentifier(this.name)+"\" TO \""+escapeIdentifier(newName)+"\"");
      super.rename(newName);
    }
  }
  /**
   * Same pattern as Trigger, applied to user-defined functions: the text comes from getFunction,
   * deletion goes through dropFunction, and the rename uses ALTER FUNCTION RENAME.
   */
  class UserDefinedFunction extends DatabaseFacet implements com.altevio.psql.utilities.core.IUserDefinedFunction{
    UserDefinedFunction(String name){
      super(name);
    }
    public String asString() throws DBException, LoginException, NotFoundException{
      return Database.this.getFunction(getName());
    }
    public void delete() throws CoreException{
      Database.this.dropFunction(getName());
      super.delete();
    }
    public void rename(String newName) throws CoreException{
      Database.this.databaseInterface.executeSQLCommand("ALTER FUNCTION RENAME \""+escapeIdentifier(this.name)+"\" TO \""+escapeIdentifier(newName)+"\"");
      super.rename(newName);
    }
  }
  /**
   * Unlike the other child sets, this one extends FacetSet directly. It builds Table nodes from a
   * result set of type "TABLE", taking each name from the third column, trimmed.
   */
  class TableSet extends FacetSet implements com.altevio.psql.utilities.core.ITableSet{
    TableSet() {
      super("tables");
    }
    /**
     * Returns null both when the name is unknown and when the item found is not an ITable.
     */
    public com.altevio.psql.utilities.core.ITable getTable(String name) throws CoreException{
      IFacet result = getItem(name);
      if(result instanceof com.altevio.psql.utilities.core.ITable)return (ITable) result;
      return null;
    }
    /**
     * Reports the set as non-empty without querying the database.
     */
    public boolean isEmpty() {
      return false;
    }
    /**
     * Connects, then inserts one Table per row. The result set is closed in finally even if a
     * Table constructor throws. Any exception, checked or not, is rethrown wrapped in
     * RuntimeException because the method declares none.
     */
    protected void loadChildren() {
      try{
        Database.this.connect();
        ResultSet rs = Database.this.databaseInterface.getTablesResultSet(new String[]{"TABLE"});
        try{
          while (rs.next()) {
            Table table = new Table(rs.getString(3).trim(), Database.this);
            insert(table);
          }
        }finally{
          rs.close();
        }
      }catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    /**
     * Reconciles the set with the database. Unknown names get new Table nodes, existing nodes have
     * clearState() called so their cached detail is dropped, and the lowercase names of all
     * reported tables are handed to keepValidFacets().
     */
    protected void refreshChildren() throws CoreException{
      try{
        Database.this.connect();
        String childName;
        Table newTable;
        HashSet validChildNames = new HashSet();
        ResultSet rs = Database.this.databaseInterface.getTablesResultSet(new String[]{"TABLE"});
        try{
          while (rs.next()) {
            childName = rs.getString(3).trim();
            IFacet oldChild = getItem(childName);
            if(oldChild==null){
              // A NullPointerException while building or inserting one new table is swallowed, so
              // a single bad row does not abort the refresh.
              try{
                newTable = new Table(childName, Database.this);
                insert(newTable);
              }catch(NullPointerException npe){
              }
            }else{
              ((IDatabaseMember) oldChild).clearState();
            }
            validChildNames.add(childName.toLowerCase());
          }
          keepValidFacets(validChildNames);
        }finally{
          rs.close();
        }
      }catch (Exception e) {
        throw new RuntimeException(e);
      }

    }
    public void delete() throws CoreException {
      super.delete(false);
    }
    public IServer getServer() {
      return Database.this.serverModel;
    }
    public IDatabase getDatabase() {
      return Database.this;
    }
    public void clearState() {
    }
    /**
     * Trims the name and throws CollisionException if a child already has it; otherwise it
     * connects and returns a new Table model. No SQL runs here and the model is not inserted into
     * this set. For example, " orders " becomes "orders".
     */
    public ITable create(String newName) throws CoreException {
      newName = newName.trim();
      if(getItem(newName)!=null)throw new CollisionException("Table "+newName+" already exists");
      else Database.this.connect();
      return new Table(newName, Database.this);
    }
  }
  /**
   * Lists names of type "SYSTEM TABLE" through getSystemTableNames(). Each node is built by
   * preLoadSystemTable(), which connects and creates a SystemTable without loading its columns.
   */
  class SystemTableSet extends DatabaseFacetSet implements com.altevio.psql.utilities.core.ISystemTableSet{
    SystemTableSet(){
      super("systemtables");
    }
    protected SystemTableSet(String name){
      super(name);
    }
    /**
     * Returns null unless the item exists and is an ISystemTable, so an ordinary table that
     * somehow sits in this set is not returned.
     */
    public com.altevio.psql.utilities.core.ITable getTable(String name) throws CoreException{
      IFacet result = getItem(name);
      if(result instanceof com.altevio.psql.utilities.core.ISystemTable)return (ITable) result;
      return null;
    }
    protected Facet newNode(String child) throws CoreException{
      return Database.this.preLoadSystemTable(child);
    }
    protected String[] getChildren() throws DBException{
      return Database.this.getSystemTableNames();
    }
  }
  /**
   * Each remaining set follows the DatabaseFacetSet pattern: getChildren() asks the enclosing
   * Database for names and newNode() wraps each name in the matching leaf type. The typed getter
   * returns null for unknown names and for items of another type.
   */
  class ViewSet extends DatabaseFacetSet implements com.altevio.psql.utilities.core.IViewSet{
    ViewSet(){
      super("views");
    }
    public IView getView(String name) throws CoreException{
      IFacet result = getItem(name);
      if(result instanceof IView)return (IView) result;
      return null;
    }
    protected Facet newNode(String child){
      return new View(child);
    }
    protected String[] getChildren() throws DBException{
      return Database.this.getAllViews();
    }
  }
  class TriggerSet extends DatabaseFacetSet implements com.altevio.psql.utilities.core.ITriggerSet{
    TriggerSet(){
      super("triggers");
    }
    public ITrigger getTrigger(String name) throws CoreException{
      IFacet result = getItem(name);
      if(result instanceof ITrigger)return (ITrigger) result;
      return null;
    }
    protected Facet newNode(String child){
      return new Trigger(child);
    }
    protected String[] getChildren() throws DBException{
      return Database.this.getAllTriggers();
    }
  }

  class StoredProcedureSet extends DatabaseFacetSet implements com.altevio.psql.utilities.core.IStoredProcedureSet{
    StoredProcedureSet(){
      super("storedprocedures");
    }
    public IStoredProcedure getStoredProcedure(String name) throws CoreException{
      IFacet result = getItem(name);
      if(result instanceof IStoredProcedure)return (IStoredProcedure) result;
      return null;
    }
    protected Facet newNode(String child){
      return new StoredProcedure(child);
    }
    protected String[] getChildren() throws DBException{
      return Database.this.getAllProcedures();
    }
  }
  class UserSet extends DatabaseFacetSet implements com.altevio.psql.utilities.core.IUserSet{
    UserSet(){
      super("users");
    }
    /**
     * Trims every argument while keeping nulls. It rejects a name already used by a user or by a
     * group; the group check reads the "groups" child. Then it builds GRANT LOGIN with single
     * quotes doubled, runs it as DDL, loads the new user's security info and inserts the node.
     */
    public IUser create(String userName, String password, String groupName) throws CoreException {
      userName = userName!=null?userName.trim():null;
      password = password!=null?password.trim():null;
      groupName = groupName!=null?groupName.trim():null;
      if(getItem(userName)!=null)throw new CollisionException("User "+userName+" already exists");
      else if(((IGroupSet) Database.this.getItem("groups")).getItem(userName)!=null)
        throw new CollisionException("The name "+userName+" is assigned to a group.");
      // Builds, for example, GRANT LOGIN TO 'bob':'pw' IN GROUP 'staff'; the IN GROUP clause is
      // added only for a non-null, non-empty group. A name o'neil is written as 'o''neil'.
      StringBuffer statement = new StringBuffer("GRANT LOGIN TO '");
      statement.append(escapeLiteral(userName));
      statement.append("':'");
      statement.append(escapeLiteral(password));
      statement.append("'");
      if(groupName!=null&&!groupName.equals("")){
        statement.append(" IN GROUP '");
        statement.append(escapeLiteral(groupName));
        statement.append("'");
      }
      statement.append(";");
      Database.this.databaseInterface.executeDDLCommands(statement.toString());
      UserSecurityModel newUser = new UserSecurityModel(Database.this, userName);
      newUser.load();
      insert(newUser);
      return newUser;
    }
    /**
     * Delegates with a null group, so the generated statement has no IN GROUP clause.
     */
    public IUser create(String userName, String password) throws CoreException {
      return create(userName, password, null);
    }
    public IUser getUser(String userName) throws CoreException{
      IFacet result = getItem(userName);
      if(result instanceof IUser)return (IUser) result;
      return null;
    }
    protected Facet newNode(String child) throws CoreException{
      return new UserSecurityModel(Database.this, child);
    }
    protected String[] getChildren() throws DBException{
      return Database.this.getAllUsers();
    }
  }
  class GroupSet extends DatabaseFacetSet implements com.altevio.psql.utilities.core.IGroupSet{
    GroupSet(){
      super("groups");
    }
    /**
     * Trims the name, rejects a name already in this group set, runs CREATE GROUP with the
     * identifier double-quoted, then loads the new group's security info and inserts it.
     */
    public IGroup create(String groupName) throws CoreException {
      groupName = groupName.trim();
      if(getItem(groupName)!=null)throw new CollisionException("User or group "+groupName+" already exists");
      Database.this.databaseInterface.executeDDLCommands("CREATE GROUP \""+escapeIdentifier(groupName)+"\";");
      GroupSecurityModel newGroup = new GroupSecurityModel(Database.this, groupName);
      newGroup.load();
      insert(newGroup);
      return newGroup;
    }
    public String[] getUsers() throws DBException{
      return Database.this.getUsersByGroup(getName());
    }
    protected Facet newNode(String child) throws CoreException{
      return new GroupSecurityModel(Database.this, child);
    }
    protected String[] getChildren() throws DBException{
      return Database.this.getAllGroups();
    }
  }
  class UdfSet extends DatabaseFacetSet implements com.altevio.psql.utilities.core.IUserDefinedFunctionSet{
    UdfSet(){
      super("functions");
    }
    public IUserDefinedFunction getUserDefinedFunction(String name) throws CoreException{
      IFacet result = getItem(name);
      if(result instanceof IUserDefinedFunction)return (IUserDefinedFunction) result;
      return null;
    }
    protected Facet newNode(String child){
      return new UserDefinedFunction(child);
    }
    protected String[] getChildren() throws DBException{
      return Database.this.getAllFunctions();
    }
  }
  /**
   * serverModel must be assigned before JDBCAccess is built, because getEncoding() and
   * useSharedMemory() both reach the server through getServer(). Credentials are only stored here;
   * no connection is opened.
   */
  Database(Server parent, String name, String userName, String password) throws DBException {
    super(name);
    this.serverModel = parent;
    this.databaseInterface = new JDBCAccess(serverModel.getName(), name, getEncoding(), useSharedMemory());
    setCredentials(userName, password);
    showSystemTables=false;
  }
  /**
   * True only for a local server on an operating system whose os.name contains "Window", as
   * "Windows" does. A remote server or a missing property gives false.
   */
  boolean useSharedMemory(){
    if(!getServer().isLocal())return false;
    String osName = System.getProperty("os.name");
    return osName!=null&&osName.indexOf("Window")!=-1;
  }
  /**
   * Same as the Server constructor, except the server comes from the database set that owns this
   * database.
   */
  Database(Server.DatabaseSet parent, String name, String userName, String password) throws DBException {
    super(name);
    this.serverModel = parent.getServer();
    this.databaseInterface = new JDBCAccess(serverModel.getName(), name, getEncoding(), useSharedMemory());
    setCredentials(userName, password);
    showSystemTables=false;
  }
  /**
   * Delegates with null credentials; connect() later tries Master with an empty password before it
   * uses these.
   */
  Database(Server parent, String name) throws DBException {
    this(parent, name, null, null);
  }
  /**
   * Doubles single quotes for use inside a '...' literal, so it's becomes it''s. A null argument
   * gives null.
   */
  private static String escapeLiteral(String value){
    return value==null?null:value.replaceAll("'", "''");
  }
  /**
   * Doubles double quotes for use inside a "..." identifier, so a"b becomes a""b. A null argument
   * gives null.
   */
  private static String escapeIdentifier(String value){
    return value==null?null:value.replaceAll("\"", "\"\"");
  }
  /**
   * A DBException cause is checked first, so a DBException that wraps another DBException yields
   * the inner one. Otherwise the exception itself is returned if it is a DBException, or it is
   * wrapped in a new one.
   */
  private static DBException asDBException(CoreException ce){
    Throwable cause = ce.getCause();
    if(cause instanceof DBException)return (DBException) cause;
    if(ce instanceof DBException)return (DBException) ce;
    return new DBException(ce);
  }
  public ITableSet getTables(){
    return (ITableSet) getItem("tables");
  }
  /**
   * Only a login named Master, in any letter case, may see groups; any other user gets a
   * DBException carrying the localized message. getUsers() applies the same check.
   */
  public IGroupSet getGroups() throws DBException{
    if(!getUserName().equalsIgnoreCase("Master"))throw new DBException(Messages.ERR_ONLY_MASTER_MANAGES_USERS_AND_GROUPS.get());
    return (IGroupSet) getItem("groups");
  }
  public IUserSet getUsers() throws DBException{
    if(!getUserName().equalsIgnoreCase("Master"))throw new DBException(Messages.ERR_ONLY_MASTER_MANAGES_USERS_AND_GROUPS.get());
    return (IUserSet) getItem("users");
  }
  public IUserDefinedFunctionSet getFunctions(){
    return (IUserDefinedFunctionSet) getItem("functions");
  }
  public IStoredProcedureSet getStoredProcedures(){
    return (IStoredProcedureSet) getItem("storedprocedures");
  }
  public IViewSet getViews(){
    return (IViewSet) getItem("views");
  }
  public ITriggerSet getTriggers(){
    return (ITriggerSet) getItem("triggers");
  }
  /**
   * Connects first. Enabling passes the install key on every call but adds the users and groups
   * children only when the flag was off, so repeating the call does not duplicate them. Disabling
   * deletes those children if present and wraps any CoreException in a DBException.
   */
  public void setSecurity(String installkey, boolean enabled) throws DBException, LoginException {
    connect();
    if(enabled){
      databaseInterface.setSecurity(installkey);
      if(!isSecurityEnabled){
        insert(new UserSet());
        insert(new GroupSet());
        isSecurityEnabled=true;
      }
    }else{
      databaseInterface.disableSecurity();
      isSecurityEnabled=false;
      try{
        IFacet murder = getItem("users");
        if(murder!=null)murder.delete();
        murder = getItem("groups");
        if(murder!=null)murder.delete();
      }catch(CoreException ce){
        throw new DBException(ce);
      }
    }
  }
  /**
   * The filter strings are table-type names passed through to the connection; getAllTableNames()
   * combines user and system tables.
   */
  String[] getTableNames() throws DBException, LoginException {
    return getTableNames(new String[]{"TABLE"});
  }
  String[] getSystemTableNames() throws DBException, LoginException {
    return getTableNames(new String[]{"SYSTEM TABLE"});
  }
  String[] getAllTableNames() throws DBException, LoginException {
    return getTableNames(new String[]{"TABLE","SYSTEM TABLE"});
  }
  String[] getTableNames(String[] filter) throws DBException, LoginException {
    connect();
    return databaseInterface.getAllTableNames(filter);
  }
  /**
   * Keeps the first entry, the name, of each column row; a table with no columns gives an empty
   * array.
   */
  public String[] getAllColumnNames(String tableName) throws NotFoundException, DBException, LoginException {
    connect();
    String[][] columns = databaseInterface.getColumns(tableName);
    String[] result = new String[columns.length];
    for(int i=0; i<result.length; i++)result[i] = columns[i][0];
    return result;
  }
  public ITable createTable(String tableName) throws DBException, LoginException {
    try{
      return getTables().create(tableName);
    }catch(CoreException ce){
      // A wrapped DBException is rethrown; otherwise the exception itself is used or wrapped.
      throw asDBException(ce);
    }
  }
  /**
   * Fills a Table model in this order: an existence check, columns, primary key, foreign keys,
   * indexes, and finally setInitialState(). The check compares lowercase names across user and
   * system tables, so "Orders" finds "ORDERS"; when nothing matches it throws NotFoundException
   * before reading any column.
   */
  void loadTable(Table model) throws NotFoundException, DBException, LoginException{
    String tableName = model.getName();
    connect();
    String[] allTableNames = getAllTableNames();
    boolean foundTable = false;
    for(int i=0; i<allTableNames.length; i++){
      if(tableName.toLowerCase().equals(allTableNames[i].toLowerCase())){
        foundTable = true;
        break;
      }
    }
    if(!foundTable)throw new NotFoundException("Table "+tableName+" does not exist");
    // Column rows are positional: 0 name, 1 type, 2 size, 3 scale, 4 nullable ("1"), 5 case
    // insensitive ("1"), 6 default, 7 collation.
    String[][] columns = databaseInterface.getColumns(tableName);
    for(int i=0; i<columns.length; i++){
      ITableModel.Column column = model.createColumn();
      try{
        // A CollisionException while naming the column is ignored, and the column is still filled
        // with its type and attributes.
        column.setName(columns[i][0]);
      }catch(CollisionException ce){
      }
      ITableModel.Column.Type type = column.setType(columns[i][1]);
      // A non-empty size goes into the type's precision attribute; if the type has none, it goes
      // into length; if it has neither, the size is dropped. For example, "10" on a decimal type
      // becomes its precision.
      if(!columns[i][2].equals("")){
        try{
          ITableModel.Column.Type.Attribute attribute = (ITableModel.Column.Type.Attribute) type.getAttribute("precision");
          attribute.setValue(columns[i][2]);
        } catch (NotFoundException nfe) {
          try{
            ITableModel.Column.Type.Attribute attribute = (ITableModel.Column.Type.Attribute) type.getAttribute("length");
            attribute.setValue(columns[i][2]);
          } catch (NotFoundException nfe2) {
          }
        }
      }
      // Scale is set only when the entry is non-null and the type has a scale attribute.
      if(columns[i][3]!=null) {
        try {
          ITableModel.Column.Type.Attribute attribute = (ITableModel.Column.Type.Attribute) type.getAttribute("scale");
          attribute.setValue(columns[i][3]);
        } catch (NotFoundException nfe) {
        }
      }
      // A default is skipped when it is null, empty or the text NULL. A value starting with a
      // single quote loses its first and last characters, so 'abc' is stored as abc.
      if(columns[i][6]!=null&&!columns[i][6].equals("")&&!columns[i][6].equals("NULL")){
        String defValue = columns[i][6];
        if(defValue.startsWith("'")){
          defValue = defValue.substring(1, defValue.length()-1);
        }
        column.setDefaultValue(defValue);
      }
      // "1" sets NULLABLE to "true"; any other non-empty value sets it to "false".
      if(!columns[i][4].equals("")) {
        try {
          ITableModel.Column.Type.Attribute attribute = (ITableModel.Column.Type.Attribute) type.getAttribute("NULLABLE");
          attribute.setValue(columns[i][4].equals("1")?"true":"false");
        } catch (NotFoundException nfe) {
        }
      }
      // The row reports case insensitivity, so the value is inverted: "1" sets CASE_SENSITIVE to
      // "false", and any other non-empty value sets it to "true".
      if(!columns[i][5].equals("")) {
        try {
          ITableModel.Column.Type.Attribute attribute = (ITableModel.Column.Type.Attribute) type.getAttribute("CASE_SENSITIVE");
          attribute.setValue(columns[i][5].equals("1")?"false":"true");
        } catch (NotFoundException nfe) {
        }
      }
      if(!columns[i][7].equals("")){
        column.setCollation(columns[i][7]);
      }
    }
    // Declared outside the loops; each row assigns them before use, and idx carries the index
    // found or created for the current row into the unique and descending steps.
    ForeignKeyModel fk = null;
    IndexModel idx = null;
    try{
      // A table without primary key rows raises NotFoundException, which leaves the model without
      // a primary key.
      model.setPrimaryKey(getPrimaryKey(tableName).getColumnNames());
    }catch(NotFoundException nfe){
    }
    // Foreign key rows are read as 0 key name, 1 target table, 2 column, 3 update rule and 4
    // delete rule, with the rules compared against DatabaseMetaData constants rendered as strings.
    // The first row of a key creates it; later rows with the same name only add a column segment.
    String[][] keys = databaseInterface.getForeignKeys(tableName);
    for(int i=0; i<keys.length; i++){
      try{
        String fkName = keys[i][0];
        try{
          fk = model.getForeignKey(fkName);
        }catch(NotFoundException nfe1){
          //new foreign key
          fk = model.createForeignKey(fkName);
          fk.initializeTargetTableName(keys[i][1]);
          // Only restrict is recorded for updates. For deletes, restrict takes precedence, cascade
          // is checked next, and any other rule sets neither flag.
          if(keys[i][3].equals(String.valueOf(DatabaseMetaData.importedKeyRestrict)))
            fk.setUpdateRestrict(true);
          if(keys[i][4].equals(String.valueOf(DatabaseMetaData.importedKeyRestrict)))
            fk.setDeleteRestrict(true);
          else if(keys[i][4].equals(String.valueOf(DatabaseMetaData.importedKeyCascade)))
            fk.setDeleteCascade(true);
        }
        // Adding the same column to a key twice raises CollisionException, which the catch below
        // skips.
        IndexColumnModel newFKSegment = (IndexColumnModel) fk.addSegment(keys[i][2]);
      } catch(CollisionException ce) {
      }
    }
    // Index rows: 0 index name, 1 column, 2 duplicates allowed ("0" marks the index unique), 3
    // updatable ("1" marks it modifiable), 4 sort order ("D" for descending), 5 partial ("1").
    String[][] indicies = databaseInterface.getIndicies(tableName);
    for(int i=0; i<indicies.length; i++){
      try{
        String idxName = indicies[i][0];
        IndexColumnModel newIdxSegmentModel = null;
        // If a foreign key already has this index name, getForeignKey succeeds and the catch never
        // runs, so the whole index row is skipped.
        try{
          //If a previous foreign key has this name, then don't create a duplicate index with the same name
          model.getForeignKey(idxName);
        }catch(NotFoundException nfe){
          try{
            // An existing index gains another column segment. A new index is created with its
            // first column at position 0, and modifiability and partial status are taken only from
            // that first row.
            idx = model.getIndex(idxName);
            newIdxSegmentModel = (IndexColumnModel) idx.addSegment(indicies[i][1]);
          }catch(NotFoundException nfe11){
            //new index
            idx = model.createIndex();
            idx.setName(idxName);
            idx.updateSegment(indicies[i][1], 0);
            newIdxSegmentModel = idx.getSegments()[0];
            idx.setIsModifyable(indicies[i][3].equals("1"));
            idx.setIsPartial(indicies[i][5].equals("1"));
          }
          // Uniqueness and descending order are applied for every row. Descending applies to the
          // segment just added, so one index can mix ascending and descending columns.
          if(indicies[i][2].equals("0"))idx.setIsUnique(true);
          if(indicies[i][4].equals("D"))newIdxSegmentModel.setIsDescending(true);
        }
      } catch(CollisionException ce) {
      }
    }
    // Called after every loaded part is in the model.
    model.setInitialState();
  }
  /**
   * Trims, connects and returns a Table model without loading its columns.
   */
  private Table preLoadTable(String tableName) throws NotFoundException, DBException, LoginException{
    tableName = tableName.trim();
    connect();
    return new Table(tableName,this);
  }
  private Table preLoadSystemTable(String tableName) throws NotFoundException, DBException, LoginException{
    tableName = tableName.trim();
    connect();
    return new SystemTable(tableName,this);
  }
  public String getDatabaseName() throws DBException{
    return databaseInterface.getDatabaseName();
  }
  /**
   * The map is keyed by lowercase names and the lookup uses typeId as given, so a type stored as
   * "integer" is found by "integer" but not by "INTEGER".
   */
  public IDataType getDataType(String typeId) throws NotFoundException, DBException, LoginException{
    connect();
    IDataType dataType = (IDataType) getTypeMap().get(typeId);
    if(dataType==null) throw new NotFoundException("Data type "+typeId+" does not exist");
    return dataType;
  }
  public IDataType[] getAllDataTypes() throws DBException, LoginException{
    connect();
    // Sizes the array to the map and fills it from the map's values, so the order follows HashMap
    // iteration.
    IDataType[] types = new IDataType[getTypeMap().size()];
    return(IDataType[]) getTypeMap().values().toArray(types);
  }
  /**
   * Key rows are read as 0 key name, 1 table, 2 column and grouped under "table:keyname". For
   * example, rows (pk1, T, a) and (pk1, T, b) become one key on T with segments a then b. The
   * returned order follows HashMap iteration.
   */
  public IPrimaryKey[] getAllPrimaryKeys() throws DBException, LoginException{
    connect();
    String[][] keys = databaseInterface.getAllPrimaryKeys();
    HashMap pks = new HashMap();
    for(int i=0; i<keys.length; i++){
      String keyId = keys[i][1]+":"+keys[i][0];
      PrimaryKeyModel model = (PrimaryKeyModel) pks.get(keyId);
      if(model==null){
        model = new PrimaryKeyModel(keys[i][1], keys[i][0]);
        pks.put(keyId, model);
      }
      model.addSegment(keys[i][2]);
    }
    IPrimaryKey[] result = new IPrimaryKey[pks.size()];
    pks.values().toArray(result);
    return result;
  }
  /**
   * Matches the table case-insensitively after trimming the argument and merges every matching row
   * into one model named after the first. A table with no key rows raises NotFoundException.
   */
  public IPrimaryKey getPrimaryKey(String tableName) throws NotFoundException, DBException, LoginException{
    connect();
    String[][] keys = databaseInterface.getAllPrimaryKeys();
    PrimaryKeyModel pk = null;
    for(int i=0; i<keys.length; i++){
      if(keys[i][1].toLowerCase().equals(tableName.trim().toLowerCase())){
        if(pk==null){
          pk = new PrimaryKeyModel(keys[i][1], keys[i][0]);
        }
        pk.addSegment(keys[i][2]);
      }
    }
    if(pk==null) throw new NotFoundException("Table "+tableName+" does not exist");
    return pk;
  }
  /**
   * Loads types on first use after each new connection, since connect() sets typeMap back to null.
   */
  HashMap getTypeMap() throws DBException{
    if(typeMap==null)loadDataTypes();
    return this.typeMap;
  }

	/**
	 * Type rows are read as 0 name, 1 precision, 2 nullable ("1"), 3 case sensitive, 4 auto
	 * increment, 5 minimum scale, 6 maximum scale, 7 fixed precision scale, 8 create params and 9
	 * unsigned. A scale range is recorded only when the maximum is neither "-9999" nor "0"; the
	 * minimum is added only if it is not "-9999".
	 */
	private void loadDataTypes() throws DBException {
    typeMap = new HashMap();
    String[][] rs = this.databaseInterface.getDataTypes();
    for(int j=0; j<rs.length; j++){
      DataTypeDefinition type = new DataTypeDefinition(rs[j][0]);
      if(!rs[j][1].equals(""))type.addInformationalAttribute("PRECISION", rs[j][1]);
      if(rs[j][2].equals("1")) type.addAttribute("NULLABLE", String.valueOf(true));
      if(rs[j][3].toLowerCase().equals("true")) type.addAttribute("CASE_SENSITIVE", String.valueOf(true));
      if(rs[j][4].equals("true")) type.addInformationalAttribute("AUTO_INCREMENT");
      if(!rs[j][6].equals("-9999")&&!rs[j][6].equals("0")) {
        type.addInformationalAttribute("MAXIMUM_SCALE", rs[j][6]);
        if(!rs[j][5].equals("-9999")) type.addInformationalAttribute("MINIMUM_SCALE", rs[j][5]);
      }
      if(rs[j][7].toLowerCase().equals("true")) type.addInformationalAttribute("FIXED_PREC_SCALE", rs[j][7]);
      // Create params are split on commas without trimming, and each becomes a required attribute
      // defaulted from defaultTypeInfo. For example, "precision,scale" gives precision 8 and scale
      // 2, while a name missing from the map gets a null default.
      if(rs[j][8]!=null){
        type.addInformationalAttribute("CREATE_PARAMS", rs[j][8]);
        String[] values =rs[j][8].split(",");
        for(int k=0; k<values.length; k++) type.addRequiredAttribute(values[k], (String) defaultTypeInfo.get(values[k]));
      }
      if(rs[j][9].equals("true")) type.addInformationalAttribute("UNSIGNED");
      typeMap.put(type.getName().toLowerCase(), type);
    }
  }
  public void registerDatabaseEventListener(IDatabaseListener eventReceiver){
    listeners.add(eventReceiver);
  }
  public void unRegisterDatabaseEventListener(IDatabaseListener eventReceiver){
    listeners.remove(eventReceiver);
  }
  /**
   * Only stores the credentials in the connection wrapper; nothing reconnects, so they take effect
   * at the next connect().
   */
  public void setCredentials(String userName, String password){
    databaseInterface.setUserName(userName);
    databaseInterface.setPassword(password);
  }

  /**
   * ids[0] is the user name and ids[1] the password. The connection is opened at once, and on
   * success a facet change event with code 1 is fired on this database.
   */
  public void authenticate(Object[] ids) throws DBException {
    databaseInterface.setUserName((String) ids[0]);
    databaseInterface.setPassword((String) ids[1]);
    databaseInterface.connect();
    fireFacetChangeEvent(this, 1);
  }

  public String[] getCredentialIds(){
    return null;
  }

  public String getObjectName(){
    return getName();
  }

  /**
   * With a login handler, it disconnects and asks the handler to log in. If the handler refuses,
   * it disconnects again, authenticates with empty credentials and returns false. Without a
   * handler it returns true without connecting. Any exception gives false, and disconnect() vetoes
   * are ignored here.
   */
  public boolean login(){
    try{
      ILoginHandler loginHandler = ServerManager.getManager().getLoginHandler();
      if(loginHandler!=null){
        disconnect();
        if(!loginHandler.login(this)){
          disconnect();
          authenticate(new Object[]{"", ""});
          return false;
        }
      }
      return true;
    }catch(Exception ex){
      return false;
    }
  }

  /**
   * Does nothing while close() runs or when already connected. It first tries Master with an empty
   * password, which marks security off. It then retries with the stored credentials, which marks
   * security on, and finally falls back to the login handler. A LoginException with no handler, or
   * a refusal by the handler, propagates.
   */
  public void connect() throws DBException, LoginException{
    if(!isDisconnecting()&&!databaseInterface.isConnected()){
      String initialUserName = databaseInterface.getUserName();
      String initialPassword = databaseInterface.getPassword();
      try{
        databaseInterface.setUserName("Master");
        databaseInterface.setPassword("");
        databaseInterface.connect();
        isSecurityEnabled = false;
      }catch(Exception ex){
        try{
          databaseInterface.setUserName(initialUserName);
          databaseInterface.setPassword(initialPassword);
          databaseInterface.connect();
          isSecurityEnabled = true;
        }catch (LoginException ex1){
          ILoginHandler loginHandler = ServerManager.getManager().getLoginHandler();
          if(loginHandler==null)throw ex1;
          else{
            isSecurityEnabled = true;
            if (!loginHandler.login(this))throw new LoginException();
          }
        }
      }
      // Reached after any successful path, so each new connection drops cached types and refills
      // the creation defaults: length 50, precision 8, scale 2.
      typeMap = null;
      defaultTypeInfo = new HashMap();
      defaultTypeInfo.put("length", "50");
      defaultTypeInfo.put("precision", "8");
      defaultTypeInfo.put("scale", "2");
    }
  }
  /**
   * Works in two passes: one veto from any listener stops the process before any listener is
   * notified. Only when all confirm is each listener told, and then the connection closed. A
   * DBException while closing is printed and reported as false.
   */
  public boolean disconnect(){
    Iterator listenerIt = this.listeners.iterator();
    while(listenerIt.hasNext()){
      IDatabaseListener listener = (IDatabaseListener) listenerIt.next();
      if (!listener.confirmDisconnectionEvent(this))return false;
    }
    listenerIt = this.listeners.iterator();
    while(listenerIt.hasNext()){
      IDatabaseListener listener = (IDatabaseListener) listenerIt.next();
      listener.disconnectEvent(this);
    }
    try{
      databaseInterface.disconnect();
      return true;
    }catch (DBException ex) {
      ex.printStackTrace();
      return false;
    }
  }
  public String getUserName(){
    return databaseInterface.getUserName();
  }
  public String getUserPassword(){
    return databaseInterface.getPassword();
  }
  /**
   * Each pass-through below connects on demand first. executeSQLCommands sends the script through
   * the connection's DDL path, while executeSQLTransaction uses its transaction path.
   */
  public void executeSQLTransaction(String script) throws DBException, LoginException{
    connect();
    databaseInterface.executeSQLTransaction(script);
  }
  public void executeSQLCommands(String script) throws DBException, LoginException{
    connect();
    databaseInterface.executeDDLCommands(script);
  }
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws DBException{
    connect();
    return databaseInterface.createStatement(resultSetType, resultSetConcurrency);
  }
  public java.sql.PreparedStatement createPreparedStatement(String sql, int resultSetType, int resultSetConcurrency) throws DBException{
    connect();
    return databaseInterface.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }
  public java.sql.CallableStatement createCallableStatement(String sql, int resultSetType, int resultSetConcurrency) throws DBException{
    connect();
    return databaseInterface.prepareCall(sql, resultSetType, resultSetConcurrency);
  }
  /**
   * Reports false instead of throwing when connect() fails with a DBException.
   */
  public boolean hasValidIndexes(String tableName){
    try{
      connect();
    }catch(DBException e){
      return false;
    }
    return databaseInterface.hasValidIndex(tableName);
  }
  public Statement executeSQLCommand(String command) throws DBException, LoginException{
    connect();
    return databaseInterface.executeSQLCommand(command);
  }
  public Statement executeSQLCommand(String command, int type, int concurrency) throws DBException, LoginException {
    connect();
    return databaseInterface.executeSQLCommand(command, type, concurrency);
  }
  /**
   * User rows are read as 1 name and 2 group flag. A row counts as a group only when the flag
   * equals "true"; a null flag counts as a user, because equals is called on the constant.
   */
  String[] getAllGroups() throws DBException, DBSecurityException, LoginException {
    connect();
    String[][] userTable = databaseInterface.getAllUsers();
    ArrayList existingGroupNames = new ArrayList();
    for(int i=0; i<userTable.length; i++)if(String.valueOf(true).equals(userTable[i][2]))existingGroupNames.add(userTable[i][1]);
    String[] names = new String[existingGroupNames.size()];
    existingGroupNames.toArray(names);
    return names;
  }
  /**
   * Checks for Master before getGroups() repeats the check. A CollisionException is rethrown
   * unchanged, while other CoreExceptions are converted through asDBException.
   */
  public IGroup createGroup(String groupName) throws CollisionException, DBException, DBSecurityException, LoginException {
    if(!getUserName().equalsIgnoreCase("Master"))throw new DBException(Messages.ERR_ONLY_MASTER_MANAGES_USERS_AND_GROUPS.get());
    try{
      return getGroups().create(groupName);
    }catch(CollisionException ce){
      throw ce;
    }catch(CoreException ce){
      throw asDBException(ce);
    }
  }
  /**
   * Matches the name case-insensitively after trimming and acts on the first match only. A
   * matching user raises CollisionException, a matching group is dropped with DROP GROUP, and no
   * match raises NotFoundException.
   */
  void deleteGroup(String groupName) throws NotFoundException, DBException, DBSecurityException, LoginException, CollisionException, com.altevio.psql.utilities.core.DependancyException {
    connect();
    String[][] userTable = databaseInterface.getAllUsers();
    groupName = groupName.trim();
    for(int i=0; i<userTable.length; i++){
      String name = userTable[i][1].toLowerCase();
      if(groupName.toLowerCase().equals(name)){
        if(!String.valueOf(true).equals(userTable[i][2]))throw new CollisionException("A user exists with the name "+groupName);
        databaseInterface.executeDDLCommands("DROP GROUP \""+escapeIdentifier(groupName)+"\";");
        return;
      }
    }
    throw new NotFoundException(groupName+" does not exist");
  }
  String[] getAllUsers() throws DBException, DBSecurityException, LoginException {
    connect();
    String[][] userTable = databaseInterface.getAllUsers();
    ArrayList existingUserNames = new ArrayList();
    for(int i=0; i<userTable.length; i++)if(!String.valueOf(true).equals(userTable[i][2]))existingUserNames.add(userTable[i][1]);
    String[] names = new String[existingUserNames.size()];
    existingUserNames.toArray(names);
    return names;
  }
  /**
   * For a user, it first asks which group contains it. A group member records only that
   * membership, while groups and ungrouped users load their privilege rows. A duplicate privilege
   * raises CollisionException, which is ignored.
   */
  void loadSecurityInfo(BaseSecurityModel model) throws NotFoundException, DBException, DBSecurityException, LoginException {
	  connect();
	  String groupName = null;
	  if(model instanceof UserSecurityModel)groupName = databaseInterface.getGroupContainingUser(model.getName());
	  if(groupName==null){
      String[][] rights = databaseInterface.getUserPrivileges(model.getName(), databaseInterface.getMetadata());
      for(int i=0; i<rights.length; i++){
        try{
          model.addPrivileges(rights[i][0], rights[i][1], rights[i][2]);
        }catch(CollisionException ignored){
        }
      }
    }else{// This is a member of a group
      ((UserSecurityModel) model).setGroupMembership(groupName);
    }
  }
  /**
   * Checks for Master, then delegates with a null group. A NotFoundException from the
   * three-argument form becomes a null result.
   */
  public IUser createUser(String userId, String password) throws CollisionException, DBException, DBSecurityException, LoginException {
    if(!getUserName().equalsIgnoreCase("Master"))throw new DBException(Messages.ERR_ONLY_MASTER_MANAGES_USERS_AND_GROUPS.get());
    try{
      return createUser(userId, password, null);
    }catch(NotFoundException ex){
      return null;
    }
  }
  /**
   * Reads the "users" child directly rather than through getUsers(), so this method performs no
   * Master check of its own.
   */
  public IUser createUser(String userName, String password, String groupName) throws CollisionException, DBException, DBSecurityException, LoginException, NotFoundException {
    try{
      return ((IUserSet) getItem("users")).create(userName,password, groupName);
    }catch(CollisionException ce){
      throw ce;
    }catch(CoreException ce){
      throw asDBException(ce);
    }
  }

  /**
   * Mirrors deleteGroup: a matching group raises CollisionException, and a matching user gets
   * REVOKE LOGIN.
   */
  void deleteUser(String userName) throws NotFoundException, DBException, DBSecurityException, LoginException, CollisionException{
    String[][] userTable = databaseInterface.getAllUsers();
    userName = userName.trim();
    for(int i=0; i<userTable.length; i++){
      String name = userTable[i][1].toLowerCase();
      if(userName.toLowerCase().equals(name)){
        if(String.valueOf(true).equals(userTable[i][2]))throw new CollisionException("A group exists with the name "+userName);
        databaseInterface.executeDDLCommands("REVOKE LOGIN FROM \""+escapeIdentifier(userName)+"\";");
        return;
      }
    }
    throw new NotFoundException(userName+" does not exist");
  }
  public String[][] getConstraints() throws DBException, LoginException{
    connect();
    return databaseInterface.getConstraints();
  }
  /**
   * Connects first so the flag reflects the login path connect() took for the current connection.
   */
  public boolean isSecurityEnabled() throws DBException {
    connect();
    return isSecurityEnabled;
  }
  /**
   * Base for sets built from name lists. Subclasses supply getChildren() for the names and
   * newNode() to wrap each name. loadChildren inserts one node per trimmed name and ignores a
   * NullPointerException for a single child, so the rest still load. Any other failure is rethrown
   * as RuntimeException.
   */
  abstract class DatabaseFacetSet extends FacetSet{
    protected boolean empty;
    DatabaseFacetSet(String name){
      super(name);
      this.empty = false;
    }
    public void delete() throws CoreException {
      super.delete(false);
    }
    protected abstract String[] getChildren() throws DBException;
    protected abstract Facet newNode(String child) throws CoreException;

    protected void loadChildren() {
      try{
        String[] names = getChildren();
        for(int i=0; i<names.length; i++){
          try{
            insert(newNode(names[i].trim()));
          }catch(NullPointerException ignored){
          }
        }
      }catch(Exception e){
        throw new RuntimeException(e);
      }
    }
    protected void refreshChildren() throws CoreException {
      try{
        String[] names = getChildren();
        HashSet validChildNames = new HashSet();
        for(int i=0; i<names.length; i++){
          // Names are trimmed in place before the lookup, so " v1 " matches an existing "v1". Each
          // name is recorded in lowercase for keepValidFacets, and existing nodes get
          // clearState().
          names[i] = names[i].trim();
          IFacet oldChild = getItem(names[i]);
          if(oldChild==null){
            try{
              insert(newNode(names[i]));
            }catch(NullPointerException npe){
            }
          }else{
            ((IDatabaseMember) oldChild).clearState();
          }
          validChildNames.add(names[i].toLowerCase());
        }
        keepValidFacets(validChildNames);
      }catch(Exception e){
        throw new RuntimeException(e);
      }
    }
    public boolean isEmpty() {
      return this.empty;
    }
    public IServer getServer() {
      return Database.this.serverModel;
    }
    public IDatabase getDatabase() {
      return Database.this;
    }
    public void clearState() {
    }
  }
  String[] getAllViews() throws DBException, LoginException {
    connect();
    return databaseInterface.getViews();
  }
  String[] getAllTriggers() throws DBException, LoginException {
    connect();
    return databaseInterface.getTriggers();
  }
  String getTrigger(String name) throws DBException, LoginException, NotFoundException {
    connect();
    return databaseInterface.getTrigger(name);
  }
  String getView(String name) throws DBException, LoginException, NotFoundException {
    connect();
    return databaseInterface.getView(name);
  }
  String[] getAllProcedures() throws DBException, LoginException {
    connect();
    return databaseInterface.getProcedures();
  }
  String getProcedure(String name) throws DBException, LoginException, NotFoundException {
    connect();
    return databaseInterface.getProcedure(name);
  }
  String[] getAllFunctions() throws DBException, LoginException {
    connect();
    return databaseInterface.getFunctions();
  }
  public String getFunction(String name) throws DBException, LoginException, NotFoundException {
    connect();
    return databaseInterface.getFunction(name);
  }
  /**
   * Base for leaf nodes that point back to this database. They are never permanent, and
   * clearState() does nothing because their definitions are fetched on each asString() call.
   */
  class DatabaseFacet extends Facet{
    DatabaseFacet(String name){
      super(name);
    }
    public IServer getServer() {
      return Database.this.serverModel;
    }
    public IDatabase getDatabase() {
      return Database.this;
    }
    public boolean isPermanent() {
      return false;
    }
    public void clearState() {
    }
  }
  /**
   * Each drop connects, then runs DROP of the given kind on the double-quoted, escaped name, for
   * example DROP TABLE "a""b"; for a table named a"b.
   */
  void dropTable(String tableId) throws NotFoundException, DBException, LoginException, DependancyException {
    connect();
    databaseInterface.executeDDLCommands("DROP TABLE \""+escapeIdentifier(tableId)+"\";");
  }
  void dropProcedure(String procedureId) throws NotFoundException, DBException, LoginException {
    connect();
    databaseInterface.executeDDLCommands("DROP PROCEDURE \""+escapeIdentifier(procedureId)+"\";");
  }
  void dropFunction(String functionId) throws NotFoundException, DBException, LoginException {
    connect();
    databaseInterface.executeDDLCommands("DROP FUNCTION \""+escapeIdentifier(functionId)+"\";");
  }
  void dropView(String viewId) throws NotFoundException, DBException, LoginException {
    connect();
    databaseInterface.executeDDLCommands("DROP VIEW \""+escapeIdentifier(viewId)+"\";");
  }
  void dropTrigger(String triggerId) throws NotFoundException, DBException, LoginException {
    connect();
    databaseInterface.executeDDLCommands("DROP TRIGGER \""+escapeIdentifier(triggerId)+"\";");
  }
  public String[] getUsersByGroup(String groupId) throws DBException {
    connect();
    return databaseInterface.getUsersByGroup(groupId);
  }

  public boolean isConnected() {
    return this.databaseInterface.isConnected();
  }

  /**
   * Only a database named defaultdb, in any letter case, is permanent.
   */
  public boolean isPermanent() {
    if(getName().equalsIgnoreCase("defaultdb"))return true;
    return false;
  }
  public boolean isEmpty() {
    return false;
  }

  public void showSystemTables(boolean showIt){
    showSystemTables = showIt;
  }
  /**
   * Uses this database's own "encoding" property when set, and otherwise falls back to the
   * server's encoding.
   */
  public String getEncoding() {
    String encoding = getProperty("encoding", null);
    return encoding==null?getServer().getEncoding():encoding;
  }
  /**
   * Stores the property only when it differs case-insensitively from the current encoding, but
   * passes the charset to the connection every time.
   */
  public void setEncoding(String charset) {
    if(!getEncoding().equalsIgnoreCase(charset))setProperty("encoding", charset);
    databaseInterface.setEncoding(charset);
  }
  public void loadChildren() throws CoreException {
    // isSecurityEnabled() itself connects, so the flag comes from this connection. The sets are
    // added only when connected, users and groups only for a Master login with security on, and
    // the system set last.
    boolean includeSecurity = isSecurityEnabled();
    connect();
    if(databaseInterface.isConnected()){
      insert(new TableSet());
      insert(new ViewSet());
      insert(new StoredProcedureSet());
      insert(new UdfSet());
      insert(new TriggerSet());
      if(includeSecurity&&getUserName().equalsIgnoreCase("Master")){
        insert(new UserSet());
        insert(new GroupSet());
      }
      insert(new SystemSet());
    }
  }
  public void delete() throws CoreException {
    delete(false);
  }
  /**
   * The flag also deletes the database's dictionary files.
   */
  public void delete(boolean deleteFiles) throws CoreException {
    boolean go = fireFacetChangeEventWithCancel(getParent(), 128);
    if(go&&serverModel.dropDatabase(this, deleteFiles))super.delete(false);
  }
  public IServer getServer() {
    return this.serverModel;
  }
  public IDatabase getDatabase() {
    return this;
  }
  protected boolean isDisconnecting(){
    return isDisconnecting;
  }
  /**
   * The flag is set before disconnect() and cleared in finally, even if disconnect() or
   * super.close() throws, so connect() works again afterwards. A vetoed disconnect does not stop
   * super.close().
   */
  public void close() throws CoreException{
    try{
      isDisconnecting = true;
      disconnect();
      super.close();
    }finally{
      isDisconnecting = false;
    }
  }

  public void clearState() {
  }
}
