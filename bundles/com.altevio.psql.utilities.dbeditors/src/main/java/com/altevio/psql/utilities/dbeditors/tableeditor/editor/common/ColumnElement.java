package com.altevio.psql.utilities.dbeditors.tableeditor.editor.common;

/**
 * One column of a grid layout. Elements are numbered in the order they are made since the last
 * resetCount(), and that number is their position in the grid.
 */
public class ColumnElement
{
	private static int count = 0;

	private final String attribute;
	private final String label;
	private final int width;
	private final int columnNum;

	public ColumnElement(String attribute, String label, int width)
	{
		this.attribute = attribute;
		this.label = label;
		this.width = width;
		this.columnNum = count++;
	}

	public static void resetCount()
	{
		count = 0;
	}

	public int getColumnNum()
	{
		return columnNum;
	}

	public String getAttribute()
	{
		return attribute;
	}

	public String getLabel()
	{
		return label;
	}

	public int getWidth()
	{
		return width;
	}
}
