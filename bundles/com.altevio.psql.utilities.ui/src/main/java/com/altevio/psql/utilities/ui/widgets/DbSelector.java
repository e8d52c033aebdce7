/*
 * Lets the user pick a database from a tree rooted at the server manager, optionally next to a
 * "none" checkbox. The private content provider keeps only the server manager, servers, database
 * sets and databases, and stops expanding at databases. Two notification paths exist:
 * selection-changed listeners are handed straight to the TreeViewer, while property-change
 * listeners live in listenerList and receive NONE_SELECTED or DB_SELECTED events with a Boolean
 * value from the checkbox and tree handlers. getDatabase lets a checked none box win, otherwise
 * reads the first selected element and caches it in the database field.
 */
package com.altevio.psql.utilities.ui.widgets;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IDatabaseSet;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerManager;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.views.navigator.NavigatorContentProvider;

import org.eclipse.core.runtime.ListenerList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A database selector custom control.
 */
public class DbSelector extends Composite {
	/**
	 * Last database passed to setDatabase or found by getDatabase; tree clicks alone do not update
	 * it.
	 */
	private IDatabase database;
	private TreeViewer viewer;
	/**
	 * Null when built with showNone false; every use below checks for that first.
	 */
	private Button none;	
	
	/**
	 * ListenerList ignores a listener that is already present, so adding the same one twice still
	 * delivers each event once.
	 */
	private ListenerList listenerList = new ListenerList();
	public static final String NONE_SELECTED = "NONE_SELECTED";
	public static final String DB_SELECTED = "DB_SELECTED";
	
	public DbSelector(Composite parent, int style) {
		// Defaults to showing the none box and the standard selection message.
		this(parent, style, true, Messages.SELECT_DB_WGT_MSG.get());
	}
	
	/**
	 * Clean up method
	 */
	public void dispose() {
		// Dropping the property listeners first means none of them receives an event from a widget
		// that is being disposed.
		listenerList.clear();
		super.dispose();
	}
	
	/**
	 * @param parent
	 * @param style
	 */
	public DbSelector(Composite parent, int style, boolean showNone, String selectMsg) {
		super(parent, style);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		this.setLayout(layout);
		
		
		Label selectLabel = new Label(this, SWT.WRAP);
		selectLabel.setText(selectMsg);
		// Measures the wrapped message at 250 pixels wide with free height; that height becomes
		// the layout hint, so a long message takes several lines instead of being cut to one.
		Point p = selectLabel.computeSize(250, -1);
		GridData labelGrid = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		labelGrid.heightHint = p.y;
		selectLabel.setLayoutData(labelGrid);
		
		if (showNone) {
			none = new Button(this, SWT.CHECK);
			none.setText(Messages.SELECT_DB_WGT_NONE.get());
			none.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Runs on every click of the box, whether it became checked or unchecked; the
					// event value is the box's new checked state.
					viewer.setSelection(null);
					firePropertyChange(NONE_SELECTED, none.getSelection());
				}
		
			});
			none.setEnabled(showNone);
		}

		// SWT.MULTI allows several items to be selected, but the handlers and getDatabase only
		// ever read the first selected element.
		viewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER);
		Tree tree = viewer.getTree();
		GridData treeData = new GridData(GridData.FILL_BOTH);
		tree.setLayoutData(treeData);
		
		viewer.setContentProvider(new SelectionTreeContentProvider());
		viewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		// The server manager is the tree's root; the content provider decides which children show
		// under it.
		viewer.setInput(ServerManager.getManager());
		
		viewer.getTree().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Tree clicks update the box and fire DB_SELECTED only when the box exists.
				// Selecting a server node checks none and fires false; selecting a database
				// unchecks it and fires true.
				if (none != null) {
					IStructuredSelection select = (IStructuredSelection)viewer.getSelection();
					if (select != null && select.getFirstElement() instanceof IDatabase) {
						none.setSelection(false);
						firePropertyChange(DB_SELECTED, true);
					} else {
						none.setSelection(true);
						firePropertyChange(DB_SELECTED, false);
					}
				}
				
			}

		});
		
		if (database != null)
			viewer.setSelection(new StructuredSelection(database));
			
	}
	
	/**
	 * Registers a listener for selection changes in the underlying
	 * tree viewer.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// These listeners receive the viewer's own selection events, with or without the none box.
		viewer.addSelectionChangedListener(listener);
	}
	
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.removeSelectionChangedListener(listener);
	}
	
	/**
	 * Set the value of the local database variables and update the view
	 * @param database
	 */
	public void setDatabase(IDatabase database) {
		this.database = database;
		if (this.database != null) {
			// A programmatic selection does not raise the SWT widgetSelected event handled above,
			// so the none box and property listeners are not touched here.
			viewer.setSelection(new StructuredSelection(this.database));
		} else if (none != null) {
			// Checks the box without firing NONE_SELECTED and leaves any tree selection as it is.
			none.setSelection(true);
		}
	}

	/**
	 * Return the selected database, or null if none is selected or the
	 * selection is not a database
	 */
	public IDatabase getDatabase() {
		// A checked box wins even while a database is still selected in the tree.
		if (none != null && none.getSelection())
			return null;
		
		IStructuredSelection select = (IStructuredSelection)viewer.getSelection();
		if (select != null && select.getFirstElement() instanceof IDatabase) {
			database = (IDatabase)select.getFirstElement();
			return database;
		} else {
			return null;
		}
	}
	
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listenerList.add(listener);
	}
	
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listenerList.remove(listener);
	}
	
	protected void firePropertyChange(String property, boolean value) {
		// The old value is always null; the new value is the boxed flag.
		PropertyChangeEvent event = new PropertyChangeEvent(this, property, null, new Boolean(value));
		// getListeners returns an array copy, so a listener may remove itself during dispatch
		// without disturbing the loop.
		Object listeners[] = listenerList.getListeners();
		for (int i=0;i<listeners.length;i++) {
			((IPropertyChangeListener)listeners[i]).propertyChange(event);
		}
	}
	
	/**
	 * A custom content provider that cannot expand beyond the database level.
	 */
	private class SelectionTreeContentProvider extends NavigatorContentProvider {

		/**
		 * Databases are leaves; every other node is reported as expandable without asking for its
		 * children.
		 */
		public boolean hasChildren(Object parent) {
			if (parent instanceof IDatabase)
				return false;
			else
				return true;
		}

		/**
		 * Only these four model types are accepted; any other object yields false.
		 */
		protected boolean filterObject(Object object) {
			return
			(object instanceof IServerManager || 
					object instanceof IServer ||
					object instanceof IDatabaseSet ||
					object instanceof IDatabase
			);
		}					
	}
}
