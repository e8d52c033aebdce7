/*
 * Builds the monitor window's page layout by placing each view relative to one already placed, so
 * the calls must keep this order. The hidden editor area serves only as the anchor of the first
 * view. Views added to the sessions folder are stacked in one area.
 */
package com.altevio.psql.utilities.ui;

import com.altevio.psql.utilities.ui.monitor.views.CommunicationsView;
import com.altevio.psql.utilities.ui.monitor.views.FilesView;
import com.altevio.psql.utilities.ui.monitor.views.MkdeSessionsView;
import com.altevio.psql.utilities.ui.monitor.views.ResourceUsageView;
import com.altevio.psql.utilities.ui.monitor.views.SQLSessionsView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The monitor window: resource usage and communications on the left, the open files above the
 * engine and SQL sessions on the right. No editors.
 */
public class MonitorPerspective implements IPerspectiveFactory
{
    public static final String ID_PERSPECTIVE = "com.altevio.psql.utilities.ui.MonitorPerspective"; //$NON-NLS-1$

    public void createInitialLayout(IPageLayout layout)
    {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);
        layout.addView(FilesView.ID, IPageLayout.RIGHT, 0.4f, editorArea);
        // Splits the space of the files view, not the editor area.
        layout.addView(ResourceUsageView.ID, IPageLayout.LEFT, 0.4f, FilesView.ID);
        // A ratio of 0.5 halves the resource usage area between the two views.
        layout.addView(CommunicationsView.ID, IPageLayout.BOTTOM, 0.5f, ResourceUsageView.ID);
        IFolderLayout sessions = layout.createFolder("sessions", IPageLayout.BOTTOM, 0.5f, FilesView.ID); //$NON-NLS-1$
        // Both session views share this folder as tabs.
        sessions.addView(MkdeSessionsView.ID);
        sessions.addView(SQLSessionsView.ID);
    }
}
