/*
 * Two-level tree behind the SQL outline. A hidden root has a single child named after the
 * document, and under that child sits one SqlNode per statement from SqlStringParser, holding its
 * name, text, offset and length. getData feeds the viewer's top level, and getNodeList returns the
 * statement nodes.
 */
package com.altevio.psql.utilities.sqleditor.contentoutline;

import com.altevio.psql.utilities.sqleditor.utils.SqlStringParser;

public class OutlineModel {
	private static final String ROOT = "ROOT";
	private SqlNode rootNode;
	private SqlNode baseNode;
	
	public OutlineModel(String name, String sqlText) {
		rootNode = new SqlNode(null, ROOT);
		baseNode = rootNode.addChild(name);
		updateSqlStmtTree(name,sqlText);
	}
	
	public Object[] getData() {
		return rootNode.getChildren().toArray();
	}
	
	public SqlNode[] getNodeList() {
		SqlNode[] nl = new SqlNode[baseNode.getChildren().size()];
		baseNode.getChildren().toArray(nl);
		return nl;
	}
	
	public void updateSqlStmtTree(String sqlFileDocumentName,String sqlString) {
		// Clear the existing SqlString Nodes
		// Assumes the tree structure is always 2 levels deep
		baseNode.setName(sqlFileDocumentName);
		// Each call rebuilds the children from scratch but keeps the same base node object, so
		// references to it stay valid.
		baseNode.clearAll();
		
		SqlStmtNode nodeArray[] = SqlStringParser.getSqlStmtNodes(sqlString);
		for (int i = 0; i < nodeArray.length; i++) {
			baseNode.addChild(nodeArray[i].getSqlString(),nodeArray[i].getName(),
							  nodeArray[i].getOffset(),nodeArray[i].getLength());
		}
	}
	
	public SqlNode getBaseNode() {
		return baseNode;
	}
}
