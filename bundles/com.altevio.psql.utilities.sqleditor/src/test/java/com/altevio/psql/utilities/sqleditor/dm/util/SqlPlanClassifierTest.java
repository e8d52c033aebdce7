/*
 * Checks the static SqlPlanClassifier calls on literal SQL: classify maps a statement to a
 * SqlPlanKind, isEligible tells whether Log Query Plan handles it, requiresExecution judges a
 * kind, and mayContainEligible scans a procedure body.
 */
package com.altevio.psql.utilities.sqleditor.dm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altevio.psql.utilities.sqleditor.dm.util.SqlPlanClassifier.SqlPlanKind;

import org.junit.Test;

/**
 * Which statements Log Query Plan prepares (or, for a call, runs).
 */
public class SqlPlanClassifierTest
{
	@Test
	public void queriesAndChangesAreEligibleAfterCommentsAndParentheses()
	{
		// The leading line comment, block comment and opening parenthesis are passed over before
		// the keyword is read.
		assertEquals(SqlPlanKind.SELECT, SqlPlanClassifier.classify("-- rows\n/* all */ ( SELECT * FROM t)"));
		assertEquals(SqlPlanKind.WITH_SELECT, SqlPlanClassifier.classify("WITH a AS (SELECT 1) SELECT * FROM a"));
		assertEquals(SqlPlanKind.UPDATE, SqlPlanClassifier.classify("update t set a = 1"));
		assertEquals(SqlPlanKind.DELETE, SqlPlanClassifier.classify("DELETE FROM t"));
		// INSERT with ON DUPLICATE KEY UPDATE counts as UPSERT, while a plain INSERT below is not
		// eligible.
		assertEquals(SqlPlanKind.UPSERT, SqlPlanClassifier.classify("INSERT INTO t VALUES (1) ON DUPLICATE KEY UPDATE a = 2"));
	}

	@Test
	public void insertsAndDefinitionsAreNotEligible()
	{
		assertFalse(SqlPlanClassifier.isEligible("INSERT INTO t VALUES (1)"));
		assertFalse(SqlPlanClassifier.isEligible("CREATE TABLE selected (a INTEGER)"));
		// SELECTED shows the keyword must stand as a whole word, and a table named selected does
		// not make CREATE eligible.
		assertFalse(SqlPlanClassifier.isEligible("SELECTED"));
	}

	@Test
	public void onlyCallsAreRun()
	{
		assertTrue(SqlPlanClassifier.requiresExecution(SqlPlanClassifier.classify("EXEC p")));
		assertFalse(SqlPlanClassifier.requiresExecution(SqlPlanClassifier.classify("SELECT 1")));
	}

	@Test
	public void aProcedureMayHoldEligibleStatementsOutsideStringsAndComments()
	{
		assertTrue(SqlPlanClassifier.mayContainEligible("CREATE PROCEDURE p() AS BEGIN INSERT INTO t SELECT * FROM u; END"));
		// select appears only in a string literal and update only in a line comment, so nothing
		// counts.
		assertFalse(SqlPlanClassifier.mayContainEligible("CREATE PROCEDURE p() AS BEGIN INSERT INTO t VALUES ('select'); -- update\nEND"));
		// The -- inside quotes does not open a comment, so the later SELECT still counts.
		assertTrue(SqlPlanClassifier.mayContainEligible("CREATE PROCEDURE p() AS BEGIN INSERT INTO t VALUES ('--'); SELECT * FROM u; END"));
	}
}
