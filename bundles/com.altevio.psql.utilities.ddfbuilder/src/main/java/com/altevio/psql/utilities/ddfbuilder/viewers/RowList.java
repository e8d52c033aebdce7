package com.altevio.psql.utilities.ddfbuilder.viewers;

/** 
 * This class holds the rows of table data.
 *
 */
public class RowList {

	Object[] rowList;

	/**
	 * Keeps the given array as is; getRows returns that same array.
	 */
	public RowList(Object[] rowList) {
		
		super();
		this.rowList = rowList;
	}
	/**
	 * @return the row List
	 */
	public Object[] getRows() {
		return rowList;
	}
	

}
