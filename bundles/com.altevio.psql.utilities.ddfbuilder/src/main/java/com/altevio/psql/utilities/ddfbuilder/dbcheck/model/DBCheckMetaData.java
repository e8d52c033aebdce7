/*
 * Describes one table to be checked by holding its name, its server database and the URI of its
 * data file, and fetches that file's specification from the Btrieve manager singleton. Objects are
 * built only through the static getObject factories. One factory takes the URI as given. The other
 * two look up the file location with a query on the database's file dictionary, then build a file
 * URI from the server name, the database name and that location.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveMgr;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;

import java.sql.ResultSet;
import java.sql.SQLException;

import pervasive.database.DBURI;

public class DBCheckMetaData implements ICheckMetaData {

	private String name;
	private IServerDatabase database;
	private DBURI uri;

	private DBCheckMetaData() {
	}

	private DBCheckMetaData(String name, IServerDatabase database, DBURI uri) {
		this.name = name;
		this.database = database;
		this.uri = uri;
	}

	private DBCheckMetaData(String name, IServerDatabase database)
			throws LoginException, DBException, NotFoundException, SQLException {
		// Delegates with a null URI first so the name and database fields are set; getFileURI
		// reads both, so the lookup has to run after this call.
		this(name, database, null);
		uri = getFileURI();
	}

	public static DBCheckMetaData getObject(IMetaData metaData)
			throws LoginException, DBException, NotFoundException, SQLException {
		return new DBCheckMetaData(metaData.getTableName(), metaData.getDatabase());
	}

	/**
	 * Uses the given URI as is and runs no query, so it throws none of the lookup exceptions.
	 */
	public static DBCheckMetaData getObject(String name, IServerDatabase database, DBURI uri) {
		return new DBCheckMetaData(name, database, uri);
	}

	public static DBCheckMetaData getObject(String name, IServerDatabase database)
			throws LoginException, DBException, NotFoundException, SQLException {
		return new DBCheckMetaData(name, database);
	}

	@Override
	public IServerDatabase getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return name;
	}

	@Override
	public DBURI getURI() {
		return uri;
	}

	@Override
	public FileSpec getFileSpec() throws BtrieveException {
		return BtrieveMgr.getInstance().getFileSpec(uri);
	}

	private DBURI getFileURI() throws LoginException, DBException, NotFoundException, SQLException {
		// The stored location is trimmed before the URI is built, so leading or trailing blanks
		// from the dictionary column do not end up in the file name.
		return DBURI.createDBFileURI(database.getDatabase().getServer().getName(), database.getName(),
				getFileName().trim());
	}

	private String getFileName() throws LoginException, DBException, SQLException, NotFoundException {
		String fileName = "";
		// Single quotes in the table name are doubled so the name stays one SQL string literal,
		// and a null name becomes the text null through String.valueOf. Only the first matching
		// row is used.
		ResultSet rs = database
				.executeSQLCommand(
						new StringBuilder().append("SELECT Xf$").append("Loc FROM X$").append("FIle WHERE Xf$")
								.append("Name='").append(String.valueOf(name).replace("'", "''")).append("';").toString())
				.getResultSet();

		if (rs.next()) {
			fileName = rs.getString("Xf$Loc");
		} else {
			// The statement is closed on both the miss path and the hit path, and a missing row
			// ends in NotFoundException rather than an empty file name.
			rs.getStatement().close();
			throw new NotFoundException(Messages.DBCheckMetaData_1);
		}
		rs.getStatement().close();

		return fileName;
	}
}
