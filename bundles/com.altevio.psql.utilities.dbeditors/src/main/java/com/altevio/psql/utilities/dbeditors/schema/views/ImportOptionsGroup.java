/*
 * Builds an "Options" group with checkboxes for showing warnings and errors during an SQL import,
 * and reports their state through getters.
 */
package com.altevio.psql.utilities.dbeditors.schema.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Validation group for Import SQL
 */
public class ImportOptionsGroup extends Composite {
    private Button indictCB;
    private Button warningsCB;
    private Button errorsCB;

    /**
     * The style goes to the outer composite, while the inner group always uses SWT.NONE. Its
     * margins and spacing match the export options group.
     */
    public ImportOptionsGroup(Composite parent, int style) {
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

        // Both boxes start unticked, so their getters return false until the user ticks them.
        warningsCB = new Button(group, SWT.CHECK);
        warningsCB.setText("Show Warnings");

        errorsCB = new Button(group, SWT.CHECK);
        errorsCB.setText("Show Errors");
    }

    public boolean getInDict() {
        return indictCB != null && indictCB.getSelection();
    }

    public boolean getShowWarnings() {
        return warningsCB.getSelection();
    }

    public boolean getShowErrors() {
        return errorsCB.getSelection();
    }
}
