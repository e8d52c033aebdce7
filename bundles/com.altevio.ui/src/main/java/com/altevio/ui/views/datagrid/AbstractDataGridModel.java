/*
 * Implements the listener bookkeeping and the defaults of IDataGridModel, and leaves data, columns
 * and titles to subclasses. Listeners live in one list guarded by its own monitor. Each fire
 * method builds a single event and hands it to a snapshot of that list, so listeners may register
 * or unregister during a fire. The other methods are defaults that subclasses can override: no
 * validater, no type descriptions, no disposal on deactivation, and a fresh single-line text
 * editor for each cell.
 */
package com.altevio.ui.views.datagrid;

import com.altevio.ui.table.editors.ITableCellEditor;
import com.altevio.ui.table.editors.TextCellEditor;
import com.altevio.ui.table.events.TableModelElementInsertedEvent;
import com.altevio.ui.table.events.TableModelElementsChangedEvent;
import com.altevio.ui.table.events.TableModelEvent;
import com.altevio.ui.table.events.TableModelListener;
import com.altevio.ui.validaters.ITextInputValidater;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the data grid models: keeps the listeners and sends them the model's events. Cells are
 * edited as text by default, numbers are aligned right.
 */
public abstract class AbstractDataGridModel implements IDataGridModel
{
    private List<TableModelListener> listeners = new ArrayList<TableModelListener>();

    public void addTableModelListener(TableModelListener listener)
    {
        synchronized (listeners)
        {
            // A listener that is already present is not added again, so it is notified once per
            // event.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeTableModelListener(TableModelListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    public int getColumnAlignment(int column)
    {
        // Any Number subclass, such as Integer or BigDecimal, is aligned right; a null or any
        // other class is aligned left.
        Class columnClass = getColumnClass(column);
        return columnClass != null && Number.class.isAssignableFrom(columnClass) ? SWT.RIGHT : SWT.LEFT;
    }

    public ITableCellEditor getCellEditor(Composite parent, Object element, int column)
    {
        // A new editor is made on each call.
        return new TextCellEditor(parent, SWT.SINGLE);
    }

    /**
     * Null means no validater for any cell.
     */
    public ITextInputValidater getCellTextValidater(Object element, int column)
    {
        return null;
    }

    /**
     * Returning false keeps DataGrid from disposing this model when it is replaced or its view
     * closes.
     */
    public boolean disposeOnDeactivate()
    {
        return false;
    }

    public void dispose()
    {
    }

    public boolean hasColumnTypeDescriptions()
    {
        return false;
    }

    public String getColumnTypeDescription(int column)
    {
        return null;
    }

    public void fireStructureChangedEvent()
    {
        // One event object is shared by all listeners of a fire.
        TableModelEvent event = new TableModelEvent(this);
        for (TableModelListener listener : getListeners())
            listener.structureChanged(event);
    }

    public void fireModelRefreshedEvent()
    {
        TableModelEvent event = new TableModelEvent(this);
        for (TableModelListener listener : getListeners())
            listener.modelRefreshed(event);
    }

    public void fireElementsAddedEvent(Object[] elements)
    {
        TableModelElementsChangedEvent event = new TableModelElementsChangedEvent(this, elements);
        for (TableModelListener listener : getListeners())
            listener.elementsAdded(event);
    }

    public void fireElementInsertedEvent(Object element, int position)
    {
        TableModelElementInsertedEvent event = new TableModelElementInsertedEvent(this, element, position);
        for (TableModelListener listener : getListeners())
            listener.elementInserted(event);
    }

    public void fireElementsRemovedEvent(Object[] elements)
    {
        TableModelElementsChangedEvent event = new TableModelElementsChangedEvent(this, elements);
        for (TableModelListener listener : getListeners())
            listener.elementsRemoved(event);
    }

    public void fireElementsUpdatedEvent(Object[] elements)
    {
        TableModelElementsChangedEvent event = new TableModelElementsChangedEvent(this, elements);
        for (TableModelListener listener : getListeners())
            listener.elementsUpdated(event);
    }

    private List<TableModelListener> getListeners()
    {
        synchronized (listeners)
        {
            // A copy is returned so that listeners are called outside the lock, and a listener
            // that adds or removes listeners does not disturb the loop in progress.
            return new ArrayList<TableModelListener>(listeners);
        }
    }
}
