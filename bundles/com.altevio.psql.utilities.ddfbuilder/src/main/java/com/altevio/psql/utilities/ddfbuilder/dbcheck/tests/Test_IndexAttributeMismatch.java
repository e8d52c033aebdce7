package com.altevio.psql.utilities.ddfbuilder.dbcheck.tests;

import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.ddfs.ISQLSegment;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.TestMsgBundle;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;

/**
 * Check the attributes of DDF Index as compared to DTA Indexs.<br>
 * If inconsistency is found, return a shortened, readable text message listing the
 * inconsistencies on the relevant Segments.<br>
 */
public class Test_IndexAttributeMismatch extends AbstractDDFTest {
	/**
	 * Fixed fields passed to the base constructor; the instance buffers below hold per-index
	 * state.
	 */
	private static String DESC = Messages.Test_IndexAttributeMismatch_Desc;
	private static StatusType TESTTYPE = StatusType.ERROR;
	private static int DEF_ERRCODE = TestMsgBundle.ERR_INDEX_ATTRIB_MISMATCH;
	private static String infoMsg = Messages.Test_IndexAttributeMismatch_1;
	private static String segmenthdr = "   "
			+ Messages.Test_IndexAttributeMismatch_3 + ": ";
	/**
	 * Rebuilt by checkIndexAttributes for each index and appended to by the check*Attributes
	 * helpers, so one instance cannot check two indexes at the same time.
	 */
	private StringBuffer errorAttributes;
	private StringBuffer warningAttributes;
	/**
	 * Kept so checkSizeTypeMismatches can read the table name for the X$Attrib exception.
	 */
	private ICheckMetaData meta;

	/**
	 * Class Constructor
	 */
	public Test_IndexAttributeMismatch() {
		super(DESC, TESTTYPE, DEF_ERRCODE);
	}

	/**
	 * Verify that the size and segment type match across segments.
	 */
	@Override
	protected void execute(ICheckMetaData meta) {
		BtrieveKey[] keys = null;
		BtrieveKey key = null;

		try {
			keys = meta.getFileSpec().getKeys();
		} catch (BtrieveException be) {
			addError(be);
			return;
		}
		// Must be set before the loop, because checkSizeTypeMismatches reads meta.getTableName().
		this.meta = meta;
		for (ISQLIndex sqlindex : TestUtils.getSQLIndexes(meta)) {
			// If there are nulls segments, then the number
			// btrieve segments doesnt always map to the
			// sql index segment count.
			key = DDFTable.findMatchingBtrieveKeyByNumber(keys,
					(SQLIndex) sqlindex);
			// The second lookup is used only when no key matched by number.
			if (key == null) {
				key = DDFTable.findMatchingBtrieveKey(keys, (SQLIndex) sqlindex);
			}
			// An SQL index with no matching key produces no message in this test. Null indicator
			// segments are not counted: a key of 5 segments, 2 of them null indicators, matches a
			// 3-segment SQL index.
			if (key != null) {
				// TODO:Verfiy that indices without nulls and
				// with matching segment numbers are compared correctly.
				if (sqlindex.getNumSegments() == key.getNumSegments()
						- key.getNumberOfNullSegments()) {
					if (sqlindex.getKeyNum() == key.getKeyNum()) {
						checkIndexAttributes(sqlindex, key);
					} else {
						addError(getType(),
								TestMsgBundle.ERR_INDEX_NUMBER_MISMATCH,
								TestMsgBundle.getErrMessage(
										TestMsgBundle.ERR_INDEX_NUMBER_MISMATCH,
										new Object[] {
												key.getKeyNum(),
												sqlindex.getKeyNum(),
												sqlindex.getIndexName() }));
					}
				} else {
					addError(getType(),
							TestMsgBundle.ERR_SEGMENT_COUNT_MISMATCH,
							TestMsgBundle.getErrMessage(
									TestMsgBundle.ERR_SEGMENT_COUNT_MISMATCH,
									sqlindex.getKeyNum(), sqlindex.getIndexName()));
				}
			}
		}
		// Reached even after errors were added above; only a failure to read the keys returns
		// without it.
		setTestPassed();
	}
	

	
	/**
	 * Compare the SQL and Btrieve indices for segment discrepancies
	 * 
	 * @param sqlindex
	 *            ISQLIndex
	 * @param key
	 *            BtrieveKey
	 */
	private void checkIndexAttributes(ISQLIndex sqlindex, BtrieveKey key) {
		// Position in the Btrieve segments, kept apart from i because null indicator segments have
		// no SQL counterpart.
		int index = 0;

		ISQLSegment sqlsegs[] = sqlindex.getSegments();
		BtrieveSegment btrsegs[] = key.getSegments();
		boolean mismatch;
		
		// Both buffers start with the same header. A buffer is only reported if its flag is set,
		// so a header with nothing after it never appears.
		errorAttributes = new StringBuffer(infoMsg);
		warningAttributes = new StringBuffer(infoMsg);
		mismatch = false;
		boolean warning = false;
		// Iterate through the segments and perform the verification.
       
		for (int i = 0; i < sqlsegs.length; i ++){
			
			// No bounds check here: this relies on the count check in execute to leave a
			// non-indicator segment for every SQL segment.
			while(btrsegs[index].getExtendedDataType() == -1) {
				index++;  //skip segments that are really null indicators
			}
			
			if (sqlsegs[i].getNumber() != btrsegs[index].getKeyNum()) {
				addError(getType(), TestMsgBundle.ERR_SEGMENT_NUMBER_MISMATCH,
						TestMsgBundle.getErrMessage(
								TestMsgBundle.ERR_SEGMENT_NUMBER_MISMATCH,
								sqlindex.getKeyNum(), sqlindex.getIndexName()));
			}
			
			// Size, type and offset differences are reported per segment at once. Attribute
			// differences are gathered into one message per index.
			checkSizeTypeMismatches(sqlindex, sqlsegs[i], btrsegs[index]);

			// Save any attribute descripancies to the text buffer.
			if (checkErrorAttributes(sqlsegs[i], btrsegs[index])) {
				mismatch = true;
			}
			if (checkWarningAttributes(sqlsegs[i], btrsegs[index])) {
				warning = true;
			}
			
			index++;
		}
		
		// Put a message in the result set.
		if (mismatch)
			addError(StatusType.ERROR, getDefErrCode(), TestMsgBundle
					.getErrMessage(getDefErrCode(), sqlindex.getKeyNum(), sqlindex
							.getIndexName()), errorAttributes.toString());
		// One index can yield both an error and a warning entry, each with the default code.
		if (warning)
			addError(StatusType.WARNING, getDefErrCode(), TestMsgBundle
					.getErrMessage(getDefErrCode(), sqlindex.getKeyNum(), sqlindex
							.getIndexName()), warningAttributes.toString());
	}

	/**
	 * Check for a discrepancy between the length, offset and type of the sql
	 * and btrieve segments.
	 * 
	 * @param segment
	 *            ISQLSegment
	 * @param btrsegment
	 *            BtrieveSegment
	 */
	private void checkSizeTypeMismatches(ISQLIndex index, ISQLSegment segment,
			BtrieveSegment btrsegment) {
		// A type difference is reported only if areTypesCompatible also rejects the pair. It is
		// never reported for Xa$Type in X$Attrib.
		assert segment != null;
		assert btrsegment != null;
		
		// Verify that the segment data type matches the index type, allowing for special cases.
		if (	  !PSQLTypes.areTypesCompatible(segment.getLength(), btrsegment.getExtendedDataType(), segment.getType()
					) 
				&& 
					segment.getType() != btrsegment.getExtendedDataType() 
				&& 
				!(meta.getTableName().equals("X$Attrib") &&
						segment.getFieldName().trim().equals("Xa$Type"))
				) {
				addError(getType(), TestMsgBundle.ERR_SEGMENT_TYPE_MISMATCH,
						TestMsgBundle.getErrMessage(
								TestMsgBundle.ERR_SEGMENT_TYPE_MISMATCH,
								segment.getFieldName().trim(), index.getKeyNum(),
								index.getIndexName()));
		}

		// SQL offsets count from 0 and Btrieve offsets from 1, so SQL offset 10 matches Btrieve
		// offset 11.
		if (segment.getOffset() != (btrsegment.getOffset() - 1)) {
			addError(getType(), TestMsgBundle.ERR_SEGMENT_OFFSET_MISMATCH,
					TestMsgBundle.getErrMessage(
							TestMsgBundle.ERR_SEGMENT_OFFSET_MISMATCH,
							segment.getFieldName().trim(), index.getKeyNum(),
							index.getIndexName()));
		}

		if (segment.getLength() != btrsegment.getLength()) {
			addError(getType(), TestMsgBundle.ERR_SEGMENT_SIZE_MISMATCH,
					TestMsgBundle.getErrMessage(
							TestMsgBundle.ERR_SEGMENT_SIZE_MISMATCH,
							segment.getFieldName().trim(), index.getKeyNum(),
							index.getIndexName()));
		}
	}

	/**
	 * Test the sql segment contents to a btrieve key to determine attribute
	 * mismatches.
	 * 
	 * @param segment
	 *            ISQLSegment
	 * @param btrsegment
	 *            BtrieveSegment
	 */
	private boolean checkErrorAttributes(ISQLSegment segment,
			BtrieveSegment btrsegment) {
		// Returns true if any attribute differs. Each difference is appended with the SQL
		// segment's setting.
		boolean ret = false;

		if (segment.hasCaseInsensitiveKey() != btrsegment
				.hasCaseInsensitiveKey()) {
			ret = true;
			errorAttributes.append(getFormattedStr(segment,
					Messages.Test_IndexAttributeMismatch_8, segment
							.hasCaseInsensitiveKey()));
		}
		if (segment.hasDecendingSortOrder() != btrsegment
				.hasDecendingSortOrder()) {
			ret = true;
			errorAttributes.append(getFormattedStr(segment,
					Messages.Test_IndexAttributeMismatch_9, segment
							.hasDecendingSortOrder()));
		}
		// The SQL null flag matches if either Btrieve null-key flag is set.
		if (segment.hasNullKey() != (btrsegment.hasNullKeyForAllSegments() || btrsegment
				.hasNullKeyAnySegment())) {
			ret = true;
			errorAttributes.append(getFormattedStr(segment,
					Messages.Test_IndexAttributeMismatch_10, segment
							.hasNullKey()));
		}
		return ret;
	}

	/**
	 * Test the sql segment contents to a btrieve key to determine attribute
	 * mismatches.
	 * 
	 * @param segment
	 *            ISQLSegment
	 * @param btrsegment
	 *            BtrieveSegment
	 */
	private boolean checkWarningAttributes(ISQLSegment segment,
			BtrieveSegment btrsegment) {
		// Returns true if any attribute differs. Warning differences go to their own buffer.
		boolean ret = false;

		if (segment.hasModifyableKeyValues() != btrsegment
				.hasModifyableKeyValues()) {
			ret = true;
			warningAttributes.append(getFormattedStr(segment,
					Messages.Test_IndexAttributeMismatch_11, segment
							.hasModifyableKeyValues()));
		}

		// Repeating duplicates do not count as linked duplicates.
		if (segment.hasLinkedDups() != (btrsegment.hasLinkedDups() && !btrsegment
				.hasRepeatingDuplicates())) {
			ret = true;
			warningAttributes.append(getFormattedStr(segment,
					Messages.Test_IndexAttributeMismatch_12, segment
							.hasLinkedDups()));
		}

		if (segment.hasACS() != btrsegment.usesACS()) {
			ret = true;
			warningAttributes.append(getFormattedStr(segment,
					Messages.Test_IndexAttributeMismatch_13, segment
							.hasACS()));
		}
		return ret;
	}

	/**
	 * Return the inconsistenct Segment name and Segment attribute.
	 * 
	 * @param segment
	 *            ISQLSegment
	 * @param attr
	 *            String
	 * @param isSet
	 *            boolean
	 * @return String
	 */
	private String getFormattedStr(ISQLSegment segment, String attr,
			boolean isSet) {
		// isSet chooses which text describes the SQL segment's value: message 14 when set, 15 when
		// not.
		String s = Messages.Test_IndexAttributeMismatch_15;
		if (isSet) {
			s = Messages.Test_IndexAttributeMismatch_14;
		}
		// A leading newline puts each difference on its own line under infoMsg.
		return '\n' + segmenthdr + segment.getFieldName().trim() + " - "
				+ attr + " " + Messages.Test_IndexAttributeMismatch_17 + " "
				+ s;
	}

}
