/*
 * Shows one checkbox for each entry of DatabaseEntity.ALL_ENTITIES inside a titled group and
 * reports which ones are ticked. Button i is tied to array entry i only by index, so the button
 * array and ALL_ENTITIES must keep the same length and order.
 */
package com.altevio.psql.utilities.dbeditors.schema.views;

import com.altevio.psql.utilities.dbeditors.schema.model.DatabaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Entities selection group views
 */
public class EntitiesSelectionGroup extends Composite {

    /** Entity buttons */
    private Button[] btns;

    public EntitiesSelectionGroup(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(new GridLayout(1, false));

        Group group = new Group(this, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 7;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        layout.verticalSpacing = 10;
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setText("Database Entities");

        // Buttons are created in array order and all start ticked, so an untouched group selects
        // every entity.
        btns = new Button[DatabaseEntity.ALL_ENTITIES.length];
        for (int i = 0; i < DatabaseEntity.ALL_ENTITIES.length; i++) {
            btns[i] = new Button(group, SWT.CHECK);
            btns[i].setText(DatabaseEntity.ALL_ENTITIES[i].toString());
            btns[i].setSelection(true);
        }
    }

    /**
     * Builds a new list in ALL_ENTITIES order. For example, with four entities and the second one
     * unticked, it holds entries 0, 2 and 3. It is empty when nothing is ticked.
     */
    public List<DatabaseEntity> getEntitiesSelection() {
        List<DatabaseEntity> entities = new ArrayList<DatabaseEntity>();
        for (int i = 0; i < btns.length; i++) {
            if (btns[i].getSelection()) {
                entities.add(DatabaseEntity.ALL_ENTITIES[i]);
            }
        }
        return entities;
    }
}
