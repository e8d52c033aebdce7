/*
 * Lists the schema object kinds an export can include. Each pairs a display label, returned by
 * toString and used as the error-log section name, with the x$Dump table that holds its
 * statements, read through getDumpFileName.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

public enum DatabaseEntity {
	
	VIEWS("Views", "x$DumpViews"),
	PROCEDURES("Stored Procedures", "x$DumpProcedures"),
	TRIGGERS("Triggers", "x$DumpTriggers"),
	USERS("Users", "x$DumpUsers"),
	USER_RIGHTS("User Rights", "x$DumpUserRights"),
	TAB_COL_RIGHTS("Table Column Rights", "x$DumpTabColRights");
	
	/**
	 * Holds the same six constants in declaration order.
	 */
	public static final DatabaseEntity[] ALL_ENTITIES = {
			DatabaseEntity.VIEWS, 
			DatabaseEntity.PROCEDURES, 
			DatabaseEntity.TRIGGERS, 
			DatabaseEntity.USERS, 
			DatabaseEntity.USER_RIGHTS, 
			DatabaseEntity.TAB_COL_RIGHTS};
	
	private final String presentation;
	private String dumpFileName;

	private DatabaseEntity(String presentation, String dumpFileName) {
		this.presentation = presentation;
		this.dumpFileName = dumpFileName;
	}

	public String getDumpFileName() {
		return dumpFileName;
	}
	
	@Override
	public String toString() {
		return presentation;
	}
	
}
