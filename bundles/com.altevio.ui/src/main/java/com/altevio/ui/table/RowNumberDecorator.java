/*
 * Decorates a table model with an extra column 0 that shows 1-based row numbers. Every other
 * column index is shifted down by one before it reaches the wrapped model. The content provider
 * and label provider are wrapped lazily, and each answers column 0 itself from the row's position
 * in the viewer's table. Listeners are wrapped as well. After an insert or a removal has reached
 * the caller's listener, the wrapper rewrites the column-0 text of every table item.
 */
package com.altevio.ui.table;

import com.altevio.ui.table.editors.ITableCellEditor;
import com.altevio.ui.table.events.TableModelElementInsertedEvent;
import com.altevio.ui.table.events.TableModelElementsChangedEvent;
import com.altevio.ui.table.events.TableModelEvent;
import com.altevio.ui.table.events.TableModelListener;
import com.altevio.ui.validaters.ITextInputValidater;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Puts a read-only column with the row numbers, counted from 1, in front of the columns of a
 * model. Everything else is passed to the model with the column index shifted by one.
 */
public class RowNumberDecorator implements IDynamicTableModel
{
    /**
     * The width of the number column, in characters, as returned by getColumnDisplaySize.
     */
    private static final int NUMBER_COLUMN_SIZE = 6;

    private DynamicTableViewer viewer;
    private IDynamicTableModel model;
    private IDynamicTableContentProvider contentProvider;
    private ITableLabelProvider labelProvider;
    /**
     * Maps each caller's listener to its wrapper, so that removeTableModelListener can detach the
     * same wrapper that was registered on the model.
     */
    private Map<TableModelListener, TableModelListener> listeners = new HashMap<TableModelListener, TableModelListener>();

    public RowNumberDecorator(DynamicTableViewer viewer, IDynamicTableModel model)
    {
        this.viewer = viewer;
        this.model = model;
    }

    public boolean isReadOnly()
    {
        return model.isReadOnly();
    }

    public int getColumnCount()
    {
        // One more than the model has, for the number column. A model with 3 columns shows 4.
        return model.getColumnCount() + 1;
    }

    public String getColumnName(int column)
    {
        // The number column has an empty header.
        return column == 0 ? "" : model.getColumnName(column - 1); //$NON-NLS-1$
    }

    public int getColumnAlignment(int column)
    {
        return column == 0 ? SWT.RIGHT : model.getColumnAlignment(column - 1);
    }

    public int getColumnDisplaySize(int column)
    {
        return column == 0 ? NUMBER_COLUMN_SIZE : model.getColumnDisplaySize(column - 1);
    }

    /**
     * The wrapper is made once and reused, so every call returns the same provider around the
     * model's provider of that time.
     */
    public IDynamicTableContentProvider getContentProvider()
    {
        if (contentProvider == null)
            contentProvider = new ContentProvider(model.getContentProvider());
        return contentProvider;
    }

    public ITableLabelProvider getLabelProvider()
    {
        if (labelProvider == null)
            labelProvider = new LabelProvider(model.getLabelProvider());
        return labelProvider;
    }

    /**
     * Rows inserted or removed anywhere but at the end change the numbers of the rows after them,
     * so the listener is wrapped to number the rows again after it has handled such an event.
     */
    public void addTableModelListener(TableModelListener listener)
    {
        // Registering a listener twice would add a second wrapper, so a repeated listener is
        // ignored.
        if (listeners.containsKey(listener))
            return;
        TableModelListener wrapper = new RenumberingListener(listener);
        listeners.put(listener, wrapper);
        model.addTableModelListener(wrapper);
    }

    public void removeTableModelListener(TableModelListener listener)
    {
        TableModelListener wrapper = listeners.remove(listener);
        if (wrapper != null)
            model.removeTableModelListener(wrapper);
    }

    public boolean isCellEditable(Object element, int row, int column)
    {
        // Checking column 0 first keeps the number column read-only, and the model is never asked
        // about index -1.
        return column != 0 && model.isCellEditable(element, row, column - 1);
    }

    public ITableCellEditor getCellEditor(Composite parent, Object element, int column)
    {
        return model.getCellEditor(parent, element, column - 1);
    }

    public ITextInputValidater getCellTextValidater(Object element, int column)
    {
        return model.getCellTextValidater(element, column - 1);
    }

    /**
     * The number of the row that shows the element, or 0 when it is not shown.
     */
    int getRowNumber(Object element)
    {
        // Without a table viewer no row is shown, so the number is 0.
        if (viewer.getTableViewer() == null)
            return 0;
        Widget item = viewer.getTableViewer().testFindItem(element);
        if (!(item instanceof TableItem))
            return 0;
        // indexOf is zero-based, so an item at index 4 gets number 5.
        return ((TableItem) item).getParent().indexOf((TableItem) item) + 1;
    }

    private void renumber()
    {
        // There is nothing to renumber before the table is created or after it is disposed.
        Table table = viewer.getTable();
        if (table == null || table.isDisposed())
            return;
        TableItem[] items = table.getItems();
        // Only column 0 is written, and the number comes from the item's position. After removing
        // the second of four rows, the remaining items read 1, 2, 3.
        for (int i = 0; i < items.length; i++)
            items[i].setText(0, String.valueOf(i + 1));
    }

    /**
     * Passes every call to the model's provider, except that column 0 is answered from the row
     * position and other columns are shifted by one.
     */
    private class ContentProvider implements IDynamicTableContentProvider
    {
        private IDynamicTableContentProvider provider;

        ContentProvider(IDynamicTableContentProvider provider)
        {
            this.provider = provider;
        }

        public Object[] getElements(Object inputElement)
        {
            return provider.getElements(inputElement);
        }

        public void dispose()
        {
            provider.dispose();
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput)
        {
            provider.inputChanged(v, oldInput, newInput);
        }

        public Object getCellData(Object element, int column) throws Exception
        {
            // The cell value of column 0 is the row number as an Integer, or 0 when the element is
            // not shown.
            return column == 0 ? Integer.valueOf(getRowNumber(element)) : provider.getCellData(element, column - 1);
        }

        public void setCellData(Object element, Object value, int row, int column) throws Exception
        {
            // Only the column is shifted. The row index already means the same row for both
            // models.
            provider.setCellData(element, value, row, column - 1);
        }

        public Object[] getDefaultNewRow()
        {
            return provider.getDefaultNewRow();
        }

        public void refreshData()
        {
            provider.refreshData();
        }

        public void addRow(Object[] rowData) throws Exception
        {
            provider.addRow(rowData);
        }

        public void deleteRows(int[] indices) throws Exception
        {
            provider.deleteRows(indices);
        }
    }

    /**
     * Supplies the number text and no image for column 0, and passes the other columns, shifted by
     * one, to the model's label provider.
     */
    private class LabelProvider implements ITableLabelProvider
    {
        private ITableLabelProvider provider;

        LabelProvider(ITableLabelProvider provider)
        {
            this.provider = provider;
        }

        public Image getColumnImage(Object element, int columnIndex)
        {
            return columnIndex == 0 ? null : provider.getColumnImage(element, columnIndex - 1);
        }

        public String getColumnText(Object element, int columnIndex)
        {
            if (columnIndex == 0)
            {
                int number = getRowNumber(element);
                // An element not found in the table gets an empty cell rather than "0".
                return number == 0 ? "" : String.valueOf(number); //$NON-NLS-1$
            }
            return provider.getColumnText(element, columnIndex - 1);
        }

        public void addListener(ILabelProviderListener listener)
        {
            provider.addListener(listener);
        }

        public void dispose()
        {
            provider.dispose();
        }

        public boolean isLabelProperty(Object element, String property)
        {
            return provider.isLabelProperty(element, property);
        }

        public void removeListener(ILabelProviderListener listener)
        {
            provider.removeListener(listener);
        }
    }

    /**
     * Passes each event to the wrapped listener, and renumbers the rows after the two kinds of
     * event that can move existing rows.
     */
    private class RenumberingListener implements TableModelListener
    {
        private TableModelListener listener;

        RenumberingListener(TableModelListener listener)
        {
            this.listener = listener;
        }

        public void structureChanged(TableModelEvent event)
        {
            listener.structureChanged(event);
        }

        public void modelRefreshed(TableModelEvent event)
        {
            listener.modelRefreshed(event);
        }

        public void elementsAdded(TableModelElementsChangedEvent event)
        {
            listener.elementsAdded(event);
        }

        public void elementInserted(TableModelElementInsertedEvent event)
        {
            listener.elementInserted(event);
            // Renumbering runs after the wrapped listener, because that listener is what brings
            // the table items up to date. Renumbering before it would number the old rows.
            renumber();
        }

        public void elementsRemoved(TableModelElementsChangedEvent event)
        {
            listener.elementsRemoved(event);
            // The same order applies to removal: renumbering reads the items that are left after
            // the listener has handled the event.
            renumber();
        }

        public void elementsUpdated(TableModelElementsChangedEvent event)
        {
            listener.elementsUpdated(event);
        }
    }
}
