/*
 * Defines the eight columns of the index grid as shared ColumnElement constants, each built once
 * with a key, a label read from Messages and a width, and places them in the inherited elements
 * array whenever a layout is built. getCount reports those eight, and the background is the column
 * grid's colour from ColorProvider.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.indexes;

import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.ColumnElement;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.EditorPageLayout;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.ColorProvider;

import org.eclipse.swt.graphics.RGB;

/**
 * The columns of the index grid: one row per index segment, the index's name and flags on its
 * first segment. The first column is a header, as in the column grid.
 */
public class IndexLayout extends EditorPageLayout
{
	public static final ColumnElement HEADER;
	public static final ColumnElement NAME;
	public static final ColumnElement MODIFIABLE;
	public static final ColumnElement UNIQUE;
	public static final ColumnElement PARTIAL;
	public static final ColumnElement NORMAL;
	public static final ColumnElement COLUMN;
	public static final ColumnElement SORT;

	/**
	 * Must stay equal to the number of constants the constructor places in elements, since
	 * getCount reports this value rather than counting the array.
	 */
	private final static int elementCount = 8;

	static
	{
		// Runs once, when the class is first used, so every layout instance shares these same
		// eight objects; resetCount is called before the first of them is built.
		ColumnElement.resetCount();
		HEADER = new ColumnElement("HEADER", "", 20); //$NON-NLS-1$ //$NON-NLS-2$
		NAME = new ColumnElement("NAME", Messages.INDEX_LABEL_NAME.get(), 150); //$NON-NLS-1$
		MODIFIABLE = new ColumnElement("MODIFIABLE", Messages.INDEX_LABEL_MODIFIABLE.get(), 70); //$NON-NLS-1$
		UNIQUE = new ColumnElement("UNIQUE", Messages.INDEX_LABEL_UNIQUE.get(), 60); //$NON-NLS-1$
		PARTIAL = new ColumnElement("PARTIAL", Messages.INDEX_LABEL_PARTIAL.get(), 60); //$NON-NLS-1$
		NORMAL = new ColumnElement("NORMAL", Messages.INDEX_LABEL_NORMAL.get(), 60); //$NON-NLS-1$
		COLUMN = new ColumnElement("COLUMN", Messages.INDEX_LABEL_COLUMN.get(), 150); //$NON-NLS-1$
		SORT = new ColumnElement("SORT", Messages.INDEX_LABEL_SORT.get(), 90); //$NON-NLS-1$
	}

	/**
	 * Each constant goes to the slot given by its own getColumnNum(), so the array order comes
	 * from those numbers and not from the order of these lines.
	 */
	public IndexLayout()
	{
		elements[HEADER.getColumnNum()] = HEADER;
		elements[NAME.getColumnNum()] = NAME;
		elements[MODIFIABLE.getColumnNum()] = MODIFIABLE;
		elements[UNIQUE.getColumnNum()] = UNIQUE;
		elements[PARTIAL.getColumnNum()] = PARTIAL;
		elements[NORMAL.getColumnNum()] = NORMAL;
		elements[COLUMN.getColumnNum()] = COLUMN;
		elements[SORT.getColumnNum()] = SORT;
	}

	public int getCount()
	{
		return elementCount;
	}

	/**
	 * The index grid uses the same background as the column grid.
	 */
	public RGB getBackGroundColor()
	{
		return ColorProvider.COLUMN_GRID_BACKGROUND;
	}
}
