/*
 * Builds the database-level test list, which holds the single DBTest_DDFVersion check.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.DBTest_DDFVersion;

public class DBTestBuilder extends AbstractDDFTestBuilder {

	public DBTestBuilder() {
		super();
	}

	@Override
	protected void buildTestList() {
		addTest(new DBTest_DDFVersion());
	}
}
