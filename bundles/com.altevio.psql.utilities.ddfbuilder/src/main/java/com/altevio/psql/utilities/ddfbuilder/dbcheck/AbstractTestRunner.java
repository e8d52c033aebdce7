/*
 * Base for runners that execute a builder's tests over a list of ICheckMetaData and collect the
 * outcome in a ResultsModel. Subclasses supply executeTests and set isTestFailed. runTests then
 * clears the test list, so each runner instance runs once.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ResultsModel;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.IDDFTest;

import java.util.List;

public abstract class AbstractTestRunner {

	protected List<IDDFTest> testList;
	protected ResultsModel resultsModel;
	protected boolean isTestFailed;

	public AbstractTestRunner(AbstractDDFTestBuilder builder, ResultsModel resultsModel) {
		// The builder's own list is shared, not copied, so the clear in runTests empties it too.
		this.testList = builder.getTestList();
		this.resultsModel = resultsModel;
	}
	
	public void runTests(List<ICheckMetaData> metaData) {
		
		executeTests(metaData);
		
		// After this the list is null, so a second runTests call on the same runner has no tests
		// to iterate.
		testList.clear();
		testList = null;
	}
	
	public boolean anyTestFailed() {
		return isTestFailed;
	}
	
	public ResultsModel getTestResults() {
		return resultsModel;
	}
	
	protected abstract void executeTests(List<ICheckMetaData> metaData);
}
