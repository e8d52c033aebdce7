/*
 * Walks the table's SQL columns and, for each one, turns its extended data type into a Btrieve
 * type string and asks PSQLTypes whether the column length is allowed for that type. Each rejected
 * column adds one error holding its name and length. The columns come from the identity cache in
 * TestUtils, so tests run on the same metadata object share one query.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;

/**
 * Errors for each column whose size its data type does not allow.
 */
public class Test_ValidColumnDataSize extends AbstractDDFTest {

	private static String DESC = Messages.Test_ValidColumnDataSize_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_INVALID_COLUMN_SIZE;

	public Test_ValidColumnDataSize() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		for (ISQLColumn column : TestUtils.getSQLColumns(metaData)) {
			// The true flag is passed through to isValidTypeForSize unchanged.
			if (!PSQLTypes.isValidTypeForSize(column.getLength(),
					BtrieveAccess.getBtrieveTypeString(column.getExtendedDataType()), true)) {
				// One error for each rejected column. The name is trimmed of surrounding spaces
				// before it is bound into the message.
				addError(getType(), getDefErrCode(), TestMsgBundle.getErrMessage(getDefErrCode(),
						column.getFieldName().trim(), column.getLength()));
			}
		}
		// Reached after every column has been checked, whatever the errors.
		setTestPassed();
	}
}
