/*
 * Drives keyboard and mouse navigation of a table cursor over a dynamic table model and places an
 * in-cell editor on the selected cell. The current cell is kept in curRow and curCol; every move
 * first calls applyEdits, which writes the editor's value back to that cell, and only then changes
 * the indices and calls setEditor for the new cell. The manager listens to the cursor, the table
 * and each editor control, and a model refresh disposes the editor. Validation and veto events go
 * to the optional message handler, and invalid input tints the editor.
 */
package com.altevio.ui.internal.table;

import com.altevio.ui.Messages;
import com.altevio.ui.table.IDynamicTableModel;
import com.altevio.ui.table.IMessageHandler;
import com.altevio.ui.table.editors.CheckBoxCellEditor;
import com.altevio.ui.table.editors.ComboCellEditor;
import com.altevio.ui.table.editors.ITableCellEditor;
import com.altevio.ui.table.editors.TextCellEditor;
import com.altevio.ui.table.events.EditCompleteEvent;
import com.altevio.ui.table.events.EditCompletionListener;
import com.altevio.ui.table.events.TableModelAdapter;
import com.altevio.ui.table.events.TableModelEvent;
import com.altevio.ui.table.events.TableModelListener;
import com.altevio.ui.validaters.ITextInputValidater;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class TableTraversalManager extends MouseAdapter implements TraverseListener, FocusListener, EditCompletionListener, TextChangeListener,
		KeyListener {
	private static final String INVALID_COLOR = "INVALID_COLOR";
	/**
	 * The registry is static, so every instance shares the pale red used for invalid input.
	 */
	private static ColorRegistry colReg = new ColorRegistry();

	static {
		colReg.put(INVALID_COLOR, new RGB(255, 240, 240));
	}

	private IDynamicTableModel model;
	private TableViewer tableViewer;
	private TableCursor cursor;
	private Table table;
	private ControlEditor editor;
	private ITableCellEditor cellEditor;
	private boolean skipReadonly;
	private TableModelListener refreshListener;
	private ITextInputValidater validater;
	private IMessageHandler messageHandler;

	/**
	 * -1 means no cell has been chosen yet; up() treats any row at or below 0 as the top.
	 */
	private int curCol = -1;
	private int curRow = -1;

	public TableTraversalManager(IDynamicTableModel model, TableViewer tv, TableCursor cursor, boolean skipReadonly) {
		this.model = model;
		this.tableViewer = tv;
		this.cursor = cursor;
		this.skipReadonly = skipReadonly;

		// The cursor must have been created on a Table, otherwise this cast fails.
		this.table = (Table) cursor.getParent();
		cursor.addTraverseListener(this);
		cursor.addKeyListener(this);
		cursor.addMouseListener(this);
		tv.getTable().addMouseListener(this);

		editor = new ControlEditor(cursor);
		// Both grab flags make the editor control fill the cursor's whole cell.
		editor.grabHorizontal = true;
		editor.grabVertical = true;

		refreshListener = new ModelRefreshListener();
		model.addTableModelListener(refreshListener);
	}

	public void setMessageHandler(IMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	/**
	 * On a model refresh the editor is disposed without applying its pending value.
	 */
	class ModelRefreshListener extends TableModelAdapter {
		public void modelRefreshed(TableModelEvent event) {
			if (cellEditor != null) {
				cellEditor.dispose();
				cellEditor = null;
			}
		}
	}

	public void resetCursor() {
		this.curCol = -1;
		this.curRow = -1;
		cursor.setVisible(false);
		cursor.setVisible(true);
	}

	/**
	 * Page keys commit the edit and leave no editor on the new row; doit is false so the cursor
	 * does not also page.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.PAGE_DOWN) {
			applyEdits();
			if (pageDown(e.widget))
				removeCellEditor();
			e.doit = false;
		} else if (e.keyCode == SWT.PAGE_UP) {
			applyEdits();
			if (pageUp(e.widget))
				removeCellEditor();
			e.doit = false;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTraversed(TraverseEvent e) {
		// Tab only counts without modifiers; doit is cleared only when a move happened, so Tab on
		// the last reachable cell leaves the table through normal traversal.
		if (e.detail == SWT.TRAVERSE_TAB_NEXT && e.stateMask == 0) {
			applyEdits();
			if (next()) {
				setEditor();
				e.doit = false;
			}
		} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS && (e.stateMask == SWT.SHIFT || e.stateMask == 0)) {
			applyEdits();
			if (prev()) {
				setEditor();
				e.doit = false;
			}
		} else if (e.keyCode == SWT.ARROW_DOWN) {
			// A combo editor keeps the arrow keys for its own list.
			if (editorOwnsArrowTraversal())
				return;
			applyEdits();
			if (down(e.widget))
				setEditor();
			// doit is cleared even at the first or last row, so the arrow never leaves the table.
			e.doit = false;
		} else if (e.keyCode == SWT.ARROW_UP) {
			if (editorOwnsArrowTraversal())
				return;
			applyEdits();
			if (up(e.widget))
				setEditor();
			e.doit = false;
		} else if (e.keyCode == SWT.ESC && e.widget instanceof Text) {
			// Escape in a text editor puts back the editor's earlier value without writing it to
			// the model.
			cellEditor.restore();
		}
	}

	public int getCurrentRow() {
		return curRow;
	}

	public void dispose() {
		model.removeTableModelListener(refreshListener);
		removeCellEditor();
	}

	public void mouseUp(MouseEvent ev) {
		// Any button other than the first, or a Shift or Ctrl click, hides the cursor and drops
		// the editor without applying it.
		if (ev.button != 1 || (ev.stateMask & SWT.SHIFT) != 0 || (ev.stateMask & SWT.CTRL) != 0) {
			cursor.setVisible(false);
			removeCellEditor();
			return;
		}

		if (!cursor.isVisible()) {
			/*
			 * Position the cell cursor under the mouse pointer ourselves
			 * before showing it.
			 */
			setCursorPosition(new Point(ev.x, ev.y));
			cursor.setVisible(true);
		}

		// Must run before curRow and curCol change, because applyEdits writes to the cell those
		// indices still name.
		applyEdits();

		curCol = cursor.getColumn();
		TableItem row = cursor.getRow();
		if (row == null)
			return;
		curRow = table.indexOf(row);

		setEditor();

		// A checkbox cell is toggled by the same click that opens its editor.
		if (cellEditor instanceof CheckBoxCellEditor)
			((CheckBoxCellEditor) cellEditor).toggleState();
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		applyEdits();
	}

	/**
	 * If next() cannot move, setEditor opens a fresh editor on the same cell.
	 */
	public void editCompleted(EditCompleteEvent e) {
		applyEdits();
		next();
		setEditor();
	}

	public void vetoEventOccurred(VetoEvent e) {
		if (messageHandler != null)
			messageHandler.showVetoResult(e.wasVetoed(), e.getVetoReason());
	}

	public void validationEventOccurred(ValidationEvent e) {
		if (messageHandler != null)
			messageHandler.showValidationResult(e.getValidState(), e.getInvalidReason());
		setEditorBackground(cellEditor, e.getValidState());
	}

	private void setEditorBackground(ITableCellEditor e, boolean normal) {
		e.setBackground(normal ? table.getBackground() : colReg.get(INVALID_COLOR));
	}

	/**
	 * Writes only when the editor reports changed data, then marks it current so a second call
	 * does not write again; on failure the value is restored, the editor hidden, and the error
	 * shown later.
	 */
	protected void applyEdits() {
		if (cellEditor == null)
			return;
		if (cellEditor.dataChanged()) {
			Object value = cellEditor.getCellData();
			// The row element is looked up by curRow, so the indices must still point at the
			// edited cell.
			Object el = tableViewer.getElementAt(curRow);
			try {
				model.getContentProvider().setCellData(el, value, curRow, curCol);
				cellEditor.markCurrent();
			} catch (Exception ex) {
				// TODO better error handling.
				cellEditor.restore();
				cellEditor.getEditor().setVisible(false);
				this.showErrorAsync(Messages.TABLE_CELL_UPDATE_ERROR_TITLE.get(), ex);
			}
		}
	}

	protected void removeCellEditor() {
		if (cellEditor != null) {
			cellEditor.dispose();
			cellEditor = null;
		}
	}

	/**
	 * Creates an editor only for editable cells, and a validator only for text editors; a read
	 * error leaves the editor starting from an empty string.
	 */
	protected void setEditor() {
		removeCellEditor();
		validater = null;

		Object el = tableViewer.getElementAt(curRow);
		if (model.isCellEditable(el, curRow, curCol)) {
			cellEditor = model.getCellEditor(cursor, el, curCol);
			if (cellEditor instanceof TextCellEditor) {
				validater = model.getCellTextValidater(el, curCol);
				if (validater != null) {
					validater.setTextField((Text) cellEditor.getControl());
					validater.addTextChangedListener(this);
				}
			}
			cellEditor.addEditCompletionListener(this);
			Control control = cellEditor.getControl();
			Object value = null;
			try {
				value = model.getContentProvider().getCellData(el, curCol);
				setInitialValidState(value);
			} catch (Exception e) {
				// TODO better error handling.
				showError(e);
				value = "";
			}
			/*
			 * The cell data may be null; the cell editor has to handle this
			 * and set itself to a valid empty state.
			 */
			cellEditor.setCellData(value);
			control.addTraverseListener(this);
			control.addKeyListener(this);
			editor.setEditor(cellEditor.getEditor());
			// Focus moves to the new control before the focus listener is attached to it.
			control.setFocus();
			control.addFocusListener(this);
		}
	}

	/**
	 * Null data is checked as an empty string, and other data as trimmed text; the message is
	 * passed on even when it is null, and a non-null message marks the editor invalid.
	 */
	private void setInitialValidState(Object value) {
		if (validater == null)
			return;
		String str = "";
		if (value != null)
			str = value.toString().trim();
		String msg = validater.checkTextValid(str);
		if (messageHandler != null)
			messageHandler.showInfoMessage(msg);
		if (msg != null)
			setEditorBackground(cellEditor, false);
	}

	/**
	 * Jumps to the next editable cell.
	 * 
	 * @return <code>true</code> if successful, <code>false</code> otherwise.
	 */
	protected boolean next() {
		// Scans row by row starting after the cursor cell, or at cell (0,0) when the cursor has no
		// row; with 3 columns, row 0 column 2 gives nc 3, which wraps to row 1 column 0.
		int c = 0;
		int r = 0;
		int nc = 0;
		int nr = 0;

		TableItem row = cursor.getRow();
		if (row != null) {
			r = table.indexOf(row);
			c = cursor.getColumn();
			nc = c + 1;
			nr = r;
		}

		while (true) {
			if (nc >= table.getColumnCount()) {
				nr++;
				nc = 0;
			}

			// Past the last row, the indices fall back to the current cell, so the check below
			// returns false.
			if (nr >= table.getItemCount()) {
				// Can't move further.
				nc = curCol;
				nr = curRow;
				break;
			}

			// Without skipReadonly, the first cell reached is taken whether it is editable or not.
			if (!skipReadonly)
				break;

			/*
			 * Stop here if we found an editable cell. Otherwise go to the next
			 * one.
			 */
			Object el = tableViewer.getElementAt(nr);
			if (model.isCellEditable(el, nr, nc))
				break;

			nc++;
		}

		if (nc == curCol && nr == curRow)
			return false;

		curCol = nc;
		curRow = nr;
		cursor.setSelection(curRow, curCol);

		return true;
	}

	/**
	 * Jumps to the previous editable cell.
	 * 
	 * @return <code>true</code> if successful, <code>false</code> otherwise.
	 */
	protected boolean prev() {
		// Mirror of next(): with 3 columns, row 2 column 0 gives nc -1, which wraps to row 1
		// column 2.
		int c = 0;
		int r = 0;
		int nc = 0;
		int nr = 0;

		TableItem row = cursor.getRow();
		if (row != null) {
			r = table.indexOf(row);
			c = cursor.getColumn();
			nc = c - 1;
			nr = r;
		}

		while (true) {
			if (nc < 0) {
				nr--;
				nc = table.getColumnCount() - 1;
			}

			if (nr < 0) {
				// Can't move further.
				nc = curCol;
				nr = curRow;
				break;
			}

			if (!skipReadonly)
				break;

			/*
			 * Stop here if we found an editable cell. Otherwise go to the
			 * previous one.
			 */
			Object el = tableViewer.getElementAt(nr);
			if (model.isCellEditable(el, nr, nc))
				break;

			nc--;
		}

		// Equal to the tracked cell means either no move happened or the scan hit the top.
		if (nc == curCol && nr == curRow)
			return false;

		curCol = nc;
		curRow = nr;
		cursor.setSelection(curRow, curCol);

		return true;
	}

	protected boolean up(Widget widget) {
		if (curRow <= 0)
			return false;

		curRow--;
		curCol = cursor.getColumn();

		tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(curRow)));

		// The cursor is moved explicitly only when the key came from another widget, such as an
		// editor control.
		if (widget != cursor)
			cursor.setSelection(curRow, curCol);
		return true;
	}

	protected boolean down(Widget widget) {
		// With 10 items and curRow 9, this returns false.
		if (curRow >= table.getItemCount() - 1)
			return false;

		curRow++;
		curCol = cursor.getColumn();
		tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(curRow)));

		if (widget != cursor)
			cursor.setSelection(curRow, curCol);
		return true;
	}

	/**
	 * A row below the top visible row jumps to the top row; otherwise the move is one page up,
	 * clamped at 0. With topIndex 20 and a page of 10, row 25 goes to 20 and row 20 goes to 10.
	 */
	protected boolean pageUp(Widget widget) {
		if (curRow == 0)
			return false;
		int tableSize = getTableViewportSize();
		int topIndex = table.getTopIndex();
		if (curRow > topIndex)
			curRow = topIndex;
		else
			curRow = curRow - tableSize < 0 ? 0 : curRow - tableSize;
		curCol = cursor.getColumn();
		tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(curRow)));
		cursor.setSelection(curRow, curCol);
		return true;
	}

	/**
	 * A row inside the visible page jumps to the first row past it; otherwise the move is one page
	 * down. Both are clamped to the last row: with topIndex 0 and a page of 10, row 3 goes to 10
	 * and row 10 goes to 20.
	 */
	protected boolean pageDown(Widget widget) {
		int maxLimit = table.getItemCount() - 1;
		if (curRow == maxLimit)
			return false;
		int tableSize = getTableViewportSize();
		int topIndex = table.getTopIndex();
		if (curRow < (topIndex + tableSize))
			curRow = topIndex + tableSize > maxLimit ? maxLimit : topIndex + tableSize;
		else
			curRow = curRow + tableSize > maxLimit ? maxLimit : curRow + tableSize;
		curCol = cursor.getColumn();
		tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(curRow)));
		cursor.setSelection(curRow, curCol);
		return true;
	}

	protected boolean editorOwnsArrowTraversal() {
		return cellEditor != null && cellEditor instanceof ComboCellEditor;
	}

	/**
	 * Looks for the clicked cell among the rows from the top visible one, in every column. It
	 * stops once a cell begins below the client area, and leaves the cursor unchanged when no cell
	 * contains the point.
	 */
	private void setCursorPosition(Point p) {
		Table t = tableViewer.getTable();
		Rectangle area = t.getClientArea();
		int columnCount = t.getColumnCount();
		int lastColumn = columnCount == 0 ? 0 : columnCount - 1;
		int start = t.getTopIndex();
		int end = t.getItemCount();
		for (int i = start; i < end; i++) {
			TableItem item = t.getItem(i);
			for (int j = 0; j <= lastColumn; j++) {
				Rectangle rect = item.getBounds(j);
				if (rect.y > area.y + area.height)
					return;
				if (rect.contains(p)) {
					cursor.setSelection(i, j);
					return;
				}
			}
		}
	}

	/**
	 * Deferred with asyncExec, so the dialog opens after the current event finishes; without a
	 * handler nothing is shown.
	 */
	private void showErrorAsync(final String type, final Exception ex) {
		if (messageHandler != null)
			table.getDisplay().asyncExec(new AsyncErrorMessage(type, ex));
	}

	class AsyncErrorMessage implements Runnable {
		private String type;
		private Exception ex;

		AsyncErrorMessage(String type, Exception ex) {
			this.type = type;
			this.ex = ex;
		}

		public void run() {
			messageHandler.showError(type, ex);
		}
	}

	private void showError(String type, Exception e) {
		if (messageHandler != null)
			messageHandler.showError(type, e);
	}

	private void showError(Exception e) {
		if (messageHandler != null)
			messageHandler.showError(e);
	}

	/**
	 * The vertical scroll bar's thumb is used as the number of rows in one page.
	 */
	private int getTableViewportSize() {
		ScrollBar sb = table.getVerticalBar();
		return sb.getThumb();
	}
}
