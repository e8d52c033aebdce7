package com.altevio.psql.utilities.sqleditor.dm.model;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.ui.table.editors.ComboCellEditor;

import org.eclipse.swt.widgets.Composite;

/**
 * Edits a BIT cell: true or false, and null when the column allows it.
 */
public class SQLBitTypeCellEditor extends ComboCellEditor {

	public SQLBitTypeCellEditor(Composite parent, boolean nullable) {
		super(parent, nullable ? new String[] { ResultSetModel.TRUE_STR, ResultSetModel.FALSE_STR, Messages.SQLDM_NULL.get() }
				: new String[] { ResultSetModel.TRUE_STR, ResultSetModel.FALSE_STR });
	}

	public Object getCellData() {
		Object data = super.getCellData();
		return Messages.SQLDM_NULL.get().equals(data) ? null : data;
	}
}
