/*
 * Warns when the location X$File records for the table starts with a drive, and reports
 * ID-not-found as an error when no row matches the table name.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.sql.ResultSet;
import java.sql.Statement;

public class Test_AbsolutePath extends AbstractDDFTest {

	private static String DESC = Messages.Test_AbsolutePath_Desc;
	private static StatusType TESTTYPE = StatusType.WARNING;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_ABSOLUTE_PATH;
	
	public Test_AbsolutePath() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		String btrvFileName = metaData.getTableName();

		// Quotes in the name are doubled so they stay inside the SQL literal
		String quotedName = String.valueOf(btrvFileName).replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
		// try-with-resources closes the statement and result set even when an exception is thrown.
		try (Statement stmt = metaData.getDatabase().executeSQLCommand("SELECT Xf$Loc FROM X$FIle WHERE Xf$Name='"+quotedName+"';"); //$NON-NLS-1$ //$NON-NLS-2$
			ResultSet rs = stmt.getResultSet()) {
	
			if (rs.next()) {
				// Check for a drive in the path.
				String path = rs.getString("xf$loc"); //$NON-NLS-1$
				if (path != null) {
					path = path.trim();
				}
				// A drive is assumed when the trimmed location is over two characters long and its
				// second character is a colon: "C:\data\t.mkd" fails, while "data\t.mkd" and "C:"
				// pass.
				if (path != null && path.length() > 2 && path.charAt(1) == ':') {
					setTestFailed();
				} else {
					setTestPassed();
				}
			} else {
				addError(StatusType.ERROR, TestMsgBundle.ERR_ID_NOT_FOUND);
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			// Any exception, SQL errors included, becomes an ERROR result with code 999.
			addError(e);
		}
		
	}

}
