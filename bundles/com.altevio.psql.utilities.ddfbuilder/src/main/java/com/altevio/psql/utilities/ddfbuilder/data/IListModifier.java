package com.altevio.psql.utilities.ddfbuilder.data;

/*
 * Lets a model be told which rows were added, removed or updated.
 */
public interface IListModifier {
	/**
	 * @param row
	 */
	public void addRow(Object row);
	/**
	 * @param row
	 */
	public void removeRow(Object row);
	/**
	 * @param row
	 */
	public void updateRow(Object row);
}
