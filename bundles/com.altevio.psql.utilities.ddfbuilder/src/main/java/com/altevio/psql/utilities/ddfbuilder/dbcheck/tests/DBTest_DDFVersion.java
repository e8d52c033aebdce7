/*
 * Fails with the incompatible-version error when DDFAccess reports the database as ScalableSQL 3,
 * and passes otherwise.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;

public class DBTest_DDFVersion extends AbstractDDFTest {

	private static String DESC = Messages.DBTest_DDFVersion_Desc;
	private static StatusType TESTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_INCOMPATIBLE_DDF_VERSION;
	
	public DBTest_DDFVersion() {
		super(DESC, TESTYPE, DEF_ERRCODE);
	}
	
	protected void execute(ICheckMetaData metaData) {
		DDFAccess ddf = new DDFAccess(metaData.getDatabase());
		if (ddf.isScalableSQL3())
			setTestFailed();
		// This runs in both cases; after setTestFailed the result list is not empty, so no pass is
		// added.
		setTestPassed();
	}

}
