package com.altevio.psql.utilities.pcclite;

import com.altevio.ui.Advisor;
import com.altevio.ui.editors.WelcomeEditorInput;

import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * The advisor binds the default extensions into the eclipse
 * shell. It removes contributions that are not needed
 * and performs other startup tasks.
 * 
 */
public class PCCLiteAdvisor extends Advisor {
	
	/**
	 * Keeps the welcome editor to one opening per advisor. The flag is set even if no page was
	 * available or opening failed.
	 */
	private boolean welcomePageOpened = false;
	
	public String getInitialWindowPerspectiveId() {
		return PCCLitePerspective.ID_PERSPECTIVE;
	}

	public void openIntro(IWorkbenchWindowConfigurer configurer) {
		if (!welcomePageOpened) {
			openWelcomeEditor();
			welcomePageOpened = true;
		}
	}
	
	public void preWindowOpen(IWorkbenchWindowConfigurer configurer) {

		configurer.setTitle(Messages.APP_NAME.get());
		configurer.setShowProgressIndicator(true);
		
	}
	
	private void openWelcomeEditor(){
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window == null ? null : window.getActivePage();
			if (page != null){			 
					page.openEditor(new WelcomeEditorInput(), "com.altevio.psql.utilities.pcclite.welcome.WelcomeEditor");
			}
		} catch (PartInitException e) {
			PCCLitePlugin.getDefault().log(e);
		}	
	}
	/**
	 * The base class removes its menus first. After that, contributions are removed by id.
	 */
	protected void removeMenus(IMenuManager menuBar) {
		super.removeMenus(menuBar);
		// remove edit
		menuBar.remove("edit");
		// remove the unwanted menus
		menuBar.remove("org.eclipse.search.menu");
		menuBar.remove("org.eclipse.ui.run");
		IContributionItem viewsMenu;
		// remove unwanted sub menu items in the file menu
		viewsMenu = menuBar.find("file");
		if ( viewsMenu != null ) {
			((IMenuManager)viewsMenu).remove("org.eclipse.ui.openLocalFile");
			((IMenuManager)viewsMenu).remove("org.eclipse.ui.edit.text.openExternalFile");
			((IMenuManager)viewsMenu).remove("converstLineDelimitersTo");
			((IMenuManager)viewsMenu).remove("com.altevio.pvsw.ui.fileOpen");
			((IMenuManager)viewsMenu).remove("close");
			((IMenuManager)viewsMenu).remove("closeAll");
			((IMenuManager)viewsMenu).remove("save");
			((IMenuManager)viewsMenu).remove("saveAs");
			((IMenuManager)viewsMenu).remove("saveAll");
			((IMenuManager)viewsMenu).remove("print");
			((IMenuManager)viewsMenu).remove("properties");
		}
		viewsMenu = menuBar.find("window");
		((IMenuManager)viewsMenu).remove("com.altevio.psql.utilities.ui.showview");
		((IMenuManager)viewsMenu).remove("openNewWindow");
		// Forces the menu bar to rebuild so the removals show.
		menuBar.update(true);
	}
	
	/**
	 * Remove toolbars
	 */
	protected void removeToolbars(ICoolBarManager coolBar) {
		super.removeToolbars(coolBar);
		
        // The workbench's cool bar removes items, not ids; an id it doesn't hold is skipped.
        for (String id : new String[] { "com.altevio.ui.basic", "org.eclipse.debug.ui.launchActionSet", "org.eclipse.search.searchActionSet" }) {
            IContributionItem item = coolBar.find(id);
            if (item != null) coolBar.remove(item);
        }
		// Forces the cool bar to rebuild so the removed toolbars disappear.
		coolBar.update(true);
	}
	/**
	 * Remove preference pages
	 */
	protected void removePreferencePages() {
		super.removePreferencePages();
		PreferenceManager preferenceManager = PlatformUI.getWorkbench().getPreferenceManager();
		// Visits every node, children included.
		List<IPreferenceNode> nodes = preferenceManager.getElements(PreferenceManager.PRE_ORDER);
		for ( IPreferenceNode current : nodes ) {
			String id = current.getId();
			// Any page whose id starts with "org.eclipse" is dropped. The com.altevio.ui section
			// is then removed as a whole below.
			if ( id.startsWith("org.eclipse") ) {
				// remove these preference pages
				preferenceManager.remove(id);   
			}
		}
		// Just remove the whole section here
		preferenceManager.remove("com.altevio.ui.preferences");   
	}
}
