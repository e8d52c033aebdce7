/*
 * Builds a form of labelled single-line text fields: each create call adds a label and a field as
 * the next row of a two-column grid, with the field sized to a given number of average characters.
 */
package com.altevio.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Two columns of input rows: a label and a text field per row.
 */
public class InputGrid extends Composite
{
    public InputGrid(Composite parent, int style)
    {
        super(parent, style);
        // The columns differ in width: labels keep their natural width and fields take the rest,
        // and rows follow the order of the create calls.
        setLayout(new GridLayout(2, false));
    }

    /**
     * @param widthChars width of the field, in average characters
     */
    public Text createText(String label, int widthChars)
    {
        return createRow(label, widthChars, SWT.SINGLE | SWT.BORDER);
    }

    public Text createPasswordText(String label, int widthChars, char echo)
    {
        Text text = createRow(label, widthChars, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        text.setEchoChar(echo);
        return text;
    }

    private Text createRow(String label, int widthChars, int style)
    {
        Label lbl = new Label(this, SWT.NONE);
        lbl.setText(label);
        Text text = new Text(this, style);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        GC gc = new GC(text);
        // The hint uses the field's own font: an average width of 7.5 pixels and 20 characters
        // give 150 pixels. FILL_HORIZONTAL still lets the field grow wider.
        data.widthHint = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * widthChars);
        // The GC holds a platform resource, so it is released as soon as the metrics are read.
        gc.dispose();
        text.setLayoutData(data);
        return text;
    }
}
