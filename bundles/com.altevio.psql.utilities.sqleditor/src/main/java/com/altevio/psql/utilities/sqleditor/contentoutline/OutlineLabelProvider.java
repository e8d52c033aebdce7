/*
 * Labels each outline element with its SqlNode name, and other types fail the cast.
 */
package com.altevio.psql.utilities.sqleditor.contentoutline;

import org.eclipse.jface.viewers.LabelProvider;

public class OutlineLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return ((SqlNode) element).getName();
	}
}
