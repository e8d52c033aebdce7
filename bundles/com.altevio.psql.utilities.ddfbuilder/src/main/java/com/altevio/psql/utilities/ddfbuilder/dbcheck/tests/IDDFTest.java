/*
 * Contract for a database check: executeTest runs it against the metadata, and getResults then
 * returns what it recorded.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.TestResult;

import java.util.List;

public interface IDDFTest {

	public String getDesc();
	public StatusType getType();
	public int getDefErrCode();
	public List<TestResult> getResults();

	public void executeTest(ICheckMetaData metaData);

}
