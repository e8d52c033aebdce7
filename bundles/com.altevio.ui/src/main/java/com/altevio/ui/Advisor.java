/*
 * Builds each workbench window's menu bar and cool bar from a per-window Actions object and then
 * lets subclass hooks prune them. The constructor records the advisor in a static field that
 * getDefault returns. Part listener providers are kept by perspective id in one map, and the
 * listener actually added to each page is kept in another. updatePartListener swaps a page's
 * listener when a window opens, when a perspective is activated, and when a provider is registered
 * while the workbench runs, so each page holds at most one listener from this class.
 */
package com.altevio.ui;

import com.altevio.ui.actions.OpenFileAction;
import com.altevio.ui.actions.ViewLogAction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Base advisor of the applications. It fills the menu bar (File, Edit, Window, Help) and the
 * "com.altevio.ui.basic" tool bar, and lets subclasses take out what they do not want: menus and
 * tool bars after each window opens, preference pages after start-up. Part listener providers
 * registered for a perspective get their listener added to every page that shows it.
 */
public abstract class Advisor extends WorkbenchAdvisor
{
    /**
     * Bound to the open-file action through the window's handler service when Actions is built.
     */
    public static final String FILE_OPEN_COMMAND = "com.altevio.pvsw.ui.fileOpen"; //$NON-NLS-1$

    /**
     * Set by every constructor call, so a later advisor replaces an earlier one.
     */
    private static Advisor instance;

    /**
     * Keyed by perspective id; a second registration for the same id replaces the first.
     */
    private Map<String, IPartListenerProvider> providers = new HashMap<String, IPartListenerProvider>();
    /**
     * Kept so the listener can be taken off again when the page's perspective changes. Entries are
     * removed only inside updatePartListener.
     */
    private Map<IWorkbenchPage, IPartListener> attached = new HashMap<IWorkbenchPage, IPartListener>();

    public Advisor()
    {
        instance = this;
    }

    /**
     * The advisor of the running application, or null before one is made.
     */
    public static Advisor getDefault()
    {
        return instance;
    }

    /**
     * Stores the provider, then, if the workbench runs, reapplies listeners on the active page of
     * each open window so the provider takes effect at once. Pages that are not active pick it up
     * when their perspective is next activated.
     */
    public void registerPartListenerProvider(String perspectiveId, IPartListenerProvider provider)
    {
        providers.put(perspectiveId, provider);
        // With no running workbench there are no windows to update; postWindowOpen applies the
        // provider as each window opens.
        if (!PlatformUI.isWorkbenchRunning())
            return;
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++)
        {
            IWorkbenchPage page = windows[i].getActivePage();
            if (page != null)
                updatePartListener(windows[i], page, page.getPerspective());
        }
    }

    public void postStartup()
    {
        super.postStartup();
        // Preference pages are pruned once, after the superclass's start-up work.
        removePreferencePages();
    }

    public void postWindowOpen(IWorkbenchWindowConfigurer configurer)
    {
        super.postWindowOpen(configurer);
        // Menus and tool bars are pruned per window, each time one opens.
        removeToolbars(configurer.getActionBarConfigurer().getCoolBarManager());
        removeMenus(configurer.getActionBarConfigurer().getMenuManager());

        final IWorkbenchWindow window = configurer.getWindow();
        // Covers later perspective switches; the direct call below covers the page already active
        // when the window opens.
        window.addPerspectiveListener(new PerspectiveAdapter()
        {
            public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
            {
                updatePartListener(window, page, perspective);
            }
        });
        IWorkbenchPage page = window.getActivePage();
        if (page != null)
            updatePartListener(window, page, page.getPerspective());
    }

    /**
     * Takes unwanted menus and menu items out of a new window.
     */
    protected void removeMenus(IMenuManager menuBar)
    {
    }

    /**
     * Takes unwanted tool bars out of a new window.
     */
    protected void removeToolbars(ICoolBarManager coolBar)
    {
    }

    /**
     * Takes unwanted pages out of the preference dialog.
     */
    protected void removePreferencePages()
    {
    }

    public void fillActionBars(IWorkbenchWindow window, IActionBarConfigurer configurer, int flags)
    {
        // With FILL_PROXY set nothing is created, not even the actions.
        if ((flags & FILL_PROXY) != 0)
            return;
        // A new Actions object per call, so each window gets its own actions made for it. The two
        // flags pick which bars are filled, and both may be set.
        Actions actions = new Actions(window, configurer);
        if ((flags & FILL_MENU_BAR) != 0)
            actions.fillMenuBar(configurer.getMenuManager());
        if ((flags & FILL_COOL_BAR) != 0)
            actions.fillCoolBar(configurer.getCoolBarManager());
    }

    /**
     * Takes off the listener this class last added to the page, then adds the one from the
     * provider for the perspective's id. A null perspective, an id with no provider or a null
     * listener from the provider leave the page with none; for example, switching from a
     * perspective with a provider to one without removes the old listener and adds nothing.
     */
    private void updatePartListener(IWorkbenchWindow window, IWorkbenchPage page, IPerspectiveDescriptor perspective)
    {
        // Removing first keeps at most one listener per page, even when the same perspective is
        // activated again.
        IPartListener old = attached.remove(page);
        if (old != null)
            page.removePartListener(old);
        IPartListenerProvider provider = perspective == null ? null : providers.get(perspective.getId());
        if (provider == null)
            return;
        IPartListener listener = provider.getPartListener(window);
        if (listener != null)
        {
            page.addPartListener(listener);
            attached.put(page, listener);
        }
    }

    /**
     * The actions of one window's menu bar and tool bar.
     */
    private static class Actions
    {
        private IWorkbenchAction close, closeAll, save, saveAs, saveAll, print, properties, quit;
        private IWorkbenchAction undo, redo, cut, copy, paste, delete, selectAll;
        private IWorkbenchAction newWindow, preferences, helpContents, about;
        private OpenFileAction open;
        private ViewLogAction viewLog;

        /**
         * Creates every action for the window; those from ActionFactory are registered as global
         * actions, while open is bound to FILE_OPEN_COMMAND only when the window offers a handler
         * service, and viewLog is neither.
         */
        Actions(IWorkbenchWindow window, IActionBarConfigurer configurer)
        {
            open = new OpenFileAction();
            IHandlerService handlers = window.getService(IHandlerService.class);
            if (handlers != null)
                handlers.activateHandler(FILE_OPEN_COMMAND, new ActionHandler(open));

            close = register(configurer, ActionFactory.CLOSE.create(window));
            closeAll = register(configurer, ActionFactory.CLOSE_ALL.create(window));
            save = register(configurer, ActionFactory.SAVE.create(window));
            saveAs = register(configurer, ActionFactory.SAVE_AS.create(window));
            saveAll = register(configurer, ActionFactory.SAVE_ALL.create(window));
            print = register(configurer, ActionFactory.PRINT.create(window));
            properties = register(configurer, ActionFactory.PROPERTIES.create(window));
            quit = register(configurer, ActionFactory.QUIT.create(window));

            undo = register(configurer, ActionFactory.UNDO.create(window));
            redo = register(configurer, ActionFactory.REDO.create(window));
            cut = register(configurer, ActionFactory.CUT.create(window));
            copy = register(configurer, ActionFactory.COPY.create(window));
            paste = register(configurer, ActionFactory.PASTE.create(window));
            delete = register(configurer, ActionFactory.DELETE.create(window));
            selectAll = register(configurer, ActionFactory.SELECT_ALL.create(window));

            newWindow = register(configurer, ActionFactory.OPEN_NEW_WINDOW.create(window));
            preferences = register(configurer, ActionFactory.PREFERENCES.create(window));
            helpContents = register(configurer, ActionFactory.HELP_CONTENTS.create(window));
            // Help contents gets its own label and icon, and is enabled only if docs are available
            // when the actions are built; the check is not repeated later.
            helpContents.setText(Messages.LABEL_HELP_PSQL.get());
            helpContents.setImageDescriptor(Plugin.getImageDescriptor("Help_16x16.png")); //$NON-NLS-1$
            helpContents.setEnabled(Plugin.areDocsAvailable());
            about = register(configurer, ActionFactory.ABOUT.create(window));
            about.setText(Messages.LABEL_ABOUT.get());
            viewLog = new ViewLogAction();
        }

        /**
         * Returns the action it was given so creation and registration fit in one assignment.
         */
        private static IWorkbenchAction register(IActionBarConfigurer configurer, IWorkbenchAction action)
        {
            configurer.registerGlobalAction(action);
            return action;
        }

        /**
         * The ids given to MenuManager, GroupMarker and Separator are how contributions and
         * removeMenus find items in these menus.
         */
        void fillMenuBar(IMenuManager menuBar)
        {
            IMenuManager file = new MenuManager(Messages.LABEL_FILE.get(), "file"); //$NON-NLS-1$
            file.add(new GroupMarker("new.ext")); //$NON-NLS-1$
            file.add(new Separator("new")); //$NON-NLS-1$
            file.add(new Separator());
            file.add(open);
            file.add(close);
            file.add(closeAll);
            file.add(new GroupMarker("close.ext")); //$NON-NLS-1$
            file.add(new Separator());
            file.add(save);
            file.add(saveAs);
            file.add(saveAll);
            file.add(new Separator("additions")); //$NON-NLS-1$
            file.add(print);
            file.add(new Separator());
            file.add(properties);
            file.add(new Separator());
            file.add(quit);

            IMenuManager edit = new MenuManager(Messages.LABEL_EDIT.get(), "edit"); //$NON-NLS-1$
            edit.add(new GroupMarker("editStart")); //$NON-NLS-1$
            edit.add(undo);
            edit.add(redo);
            edit.add(new Separator());
            edit.add(cut);
            edit.add(copy);
            edit.add(paste);
            edit.add(new Separator());
            edit.add(delete);
            edit.add(selectAll);
            edit.add(new GroupMarker("editEnd")); //$NON-NLS-1$
            edit.add(new Separator("additions")); //$NON-NLS-1$

            IMenuManager windowMenu = new MenuManager(Messages.LABEL_WINDOW.get(), "window"); //$NON-NLS-1$
            windowMenu.add(newWindow);
            windowMenu.add(new Separator("additions")); //$NON-NLS-1$
            windowMenu.add(preferences);

            IMenuManager help = new MenuManager(Messages.LABEL_HELP.get(), "help"); //$NON-NLS-1$
            help.add(helpContents);
            help.add(new Separator());
            help.add(viewLog);
            help.add(new Separator("additions")); //$NON-NLS-1$
            help.add(new Separator());
            help.add(about);

            menuBar.add(file);
            menuBar.add(edit);
            // The top-level "additions" marker sits between Edit and Window, so menus contributed
            // there appear in that spot.
            menuBar.add(new GroupMarker("additions")); //$NON-NLS-1$
            menuBar.add(windowMenu);
            menuBar.add(help);
        }

        void fillCoolBar(ICoolBarManager coolBar)
        {
            // The tool bar takes the cool bar's style.
            IToolBarManager basic = new ToolBarManager(coolBar.getStyle());
            basic.add(save);
            basic.add(print);
            basic.add(new Separator("additions")); //$NON-NLS-1$
            // Added under the id com.altevio.ui.basic, by which removeToolbars can find it.
            coolBar.add(new ToolBarContributionItem(basic, "com.altevio.ui.basic")); //$NON-NLS-1$
            coolBar.add(new GroupMarker("additions")); //$NON-NLS-1$
        }
    }
}
