package com.altevio.psql.utilities.sqleditor.dm.model;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.ui.views.datagrid.DataGrid;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;

/**
 * This class loads the result set a portion of rows at a time as the grid
 * is scrolled.
 * If the user moves the scrollbar to the bottom, the rest of the rows will
 * be loaded in the background.
 */
public class ResultSetContentLoader {
	
	/**
	 * Initial number of rows to load on the first poll.
	 */
	private static int INITIAL_FETCH_SIZE = 100;
	
	/**
	 * When user scrolls to the end of the fetched rows, this is the number of
	 * rows to load.
	 */
	private static int FETCH_SIZE = 50;
	
	/**
	 * table model object
	 */
	private ResultSetTableModel tableModel;
	
	/**
	 * result set model which gets data from the server
	 */
	private ResultSetModel model;
	
	/**
	 * table SWT viewer
	 */
	private TableViewer tableViewer;
	
	/**
	 * table SWT control
	 */
	private Table table;
	
	/**
	 * table SWT vertical scroll bar
	 */
	private ScrollBar vsb;
	
	/**
	 * number of rows fetched so far
	 */
	private int retrievedCnt = 0;
	
	/**
	 * zero based index of row at top of table
	 */
	private int topIndex = 0;

	/**
	 * true while the background thread loads the remaining rows
	 */
	private boolean fetchingAll = false;

	/**
	 * Creates the content loader objects.
	 * @param tableModel table model
	 * @param model result set model
	 */
	public ResultSetContentLoader(ResultSetTableModel tableModel, ResultSetModel model) {
		this.tableModel = tableModel;
		this.model = model;
	}
	
	/**
	 * Sets the table SWT viewer. Also, listens to scroll events on the
	 * table scrollbar.
	 */
	public void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
		table = tableViewer.getTable();
		vsb = table.getVerticalBar();
		// Scrollbar events and table selection changes both move topIndex and can trigger the next
		// fetch. This runs again for each new viewer.
		vsb.addSelectionListener(new ScrollBarHandler());
		tableViewer.addSelectionChangedListener(new TableSelectionChangedHandler());
	}
	
	/**
	 * Load an initial set of rows to display in the grid. The rows
	 * which were loaded when the result set model was initialize
	 * may be returned as well.
	 * @return array of rows
	 */
	public Object[] loadInitialContent() {
		retrievedCnt = 0;
		topIndex = 0;
		// Row numbers are 1-based and inclusive. At least INITIAL_FETCH_SIZE rows are loaded, or
		// all cached rows if there are more. With 250 cached rows this fetches rows 1 to 250. The
		// counters are reset because each getElements call reloads from row 1.
		return fetchRows(1, Math.max(INITIAL_FETCH_SIZE, model.getCachedCount()));
	}
	
	public void dispose() {
	}

	/**
	 * Row deleted is notification that the row was deleted.
	 * Then, row is fetched to replace it.
	 * @param rowIndex zero based row index
	 */
	void rowDeleted(int rowIndex) {
		// At EOF no row is left to fill the gap left by the deletion.
		if (model.isEOF()) {
			return;
		}
		// Pulls the next unloaded row so the grid keeps the same number of rows after a delete.
		Object[] newRows = fetchNextRows(1);
		if (newRows.length > 0) {
			tableModel.fireElementsAddedEvent(newRows);	
		}

	}

	/**
	 * @param count number of rows to fetch
	 */
	private Object[] fetchNextRows(int count) {
		// The range is 1-based and inclusive. With retrievedCnt 150 and count 1, this asks for
		// rows 151 to 151.
		return fetchRows(retrievedCnt+1, retrievedCnt+count);		
	}

	private Object[] fetchRows(int start, int end) {
		try {
			List rows = model.getRows(start, end);
			// retrievedCnt grows by the rows actually returned, which can be fewer than requested
			// near the end of the result.
			retrievedCnt += rows.size();
			showRowsFetchedCnt();				
			return rows.toArray();
		} catch (SQLException e) {
			// After the error dialog, an empty array is returned, so callers treat a failure like
			// "no more rows".
			showError(e);
			return new Object[0];
		}
	}

	private void showRowsFetchedCnt() {
		DataGrid pageInstance = DataGrid.getPageInstance();
		if (pageInstance != null) {
			pageInstance.setStatusAreaText(Messages.SQLDM_FETCH_ROWS_STATUS.get(new Integer(retrievedCnt)));
		}
	}

	private void showError(Exception e) {
		SqlEditorPlugin.getDefault().showDialogAndLog(e);
	}

	private void handleArrowDown() {
		// topIndex is advanced first so the threshold below uses the new position.
		topIndex++;
		// Fetching only happens when the bottom of the view is near the last loaded rows. With
		// retrievedCnt 100 and thumb 20: at topIndex 20 the test is 41 < 50, so nothing is
		// fetched. At topIndex 30 the test is 51 >= 50, so rows 101 to 150 are fetched.
		if (fetchingAll || getBottomIndex() + 1 < retrievedCnt - FETCH_SIZE) {
			return;		
		}
		Object[] rows = fetchRows(retrievedCnt+1, retrievedCnt+FETCH_SIZE);
		if (rows.length == 0) {
			return;		// no rows fetched
		}
		addRows(rows);
	}

	private void addRows(Object[] rows) {
		tableModel.fireElementsAddedEvent(rows);
	}

	private int getBottomIndex() {
		return topIndex + getVisibleRows();
	}

	private void handlePageDown(int visibleRowCnt) {
		// Same threshold as arrow down. If the fetch returns nothing, topIndex is left unchanged.
		if (fetchingAll || getBottomIndex() + 1 < retrievedCnt - FETCH_SIZE) {
			topIndex += visibleRowCnt;
			return;		
		}
		Object[] rows = fetchRows(retrievedCnt+1, retrievedCnt+FETCH_SIZE);
		if (rows.length == 0) {
			return;		// no rows fetched
		}
		addRows(rows);
		topIndex += visibleRowCnt;
		// Moves the table explicitly after appending rows, so the view lands on the page that was
		// advanced to.
		tableViewer.getTable().setTopIndex(topIndex);
	}

	private int getVisibleRows() {
		// The thumb size of the vertical scrollbar stands in for the number of visible rows.
		return vsb.getThumb();
	}
	
	class ScrollBarHandler extends SelectionAdapter {
		
		public void widgetSelected(SelectionEvent e) {
			// At EOF every row is loaded, so scroll tracking stops.
			if (model.isEOF()) {
				return;
			}
			switch (e.detail) {
			case SWT.ARROW_UP:
				// Scrolling up never needs a fetch; the scrollbar selection gives the top row
				// directly.
				topIndex = vsb.getSelection();
				break;

			case SWT.DRAG:
				handleDrag();
				break;
				
			case SWT.ARROW_DOWN:
				handleArrowDown();
				break;
				
				
			case SWT.PAGE_DOWN:
				handlePageDown(getVisibleRows() + 1);
				break;
			case SWT.PAGE_UP:
				topIndex = vsb.getSelection();
				break;
			}
		}

		private void handleDrag() {
			// Thumb plus selection equals maximum only when the thumb touches the end of the bar.
			if (vsb.getThumb() + vsb.getSelection() == vsb.getMaximum()) {
				if (fetchingAll) {
					return;
				}
				// user has scrolled to the bottom
				// Load the rest of the rows and report as progress
				IStatusLineManager manager = getStatusManager();
				manager.setCancelEnabled(true);
				// Clears a cancel left from an earlier run. Otherwise the new fetch would stop
				// after its first row.
				manager.getProgressMonitor().setCanceled(false);
				IProgressMonitor monitor = manager.getProgressMonitor();
				try {
					// The remaining count is read once, before the thread starts, and becomes the
					// progress total.
					int remainingRows = model.getRemainingRowCount(retrievedCnt+1);
					if (remainingRows > 0) {
						monitor.beginTask(Messages.SQLDM_FETCH_ROWS_TASK.get(new Integer(remainingRows)), remainingRows);
						// Rows are collected off the UI thread and reach the table only through
						// asyncExec.
						Thread thread = new Thread(new FetchAll(monitor, remainingRows));
						thread.setPriority(Thread.MIN_PRIORITY);
						fetchingAll = true;
						thread.start();
					}
				} catch (Exception e) {
					showError(e);
				}
			} else {
				topIndex = vsb.getSelection();
			}
		}
		
		/**
		 * This is a background thread which adds more rows while the user is scrolled
		 * to the bottom. Progress is shown on the status bar. This can be canceled.
		 */
		class FetchAll implements Runnable {
			private IProgressMonitor monitor;
			private List rows;
			private boolean canceled = false;
			
			FetchAll(IProgressMonitor monitor, int rowCnt) {
				this.monitor = monitor;
				this.rows = new ArrayList(rowCnt);
			}
			
			public void run() {
				Table table = tableViewer.getTable();
				try {
					Iterator it = model.iterator(retrievedCnt+1);	// get remaining rows
					int cnt = 0;
					while (it.hasNext()) {
						Object row = it.next();
						rows.add(row);
						// retrievedCnt counts rows as they are read. The table receives them all
						// at once in OperationCompletedNotifier.
						retrievedCnt++;
						cnt++;
						// Progress is posted once per 100 rows to match monitor.worked(100). A
						// final block of fewer than 100 rows is closed by monitor.done().
						if (cnt % 100 == 0) {	// notify monitor when 100 rows fetched 
							table.getDisplay().asyncExec(new ProgressNotifier());
						}
						// Cancel is checked after the row is stored, so the row read just before
						// cancel is kept.
						if (monitor.isCanceled()) {
							canceled = true;
							break;
						}
					}
				} catch (SQLException sqlE) {
					table.getDisplay().asyncExec(new ErrorNotifier(sqlE));
				} catch (SQLRuntimeException runtimeException) {
					// Iterator methods cannot throw checked exceptions, so a SQLException arrives
					// wrapped and is unwrapped here.
					table.getDisplay().asyncExec(new ErrorNotifier((SQLException) runtimeException.getCause()));
				}
				// Posted even after an error, so rows read before the failure are still added and
				// the monitor is closed.
				table.getDisplay().asyncExec(new OperationCompletedNotifier());
			}
			
			class ErrorNotifier implements Runnable {
				private Exception ex;
				ErrorNotifier(Exception ex) {
					this.ex = ex;
				}
				public void run() {
					showError(ex);
				}
			}
			
			/**
			 * This is called by the UI thread
			 */
			class ProgressNotifier implements Runnable {
				public void run() {
					monitor.worked(100);
					showRowsFetchedCnt();
				}
			}
			
			/**
			 * This is called by the UI thread
			 */
			class OperationCompletedNotifier implements Runnable {
				public void run() {
					fetchingAll = false;
					showRowsFetchedCnt();
					addRows(rows.toArray());
					monitor.done();
					// When the fetch finishes, the last row is shown. After a cancel, the view
					// goes to the row FETCH_SIZE * 2 (100) rows before the end, and topIndex is
					// resynced.
					if (!canceled) {
						// show last row
						table.showItem(table.getItem(table.getItemCount()-1));
					} else {
						// display rows up to last 2 fetches
						table.showItem(table.getItem(table.getItemCount() - FETCH_SIZE * 2));
						topIndex = vsb.getSelection() + 1;
					}
				}
			}
		}
	}
	
	/**
	 * The handler resets the top index when the user scrolls the view, 
	 * so that arrow down can correctly scroll the view.
	 */
	class TableSelectionChangedHandler implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			int index = tableViewer.getTable().getSelectionIndex();
			// With no selected row, topIndex is taken from the table itself.
			if (index < 0) {
				topIndex = table.getTopIndex();
			} else if (index < topIndex) {			// scroll up one
				topIndex = index;
			} else if (index - vsb.getSelection() == vsb.getThumb()){		// scroll down one page
				if (index > getBottomIndex()) {
					handlePageDown(vsb.getThumb());
				}
			} else if (vsb.getSelection() > topIndex) {
				// The scrollbar moved past topIndex without a page jump, so this is handled as one
				// arrow down, which may fetch.
				handleArrowDown();
			}
		}
	} 

	private IStatusLineManager getStatusManager() {
		return DataGrid.getPageInstance().getViewSite().getActionBars().getStatusLineManager();
	}

}
