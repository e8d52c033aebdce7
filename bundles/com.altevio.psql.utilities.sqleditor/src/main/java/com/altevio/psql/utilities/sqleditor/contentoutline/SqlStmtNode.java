package com.altevio.psql.utilities.sqleditor.contentoutline;

/**
 * One statement of an SQL document: its heading, its text and where it starts. A length of -1
 * stands for the length of the text.
 */
public class SqlStmtNode {

	private String name;
	private String sqlString;
	private int offset;
	private int length;

	public SqlStmtNode(String name, String sqlString, int offset, int length) {
		this.name = name;
		this.sqlString = sqlString;
		this.offset = offset;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public String getSqlString() {
		return sqlString;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length == -1 ? sqlString.length() : length;
	}
}
