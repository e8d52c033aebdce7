package com.altevio.ui.table;

import com.altevio.ui.table.editors.ITableCellEditor;
import com.altevio.ui.table.events.TableModelListener;
import com.altevio.ui.validaters.ITextInputValidater;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Makes the rows of the viewer's table at least as high as a text cell editor, so an editor placed
 * over a cell is not cut off. Everything else is passed to the model unchanged.
 */
public class RowHeightDecorator implements IDynamicTableModel
{
    private DynamicTableViewer viewer;
    private IDynamicTableModel model;

    public RowHeightDecorator(DynamicTableViewer viewer, IDynamicTableModel model)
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

    /**
     * The viewer asks for the label provider once per table, right after it created the table, so
     * this is where the new table gets its row height.
     */
    public ITableLabelProvider getLabelProvider()
    {
        Table table = viewer.getTable();
        if (table != null && !table.isDisposed() && table.getData(RowHeightDecorator.class.getName()) == null)
        {
            Text probe = new Text(table, SWT.SINGLE);
            probe.setFont(table.getFont());
            final int height = probe.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            probe.dispose();
            table.addListener(SWT.MeasureItem, new Listener()
            {
                public void handleEvent(Event event)
                {
                    event.height = Math.max(event.height, height);
                }
            });
            table.setData(RowHeightDecorator.class.getName(), Integer.valueOf(height));
        }
        return model.getLabelProvider();
    }

    public void addTableModelListener(TableModelListener listener)
    {
        model.addTableModelListener(listener);
    }

    public void removeTableModelListener(TableModelListener listener)
    {
        model.removeTableModelListener(listener);
    }

    public boolean isCellEditable(Object element, int row, int column)
    {
        return model.isCellEditable(element, row, column);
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
