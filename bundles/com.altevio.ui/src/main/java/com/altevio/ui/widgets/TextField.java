package com.altevio.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A single-line bordered text field that takes at most textLimit characters.
 */
public class TextField extends Text
{
    public TextField(Composite parent, int textLimit)
    {
        super(parent, SWT.SINGLE | SWT.BORDER);
        setTextLimit(textLimit);
    }

    /**
     * SWT refuses subclasses of its widgets unless this is overridden.
     */
    protected void checkSubclass()
    {
    }
}
