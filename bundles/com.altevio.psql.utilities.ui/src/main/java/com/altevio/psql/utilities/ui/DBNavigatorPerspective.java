package com.altevio.psql.utilities.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The database navigator: the navigator tree left of the editor area, the data grid and text
 * output below it.
 */
public class DBNavigatorPerspective implements IPerspectiveFactory
{
    public static final String ID_PERSPECTIVE = "com.altevio.psql.utilities.ui.DBNavigatorPerspective"; //$NON-NLS-1$

    public void createInitialLayout(IPageLayout layout)
    {
        String editorArea = layout.getEditorArea();
        layout.addView(DBNavigatorTreeView.ID_VIEW, IPageLayout.LEFT, 0.25f, editorArea);
        layout.addPlaceholder("com.altevio.ui.views.datagrid.DataGrid", IPageLayout.BOTTOM, 0.65f, editorArea); //$NON-NLS-1$
        layout.addPlaceholder("com.altevio.ui.views.textoutput.TextOutput", IPageLayout.BOTTOM, 0.65f, editorArea); //$NON-NLS-1$
        layout.addActionSet("com.altevio.psql.utilities.ui.NewActionSet"); //$NON-NLS-1$
        layout.addShowViewShortcut(DBNavigatorTreeView.ID_VIEW);
    }
}
