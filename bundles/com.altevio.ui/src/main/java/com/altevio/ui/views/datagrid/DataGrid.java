/*
 * Hosts a data grid model in a workbench view built on a DynamicTableViewer. createPartControl
 * must run first: it makes the viewer, reads the display preferences, listens for their changes
 * and adds the toolbar actions. setModel, setReadonly and those preference changes all end in
 * applyModel. applyModel wraps the model in ReadonlyModel when needed, hands it to the viewer,
 * rebuilds the menu and column tool tips and re-enables the actions. Viewer messages arrive
 * through IMessageHandler and go to the status line or an error dialog, and the static
 * pageInstance tracks the grid made or focused last.
 */
package com.altevio.ui.views.datagrid;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;
import com.altevio.ui.table.DynamicTableViewer;
import com.altevio.ui.table.IDynamicTableContentProvider;
import com.altevio.ui.table.IMessageHandler;
import com.altevio.ui.table.editors.ITableCellEditor;
import com.altevio.ui.table.events.TableModelListener;
import com.altevio.ui.validaters.ITextInputValidater;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * The view com.altevio.ui.views.datagrid.DataGrid: shows the rows of an IDataGridModel in a table
 * that can be edited unless the model, or the grid, is read-only. Refresh reads the rows again,
 * Insert Row adds a row of default values and Delete Rows deletes the selected rows. The column
 * width limit and the row numbers follow the preferences datagrid.maxcolumn and
 * datagrid.rownumbers.
 */
public class DataGrid extends ViewPart implements IMessageHandler
{
    public static final String ID = "com.altevio.ui.views.datagrid.DataGrid"; //$NON-NLS-1$

    static final String MAX_COLUMN_PREF = "datagrid.maxcolumn"; //$NON-NLS-1$
    static final String ROW_NUMBERS_PREF = "datagrid.rownumbers"; //$NON-NLS-1$
    /**
     * These keys are package-private, so other classes of this package can use the same preference
     * names.
     */
    static final String REFRESH_PREF = "datagrid.refresh"; //$NON-NLS-1$

    /**
     * Volatile, so a read from any thread sees the latest write from create, focus or dispose.
     */
    private static volatile DataGrid pageInstance;

    private DynamicTableViewer viewer;
    private IDataGridModel model;
    private boolean readonly;
    private boolean showRowNumber;
    private Action refreshAction;
    private Action insertRowAction;
    private Action deleteRowsAction;
    /**
     * Kept so the previous context menu can be disposed when applyModel builds a new one.
     */
    private Menu tableMenu;

    private IPropertyChangeListener prefListener = new IPropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            // Only the width and row-number keys trigger a rebuild; every other preference change,
            // the refresh key included, is ignored here.
            if (MAX_COLUMN_PREF.equals(event.getProperty()) || ROW_NUMBERS_PREF.equals(event.getProperty()))
            {
                // Preferences are read before applyModel so that the rebuilt table uses the new
                // width limit and row-number setting.
                readPreferences();
                applyModel();
            }
        }
    };

    /**
     * The grid that was made or focused last; null when none is open.
     */
    public static DataGrid getPageInstance()
    {
        return pageInstance;
    }

    public void createPartControl(Composite parent)
    {
        viewer = new DynamicTableViewer(parent, null, 50, false, true);
        viewer.setMessageHandler(this);
        // Must follow the creation of the viewer, because readPreferences sets the width limit on
        // it.
        readPreferences();
        getPreferenceStore().addPropertyChangeListener(prefListener);
        createActions();
        // Set last, so the instance is published only once its viewer and actions exist.
        pageInstance = this;
    }

    public void setFocus()
    {
        pageInstance = this;
        if (viewer != null)
            viewer.setFocus();
    }

    public void dispose()
    {
        // Removed so that later preference changes no longer call back into this disposed view.
        getPreferenceStore().removePropertyChangeListener(prefListener);
        // The model is disposed only when it asks for that; otherwise its owner keeps it.
        if (model != null && model.disposeOnDeactivate())
            model.dispose();
        model = null;
        // Cleared only if no other grid has taken the slot since, so a newer grid stays reachable.
        if (pageInstance == this)
            pageInstance = null;
        super.dispose();
    }

    /**
     * Shows the model's rows; null empties the grid. A model replaced by another one is disposed
     * when it asks for that.
     */
    public void setModel(IDataGridModel newModel)
    {
        // Passing the current model again does not dispose it, because of the model != newModel
        // test.
        if (model != null && model != newModel && model.disposeOnDeactivate())
            model.dispose();
        model = newModel;
        viewer.setNoDataMessage(""); //$NON-NLS-1$
        applyModel();
    }

    public IDataGridModel getModel()
    {
        return model;
    }

    /**
     * A read-only grid cannot be edited even when its model can.
     */
    public void setReadonly(boolean readonly)
    {
        if (this.readonly == readonly)
            return;
        this.readonly = readonly;
        applyModel();
    }

    public boolean isReadonly()
    {
        return readonly;
    }

    /**
     * Empties the grid and tells the user that the rows are being fetched; setModel() shows them.
     */
    public void showFetchingDataMsg()
    {
        viewer.setNoDataMessage(Messages.DATAGRID_FETCHING_DATA_MSG.get());
        // Only the viewer is emptied; the model field still holds the previous model until
        // setModel is called.
        viewer.setModel(null);
        updateActions();
    }

    /**
     * Shows the text in the status line; callable from any thread.
     */
    public void setStatusAreaText(final String text)
    {
        Display display = viewer.getDisplay();
        // SWT widgets may only be touched on the display's thread, so a call from any other thread
        // is posted there with asyncExec and this call returns at once.
        if (display.getThread() != Thread.currentThread())
        {
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    // The view can be closed before the posted runnable runs; the repeated call
                    // then runs on the UI thread and takes the direct path.
                    if (!viewer.isDisposed())
                        setStatusAreaText(text);
                }
            });
            return;
        }
        getStatusLine().setMessage(text);
    }

    public DynamicTableViewer getViewer()
    {
        return viewer;
    }

    // IMessageHandler

    public void showVetoResult(boolean vetoed, String reason)
    {
        // An accepted edit passes null, which clears an error left by an earlier veto.
        getStatusLine().setErrorMessage(vetoed ? reason : null);
    }

    public void showValidationResult(boolean valid, String reason)
    {
        // Works the same way as vetoes: a valid text clears the error, and an invalid one shows
        // its reason.
        getStatusLine().setErrorMessage(valid ? null : reason);
    }

    public void showInfoMessage(String message)
    {
        getStatusLine().setMessage(message);
    }

    public void showError(String title, Exception e)
    {
        MessageDialog.openError(getSite().getShell(), title, e.getMessage());
    }

    public void showError(Exception e)
    {
        showError(Messages.TABLE_CELL_UPDATE_ERROR_TITLE.get(), e);
    }

    // Internals

    private void applyModel()
    {
        // Returns when the viewer is not made yet, as when setReadonly is called before
        // createPartControl, or when it is already disposed.
        if (viewer == null || viewer.isDisposed())
            return;
        viewer.setShowRowNumber(showRowNumber);
        IDataGridModel shown = model;
        // Wraps only when the grid is read-only and the model is not; a read-only model, or any
        // model in an editable grid, is shown as it is.
        if (shown != null && readonly && !shown.isReadOnly())
            shown = new ReadonlyModel(shown);
        viewer.setModel(shown);
        // The title comes from the unwrapped model; a null model or a null title gives an empty
        // description.
        setContentDescription(model == null || model.getTitle() == null ? "" : model.getTitle()); //$NON-NLS-1$
        // The menu and tool tips need the table, so they are rebuilt on every apply that has both
        // a model and a table.
        if (model != null && viewer.getTable() != null)
        {
            createTableMenu();
            setColumnToolTips();
        }
        updateActions();
    }

    private void setColumnToolTips()
    {
        if (!model.hasColumnTypeDescriptions())
            return;
        Table table = viewer.getTable();
        // With row numbers the table has one extra leading column, so model column 0 maps to table
        // column 1; the loop stops at whichever count runs out first.
        int offset = showRowNumber ? 1 : 0;
        for (int i = 0; i < model.getColumnCount() && i + offset < table.getColumnCount(); i++)
        {
            TableColumn column = table.getColumn(i + offset);
            column.setToolTipText(model.getColumnTypeDescription(i));
        }
    }

    private void readPreferences()
    {
        IPreferenceStore store = getPreferenceStore();
        viewer.setMaxColumnWidthInChars(store.getInt(MAX_COLUMN_PREF));
        showRowNumber = store.getBoolean(ROW_NUMBERS_PREF);
    }

    private IPreferenceStore getPreferenceStore()
    {
        return Plugin.getDefault().getPreferenceStore();
    }

    private IStatusLineManager getStatusLine()
    {
        return getViewSite().getActionBars().getStatusLineManager();
    }

    private void createActions()
    {
        refreshAction = new Action(Messages.LABEL_REFRESH.get())
        {
            public void run()
            {
                refresh();
            }
        };
        refreshAction.setToolTipText(Messages.TOOLTIP_REFRESH.get());
        refreshAction.setImageDescriptor(Plugin.getDefault().getImageRegistry().getDescriptor("refresh")); //$NON-NLS-1$
        insertRowAction = new Action(Messages.DATAGRID_INSERT_ROW.get())
        {
            public void run()
            {
                insertRow();
            }
        };
        deleteRowsAction = new Action(Messages.DATAGRID_DELETE_ROWS.get())
        {
            public void run()
            {
                deleteRows();
            }
        };
        deleteRowsAction.setImageDescriptor(Plugin.getDefault().getImageRegistry().getDescriptor("remove")); //$NON-NLS-1$
        IActionBars bars = getViewSite().getActionBars();
        bars.getToolBarManager().add(refreshAction);
        bars.getToolBarManager().add(insertRowAction);
        bars.getToolBarManager().add(deleteRowsAction);
        // Ends with updateActions so that the new actions start disabled while there is no model.
        bars.updateActionBars();
        updateActions();
    }

    private void createTableMenu()
    {
        MenuManager menuManager = new MenuManager();
        // The menu is emptied before each showing and refilled by the listener below.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                // Enablement is recomputed first so the menu reflects the current model and
                // read-only state.
                updateActions();
                manager.add(refreshAction);
                manager.add(new Separator());
                manager.add(insertRowAction);
                manager.add(deleteRowsAction);
                manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
            }
        });
        // The previous menu is disposed before a new one is attached, because applyModel rebuilds
        // it on each call.
        if (tableMenu != null && !tableMenu.isDisposed())
            tableMenu.dispose();
        tableMenu = menuManager.createContextMenu(viewer.getTable());
        viewer.setMenu(tableMenu);
    }

    private void updateActions()
    {
        // Actions are made in createPartControl; before that there is nothing to enable.
        if (refreshAction == null)
            return;
        boolean shown = model != null && viewer.getTable() != null && !viewer.getTable().isDisposed();
        // For example, an editable model in a read-only grid leaves refresh enabled but disables
        // insert and delete.
        boolean editable = shown && !readonly && !model.isReadOnly();
        refreshAction.setEnabled(shown);
        insertRowAction.setEnabled(editable);
        deleteRowsAction.setEnabled(editable);
    }

    private void refresh()
    {
        if (model != null)
            model.getContentProvider().refreshData();
    }

    /**
     * Adds a row of default values; with datagrid.refresh the rows are read again to show it.
     */
    private void insertRow()
    {
        if (model == null)
            return;
        IDynamicTableContentProvider provider = model.getContentProvider();
        try
        {
            // Any failure while adding or refreshing is shown in an error dialog titled with the
            // action's label, so the action never throws.
            provider.addRow(provider.getDefaultNewRow());
            // Read at the time of use, so toggling the preference takes effect on the next insert
            // without a listener.
            if (getPreferenceStore().getBoolean(REFRESH_PREF))
                provider.refreshData();
        }
        catch (Exception e)
        {
            showError(Messages.DATAGRID_INSERT_ROW.get(), e);
        }
    }

    private void deleteRows()
    {
        if (model == null)
            return;
        // Row indices come from the viewer's selection and go unchanged to the content provider.
        int[] rows = viewer.getSelectionIndices();
        if (rows.length == 0)
            return;
        // The confirmation names the number of rows, and cancelling leaves the data untouched.
        if (!MessageDialog.openConfirm(getSite().getShell(), Messages.DATAGRID_DELETE_ROWS.get(),
            Messages.DATAGRID_DELETE_ROWS_CONFIRM.get(Integer.valueOf(rows.length))))
            return;
        try
        {
            model.getContentProvider().deleteRows(rows);
        }
        catch (Exception e)
        {
            showError(Messages.DATAGRID_DELETE_ROWS.get(), e);
        }
    }

    /**
     * Shows a model as read-only; everything else is the model's.
     */
    private static class ReadonlyModel implements IDataGridModel
    {
        private IDataGridModel model;

        ReadonlyModel(IDataGridModel model)
        {
            this.model = model;
        }

        /**
         * Only isReadOnly and isCellEditable differ from the wrapped model; every other method
         * delegates to it.
         */
        public boolean isReadOnly()
        {
            return true;
        }

        public boolean isCellEditable(Object element, int row, int column)
        {
            return false;
        }

        public String getTitle()
        {
            return model.getTitle();
        }

        public boolean disposeOnDeactivate()
        {
            return model.disposeOnDeactivate();
        }

        public void dispose()
        {
            model.dispose();
        }

        public Class getColumnClass(int column)
        {
            return model.getColumnClass(column);
        }

        public boolean hasColumnTypeDescriptions()
        {
            return model.hasColumnTypeDescriptions();
        }

        public String getColumnTypeDescription(int column)
        {
            return model.getColumnTypeDescription(column);
        }

        public int getColumnCount()
        {
            return model.getColumnCount();
        }

        public String getColumnName(int column)
        {
            return model.getColumnName(column);
        }

        public int getColumnAlignment(int column)
        {
            return model.getColumnAlignment(column);
        }

        public int getColumnDisplaySize(int column)
        {
            return model.getColumnDisplaySize(column);
        }

        public IDynamicTableContentProvider getContentProvider()
        {
            return model.getContentProvider();
        }

        public ITableLabelProvider getLabelProvider()
        {
            return model.getLabelProvider();
        }

        /**
         * Listeners register on the wrapped model, so events that the wrapped model fires still
         * reach them.
         */
        public void addTableModelListener(TableModelListener listener)
        {
            model.addTableModelListener(listener);
        }

        public void removeTableModelListener(TableModelListener listener)
        {
            model.removeTableModelListener(listener);
        }

        public ITableCellEditor getCellEditor(Composite parent, Object element, int column)
        {
            return model.getCellEditor(parent, element, column);
        }

        public ITextInputValidater getCellTextValidater(Object element, int column)
        {
            return model.getCellTextValidater(element, column);
        }
    }
}
