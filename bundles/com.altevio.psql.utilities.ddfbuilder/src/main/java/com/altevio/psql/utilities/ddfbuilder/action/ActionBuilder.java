/*
 * Creates the workbench window's actions, keeps them in fields, and lays them out into File, Edit,
 * Window and Help menus plus two cool-bar toolbars. Control enters through fillActionBars: a
 * non-proxy fill runs createActions first, and only then do buildMenuBar and fillCoolBar read the
 * fields it sets, so that order is required. Most factory actions are registered with the
 * configurer as global actions, while the open action is bound to a command id through the
 * window's handler service. dispose undoes both: it deactivates that handler activation, then
 * disposes the factory actions and clears the fields.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.sqleditor.actions.SqlEditorAction;
import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;
import com.altevio.ui.actions.ClearLogFileAction;
import com.altevio.ui.actions.OpenFileAction;
import com.altevio.ui.actions.ViewLogAction;
import com.altevio.ui.dialogs.AboutDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

//
// Creates the workbench window actions and fills the menu bar and cool bar
//
public class ActionBuilder
{

	/**
	 * Every factory action, the handler service and the part service used here come from this
	 * window.
	 */
	private IWorkbenchWindow window;

	/**
	 * Not registered as a global action; it reaches the command framework only through the handler
	 * activation kept in openHandler.
	 */
	private IAction openAction;
	private ActionFactory.IWorkbenchAction newAction;
	private ActionFactory.IWorkbenchAction closeAction;
	private ActionFactory.IWorkbenchAction closeAllAction;
	private ActionFactory.IWorkbenchAction saveAction;
	private ActionFactory.IWorkbenchAction saveAsAction;
	private ActionFactory.IWorkbenchAction saveAllAction;
	private ActionFactory.IWorkbenchAction printAction;
	private ActionFactory.IWorkbenchAction propertiesAction;

	private ActionFactory.IWorkbenchAction undoAction;
	private ActionFactory.IWorkbenchAction redoAction;
	private ActionFactory.IWorkbenchAction cutAction;
	private ActionFactory.IWorkbenchAction copyAction;
	private ActionFactory.IWorkbenchAction pasteAction;
	private ActionFactory.IWorkbenchAction deleteAction;
	private ActionFactory.IWorkbenchAction selectAllAction;

	private ActionFactory.IWorkbenchAction quitAction;

	private IAction aboutAction;

	private ActionFactory.IWorkbenchAction prefAction;
	private ActionFactory.IWorkbenchAction newWindowAction;
	private ActionFactory.IWorkbenchAction showViewAction;

	private IContributionItem perspAction;
	private IContributionItem viewAction;

	/**
	 * Kept as a RetargetAction so that createActions can register it as a part listener and
	 * dispose can dispose it.
	 */
	private RetargetAction refreshAction;
	
	private IAction viewLogAction;
	private IAction clearLogAction;
	
	/**
	 * Stored during a non-proxy fill so createActions can register global actions through it.
	 */
	private IActionBarConfigurer actionBarConfigurer;
	
	private IAction helpContents;

	/**
	 * The activation token returned by activateHandler; removeHandlers needs this exact token to
	 * deactivate the binding.
	 */
	private IHandlerActivation openHandler;

	/**
	 * Only stores the window; no actions exist until fillActionBars runs with the proxy bit clear.
	 */
	public ActionBuilder(IWorkbenchWindow in_window)
	{
		window = in_window;
	}

	/**
	 * Each flag bit is tested on its own, so several steps can run in one call. For example, flags
	 * 6 (menu bar plus cool bar) clears the proxy test, creates the actions, then builds both
	 * bars; flags 3 skips createActions and builds the menu bar from whatever the fields already
	 * hold.
	 */
	public void fillActionBars(IActionBarConfigurer configurer, int flags)
	{
		// 1 = proxy fill, 2 = menu bar, 4 = cool bar
		if ((flags & WorkbenchAdvisor.FILL_PROXY) == 0)
		{
			// Must be set before createActions, which registers every global action through this
			// field.
			actionBarConfigurer = configurer;
			createActions();
		}
		if ((flags & WorkbenchAdvisor.FILL_MENU_BAR) != 0)
			buildMenuBar(configurer.getMenuManager());
		if ((flags & WorkbenchAdvisor.FILL_COOL_BAR) != 0)
			fillCoolBar(configurer.getCoolBarManager());
	}

	/**
	 * Creates each action against the window; actions registered with the configurer get their
	 * global handling from it, while quit, the perspective and view shortlists, show-view,
	 * new-window and preferences are only created here.
	 */
	private void createActions()
	{
		newAction = ActionFactory.NEW.create(window);
		actionBarConfigurer.registerGlobalAction(newAction);

		openAction = new OpenFileAction();
		// Wraps the plain action in an ActionHandler and activates it for the command id; the
		// returned activation is saved for removeHandlers.
		openHandler = window.getService(IHandlerService.class).activateHandler(
			"com.altevio.pvsw.ui.fileOpen", new ActionHandler(openAction));
	

		closeAction = ActionFactory.CLOSE.create(window);
		actionBarConfigurer.registerGlobalAction(closeAction);
		closeAllAction = ActionFactory.CLOSE_ALL.create(window);
		actionBarConfigurer.registerGlobalAction(closeAllAction);
		saveAction = ActionFactory.SAVE.create(window);
		actionBarConfigurer.registerGlobalAction(saveAction);
		saveAsAction = ActionFactory.SAVE_AS.create(window);
		actionBarConfigurer.registerGlobalAction(saveAsAction);
		saveAllAction = ActionFactory.SAVE_ALL.create(window);
		actionBarConfigurer.registerGlobalAction(saveAllAction);
		printAction = ActionFactory.PRINT.create(window);
		actionBarConfigurer.registerGlobalAction(printAction);
		propertiesAction = ActionFactory.PROPERTIES.create(window);
		actionBarConfigurer.registerGlobalAction(propertiesAction);

		// Created but, unlike the file actions around it, not registered as a global action.
		quitAction = ActionFactory.QUIT.create(window);

		undoAction = ActionFactory.UNDO.create(window);
		actionBarConfigurer.registerGlobalAction(undoAction);
		redoAction = ActionFactory.REDO.create(window);
		actionBarConfigurer.registerGlobalAction(redoAction);
		cutAction = ActionFactory.CUT.create(window);
		actionBarConfigurer.registerGlobalAction(cutAction);
		copyAction = ActionFactory.COPY.create(window);
		actionBarConfigurer.registerGlobalAction(copyAction);
		pasteAction = ActionFactory.PASTE.create(window);
		actionBarConfigurer.registerGlobalAction(pasteAction);
		deleteAction = ActionFactory.DELETE.create(window);
		actionBarConfigurer.registerGlobalAction(deleteAction);
		selectAllAction = ActionFactory.SELECT_ALL.create(window);
		actionBarConfigurer.registerGlobalAction(selectAllAction);

		perspAction = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window);
		viewAction = ContributionItemFactory.VIEWS_SHORTLIST.create(window);

		showViewAction = ActionFactory.SHOW_VIEW_MENU.create(window);

		newWindowAction = ActionFactory.OPEN_NEW_WINDOW.create(window);
		prefAction = ActionFactory.PREFERENCES.create(window);

		// A retarget action has no behaviour of its own; the active part supplies the handler for
		// the "refresh" id.
		refreshAction = new RetargetAction("refresh",
										   Messages.LABEL_REFRESH.toString());
		refreshAction.setToolTipText(Messages.TOOLTIP_REFRESH.toString());
		refreshAction.setImageDescriptor(Plugin.getImageDescriptor(
											 "refresh.gif"));
		// As a part listener the retarget action follows part activation and picks up each part's
		// handler; without this it would never find one.
		window.getPartService().addPartListener(refreshAction);
		actionBarConfigurer.registerGlobalAction(refreshAction);
		
		helpContents = ActionFactory.HELP_CONTENTS.create(window);
		helpContents.setText(Messages.LABEL_HELP_PSQL.toString());
		helpContents.setImageDescriptor(Plugin.getImageDescriptor("Help_16x16.png"));
		// Docs availability is checked once, at creation, and the enabled state is not updated
		// later.
		helpContents.setEnabled(Plugin.areDocsAvailable());
		
		viewLogAction = new ViewLogAction();
		// The log actions take their labels from this bundle's Messages, while the menus and
		// refresh use the shared UI Messages.
		viewLogAction.setText(com.altevio.psql.utilities.ddfbuilder.Messages.ActionBuilder_View_DDF_Log);
		clearLogAction = new ClearLogFileAction();
		clearLogAction.setText(com.altevio.psql.utilities.ddfbuilder.Messages.ActionBuilder_Clear_Log_File);
		
		aboutAction = new AboutAction();
	}

	/**
	 * Menus appear in the order added; the "additions" marker between Edit and Window is where
	 * other contributions can insert menus.
	 */
	public void buildMenuBar(IMenuManager menuBar)
	{
		menuBar.add(buildFileMenu());
		menuBar.add(buildEditMenu());
		menuBar.add(new GroupMarker("additions"));
		menuBar.add(buildWindowMenu());
		menuBar.add(buildHelpMenu());
	}

	/**
	 * Named group markers and separators ("new.ext", "new", "close.ext", "additions") are
	 * insertion points that contributions address by id; unnamed separators only draw a line.
	 */
	private IMenuManager buildFileMenu()
	{
		IMenuManager fileMenu = new MenuManager(Messages.LABEL_FILE.toString(),
												"file");
		fileMenu.add(new GroupMarker("new.ext"));
		fileMenu.add(new Separator());
		fileMenu.add(new Separator("new"));
		fileMenu.add(new Separator());
		fileMenu.add(openAction);
		fileMenu.add(closeAction);
		fileMenu.add(closeAllAction);
		fileMenu.add(new GroupMarker("close.ext"));
		fileMenu.add(new Separator());
		fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		fileMenu.add(saveAllAction);
		fileMenu.add(new Separator("additions"));
		fileMenu.add(new Separator());
		fileMenu.add(printAction);
		fileMenu.add(new Separator());
		fileMenu.add(propertiesAction);
		fileMenu.add(new Separator());
		fileMenu.add(quitAction);
		return fileMenu;
	}

	/**
	 * "editStart" and "editEnd" bracket the edit actions, and the "undo.ext", "cut.ext" and
	 * "find.ext" markers let contributions add items beside each group.
	 */
	private MenuManager buildEditMenu()
	{
		MenuManager editMenu = new MenuManager(Messages.LABEL_EDIT.toString(),
											   "edit");
		editMenu.add(new GroupMarker("editStart"));
		editMenu.add(undoAction);
		editMenu.add(redoAction);
		editMenu.add(new GroupMarker("undo.ext"));
		editMenu.add(new Separator());
		editMenu.add(cutAction);
		editMenu.add(copyAction);
		editMenu.add(pasteAction);
		editMenu.add(new GroupMarker("cut.ext"));
		editMenu.add(new Separator());
		editMenu.add(deleteAction);
		editMenu.add(selectAllAction);
		editMenu.add(new Separator());
		editMenu.add(new GroupMarker("find.ext"));
		editMenu.add(new Separator());
		editMenu.add(new GroupMarker("editEnd"));
		editMenu.add(new Separator("additions"));

		return editMenu;
	}

	/**
	 * Contributions placed at "additions" land between the new-window entry and preferences.
	 */
	private IMenuManager buildWindowMenu()
	{
		IMenuManager windowMenu = new MenuManager(Messages.LABEL_WINDOW.toString(),
												  "window");
		windowMenu.add(newWindowAction);
		windowMenu.add(new Separator("additions"));
		windowMenu.add(prefAction);
		windowMenu.add(prefAction);
		return windowMenu;
	}

	/**
	 * The log actions sit in their own separated group, and "additions" sits above the about entry
	 * so contributed items appear before it.
	 */
	private IMenuManager buildHelpMenu()
	{
		IMenuManager helpMenu = new MenuManager(Messages.LABEL_HELP.toString(), "help");
		helpMenu.add(helpContents);
		helpMenu.add(new Separator());
		helpMenu.add(viewLogAction);
		helpMenu.add(clearLogAction);
		
		helpMenu.add(new Separator("additions"));
		helpMenu.add(new Separator());
		helpMenu.add(aboutAction);
		return helpMenu;
	}

	/**
	 * Builds two toolbars: "com.altevio.ui.basic" holds save, print and the SQL editor action,
	 * and "com.altevio.ui.new" holds only empty markers for contributions. Both take the cool
	 * bar's style.
	 */
	public void fillCoolBar(ICoolBarManager coolBar)
	{
		// The toolbar manager takes the cool bar's style so both toolbars match it.
		IToolBarManager tbm = new ToolBarManager(coolBar.getStyle());
		tbm.add(saveAction);
		tbm.add(printAction);
		tbm.add(new SqlEditorAction());
		tbm.add(new Separator("additions"));
		coolBar.add(new ToolBarContributionItem(tbm, "com.altevio.ui.basic"));
		// The variable is reused; the first manager already belongs to its
		// ToolBarContributionItem.
		tbm = new ToolBarManager(coolBar.getStyle());
		tbm.add(new GroupMarker("new0"));
		tbm.add(new Separator("newsep"));
		tbm.add(new GroupMarker("new"));
		tbm.add(new GroupMarker("new2"));
		coolBar.add(new ToolBarContributionItem(tbm, "com.altevio.ui.new"));
		// These cool-bar-level markers follow both toolbars, so toolbars contributed at
		// "additions" or "group.editor" appear after them.
		coolBar.add(new GroupMarker("additions"));
		coolBar.add(new GroupMarker("group.editor"));
	}

	private void removeHandlers()
	{
		// Deactivates the activation that createActions stored in openHandler.
		window.getService(IHandlerService.class).deactivateHandler(openHandler);
	}

	/**
	 * Requires a prior non-proxy fill, since every field disposed here is dereferenced without a
	 * null check. The handler is deactivated first, then the actions and contribution items are
	 * disposed, and the fields are cleared last.
	 */
	public void dispose()
	{
		removeHandlers();

		newAction.dispose();
		closeAction.dispose();
		closeAllAction.dispose();
		saveAction.dispose();
		saveAsAction.dispose();
		saveAllAction.dispose();
		printAction.dispose();
		propertiesAction.dispose();

		undoAction.dispose();
		redoAction.dispose();
		cutAction.dispose();
		copyAction.dispose();
		pasteAction.dispose();
		deleteAction.dispose();
		selectAllAction.dispose();
		quitAction.dispose();
		prefAction.dispose();
		newWindowAction.dispose();
		showViewAction.dispose();

		perspAction.dispose();
		viewAction.dispose();

		refreshAction.dispose();

		// Clearing the fields drops this builder's references to the disposed actions.
		newAction = null;
		closeAction = null;
		closeAllAction = null;
		saveAction = null;
		saveAsAction = null;
		saveAllAction = null;
		printAction = null;
		propertiesAction = null;

		undoAction = null;
		redoAction = null;
		cutAction = null;
		copyAction = null;
		pasteAction = null;
		deleteAction = null;
		selectAllAction = null;
		quitAction = null;
		prefAction = null;
		newWindowAction = null;
		showViewAction = null;

		perspAction = null;
		viewAction = null;

		refreshAction = null;
	}

    /**
     * Inner class, so run reads the enclosing builder's window for its shell; its label comes from
     * the shared UI messages, while the title and version come from this bundle's messages.
     */
    class AboutAction extends Action {

		AboutAction() {
			this.setText( Messages.LABEL_ABOUT.toString() );
		}

        /**
         * A new dialog is built on each run, parented to the window's shell.
         */
        public void run() {
			AboutDialog about = new AboutDialog(window.getShell(),
				com.altevio.psql.utilities.ddfbuilder.Messages.About_Title,
				com.altevio.psql.utilities.ddfbuilder.Messages.About_App_Version);
            about.open();
        }
    }
}
