/*
 * Represents one database engine as a facet whose only child is the set of its databases. All
 * engine calls go through one DTI connection on the server. It is opened lazily with the stored
 * credentials and replaced by authenticate. It is disposed by close, disconnect, delete or a
 * failed checkRunning, after which the next use opens it again. The nested set reads database
 * names through DTI on that connection's handle and builds a ServerDatabase for each name. Once
 * the names have been listed, later reloads refresh the set in place.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.core.facets.FacetSet;
import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IAuthenticator;
import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.psql.utilities.core.IDatabaseSet;
import com.altevio.psql.utilities.core.ILoginHandler;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.IServerMember;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.Messages;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.ServerTypeEnum;
import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DBCatalogInfo;
import com.altevio.psql.utilities.javadti.DSNInfo;
import com.altevio.psql.utilities.javadti.DTICONSTS;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.DTIInfo;
import com.altevio.psql.utilities.javadti.DTIUtils;
import com.altevio.psql.utilities.javadti.ENGINEINFO;
import com.altevio.psql.utilities.javadti.javadti;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * An engine on a machine. Its one child is the set of its databases, listed through DTI. The DTI
 * connection is opened on first use with the server's credentials.
 *
 * Engine type codes of the DTI engine information (the last value): 1 server on Windows, 2 server
 * on NetWare, 3 server on Unix, 4 workgroup engine, 5 client cache engine.
 */
public class Server extends FacetSet implements IServer, IAuthenticator
{
	private final boolean local;
	private String userName;
	private String password;
	private String encoding;
	private Connection dtiConnection;

	public Server(String name, String userName, String password)
	{
		super(name);
		// Servers made with this constructor are never local, so isPermanent is false for them.
		this.local = false;
		this.userName = userName;
		this.password = password;
		this.encoding = ServerManager.getDefaultEncoding();
	}

	/**
	 * @throws DBException when the name is not that of an engine
	 */
	public Server(boolean local, String name, String userName, String password) throws DBException
	{
		super(name);
		// Only this constructor rejects a null or blank name; the three-argument one accepts any
		// name.
		if (name == null || name.trim().length() == 0)
			throw new DBException(Messages.ERR_ENGINE_NOT_FOUND.get());
		this.local = local;
		this.userName = userName;
		this.password = password;
		this.encoding = ServerManager.getDefaultEncoding();
	}

	/**
	 * The server name; it names the server everywhere.
	 */
	public String getFullName()
	{
		return getName();
	}

	public boolean isLocal()
	{
		return local;
	}

	/**
	 * The local engine cannot be removed.
	 */
	public boolean isPermanent()
	{
		return local;
	}

	public boolean isEmpty()
	{
		// Always false, even before loadChildren has inserted the databases set.
		return false;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassWord()
	{
		return password;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * The DTI connection to the engine, opened on first use.
	 */
	public synchronized Connection getDtiConnection() throws DBException
	{
		// The method is synchronized, so concurrent first calls open only one connection. A failed
		// open leaves the field null, so the next call tries again.
		if (dtiConnection == null)
		{
			try
			{
				dtiConnection = new Connection(getName(), userName, password, DTIInfo.getLoggerName());
			}
			catch (DTIException e)
			{
				throw new DBException(e);
			}
		}
		return dtiConnection;
	}

	public boolean isConnected()
	{
		// True while a connection object is held; it does not check that the engine still answers,
		// which is what checkRunning does.
		return dtiConnection != null;
	}

	/**
	 * Closes the databases of the server, then the DTI connection.
	 */
	public void disconnect()
	{
		try
		{
			// Errors from closing the children are ignored so that the connection is still
			// disposed.
			super.close();
		}
		catch (CoreException e)
		{
		}
		disposeConnection();
	}

	public void close() throws CoreException
	{
		try
		{
			// Unlike disconnect, a failure closing the children propagates, but the finally block
			// still disposes the connection.
			super.close();
		}
		finally
		{
			disposeConnection();
		}
	}

	private synchronized void disposeConnection()
	{
		if (dtiConnection != null)
		{
			try
			{
				// A failed dispose is ignored; the field is cleared regardless, so the next
				// getDtiConnection opens a new connection.
				dtiConnection.dispose();
			}
			catch (DTIException e)
			{
			}
			dtiConnection = null;
		}
	}

	/**
	 * @throws DBException when the engine does not answer
	 */
	public void checkRunning() throws DBException
	{
		try
		{
			// Fetching the server name makes a call on the connection, which fails if the engine
			// does not answer; the name itself is not used.
			getDtiConnection().getServerName(256);
		}
		catch (DTIException e)
		{
			// The failing connection is dropped so that the next use reconnects instead of reusing
			// it.
			disposeConnection();
			throw new DBException(e);
		}
	}

	/**
	 * Asks the login handler for credentials; false when there is none or the user cancelled.
	 */
	public boolean login() throws DBException
	{
		ILoginHandler handler = ServerManager.getManager().getLoginHandler();
		// With no login handler registered the result is false without asking anyone.
		return handler != null && handler.login(this);
	}

	/**
	 * Connects with the given user name [0] and password [1].
	 */
	public void authenticate(Object[] credentials) throws DBException
	{
		// A null user or password becomes the empty string, and a one-element array is read as an
		// empty password. An empty array throws ArrayIndexOutOfBoundsException.
		String newUser = credentials[0] == null ? "" : (String) credentials[0];
		String newPassword = credentials.length < 2 || credentials[1] == null ? "" : (String) credentials[1];
		synchronized (this)
		{
			// The old connection is dropped first. A failed login therefore leaves no connection
			// and keeps the previous credentials, which the next getDtiConnection uses.
			disposeConnection();
			try
			{
				dtiConnection = new Connection(getName(), newUser, newPassword, DTIInfo.getLoggerName());
			}
			catch (DTIException e)
			{
				throw new LoginException(e);
			}
			// The credentials are stored only after the new connection opened.
			userName = newUser;
			password = newPassword;
		}
		// Listeners are notified outside the synchronized block, after the credentials changed.
		fireFacetChangeEvent(this, 1);
	}

	public String[] getCredentialIds()
	{
		return null;
	}

	public String getObjectName()
	{
		return getName();
	}

	protected void loadChildren()
	{
		insert(new DatabaseSet());
	}

	public IDatabaseSet getDatabases()
	{
		// The key matches the name that DatabaseSet passes to its super constructor.
		return (IDatabaseSet) getItem("databases");
	}

	/**
	 * The databases of the engine, listed anew.
	 */
	public IServerDatabase[] getAllDatabases() throws DBException
	{
		DatabaseSet databases = (DatabaseSet) getDatabases();
		try
		{
			// Once the set has been listed, reload reads the catalog again, so the array reflects
			// the engine's current databases.
			databases.reload();
			return (IServerDatabase[]) databases.toArray(new IServerDatabase[0]);
		}
		catch (DBException e)
		{
			// A DBException is rethrown unchanged; any other CoreException is wrapped.
			throw e;
		}
		catch (CoreException e)
		{
			throw new DBException(e);
		}
	}

	public IServerDatabase getDatabase(String databaseName) throws DBException, NotFoundException
	{
		IFacet database = getDatabases().getItem(databaseName);
		// This also covers a null from getItem, because instanceof is false for null.
		if (!(database instanceof IServerDatabase))
			throw new NotFoundException("Database " + databaseName + " does not exist");
		return (IServerDatabase) database;
	}

	/**
	 * Creates the database in the engine's catalog (and its dictionary files and DSN if asked)
	 * and adds it to the databases of this server.
	 */
	public IServerDatabase createDatabase(String databaseName, String dictionaryPath, boolean integrityEnforced,
			boolean bound, boolean createDDF, boolean createDSN, int openMode, boolean longMetadata,
			int databaseEncoding, String connectionEncoding, boolean autoTranslation) throws DBException
	{
		try
		{
			// The catalog entry is created first; if DTI fails, nothing is added to the set.
			DBCatalogInfo.getObj(getDtiConnection()).createDatabase(databaseName, dictionaryPath, integrityEnforced,
					bound, createDDF, createDSN, openMode, longMetadata, databaseEncoding, false);
		}
		catch (DTIException e)
		{
			throw new DBException(e);
		}
		DatabaseSet databases = (DatabaseSet) getDatabases();
		// The new database takes this server's current user name and password.
		ServerDatabase database = new ServerDatabase(databases, databaseName.trim(), userName, password);
		if (connectionEncoding != null)
			database.setEncoding(connectionEncoding);
		database.databaseInterface.setAutoTranslation(autoTranslation);
		// It is inserted directly, so the set shows the new database without reading the catalog
		// again.
		databases.insert(database);
		return database;
	}

	/**
	 * Removes the database from the engine's catalog, with its files if asked.
	 */
	public boolean dropDatabase(IDatabase database, boolean deleteFiles) throws DBException
	{
		try
		{
			// The database is closed before the drop. If closing fails, the engine is never asked
			// to drop it.
			database.close();
		}
		catch (DBException e)
		{
			throw e;
		}
		catch (CoreException e)
		{
			throw new DBException(e);
		}
		int status = javadti.JPvDropDatabase(getDtiConnection().getHandle(), database.getName(),
				deleteFiles ? (char) 1 : (char) 0);
		if (status != DTICONSTS.P_OK)
			throw new DBException(new DTIException(status));
		// Failures throw, so the result is only ever true.
		return true;
	}

	/**
	 * The names of the data sources of the engine.
	 */
	public String[] getAllDSNs(int serverOnly) throws DBException
	{
		try
		{
			// Only a serverOnly value of 1 selects true; any other value passes false.
			String list = DSNInfo.getObj(getDtiConnection()).getList(serverOnly == 1);
			List names = new ArrayList();
			// The list is split on semicolons, with names trimmed and blank entries dropped.
			// Example: "A; ;B;" splits to "A", " ", "B" and gives ["A", "B"].
			String[] parts = list.split(";");
			for (int i = 0; i < parts.length; i++)
			{
				if (parts[i].trim().length() > 0)
					names.add(parts[i].trim());
			}
			return (String[]) names.toArray(new String[names.size()]);
		}
		catch (DTIException e)
		{
			throw new DBException(e);
		}
	}

	public void removeDSNEntries(String[] dsnNames) throws DBException
	{
		for (int i = 0; i < dsnNames.length; i++)
		{
			// Deletion stops at the first failure; the entries deleted before it stay deleted.
			int status = javadti.JPvDeleteDSN(getDtiConnection().getHandle(), dsnNames[i]);
			if (status != DTICONSTS.P_OK)
				throw new DBException(new DTIException(status));
		}
	}

	public IConfigurationCategory[] getServerConfigCategories() throws DBException
	{
		// Here the loader gets false, where LocalClient passes true for the local client's
		// categories. Each call reads the categories from the engine again.
		IConfigurationCategory[] categories = ConfigurationCategory.loadCategories(getDtiConnection(), false);
		return categories == null ? new IConfigurationCategory[0] : categories;
	}

	public IConfigurationCategory getConfigurationCategory(String id)
	{
		try
		{
			IConfigurationCategory[] categories = getServerConfigCategories();
			for (int i = 0; i < categories.length; i++)
			{
				if (categories[i].getId().equals(id))
					return categories[i];
			}
		}
		catch (DBException e)
		{
		}
		// A DBException while loading gives null, the same result as an unknown id.
		return null;
	}

	public ServerTypeEnum getEngineType() throws DBException
	{
		// Each call asks the engine again, and any code outside 1 to 5 throws.
		switch ((int) engineInfo().getType())
		{
			case 1:
				return ServerTypeEnum.WINNT_ENGINE;
			case 2:
				return ServerTypeEnum.NETWARE_ENGINE;
			case 3:
				return ServerTypeEnum.UNIX_ENGINE;
			case 4:
				return ServerTypeEnum.WIN32_CLIENT;
			case 5:
				return ServerTypeEnum.CLIENT_CACHE;
			default:
				throw new DBException(Messages.ERR_INVALID_ENGINE_VERSION.get());
		}
	}

	/**
	 * "major.minor" of the engine.
	 */
	public String getEngineVersion() throws DBException
	{
		ENGINEINFO info = engineInfo();
		// A major version of zero or less counts as no valid answer. Example: major 9 and minor 5
		// give "9.5".
		if (info.getMajorVer() <= 0)
			throw new DBException(Messages.ERR_INVALID_ENGINE_VERSION.get());
		return info.getMajorVer() + "." + info.getMinorVer();
	}

	private ENGINEINFO engineInfo() throws DBException
	{
		try
		{
			return DSNInfo.getObj(getDtiConnection()).getEngineInfo();
		}
		catch (DTIException e)
		{
			// The DTI message is appended to the localized text, and the DTIException itself is
			// not kept as the cause.
			throw new DBException(Messages.ERR_READING_ENGINE_VERSION.get() + " " + e.getMessage());
		}
	}

	/**
	 * A reporting engine serves no databases; the engines this code reaches all do.
	 */
	public boolean isReportingEngine()
	{
		return false;
	}

	/**
	 * Also removes the server from the saved list of servers.
	 */
	public void delete() throws CoreException
	{
		// The saved entry is removed first, then the connection is closed, then the facet is
		// deleted without removing files.
		ServerManager.getManager().removeServer(getName());
		disconnect();
		super.delete(false);
	}

	public void delete(boolean removeFiles) throws CoreException
	{
		// removeFiles is ignored; both delete methods follow the same path.
		delete();
	}

	/**
	 * The databases of a server.
	 */
	public class DatabaseSet extends FacetSet implements IDatabaseSet, IServerMember
	{
		/**
		 * Set once loadChildren has inserted every name; reload uses it to choose between a first
		 * load and a refresh.
		 */
		private boolean listed;

		DatabaseSet()
		{
			super("databases");
		}

		public Server getServer()
		{
			return Server.this;
		}

		public boolean isEmpty()
		{
			return false;
		}

		protected void loadChildren() throws CoreException
		{
			String[] names = databaseNames();
			for (int i = 0; i < names.length; i++)
				insert(new ServerDatabase(this, names[i], userName, password));
			// If reading the names throws, this line is not reached and listed stays false.
			listed = true;
		}

		/**
		 * Keeps the databases still in the catalog (their state cleared), adds the new ones.
		 */
		protected void refreshChildren() throws CoreException
		{
			String[] names = databaseNames();
			HashSet validNames = new HashSet();
			for (int i = 0; i < names.length; i++)
			{
				IFacet old = getItem(names[i]);
				if (old == null)
					insert(new ServerDatabase(this, names[i], userName, password));
				else
					((IDatabaseMember) old).clearState();
				// Example: the catalog lists "Demo" and the set holds "Demo" and "Old". Demo's
				// state is cleared, nothing is inserted, and keepValidFacets receives only
				// {"demo"}.
				validNames.add(names[i].toLowerCase());
			}
			keepValidFacets(validNames);
		}

		/**
		 * Loads the databases, or lists them anew when they were loaded.
		 */
		void reload() throws CoreException
		{
			if (listed)
				refreshChildren();
			else
				getSize();
		}

		private String[] databaseNames() throws DBException
		{
			int handle = getDtiConnection().getHandle();
			long[] count = new long[1];
			// The engine fills count with the number of database names and keeps the list until
			// JPvFreeDbNamesData is called.
			int status = javadti.JPvGetDbNamesData(handle, count);
			if (status != DTICONSTS.P_OK)
				throw new DBException(new DTIException(status));
			try
			{
				String[] names = new String[(int) count[0]];
				for (int i = 0; i < names.length; i++)
				{
					// Each name is read into a new 512-byte buffer, and the engine's indices start
					// at 1. Example: a count of 3 reads names 1, 2 and 3 into names[0], names[1]
					// and names[2].
					long[] size = {512};
					byte[] buffer = new byte[512];
					status = javadti.JPvGetDbName(handle, i + 1, size, buffer);
					if (status != DTICONSTS.P_OK)
						throw new DBException(new DTIException(status));
					names[i] = DTIUtils.getLocaleString(buffer);
				}
				return names;
			}
			finally
			{
				// Freed in finally, so a failed name read still releases the list. A failure of
				// JPvGetDbNamesData throws before the try block is entered.
				javadti.JPvFreeDbNamesData(handle);
			}
		}

		public IServerDatabase createDatabase(String databaseName, String dictionaryDirectory) throws DBException
		{
			// The defaults are no integrity, not bound, dictionary files created, no DSN, normal
			// open mode and no long metadata. The database encoding is 0, connections use the
			// server's encoding, and auto translation is off.
			return Server.this.createDatabase(databaseName, dictionaryDirectory, false, false, true, false,
					OPEN_MODE_NORMAL, false, 0, getEncoding(), false);
		}

		public IServerDatabase createDatabase(String encoding, String dataFileDirectory, boolean integrityEnforcement,
				boolean bindToEngine, boolean enableAcceleratedMode, boolean isReadOnly, int openMode)
				throws DBException
		{
			// This variant gets no database name, so it always throws.
			throw new DBException("A database needs a name");
		}
	}
}
