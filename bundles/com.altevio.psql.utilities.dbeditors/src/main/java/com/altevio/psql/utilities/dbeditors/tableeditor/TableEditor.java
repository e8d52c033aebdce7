/*
 * Multi-page editor of a table model with a columns grid, an indexes grid and an SQL page that
 * shows the statements for the pending changes. The grid pages report each edit through
 * modelChanged, which marks the editor dirty and refreshes the SQL page. doSave saves the table
 * model, clears the new-table flag and the dirty state, then refreshes all three pages whether or
 * not the save succeeded. init accepts only a TableEditorModel input, and dirty starts true for a
 * new table so that it can be saved without any edit.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor;

import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.sqleditors.SqlEditorPage;
import com.altevio.psql.utilities.dbeditors.tableeditor.columns.ColumnEditorPage;
import com.altevio.psql.utilities.dbeditors.tableeditor.indexes.IndexEditorPage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Editor of a table (input TableEditorModel): its columns, its indexes and the CREATE and ALTER
 * statements of the changes. Save sends CREATE TABLE for a new table, else the ALTER statements.
 */
public class TableEditor extends MultiPageEditorPart
{
	public static final String EDITOR_ID = "com.altevio.psql.utilities.dbeditors.tableeditor.TableEditor"; //$NON-NLS-1$

	private TableEditorModel model;
	private ColumnEditorPage columnPage;
	private IndexEditorPage indexPage;
	private SqlEditorPage sqlPage;
	private boolean dirty;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		if (!(input instanceof TableEditorModel))
			throw new PartInitException("Invalid input: must be a table"); //$NON-NLS-1$
		super.init(site, input);
		model = (TableEditorModel) input;
		setPartName(input.getName());
		// a new table is unsaved from the start
		dirty = model.isNewTable();
	}

	public TableEditorModel getModel()
	{
		return model;
	}

	protected void createPages()
	{
		columnPage = new ColumnEditorPage(getContainer(), this);
		setPageText(addPage(columnPage.getControl()), Messages.PROPPAGE_TAB_COLUMNS.get());
		indexPage = new IndexEditorPage(getContainer(), this);
		setPageText(addPage(indexPage.getControl()), Messages.PROPPAGE_TAB_INDEXES.get());
		sqlPage = new SqlEditorPage();
		try
		{
			// The SQL page is a nested editor that gets the same model as its input; if it fails
			// to open, the error is shown and the editor keeps only its two grid pages.
			setPageText(addPage(sqlPage, model), Messages.TABLE_EDITOR_SQL_PAGE.get());
		}
		catch (PartInitException e)
		{
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
		}
	}

	/**
	 * Called by the pages after each change of the model.
	 */
	public void modelChanged()
	{
		setDirty(true);
		sqlPage.updateSqlStmts();
	}

	public void doSave(IProgressMonitor monitor)
	{
		try
		{
			// On failure the lines below are skipped, so the editor stays dirty, the new-table
			// flag keeps its value, and the monitor, if any, is cancelled.
			model.getTableModel().save(false);
			model.setIsNewTable(false);
			setDirty(false);
		}
		catch (CoreException e)
		{
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
			if (monitor != null)
				monitor.setCanceled(true);
		}
		columnPage.refresh();
		indexPage.refresh();
		sqlPage.updateSqlStmts();
	}

	public void doSaveAs()
	{
	}

	public boolean isSaveAsAllowed()
	{
		return false;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	private void setDirty(boolean dirty)
	{
		this.dirty = dirty;
		firePropertyChange(PROP_DIRTY);
	}
}
