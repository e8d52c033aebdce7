package com.altevio.psql.utilities.dbeditors.tableeditor.editor.common;

import org.eclipse.swt.graphics.RGB;

/**
 * The columns of a grid of the table editor: for each position its label, width and the
 * attribute it shows.
 */
public interface IEditorPageLayout
{
	public int getCount();

	public String getLabel(int column);

	public int getWidth(int column);

	public String getAttribute(int column);

	public RGB getBackGroundColor();
}
