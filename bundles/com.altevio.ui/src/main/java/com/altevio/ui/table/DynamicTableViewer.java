/*
 * Shows a model's rows in an SWT table, using a stack layout to swap between that table and a
 * message page when no model is set. setModel releases the listener and traversal state of the
 * previous model. It then wraps the new model in a row-number decorator when enabled, and always
 * in a row-height decorator. init then rebuilds the table, the viewer and, for editable models, a
 * table cursor with a traversal manager and a model listener. Selection listeners are kept in a
 * list so that each newly built viewer gets them again.
 */
package com.altevio.ui.table;

import com.altevio.ui.internal.table.TableTraversalManager;
import com.altevio.ui.table.events.TableModelElementInsertedEvent;
import com.altevio.ui.table.events.TableModelElementsChangedEvent;
import com.altevio.ui.table.events.TableModelEvent;
import com.altevio.ui.table.events.TableModelListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class provides a SWT table widget that displays data provided by an
 * IDynamicTableModel implementation. Column widths are derived from the
 * column names and display sizes of the model; models that are not read-only
 * get a table cursor for traversal and editing.
 */
public class DynamicTableViewer extends Composite {
	/**
	 * Column width cap, in characters, used when a constructor is not given one.
	 */
	private static final int DEFAULT_MAX_COLUMN_WIDTH = 50;

	/** The table model contains the data for the table. */
	private IDynamicTableModel realTableModel;

	/** The decorated model that is backing the control. */
	private IDynamicTableModel tableModel;

	private IDynamicTableModel rowDecorator;

	/** table viewer knows how to populate the table with data and styles  */
	private TableViewer tableViewer;

	/** SWT Table component */
	private Table table;

	/**
	 * Cell cursor for editable models; it stays null for read-only ones and is disposed and
	 * recreated on each init.
	 */
	private TableCursor cursor;

	/** Interface specifying messages that may need to be shown to the user. */
	private IMessageHandler messageHandler;

	/****************************************************************************
	 * Table Traversal Manager - coordinates between the TableViewer and the
	 * TableCursor, managing data updates and traversal
	 ***************************************************************************/
	private TableTraversalManager traversalManager;

	/**
	 * Upper bound on a column's width in characters; createTable caps each column's display size
	 * with it, and a change only applies at the next rebuild.
	 */
	private int maxColumnWidthInChars = DEFAULT_MAX_COLUMN_WIDTH;

	private boolean showRowNumber = true;

	private boolean skipReadonlyColumns = true;

	/**
	 * Listener registered on the decorated model in init and removed from it in cleanup.
	 */
	private ModelChangedHandler handler;
	
	/**
	 * Selection listeners remembered across rebuilds; access is guarded by synchronizing on the
	 * list itself.
	 */
	private List selectionListeners = new ArrayList();
	
	/**
	 * Row limit read by TableExt.computeSize; -1 means the preferred height is not limited.
	 */
	private int maxVisibleRows = -1;

	private StackLayout stackLayout;

	private NoDataPage noDataPage;

	/** Message presented to user if no data is in table. */
	private String noDataMessage = "";

	/** Cached width of a character in pixels. */
	private int maxCharSizeInPixels = 0;

	public DynamicTableViewer(Composite parent) {
		this(parent, null, DEFAULT_MAX_COLUMN_WIDTH, true, true);
	}

	public DynamicTableViewer(Composite parent, IDynamicTableModel model) {
		this(parent, model, DEFAULT_MAX_COLUMN_WIDTH, true, true);
	}

	/**
	 * The settings are stored before setModel builds the first table, so the initial columns
	 * already use them.
	 */
	public DynamicTableViewer(Composite parent, IDynamicTableModel model, int maxColWidthInChars,
			boolean showRowNumber, boolean skipReadonlyColumns) {
		super(parent, SWT.NONE);

		stackLayout = new StackLayout();
		setLayout(stackLayout);

		this.maxColumnWidthInChars = maxColWidthInChars;
		this.showRowNumber = showRowNumber;
		this.skipReadonlyColumns = skipReadonlyColumns;

		realTableModel = model;
		
		// Must exist before setModel, which makes it the top control when the model is null.
		noDataPage = new NoDataPage(this);
		
		setModel(realTableModel);
	}

	/**
	 * Detaches the model listener and disposes the traversal manager before the widgets go, so the
	 * model no longer calls into this viewer.
	 */
	public void dispose() {
		cleanup();
		super.dispose();
	}
	
	public void setMaxVisibleRows(int num){
		maxVisibleRows = num;
	}
	
	/**
	 * Only tables created afterwards use the new cap; call refreshView or setModel to apply it.
	 */
	public void setMaxColumnWidthInChars(int num) {
		maxColumnWidthInChars = num;
	}

	/**
	 * Read only in setModel, so it takes effect at the next setModel or refreshView.
	 */
	public void setShowRowNumber(boolean showRowNumber) {
		this.showRowNumber = showRowNumber;
	}

	public void setSkipReadonlyColumns(boolean skipReadonlyColumns) {
		this.skipReadonlyColumns = skipReadonlyColumns;
	}
	
	/**
	 * Updates the existing label directly, since the no-data page reads the field only in its
	 * constructor.
	 */
	public void setNoDataMessage(String noDataMessage) {
		this.noDataMessage = noDataMessage;
		noDataPage.setMessage(noDataMessage);
	}
	
	/**
	 * Rebuilds the table from the same undecorated model and restores the top visible row so the
	 * scroll position survives. With no model it does nothing.
	 */
	public void refreshView() {
		if (realTableModel == null)
			return;
		
		int topRow = table.getTopIndex();
		setModel(realTableModel);
		table.setTopIndex(topRow);

	}
	

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * Returns -1 when there is no traversal manager, that is with no model or with a read-only
	 * one.
	 */
	public int getCurrentRow() {
		return traversalManager == null ? -1 : traversalManager.getCurrentRow();
	}


	public void setModel(IDynamicTableModel model) {
		cleanup();
		// realTableModel keeps the undecorated model for later rebuilds, while tableModel holds
		// the decorated one that the widgets read from.
		realTableModel = model;
		// The row-number wrapper goes inside and the row-height wrapper is always outermost, so
		// tableModel is what createTable and the viewer see.
		if (model != null && showRowNumber)
			model = new RowNumberDecorator(this, model);
		if (model != null) {
			tableModel = new RowHeightDecorator(this, model);
			init();
		}
		// With a null model no table is built and the message page is shown instead.
		stackLayout.topControl = (model == null) ? noDataPage : table;
		layout();
	}

	/**
	 * Also forwards the handler to the current traversal manager; managers built later receive it
	 * in init.
	 */
	public void setMessageHandler(IMessageHandler handler) {
		messageHandler = handler;
		if (traversalManager != null)
			traversalManager.setMessageHandler(messageHandler);
	}

	public void setMenu(Menu menu) {
		table.setMenu(menu);
		if (cursor != null)
			cursor.setMenu(menu);
	}
	
	/**
	 * A listener that is already registered is ignored; a new one is attached to the current
	 * viewer at once if a viewer exists.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		synchronized(selectionListeners ) {
			if(selectionListeners.contains(listener))
				return;
			selectionListeners.add(listener);
			if(tableViewer != null)
				tableViewer.addSelectionChangedListener(listener);
		}
	}

	/**
	 * Detaches the listener from the viewer only if it was actually in the list.
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		synchronized(selectionListeners ) {
			if(selectionListeners.remove(listener)) {
				if(tableViewer != null)
					tableViewer.removeSelectionChangedListener(listener);
			}
		}
	}
	
	public int[] getSelectionIndices() {
		return table.getSelectionIndices();
	}
	
	public Object getElementAt(int index) {
		return tableViewer.getElementAt(index);
	}
	
	/**
	 * Disposes any previous table and cursor before building new ones, so repeated rebuilds do not
	 * stack widgets in the composite.
	 */
	protected void init() {
		if (table != null) {
			table.dispose();
			table = null;
		}
		if (cursor != null) {
			cursor.dispose();
			cursor = null;
		}
		table = createTable();
		tableViewer = createTableViewer();
		table.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.GRAB_HORIZONTAL));

		// Only editable models get the cursor, the model listener and the traversal manager;
		// read-only tables are plain viewers.
		if (tableModel != null && !tableModel.isReadOnly()) {
			cursor = new TableCursor(table, SWT.NONE);
			// Matches the cursor's colours to the table's colours.
			cursor.setBackground(table.getBackground());
			cursor.setForeground(table.getForeground());
			
			handler = new ModelChangedHandler();
			tableModel.addTableModelListener(handler);

			traversalManager = new TableTraversalManager(tableModel, tableViewer, cursor,
					skipReadonlyColumns);
			traversalManager.setMessageHandler(messageHandler);
		}

		layout();
	}

	protected Table createTable() {
		// Create new table widget
		Table newTable = new TableExt(this, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		newTable.setLinesVisible(true);
		newTable.setHeaderVisible(true);

		// Create visual representation of columns
		int maxCharSize = getMaxCharSize(newTable);
		int colCnt = tableModel.getColumnCount();

		newTable.getFont();
		
		for (int i = 0; i < colCnt; i++) {
			int alignment = tableModel.getColumnAlignment(i);

			TableColumn newColumn = new TableColumn(newTable, alignment, i);
			newColumn.setText(tableModel.getColumnName(i));

			// Calc width of the column based on
			// the column name and column vis chars
			int actualWidthInPixel = 0;

			// Worked example: with a 'W' width of 10 px, a display size of 80 and a cap of 50,
			// disSize is 50. A column named CUSTOMER_ID (11 chars) then gets max(11*10+4, 10*50) =
			// max(114, 500) = 500 px. A display size of 0 or less leaves the width at 0.
			if (tableModel.getColumnDisplaySize(i) > 0) {
				int disSize = Math.min(tableModel.getColumnDisplaySize(i),
						maxColumnWidthInChars);

				int len = tableModel.getColumnName(i).length();
				
				actualWidthInPixel = Math.max(len * maxCharSize + 4,
						maxCharSize * disSize);
			}

			newColumn.setWidth(actualWidthInPixel);
		}

		return newTable;
	}

	/**
	 * Uses the decorated model as input and takes its content and label providers, then
	 * re-attaches each remembered selection listener to the new viewer.
	 */
	protected TableViewer createTableViewer() {
		TableViewer tv = new TableViewer(table);
		tv.setContentProvider(tableModel.getContentProvider());
		tv.setLabelProvider(tableModel.getLabelProvider());

		// Link results to the proper SQL input table
		tv.setInput(tableModel);

		synchronized(selectionListeners){
			for(int i = 0; i < selectionListeners.size(); i++)
				tv.addSelectionChangedListener((ISelectionChangedListener)selectionListeners.get(i));
		}
		return tv;
	}

	/**
	 * Releases only the model listener and the traversal manager; init disposes the old widgets
	 * itself.
	 */
	protected void cleanup() {
		if (tableModel != null && handler != null)
			tableModel.removeTableModelListener(handler);
		if (traversalManager != null) {
			traversalManager.dispose();
			traversalManager = null;
		}
	}

	/**
	 * Measures the width of 'W' in the table's font once and caches it, so later calls return the
	 * cached value even if a table's font differs.
	 */
	protected int getMaxCharSize(Table table) {
		if (maxCharSizeInPixels > 0)
			return maxCharSizeInPixels;

		GC gc = new GC(table);
		gc.setFont(table.getFont());

		maxCharSizeInPixels = gc.getCharWidth('W');
		// The GC holds a native resource and has to be disposed after measuring.
		gc.dispose();

		return maxCharSizeInPixels;
	}

	/**
	 * Shown by the stack layout when no model is set; its label is centred on a list-background
	 * fill.
	 */
	class NoDataPage extends Composite {
		
		private Label msgLabel;

		NoDataPage(Composite parent) {
			super(parent, SWT.NONE);
			
			Color bg = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND); 
			setBackground(bg);
			
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			setLayout(layout);
			
			msgLabel = new Label(this, SWT.NONE);
			// noDataMessage is read here only once; later changes go through setMessage.
			msgLabel.setText(noDataMessage);
			msgLabel.setBackground(bg);
        	GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER
        			| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        	msgLabel.setLayoutData(gd);
		}
		
		void setMessage(String msg) {
			msgLabel.setText(msg);
		}
	}

	/**
	 * Transforms the table model events fired from the table model into input
	 * updates on the table viewer.
	 */
	class ModelChangedHandler implements TableModelListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.altevio.ui.table.events.TableModelListener#structureChanged(com.altevio.ui.table.events.TableModelEvent)
		 */
		public void structureChanged(TableModelEvent tmEvent) {
			// A structure change rebuilds everything: the listener and traversal manager are
			// released, then init recreates the table, columns, cursor and a new listener.
			cleanup();
			init();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.altevio.ui.table.events.TableModelListener#modelRefreshed(com.altevio.ui.table.events.TableModelEvent)
		 */
		public void modelRefreshed(TableModelEvent tmEvent) {
			// This handler is registered only together with a traversal manager, so the cursor can
			// be reset before the viewer refreshes, clears the selection and repaints.
			traversalManager.resetCursor();
			tableViewer.refresh();
			tableViewer.getTable().deselectAll();
			tableViewer.getTable().redraw();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.altevio.ui.table.events.TableModelListener#elementsAdded(com.altevio.ui.table.events.TableModelElementsChangedEvent)
		 */
		public void elementsAdded(final TableModelElementsChangedEvent e) {
			// Incremental events map one to one onto the viewer's add, insert, remove and update
			// calls, without a full refresh.
			tableViewer.add(e.getElements());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.altevio.ui.table.events.TableModelListener#elementInserted(com.altevio.ui.table.events.TableModelElementInsertedEvent)
		 */
		public void elementInserted(final TableModelElementInsertedEvent e) {
			tableViewer.insert(e.getElement(), e.getPosition());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.altevio.ui.table.events.TableModelListener#elementsRemoved(com.altevio.ui.table.events.TableModelElementsChangedEvent)
		 */
		public void elementsRemoved(final TableModelElementsChangedEvent e) {
			tableViewer.remove(e.getElements());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.altevio.ui.table.events.TableModelListener#elementsUpdated(com.altevio.ui.table.events.TableModelElementsChangedEvent)
		 */
		public void elementsUpdated(final TableModelElementsChangedEvent e) {
			// A null property array makes the viewer fully update the labels of these elements.
			tableViewer.update(e.getElements(), null);
		}
	}
	
	public class TableExt extends Table {
		public TableExt(Composite parent, int style) {
			super(parent, style);
		}
	
		/**
		 * SWT rejects subclasses of its widgets through checkSubclass; the empty override allows
		 * TableExt.
		 */
		protected void checkSubclass () {}
		
		/** Limits the preferred height to maxVisibleRows rows when a limit is set. */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point pt = super.computeSize(wHint, hHint, changed);
			
			// Example: with 18 px rows, a 20 px header and a limit of 10, a table holding 30 items
			// reports 18*10 + 20 + 2 = 202 px. With 10 or fewer items, the superclass height is
			// kept.
			if (maxVisibleRows != -1 && getItemCount() > maxVisibleRows) {
				pt.y = (getItemHeight() * maxVisibleRows) + getHeaderHeight() + 2;
			}
			
			return pt;
		}
	}
}
