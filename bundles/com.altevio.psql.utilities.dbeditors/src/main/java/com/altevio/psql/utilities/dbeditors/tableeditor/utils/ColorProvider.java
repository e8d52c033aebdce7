package com.altevio.psql.utilities.dbeditors.tableeditor.utils;

import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the table editor's grids; it holds no resources of its own to release.
 */
public class ColorProvider
{
	/** the column grid's background, as the default of the preference BackGroundColor */
	public static final RGB COLUMN_GRID_BACKGROUND = new RGB(254, 250, 233);

	public void dispose()
	{
	}
}
