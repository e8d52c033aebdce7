/*
 * Reports each SQL index of the table that DDFTable.findMatchingBtrieveKey cannot match to a key
 * in the Btrieve file spec. Each such index gets one error naming its key number and index name.
 * The check passes when every index matches.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;

import java.util.List;

public class Test_ExtraSQLIndexes extends AbstractDDFTest {

	private static String DESC = Messages.Test_ExtraSQLIndexes_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_EXTRA_SQL_INDEXES;

	public Test_ExtraSQLIndexes() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	protected void execute(ICheckMetaData metaData) {
		BtrieveKey[] btrvKeys;
		try {
			// If the keys cannot be read, the error is recorded and no index is checked.
			btrvKeys = metaData.getFileSpec().getKeys();
		} catch (BtrieveException e) {
			addError(e);
			return;
		}

		List<ISQLIndex> indexes = TestUtils.getSQLIndexes(metaData);
		for (ISQLIndex index : indexes) {
			// The cast requires the cached list to hold SQLIndex objects; a ClassCastException is
			// not caught here.
			BtrieveKey bKey = DDFTable.findMatchingBtrieveKey(btrvKeys, (SQLIndex)index);
			if (bKey == null) 
				addError(getType(), getDefErrCode(), TestMsgBundle.getErrMessage(getDefErrCode(), index.getKeyNum(), index.getIndexName()));
		}

		// A pass is added only when the loop recorded no unmatched index.
		setTestPassed();
	}

}
