package com.altevio.ui.table.editors;

import com.altevio.ui.table.events.EditCompletionListener;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * Edits one cell of a DynamicTableViewer. The editor remembers the value it was given, so that it
 * can tell whether the user changed it and can go back to it.
 */
public interface ITableCellEditor
{
    /**
     * Sets the value to edit; null gives an empty editor.
     */
    public void setCellData(Object data);

    public Object getCellData();

    /**
     * Whether the edited value differs from the remembered one.
     */
    public boolean dataChanged();

    /**
     * Remembers the edited value as the current one, after it was written to the model.
     */
    public void markCurrent();

    /**
     * Goes back to the remembered value.
     */
    public void restore();

    /**
     * The outermost control, placed over the cell.
     */
    public Control getEditor();

    /**
     * The control that takes the keyboard input.
     */
    public Control getControl();

    public void setBackground(Color color);

    public void dispose();

    public void addEditCompletionListener(EditCompletionListener listener);
}
