/*
 * Defines the twelve grid columns of the column-definition page as static ColumnElement constants,
 * each built from a key string, a localized header label and a number. Each ColumnLayout instance
 * places those constants into the inherited elements array at their own getColumnNum index, and
 * ColumnLabelProvider compares grid indexes against the same getColumnNum values to decide what a
 * cell shows. getCount reports the fixed element count, and getBackGroundColor gives the page's
 * grid color.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.columns;

import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.ColumnElement;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.EditorPageLayout;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.ColorProvider;

import org.eclipse.swt.graphics.RGB;

public class ColumnLayout extends EditorPageLayout
{

	public static final ColumnElement HEADER;
	public static final ColumnElement NAME;
	public static final ColumnElement TYPE;
	public static final ColumnElement SIZE;
	public static final ColumnElement PRECISION;
	public static final ColumnElement SCALE;
	public static final ColumnElement NULLABLE;
	public static final ColumnElement CASE;
	public static final ColumnElement COLLATE;
	public static final ColumnElement DEFAULT;
	public static final ColumnElement MASKED;
	public static final ColumnElement MASK_FUNCTION;

	private final static int elementCount = 12;
	
	/**
	 * resetCount runs before any element is built, so the ColumnElement construction that follows
	 * starts from a fresh count for this layout.
	 */
	static 
	{
		ColumnElement.resetCount();
		HEADER = new ColumnElement("HEADER", "", 20); //$NON-NLS-1$ //$NON-NLS-2$
		NAME = new ColumnElement("NAME", Messages.COLUMN_LABEL_NAME.get(), 150); //$NON-NLS-1$
		TYPE = new ColumnElement("TYPE", Messages.COLUMN_LABEL_TYPE.get(), 120); //$NON-NLS-1$
		// Unlike the other keys, SIZE, PRECISION and SCALE use lowercase keys; through the layout
		// these are what ColumnLabelProvider uses to read attributes from a column's type.
		SIZE = new ColumnElement("length", Messages.COLUMN_LABEL_SIZE.get(), 50); //$NON-NLS-1$
		PRECISION = new ColumnElement("precision", Messages.COLUMN_LABEL_PRECISION.get(), 75); //$NON-NLS-1$
		SCALE = new ColumnElement("scale", Messages.COLUMN_LABEL_SCALE.get(), 50); //$NON-NLS-1$
		NULLABLE = new ColumnElement("NULLABLE", Messages.COLUMN_LABEL_NULL.get(), 40); //$NON-NLS-1$
		CASE = new ColumnElement("CASE_SENSITIVE", Messages.COLUMN_LABEL_CASE.get(), 40); //$NON-NLS-1$
		COLLATE = new ColumnElement("COLLATE", Messages.COLUMN_LABEL_COLLATE.get(), 80); //$NON-NLS-1$
		DEFAULT = new ColumnElement("DEFAULT", Messages.COLUMN_LABEL_DEFAULT.get(), 80); //$NON-NLS-1$
		MASKED = new ColumnElement("MASKED", Messages.COLUMN_LABEL_MASKED.get(), 70); //$NON-NLS-1$
		MASK_FUNCTION = new ColumnElement("MASK_FUNCTION", Messages.COLUMN_LABEL_MASK_FUNCTION.get(), 140); //$NON-NLS-1$
		
		
	}

	/**
	 * Initialize column attributes.
	 * 
	 */
	public ColumnLayout() 
	{
		// Each element is stored at the index from its getColumnNum, not at its position in this
		// list, so the order of these assignments does not change the result.
		elements[HEADER.getColumnNum()] = HEADER;
		elements[NAME.getColumnNum()] = NAME;
		
		elements[TYPE.getColumnNum()] = TYPE;
		elements[SIZE.getColumnNum()] = SIZE;
		elements[PRECISION.getColumnNum()] = PRECISION;
		elements[SCALE.getColumnNum()] = SCALE;		
		elements[NULLABLE.getColumnNum()] = NULLABLE;
		
		elements[MASKED.getColumnNum()] = MASKED;
		elements[MASK_FUNCTION.getColumnNum()] = MASK_FUNCTION;
		
		elements[CASE.getColumnNum()] = CASE;
		elements[COLLATE.getColumnNum()] = COLLATE;
		elements[DEFAULT.getColumnNum()] = DEFAULT;		
	}

	@Override
	public int getCount() 
	{
		// Must stay equal to the twelve constants above; the grid shows this many columns.
		return elementCount;
	}

	/**
	 * The background color for this page.
	 */
	@Override
	public RGB getBackGroundColor() {
		return ColorProvider.COLUMN_GRID_BACKGROUND;
	}

}
