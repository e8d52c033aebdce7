/*
 * Checks each index name of the table against the database's identifier limits through
 * TestUtils.isNameValid, adding one error per failing index with the returned reason as its
 * message. When no index list can be got, it reports a not-found error instead and stops.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.util.List;

/**
 * Errors for each index whose name breaks the database's rules for index names.
 */
public class Test_ValidIndexNames extends AbstractDDFTest {

	private static String DESC = Messages.Test_ValidIndexNames_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_INVALID_INDEX_NAME;

	public Test_ValidIndexNames() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		DBIdentifierLimits limits = metaData.getDatabase().getLimitsObj();
		List<ISQLIndex> indexes = TestUtils.getSQLIndexes(metaData);
		// A null list ends the test early with ERR_ID_NOT_FOUND rather than the default code, and
		// setTestPassed is not reached on this path.
		if (indexes == null) {
			addError(StatusType.ERROR, TestMsgBundle.ERR_ID_NOT_FOUND);
			return;
		}
		for (ISQLIndex index : indexes) {
			// Surrounding blanks are trimmed before checking, so padding in the stored name is not
			// judged; a null index name would fail here.
			String reason = TestUtils.isNameValid(index.getIndexName().trim(), limits, 3);
			if (reason != null) {
				addError(getType(), getDefErrCode(), TestMsgBundle.getErrMessage(getDefErrCode(), reason));
			}
		}
		// Reached after the loop whether or not errors were added.
		setTestPassed();
	}
}
