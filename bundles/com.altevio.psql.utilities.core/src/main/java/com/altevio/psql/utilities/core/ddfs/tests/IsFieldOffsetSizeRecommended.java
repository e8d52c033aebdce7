/*
 * Checks a proposed field byte range against every index segment of the table and reports the
 * first segment it cuts, by key number and segment number. Call setOffsetSize before execute,
 * which clears any earlier message.
 */
package com.altevio.psql.utilities.core.ddfs.tests;

import com.altevio.psql.utilities.core.Messages;
import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.ddfs.ISQLSegment;
import com.altevio.psql.utilities.core.ddfs.ISQLTable;

/**
 * A field should not cut an index segment: a segment should be covered whole by one field.
 */
public class IsFieldOffsetSizeRecommended implements IMetaFieldTest
{
	private final ISQLTable table;
	private int offset;
	private int size;
	private String errorMessage;

	public IsFieldOffsetSizeRecommended(ISQLTable table)
	{
		this.table = table;
	}

	public void setOffsetSize(int offset, int size)
	{
		this.offset = offset;
		this.size = size;
	}

	public boolean execute()
	{
		errorMessage = null;
		ISQLIndex[] indexes = table.getIndexes();
		for (int i = 0; i < indexes.length; i++)
		{
			ISQLSegment[] segments = indexes[i].getSegments();
			for (int j = 0; j < segments.length; j++)
			{
				int from = segments[j].getOffset();
				// For example, range [4, 10) against segment [8, 12) overlaps without covering it,
				// so it fails, while [0, 12) covers it whole and passes.
				if (IsFieldOffsetSizeAllowed.cuts(offset, offset + size, from, from + segments[j].getLength()))
				{
					errorMessage = Messages.WARN_FIELD_CUTS_SEGMENT.get(new Object[] {
							Integer.valueOf(indexes[i].getKeyNum()), Integer.valueOf(segments[j].getNumber())});
					return false;
				}
			}
		}
		return true;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
