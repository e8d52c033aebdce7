/*
 * Attaches a fresh GridData to a control so callers can set fill, size hints, indents, alignment
 * and exclusion through short calls. Each static helper builds one instance and applies one or
 * both fill directions. The constructor replaces any layout data the control already had, so
 * earlier settings are lost.
 */
package com.altevio.utilities.notificationviewer.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public class GridHelper {
	
	private GridData gridData = new GridData();
	
	public static void layoutFillHorizontal(Control control) {
		// SWT.DEFAULT leaves the width to the control's computed preferred size, and a 0 indent
		// adds no left margin.
		layoutFillHorizontal(control, SWT.DEFAULT, 0);
	}

	
	public static void layoutFillHorizontal(Control control, int widthHint, int leftMargin) {
		new GridHelper(control).fillHorizontal(widthHint, leftMargin);
	}
	
	
	public static void layoutFillVertical(Control control) {
		layoutFillVertical(control, SWT.DEFAULT, 0);
	}
	
	
	public static void layoutFillVertical(Control control, int heightHint, int topMargin) {
		new GridHelper(control).fillVertical(heightHint, topMargin);	
	}
	
	
	public static void layoutFillBoth(Control control) {
		layoutFillBoth(control, SWT.DEFAULT, SWT.DEFAULT, 0, 0);
	}
	
	
	/**
	 * Both fills go into one GridData so the control grabs space in both directions. Calling the
	 * horizontal and vertical helpers separately would leave only the vertical fill, since each
	 * call builds new data.
	 */
	public static void layoutFillBoth(Control control, int widthHint, int heightHint, int leftMargin, int topMargin) {
		GridHelper helper = new GridHelper(control);
		helper.fillHorizontal(widthHint, leftMargin);
		helper.fillVertical(heightHint, topMargin);
	}

	
	/**
	 * Setter calls made later change this same attached GridData object.
	 */
	public GridHelper(Control control) {
		gridData = new GridData();
		control.setLayoutData(gridData);
	}
	
	/**
	 * grabExcessHorizontalSpace widens the column to absorb spare width, and FILL stretches the
	 * control across that column.
	 */
	public void fillHorizontal(int widthHint, int leftMargin) {
		gridData.widthHint = widthHint;
		gridData.horizontalIndent = leftMargin;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
	}
	
	
	public void fillVertical(int heightHint, int topMargin) {
		gridData.heightHint = heightHint;
		gridData.verticalIndent = topMargin;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;		
	}
	
	
	public void setHeightHint(int heightHint) {
		gridData.heightHint = heightHint;		
	}

	
	public void setWidthHint(int widthHint) {
		gridData.widthHint = widthHint;		
	}


	public void setHorizontalIndent(int leftMargin) {
		gridData.horizontalIndent = leftMargin;
	}


	public void setVerticalIndent(int topMargin) {
		gridData.verticalIndent = topMargin;
	}


	public void setVerticalAlign(int alignment) {
		gridData.verticalAlignment = alignment;
	}


	public void setHorizontalAlign(int alignment) {
		gridData.horizontalAlignment = alignment;
	}


	/**
	 * When true, GridLayout leaves the control out when placing and sizing its siblings.
	 */
	public void setExclude(boolean exclude) {
		gridData.exclude = exclude;
	}
}
