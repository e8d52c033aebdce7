/*
 * Shows the SQL column definitions of an IMetaData model in an editable grid and writes them to
 * the data dictionary on save. The grid refreshes on each property change of the model. When the
 * model is editable, row selections go to SQLColumnSelectionMgr as arrays of SQLColumn. doSave
 * checks the columns, drops an existing definition, creates the new one, restores the old one if
 * creation fails, then refreshes the database tree and announces the change. The isNewTable flag
 * decides whether a definition is dropped first, and each successful save clears it.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableSet;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.editors.AbstractEditorPart;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTableMgr;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLColumnSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.viewers.DDFGridTableViewer;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class DDFGridComposite extends Composite implements SelectionListener,
		TextChangeListener, PropertyChangeListener {
	private DDFGridTableViewer m_gridTableViewer;
	private IMetaData m_metadata;
	/**
	 * False until set, so a save treats the table as existing unless setIsNewTable(true) was
	 * called.
	 */
	private boolean isNewTable;

	public DDFGridComposite(Composite metaDataComposite, int options,
			IMetaData me) {
		super(metaDataComposite, options);
		m_metadata = me;
		// Registered here and removed when the parent, not this composite, is disposed.
		m_metadata.addPropertyChangeListener(this);
		setLayout(new GridLayout(1, false));

		((GridLayout) getLayout()).marginWidth = 0;
		((GridLayout) getLayout()).marginHeight = 0;
		((GridLayout) getLayout()).horizontalSpacing = 0;
		((GridLayout) getLayout()).verticalSpacing = 0;

		m_gridTableViewer = new DDFGridTableViewer(this,
				SWT.FULL_SELECTION | SWT.MULTI, m_metadata);

		Table table = m_gridTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setSize(300, 100);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.pack();

		// Read-only models get neither the selection forwarding nor the help context.
		if (!m_metadata.isModelReadOnly()) {
			// Both default selection and plain selection on the table cursor go to rowSelected.
			m_gridTableViewer.getCursor().addSelectionListener(
					new SelectionListener() {
						public void widgetDefaultSelected(SelectionEvent es) {
							rowSelected(es);
						}

						public void widgetSelected(SelectionEvent es) {
							rowSelected(es);
						}
					});

			PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_grid_data_view");
		}
		
		metaDataComposite.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				m_metadata.removePropertyChangeListener(DDFGridComposite.this);
			}
			
		});
		
		
	}

	public DDFGridTableViewer getTableViewer() {
		return m_gridTableViewer;
	}

	/**
	 * Invoked when the user selects rows in the grid. Fires a selection
	 * changed event carrying the columns of the selected rows.
	 */
	private void rowSelected(SelectionEvent e) {
		// Each selected row's data is cast to SQLColumn, so the viewer must store one SQLColumn
		// per item. Nothing is fired when no row is selected.
		Table tbl = m_gridTableViewer.getTable();
		TableItem[] selectedItems = tbl.getSelection();

		if (selectedItems == null || selectedItems.length == 0)
			return;

		List<SQLColumn> selectedColumns = new ArrayList<SQLColumn>();

		for (int i = 0; i < selectedItems.length; i++)
			selectedColumns.add((SQLColumn) selectedItems[i].getData());

		SQLColumnSelectionMgr.getInstance().fireSelectionChangedEvent(
				selectedColumns
						.toArray(new SQLColumn[selectedColumns.size()]));
	}

	public void setEnabled(boolean b) {
		m_gridTableViewer.setEnabled(b);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// null op
	}

	@Override
	public boolean setFocus() {
		m_gridTableViewer.setFocus();

		return super.setFocus();
	}

	/**
	 * Returns true only after the new definition is created and every refresh succeeds; each error
	 * path returns false after showing or logging a message. For example, saving an existing table
	 * with two typed columns goes through lookup, capture of the old columns and indexes, drop,
	 * create and refresh.
	 */
	public boolean doSave(IProgressMonitor monitor) {
		SQLColumnList sqlColumns = m_metadata.getSQLColumnList();

		// An empty or missing column list is rejected before anything in the database is touched.
		if (sqlColumns == null || sqlColumns.size() <= 0) {
			showError(Messages.SqlTableDefnComposite_TableColError);
			return false;
		}

		for (int i = 0; i < sqlColumns.size(); i++) {
			SQLColumn sqlColumn = sqlColumns.getColumn(i);
			// 99 marks a column without an assigned data type
			if (sqlColumn.getExtendedDataType() == 99) {
				showError(NLS.bind(Messages.SqlTableDefnComposite_ColDataTypeError, sqlColumn.getFieldName()));
				return false;
			}
		}
		
		IServerDatabase db = m_metadata.getDatabase();
		String tableName = m_metadata.getTableName();
		String fm = m_metadata.getFileName();

		ITableSet tc = db.getTables();

		try {

			DDFAccess dataDictionary = new DDFAccess(db);

			dataDictionary.setOwner(m_metadata.getBtrieve().getOwner());

			// The definition a save replaces, kept to be written back if the new one fails.
			SQLColumnList oldColumns = null;
			SQLIndex[] oldIndexes = null;
			if (!isNewTable()) {
				// An existing table that is missing from the database's table set stops the save
				// with an error dialog.
				ITable st = (ITable) tc.getItem(tableName);

				if (st == null) {

					MessageDialog.openError(getShell(), Messages.SqlTableDefnComposite_EditTableDefn, 
							NLS.bind(Messages.SqlTableDefnComposite_TableDefnError, tableName));
					return false;
				}

				// The old definition is dropped before createSQLTable runs.
				oldColumns = dataDictionary.getColumnInfo(m_metadata.getDatabaseURI(), tableName);
				oldIndexes = dataDictionary.getSQLIndexesInfoForTable(tableName).toArray(new SQLIndex[0]);
				DDFAccess.deleteTableDefinition(st);
			}
			
			// Only DDFTable models can be legacy; any other model creates a non-legacy table.
			boolean legacy = false;
			
			if (m_metadata instanceof DDFTable) {
				legacy = ((DDFTable)m_metadata).isLegacyTable();
			}

			try {
				dataDictionary.createSQLTable(tableName, fm, sqlColumns, legacy);
			} catch (SQLException e) {
				// A failed create writes the dropped definition and its indexes back.
				if (oldColumns != null) {
					dataDictionary.createSQLTable(tableName, fm, oldColumns, legacy);
					dataDictionary.executeStmts(dataDictionary.getCreateIndexStatements(tableName, oldIndexes, true), true);
				}
				// Rethrown after any restore, so the outer handler shows the error and the method
				// returns false; a failure during the restore reaches the same handler.
				throw e;
			}

			// An exception from these refreshes also returns false, even though the new definition
			// is already written.
			m_metadata.getDatabase().refresh();
			
			// The tree node refreshed depends on the model type: a file set's parent, or the
			// parent of a table's file set.
			if (m_metadata instanceof DDFBtrieveFileSet) {
				((DDFBtrieveFileSet) m_metadata).getParent().refresh();
			} else if (m_metadata instanceof DDFTable) {
				((DDFTable)m_metadata).getBtrieveFileSet().getParent().refresh();
			}

			DDFTableMgr.getInstance().fireSQLTableSetRefreshEvent(m_metadata.getDatabase().getName());
			// Clearing the flag makes the next save take the drop-and-replace path.
			setIsNewTable(false);
		} catch (DBException e) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			return false;
		} catch (SQLException e) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			return false;
		} catch (CoreException e) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			return false;
		}

		return true;
	}

	public void widgetSelected(SelectionEvent e) {
	}
	
	/**
	 * Runs through syncExec on the default display, so it can be called off the UI thread and
	 * waits until the message is set; failures are logged, not thrown.
	 */
	private void showError(final String msg) {
		try {
			Runnable runnable = new Runnable() {
				public void run() {
					AbstractEditorPart.setErrorMessage(msg);
				}
			};
			Display.getDefault().syncExec(runnable);
		} catch (Exception ex) {
			DDFBuilderPlugin.getDefault().log(ex);
		}
	}	

	/**
	 * Veto and validation events both put their reason into the editor's error message.
	 */
	public void vetoEventOccurred(VetoEvent xe) {
		AbstractEditorPart.setErrorMessage(xe.getVetoReason());
	}

	public void validationEventOccurred(ValidationEvent ve) {
		AbstractEditorPart.setErrorMessage(ve.getInvalidReason());
	}

	public String getDatabaseName() throws DBException {
		return m_metadata.getDatabase().getDatabaseName();
	}

	public String getTableName() {
		return m_metadata.getTableName();
	}

	public void setIsNewTable(boolean b) {
		isNewTable = b;
	}

	public boolean isNewTable() {
		return isNewTable;
	}

	public void splitColumn() {
		m_gridTableViewer.splitColumnAndRefresh();
	}

	public void mergeColumn() {
		m_gridTableViewer.mergeColumnsAndRefresh();
	}

	/**
	 * Any property change on the model reloads the whole grid.
	 */
	public void propertyChange(PropertyChangeEvent arg0) {
		m_gridTableViewer.refresh(true);
	}
}
