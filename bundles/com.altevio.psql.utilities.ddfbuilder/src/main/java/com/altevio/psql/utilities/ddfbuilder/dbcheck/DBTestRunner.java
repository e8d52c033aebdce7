/*
 * Runs the tests against each ICheckMetaData in order and records one DBResult per entry, labelled
 * with its database name. Within an entry, testing stops at the first test that leaves the
 * combined status at ERROR or WARNING. The outer loop then stops too, so later entries get no
 * result. anyTestFailed reports the flag left by the last entry run.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.DBResult;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.FacetResults;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ResultsModel;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.IDDFTest;

import java.util.List;

public class DBTestRunner extends AbstractTestRunner {

	private static String UNKNOWN = "UNKNOWN";
	
	public DBTestRunner(AbstractDDFTestBuilder builder, ResultsModel resultsModel) {
		super(builder, resultsModel);
	}
	
	@Override
	protected void executeTests(List<ICheckMetaData> metaData) {
		
		// Moves on only while runTests returns true; the first failing entry ends the loop.
		for (ICheckMetaData metaD : metaData) {
			if (runTests(metaD))
				continue;
			break;
		}
	}


	private boolean runTests(ICheckMetaData metaData) {
		String dbName = "";
		try {
			dbName = metaData.getDatabase().getDatabaseName();
		} catch (DBException e) {
			DDFBuilderPlugin.getDefault().log(e);
			// A database name that can't be read is logged and replaced by UNKNOWN, and the checks
			// still run.
			dbName = UNKNOWN;
		}
		
		FacetResults results = new DBResult(dbName);
		// Reset for each entry, so the flag describes only the entry run last.
		isTestFailed = false;

		for (IDDFTest aTest : testList) {
			aTest.executeTest(metaData);
			results.addResult(aTest.getResults());
			
			// Uses the status accumulated over all results so far, not just this test's own
			// results.
			isTestFailed = (results.getStatus() == StatusType.ERROR
					|| results.getStatus() == StatusType.WARNING);
			
			if (isTestFailed)
				break;
		}

		// Recorded even when the loop stopped early, so the failing entry appears in the model.
		resultsModel.addTableResult(results);
		return !isTestFailed;
	}
}
