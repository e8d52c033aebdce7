/*
 * Writes an SQL script from the dump tables. outputDumpTables opens an SQLScriptWriter on the file
 * and encoding given at construction and writes the tables, then one section per selected entity
 * in list order. It closes the writer even if a step fails.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

import java.io.File;
import java.util.List;

public class SQLScriptHelper {

	private DatabaseHelper helper;
	private File outFile;
	private String fileEncoding;

	public SQLScriptHelper(DatabaseHelper helper, File outFile, String fileEncoding) {
		this.helper = helper;
		this.outFile = outFile;
		this.fileEncoding = fileEncoding;
	}

	public void outputDumpTables(List<DatabaseEntity> selectedEntities) throws Exception {
		SQLScriptWriter writer = new SQLScriptWriter(helper, outFile, fileEncoding);
		try {
		writer.writeTables();		
		for (DatabaseEntity dbEntity : selectedEntities) {
			switch (dbEntity) {
			case VIEWS:
				writer.writeViews();
				break;
			case PROCEDURES:
				writer.writeProcdures();
				break;
			case TRIGGERS:
				writer.writeTriggers();
				break;
			case USERS:
				writer.writeUsers();
				break;
			case USER_RIGHTS:
				writer.writeUserRights();
				break;
			case TAB_COL_RIGHTS:
				// Column rights have two writers, and the database's metadata version decides
				// which one runs.
				if (helper.isMetaDataV2()) {
					writer.writeTabColRights2();
				} else {
					writer.writeTabColRights();
				}
				break;
			default:
				break;
			}
		}
		} finally {
			writer.close();
		}
	}

}
