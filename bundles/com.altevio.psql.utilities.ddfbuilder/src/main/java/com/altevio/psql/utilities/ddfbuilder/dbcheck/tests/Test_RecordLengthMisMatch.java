/*
 * Compares where the last fixed-length field ends with the record length in the file spec. The
 * query lists the table's fields, without types 227 and 255, by descending offset. The loop skips
 * types 12 and 13, so offset + size is the end of the highest fixed field. A larger end fails the
 * test, or only warns when the file has variant records. A smaller end of at least 4 is an error,
 * and an equal end passes.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.sql.ResultSet;

public class Test_RecordLengthMisMatch extends AbstractDDFTest {
	private static String DESC = Messages.Test_RecordLengthMisMatch_Desc;
	//Test result can be either error or warning depending on whether the file has variant records.
	private static StatusType TESTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_RECORD_LENGTH_MISMATCH_EXCESS_E;
	
	/**
	 * Class Constructor
	 */
	public Test_RecordLengthMisMatch() {
		super(DESC, TESTYPE, DEF_ERRCODE);
	}
	

	@Override
	protected void execute(ICheckMetaData data) {
		String tableName = data.getTableName();

		try {

			String sql = "SELECT * FROM X$Field WHERE Xe$File= (Select Xf$Id FROM X$File "
					+ "WHERE Xf$Name ='" + String.valueOf(tableName).replace("'", "''") + "') "
					+ "AND Xe$DataType NOT IN (227, 255) ORDER BY Xe$Offset DESC;";
			ResultSet rs = data.getDatabase().executeSQLCommand(sql).getResultSet();

			int datatype = 0;
			int offset = 0;
			int size = 0;
			boolean dta_hasVarRecs = data.getFileSpec().getHasVariantRecords();
			
			// The values are assigned before the type is checked. So if every row is variable, the
			// last row's values remain. With no rows at all, offset and size stay 0.
			while (rs.next()) {
				datatype = rs.getInt("Xe$DataType");
				offset = rs.getInt("Xe$Offset");
				size = rs.getInt("Xe$Size");
				//skip variable length datatype.
				if (isVariableType(datatype)) {
					continue;
				}

				break;
			}//while
			// Example: record length 100, last field at offset 96 with size 8 gives an end of 104.
			// Without variant records this fails; with them, the next branch warns instead.
			if (!dta_hasVarRecs && (offset + size) > data.getFileSpec().getRecordLength()) { 
				setTestFailed();
			    return;
			}
			if (dta_hasVarRecs && (offset + size) > data.getFileSpec().getRecordLength()) { 
				addError(StatusType.WARNING, TestMsgBundle.ERR_RECORD_LENGTH_MISMATCH_EXCESS_W);
			    return;
			}
			// 4 is the minimum record size
			if (((offset + size) < data.getFileSpec().getRecordLength())
					&& (offset + size) >= 4) {
				addError(StatusType.ERROR,
						TestMsgBundle.ERR_RECORD_LENGTH_MISMATCH_LESS);
			    return;
			}
			
			// Example: record length 100, offset 96, size 4 gives 100, so the test passes. An end
			// below 4, such as 0 from no rows, reaches none of these branches, so no result is
			// set.
			if((offset + size) == data.getFileSpec().getRecordLength()) {
				setTestPassed();
			}

		} catch (Exception ex) {
			addError(ex);
		}
	}

	
	/**
	 * Is this a variable datatype (12 or 13)
	 */
	private boolean isVariableType(int dtype) {
		// Types 12 and 13 are the only ones treated as variable length. All other types count as
		// fixed.
		if (    dtype == 12 
			||  dtype == 13
		   )
			   return true;
		return false;
	}
	
}//Test_RecordLengthMisMatch
