/*
 * Fills the list with sixteen table-level checks in a fixed order. Each runner that takes this
 * builder shares the list and clears it after one run, so every new check run needs a fresh
 * builder. A new check runs only if it is added here.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_AbsolutePath;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_BtrieveFileExists;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ExtraSQLIndexes;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_IndexAttributeMismatch;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_IndexColumnMismatch;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_MissingSQLIndexes;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_OneValidColumn;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_OverlappingFields;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_RecordLengthMisMatch;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_StatInfoCheck;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ValidColumnDataSize;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ValidColumnNames;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ValidIndexNames;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ValidTableName;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_VarField;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_VerifyIndexInfo;

public class MetaTestBuilder extends AbstractDDFTestBuilder {

	public MetaTestBuilder() {
		super();
	}

	@Override
	protected void buildTestList() {
		// MetaTestRunner runs every test on each table and adds results in this order, so
		// reordering these lines reorders each table's rows.
		addTest(new Test_AbsolutePath());
		addTest(new Test_OneValidColumn());
		addTest(new Test_StatInfoCheck());
		addTest(new Test_BtrieveFileExists());
		addTest(new Test_VerifyIndexInfo());
		addTest(new Test_ValidTableName());
		addTest(new Test_ValidColumnNames());
		addTest(new Test_RecordLengthMisMatch());
		addTest(new Test_OverlappingFields());
		addTest(new Test_VarField());
		addTest(new Test_ValidColumnDataSize());
		addTest(new Test_ValidIndexNames());
		addTest(new Test_MissingSQLIndexes());
		addTest(new Test_ExtraSQLIndexes());
		addTest(new Test_IndexAttributeMismatch());
		addTest(new Test_IndexColumnMismatch());
	}	
}
