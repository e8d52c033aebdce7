/*
 * Reads a dump table in increments. Each readNextStmts call returns only the rows added since the
 * last call and moves pos past them: with 5 rows, then 3 more, the calls return 5, then 3.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

import com.altevio.psql.utilities.core.DBException;

public class DumpTableIterator {

	private DatabaseHelper helper;
	private String tableName;
	private int pos = 0;

	public DumpTableIterator(DatabaseHelper helper, String tableName) {
		this.helper = helper;
		this.tableName = tableName;
	}

	public String[] readNextStmts() throws DBException {
		String[] stmts = helper.readDumpTable(tableName, pos);
		pos += stmts.length;
		return stmts;
	}
	
}
