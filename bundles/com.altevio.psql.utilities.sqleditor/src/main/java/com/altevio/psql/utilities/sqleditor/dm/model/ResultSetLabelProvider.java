package com.altevio.psql.utilities.sqleditor.dm.model;

import com.altevio.psql.utilities.sqleditor.Messages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The cells of a result set row (an Object[]): the value's text, or the null text.
 */
public class ResultSetLabelProvider extends LabelProvider implements ITableLabelProvider {

	public ResultSetLabelProvider(ResultSetModel model) {
		super();
	}

	public Image getColumnImage(Object element, int column) {
		return null;
	}

	public String getColumnText(Object element, int column) {
		Object value = ((Object[]) element)[column];
		return value == null ? Messages.SQLDM_NULL.get() : value.toString();
	}
}
