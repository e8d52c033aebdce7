/*
 * Edits a boolean cell as a check box. It keeps the state it was given as the baseline that
 * dataChanged and restore compare with and return to. Toggling the box only changes the selection.
 * Default selection of the button fires the edit-complete event.
 */
package com.altevio.ui.table.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Edits a boolean cell with a check box. The value is a Boolean; the strings "true" and "false"
 * are accepted too.
 */
public class CheckBoxCellEditor extends AbstractCellEditor
{
    private Button button;
    /**
     * The baseline state. setCellData and markCurrent set it, and dataChanged and restore read it.
     */
    private boolean origState;

    public CheckBoxCellEditor(Composite parent, int style)
    {
        button = new Button(parent, SWT.CHECK | style);
        button.addSelectionListener(new SelectionAdapter()
        {
            // Only default selection ends the edit. An ordinary click just toggles the box.
            public void widgetDefaultSelected(SelectionEvent e)
            {
                fireEditCompleteEvent();
            }
        });
    }

    public void toggleState()
    {
        button.setSelection(!button.getSelection());
    }

    public void setCellData(Object data)
    {
        // Text is trimmed and read ignoring case, so "  TRUE " gives true. "yes", any other text
        // and null give false.
        origState = data instanceof Boolean ? ((Boolean) data).booleanValue()
            : data != null && Boolean.valueOf(data.toString().trim()).booleanValue();
        button.setSelection(origState);
    }

    public Object getCellData()
    {
        return Boolean.valueOf(button.getSelection());
    }

    public boolean dataChanged()
    {
        return button.getSelection() != origState;
    }

    public void markCurrent()
    {
        // Makes the current state the new baseline, so dataChanged is false until the box is
        // toggled again.
        origState = button.getSelection();
    }

    public void restore()
    {
        button.setSelection(origState);
    }

    public Control getEditor()
    {
        return button;
    }

    public Control getControl()
    {
        return button;
    }

    public void setBackground(Color color)
    {
        button.setBackground(color);
    }

    public void dispose()
    {
        // The button may already have been disposed along with its parent, so it is only disposed
        // if it is still alive.
        if (!button.isDisposed())
            button.dispose();
    }
}
