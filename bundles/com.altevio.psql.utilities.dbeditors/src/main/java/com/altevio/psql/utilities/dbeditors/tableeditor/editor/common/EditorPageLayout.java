package com.altevio.psql.utilities.dbeditors.tableeditor.editor.common;

/**
 * A grid layout whose subclass places its elements in {@link #elements}, one per position.
 */
public abstract class EditorPageLayout implements IEditorPageLayout
{
	protected ColumnElement[] elements = new ColumnElement[getCount()];

	public String getLabel(int column)
	{
		return elements[column].getLabel();
	}

	public int getWidth(int column)
	{
		return elements[column].getWidth();
	}

	public String getAttribute(int column)
	{
		return elements[column].getAttribute();
	}
}
