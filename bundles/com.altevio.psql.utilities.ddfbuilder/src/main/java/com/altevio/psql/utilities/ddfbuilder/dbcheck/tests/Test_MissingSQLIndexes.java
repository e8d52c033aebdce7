/*
 * Reports, at warning level, each Btrieve key of the data file for which
 * DDFTable.findMatchingSQLIndex finds no SQL index. execute first reads the keys from the file
 * spec, then puts the SQL index list into an array and checks each key against it. Each miss adds
 * one entry that carries the key's number. If reading the keys throws, the exception is recorded
 * and the method returns before any key is compared or the test is marked passed.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;

import java.util.List;

/**
 * Iterates through the BtrieveIndexes and determines if
 * there is a corresponding SQLIndex. Each Btrieve key
 * without a matching SQLIndex is reported.
 */
public class Test_MissingSQLIndexes extends AbstractDDFTest {
	private static String DESC = Messages.Test_MissingSQLIndexes_Desc;
	private static StatusType TESTTYPE = StatusType.WARNING;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_SQL_INDEX_NOTFOUND;
	
	/**
	 * Class Constructor
	 */
	public Test_MissingSQLIndexes() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}
	
	@Override
	protected void execute(ICheckMetaData data) {
		List sqlindixs = TestUtils.getSQLIndexes(data);
		BtrieveKey[] keys = null;

		try {
			keys = data.getFileSpec().getKeys();
		} catch (BtrieveException be) {
			addError(be);
			return;
		}
		// The array is typed SQLIndex[] because that is what findMatchingSQLIndex takes. The list
		// must therefore hold only SQLIndex objects.
		SQLIndex[] sqls = (SQLIndex[]) sqlindixs.toArray(new SQLIndex[sqlindixs
				.size()]);
		// With no keys, nothing is added and the test goes straight to passed.
		for (BtrieveKey key : keys) {
			if (DDFTable.findMatchingSQLIndex(sqls, key) == null) {
				addError(getType(), getDefErrCode(), TestMsgBundle
						.getErrMessage(getDefErrCode(), Integer.valueOf(key.getKeyNum())));
			}
		}
		setTestPassed();
	}

}//Test_MissingSQLIndexes
