/*
 * Holds one selectable type row: its Btrieve name, its size (which can be the negative ALLTYPES or
 * GT1TYPES tag), its SQL type name, and a mutable preview text and validity flag that starts true.
 * Ordering compares Btrieve names only, so rows for one name at different sizes compare equal.
 */
package com.altevio.psql.utilities.ddfbuilder.util;

public class TypeRecord implements Comparable<TypeRecord> {
	private String bType;
	private int size;
	private String sqlType;
	private String dataPreview;
	private boolean isTypeValid;
	
	public TypeRecord(String bType, int size, String sSQLType) {
		this.bType = bType;
		this.size = size;
		this.sqlType = sSQLType;
		this.isTypeValid = true;
	}

	public String getBType()
	{
		return bType;
	}	

	public String getPreviewData()
	{
		return this.dataPreview;
	}
	
	public boolean isTypeValid()
	{
		return this.isTypeValid;
	}
	
	public void setPreviewData(String dataPreview)
	{
		this.dataPreview = dataPreview;
	}
	
	public void setTypeValid(boolean isValid)
	{
		this.isTypeValid = isValid;
	}
	
	public int getSize() {
		return this.size;
	}
	
	public String getSQLType() {
		return this.sqlType;
	}

	@Override
	public int compareTo(TypeRecord o) {
		return this.getBType().compareTo(o.getBType());
	}
}
