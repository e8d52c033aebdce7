/*
 * Builds an "Options" group of three checkboxes for exporting SQL and reports each box's current
 * state as a boolean. The getters read the widgets live, so they must be called before the
 * composite is disposed.
 */
package com.altevio.psql.utilities.dbeditors.schema.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Validation group for Export SQL
 */
public class ExportOptionsGroup extends Composite {
    private Button indictCB;
    private Button warningsCB;
    private Button errorsCB;

    /**
     * The style goes to the outer composite only; the inner group always uses SWT.NONE.
     */
    public ExportOptionsGroup(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new GridLayout(1, false));

        Group group = new Group(this, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 7;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        layout.verticalSpacing = 10;
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setText("Options");

        // Check buttons start unticked, so each getter returns false until the user ticks its box.
        indictCB = new Button(group, SWT.CHECK);
        indictCB.setText("Include IN DICTIONARY for CREATE TABLE statement");

        warningsCB = new Button(group, SWT.CHECK);
        warningsCB.setText("Show Warnings");

        errorsCB = new Button(group, SWT.CHECK);
        errorsCB.setText("Show Errors");
    }

    public boolean getInDict() {
        return indictCB.getSelection();
    }

    public boolean getShowWarnings() {
        return warningsCB.getSelection();
    }

    public boolean getShowErrors() {
        return errorsCB.getSelection();
    }
}
