/*
 * Perspective factory that places the DDF tree view and the types view together in a folder on the
 * left of the editor area. Neither view can be closed, and the tree view cannot be moved.
 * Placeholder folders below and to the right reserve places for the filespec, errors, check,
 * existing-definition, data grid and outline views when they are opened. It also registers
 * perspective and show-view shortcuts and an action set.
 */
package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer.DBCheckView;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveFilespecView;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveTypesView;
import com.altevio.psql.utilities.ddfbuilder.views.DefinitionErrorsView;
import com.altevio.psql.utilities.ddfbuilder.views.ExistingDefinitionView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * Defines the DDF and btrieve perspectives.
 */
public class DdfPerspective implements IPerspectiveFactory
{
    public static final String ID_PERSPECTIVE = 
        "com.altevio.psql.utilities.ddfbuilder.DdfPerspective"; //$NON-NLS-1$

    @Override
    public void createInitialLayout(IPageLayout layout)
    {
        String editorArea = layout.getEditorArea();
        
        // The ratio is the share of the left or top side of the split, so this folder gets 25% of
        // the editor area's space. The bottom and right folders below get 30% and 25%, because the
        // editor area keeps 0.7 and 0.75. The folder id comes from Messages.Left.
        IFolderLayout left = layout.createFolder(Messages.Left, IPageLayout.LEFT, 0.25f, editorArea);
        left.addView("com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView"); //$NON-NLS-1$
        left.addView(BtrieveTypesView.ID_VIEW);
        layout.getViewLayout(BtrieveTypesView.ID_VIEW).setCloseable(false);
       
        layout.addPerspectiveShortcut("com.altevio.psql.utilities.ddfbuilder.DdfPerspective"); //$NON-NLS-1$
        layout.addPerspectiveShortcut("com.altevio.psql.utilities.ui.DBNavigatorPerspective"); //$NON-NLS-1$
        
        layout.getViewLayout("com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView").setCloseable(false); //$NON-NLS-1$
        layout.getViewLayout("com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView").setMoveable(false); //$NON-NLS-1$
               
      // Placeholder folders stay hidden until one of their views is opened, such as the filespec
      // view that DdfController shows.
      IPlaceholderFolderLayout bottom = layout.createPlaceholderFolder("bottomHalf", IPageLayout.BOTTOM, 0.7f, editorArea); //$NON-NLS-1$
      IPlaceholderFolderLayout right = layout.createPlaceholderFolder("rightHalf", IPageLayout.RIGHT, 0.75f, editorArea); //$NON-NLS-1$
      right.addPlaceholder(IPageLayout.ID_OUTLINE);
      bottom.addPlaceholder(BtrieveFilespecView.ID_VIEW);
      bottom.addPlaceholder(DefinitionErrorsView.ID_VIEW); 
      bottom.addPlaceholder(DBCheckView.ID_VIEW);
      bottom.addPlaceholder(ExistingDefinitionView.ID_VIEW);
      bottom.addPlaceholder("com.altevio.ui.views.datagrid.DataGrid"); //$NON-NLS-1$
      layout.addShowViewShortcut("com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView"); //$NON-NLS-1$
      layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
      layout.addShowViewShortcut("com.altevio.ui.views.datagrid.DataGrid"); //$NON-NLS-1$
      layout.addShowViewShortcut(BtrieveTypesView.ID_VIEW);
      layout.addActionSet("com.altevio.psql.utilities.ddfbuilder.actionSet1");
    }
    
}
