/*
 * Fails with the ID-not-found error when X$File has no row named after the table, and passes when
 * one exists. Any exception is recorded as an undefined error.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.sql.ResultSet;
import java.sql.Statement;

public class Test_IDExists extends AbstractDDFTest {
	
	private static String DESC = Messages.Test_IDExists_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_ID_NOT_FOUND;
	
	public Test_IDExists() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		String btrvFileName = metaData.getTableName();

		try {
			// Quotes in the name are doubled so they stay inside the SQL literal
			String quotedName = String.valueOf(btrvFileName).replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
			Statement stmt = metaData.getDatabase().executeSQLCommand("SELECT Xf$Id FROM X$FIle WHERE Xf$Name='"+quotedName+"';"); //$NON-NLS-1$ //$NON-NLS-2$
			ResultSet rs = stmt.getResultSet();
	
			// Only whether a row exists is tested; the selected Xf$Id value is not read.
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
