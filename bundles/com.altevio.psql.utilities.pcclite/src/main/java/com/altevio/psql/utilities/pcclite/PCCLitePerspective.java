package com.altevio.psql.utilities.pcclite;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective describes the base layout that will be contained in the Views window of eclipse. This
 * Perspective is used to create the initial layout of the viewer.
 *
 */
public class PCCLitePerspective implements IPerspectiveFactory {

	/**
	 * Must equal the literal perspective id used in PCCLitePlugin for part listener registration.
	 */
	public static final String	ID_PERSPECTIVE	= "com.altevio.psql.utilities.pcclite.PCCLitePerspective";
	/**
	 * The perspective creates the initial layout of the eclipse Viewer instance
	 *
	 */
	public void createInitialLayout(IPageLayout layout) {
		// The server tree sits in a folder left of the editor area and takes a 0.25 share of the
		// width. The rest stays editor area, where the welcome editor opens.
		layout.createFolder("Left", IPageLayout.LEFT, (float) 0.25, layout.getEditorArea() ).addView("com.altevio.psql.utilities.pcclite.views.ServerTreeView");
		// The tree cannot be closed but can be moved.
		layout.getViewLayout("com.altevio.psql.utilities.pcclite.views.ServerTreeView").setCloseable(false);
		layout.getViewLayout("com.altevio.psql.utilities.pcclite.views.ServerTreeView").setMoveable(true);
		
		layout.addActionSet("com.altevio.psql.utilities.external.workbenchActionSet");
		layout.addActionSet("com.altevio.psql.utilities.pcclite.NewActionSet");
	}
}
