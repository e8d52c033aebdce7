/*
 * Checks a table's SQL columns against the file specification's variant-record flag. It reports an
 * error for each variable-length column when the flag is off, and for each such column that is not
 * last when it is on. It warns when the flag is on but no such column exists. A BtrieveException
 * is recorded as an error, and setTestPassed is called either way.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.util.List;

public class Test_VarField extends AbstractDDFTest {
	private static String DESC = Messages.Test_VarField_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_VARIABLE_NOT_LAST;

	public Test_VarField() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	@Override
	protected void execute(ICheckMetaData meta) {
		ISQLColumn sqlField;
		List<ISQLColumn> TableDef = TestUtils.getSQLColumns(meta);
		boolean varfield = false;

		try {
			boolean varflag = meta.getFileSpec().getHasVariantRecords();

			for ( int i = 0; i < TableDef.size(); i++) {
				sqlField = TableDef.get(i);

				// Is the sql field a variable length field?
				if ( isVariableLength(sqlField)) {
					varfield = true;
					if ( !varflag ) {
						// file spec does not support variable fields 
						addError(getType(), getDefErrCode(),TestMsgBundle.getErrMessage(
								TestMsgBundle.ERR_VARIABLE_NOT_ALLOWED, sqlField.getFieldName()));
					} else {
						// is the variable length field not the last field?
						if ( i + 1 != TableDef.size()) {  
							addError(getType(), getDefErrCode(), TestMsgBundle.getErrMessage(getDefErrCode(), sqlField.getFieldName()));
						}
					}
				}
			}
			// An empty column list with the flag set also reaches this warning, since varfield
			// stays false.
			if (varflag && ! varfield) {
				// warning only
				addError(StatusType.WARNING, TestMsgBundle.ERR_NO_VARIABLE_FIELD_FOUND);
			}
		} catch (BtrieveException e) {
			addError(e);
		}
		setTestPassed();
	}


	/**
	 * Only the four listed extended type codes count as variable length; any other code is treated
	 * as fixed.
	 */
	private boolean isVariableLength(ISQLColumn sqlField) {
		// extended data types of variable length
		switch(sqlField.getExtendedDataType()) {
			case 12: 
			case 13: 
			case 25: 
			case 26: {
				return true;
			}
		}
		return false;
	}

}
