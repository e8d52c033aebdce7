package com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.actions.SaveModelAction;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ResultsModel;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.TestResult;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Displays a tree containing results of the Database Compatibility tests.  Results
 * exist for each test on each column or table requested from a Pervasive PSQL database.
 *
 *
 */
public class DBCheckView extends ViewPart {
	
	/**
	 * Identifier for DBCheckView.
	 */
	public static String ID_VIEW = "com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer.DBCheckView";
	
	private TreeViewer resultsViewer;
	private DBCheckLabelProvider labelProvider;
	private DBCheckContentProvider contentProvider;
	
	// This is the main data model with the results of the tests.
	private ResultsModel model;
	
	private StatusViewFilter passedFilter;
	private StatusViewFilter warningFilter;
	
	private SaveModelAction saveAction;
	
	/**
	 * Retrieves the DBCheckView if currently open/visible.
	 * 
	 * @return DBCheckView if already visible, otherwise null.
	 */
	public static DBCheckView getView() {
		// getActiveWorkbenchWindow() returns null without an active window, so call this from the
		// UI thread. findView returns null when the view is not open, so callers must check.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return (DBCheckView)page.findView(ID_VIEW);
	}
	
	/**
	 * Shows the DBCheckView if not currently visible.
	 * 
	 * @return DBCheckView, or null if it could not be shown.
	 */
	public static DBCheckView showView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
		try {
			// VIEW_VISIBLE shows the view without activating it. If the view cannot be created,
			// the error is logged and null is returned.
			return (DBCheckView)page.showView(ID_VIEW, null, IWorkbenchPage.VIEW_VISIBLE);
		} catch (PartInitException e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
		return null;
	}

	public DBCheckView() {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#init(org.eclipse.ui.IViewSite)
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		// The filters are built here, before createPartControl, because the viewer and the menu
		// actions must share the same instances.
		super.init(site);
		passedFilter = new StatusViewFilter(StatusType.PASSED);
		warningFilter = new StatusViewFilter(StatusType.WARNING);
	}

	@Override
	public void createPartControl(Composite parent) {
		
		resultsViewer = new TreeViewer(parent);
		contentProvider = new DBCheckContentProvider();
		resultsViewer.setContentProvider(contentProvider);
		
		labelProvider = new DBCheckLabelProvider();
		resultsViewer.setLabelProvider(labelProvider);
		// Until setModel is called, model is null and the tree starts empty.
		resultsViewer.setInput(getInitalInput());
		resultsViewer.expandAll();
		
		// By default hide passed and warning results.
		resultsViewer.addFilter(passedFilter);
		// Both filters start active, to match the check boxes that addViewActions sets checked. If
		// one changes without the other, the menu shows the wrong state.
		resultsViewer.addFilter(warningFilter);
		
		// Show joints
		resultsViewer.getTree().setLinesVisible(true);
		
	    // Viewer-specific handlers.
	    addViewerHandlers();
	    
	    // Add the menu items to turn on/off the status filters and the save button.
	    addViewActions();
	    
	    // Setup the help identifiers.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(
	    	parent.getParent(), "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_dbcheck");

	}

	private Object getInitalInput() {
		return model;
	}
	
	/**
	 * Removes the existing model and sets the view to empty status.
	 */
	public void clearView() {
		// The model is removed from the tree before it is disposed. A second call does nothing,
		// because model is then null.
		if (model != null) {
			resultsViewer.remove(model);
			model.dispose();
			model = null;
		}
	}
	
	/**
	 * Sets the model to be shown by this view.
	 * 
	 * @param testResults The test result model to display.
	 */
	public void setModel(ResultsModel testResults) {
		// saveAction is only created in createPartControl, so this must not be called before the
		// part control exists.
		model = testResults;
		resultsViewer.setInput(model);
		saveAction.setModel(model);
	}

	@Override
	public void setFocus() {
	}
	
	private void addViewActions() {
		IActionBars actionBars = getViewSite().getActionBars(); 
	    IMenuManager menuManager = actionBars.getMenuManager();

	    Action filterPassed = new FilterTestAction(passedFilter, Messages.DBCheckView_Action_Filter_Passed, IAction.AS_CHECK_BOX);
	    filterPassed.setChecked(true);
	    Action filterWarning = new FilterTestAction(warningFilter, Messages.DBCheckView_Action_Filter_Warning, IAction.AS_CHECK_BOX);
	    filterWarning.setChecked(true);
	    
	    menuManager.add(filterPassed);
	    menuManager.add(filterWarning);
	    
	    // Create an action to save the model results
	    saveAction = new SaveModelAction();
	    actionBars.getToolBarManager().add(saveAction);
	}
	
	public void refresh() {
		contentProvider.refresh();
	}
	
	private void addViewerHandlers() {
	    resultsViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				
				// The tooltip is only set for results that did not pass. Selecting a passed result
				// keeps the previous tooltip text.
				TreeSelection selection = (TreeSelection)resultsViewer.getSelection();
				if (selection.getFirstElement() instanceof TestResult) {
					// Add message to tooltip
					TestResult node = (TestResult)selection.getFirstElement();
					if (node.getStatus() != StatusType.PASSED)
						resultsViewer.getTree().setToolTipText(node.getInfoMsg());
				}
			}});
	}
	
	/**
	 * Check-box menu action. Checked means the filter is installed, so results with that status
	 * are hidden.
	 */
	private class FilterTestAction extends Action {
		
		StatusViewFilter filter;
		
		public FilterTestAction(StatusViewFilter filteredStatus, String title, int style) {
			super(title, style);
			
			filter = filteredStatus;
		}
		
		@Override
		public void run() {
			// For a check-box action, isChecked already holds the new state when run is called.
			if (isChecked())
				resultsViewer.addFilter(filter);
			else
				resultsViewer.removeFilter(filter);
		}
	}

}
