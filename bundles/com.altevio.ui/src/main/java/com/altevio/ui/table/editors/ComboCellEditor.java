package com.altevio.ui.table.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Edits a cell by choosing one of a list of texts. The arrow keys move within the list, so the
 * table does not use them to change rows while this editor is open.
 */
public class ComboCellEditor extends AbstractCellEditor
{
    private Combo combo;
    private String origData;

    public ComboCellEditor(Composite parent, String[] items)
    {
        combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setItems(items);
        combo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                fireEditCompleteEvent();
            }
        });
    }

    /**
     * Selects the item equal to the value's text; a value not in the list clears the selection.
     */
    public void setCellData(Object data)
    {
        origData = data == null ? null : data.toString();
        select(origData);
    }

    /**
     * The selected text, or null when nothing is selected.
     */
    public Object getCellData()
    {
        int index = combo.getSelectionIndex();
        return index < 0 ? null : combo.getItem(index);
    }

    public boolean dataChanged()
    {
        Object data = getCellData();
        return data == null ? origData != null : !data.equals(origData);
    }

    public void markCurrent()
    {
        origData = (String) getCellData();
    }

    public void restore()
    {
        select(origData);
    }

    public Control getEditor()
    {
        return combo;
    }

    public Control getControl()
    {
        return combo;
    }

    public void setBackground(Color color)
    {
        combo.setBackground(color);
    }

    public void dispose()
    {
        if (!combo.isDisposed())
            combo.dispose();
    }

    private void select(String text)
    {
        int index = text == null ? -1 : combo.indexOf(text);
        if (index < 0)
            combo.deselectAll();
        else
            combo.select(index);
    }
}
