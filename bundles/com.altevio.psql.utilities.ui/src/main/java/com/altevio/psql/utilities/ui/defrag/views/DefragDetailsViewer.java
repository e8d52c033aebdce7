/*
 * Shows the details of whichever defrag file is selected in a table viewer. A heading bar sits
 * above a stacked page area that switches between a blank page and a details page; the details
 * page holds a status section and a stats section, and the stats section is stacked with its own
 * blank page. Table selection picks the page and stores the selected file model. After
 * setServerDefragManager, manager events for that model alone are forwarded to the status section.
 * Stats are pushed in from outside through showStatsViewer and updateStats.
 */
package com.altevio.psql.utilities.ui.defrag.views;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.defrag.model.AnalyzeOpRecord;
import com.altevio.psql.utilities.ui.defrag.model.DefragChangeAdapter;
import com.altevio.psql.utilities.ui.defrag.model.DefragChangeListener;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModel;
import com.altevio.psql.utilities.ui.defrag.model.ServerDefragManager;
import com.altevio.psql.utilities.ui.monitor.viewers.ViewerBar;
import com.altevio.psql.utilities.ui.utils.UIUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

class DefragDetailsViewer extends Composite implements ISelectionChangedListener {
	/** Stack layout for detail and no detail pages (switches between the two). */
	private StackLayout stackLayout;
	/**
	 * Both pages are children of the same stacked composite, so exactly one of them is the stack's
	 * top control at a time.
	 */
	private Composite detailsPage;
	private Composite noDetailsPage;

	private TableViewer tableViewer;
	/**
	 * Owned by this viewer: it is created in the constructor, shared with both section viewers,
	 * and disposed when this composite is disposed.
	 */
	private FormToolkit toolkit;
	private ViewerBar viewerBar;
	private DefragDetailSectionViewers.StatusViewer statusViewer;
	private DefragDetailSectionViewers.StatsViewer statsViewer;
	/** Stack layout for stats viewer and no stats page (switches between the two). */
	private StackLayout statsStackLayout;
	private Composite noStatsPage;
	
	/**
	 * Stays null until the first non-empty selection and is not cleared when the selection
	 * empties. The change handler compares events against it by identity.
	 */
	private DefragFileModel selectedFileModel;

	public DefragDetailsViewer(TableViewer viewer, Composite parent) {
		super(parent, SWT.BORDER);
		
		tableViewer = viewer;
		toolkit = new FormToolkit(parent.getDisplay());
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		
		setLayout(UIUtil.createGridLayout(1, false, 5, 5, 0, 2));
		
		viewerBar = new ViewerBar(this);
		viewerBar.setHeadingText(Messages.DEFRAG_DETAILS_VIEWER_HEADING.get());
		viewerBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// This composite is what the expand/collapse action hides, so the heading bar stays
		// visible when the details are collapsed.
		Composite pagesComp = new Composite(this, SWT.BORDER);
		stackLayout = new StackLayout();
		pagesComp.setLayout(stackLayout);
		pagesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Set up Details page.
		noDetailsPage = new BlankPanel(pagesComp);
		
		detailsPage = new Composite(pagesComp, SWT.NULL);
		// Two columns: the status section goes in the first and the stacked stats area in the
		// second.
		detailsPage.setLayout(UIUtil.createGridLayout(2, false, 10, 10, 10, 5));
		detailsPage.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		statusViewer = new DefragDetailSectionViewers.StatusViewer(detailsPage, toolkit, this);
		statusViewer.getComposite().setLayoutData(new GridData());
		
		Composite statsPageComp = new Composite(detailsPage, SWT.NULL);
		statsStackLayout = new StackLayout();
		statsPageComp.setLayout(statsStackLayout);
		statsPageComp.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		// The blank page and the stats viewer share statsPageComp, and statsStackLayout decides
		// which of them is drawn.
		noStatsPage = new BlankPanel(statsPageComp);
		statsViewer = new DefragDetailSectionViewers.StatsViewer(statsPageComp, toolkit);
		
		viewerBar.addAction(new ExpandCollapseAction(pagesComp));
		
		// Show no selected defrag file page initially.
		tableViewer.addSelectionChangedListener(this);
		// Both stacks start with a null top control, so these first calls always set a page and
		// run a layout.
		showStatsViewer(false);
		showDetailsPage(false);
		// Empty tab lists keep keyboard traversal from entering the two sections.
		statusViewer.getComposite().setTabList(new Control[] {});
		statsViewer.getComposite().setTabList(new Control[] {});
	}

	/**
	 * An empty selection hides the details only when the table has no rows. If rows remain, the
	 * last file's details stay on screen and selectedFileModel keeps pointing at it.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		if (selection.isEmpty()) {
			if (tableViewer.getTable().getItemCount() == 0) {
				// Hide details page only when nothing is to be displayed.
				showDetailsPage(false);
			}
		} else {
			showDetailsPage(true);
			// The first element is assumed to be a DefragFileModel. Only the status section is
			// refreshed here; stats change only through updateStats.
			selectedFileModel = (DefragFileModel) selection.getFirstElement();
			statusViewer.selectionChanged(selectedFileModel);
		}
	}
	
	/**
	 * Each call registers a new handler. Each handler is removed only when this composite is
	 * disposed, so calling this twice leaves two handlers forwarding the same events.
	 */
	void setServerDefragManager(final ServerDefragManager manager) {
		final DefragChangeListener changeListener = new DefragChangeHandler();
		manager.addDefragChangeListener(changeListener);

		// Stop listening for changes to Btrieve files.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Remove listener that responds to defrag process changes.
				manager.removeDefragChangeListener(changeListener);
			}
		});
	}
	
	void setHeadingText(String text) {
		viewerBar.setHeadingText(text);
	}
	
	/**
	 * Comparing with the current top control skips the relayout when the requested page is already
	 * shown. The layout runs on statsPageComp, the parent of both candidates.
	 */
	public void showStatsViewer(boolean show) {
		Control topControl = show ? statsViewer.getComposite() : noStatsPage;
		if (statsStackLayout.topControl != topControl) {
			statsStackLayout.topControl = topControl;
			topControl.getParent().layout(true, true);
		}
	}
	
	public void updateStats(DefragFileModel fileModel) {
		// The stats are updated even when the blank stats page is the one showing.
		statsViewer.updateStats(fileModel);
	}
	
	/**
	 * Works like showStatsViewer, but on the outer stack that holds the blank and details pages.
	 */
	private void showDetailsPage(boolean show) {
		Control topControl = show ? detailsPage : noDetailsPage;
		if (stackLayout.topControl != topControl) {
			stackLayout.topControl = topControl;
			topControl.getParent().layout(true, true);
		}
	}
	
	/**
	 * A white, empty placeholder whose background matches the details page, so switching pages
	 * does not change the colour.
	 */
	class BlankPanel extends Composite {
		BlankPanel(Composite parent) {
			super(parent, SWT.NULL);
			setLayout(new FillLayout());
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
	}
	
	/**
	 * Every callback first checks that this composite is not disposed, so no widget is touched
	 * after disposal. It then ignores any file model that is not the currently selected one.
	 */
	class DefragChangeHandler extends DefragChangeAdapter {
		@Override
		public void analyzeStarted(DefragFileModel fileModel) {
			if (!isDisposed()) {
				if (fileModel == selectedFileModel) {
					// The kind of the latest analyze operation chooses the status call:
					// pre-analyze, post-analyze, or otherwise the third show method.
					AnalyzeOpRecord analyzeOp = fileModel.getLatestAnalyzeOp();
					// Pass along latest analyze operation to be displayed in detail's page status area.
					if (analyzeOp.isPreAnalyzeOp()) {
						statusViewer.showPreAnalyzeStart(analyzeOp);
					} else if (analyzeOp.isPostAnalyzeOp()) {
						statusViewer.showPostAnalyzeStart(analyzeOp);
					} else {
						statusViewer.showUserAnalyzeStart(analyzeOp);
					}
				}
			}
		}
		@Override
		public void analyzeEnded(DefragFileModel fileModel) {
			if (!isDisposed()) {
				if (fileModel == selectedFileModel) {
					AnalyzeOpRecord analyzeOp = fileModel.getLatestAnalyzeOp();
					// Pass along latest analyze operation to be displayed in detail's page status area.
					if (analyzeOp.isPreAnalyzeOp()) {
						statusViewer.showPreAnalyzeEnd(analyzeOp);
					} else if (analyzeOp.isPostAnalyzeOp()) {
						statusViewer.showPostAnalyzeEnd(analyzeOp);
					} else {
						statusViewer.showUserAnalyzeEnd(analyzeOp);
					}
				}
			}
		}
		@Override
		public void defragStarted(DefragFileModel fileModel) {
			if (!isDisposed()) {
				if (fileModel == selectedFileModel) {
					// Pass along the latest defrag operation to be displayed in detail's page status area.
					statusViewer.showDefragStart(fileModel.getLatestDefragOp());
				}
			}
		}
		@Override
		public void defragEnded(DefragFileModel fileModel) {
			if (!isDisposed()) {
				if (fileModel == selectedFileModel) {
					// Pass along the latest defrag operation to be displayed in detail's page status area.
					statusViewer.showDefragEnd(fileModel.getLatestDefragOp());
				}
			}
		}
		@Override
		public void defragProgressUpdated(DefragFileModel fileModel) {
			if (!isDisposed()) {
				if (fileModel == selectedFileModel) {
					// Progress is shown without passing an operation record, unlike the other
					// defrag callbacks.
					statusViewer.showProgress();
				}
			}
		}
		@Override
		public void defragQueued(DefragFileModel fileModel) {			
			if (!isDisposed()) {
				if (fileModel == selectedFileModel) {
					// Pass along the latest defrag operation to be displayed in detail's page status area.
					statusViewer.showDefragQueued(fileModel.getLatestDefragOp());
				}
			}
		}
		@Override
		public void opCanceled(DefragFileModel fileModel) {
			if (!isDisposed()) {
				if (fileModel == selectedFileModel) {
					// Pass along the latest defrag operation to be displayed in detail's page status area.
					statusViewer.showOpCancelingStatus(fileModel.getLatestDefragOp());
				}
			}
		}	
	}
	
	class ExpandCollapseAction extends Action {
		private Composite collapseableComp;
		/**
		 * Starts true, so the constructor sets the icon and tooltip for the expanded state.
		 */
		private boolean expanded = true;
		
		ExpandCollapseAction(Composite comp) {
			collapseableComp = comp;
			setImageDescriptor(expanded);
			setToolTipText(expanded);
		}
		
		@Override
		public void run() {
			expanded = !expanded;
			setImageDescriptor(expanded);
			setToolTipText(expanded);
			
			// Hiding the composite alone would leave its grid cell reserved. Setting exclude
			// removes it from the grid layout, and laying out the grandparent (the parent of this
			// viewer) lets the whole viewer shrink to the heading bar.
			collapseableComp.setVisible(expanded);
			((GridData)collapseableComp.getLayoutData()).exclude = !expanded;
			collapseableComp.getParent().getParent().layout(true, true);
		}
		
		private void setToolTipText(boolean isExpanded) {
			String toolTipText = isExpanded ? Messages.DEFRAG_DETAILS_HIDE_DETAILS.get() : 
				Messages.DEFRAG_DETAILS_SHOW_DETAILS.get();
			
			setToolTipText(toolTipText);
		}
		
		private void setImageDescriptor(boolean isExpanded) {
			// With expanded true this loads show_handles.png, and with expanded false it loads
			// hide_handles.png.
			ImageDescriptor imageDesc = DBNavigatorPlugin.getImageDescriptor(isExpanded ? 
				"show_handles.png" : "hide_handles.png");  //$NON-NLS-1$//$NON-NLS-2$
			
			setImageDescriptor(imageDesc);
		}
	}
}
