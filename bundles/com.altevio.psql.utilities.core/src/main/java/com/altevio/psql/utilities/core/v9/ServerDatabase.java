package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.BtrieveSecurityEnum;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IAuthenticator;
import com.altevio.psql.utilities.core.ILoginHandler;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DBCatalogInfo;
import com.altevio.psql.utilities.javadti.DBDictionary;
import com.altevio.psql.utilities.javadti.DTICONSTS;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.PVDSNINFO;
import com.altevio.psql.utilities.javadti.TABLESTAT2;
import com.altevio.psql.utilities.javadti.javadti;
import com.altevio.psql.utilities.javadti.javadtiConstants;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * ServerDatabase is a Facet which represents a database running on a Pervasive
 * Server.
 * 
 */
public class ServerDatabase extends Database implements IServerDatabase,
		IAuthenticator
{
	/** A reference to the DTI Connection Object */
	private Connection conObj = null;

	/** A reference to the Btrieve DBDictionary */
	private DBDictionary dictionary = null;

	/**
	 * Caches whether the server was asked about security. close() clears it, so the next connect
	 * asks again.
	 */
	private boolean securityQueried = false;
	
	/**
	 * The DTI connection comes from the owning server. If the dictionary can't be opened, the
	 * exception is dropped and dictionary stays null.
	 */
	ServerDatabase(final Server server, final String name,
			final String userName, final String password) throws DBException
	{
		super(server, name, userName, password);

		this.conObj = server.getDtiConnection();

		assert this.conObj != null : "conObject can't be null";

		try
		{
			this.dictionary = new DBDictionary(conObj, name, userName, password);
		}
		catch (final Exception e)
		{
			;
		}
	}

	/**
	 * Same as the other constructor, but the server is taken from this facet's serverModel.
	 */
	ServerDatabase(final Server.DatabaseSet databaseSet, final String name,
			final String userName, final String password) throws DBException
	{
		super(databaseSet, name, userName, password);
		this.conObj = ((Server) this.serverModel).getDtiConnection();
		try
		{
			this.dictionary = new DBDictionary(conObj, name, userName, password);
		}
		catch (final Exception e)
		{
			;
		}
	}

	/**
	 * ServerDatabase overrides the <code>connect</code> method so that it can
	 * perform authentication.
	 * 
	 * @throws DBException
	 * 
	 */
	public void connect() throws DBException, LoginException
	{
		// nothing to do while disconnecting or when already connected
		if (this.isDisconnecting() || databaseInterface.isConnected()) return;

		// The login path depends on the security state. If the security query itself fails,
		// querySecurityEnabled connects through the superclass instead.
		querySecurityEnabled();
		if (isSecurityEnabled)
		{
			// Database authentication is in use, bring up the login handler
			final ILoginHandler lh = ServerManager.getManager().getLoginHandler();
			// A missing login handler ends the connect with a LoginException wrapping a
			// NullPointerException.
			if (lh == null) throw new LoginException(new DBException(new NullPointerException()));
			// The login handler receives this object as its IAuthenticator. A false result aborts
			// the connect.
			if (!lh.login(this)) throw new LoginException();			
			}
		else
		{
			// Security has not been enabled so use the local admin account
			this.databaseInterface.setUserName("Master");
			this.databaseInterface.setPassword("");
			this.databaseInterface.connect();
		}
		//
		// null type map, so load it with what we have now
		// 
		typeMap = null;
		// The defaults are rebuilt on every connect: length 50, precision 8, scale 2, all stored
		// as strings.
		defaultTypeInfo = new HashMap();
		defaultTypeInfo.put("length", "50"); 
		defaultTypeInfo.put("precision", "8");
		defaultTypeInfo.put("scale", "2");
	}

	/**
	 * @see com.altevio.psql.utilities.core.IAuthenticator#getObjectName()
	 */
	public String getObjectName()
	{
		return getName();
	}
	/**
	 * @see com.altevio.psql.utilities.core.IAuthenticator#getCredentialIds()
	 */
	public String[] getCredentialIds()
	{
		// No credential ids are offered, so callers get null, not an empty array.
		return null;
	}

	/**
	 * @see com.altevio.psql.utilities.core.IAuthenticator#authenticate(Object[])
	 */
	public void authenticate(final Object[] credentials) throws DBException
	{
		// Null or empty credentials return without connecting or firing an event. Index 0 is the
		// user name and index 1 the password, and a null entry becomes "".
		if (credentials == null || credentials.length == 0)
		{
			return;
		}
		final String username = credentials[0] == null ? "" : (String) credentials[0];
		final String password = credentials[1] == null ? "" : (String) credentials[1];
		this.databaseInterface.setUserName(username);
		this.databaseInterface.setPassword(password);
		// Listeners are notified only after connect returns. A failing connect throws before the
		// event.
		this.databaseInterface.connect();
		// notify listeners
		this.fireFacetChangeEvent(this, 1);
	}

	/**
	 * Returns the data file directories of this database, or null if the
	 * catalog can't be read.
	 */
	public String[] getDataFileDirectories()
	{
		assert conObj != null : "conObj is null";

		DBCatalogInfo ss = null;
		
		try
		{
			ss = DBCatalogInfo.getObj(conObj);
			// The catalog keeps all data paths in one ';'-separated string, so "a;b" yields {"a",
			// "b"}.
			return ss.getDataPath(getDatabaseName()).split(";");
		}
		catch (DTIException x)
		{
			return null;
		}
		catch (DBException x)
		{
			return null;
		}
		finally
		{
			// ss is null when getObj threw, and then nothing is freed. A freeData failure is
			// ignored so it can't replace the returned value.
			if (ss != null)
			{
				try
				{
					ss.freeData();
				}
				catch (DTIException x) {} // ignore
			}
		}
	}

	/**
	 * Returns the dictionary directory of this database, or null if the
	 * catalog can't be read.
	 */
	public String getDictionaryDirectory()
	{
		assert conObj != null : "conObj is null";

		DBCatalogInfo ss = null;
		
		try
		{
			ss = DBCatalogInfo.getObj(conObj);
			return ss.getDictionaryPath(getDatabaseName());
		}
		catch (DTIException x)
		{
			return null;
		}
		catch (DBException x)
		{
			return null;
		}
		finally
		{
			if (ss != null)
			{
				try
				{
					ss.freeData();
				}
				catch (DTIException x) {} // ignore
			}
		}
	}
	
	/**
	 * Sets or clears the given database flags in the catalog.
	 */
	private void updateDBFlags(final long whichFlag, final boolean enabled)
	{
		assert conObj != null : "conObj is null";

		DBCatalogInfo ss = null;
		
		try
		{
			ss = DBCatalogInfo.getObj(conObj);
			final String dbName = getDatabaseName();
			// This is a read-modify-write in which only the bits in whichFlag change. For example,
			// flags 0101 with whichFlag 0010 enabled gives 0111. The dictionary and data paths are
			// re-read and written back unchanged.
			long flags = ss.getDBFlags(dbName);
			if (enabled)
				flags |= whichFlag;
			else
				flags &= ~whichFlag;
			ss.modifyDatabase(dbName, null,
					ss.getDictionaryPath(dbName), ss.getDataPath(dbName), flags);
			}
		catch (DTIException x)
		{
			// failed to update setting on server
		}
		catch (DBException x)
		{
			// failed to update setting on server
		}
		finally
		{
			if (ss != null)
			{
				try
				{
					ss.freeData();
				}
				catch (DTIException x) {} // ignore
			}
		}
	}

	/**
	 * Tells whether any of the given database flags is set in the catalog.
	 */
	private boolean isFlagSet(final long flag)
	{
		assert conObj != null : "conObj is null";

		DBCatalogInfo ss = null;
		
		try
		{
			ss = DBCatalogInfo.getObj(conObj);
			final long dbFlags = ss.getDBFlags(getDatabaseName());
			// Returns true when any bit of the mask is set. It also returns false when the catalog
			// can't be read.
			return (dbFlags & flag) != 0;
		}
		catch (DTIException e)
		{
			// failed to find the flag
			return false;
		}
		catch (DBException x)
		{
			// failed to find the flag
			return false;
		}
		finally
		{
			if (ss != null)
			{
				try
				{
					ss.freeData();
				}
				catch (DTIException x) {} // ignore
			}
		}
	}

	public boolean isBound()
	{
		return this.isFlagSet(javadtiConstants.P_DBFLAG_BOUND);
	}

	public boolean isIntegrityEnforced()
	{
		return this.isFlagSet(javadtiConstants.P_DBFLAG_RI);
	}

	public void setBound(final boolean bound)
	{
		this.updateDBFlags(javadtiConstants.P_DBFLAG_BOUND, bound);
	}

	public void setDataFileDirectory(final String[] directories)
	{
		assert conObj != null : "conObj is null";
		
		DBCatalogInfo ss = null;
		
		try
		{
			final StringBuffer dataPathLine = new StringBuffer();
			// Entries are joined with ';' and no trailing separator, so {"a", "b"} becomes "a;b"
			// and an empty array becomes "".
			final int last = directories.length - 1;
			for (int i = 0; i < directories.length; i++)
			{
				dataPathLine.append(directories[i]);
				if (i < last) dataPathLine.append(";");
			}
			ss = DBCatalogInfo.getObj(conObj);
			final String dbName = getDatabaseName();
			ss.modifyDatabase(dbName, null,
					ss.getDictionaryPath(dbName), dataPathLine.toString());
		}
		catch (DTIException x)
		{
			// failed to update setting on server
		}
		catch (DBException x)
		{
			// failed to update setting on server
		}
		finally
		{
			if (ss != null)
			{
				try
				{
					ss.freeData();
				}
				catch (DTIException x) {} // ignore
			}
		}
	}

	public void setDictionaryDirectory(final String directory)
	{
		assert conObj != null : "conObj is null";
		DBCatalogInfo ss = null;
		
		try
		{
			ss = DBCatalogInfo.getObj(conObj);
			final String dbName = getDatabaseName();
			ss.modifyDatabase(dbName, null,
					directory, ss.getDataPath(dbName));
		}
		catch (DTIException x)
		{
			// failed to update setting on server
		}
		catch (DBException x)
		{
			// failed to update setting on server
		}
		finally
		{
			if (ss != null)
			{
				try
				{
					ss.freeData();
				}
				catch (DTIException x) {} // ignore
			}
		}
	}

	public void setEnforceIntegrity(final boolean enforce)
	{
		this.updateDBFlags(javadtiConstants.P_DBFLAG_RI, enforce);
	}
	
	public BtrieveSecurityEnum getBtrieveSecurity()
	{
		// AUTHORIZATION is tested first because DATABASE mode sets both bits. AUTHENTICATION alone
		// means MIXED, and neither bit means CLASSIC.
		if (this.isFlagSet(javadtiConstants.P_DBFLAG_DBSEC_AUTHORIZATION))
			return BtrieveSecurityEnum.DATABASE;
		else if (this.isFlagSet(javadtiConstants.P_DBFLAG_DBSEC_AUTHENTICATION))
			return BtrieveSecurityEnum.MIXED;
		else
			return BtrieveSecurityEnum.CLASSIC;
	}
	
	public void setBtrieveSecurity(final BtrieveSecurityEnum bse)
	{
		if (bse == BtrieveSecurityEnum.DATABASE)
		{
			// Both bits are set in a single catalog update.
			this.updateDBFlags(javadtiConstants.P_DBFLAG_DBSEC_AUTHORIZATION |
					javadtiConstants.P_DBFLAG_DBSEC_AUTHENTICATION, true);
		}
		else if (bse == BtrieveSecurityEnum.MIXED)
		{
			// These are two separate catalog writes, and each one reads the current flags first.
			this.updateDBFlags(javadtiConstants.P_DBFLAG_DBSEC_AUTHORIZATION, false);
			this.updateDBFlags(javadtiConstants.P_DBFLAG_DBSEC_AUTHENTICATION, true);
		}
		else
		{
			// Any value other than DATABASE or MIXED, including null, clears both bits.
			this.updateDBFlags(javadtiConstants.P_DBFLAG_DBSEC_AUTHENTICATION |
					javadtiConstants.P_DBFLAG_DBSEC_AUTHORIZATION, false);
		}
	}
	
	/**
	 * Returns the full path of the data file for the given logical name, or
	 * an empty string if it can't be found.
	 */
	public String getFileName(final String logicalName)
	{	
		assert this.dictionary !=null : "dictionary shouldn't be null";
				
		// X$File only holds the file location, so it is joined with the
		// first data directory of the database.
		try
		{
			final StringBuffer selectSQL = new StringBuffer();
			selectSQL.append("SELECT Xf$Loc as Location FROM X$File ");
			selectSQL.append(" WHERE Xf$Name = '"); 
			// Single quotes are doubled so the name stays inside the SQL string literal. A null
			// name becomes the text "null".
			selectSQL.append(String.valueOf(logicalName).replace("'", "''"));
			selectSQL.append("'");
			
			final Statement ts = this.databaseInterface.executeSQLCommand(selectSQL.toString());
			final String locationName;
			try
			{
			final ResultSet rs = ts.getResultSet();
			// Only the first row is read. Any failure, such as no matching row or no data
			// directory, makes the method return "".
			rs.next();
					
			locationName = rs.getString(1);
			}
			finally
			{
				// closing the statement closes its result set too
				ts.close();
			}
					
			DBCatalogInfo.getObj(conObj);
			
			// the data paths of the database
			final String[] splits = this.getDataFileDirectories();	
						
			// get the first one
			return splits[0] + "\\" + locationName;
		}
		catch (Exception e)
		{
		}
		return "";
	}
	
	/**
	 * Returns the names of the DSNs that refer to this database.
	 * 
	 * @return
	 */
	public String[] getReferencingDSNEntries() throws DBException
	{
		DBCatalogInfo ss = null;
		try
		{
			ss = DBCatalogInfo.getObj(conObj);
			final String dbname = getDatabaseName();
			// All DSNs share one reused PVDSNINFO, which is deleted in the finally block even when
			// a lookup throws. Names match the database case-insensitively, and any failure is
			// rethrown as a DBException.
			final String[] names = getServer().getAllDSNs(1);
			final List list = new LinkedList();
			PVDSNINFO pvDSNInfo = new PVDSNINFO();
			
			try
			{
				for (int i = 0; i < names.length; ++ i)
				{
					javadti.JPvGetDSN(conObj.getHandle(), names[i], pvDSNInfo);
		
					// If this DSN is not on this database, then skip it.
					if (!pvDSNInfo.getDsnDBQ().equalsIgnoreCase(dbname)) {
						continue;
					}
		
					list.add(names[i]);
				}
			}
			finally
			{
				pvDSNInfo.delete();
				pvDSNInfo = null;
			}
			return (String [])list.toArray(new String[list.size()]);
		}
		catch (Exception e)
		{
			throw new DBException(e);
		}
		finally
		{
			if (ss != null)
			{
				try
				{
					ss.freeData();
				}
				catch (DTIException x) {} // ignore
			}
		}
	}
	
	
	/**
	 * Checks to see if this database requires security.  This should be queried
	 * before attempting to connect to a database through JDBC.
	 * 
	 * @throws DBException
	 */
	private void querySecurityEnabled() throws DBException
	{
		// Only the first call after opening asks the server. A non-zero return code runs the
		// superclass connect instead and leaves isSecurityEnabled unchanged. The query is still
		// marked done, so it isn't retried.
		if (this.securityQueried) return;
		
        final long[] secured = new long[1];
        secured[0] = 0;
        if(javadti.JPvIsDatabaseSecured(conObj.getHandle(), this.getDatabaseName(), secured) == DTICONSTS.P_OK)
        {
            // Only secured[0] == 1 means secured; any other value means not secured.
            this.isSecurityEnabled =  (secured[0] == 1) ? true : false;
            this.securityQueried = true;
        }
        else
        {
        	super.connect();
        	this.securityQueried = true;
        }
	}

	/**
	 * The name under which the driver knows a Java charset: its java.io name, e.g. "Cp1252" for
	 * windows-1252 or "UTF8" for UTF-8. An unknown charset is passed on unchanged.
	 */
	public static String getIoName(final String encoding)
	{
		try
		{
			return new java.io.InputStreamReader(new java.io.ByteArrayInputStream(new byte[0]),
					java.nio.charset.Charset.forName(encoding)).getEncoding();
		}
		catch (final IllegalArgumentException e)
		{
			return encoding;
		}
	}

	public String[] getBtrieveFileList(final String dataPath) throws DBException
	{
		try
		{
			if (this.dictionary == null)
				this.dictionary = new DBDictionary(conObj, getName(), databaseInterface.getUserName(),
						databaseInterface.getPassword());
			final String list = this.dictionary.getBtrieveFileList(dataPath);
			// The engine gives the names as one ';'-separated text; "" means none.
			return list.length() == 0 ? new String[0] : list.split(";");
		}
		catch (final DTIException e)
		{
			throw new DBException(e);
		}
	}

	public DBIdentifierLimits getLimitsObj()
	{
		return new DBIdentifierLimits(this);
	}

	public TableStatModel getTableStat(final String table) throws DBException
	{
		try
		{
			if (this.dictionary == null)
				this.dictionary = new DBDictionary(conObj, getName(), databaseInterface.getUserName(),
						databaseInterface.getPassword());
			final TABLESTAT2 stat = this.dictionary.getTableStatInfo(table);
			try
			{
				return new TableStatModel(stat);
			}
			finally
			{
				stat.delete();
			}
		}
		catch (final DTIException e)
		{
			throw new DBException(e);
		}
	}

	/**
	 * Asks the engine ahead whether the database is secured, which the first connect needs.
	 */
	public void initProperties()
	{
		try
		{
			querySecurityEnabled();
		}
		catch (final DBException e)
		{
			// asked again on connect
		}
	}

	public boolean isLongMetadata()
	{
		try
		{
			connect();
		}
		catch (final DBException e)
		{
			return false;
		}
		return databaseInterface.getMetadata() == 2;
	}

	/**
	 * Connects anew, through the login handler when the database is secured, and opens the
	 * dictionary again with the credentials of the new connection.
	 */
	public void reconnectWithCredentials() throws DBException, LoginException
	{
		this.securityQueried = false;
		this.databaseInterface.disconnect();
		connect();
		if (this.dictionary != null)
		{
			try
			{
				this.dictionary.free();
			}
			catch (final DTIException e)
			{
				// a new one is opened below
			}
		}
		try
		{
			this.dictionary = new DBDictionary(conObj, getName(), databaseInterface.getUserName(),
					databaseInterface.getPassword());
		}
		catch (final DTIException e)
		{
			this.dictionary = null;
			throw new DBException(e);
		}
	}

	public void refreshTables() throws CoreException
	{
		getTables().refresh();
	}

	/**
	 * Overridden from Database so that we query whether or not we really are
	 * secured or not.
	 * 
	 */
	public boolean isSecurityEnabled() throws DBException
	{
		this.querySecurityEnabled();
		return this.isSecurityEnabled;
	}

	/**
	 * @throws CoreException
	 */
	public void close() throws CoreException
	{
		// when we close, we reset
		this.securityQueried = false;		
		// securityQueried is cleared first, so a later connect asks the server again.
		super.close();
	}
	
}
