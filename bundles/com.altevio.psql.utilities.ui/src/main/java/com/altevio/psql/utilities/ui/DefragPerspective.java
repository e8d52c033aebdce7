package com.altevio.psql.utilities.ui;

import com.altevio.psql.utilities.ui.defrag.views.DefragFilesystemTreeView;
import com.altevio.psql.utilities.ui.defrag.views.DefragWatchListView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The defragmenter: the local files on the left, the files to defragment with their details on
 * the right, the defragmenter's actions. No editors.
 */
public class DefragPerspective implements IPerspectiveFactory
{
    public static final String ID_PERSPECTIVE = "com.altevio.psql.utilities.ui.DefragPerspective"; //$NON-NLS-1$

    public void createInitialLayout(IPageLayout layout)
    {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);
        layout.addView(DefragWatchListView.ID, IPageLayout.RIGHT, 0.05f, editorArea);
        layout.addView(DefragFilesystemTreeView.ID, IPageLayout.LEFT, 0.3f, DefragWatchListView.ID);
        layout.addActionSet("com.altevio.psql.utilities.ui.DefragActionSet"); //$NON-NLS-1$
    }
}
