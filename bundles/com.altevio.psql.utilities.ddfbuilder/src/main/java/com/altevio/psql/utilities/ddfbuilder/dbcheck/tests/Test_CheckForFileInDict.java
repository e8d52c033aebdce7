/*
 * Fails with the default error when X$File has no row whose Xf$Name equals the table name, and
 * passes otherwise. Any exception is recorded as an undefined error.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.sql.ResultSet;
import java.sql.Statement;

public class Test_CheckForFileInDict extends AbstractDDFTest {

	private static String DESC = Messages.Test_CheckForFileInDict_Desc;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_VALID_FILE_IN_DICT;
	private static StatusType TESTTYPE = StatusType.ERROR;

	public Test_CheckForFileInDict() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}
	
	protected void execute(ICheckMetaData metaData) {
		String btrvFileName = metaData.getTableName();

		try {
			// Quotes in the name are doubled so they stay inside the SQL literal
			String quotedName = String.valueOf(btrvFileName).replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
			Statement stmt = metaData.getDatabase().executeSQLCommand("SELECT Xf$Loc FROM X$FIle WHERE Xf$Name='"+quotedName+"';"); //$NON-NLS-1$ //$NON-NLS-2$
			ResultSet rs = stmt.getResultSet();
			// Only the presence of a row matters; the returned location is never read.
			if (!rs.next()) {
				setTestFailed();
			} else {
				setTestPassed();
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			addError(e);
		}
	}

}
