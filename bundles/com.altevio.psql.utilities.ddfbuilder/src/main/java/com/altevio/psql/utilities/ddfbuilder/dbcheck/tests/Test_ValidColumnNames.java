/*
 * Checks every SQL column name against the database's identifier limits, using limit index 1.
 * TestUtils.isNameValid returns null for a valid name. Otherwise it returns a reason that already
 * names the object kind, the name and the first broken rule. That reason is bound into this test's
 * error message, giving one error for each bad column.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

/**
 * Errors for each column whose name breaks the database's rules for column names.
 */
public class Test_ValidColumnNames extends AbstractDDFTest {

	private static String DESC = Messages.Test_ValidColumnNames_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_INVALID_COLUMN_NAME;

	public Test_ValidColumnNames() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		// Fetched once and used for every column.
		DBIdentifierLimits limits = metaData.getDatabase().getLimitsObj();
		for (ISQLColumn column : TestUtils.getSQLColumns(metaData)) {
			// The name is trimmed first, so trailing spaces don't count against the length limit
			// or the character list.
			String reason = TestUtils.isNameValid(column.getFieldName().trim(), limits, 1);
			if (reason != null) {
				// The reason string already holds the column name.
				addError(getType(), getDefErrCode(), TestMsgBundle.getErrMessage(getDefErrCode(), reason));
			}
		}
		// Reached after all columns have been checked, whatever the errors.
		setTestPassed();
	}
}
