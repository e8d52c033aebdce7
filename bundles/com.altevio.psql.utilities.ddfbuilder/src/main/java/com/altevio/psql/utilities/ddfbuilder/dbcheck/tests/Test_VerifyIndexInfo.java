/*
 * Walks the parts of each index of the table and adds one error per index that has a part with no
 * field name, naming the index by key number and name. When the index list cannot be got, it
 * reports a not-found error instead and stops.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.ddfs.ISQLSegment;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.util.List;

/**
 * Errors for each index of X$Index with a part whose field is not in X$Field.
 */
public class Test_VerifyIndexInfo extends AbstractDDFTest {

	private static String DESC = Messages.Test_VerifyIndexInfo_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_INVALID_INDEX_INFO;

	public Test_VerifyIndexInfo() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		List<ISQLIndex> indexes = TestUtils.getSQLIndexes(metaData);
		// A null list ends the test with ERR_ID_NOT_FOUND and skips setTestPassed.
		if (indexes == null) {
			addError(StatusType.ERROR, TestMsgBundle.ERR_ID_NOT_FOUND);
			return;
		}
		for (ISQLIndex index : indexes) {
			for (ISQLSegment segment : index.getSegments()) {
				// A null field name marks a part whose field is missing; the break limits each
				// index to one error, so an index with three parts, two without fields, gives one
				// error.
				if (segment.getFieldName() == null) {
					addError(getType(), getDefErrCode(),
							TestMsgBundle.getErrMessage(getDefErrCode(), index.getKeyNum(), index.getIndexName()));
					break;
				}
			}
		}
		setTestPassed();
	}
}
