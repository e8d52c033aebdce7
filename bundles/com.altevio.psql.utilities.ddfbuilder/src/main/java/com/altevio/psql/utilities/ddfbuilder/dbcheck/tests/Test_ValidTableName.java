/*
 * Checks the table's name against the database's identifier limits and adds the default error,
 * carrying isNameValid's reason, when it fails.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

/**
 * Errors when the table's name breaks the database's rules for table names.
 */
public class Test_ValidTableName extends AbstractDDFTest {

	private static String DESC = Messages.Test_ValidTableName_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_INVALID_TABLE_NAME;

	public Test_ValidTableName() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		// Unlike the index-name check, the table name is passed without trimming; a non-null
		// result is the reason text for the error message.
		String reason = TestUtils.isNameValid(metaData.getTableName(), metaData.getDatabase().getLimitsObj(), 5);
		if (reason != null) {
			addError(getType(), getDefErrCode(), TestMsgBundle.getErrMessage(getDefErrCode(), reason));
		}
		// Called whether or not an error was added just above.
		setTestPassed();
	}
}
