package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;

import java.util.Iterator;
import java.util.List;

/**
 * Ensure that a SQL column is equivalent to a
 * Btrieve Segment.
 */
public class Test_IndexColumnMismatch extends AbstractDDFTest {
	private static String DESC = Messages.Test_IndexColumnMismatch_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_COLUMN_SEGMENT_MISMATCH;
	private static String infoMsg = Messages.Test_IndexColumnMismatch_1;
	private static String segmenthdr = "   "
			+ Messages.Test_IndexColumnMismatch_3 + ": ";
	/**
	 * Kept so verifyColumnSegmentSizeTypeMatch can read the table name for the X$Attrib exception.
	 */
	private ICheckMetaData meta;
	
	/**
	 * Class Constructor
	 */
	public Test_IndexColumnMismatch() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	@Override
	protected void execute(ICheckMetaData meta) {
		List sqlcolumns = TestUtils.getSQLColumns(meta);
		BtrieveSegment[] btrsegs = null;
		BtrieveKey[] keys = null;

		try {
			keys = meta.getFileSpec().getKeys();
		} catch (BtrieveException be) {
			addError(be);
			return;
		}
		
		this.meta = meta;
		
		// Verify that each btrieve segment has a corresponding sqlcolumn.
		boolean nullIndic = false;
		// nullIndic is set by an indicator segment and read by the next non-indicator segment,
		// which then clears it.
		for (int i = 0; i < keys.length; i++) {
			btrsegs = keys[i].getSegments();
			for (int j = 0; j < btrsegs.length; j++) {
				if (btrsegs[j].getExtendedDataType() == -1) {
					nullIndic = true;
				} else {
					ISQLColumn col = getMatchingColumn(sqlcolumns, btrsegs[j]);
					// A column covered by several keys is checked once per covering segment.
					if (col == null) {
						addError(
								getType(),
								TestMsgBundle.ERR_NO_MATCHING_FIELD,
								TestMsgBundle.getErrMessage(
										TestMsgBundle.ERR_NO_MATCHING_FIELD,
										btrsegs[j].getKeyNum(), btrsegs[j]
												.getSegNum()));
					} else {
						verifyColumnSegmentSizeTypeMatch(col, btrsegs[j]);
						verifyAttributesMatch(col, btrsegs[j], nullIndic);
					}
					nullIndic = false;
				}
			}
		}
		setTestPassed();
	}
	
	/**
	 * Find the column in the list that corresponds to the segment.
	 * @param list List
	 * @param segment BtrieveSegment
	 * @return ISQLColumn
	 */
	private ISQLColumn getMatchingColumn(List<ISQLColumn> list, BtrieveSegment segment) {
		// The early stop below only works if the list is ordered by offset.
		ISQLColumn col = null;
		Iterator itr = list.iterator();
		while (itr.hasNext()) {
			col = (ISQLColumn) itr.next();
			// The segment offset is 1-based and the column offset 0-based.
			if ((col.getOffset() == segment.getOffset() - 1)
					&& (col.getLength() == segment.getLength())) {
				// match on offset and length.
				return col;
			}
			// Example: a segment at Btrieve offset 11 with length 4 is searched until a column at
			// offset 15 or higher.
			if (col.getOffset() < segment.getOffset() + segment.getLength()) {
				// The column is not equal, but starts before the segment ends.
				// Keep looking for a better match.
				continue;
			}
			break;
		}
		return null;
	}

	/**
	 * Verify that the size and segment type match.
	 */
	private void verifyColumnSegmentSizeTypeMatch(ISQLColumn sqlcolumn,
			BtrieveSegment segment) {
		assert sqlcolumn != null;
		assert segment != null;
		
		// Verify that the segment data type matches the corresponding column type
		// bearing in mind special cases.
		if (	  !PSQLTypes.areTypesCompatible(sqlcolumn.getLength(), segment.getExtendedDataType(), sqlcolumn.getExtendedDataType()
					) 
				&& 
					sqlcolumn.getExtendedDataType() != segment.getExtendedDataType() 
				&& 
				!(meta.getTableName().equals("X$Attrib") &&
						sqlcolumn.getFieldName().trim().equals("Xa$Type"))
				) {
			addError(StatusType.ERROR, TestMsgBundle.ERR_COLUMN_TYPE_MISMATCH,
					TestMsgBundle.getErrMessage(
							TestMsgBundle.ERR_COLUMN_TYPE_MISMATCH, sqlcolumn
									.getFieldName().trim()));
		}
	}
	
	/**
	 * Verify that the segment attributes match with its
	 * corresponding SQL Column field.
	 * @param col ISQLColumn
	 * @param segment BtrieveSegment
	 * @param nullIndicator whether the segment is preceded by a null indicator segment
	 */
	private void verifyAttributesMatch(ISQLColumn col, BtrieveSegment segment, boolean nullIndicator) {
		//Verify that the segments attributes match.
		StringBuffer errorbuf = new StringBuffer("");
		if (col.isCaseSensitive() != segment.hasCaseInsensitiveKey()) {
			errorbuf.append(getFormattedStr(col, Messages.Test_IndexColumnMismatch_7));
		}

		// A true-null column must be preceded by an indicator segment, and only such a column.
		if (col.isTrueNull() != nullIndicator) {
			errorbuf.append(getFormattedStr(col, Messages.Test_IndexColumnMismatch_8));
		}

		// On the SQL side, ACS use is taken to mean that an ACS file name is present.
		if ((col.getACSFileName() != null) != segment.usesACS()) {
			errorbuf.append(getFormattedStr(col, Messages.Test_IndexColumnMismatch_9));
		}

		// Put a message in the error list.
		String errorbufStr = errorbuf.toString();
		// All differences for one segment are reported as a single entry.
		if (errorbufStr.length() > 0) {
			addError(getType(), getDefErrCode(), TestMsgBundle.getErrMessage(
					getDefErrCode(), col.getFieldName()), infoMsg
					+ errorbufStr);
		}
	}//verifyAttributesMatch
	
	/**
	 * Return the inconsistenct Segment name and Segment attribute.
	 * @param col ISQLColumn
	 * @param attr String
	 * @return String
	 */
	private String getFormattedStr(ISQLColumn col, String attr) {
		return '\n' + segmenthdr + col.getFieldName().trim() + " - " + attr;
	}
	
}//Test_IndexColumnMismatch
