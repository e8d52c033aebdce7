package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.action.ActionBuilder;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer.DBCheckView;
import com.altevio.psql.utilities.ddfbuilder.views.DefinitionErrorsView;
import com.altevio.psql.utilities.ddfbuilder.views.ExistingDefinitionView;
import com.altevio.ui.editors.WelcomeEditorInput;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorInput;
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
 * Main driver for the DDF Builder application
 */
public class DdfWorkbenchAdvisor extends WorkbenchAdvisor
{

    /**
     * The perspective to initially open the first window with
     */
    public String getInitialWindowPerspectiveId()
    {
        // Must equal the id under which the perspective is registered, or the first window cannot
        // open with it.
        return "com.altevio.psql.utilities.ddfbuilder.DdfPerspective"; //$NON-NLS-1$
    }


    /**
     * The intro is slightly modified so that we can make a view visible after
     * the intro is removed (only necessary on startup.)
     */
    @Override
    public void openIntro(IWorkbenchWindowConfigurer wwc)
    {
        // The intro is opened first. The welcome editor and the tree view are brought forward
        // after it so they are not left behind it.
        super.openIntro(wwc);

        // Open the welcome editor
        openWelcomeEditor();

        // No active window means there is no page to work with, so nothing is brought to top.
        IWorkbenchWindow currentWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if(currentWindow == null)
            return;

        IWorkbenchPage currentPage = currentWindow.getActivePage();
        // findView gives null when the tree view is not open in this page. In that case the page
        // is left as it is.
        IViewPart view = currentPage.findView("com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView"); //$NON-NLS-1$
        if(view != null)
            currentPage.bringToTop(view);
    }





    /**
     * Remove unwanted preference pages and enable saving and restoring of
     * the workbench state
     */
    public void initialize(IWorkbenchConfigurer configurer)
    {
        removePreferencePages();

        // The window layout is saved on exit and restored on the next start. A restored layout can
        // bring back views, so hideViews runs again on every window open.
        configurer.setSaveAndRestore(true);
    }


    /**
     * The pre-windowOpen sets the initial size, title, cool bar and status
     * line of the window
     */
    public void preWindowOpen(IWorkbenchWindowConfigurer configurer)
    {
        // Set initial window properties
        configurer.setInitialSize(new Point(1152,864));
        // A restored window state takes the place of the 1152x864 initial size. That size only
        // shows on a start with no saved state.
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setTitle(Messages.ProductName);
    }

    /**
     * The post-windowOpen must remove tool bar items which aren't removed in
     * pre-windowOpen
     */
    public void postWindowOpen(IWorkbenchWindowConfigurer configurer)
    {
        // Action set items appear in the cool bar only once the window is open, so they cannot be
        // removed in preWindowOpen.
        removeToolbars(configurer.getActionBarConfigurer().getCoolBarManager());

        // Remove any menus we don't care about
        removeMenus(configurer.getActionBarConfigurer().getMenuManager());

        // Add selection listener to editor changes
        configurer.getWindow().getActivePage().addPartListener(new ActiveEditorListener());

        //hide views that don't deserve to be seen at startup
        hideViews();
        
    }


    /**
     * A PartInitException is logged and startup continues without the welcome editor. A null page
     * skips the editor.
     */
    private void openWelcomeEditor()
    {
        try{
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window == null ? null : window.getActivePage();

            if (page != null) {
                IEditorInput input = new WelcomeEditorInput();
                page.openEditor(input, "com.altevio.psql.utilities.ddfbuilder.welcome.WelcomeEditor"); //$NON-NLS-1$
            }
        }
        catch (PartInitException e)
        {
            DDFBuilderPlugin.getDefault().log(e);
        }

    }




    private void hideViews()
    {
        //hide original definition
        hideView(ExistingDefinitionView.ID_VIEW);

        hideView(DefinitionErrorsView.ID_VIEW);

        hideView(DBCheckView.ID_VIEW);

        hideView("com.altevio.ui.views.datagrid.DataGrid");

        hideView("com.altevio.ui.views.textoutput.TextOutput");

        hideView("org.eclipse.ui.views.ContentOutline");
    }



    private void hideView(String viewId)
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // An id that is not open in the page is skipped, so this list may name views that are not
        // always present.
        IViewPart view = page.findView(viewId);
        if(view != null)
            page.hideView(view);
    }



    private void removeToolbars(ICoolBarManager coolBarMgr)
    {
        // Removing an id the cool bar does not hold does nothing. The list can name action sets
        // that are not loaded.
        // The workbench's cool bar removes items, not ids; an id it doesn't hold is skipped.
        for (String id : new String[] { "org.eclipse.ui.edit.text.actionSet.navigation", //$NON-NLS-1$
                "org.eclipse.ui.edit.text.actionSet.annotationNavigation", "org.eclipse.ui.WorkingSetActionSet", //$NON-NLS-1$ //$NON-NLS-2$
                "com.altevio.psql.utilities.ui.DefragActionSet" }) { //$NON-NLS-1$
            IContributionItem item = coolBarMgr.find(id);
            if (item != null) coolBarMgr.remove(item);
        }

        // Forces the cool bar to rebuild so the removed items vanish from the visible window.
        coolBarMgr.update(true);
    }



    /**
     * Remove any menus and menu items we don't want
     */
    private void removeMenus(IMenuManager menuManager)
    {
        // File menu
        IContributionItem item = menuManager.find("file"); //$NON-NLS-1$
        // A missing top-level menu is skipped. A found item is assumed to be a menu manager.
        if (item!=null)
        {
            ((IMenuManager)item).remove("org.eclipse.ui.openLocalFile"); //$NON-NLS-1$
            ((IMenuManager)item).remove("org.eclipse.ui.edit.text.openExternalFile"); //$NON-NLS-1$
            ((IMenuManager)item).remove("converstLineDelimitersTo");
            ((IMenuManager)item).remove("com.altevio.psql.utilities.ui.defrag.actions.setAutoRefreshRate");
            ((IMenuManager)item).remove("com.altevio.psql.utilities.ui.defrag.actions.closeWorkbenchWindow");
            ((IMenuManager)item).remove("com.altevio.psql.utilities.ui.defrag.actions.cancelAll");
        }

        // Window
        item = menuManager.find("window");
        if(item != null)
        {
            ((IMenuManager)item).remove("selectWorkingSets");
            ((IMenuManager)item).remove("preferences");
            ((IMenuManager)item).remove("com.altevio.psql.utilities.ui.defrag.showDBPerspective"); //$NON-NLS-1$
        }

        // Help menu
        item = menuManager.find("help");
        if(item != null)
        {
            ((IMenuManager)item).remove("org.eclipse.update.ui.updateMenu"); //$NON-NLS-1$
            ((IMenuManager)item).remove("org.eclipse.ui.actions.showKeyAssistHandler"); //$NON-NLS-1$
        }

        // Forces the menus to rebuild so the removals show.
        menuManager.update(true);
    }




    /**
     * Remove preference pages that don't apply to this application
     */
    private void removePreferencePages()  {
        PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
        pm.remove("org.eclipse.update.internal.ui.preferences.MainPreferencePage"); //$NON-NLS-1$
        pm.remove("org.eclipse.ui.preferencePages.Workbench"); //$NON-NLS-1$
        // The id is a path with '/' between parent and child, so only the child page under that
        // parent is removed.
        pm.remove("com.altevio.ui.preferences/com.altevio.psql.utilities.dbeditors.page1");  //$NON-NLS-1$ //$NON-NLS-2$
        pm.remove("com.altevio.ui.preferences/com.altevio.psql.utilities.external.preferences.ExternalToolsPreferencePage");  //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Called after the workbench has shut down
     */
    @Override
    public void postShutdown() {
        super.postShutdown();
    }

    /**
     * Method to populate the action bars for this application
     */
    public void fillActionBars(IWorkbenchWindow window, IActionBarConfigurer configurer, int flags)
    {
        // All of the actions moved from actionBars are contained within single
        // file
        final ActionBuilder builder = (ActionBuilder)getWorkbenchConfigurer().getWindowConfigurer(window)
            .getData("ActionBuilder"); //$NON-NLS-1$
        // Each window keeps one ActionBuilder under the "ActionBuilder" key. Later calls for the
        // same window reuse it instead of making new actions. Both the get and the set must use
        // the same key.
        if(builder == null)
        {
            final ActionBuilder tempBuilder = new ActionBuilder(window);
            getWorkbenchConfigurer().getWindowConfigurer(window).setData("ActionBuilder", tempBuilder); //$NON-NLS-1$
            tempBuilder.fillActionBars(configurer, flags);
        }
        else
        {
            builder.fillActionBars(configurer, flags);
        }
    }
}
