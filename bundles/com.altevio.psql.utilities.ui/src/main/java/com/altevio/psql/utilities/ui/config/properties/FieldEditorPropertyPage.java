package com.altevio.psql.utilities.ui.config.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Base of the property pages of the navigator's objects, with the containers their field editors
 * and widgets are placed in.
 */
public abstract class FieldEditorPropertyPage extends PropertyPage
{
    /**
     * A container that fills the page, its children in one column.
     */
    public static Composite getComposite(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        return composite;
    }

    /**
     * A container of two columns, as wide as its parent (a field editor sets the columns it needs).
     */
    public static Composite createDefaultComposite(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return composite;
    }
}
