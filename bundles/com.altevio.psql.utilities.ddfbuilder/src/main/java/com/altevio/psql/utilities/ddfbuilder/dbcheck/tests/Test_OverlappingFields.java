package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;

import java.util.List;

/**
 * Check for overlapping fields. No two fields' byte
 * allocations should overlap. The worst case scenario
 * is that there are 8 consecutive bit start offsets,
 * thereafter the byte offset count.
 *
 */
public class Test_OverlappingFields extends AbstractDDFTest {
	private static String DESC = Messages.Test_OverlappingFields_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_FIELD_OVERLAPS;

	/**
	 * Class Constructor
	 */
	public Test_OverlappingFields() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	@Override
	protected void execute(ICheckMetaData data) {
		List columnlist = null;
		ISQLColumn col = null;
		ISQLColumn nextcol = null;
		int count = 0;

		columnlist = TestUtils.getSQLColumns(data);
		// Only neighbouring columns are compared, so this assumes the columns are ordered by
		// offset.
		for (int i = 0; i < columnlist.size(); i++) {
			// 16 is the bit data type; consecutive bit columns share bytes
			if ((((ISQLColumn) columnlist.get(i)).getExtendedDataType()) == 16) {
				count++;
			} else {
				count = 0;
			}
			// Up to 8 bit columns share a byte. Within a run of bit columns only the first of
			// every 8 is compared with its predecessor. A non-bit column resets count to 0 and is always
			// compared. i > 0 keeps col non-null.
			if ((i > 0) && (count == 0 || count % 8 == 1)
					&& columnsOverlap(col, (ISQLColumn) columnlist.get(i))) {
				nextcol = (ISQLColumn) columnlist.get(i);
				addError(
						getType(),
						getDefErrCode(),
						TestMsgBundle.getErrMessage(getDefErrCode(), nextcol
								.getFieldName(), col.getFieldName()));
			}
			col = (ISQLColumn) columnlist.get(i);
		}
		setTestPassed();
	} //execute
	
	/**
	 * Determine if two columns overlap
	 */
	private boolean columnsOverlap(ISQLColumn col, ISQLColumn nextcol) {
		int extraHiddenBitCol = 0;
		
		// Example: a previous column at offset 10 with length 4 ends at 14. A true-null column at
		// 15 passes, but one at 14 overlaps because its indicator byte is at 13.
		if(nextcol.isTrueNull()) { //a true null column is preceded by a hidden null indicator byte
			extraHiddenBitCol++;
		}
		
		if (col.getOffset() + col.getLength() > nextcol.getOffset() - extraHiddenBitCol)
			return true;
		
		return false;
		
	}

}//Test_OverlappingFields
