/*
 * Configures the DDF builder application's workbench. It names the starting perspective and sets
 * the window size, title and icons. It strips toolbars, menu entries and preference pages that
 * other plug-ins contribute, hides a set of side views, and opens a welcome editor with the DDF
 * tree view in front. The workbench calls these hooks during startup, window creation and
 * shutdown; the icon fields are filled in postWindowOpen and disposed in postShutdown. Each window
 * gets one ActionBuilder, kept in its window configurer's data so repeated fillActionBars calls
 * reuse it.
 */
package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.action.ActionBuilder;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer.DBCheckView;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;
import com.altevio.psql.utilities.ddfbuilder.views.DefinitionErrorsView;
import com.altevio.psql.utilities.ddfbuilder.views.ExistingDefinitionView;
import com.altevio.ui.editors.WelcomeEditorInput;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * This workbench advisor sets up the workbench windows and specifies
 * the perspective id for the initial window.
 */
public class DdfWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * Window icons read from the image registry in postWindowOpen; they are null until then and
	 * again after postShutdown.
	 */
	private Image icon16x16 = null;
	private Image icon32x32 = null;
	private Image icon48x48 = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#getInitialWindowPerspectiveId()
	 */
	public String getInitialWindowPerspectiveId () {
		return "com.altevio.psql.utilities.ddfbuilder.DdfPerspective"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#openIntro(org.eclipse.ui.application.IWorkbenchWindowConfigurer)
	 */
	public void openIntro(IWorkbenchWindowConfigurer configurer) {
		// Runs the default intro first, then opens the welcome editor. Without an active window
		// there is no page to adjust, so the method stops there.
		super.openIntro(configurer);
		openWelcomeEditor();
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
    		return;
		}
		// select ddf tree view
		IWorkbenchPage page = window.getActivePage();
		// Brings the tree view to the front only if it already exists in the page, because
		// findView does not create it.
		IViewPart view = page.findView("com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView");
		if (view!=null)
			page.bringToTop(view);
	}

	/**
	 * Pre-startup preferences.
	 * 
	 * @param configurer
	 */
	public void initialize(IWorkbenchConfigurer configurer) {
		removePreferencePages();
		// Saves the workbench layout on exit and restores it at the next start.
		configurer.setSaveAndRestore(true);
	}

	/**
	 * Sets the initial size, bars and title of the window.
	 */
	public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {
		configurer.setInitialSize(new Point(1152,864));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setTitle(Messages.ProductName);
	}
	
	public void postWindowOpen(IWorkbenchWindowConfigurer configurer) {
		Shell shell = configurer.getWindow().getShell();
		
		icon16x16 = ImageMgr.getImageRegistry().get("frame16x16");
		icon32x32 = ImageMgr.getImageRegistry().get("frame32x32");
		icon48x48 = ImageMgr.getImageRegistry().get("frame48x48");
		// Gives the shell all three sizes so the platform can choose the one that fits each place
		// the icon appears.
		shell.setImages(new Image[] { icon16x16, icon32x32, icon48x48 });
		
		ICoolBarManager coolbar = configurer.getActionBarConfigurer().getCoolBarManager();
		removeToolbars(coolbar);
		
		IMenuManager menubar = configurer.getActionBarConfigurer().getMenuManager();
		removeMenus(menubar);
		
		IWorkbenchWindow window = configurer.getWindow();
		window.getActivePage().addPartListener(new ActiveEditorListener());
		
		// Runs once the page exists, because hideView works on the active page of the active
		// window.
		hideViews();
		
	}

	/*
	 * Open the DDF welcome editor
	 */
	private void openWelcomeEditor() {
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			// Skips the open when the window has no page yet. A PartInitException is logged
			// instead of stopping startup.
			if (page != null)
				page.openEditor(new WelcomeEditorInput(), "com.altevio.psql.utilities.ddfbuilder.welcome.WelcomeEditor");
		} catch (PartInitException e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
	}
	
	private void hideViews() {
		hideView(ExistingDefinitionView.ID_VIEW);
		hideView(DefinitionErrorsView.ID_VIEW);
		hideView(DBCheckView.ID_VIEW);
		hideView("com.altevio.ui.views.datagrid.DataGrid");
		hideView("com.altevio.ui.views.textoutput.TextOutput");
		hideView("org.eclipse.ui.views.ContentOutline");
	}
	
	/**
	 * Hides a view only if the page already holds an instance of it; views not yet created are
	 * left alone.
	 */
	private void hideView(String viewId) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView(viewId);
		if (view!=null)
			page.hideView(view);
	}
	
	/**
	 * Removes action sets by contribution id, and an id that is not present is simply skipped.
	 * update(true) then rebuilds the coolbar so the removals show.
	 */
	private void removeToolbars(ICoolBarManager coolbar) {
		coolbar.remove("org.eclipse.ui.edit.text.actionSet.navigation");
		coolbar.remove("org.eclipse.ui.edit.text.actionSet.annotationNavigation");
		coolbar.remove("org.eclipse.ui.WorkingSetActionSet");
		coolbar.remove("com.altevio.psql.utilities.ui.DefragActionSet");
		coolbar.update(true);
	}
	
	/**
	 * Looks up each top-level menu by id and trims it only if it exists; the final update(true)
	 * rebuilds the menu bar.
	 */
	private void removeMenus(IMenuManager menubar) {
		IContributionItem item;
		item = menubar.find("file");
		if (item != null) {
			((IMenuManager) item).remove("org.eclipse.ui.openLocalFile");
			((IMenuManager) item).remove("org.eclipse.ui.edit.text.openExternalFile");
			((IMenuManager) item).remove("converstLineDelimitersTo");
			((IMenuManager) item).remove("com.altevio.psql.utilities.ui.defrag.actions.setAutoRefreshRate");
			((IMenuManager) item).remove("com.altevio.psql.utilities.ui.defrag.actions.closeWorkbenchWindow");
		}
		item = menubar.find("window");
		if (item != null) {
			((IMenuManager) item).remove("selectWorkingSets");
			((IMenuManager) item).remove("preferences");
			((IMenuManager) item).remove("com.altevio.psql.utilities.ui.defrag.showDBPerspective");
		}
		item = menubar.find("help");
		if (item != null) {
			((IMenuManager) item).remove("org.eclipse.update.ui.updateMenu");
			((IMenuManager) item).remove("org.eclipse.ui.actions.showKeyAssistHandler");
		}
		menubar.update(true);
	}
	
	private void removePreferencePages() {
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		pm.remove("org.eclipse.update.internal.ui.preferences.MainPreferencePage");
		pm.remove("org.eclipse.ui.preferencePages.Workbench");
		// A path with a slash names a page below a parent node, using the preference manager's
		// path separator.
		pm.remove("com.altevio.ui.preferences/com.altevio.psql.utilities.dbeditors.page1");
		pm.remove("com.altevio.ui.preferences/com.altevio.psql.utilities.external.preferences.ExternalToolsPreferencePage");
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#postShutdown()
	 */
	public void postShutdown() {
		super.postShutdown();
		
		if (icon16x16 != null) {
			icon16x16.dispose();
			icon16x16 = null;
		}
		if (icon32x32 != null) {
			icon32x32.dispose();
			icon32x32 = null;
		}
		if (icon48x48 != null) {
			icon48x48.dispose();
			icon48x48 = null;
		}
	}

	/**
	 * Overrides superclass method.
	 */
	public void fillActionBars (IWorkbenchWindow window, IActionBarConfigurer configurer, int flags) {
		// Reuses the builder stored for this window, so a later call for the same window fills the
		// bars from the same actions instead of creating a second set.
		ActionBuilder builder = (ActionBuilder) getWorkbenchConfigurer().getWindowConfigurer(window).getData("ActionBuilder");
		if (builder == null) {
			builder = new ActionBuilder(window);
			getWorkbenchConfigurer().getWindowConfigurer(window).setData("ActionBuilder", builder);
		}
		builder.fillActionBars(configurer, flags);
	}

}
