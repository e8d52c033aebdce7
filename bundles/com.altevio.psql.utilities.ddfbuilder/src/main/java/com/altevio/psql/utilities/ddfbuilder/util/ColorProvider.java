/*
 * Supplies one shared light-grey Color, made once at class load from the current display, for
 * read-only controls.
 */
package com.altevio.psql.utilities.ddfbuilder.util;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorProvider {
	private static Color readOnly = new Color(Display.getCurrent(), new RGB(242, 242, 242));
	
	public static Color getReadOnly() {
		return readOnly;
	}
}
