package com.altevio.psql.utilities.core.ddfs;

/**
 * One segment of an index: a byte range of the record with its key attributes.
 */
public interface ISQLSegment extends Comparable<ISQLSegment>
{
	public String getFieldName();

	public int getNumber();

	public byte getType();

	public int getOffset();

	public int getLength();

	public void setOffset(int offset);

	public void setLength(int length);

	/**
	 * True when the segment holds the byte range [offset, end).
	 */
	public boolean contains(int offset, int end);

	public boolean hasACS();

	public boolean hasCaseInsensitiveKey();

	public boolean hasDecendingSortOrder();

	public boolean hasLinkedDups();

	public boolean hasModifyableKeyValues();

	public boolean hasNullKey();
}
