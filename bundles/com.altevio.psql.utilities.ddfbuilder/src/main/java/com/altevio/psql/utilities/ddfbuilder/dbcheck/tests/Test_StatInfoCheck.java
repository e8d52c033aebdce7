/*
 * Reports an error when the table's data file spec can't be read. A null spec gives the
 * stat-failed message naming the file's URI. A BtrieveException gives the same message with the
 * engine status appended in parentheses. setTestPassed is reached on every path, even after an
 * error has been added.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

/**
 * Errors when the table's data file cannot be opened and its statistics read, naming the engine's
 * status.
 */
public class Test_StatInfoCheck extends AbstractDDFTest {

	private static String DESC = Messages.Test_StatInfoCheck_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_STAT_FAILED;

	public Test_StatInfoCheck() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		try {
			// A null spec and a thrown exception both name the data file by its URI.
			if (metaData.getFileSpec() == null) {
				addError(getType(), getDefErrCode(), TestMsgBundle.getErrMessage(getDefErrCode(), metaData.getURI()));
			}
		} catch (BtrieveException e) {
			// With an engine status of 12 the text would end in " (12)".
			addError(getType(), getDefErrCode(),
					TestMsgBundle.getErrMessage(getDefErrCode(), metaData.getURI()) + " (" + e.getBtrieveError() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Reached whether or not an error was added above.
		setTestPassed();
	}
}
