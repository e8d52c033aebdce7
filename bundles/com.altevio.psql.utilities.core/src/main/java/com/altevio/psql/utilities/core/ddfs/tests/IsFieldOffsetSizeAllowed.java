package com.altevio.psql.utilities.core.ddfs.tests;

import com.altevio.psql.utilities.core.Messages;
import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.ISQLTable;

/**
 * A field may be defined over a byte range when the range is not empty and does not cut an
 * indexed or variable-length field: such a field must be covered whole or not at all.
 */
public class IsFieldOffsetSizeAllowed implements IMetaFieldTest
{
	private final ISQLTable table;
	private int offset;
	private int size;
	private String errorMessage;

	public IsFieldOffsetSizeAllowed(ISQLTable table)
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
		if (offset < 0 || size <= 0)
		{
			errorMessage = Messages.ERR_FIELD_RANGE.get(new Object[] {Integer.valueOf(offset), Integer.valueOf(size)});
			return false;
		}
		ISQLColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			ISQLColumn column = columns[i];
			if (!cuts(offset, offset + size, column.getOffset(), column.getOffset() + column.getLength()))
				continue;
			if (column.isIndexDefined())
			{
				errorMessage = Messages.ERR_FIELD_CUTS_INDEXED_FIELD.get(column.getFieldName());
				return false;
			}
			if (column.isVarLengthColumn())
			{
				errorMessage = Messages.ERR_FIELD_CUTS_VARIABLE_FIELD.get(column.getFieldName());
				return false;
			}
		}
		return true;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * True when [start, end) overlaps [from, to) without covering it whole.
	 */
	static boolean cuts(int start, int end, int from, int to)
	{
		boolean overlaps = start < to && from < end;
		boolean covers = start <= from && end >= to;
		return overlaps && !covers;
	}
}
