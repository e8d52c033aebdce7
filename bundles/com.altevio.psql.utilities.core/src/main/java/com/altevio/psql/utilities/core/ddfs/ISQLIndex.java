package com.altevio.psql.utilities.core.ddfs;

/**
 * An index of a table definition: a key number and its segments.
 */
public interface ISQLIndex extends Comparable<ISQLIndex>
{
	public String getIndexName();

	public int getKeyNum();

	public int getNumSegments();

	public ISQLSegment[] getSegments();

	public ISQLSegment getSegment(int index);

	public void addSegment(ISQLSegment segment);

	/**
	 * True when a segment holds the byte range [offset, end).
	 */
	public boolean contains(int offset, int end);

	public void insert(ISQLColumn column);

	public void remove(ISQLColumn column);

	public void resize(ISQLColumn column);

	public ISQLSegment findByField(String fieldName);
}
