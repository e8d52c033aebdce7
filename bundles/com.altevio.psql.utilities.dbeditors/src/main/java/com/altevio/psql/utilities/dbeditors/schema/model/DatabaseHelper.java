package com.altevio.psql.utilities.dbeditors.schema.model;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class DatabaseHelper {
	
	public final static String[] DUMP_TABLES = {
		"x$DumpLog",
		"x$DumpProcedures",
		"x$DumpTabColRights",
		"x$DumpTables",
		"x$DumpTriggers",
		"x$DumpUserRights",
		"x$DumpUsers",
		"x$DumpViews"
	};
	
	private IDatabase database;

	public DatabaseHelper(IDatabase database) {
		this.database = database;
	}
	
	public IDatabase getDatabase() {
		return database;
	}

	/**
	 * Determine if the meta data is version 2
	 * 
	 * @return TRUE if version 2 else FALSE if version 1
	 */
	public boolean isMetaDataV2() throws DBException {
		return ((IServerDatabase) database).isLongMetadata();
	}

	/**
	 * Returns the table names in the database
	 * 
	 * @return the table names
	 * @throws CoreException
	 */
	public List<String> getTableNames() throws CoreException {
		List<ITable> tables = getTables();
		List<String> tbNames = new ArrayList<String>(tables.size());
		for (ITable table : tables) {
			tbNames.add(table.getName());
		}

		return tbNames;
	}

	/**
	 * Get the list of the x$Dump TABLES that exist currently in the database
	 * 
	 * @return List<String> list of the tables
	 * @throws CoreException
	 */
	public List<String> getExistingDumpTablesNames() throws CoreException {
		String[] tableNames = database.getTables().getNames();
		List<String> existingDumpTablesNames = new ArrayList<String>();
		for (String tbName : tableNames) {
			if (tbName.startsWith("x$Dump")) {
				existingDumpTablesNames.add(tbName);
			}
		}
		return existingDumpTablesNames;
	}

	/**
	 * Returns the tables of the database, excluding the x$Dump tables that may exist in it
	 * 
	 * @return the tables
	 * @throws CoreException
	 */
	public List<ITable> getTables() throws CoreException {
		ITableSet tableSet = database.getTables();
		String[] tableNames = tableSet.getNames();
		List<ITable> tables = new ArrayList<ITable>(tableNames.length);
		for (String tbName : tableNames) {
			if (!tbName.startsWith("x$Dump"))
				tables.add(tableSet.getTable(tbName));
		}
		return tables;
	}
	
	/**
	 * Executes the specified SQL statement
	 * @param sqlStatement the SQL statement to execute
	 * @throws DBException 
	 */
	public void executeSQLStatement(String sqlStatement) throws DBException {
		database.executeSQLCommand(sqlStatement, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}
	
	public DumpTableIterator createDumpTableIterator(String dumpTableName) {
		return new DumpTableIterator(this, dumpTableName);
	}

	public String[] readDumpTable(String dumpTableName, int startAt) throws DBException {
		int totalCount = getCount(dumpTableName);
		
		int resultArrayLenth = startAt > 0 ? totalCount - startAt : totalCount;
		String[] result = new String[resultArrayLenth];
		if (result.length == 0) {
			return result;
		}
		
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = database.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			statement.execute("SELECT SQLString from " + dumpTableName + " ORDER BY ID");
			resultSet = statement.getResultSet();
			
			int i = 0;
			if (startAt > 0) {
				// Jump to the first row not read yet
				resultSet.absolute(startAt + 1);
				result[i++] = resultSet.getString("SQLString");
			}
			
			while (resultSet.next()) {
				result[i++] = resultSet.getString("SQLString");	
			}
			
		} catch (SQLException e) {
			throw new DBException(e);
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
			}
		}
		return result;

	}

	public int getCount(String dumpTableName) throws DBException  {
		Statement    statement = null;
		ResultSet    resultSet = null;
		int count = 0;
		try {
			statement = database.executeSQLCommand("SELECT COUNT(*) FROM " + dumpTableName);
			resultSet = statement.getResultSet();
			resultSet.next();
			count = resultSet.getInt(1);
			return count;
		} catch (SQLException e) {
			throw new DBException(e);
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Creates all of the dump tables if they don't already exist
	 * 
	 * @throws CoreException
	 */
	public void createAllDumpTables() throws CoreException {
		List<String> existingDumpTablesNames = getExistingDumpTablesNames();
		for (String dumpTableName : DatabaseHelper.DUMP_TABLES) {
			if (!existingDumpTablesNames.contains(dumpTableName)) {
				createDumpTable(dumpTableName);
			}
		}
	}

	/**
	 * Drops all tables, including the x$Dump tables
	 * 
	 * @throws CoreException
	 */
	public void dropAllTables() throws CoreException {
		List<String> names = getTableNames();
		for (String tbName : names) {
			// Drop the table
			dropTable(tbName);
		}

		List<String> existingDumpTablesNames = getExistingDumpTablesNames();
		for (String dumpTableName : existingDumpTablesNames) {
			dropTable(dumpTableName);
		}

	}

	/**
	 * Creates one of the x$Dump tables as an IDENTITY table
	 * 
	 * @param dumpTableName
	 *            String the name of the x$Dump table to create
	 * @throws DBException
	 */
	public void createDumpTable(String dumpTableName) throws DBException {

		database.executeSQLCommand("CREATE TABLE " + dumpTableName
				+ "(ID IDENTITY, SQLString LONGVARCHAR)");
	}

	/**
	 * Runs clearTable on all of the x$Dump tables
	 * @throws DBException 
	 */
	public void clearAllDumpTables() throws DBException {
		for (String dumpTable : DUMP_TABLES) {
			clearTable(dumpTable);
		}
	}
	
	public void writeDumpTable(String dumpTableName, List<String> rows) throws DBException {
		clearTable(dumpTableName);
		for (int i = 0; i < rows.size(); i++) {
			String row = rows.get(i);
			database.executeSQLCommand("INSERT INTO " + dumpTableName + " VALUES(" + (i+1) + "," + row + ")");
		}
	}
	
	public void dropTable(String dumpTableName) throws DBException {
		database.executeSQLCommand("DROP TABLE " + dumpTableName);
	}

	/**
	 * Deletes all rows in an x$Dump IDENTITY table
	 * 
	 * @param dumpTableName the dump table name
	 * @throws DBException
	 */
	public void clearTable(String dumpTableName) throws DBException {
		Statement statement = null;
		try {
			statement = database.executeSQLCommand("DELETE FROM " + dumpTableName);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	
}
