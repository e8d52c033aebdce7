package com.altevio.psql.utilities.core.ddfs.tests;

/**
 * A check of a new field's byte range against a table definition: set the range, execute, and
 * read the message when it fails.
 */
public interface IMetaFieldTest
{
	public void setOffsetSize(int offset, int size);

	public boolean execute();

	public String getErrorMessage();
}
