/*
 * Checks that the table has at least one X$Field row whose data type is neither 227 nor 255. It
 * gets this count from a dictionary query. A count of zero or less fails the test, and a positive
 * count passes it. If the query returns no row, ERR_ID_NOT_FOUND is recorded. Any exception is
 * recorded instead of a result.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Verify the table has at least one valid SQL table column.
 */
public class Test_OneValidColumn extends AbstractDDFTest {
	private static String DESC = Messages.Test_OneValidColumn_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_NO_VALID_COLUMNS;
	
	/**
	 * Class Constructor
	 */
	public Test_OneValidColumn() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	@Override
	protected void execute(ICheckMetaData data) {
		String tableName = data.getTableName();

		try {
			// count of columns whose X$Field data type is not 227 or 255
			String sql = "SELECT COUNT(*) FROM X$Field WHERE "
					+ "Xe$File= (Select Xf$Id FROM X$File WHERE Xf$Name ='"
					+ String.valueOf(tableName).replace("'", "''") + "') "
					+ "AND Xe$DataType NOT IN (227, 255);";
			Statement stmt = data.getDatabase().executeSQLCommand(sql);

			ResultSet rs = stmt.getResultSet();

			if (rs.next()) {
				if (rs.getInt(1) <= 0) {
					setTestFailed();
				} else {
					setTestPassed();
				}
			} else {
				addError(StatusType.ERROR, TestMsgBundle.ERR_ID_NOT_FOUND);
			}

			rs.close();
			stmt.close();
		} catch (Exception ex) {
			addError(ex);
		}
	}
}//Test_OneValidColumn
