/*
 * Hands out SWT colours for the editor's highlighting, one Color per distinct RGB value, kept in a
 * map until dispose frees them all.
 */
package com.altevio.psql.utilities.sqleditor.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of the SQL editor, made once per RGB and disposed with the plug-in.
 */
public class ColorProvider {

	public static final RGB KEYWORD = new RGB(127, 0, 85);
	public static final RGB FUNCTION = new RGB(0, 0, 192);
	public static final RGB TYPE = new RGB(0, 128, 128);
	public static final RGB STRING = new RGB(42, 0, 255);
	public static final RGB SINGLE_LINE_COMMENT = new RGB(63, 127, 95);
	public static final RGB MULTI_LINE_COMMENT = new RGB(63, 127, 95);
	public static final RGB DEFAULT = new RGB(0, 0, 0);

	/**
	 * RGB compares by value, so SINGLE_LINE_COMMENT and MULTI_LINE_COMMENT, both (63, 127, 95),
	 * share one Color.
	 */
	private Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			// Call on the UI thread, since Display.getCurrent() gives null on any other thread.
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		for (Color color : colors.values())
			color.dispose();
		// Clearing the map lets a later getColor make fresh colours instead of returning disposed
		// ones.
		colors.clear();
	}
}
