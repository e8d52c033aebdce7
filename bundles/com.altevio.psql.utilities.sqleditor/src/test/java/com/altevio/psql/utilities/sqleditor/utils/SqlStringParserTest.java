/*
 * Checks the static SqlStringParser calls: getAllSqlStrings returns statement texts,
 * getSqlStmtNodes returns statements with their offsets, and getSqlStringAtOffset returns the
 * statement holding a position.
 */
package com.altevio.psql.utilities.sqleditor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.altevio.psql.utilities.sqleditor.contentoutline.SqlStmtNode;

import org.junit.Test;

/**
 * How the editor's text is split into statements (Execute All, the outline, the statement at the
 * caret).
 */
public class SqlStringParserTest
{
	@Test
	public void delimitersInsideQuotesDoNotEndAStatement()
	{
		// Outside quotes both ; and # end a statement, and the delimiter and following newline are
		// dropped.
		assertArrayEquals(new String[] {"SELECT 'a;b' FROM t", "SELECT \"x#y\" FROM u", "SELECT 3"},
				SqlStringParser.getAllSqlStrings("SELECT 'a;b' FROM t;\nSELECT \"x#y\" FROM u#SELECT 3"));
	}

	@Test
	public void commentsBeforeAStatementAreSkipped()
	{
		// Covers --, block and // comments; the trailing comment alone yields no node.
		String text = "-- first\n/* a ; block */\nSELECT 1;\n// last\nSELECT 2;\n-- only a comment";
		SqlStmtNode[] nodes = SqlStringParser.getSqlStmtNodes(text);
		assertEquals(2, nodes.length);
		assertEquals("SELECT 1", nodes[0].getSqlString());
		// The offset points at the statement itself, past the comments before it.
		assertEquals(text.indexOf("SELECT 1"), nodes[0].getOffset());
		assertEquals("SELECT 2", nodes[1].getSqlString());
	}

	@Test
	public void aProcedureBodyStaysOneStatement()
	{
		String proc = "CREATE PROCEDURE p() AS\nBEGIN\nDELETE FROM t;\nIF 1 = 1 THEN SELECT 1; END IF;\nEND";
		// Semicolons inside BEGIN and END stay in the procedure, and only the one after END closes
		// it.
		assertArrayEquals(new String[] {proc, "CALL p()"}, SqlStringParser.getAllSqlStrings(proc + ";\nCALL p();"));
	}

	@Test
	public void theStatementAtTheCaretIsFound()
	{
		String text = "SELECT 1;\nSELECT 2;";
		assertEquals("SELECT 2", SqlStringParser.getSqlStringAtOffset(text, text.indexOf("2")));
		// Empty text at offset 0 gives an empty string rather than null.
		assertEquals("", SqlStringParser.getSqlStringAtOffset("", 0));
	}
}
