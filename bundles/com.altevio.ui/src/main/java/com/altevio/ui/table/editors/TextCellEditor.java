/*
 * Wraps an SWT Text in a composite so a table cell can be edited in place. setCellData records the
 * shown value as origData, getCellData reads the text back, and dataChanged compares the trimmed
 * text with origData. markCurrent replaces that record and restore puts it back into the field.
 * With nullOnEmptyString set, empty text reads back as null and whitespace-only text as "", so the
 * two stay distinct.
 */
package com.altevio.ui.table.editors;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A cell editor to handle editing in Text fields.
 */
public class TextCellEditor extends AbstractCellEditor
    implements
        SelectionListener
{   
    private static final String READONLY_COLOR = "READONLY_COLOR";

    /**
     * Static, so one registry and one read-only color serve every instance.
     */
    private static ColorRegistry colReg = new ColorRegistry();
    static {
        // pale yellow
        colReg.put(READONLY_COLOR, new RGB(254, 245, 222));
    }

    private Composite comp;
    private Text text;
    private String origData;
    private boolean editable = true;
    /**
     * When true, empty and whitespace-only text are kept apart rather than both trimmed to "".
     */
    private boolean nullOnEmptyString = false;


    public TextCellEditor(Composite parent, int style)
    {
        comp = new Composite(parent, 0);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 2;
        comp.setLayout(layout);
        
        text = new Text(comp, style);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.grabExcessVerticalSpace = true;
        text.setLayoutData(gridData);
        // The composite takes the text's background so the 2-pixel side margin matches the field.
        comp.setBackground(text.getBackground());
        text.addSelectionListener(this);

        // Tab traversal into the composite lands only on the text.
        comp.setTabList(new Control[] {text});
    }


    /**
     * Restore the widget to the saved state.
     */
    public void restore()
    {
        // origData must be set first by setCellData or markCurrent, since SWT rejects a null text.
        text.setText(origData);
        if (editable)
            text.selectAll();
    }

    public void setBackground(Color background)
    {
        if (editable)
        {
            comp.setBackground(background);
            text.setBackground(background);
        }
    }

    public boolean isEditable()
    {
        return editable;
    }
    
    public void setNonEditable()
    {
        // Must run before editable is cleared, because setBackground ignores calls once the editor
        // is read-only.
        setBackground(colReg.get(READONLY_COLOR));
        editable = false;
        text.setEditable(false);
    }
    
    public void setCellData(Object data)
    {
        if (data == null)
        {
            origData = "";
            text.setText(origData);
        }
        else
        {
            // With the flag set, "   " is kept as a single space; otherwise "  ab " becomes "ab".
            if (nullOnEmptyString && isSpaceString(data.toString()))
                origData = " ";
            else
                origData = data.toString().trim();
            text.setText(origData);
            if (editable)
                text.selectAll();
        }
    }

    
    public void setNullOnEmptyString(boolean nullOnEmptyString)
    {
        this.nullOnEmptyString = nullOnEmptyString;
    }
    
    public Object getCellData()
    {
        String sval = text.getText().trim();
        if (nullOnEmptyString && sval.length() == 0)
            sval = isSpaceString(text.getText()) ? "" : null;
        return sval;
    }

    public boolean dataChanged()
    {
        if (!editable)
            return false;
        String oText = text.getText().trim();
        // Compared trimmed, so origData "ab" against text " ab " counts as unchanged.
        if (!origData.equals(oText))
            return true;
        
        boolean isSpace = false;
        if (nullOnEmptyString && oText.length() == 0)
        {
            isSpace = isSpaceString(text.getText());
        }
        return isSpace;
    }

    public void markCurrent()
    {
        // Later dataChanged calls compare against the trimmed text shown now.
        origData = text.getText().trim();
    }

    public Control getEditor()
    {
        return comp;
    }

    public Control getControl()
    {
        return text;
    }


    public void widgetSelected(SelectionEvent e)
    {
        // do nothing
    }

    public void widgetDefaultSelected(SelectionEvent e)
    {
        fireEditCompleteEvent();
    }
    
    
    public void dispose()
    {
        // Guarded so a second dispose does nothing.
        if (!comp.isDisposed())
        {
            text.removeSelectionListener(this);
            comp.dispose();
        }
    }
    
    private boolean isSpaceString(String strVal)
    {
        // True only for non-empty text made entirely of characters that trim removes.
        return strVal.length() > 0 && strVal.trim().length() == 0;
    }

}
