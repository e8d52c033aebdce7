/*
 * Tracks the database rights of one named user or group as bitmask entries and turns edits to them
 * into GRANT and REVOKE statements. The entries live in one map, keyed by lowercased
 * "table:column" strings. The privilege getters first call load(), which asks the connection once
 * to fill the map. Each getter then returns the cached entry, or checks that the named object
 * exists and creates an entry with no stored rights. Setters change an entry's bits and keep a
 * per-table aggregate of column rights in step. save() runs the statements for every bit that
 * differs from an entry's baseline and then makes the current bits the new baseline; undo()
 * restores the baselines and drops entries that had none.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.core.facets.Facet;
import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IPrivileged;
import com.altevio.psql.utilities.core.IPrivileges;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply belongsToGroup(); the grantee in every generated statement is this object's
 * getName().
 */
abstract class BaseSecurityModel extends Facet
{
    /**
     * Suffix of both the key and the table name of a per-table aggregate entry. Entries whose
     * table name ends with it are left out of getAllPrivileges, save and getAlterStatements,
     * because they only mirror column rights.
     */
    private static final String ALLCOLUMNS = ":_ALLCOLUMNS";
    /**
     * Set only after loadSecurityInfo returns, so a failed load is retried on the next call;
     * nothing here clears it.
     */
    private boolean isLoaded;
    protected Database connection;
    /**
     * Keys are ":" for database-wide rights, "table:" for a table, view or procedure,
     * "table:column" for a column and "table:_ALLCOLUMNS" for the column aggregate. Names are
     * trimmed and lowercased; the suffix keeps its case.
     */
    protected HashMap allPrivileges;

    /**
     * Constructs a User or Group.
     */
    BaseSecurityModel( Database connection, String name )
    {
        super( name );
        this.connection = connection;
        // Security data is not read here but by the first load() call.
        this.isLoaded = false;
    }

    /**
     * Returns <code>true</code> if this security model is a member of a group.
     */
    protected abstract boolean belongsToGroup()
    throws DBException, LoginException, NotFoundException;

    /**
     * Database-wide rights are kept under key ":" with a null table name and are created on first
     * request without any existence check. The create-table, create-view and create-procedure
     * setters only accept this kind of entry.
     */
    public IPrivileges getPrivileges()
    throws DBException, NotFoundException, LoginException
    {
        load();
        Privileges privileges = ( Privileges )allPrivileges.get( ":" );
        if ( privileges == null )
        {
            privileges = new Privileges( );
            allPrivileges.put( ":", privileges );
        }
        return privileges;
    }

    public IPrivileges getTablePrivileges( String tableName )
	    throws NotFoundException, DBException, LoginException
	{
	    load();
	    // The cache is checked before any catalog lookup. On a miss the name must match one of
	    // connection.getTableNames() ignoring case and surrounding blanks, e.g. " Orders" matches
	    // "orders" and is cached under "orders:". The entry keeps the name as given, and that text
	    // appears in its ON clause.
	    Privileges privileges = ( Privileges )allPrivileges.get( tableName.trim().toLowerCase() + ":" );
	    if ( privileges == null )
	    {
	        String[] list = connection.getTableNames();
	        for ( int i = 0; i < list.length; i++ )
	         {
	            if ( tableName.trim().toLowerCase().equals( list[i].trim().toLowerCase() ) )
	            {
	               privileges = new Privileges( tableName );
	               allPrivileges.put( tableName.trim().toLowerCase() + ":", privileges );
	               return privileges;
                }
            }
	      // Nothing is cached on a miss, so a later call checks the catalog again.
	      throw new NotFoundException();
	    }
	    else
	    {
	        return privileges;
	    }
	}
    
    /**
     * The rights on a view; rows of views are kept like those of tables.
     */
    public IPrivileges getViewPrivileges( String viewName )
    throws NotFoundException, DBException, LoginException
    {
        return getObjectPrivileges( viewName, connection.getAllViews(), false );
    }

    /**
     * The rights on a stored procedure. Its select bit is the EXECUTE right.
     */
    public IPrivileges getSPPrivileges( String procedureName )
    throws NotFoundException, DBException, LoginException
    {
        return getObjectPrivileges( procedureName, connection.getAllProcedures(), true );
    }

    /**
     * Views and procedures share the "name:" key space with tables, so an entry cached by one
     * getter is also returned by the others.
     */
    private IPrivileges getObjectPrivileges( String objectName, String[] existing, boolean procedure )
    throws NotFoundException, DBException, LoginException
    {
        load();
        String key = objectName.trim().toLowerCase() + ":";
        Privileges privileges = ( Privileges )allPrivileges.get( key );
        if ( privileges == null )
        {
            for ( int i = 0; i < existing.length; i++ )
            {
                if ( objectName.trim().equalsIgnoreCase( existing[i].trim() ) )
                {
                    privileges = new Privileges( objectName );
                    allPrivileges.put( key, privileges );
                    break;
                }
            }
            if ( privileges == null )
                throw new NotFoundException();
        }
        // Set on every call, cached or new, so the getter used last decides whether the select bit
        // is written as EXECUTE or SELECT.
        privileges.procedure = procedure;
        return privileges;
    }

    public IPrivileges getTableColumnPrivileges( String tableName )
	throws NotFoundException, DBException, LoginException{
		load();
		Privileges privileges = ( Privileges )allPrivileges.get( tableName.trim().toLowerCase() + ":_ALLCOLUMNS" );
	    if ( privileges == null )
	    {
	    	String list[] = connection.getTableNames();
	    	int i = 0;
	    	for( i = 0; i < list.length; i++ ){
	    		if ( tableName.trim().toLowerCase().equals( list[i].trim().toLowerCase() ) ) {
	    			// The aggregate's table name is its key, e.g. "orders:_ALLCOLUMNS", which is
	    			// how the filters in getAllPrivileges, save and undo recognise it.
	    			privileges = new Privileges( tableName.trim().toLowerCase() + ":_ALLCOLUMNS" );
	    			// It goes into the map before updateAllColumnPrivileges runs because that
	    			// method calls back into this one; the cache hit there stops the recursion,
	    			// and the aggregate is filled with the OR of the table's current column
	    			// rights.
	    			allPrivileges.put( tableName.trim().toLowerCase() + ":_ALLCOLUMNS", privileges );
	    			 updateAllColumnPrivileges( tableName );
	    			return privileges;
	    		}
	    	}
	    	throw new NotFoundException();
	    }
	    else{
	    	return privileges;
	    }
	}

    public IPrivileges getColumnPrivileges( String tableName, String columnName )
    throws NotFoundException,
            DBException,
            LoginException
    {
        load();
        Privileges privileges = (Privileges) allPrivileges.get( tableName.trim()
                .toLowerCase()
                + ":" + columnName.trim().toLowerCase() );
        if ( privileges == null )
        {
            String[] tableList = connection.getTableNames();
            for ( int i = 0; i < tableList.length; i++ )
            {
                if ( tableName.trim().toLowerCase()
                        .equals( tableList[i].trim().toLowerCase() ) )
                {
                    // Only after the table matches is its column list fetched, using the trimmed
                    // table name, and compared ignoring case; a miss on either table or column
                    // ends in NotFoundException.
                    String[] columnList = connection.getAllColumnNames( tableName.trim() );
                    for ( int q = 0; q < columnList.length; q++ )
                    {
                        if ( columnName.trim().toLowerCase()
                                .equals( columnList[q].trim().toLowerCase() ) )
                        {
                            privileges = new Privileges( tableName, columnName );
                            allPrivileges.put( tableName.trim().toLowerCase() + ":" + columnName.trim().toLowerCase(), privileges );
                            return privileges;
                        }
                    }
                }
            }
            throw new NotFoundException();
        }
        return ( IPrivileges ) privileges;
    }

    /**
     * Returns every entry except aggregates, including the database-wide one, in the map's
     * unspecified iteration order.
     */
    public IPrivileges[] getAllPrivileges() throws DBException,
            NotFoundException,
            LoginException
    {
        load();
        ArrayList list = new ArrayList();
        Iterator iterator = allPrivileges.values().iterator();
        while ( iterator.hasNext() )
        {
            Privileges p = (Privileges) iterator.next();
            if ( p.getTableName() == null || !p.getTableName().endsWith( BaseSecurityModel.ALLCOLUMNS ) )
            {
                list.add( p );
            }
        }
        Privileges[] values = new Privileges[list.size()];
        list.toArray( values );
        return values;
    }
    
    /**
     * Both names must be non-null; they are trimmed, and the rights text is parsed as an int, with
     * "-1" meaning nothing stored. An empty column gives the table key: ("Orders", "", "5") lands
     * under "orders:" with SELECT (1) and UPDATE (4) set, and an empty table as well gives ":". An
     * existing entry under the same key is replaced.
     */
    void addPrivileges( String tableName, String columnName, String origPrivileges ) throws CollisionException
    {
        Privileges newPrivileges = new Privileges( tableName.trim(), columnName.trim(), origPrivileges );
        allPrivileges.put( tableName.trim().toLowerCase() + ":" + columnName.trim().toLowerCase(), newPrivileges );
    }
    

    public void save()
            throws DBException, LoginException
    {
        Iterator iterator;
        // All non-aggregate changes go into one script run by a single executeSQLCommands call;
        // save does not call load itself.
        StringBuffer sb = new StringBuffer();
        
        iterator = allPrivileges.values().iterator();
        while ( iterator.hasNext() )
        {
            Privileges p = (Privileges) iterator.next();
            if ( p.getTableName() == null || !p.getTableName().endsWith( BaseSecurityModel.ALLCOLUMNS ) )
            {
                sb.append( p.getAlterStatement() );
            }
        }

        connection.executeSQLCommands( sb.toString() );

        // Baselines move only after the script ran without throwing, so on failure the edits stay
        // pending and getAlterStatements still lists them. Aggregates are rebased here too.
        iterator = allPrivileges.values().iterator();
        while ( iterator.hasNext() )
        {
            Privileges p = (Privileges) iterator.next();
            p.updateInitialPrivileges();
        }
    }

    public void undo()
            throws DBException
    {
        Iterator iterator;

        // Keys are gathered and removed after the loop because removing from a HashMap while
        // iterating its entry set throws ConcurrentModificationException.
        List keyList = new LinkedList();
        List tableList = new LinkedList();
        iterator = allPrivileges.entrySet().iterator();
        while ( iterator.hasNext() )
        {
            Map.Entry pair = (Map.Entry) iterator.next();
            Privileges p = (Privileges) pair.getValue();
            
            if ( p.getTableName() != null &&
                    p.getTableName().endsWith( BaseSecurityModel.ALLCOLUMNS ) )
            {
                // The part before the first ':' of the aggregate's name, e.g. "orders" from
                // "orders:_ALLCOLUMNS".
                tableList.add( p.getTableName().split( ":" )[0] );
            }
            else
            {
                // An entry whose baseline is -1 had no stored rights, so it is dropped rather than
                // reverted; a later getter recreates it with no rights.
                if ( p.initialPrivileges == -1 )
                {
                    keyList.add( pair.getKey() );
                }
                else
                {
                    p.revertToInitialPrivileges();
                }
            }
        }

        iterator = keyList.iterator();
        while ( iterator.hasNext() )
        {
            allPrivileges.remove( iterator.next() );
        }

        // Aggregates are rebuilt last, after column entries were reverted or removed, so the OR
        // reflects the restored column rights. A failed rebuild is ignored and leaves that
        // aggregate as it was.
        iterator = tableList.iterator();
        while ( iterator.hasNext() )
        {
            try{
                updateAllColumnPrivileges( (String)iterator.next() );
            }
            catch (Exception e){
            }
        }
        
    }

    /**
     * Builds the same script save() would run but neither executes it nor moves baselines, so it
     * has no side effects.
     */
    public String getAlterStatements()
    {
        StringBuffer sb = new StringBuffer();
        Iterator iterator = allPrivileges.values().iterator();
        while ( iterator.hasNext() )
        {
            Privileges permissions = (Privileges) iterator.next();
            if ( permissions.getTableName() == null || !permissions.getTableName().endsWith( BaseSecurityModel.ALLCOLUMNS ) )
            {
                sb.append( permissions.getAlterStatement() );
            }
        }
        return sb.toString();
    }

   /**
    * Returns a IDatabase
     * @return IDatabase
     */
    public IDatabase getDatabase()
    {
        // The Database passed in must also implement IDatabase, or this cast throws
        // ClassCastException.
        return (IDatabase) connection;
    }

    public IServer getServer()
    {
        if ( connection != null )
        {
            return connection.getServer( );
        }
		return null;
    }

    public boolean isPermanent()
    {
        return false;
    }
    
    /**
     * The result replaces the aggregate's old value and is the OR of every column entry of the
     * table, matched on trimmed name ignoring case and with a non-empty column. For example,
     * column a with SELECT (1) and column b with UPDATE (4) give 5. The aggregate never matches
     * itself, because its name carries the suffix and it has no column.
     */
    void updateAllColumnPrivileges( String tableName ) throws NotFoundException, DBException, LoginException {
    	Privileges allColumns = (Privileges)getTableColumnPrivileges( tableName );
    	int columnTot = 0;
    	Iterator iterator;
    	iterator = allPrivileges.values( ).iterator();
    	while ( iterator.hasNext( ) ){
    		Privileges p = (Privileges)iterator.next( );
    		if ( ( p.getTableName() != null ) && ( p.getTableName().trim().equalsIgnoreCase( tableName.trim() ) ) ) {
    			if ( ( p.getColumnName() != null) && ( p.getColumnName().length() > 0 ) ) {
    				columnTot |= p.getPrivileges();
    			}
    		}
    	}
    	allColumns.setPrivileges( columnTot );
    }
    
    // Nothing to clear.
    public void clearState( )
    {
    }
    
    void load() throws NotFoundException, LoginException, DBException {
        if ( isLoaded )
        {
            // no need to reload database if already loaded
            return;
        }
        // Fills allPrivileges from the connection, passing this model so the connection can record
        // its rights.
        connection.loadSecurityInfo( this );
        isLoaded = true;
    }
    
    /**
     * One entry holds the current bitmask and its baseline for the database, an object or a
     * column. It is a non-static inner class so it can reach the owner's name, group check and
     * aggregate upkeep.
     */
    private class Privileges implements IPrivileges
    {
        // Privilege bit flags
        private static final int SELECT = 1;
        private static final int DELETE = 2;
        private static final int UPDATE = 4;
        private static final int ALTER = 8;
        private static final int INSERT = 0x10;
        private static final int REFERENCES = 0x20;
        /**
         * CREATETABLE, CREATEVIEW and CREATESP are database-wide rights, written without an ON
         * clause; the other bits are written against the entry's object and, where set, its
         * column.
         */
        private static final int CREATETABLE = 0x40;
        private static final int CREATEVIEW = 0x100;
        private static final int CREATESP = 0x200;
        private static final int UNMASK = 0x800;

        private int privileges;
        /**
         * This is the baseline as last loaded or saved. A value of -1 means no rights were stored:
         * getAlterStatement treats it as 0, and undo drops the entry.
         */
        private int initialPrivileges;
        private String tableName;
        private String columnName;
        /**
         * Set for the rights on a stored procedure, where the select bit stands for EXECUTE.
         */
        boolean procedure;
        
        Privileges( )
        {
            this( null );
        }

        Privileges( String tableName )
        {
            this( tableName, null );
        }

        Privileges( String tableName, String columnName )
        {
            // Entries created through the lookups start with baseline -1 and no bits set.
            this( tableName, columnName, "-1" );
        }

        Privileges( String tableName,
                String columnName,
                String permission )
        {
            this.tableName = tableName;
            this.columnName = columnName;
            // Integer.valueOf throws NumberFormatException for text that is not a whole number.
            this.initialPrivileges = Integer.valueOf( permission ).intValue();
            this.privileges = this.initialPrivileges;
            if ( this.privileges == -1 )
            {
                // default to no permissions
                this.privileges = 0; 
            }
        }

        void setPrivileges( int privileges )
        {
            this.privileges = privileges;
        }

        int getPrivileges()
        {
            return this.privileges;
        }

                /**
         * Set the initial permission using the current permission
         */
        void updateInitialPrivileges()
        {
            // After this, a new entry's baseline is its real bits (0 or more) rather than -1, so
            // undo reverts it instead of removing it.
            this.initialPrivileges = this.privileges;
        }

        /**
         * Undo the changes made to these privileges.
         */
        void revertToInitialPrivileges()
        {
            // Entries with baseline -1 keep their bits; undo removes those instead of calling
            // this.
            if ( initialPrivileges != -1 )
            {
                this.privileges = this.initialPrivileges;
            }
        }

        /**
         * With column "qty", table "orders" and owner "clerk", granting SELECT gives "GRANT SELECT
         * (qty) ON orders TO clerk;" plus a newline; the doubled blank comes from the two appends.
         * With no table name the target is "*", and a revoke uses FROM.
         */
        private final String buildPermissionSQL( String permissionName,
                boolean grant )
        {
            StringBuffer returnValue = new StringBuffer( 128 );

            if ( grant )
            {
                returnValue.append( "GRANT " );
            }
            else
            {
                returnValue.append( "REVOKE " );
            }

            returnValue.append( permissionName );
            returnValue.append( " " );

            // Column name check
            if ( ( this.columnName != null ) && ( this.columnName.length() > 0 ) )
            {
                returnValue.append( " (" ).append( this.columnName ).append( ")" );
            }

            returnValue.append( " ON " );

            // Table name check
            if ( ( this.tableName != null ) && ( this.tableName.length() > 0 ) )
            {
                returnValue.append( this.tableName );
            }
            else
            {
                returnValue.append( "*" );
            }

            if ( grant )
            {
                returnValue.append( " TO " );
            }
            else
            {
                returnValue.append( " FROM " );
            }

            returnValue.append( BaseSecurityModel.this.getName() );
            returnValue.append( ";\n" );

            return returnValue.toString();
        }

        String getAlterStatement()
        {
            // A baseline of -1 counts as no rights, so every set bit of a new entry becomes a
            // GRANT and nothing is revoked.
            int iOrigPrivileges = (initialPrivileges == -1) ? 0 : initialPrivileges;
            StringBuffer returnValue = new StringBuffer();

            // Only bits that differ from the baseline produce statements: baseline 1 (SELECT) and
            // current 5 (SELECT and UPDATE) yield just a GRANT UPDATE. Statements always come in
            // this order: SELECT or EXECUTE, DELETE, UPDATE, ALTER, INSERT, REFERENCES, UNMASK,
            // then the create rights.
            if ( ( this.privileges & SELECT ) != ( iOrigPrivileges & SELECT ) )
            {
                returnValue.append( buildPermissionSQL( procedure ? "EXECUTE" : "SELECT",
                        ( this.privileges & SELECT ) != 0 ) );
            }
            if ( ( this.privileges & DELETE ) != ( iOrigPrivileges & DELETE ) )
            {
                returnValue.append( buildPermissionSQL( "DELETE",
                            ( this.privileges & DELETE ) != 0 ) );
            }
            if ( ( this.privileges & UPDATE ) != ( iOrigPrivileges & UPDATE ) )
            {
                returnValue.append( buildPermissionSQL( "UPDATE",
                            ( this.privileges & UPDATE ) != 0 ) );
            }
            if ( ( this.privileges & ALTER ) != ( iOrigPrivileges & ALTER ) )
            {
                returnValue.append( buildPermissionSQL( "ALTER",
                            ( this.privileges & ALTER ) != 0 ) );
            }
            if ( ( this.privileges & INSERT ) != ( iOrigPrivileges & INSERT ) )
            {
                returnValue.append( buildPermissionSQL( "INSERT",
                            ( this.privileges & INSERT ) != 0 ) );
            }
            if ( ( this.privileges & REFERENCES ) != ( iOrigPrivileges & REFERENCES ) )
            {
                returnValue.append( buildPermissionSQL( "REFERENCES",
                            ( this.privileges & REFERENCES ) != 0 ) );
            }
            if ( ( this.privileges & UNMASK ) != ( iOrigPrivileges & UNMASK ) )
            {
                returnValue.append( buildPermissionSQL( "UNMASK",
                            ( this.privileges & UNMASK ) != 0 ) );
            }
            returnValue.append( createRightSQL( "CREATEVIEW", CREATEVIEW, iOrigPrivileges ) );
            returnValue.append( createRightSQL( "CREATESP", CREATESP, iOrigPrivileges ) );
            // The CREATETABLE bit is written with the keyword CREATETAB, in the same GRANT ... TO
            // and REVOKE ... FROM form that createRightSQL uses.
            if ( ( this.privileges & CREATETABLE ) != ( iOrigPrivileges & CREATETABLE ) )
            {
                if ( ( this.privileges & CREATETABLE ) != 0 )
                {
                    returnValue.append( "GRANT CREATETAB TO " );
                    returnValue.append( BaseSecurityModel.this.getName() );
                    returnValue.append( ";\n" );
                }
                else
                {
                    returnValue.append( "REVOKE CREATETAB FROM " );
                    returnValue.append( BaseSecurityModel.this.getName() );
                    returnValue.append( ";\n" );
                }
            }

            return returnValue.toString();
        }

        /**
         * GRANT or REVOKE of a database-wide create right, which takes no ON clause; "" when
         * the bit did not change.
         */
        private String createRightSQL( String right, int bit, int iOrigPrivileges )
        {
            if ( ( this.privileges & bit ) == ( iOrigPrivileges & bit ) )
            {
                return "";
            }
            // The bit differs from the baseline, so if it is set now it was clear before and needs
            // a GRANT; otherwise it was set and needs a REVOKE.
            if ( ( this.privileges & bit ) != 0 )
            {
                return "GRANT " + right + " TO " + BaseSecurityModel.this.getName() + ";\n";
            }
            return "REVOKE " + right + " FROM " + BaseSecurityModel.this.getName() + ";\n";
        }

        public String getTableName()
        {
            return this.tableName;
        }

        /**
         * The name of the table, view or procedure the rights are on.
         */
        public String getName()
        {
            return this.tableName;
        }

        public String getColumnName()
        {
            return this.columnName;
        }

        /**
         * Determine if a role can create a data table. 
         */
        public boolean getCreateTable( )
        {
            return ( privileges & CREATETABLE ) != 0;
        }

        /** 
         * Set the ability to create a data table. 
         */
        public void setCreateTable( boolean allow ) throws CollisionException,
                NotFoundException
        {
            // Rejects an entry tied to a table, view, procedure or aggregate by throwing
            // NotFoundException, so create rights can only change on an entry with a null or empty
            // table name.
            if ( tableName != null && !tableName.equals( "" ) )
            {
                throw new NotFoundException( "CREATETAB attribute can not be assigned to a table" );
            }
            setReference( CREATETABLE, allow );

        }

        public boolean getCreateView( )
        {
            return ( privileges & CREATEVIEW ) != 0;
        }

        public void setCreateView( boolean allow ) throws CollisionException, NotFoundException
        {
            // Same rule as setCreateTable: only entries with no table name.
            if ( tableName != null && !tableName.equals( "" ) )
            {
                throw new NotFoundException( "CREATEVIEW attribute can not be assigned to a table" );
            }
            setReference( CREATEVIEW, allow );
        }

        public boolean getCreateSP( )
        {
            return ( privileges & CREATESP ) != 0;
        }

        public void setCreateSP( boolean allow ) throws CollisionException, NotFoundException
        {
            if ( tableName != null && !tableName.equals( "" ) )
            {
                throw new NotFoundException( "CREATESP attribute can not be assigned to a table" );
            }
            setReference( CREATESP, allow );
        }

        public boolean getExecute()
        {
            // EXECUTE is the SELECT bit read on an entry flagged as a procedure; on any other
            // entry this is false even when SELECT is set.
            return procedure && ( this.privileges & SELECT ) != 0;
        }

        public void setExecute( boolean allow ) throws CollisionException
        {
            // Sets the SELECT bit whatever the procedure flag is, so on a table entry it reads
            // back through getSelect and is written as SELECT.
            this.setReference( SELECT, allow );
        }

        public boolean getUnmask()
        {
            return ( this.privileges & UNMASK ) != 0;
        }

        public void setUnmask( boolean allow ) throws CollisionException
        {
            this.setReference( UNMASK, allow );
        }

        public boolean getSelect()
        {
            return ( this.privileges & SELECT ) != 0;
        }

        public void setSelect( boolean allow ) throws CollisionException
        {
            this.setReference( SELECT, allow );

        }

        public boolean getDelete()
        {
            return ( this.privileges & DELETE ) != 0;
        }

        public void setDelete( boolean allow ) throws CollisionException,
                NotFoundException
        {
            // DELETE, like ALTER and REFERENCES below, applies only to entries with no column; a
            // column entry throws NotFoundException.
            if ( this.columnName == null || this.columnName.length() == 0 )
            {
                this.setReference( DELETE, allow );
            }
            else
            {
                throw new NotFoundException( "DELETE attribute can not be assigned to a column" );
            }
        }

        public boolean getUpdate()
        {
            return (this.privileges & UPDATE) != 0;
        }

        public void setUpdate( boolean allow ) throws CollisionException
        {
            // UPDATE, like SELECT, INSERT and UNMASK, may also be set on a column entry.
            this.setReference( UPDATE, allow );

        }

        public boolean getAlter()
        {
            return (this.privileges & ALTER) != 0;
        }

        public void setAlter( boolean allow )
          throws CollisionException, NotFoundException
        {
            if ( ( columnName == null ) || ( columnName.length() == 0 ) )
            {
                this.setReference( ALTER, allow );
            }
            else
            {
                throw new NotFoundException( "ALTER attribute can not be assigned to a column" );
            }
        }

        public boolean getInsert()
        {
            return (this.privileges & INSERT) != 0;
        }

        public void setInsert( boolean allow ) throws CollisionException
        {
            this.setReference( INSERT, allow );

        }

        public boolean getReferences()
        {
            return ( this.privileges & REFERENCES ) != 0;
        }

        public void setReferences( boolean allow )
          throws CollisionException, NotFoundException
        {
            if ( ( columnName == null ) || ( columnName.length() == 0 ) )
            {
                this.setReference( REFERENCES, allow );
            }
            else
            {
                throw new NotFoundException( "REFERENCES attribute can not be assigned to a column" );
            }
        }

        protected void setReference( int reference, boolean allow )
          throws CollisionException
        {
            try
            {
                // The group check comes first: for a group member it throws CollisionException and
                // no bit changes. A DBException or NotFoundException from the check is ignored,
                // and the change goes ahead.
                if ( belongsToGroup() )
                {
                    throw new CollisionException( "IPrivileges can not be assigned to a user that is a group member" );
                }
            }
            catch ( DBException ignore )
            {
            }
            catch ( NotFoundException ignore )
            {
            }

            if ( allow )
            {
                // Add this permission only if it doesn't already exist
                if ( ( ( this.privileges & reference ) != reference ) )
                {
                    this.privileges |= reference;
                    // For a column entry the aggregate is created if missing, and this column's
                    // whole mask is ORed into it, so it keeps every bit any column holds. Lookup
                    // failures are ignored.
                    if ( ( tableName != null ) && ( columnName != null ) && ( columnName.length() > 0 ) ) {
                	    try {
                	    	Privileges allColumns = (Privileges)getTableColumnPrivileges( tableName );
                	    	allColumns.setPrivileges( allColumns.getPrivileges() | this.privileges );
                	    }
                	    catch ( LoginException ignore) {}
                	    catch ( DBException ignore ) {}
                	    catch ( NotFoundException ignore ) {}
                    }
                }
            }
            else
            {
                // Remove this permission only if it exists
                if ( ( ( this.privileges & reference ) == reference ) )
                {
                    // XOR clears the bit here only because the test above found it set.
                    this.privileges ^= reference;
                    if ( ( tableName != null ) && ( columnName != null ) && ( columnName.length() > 0 ) ) {
                    	try {
                    		// Another column may still hold the cleared bit, so the aggregate is
                    		// rebuilt from all columns instead of losing the bit. If columns a and
                    		// b both have SELECT, clearing it on a leaves SELECT in the aggregate.
                    		updateAllColumnPrivileges( tableName );
                    	}
                    	catch ( DBException ignore ) {}
                    	catch ( NotFoundException ignore ) {}
                    }
                }
            }
        }

        public IPrivileged getParent()
        {
            // Returns the enclosing model; the cast throws ClassCastException if its subclass does
            // not implement IPrivileged.
            return ( IPrivileged )BaseSecurityModel.this;
        }
    }
}
