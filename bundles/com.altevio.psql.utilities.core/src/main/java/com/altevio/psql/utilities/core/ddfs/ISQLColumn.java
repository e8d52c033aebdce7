package com.altevio.psql.utilities.core.ddfs;

/**
 * A column of a table definition in the data dictionary, laid over the bytes of the record.
 * Offsets are 0-based.
 */
public interface ISQLColumn extends Comparable<ISQLColumn>
{
	public String getFieldName();

	public int getOffset();

	public int getLength();

	/**
	 * The Btrieve extended type code.
	 */
	public byte getExtendedDataType();

	public int getPrecision();

	public int getScale();

	public int getFlags();

	public boolean isIndexDefined();

	public boolean isTrueNull();

	public boolean isCaseSensitive();

	public boolean isVarLengthColumn();

	public boolean isTypeUnknown();

	public String getACSFileName();

	public void setACSFileName(String acsName);

	public void setFieldTypeBinary(int flags);

	public void setDefaultValue(String defaultValue);
}
