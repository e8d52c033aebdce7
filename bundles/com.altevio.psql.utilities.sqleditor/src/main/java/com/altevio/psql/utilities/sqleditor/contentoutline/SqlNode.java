/*
 * Builds the outline tree. addChild makes a node linked back to this one and appends it, and the
 * four-argument form also records the statement's text and span. A node made any other way keeps a
 * null text, offset -1 and length 0.
 */
package com.altevio.psql.utilities.sqleditor.contentoutline;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the outline tree: the document (offset -1) or one of its statements, with the
 * statement's text, offset and length.
 */
public class SqlNode {

	private SqlNode parent;
	private String name;
	private String sqlString;
	private int offset = -1;
	private int length = 0;
	/**
	 * getChildren returns this list itself, so callers change the tree directly.
	 */
	private List<SqlNode> children = new ArrayList<SqlNode>();

	public SqlNode(SqlNode parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public SqlNode addChild(String name) {
		SqlNode child = new SqlNode(this, name);
		children.add(child);
		return child;
	}

	public SqlNode addChild(String sqlString, String name, int offset, int length) {
		SqlNode child = addChild(name);
		child.sqlString = sqlString;
		child.offset = offset;
		child.length = length;
		return child;
	}

	public List<SqlNode> getChildren() {
		return children;
	}

	/**
	 * Removed children still return this node from getParent.
	 */
	public void clearAll() {
		children.clear();
	}

	public SqlNode getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSqlString() {
		return sqlString;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
