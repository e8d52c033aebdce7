package com.altevio.psql.utilities.dbeditors.tableeditor.editor.common;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Base of the label providers of the table editor's grids; the editor's input is their table
 * model.
 */
public abstract class TableEditorLabelProvider extends LabelProvider implements ITableLabelProvider
{
	protected Object tableModel;

	public void setTableModel(Object tableModel)
	{
		this.tableModel = tableModel;
	}
}
