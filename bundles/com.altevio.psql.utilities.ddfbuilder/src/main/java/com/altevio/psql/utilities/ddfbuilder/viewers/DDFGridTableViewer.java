/*
 * Shows a table's column definitions as an editable grid of SQL columns mapped onto Btrieve record
 * bytes, and previews each column's bytes from the current record. The constructor builds the
 * columns, providers and sorter; for an editable model it also adds cell editors, the cell
 * modifier, a context menu, a keyboard cursor and a listener for record position changes. The
 * inner cell modifier sends edits through resizeColumn, splitColumn and mergeColumns, which check
 * the layout before changing the shared SQLColumnList and report problems through
 * AbstractEditorPart messages. Split and merge are driven from the context menu and toolbar, and
 * the enabled state is kept in step between the two. Selections from a linked text view and
 * position events move the selected rows and the preview record.
 */
package com.altevio.psql.utilities.ddfbuilder.viewers;

import com.altevio.open.swt.custom.TabCursor;
import com.altevio.psql.utilities.core.BtrieveConstants;
import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.tests.IMetaFieldTest;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.action.DDFEditorContributor;
import com.altevio.psql.utilities.ddfbuilder.action.MergeColumn;
import com.altevio.psql.utilities.ddfbuilder.action.SplitColumn;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.ddf.FieldTestFactory;
import com.altevio.psql.utilities.ddfbuilder.ddf.IFieldTestFactory;
import com.altevio.psql.utilities.ddfbuilder.editors.AbstractEditorPart;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveFilePosition;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveFilePositionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveFilePositionMgr;
import com.altevio.psql.utilities.ddfbuilder.util.ColorProvider;
import com.altevio.psql.utilities.ddfbuilder.util.EditorImageRegistry;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;
import com.altevio.psql.utilities.ddfbuilder.util.RDTextSelection;
import com.altevio.psql.utilities.ui.validators.DBObjectNameValidator;
import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;

public class DDFGridTableViewer
	extends TableViewer
	implements BtrieveFilePositionListener, TextChangeListener, ISelectionChangedListener {
	
	private static final String KEY = "";																//$NON-NLS-1$
	private static final String NAME = Messages.Field;
	private static final String NUL = Messages.TableDefinition_Null;
	private static final String OFFSET = Messages.EditSegmentComposite_Offset;
	private static final String SIZE = Messages.TableDefinition_Size;
	private static final String EXTENDEDTYPE = Messages.TableDefinition_BtrieveType;		
	private static final String SQLTYPE = Messages.TableDefinition_SQLType;
	private static final String PRECISION = Messages.TableDefinition_Precision;
	private static final String SCALE = Messages.TableDefinition_Scale;
	private static final String CASE = Messages.TableDefinition_Case;
	private static final String ASCII_DATA = Messages.TableDefinition_Preview;
	
	/**
	 * These indexes serve both as table column positions and as slots in m_editors, so they must
	 * stay in the same order as columnNames.
	 */
	private static final int iKEY = 0;
	private static final int iNAME = 1;
	private static final int iNUL = 2;
	private static final int iOFFSET = 3;
	private static final int iSIZE = 4;
	private static final int iEXTENDEDTYPE = 5;
	private static final int iSQLTYPE = 6;
	private static final int iPRECISION = 7;
	private static final int iSCALE = 8;
	private static final int iCASE = 9;
	private static final int iASCII_DATA = 10;
	
	private static EditorImageRegistry imageReg = new EditorImageRegistry();
	
	private static Image addVarCol = imageReg.getImage("icons/etool16/", "AddVariableCol"); //$NON-NLS-1$ //$NON-NLS-2$
	private static Image delVarCol = imageReg.getImage("icons/etool16/", "DeleteVariableCol"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * findColumn maps a cell property back to its index by searching this array, so its order has
	 * to match the i-constants above; KEY is the empty string, so an empty property resolves to
	 * the key column.
	 */
	private static String[] columnNames = new String[] {
		KEY, NAME, NUL, OFFSET, SIZE, EXTENDEDTYPE, SQLTYPE, PRECISION, SCALE, CASE, ASCII_DATA };
	private static final int ASCII_WIDTH = 200;
	
	/**
	 * Filled only for an editable model; slots for offset, SQL type and preview stay null, so
	 * those cells get no editor.
	 */
	CellEditor[] m_editors;
	TabCursor m_cursor;
	IMetaData m_metadata;
	
	DefnLabelProvider m_labelProvider;
	
	private BaseTextInputValidater validator;
	
	/**
	 * Built by initializeTests from the current metadata and reused by splitColumn: the first must
	 * pass or the split stops, while the second only asks the user to confirm.
	 */
	private IMetaFieldTest testSplitAllowed;
	private IMetaFieldTest testSplitRecommended;
	/**
	 * Read once in the constructor; false when the file spec cannot be read, and then no
	 * variable-length menu item is created.
	 */
	private boolean isVariantRecFile = false; 
	private MenuItem m_split;
	private MenuItem m_merge;
	private MenuItem m_varColAction;
	/**
	 * Set by updateVarColAction each time the menu opens and read by varColumnAction to choose
	 * between deleting and adding.
	 */
	private boolean varColDeleteFlag = true;
	
	private CCombo typeComboCtrl;
	
	// When entering data into the Size column, the shiftBytesMode boolean keeps track of when the user has used
	// the Shift key to modify the input value.  This is used to determine whether shifting bytes to subsequent
	// columns should be allowed, when increasing the size of a column.
	private boolean shiftBytesMode = false;
	
	// This contributor is used to work with the split and merge actions (on the toolbar)
	private DDFEditorContributor actionBarContributor;
	
	/**
	 * Steps are ordered: isVariantRecFile must be known before createContextMenu, because
	 * addVarColMenuItems checks it, and setCellEditors must run before addEventHandlers, which
	 * reads the type combo from m_editors. A read-only model gets none of the editors, menu,
	 * cursor or position listener, and only shows data.
	 */
	public DDFGridTableViewer(Composite composite, int style, IMetaData metadata)  {
		super(composite, style);
		
		setColumnProperties(columnNames);
		setUseHashlookup(true);
		createTableColumns();
		
		setContentProvider(new DefnContentProvider());
		
		m_labelProvider = new DefnLabelProvider();
		setSorter(new OffsetSorter(0));
		setLabelProvider(m_labelProvider);
		
		try {
			isVariantRecFile = metadata.getFileSpec().getHasVariantRecords();
		} catch (BtrieveException e) {
		}		
		
		if (!metadata.isModelReadOnly()) {
			setCellEditors();
			setCellModifier(new DefnCellModifier(this));
			
			createContextMenu();
			allowKeyboardNavigation();
			
			addEventHandlers();
			BtrieveFilePositionMgr.getInstance().addPositionChangedListener(this);
			
		}
		
		// Setup dispose listener
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				BtrieveFilePositionMgr.getInstance().removePositionChangedListener(DDFGridTableViewer.this);
			}
		});
	

		// Runs last, so the providers and editors already exist when the input is set and rows are
		// built.
		initModel(metadata);
		
	}
	
	/**
	 * The split tests are rebuilt because they are created from the metadata; the content provider
	 * reads m_metadata directly, so the input object passed here only triggers the refresh.
	 */
	public void initModel(IMetaData metadata) {
		m_metadata = metadata;
		initializeTests();
	
		this.setInput(m_metadata.getSQLColumnList());
	}	
	
	private void createContextMenu() {
		
		Menu menu = new Menu(getTable().getShell(), SWT.POP_UP);
		// The variable-length item's label, icon and enabled state are recomputed just before the
		// menu shows, from the current last column and selection.
		menu.addMenuListener(new MenuListener(){

			public void menuHidden(MenuEvent e) {
				
			}

			public void menuShown(MenuEvent e) {
				updateVarColAction();
			}
			
		});
		m_split = new MenuItem(menu, SWT.PUSH);
		m_split.setText(SplitColumn.name);
		m_split.setImage(SplitColumn.icon);
		
		m_merge = new MenuItem(menu, SWT.PUSH);
		m_merge.setText(MergeColumn.name);
		m_merge.setImage(MergeColumn.icon);
		
		getTable().setMenu(menu);
		
		m_split.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				splitColumnAndRefresh();
			}
		});
		
		m_merge.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				mergeColumnsAndRefresh();
			}
		});
		
		// Menu item used for Variable Width columns
		addVarColMenuItems(menu);
		
		// Each table selection updates split and merge availability and shows any large-object
		// warning for the new selection.
		getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				enableMenuItems();
				selectionWarnings();			
			}
		});
	}

	private void addEventHandlers() {
		
		// The type column's combo control comes from the cell editor created in setCellEditors.
		typeComboCtrl = (CCombo) ((ComboBoxCellEditor)m_editors[iEXTENDEDTYPE]).getControl();
		if (typeComboCtrl.isDisposed()) return;
			
		typeComboCtrl.addKeyListener(new KeyAdapter() {
			
			// Jump to the next item starting with the typed letter
			public void keyReleased(KeyEvent event) {
				// Acts only while the keyboard focus is on a Text control.
				if (typeComboCtrl.getDisplay().getFocusControl() instanceof Text) {
					selectNextItem(event);
				}
			}
			
			// Searches in a circle, starting after the current item, for the next item whose first
			// character equals the typed letter upper-cased. With items "A1", "B", "A2", the first
			// one selected and 'a' typed, index 1 does not match and index 2 does, so "A2" is
			// chosen. The loop runs items.length times, so the current item is checked last; with
			// no selection the search starts at 0. Items whose first character is lower case never
			// match.
			private void selectNextItem(KeyEvent event) {
				String[] items = typeComboCtrl.getItems();
				char ch = Character.toUpperCase(event.character);
				
				if (!Character.isLetter(ch)) return;
				
				int index = typeComboCtrl.getSelectionIndex() + 1;
				
				for (int i = 0; i < items.length; i++) {
					if (index >= items.length) index = 0;
					if (items[index].charAt(0) == ch) {
						typeComboCtrl.select(index);
						break;
					}
					index++;
				}
			}
		});

	}
	
	/**
	 * When the last column is variable-length the item becomes Delete and is enabled only if the
	 * first selected row is variable-length; otherwise it becomes Add and is always enabled.
	 * Nothing happens for files without variant records, where the item does not exist.
	 */
	private void updateVarColAction() {
		if (!isVariantRecFile) return;
		
		int last = m_metadata.getSQLColumnList().getColumnCount();
		if (m_metadata.getSQLColumnList().getColumn(last-1).isVarLengthColumn()) {
			// Delete
			m_varColAction.setImage(delVarCol);
			m_varColAction.setText(Messages.DDFGridTableViewer_Action_DelVarColumn);
			varColDeleteFlag = true;
			if (getTable().getSelectionCount() > 0 && ((SQLColumn)getTable().getSelection()[0].getData()).isVarLengthColumn()){
				m_varColAction.setEnabled(true);
			}
			else {
				m_varColAction.setEnabled(false);
			} 
		}
		else {
			// Add
			m_varColAction.setImage(addVarCol);
			m_varColAction.setText(Messages.DDFGridTableViewer_Action_AddVarColumn);
			varColDeleteFlag = false;
			
			m_varColAction.setEnabled(true);
		}
	}

	/**
	 * Only the image and listener are set here; the text is set when the menu is shown.
	 */
	private void addVarColMenuItems(Menu menu) {
		if (!isVariantRecFile) return;
	
		m_varColAction = new MenuItem(menu, SWT.PUSH);
		m_varColAction.setImage(addVarCol);
		
		m_varColAction.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				varColumnAction();
			}
		});
	}
	
	/**
	 * Delete mode removes every selected row that is variable-length and leaves fixed rows alone.
	 * Add mode appends a variant column for the database URI and gives it the default field name.
	 * Either way the rows are refreshed with labels updated.
	 */
	public void varColumnAction() {
		if (varColDeleteFlag) {
			// Delete
			TableItem[] selectedItems = getTable().getSelection();
			// Only the selected variable-length rows are removed.
			for (int i = 0; i < selectedItems.length; i++) {
				if (((SQLColumn) selectedItems[i].getData()).isVarLengthColumn()) {
					m_metadata.getSQLColumnList().removeRow((SQLColumn) selectedItems[i].getData());
				}
			}
		}
		else {
			// Add
			SQLColumn column = m_metadata.getSQLColumnList().addVariantColumn(m_metadata.getDatabaseURI());
			column.setField(Messages.field);
		}
		this.refresh(true);
	}
	
	/**
	 * Split needs exactly one selected row, merge needs two or more; with nothing selected both
	 * are disabled.
	 */
	public void enableMenuItems() {
		if (getTable().getSelectionCount() != 1) {
			enableSplitMenuItem(false);
		}
		else {
			enableSplitMenuItem(true);
		}
		
		if (getTable().getSelectionCount() > 1) {
			enableMergeMenuItem(true);
		} 
		else {
			enableMergeMenuItem(false);
		}
	}

	/**
	 * Keeps the context menu and toolbar split action in the same state.
	 */
	private void enableSplitMenuItem(boolean flag) {
		m_split.setEnabled(flag);
		getActionBarContributor().enableSplitAction(flag);
	}

	private void enableMergeMenuItem(boolean flag) {
		m_merge.setEnabled(flag);
		getActionBarContributor().enableMergeAction(flag);
	}
	
	/**
	 * Clears the old warning, then checks the selected columns in order and stops at the first one
	 * that sets a warning, so at most one warning is shown.
	 */
	private void selectionWarnings() {
		AbstractEditorPart.clearWarning();
		
		TableItem[] selectedItems = getTable().getSelection();
		ISQLColumn[] columns = new ISQLColumn[selectedItems.length];
		for (int i = 0; i < selectedItems.length; i++) {
			columns[i] = (ISQLColumn) selectedItems[i].getData();
			if (warnWhenEditingLargeObject(columns[i])) break;
		}		
	}		

	/**
	 * A variable-length column warns if the list holds any large object, naming the first one and
	 * its type name. Any other column warns when its own type is 22, 21 or 98. Returns true when a
	 * warning was set.
	 */
	private boolean warnWhenEditingLargeObject(ISQLColumn column) {
		if (column.isVarLengthColumn()) {
			ISQLColumn lob = m_metadata.getSQLColumnList().findFirstLargeObject();
			if (lob != null) {
				AbstractEditorPart.setWarningMessage(
						NLS.bind(Messages.DDFEditing_Messages_1, lob.getFieldName(), BtrieveConstants.sBTRIEVE_TYPE_ARRAY[lob.getExtendedDataType()]));
				return true;
			}									
		}
		else {
			byte type = column.getExtendedDataType();
			if (type == 22 
					|| type == 21
					|| type == 98) { 
				AbstractEditorPart.setWarningMessage(
						NLS.bind(Messages.DDFEditing_Messages_2, BtrieveConstants.sBTRIEVE_TYPE_ARRAY[type]));
				return true;
			}
		}
		return false;
	}

	/**
	 * Found once, from the active editor's site, then cached; the cast expects that editor's
	 * contributor to be a DDFEditorContributor.
	 */
	private DDFEditorContributor getActionBarContributor() {
		if (actionBarContributor == null) {
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			IEditorSite site = (IEditorSite) editor.getSite();
			IEditorActionBarContributor contributor = site.getActionBarContributor();
			actionBarContributor = (DDFEditorContributor) contributor;
		}
		return actionBarContributor;
	}	

	/**
	 * Works on the keyboard cursor's row, not the table selection. Type 16 columns are not cut in
	 * bytes; an empty column of that type is added after them instead. Any other column is cut at
	 * the point calculateSplit gives. After the refresh, the name of the new column is opened for
	 * editing, found either as the next row or by the split offset.
	 */
	public void splitColumnAndRefresh() { 
		TableItem activeRow = m_cursor.getRow();
		if (activeRow == null) {
			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_3);
			return;
		}
		
		SQLColumn splitColumn = ((SQLColumn)activeRow.getData());
		// Determine the offset and length of the new column after the split
		Point bounds = calculateSplit(splitColumn);
		if (bounds == null) return;
		
		int splitOffset = bounds.x;
		int splitLength = bounds.y;
		
		// If splitting the trailing variable-length column of type 12 or 13, change the type to Unknown
		boolean changeToUnknown = changeToUnknown(splitColumn);
		
		SQLColumn nextBitColumn = null;
		// If splitting a BitField then we just have to add an empty BitField after it
		if (splitColumn.getExtendedDataType() == 16) {
			if (m_metadata.getSQLColumnList().addBitFieldAfter(splitColumn) == false) {
				AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_4);
				return;
			}
			else {
				nextBitColumn = m_metadata.getSQLColumnList().findNextRow(splitColumn);
			}
		}
		// Otherwise, Split the column at the bounds
		else {
			if (splitColumn(splitOffset, splitLength) == false) {
				return;
			}
		}
		
		if (changeToUnknown) {
			splitColumn.setExtendedType((byte) 99);
		}
		this.refresh(true);
		
		if (nextBitColumn != null) {
			editElement(nextBitColumn, iNAME);
		}
		else {
			editElement(m_metadata.getSQLColumnList().getColumnByOffset(splitOffset), iNAME);
		}					
	}

	private boolean changeToUnknown(SQLColumn splitColumn) {
		if (splitColumn.isVarLengthColumn()
			&& (splitColumn.getExtendedDataType() == 13 
					|| splitColumn.getExtendedDataType() == 12)) {
			if (m_metadata.getSQLColumnList().findNextRow(splitColumn) == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Columns are taken in table selection order; mergeColumns relies on that order to check
	 * adjacency. On success the merged result is reached through the first column, whose name is
	 * opened for editing.
	 */
	public void mergeColumnsAndRefresh() {
		TableItem[] selectedItems = getTable().getSelection();
    	SQLColumn[] columns = new SQLColumn[selectedItems.length];
    	for (int i = 0; i < selectedItems.length; i++) {
    		columns[i] = (SQLColumn)selectedItems[i].getData();    		
    	}
    	if (mergeColumns(columns) == false) {
    		return;
    	}

    	this.refresh(true);
    	this.editElement(columns[0], iNAME);
	}	

	/**
	 * The allowed test rejects the split with an error. The recommended test only warns and asks
	 * the user; the dialog defaults to No (index 1), and any result other than 0 (Yes) cancels.
	 * Only after both pass is the new column created at offset with size bytes.
	 */
	private boolean splitColumn(int offset, int size) {

		testSplitAllowed.setOffsetSize(offset, size);
		if (testSplitAllowed.execute() == false) {
			AbstractEditorPart.setErrorMessage(testSplitAllowed.getErrorMessage());
			return false;
		}
		testSplitRecommended.setOffsetSize(offset, size);
        if (testSplitRecommended.execute() == false) {
        	AbstractEditorPart.setWarningMessage(testSplitRecommended.getErrorMessage());
        	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            MessageDialog dialog = new MessageDialog(shell, Messages.DDFEditing_Messages_5, null, 
            		testSplitRecommended.getErrorMessage() + "  " + Messages.DDFEditing_Messages_6, 
            		MessageDialog.WARNING, new String[] {Messages.Yes, Messages.No}, 1);
            if (dialog.open() != 0) {
            	return false;
            }            
        }
        
        m_metadata.getSQLColumnList().createColumn(offset, size);
        return true;
	}
	
	/**
	 * Rejects the merge, with an error message each, when fewer than two columns are given, when
	 * any column is not followed directly by the next one in the model, when a fixed-length column
	 * is followed by a variable-length one, when index use differs, or when indexed columns belong
	 * to different indexes. Only then is the model changed.
	 */
	private boolean mergeColumns(SQLColumn[] columns) {

		SQLColumnList list = new SQLColumnList(columns);
		
		if (list.getColumns().length < 2) {
			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_7);
			return false;			
		}
		
		// Holds the previous column, used to compare adjacent columns
		SQLColumn previousColumn = null;
		
		// Adjacency is checked through the model's own order, so selecting rows 1 and 3 without
		// row 2 fails here.
		for (int i = 0; i < columns.length-1; i++) {
    		SQLColumn nextColumn = m_metadata.getSQLColumnList().findNextRow(columns[i]);
    		if (columns[i+1].equals(nextColumn) == false) {
    			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_8);
    			return false;
    		}
    	}
		
		for (int i = 0; i < columns.length; i++) {
			// Only the fixed-to-variable step is refused; variable followed by fixed passes this
			// test.
			if (i > 0 && !previousColumn.isVarLengthColumn() && columns[i].isVarLengthColumn()) {
    			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_9);
    			return false;    				
			}
			previousColumn = columns[i];
		}
		
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				if (previousColumn.isIndexDefined() != columns[i].isIndexDefined()) {
	    			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_10);
					return false;
				}
			}
			previousColumn = columns[i];
		}
    	
		// The first column stands for all, since the previous loop proved every column has the
		// same index state.
		if (columns[0].isIndexDefined()) {
			FileSpec filespec = null;
			try {
				filespec = m_metadata.getFileSpec();
			} catch (BtrieveException be) {
				DdfController.showError(be);
			}
			for (int i = 0; i < columns.length; i++) {
				if (i > 0) {
					if (!columns[i].getIndex(filespec).equals(previousColumn.getIndex(filespec))) {
		    			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_11);
						return false;						
					}
				}
				previousColumn = columns[i];
			}	
		}
    	
    	m_metadata.getSQLColumnList().mergeColumns(columns);
    	return true;
	}
	
	/**
	 * Returns true only when the model changed, so the caller re-checks the type. Same size, sizes
	 * below 1, and growth into the next column that the layout rules forbid are refused. Shrinking
	 * where growth is not allowed becomes a split through splitIfSmaller. Shift mode resizes
	 * through resizeLastColumn; otherwise resizeColumn changes the column directly.
	 */
	private boolean resizeColumn(SQLColumn column, int newSize) {
		if (newSize == column.getLength()) return false;
		
		SQLColumn nextColumn;

		if (newSize < 1) {
			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_12);
			return false;			
		}
		
    	// Determine if there is another column after this column
    	nextColumn = m_metadata.getSQLColumnList().findNextRow(column);
    	// This is the last column
    	if (nextColumn == null) {
    		// A trailing variable-length column may grow or shrink freely; a trailing fixed column
    		// can only shrink by splitting.
    		if (column.isVarLengthColumn()) {
    			m_metadata.getSQLColumnList().resizeColumn(column, newSize);
    			return true;
    		}
    		return splitIfSmaller(column, newSize, Messages.DDFEditing_Messages_13);
    	}
    	if (!column.isVarLengthColumn() && nextColumn.isVarLengthColumn()) {
			return splitIfSmaller(column, newSize, Messages.DDFEditing_Messages_14);
    	}
    	// Without the shift option the new size must stay within this and the next column
    	if (!shiftBytesMode && newSize >= column.getLength() + nextColumn.getLength()) {
    		AbstractEditorPart.setErrorMessage(NLS.bind(Messages.DDFEditing_Messages_15, column.getFieldName(),
    				nextColumn.getFieldName()));
    		return false;
    	}
    	
    	// Determine if there is index data
    	if (column.isIndexDefined()) {
    		if (nextColumn.isIndexDefined() == false) {
    			return splitIfSmaller(column, newSize, Messages.DDFEditing_Messages_16);
    		}
    		FileSpec filespec = null;
			try {
				filespec = m_metadata.getFileSpec();
			} catch (BtrieveException be) {
				DdfController.showError(be);
			}
    		if (!column.getIndex(filespec).equals(nextColumn.getIndex(filespec))) {
    			return splitIfSmaller(column, newSize, Messages.DDFEditing_Messages_16);
    		}
    	}
		else {
    		if (nextColumn.isIndexDefined()) {
				return splitIfSmaller(column, newSize, Messages.DDFEditing_Messages_17);
    		}
		}
    	// Determine which direction to expand    	
    	if (shiftBytesMode) {
        	// A negative result from the model means the shifted bytes do not fit, and the size is
        	// left unchanged.
        	if (m_metadata.getSQLColumnList().resizeLastColumn(column, newSize) < 0) {
    			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_21);
    			return false;    		
        	}    		
    	}
    	else {
        	m_metadata.getSQLColumnList().resizeColumn(column, newSize);
    	}    	
		return true;
	}
	/**
	 * Refuses any size not smaller than the current length with the given message. A smaller size
	 * splits off the trailing bytes: a column at offset 20 with length 8 and new size 5 calls
	 * splitColumn(25, 3).
	 */
	private boolean splitIfSmaller(SQLColumn column, int newSize, String errMsg) {
		if (newSize >= column.getLength()) {
			AbstractEditorPart.setErrorMessage(errMsg);			
			return false;									
		}
		else {
			return splitColumn(column.getOffset() + newSize, column.getLength() - newSize);
		}
	}
	
	private void initializeTests() {
		IFieldTestFactory factory = new FieldTestFactory(m_metadata);
		testSplitAllowed = factory.getFieldAllowedTest();
		testSplitRecommended = factory.getFieldRecommendedTest();		
	}

	public void setEnabled(boolean enabled) {
		getTable().setEnabled(enabled);
	}
	public void setFocus() {
		getTable().setFocus();
	}

	/**
	 * Moves the preview to the new record position and redraws all rows.
	 */
	public void positionChanged(BtrieveFilePosition position) {
		m_labelProvider.setPosition(position.getPosition());
		this.refresh();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Only RDTextSelection events count. With source 1 the text offset and length are turned
		// into row indexes and selected, and the menus and warnings follow. For any source, the
		// selection's start line becomes the preview record, with a refresh only when it changes.
		if (event.getSelection() instanceof RDTextSelection) {
			if (((RDTextSelection)event.getSelection()).getSource() == 1) {
				int offset = ((ITextSelection)event.getSelection()).getOffset();
				int length = ((ITextSelection)event.getSelection()).getLength();
				int[] index = m_metadata.getSQLColumnList().getColumnIndexes(offset, length);
				if (index != null) {
					this.getTable().setSelection(index);
				}
				enableMenuItems();
				selectionWarnings();
			}			
			int nextPosition = ((ITextSelection)event.getSelection()).getStartLine();
			if (m_labelProvider.m_position != nextPosition) {
				m_labelProvider.setPosition(nextPosition);
				this.refresh();
			}
		}
	}

	/**
	 * Selects the row at the index's key number and focuses the table
	 */
	public void selectionChanged(SQLIndex index) {
		getCursor().setSelection(index.getKeyNum(), 0);
		getTable().setFocus();
	}

	public TabCursor getCursor() {
		return m_cursor;
	}

	/**
	 * A left click or Enter on the cursor opens the editor for the cell under it; a right click
	 * shows the context menu; moving the cursor updates the status message.
	 */
	private void allowKeyboardNavigation() {

		m_cursor = new TabCursor(getTable(), SWT.NONE);

		m_cursor.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					activateEditor();
				} else if (e.button == 3) {
					getTable().getMenu().setVisible(true);
				}			
			}
		});

		m_cursor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rowSelected();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				activateEditor();
			}
		});

	}

	/**
	 * Shows the most severe issue of the first selected column as a warning, or clears the message
	 * if it has none.
	 */
	private void rowSelected() {

		TableItem[] selectedItems = getTable().getSelection();
		if (selectedItems == null || selectedItems.length == 0) return;
		SQLColumn selectedColumn = (SQLColumn) selectedItems[0].getData();
		if (selectedColumn.hasIssues()) {
			AbstractEditorPart.setWarningMessage(
					selectedColumn.getHighestSeverity().getFormalIssue());
		}
		else {
			AbstractEditorPart.clearMessage();
		}
	}

	private void activateEditor() {
		
		TableItem row = m_cursor.getRow();
		int column = m_cursor.getColumn();

		editElement(row.getData(), column);
		
		// Request a redraw of the edited cell
		Rectangle bound = row.getBounds(column);
		getTable().redraw(bound.x, bound.y, bound.width, bound.height, true);
	}

	/**
	 * Returns -1 when no name matches, which matches no case in the modifier's switches.
	 */
	private int findColumn(String property) {
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i].equalsIgnoreCase(property)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Events with key code 0 pass unchanged and leave shiftBytesMode as it was. With only Shift
	 * held, a digit key is replaced by the plain digit and shift mode is turned on, so Shift+3
	 * enters "3" and lets resizeColumn shift bytes; other shifted keys are blocked. Without Shift,
	 * text is allowed only if it occurs in the digit string; an empty replacement such as a
	 * deletion is found at index 0 and passes.
	 */
	private void addNumericConvertor(Text sizeCellCtrl) {
		sizeCellCtrl.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e)  {
	            if (e.keyCode == 0) {
	            	return;
	            }
	            shiftBytesMode = false;
				if (e.stateMask == SWT.SHIFT) {
					if (e.keyCode >= '0' && e.keyCode <= '9') {
						e.text = String.valueOf(e.keyCode - '0');
						e.doit = true;
						shiftBytesMode = true;
					}
					else {
						e.doit = false;
					}
				}
				else {
					String numbers = "0123456789";
					if (numbers.indexOf(e.text) < 0) {
						e.doit = false;
					} else {
						e.doit = true;
					}
				}
	        }
		});
	}
	
	/**
	 * The type combo starts with the full type list; getValue replaces it with a list that fits
	 * the row's size before each edit.
	 */
	private void setCellEditors() {
		m_editors = new CellEditor[columnNames.length];

		m_editors[iKEY] = new CheckboxCellEditor(getTable());
		m_editors[iNUL] = new CheckboxCellEditor(getTable());
		m_editors[iCASE] = new CheckboxCellEditor(getTable());
		m_editors[iNAME] = new TextCellEditor(getTable());

		m_editors[iEXTENDEDTYPE] = new ComboBoxCellEditor( getTable(), BtrieveAccess.getTypes(), SWT.READ_ONLY);
		
		final TextCellEditor sizeCellEditor = new TextCellEditor(getTable());
		final Text sizeCellCtrl = (Text) sizeCellEditor.getControl();
		// On focus the size hint is shown both as a tooltip and as an info message.
		sizeCellCtrl.addFocusListener(new FocusAdapter() {
			final int displayCount = 4;
			public void focusGained(FocusEvent event) {
				sizeCellCtrl.setToolTipText(Messages.DDFGridTableViewer_SizeHint_Msg1+'\n'+Messages.DDFGridTableViewer_SizeHint_Msg2);
				AbstractEditorPart.setInfoMessage(Messages.DDFGridTableViewer_SizeHint_Msg1+" "+Messages.DDFGridTableViewer_SizeHint_Msg2);
			}
		});
		addNumericConvertor(sizeCellCtrl);
		m_editors[iSIZE] = sizeCellEditor;

		TextCellEditor precisionCellEditor = new TextCellEditor(getTable());
		Text precisionCellCtrl = (Text) precisionCellEditor.getControl();
		precisionCellCtrl.addVerifyListener(new NumericVerifyListener());
		m_editors[iPRECISION] = precisionCellEditor;

		TextCellEditor scaleCellEditor = new TextCellEditor(getTable());
		Text scaleCellCtrl = (Text) scaleCellEditor.getControl();
		scaleCellCtrl.addVerifyListener(new NumericVerifyListener());
		m_editors[iSCALE] = scaleCellEditor;

		setCellEditors(m_editors);
	}

	/**
	 * Fixed widths are used for text and check columns; the offset, size, precision and scale
	 * columns are packed to fit their header text.
	 */
	private void createTableColumns() {

		TableColumn column = null;

		Table table = getTable();

		column =
			new TableColumn(table, SWT.CENTER, iKEY);
		column.setText(KEY);
		column.setWidth(20);
		
		column = new TableColumn(table, SWT.LEFT, iNAME);
		column.setText(NAME);
		column.setWidth(125);
		
		column =
			new TableColumn(table, SWT.CENTER, iNUL);
		column.setText(NUL);
		column.setWidth(40);
		
		column =
			new TableColumn(table, SWT.RIGHT, iOFFSET);
		column.setText(OFFSET);
		column.pack();

		column = new TableColumn(table, SWT.RIGHT, iSIZE);
		column.setText(SIZE);
		column.pack();

		column =
			new TableColumn(table, SWT.LEFT, iEXTENDEDTYPE);
		column.setText(EXTENDEDTYPE);
		column.setWidth(110);
		
		column =
			new TableColumn(table, SWT.LEFT, iSQLTYPE);
		column.setText(SQLTYPE);
		column.setWidth(110);
		
		column =
			new TableColumn(table, SWT.RIGHT, iPRECISION);
		column.setText(PRECISION);
		column.pack();
		
		column =
			new TableColumn(table, SWT.RIGHT, iSCALE);
		column.setText(SCALE);
		column.pack();
		
		column =
			new TableColumn(table, SWT.CENTER, iCASE);
		column.setText(CASE);
		column.setWidth(40);
		
		column =
			new TableColumn(table, SWT.LEFT, iASCII_DATA);
		column.setText(ASCII_DATA);
		column.setWidth(ASCII_WIDTH);
	}

	public class DefnContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		public Object[] getElements(Object parent) {
			// Ignores the viewer input and always returns the current metadata's columns, so
			// initModel changes the rows by changing m_metadata.
			return m_metadata.getSQLColumnList().getColumns();
		}
	}

	public class DefnLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
		/**
		 * -1 until a position arrives; the preview reads record m_position + 1.
		 */
		int m_position = -1;
		
		public Color getForeground(Object element, int columnIndex) {

			return null;
		}

		/**
		 * The read-only colour marks exactly the cells isAttributeModifiable refuses, so shading
		 * shows editability.
		 */
		public Color getBackground(Object element, int columnIndex) {
			
			if (!isAttributeModifiable((ISQLColumn)element, columnIndex)) {
				return ColorProvider.getReadOnly();
			}
			else {
				return null;
			}

		}

		public void setPosition(int position) {
			m_position = position;
		}

		public String getColumnText(Object column, int col) {
			
			String text = "";
			SQLColumn c = (SQLColumn) column;

			switch (col) {
				case iNAME :
					text = c.getFieldName() + "";
					break;
				case iOFFSET :
					text = c.getOffset() + "";
					break;
				case iSIZE :
					text = c.getLength() + "";
					break;
				case iEXTENDEDTYPE :
					text = BtrieveAccess.getBtrieveTypeString(c.getExtendedDataType());
					break;
				case iSQLTYPE :
					text = PSQLTypes.getSQLTypeString(c);
					break;
				case iPRECISION :
					text = c.getPrecision() + "";
					break;
				case iSCALE :
					text = c.getScale() + "";
					break;
				case iASCII_DATA :
					// Bytes are read only when the file holds records; a Btrieve error is shown
					// and the cell stays empty.
					try {
						if (m_metadata.getFileSpec().getNumRecords() > 0) {
				     		text = m_metadata.getBtrieve().getByteStringAtPos(c.getExtendedDataType(),c.getOffset(),c.getLength(),c.getPrecision(),c.getScale(),m_position + 1);
				     	}
					} catch (BtrieveException e) {
						DdfController.showError(e);
					}
					
					break;
			}
			return text;
		}


		public Image getColumnImage(Object column, int col) {
			
			SQLColumn c = (SQLColumn) column;
			
			// The index icon has priority; otherwise variable-length columns get their own icons,
			// with an unknown-type variant, and fixed columns show an icon only when their type is
			// unknown.
			if (col == iKEY) {
				
				if (c.isIndexDefined()) {
					return imageReg.getImage("icons/obj16/", "BtrieveSegmKeyIndicator");
				}
				else if (c.isVarLengthColumn()) {
					if (c.isTypeUnknown()) {
						return imageReg.getImage("icons/obj16/", "VariLengthUnknown");
					}	
					else {
						return imageReg.getImage("icons/obj16/", "VariLength");
					}
				}
				else {
					if (c.isTypeUnknown()) {
						return imageReg.getImage("icons/obj16/", "UnknownTypeIndicator");
					}
					else {
						return null;
					}
				}
			}
			
			else if (col == iNUL) {				
				String key = c.isTrueNull()
					? "checked" : "unchecked";

				return ImageMgr.getImageRegistry().get(key);
			}
			
			else if (col == iCASE) {
				String key = c.isCaseSensitive()
					? "checked" : "unchecked";
						
					return ImageMgr.getImageRegistry().get(key);
			}
			else {
				return null;
			}

		}
	}

	/**
	 * Unlike findColumn, falls back to 0, the key column, when no name matches.
	 */
	public int getColumnIndex(String name) {
		for (int i = 0; i < columnNames.length; i++)
			if (name.equalsIgnoreCase(columnNames[i]))
				return i;

		return 0;
	}

	/**
	 * Unmaps the element from the item before clearing the item's data, so the hash lookup holds
	 * no stale entry.
	 */
	protected void disassociate(Item item) {
		Object data = item.getData();
		if (data != null) {
			unmapElement(data, item);
		}
		item.setData(null);
	}

	/**
	 * @return Returns an ISelection of currently selected elements in this
	 * content provider
	 */
	public ISelection getSelection() {	
		return super.getSelection();
	}

	// Restrict which attributes are editable based upon these rules
	private boolean isAttributeModifiable(ISQLColumn column, int columnIndex) {
		
		if (m_metadata.isModelReadOnly()) {
			return false;
		}
		
		if (columnIndex == iKEY || columnIndex == iOFFSET 
				|| columnIndex == iSQLTYPE || columnIndex == iASCII_DATA) {
			return false;
		}
		
		// Do not allow modification of Bitfield columns of Case, Precision, Scale or Null
		if (column.getExtendedDataType() == 16) {
			if (columnIndex == iCASE || columnIndex == iPRECISION || columnIndex == iSCALE || columnIndex == iNUL) {
				return false;
			}
			// Do not allow changing the size of Bitfield of 0 length
			else if (columnIndex == iSIZE && column.getLength() == 0) {
				return false;
			}
		}
		
		// Do not allow modification of indexed columns for: 
		// Type, Case, and Null
		// And, Size of non-zero type
		if (column.isIndexDefined()) {
			if (columnIndex == iEXTENDEDTYPE || columnIndex == iNUL || columnIndex == iCASE) {
				return false;
			}
			else if (columnIndex == iSIZE && column.getExtendedDataType() != 0) {
				return false;
			}
		}
		// Don't allow changing the Null setting if the length is 0 or 1, unless it is already true null
		if (columnIndex == iNUL 
				&& column.getLength() <= 1 && column.isTrueNull() == false) {
			return false;
		}
		
		if (columnIndex == iSCALE || columnIndex == iPRECISION) {
			return PSQLTypes.isPrecisionScaleValid(column.getExtendedDataType());
		}
		
		return true;
	}

	/**
	 * Called each time a name edit starts. The previous validator's listeners are removed first so
	 * they do not stack on the shared text control. The new validator rejects the names of all
	 * other columns and of all indexes, and sends veto and validation events to this viewer.
	 */
	private void addColumnNameValidator(SQLColumn column) {

		Text field = (Text) getCellEditors()[iNAME].getControl();

		if (validator != null) {
			field.removeVerifyListener(validator);
			field.removeModifyListener(validator);
		}
		
		if (column != null) {
			field.setText(column.getFieldName());
		}
		
		DBIdentifierLimits limits = new DBIdentifierLimits( m_metadata.getDatabase() );
		String s = limits.getInvalidCharStr(1);
		validator = new DBObjectNameValidator(
										m_metadata.getDatabase().getEncoding(),
										field, 
										limits.getMaxLenLimit(1),
										s, 
										true); 

		validator.addTextChangedListener(this);
	
		SQLColumn allColumns[] = m_metadata.getSQLColumnList().getColumns();
		for (int i = 0; i < allColumns.length; i++) {
			if (allColumns[i] != column) { 
				((DBObjectNameValidator)validator).addExcludeString(allColumns[i].getFieldName());
			}
		}
		// Also do not allow Field names that match Index names
		SQLIndex allIndexes[] = m_metadata.getSQLIndexList().getIndexes();
		for (int i = 0; i < allIndexes.length; i++) {
			((DBObjectNameValidator) validator).addExcludeString(allIndexes[i].getIndexName());
		}
	}

	public void vetoEventOccurred(VetoEvent event) {
		AbstractEditorPart.setErrorMessage(event.getVetoReason());		
	}
	public void validationEventOccurred(ValidationEvent event) {
		AbstractEditorPart.setErrorMessage(event.getInvalidReason());		
	}

	/**
	 * Refuses 1-byte columns except type 16. Otherwise the new column starts halfway in, and an
	 * odd extra byte goes to it: offset 10 and length 7 give x = 13 and y = 4.
	 */
	private Point calculateSplit(SQLColumn column) {
		// Determine the offset and length of the new column after the split
		int length = column.getLength();

		// Do not allow splitting of Length-1 columns
		if (length == 1 && column.getExtendedDataType() != 16) {
			AbstractEditorPart.setErrorMessage(Messages.DDFEditing_Messages_0);
			return null;
		}

		Point bounds = new Point(0, 0);

		bounds.x = column.getOffset() + length / 2;
		bounds.y = length / 2;
		if (length % 2 != 0) {
			bounds.y++;
		}
		return bounds;
	}

	/**
	 * True only for a variable-length column that is the last row; the type lists and type checks
	 * differ for that column.
	 */
	private boolean isVarLastColumn(SQLColumn column) {
		
		int last = m_metadata.getSQLColumnList().size()-1;
		if (column.isVarLengthColumn() && column == m_metadata.getSQLColumnList().getColumn(last)) {
			return true;
		}
		return false;
	}
	
	public class DefnCellModifier implements ICellModifier {

		public DefnCellModifier(DDFGridTableViewer viewer) {
		}

		/**
		 * Beyond answering, this sets up the name validator as a side effect whenever the name
		 * cell is about to be edited.
		 */
		public boolean canModify(Object field, String property) {	
			int index = findColumn(property);
			
			if (index == iNAME) {
				addColumnNameValidator((SQLColumn) field);
			}
			
			return isAttributeModifiable((ISQLColumn)field, index);
		}

		public Object getValue(Object field, String property) {

			int col = findColumn(property);

			Object result = null;
			SQLColumn column = (SQLColumn) field;

			switch (col) {
			case iKEY:
				// The key cell is never editable, so this value is never used for editing.
				result = true;
				break;
			case iNAME:
				result = column.getFieldName();
				break;
			case iOFFSET:
				result = column.getOffset() + "";
				break;
			case iNUL :
				result = new Boolean(column.isTrueNull());
				break;
			case iSIZE :
				result = column.getLength() + "";
				break;
			case iEXTENDEDTYPE :
				// The combo items are rebuilt for this row first, so the value returned below
				// refers to the list fitting this column's length.
				populateTypeList(column);
				
				// Trap if data type is Unknown
				byte dataType = column.getExtendedDataType();
				// Type 99 is looked up as type 0 so it maps to an entry in the combo list.
				if (dataType == 99) {
					dataType = 0;
				}
				
				String typeStr = BtrieveAccess.getBtrieveTypeString(dataType);
				
				result = PSQLTypes.getBtrieveType(column.getLength(), typeStr, isVarLastColumn(column));
				break;
			case iSQLTYPE :
				// SQL type is not editable
				break;
			case iPRECISION :
				result = column.getPrecision() + "";
				break;
			case iSCALE :
				result = column.getScale() + "";
				break;
			case iCASE :
				result = new Boolean(column.isCaseSensitive());
				break;
			// Covers the preview column and unknown properties.
			default:
				result = "***";
				break;
			}
			return result;
		}		

		public void modify(Object element, String property, Object value) {
			int col = findColumn(property);
			TableItem item = (TableItem) element;
			SQLColumn column = (SQLColumn) item.getData();
			// Empty or null input is ignored, so clearing a cell leaves the column as it was.
			if (value == null || "".equals(value.toString())) return;
			 
			switch (col) {
				case iNAME :
					if (validator.isValid()) {
						column.setField(((String)value).trim());
					}
					break;
				case iNUL :
					// Changing the null flag can make the current type invalid for the length, so
					// the type is re-checked.
					column.setTrueNull(((Boolean)value).booleanValue());
					updateTypeIfRequired(column, column.getLength());
					break;
				case iSIZE :
					try {
						int size = Integer.parseInt((String) value);
						// The new size is passed on to the type check only when resizeColumn
						// accepts it, and the type list is rebuilt for the column's resulting
						// length.
						if (resizeColumn(column, size)) {
							updateTypeIfRequired(column, size);
						}
						// Runs whether or not the resize succeeded, so the type list fits the
						// column's current length.
						populateTypeList(column);
					} catch (NumberFormatException e) {
						AbstractEditorPart.setErrorMessage(NLS.bind(Messages.DDFEditing_Messages_18, DDFGridTableViewer.SIZE, value));
						return;
					}
					break;
				case iEXTENDEDTYPE :
					//"selection" is an index into the list of types
					int selection = ((Integer) value).intValue();
					String typeName = PSQLTypes.getType(column.getLength(), selection, isVarLastColumn(column));
					int type = BtrieveAccess.getType(typeName);
					column.setExtendedType(Integer.valueOf(type).byteValue());
					int precision = DDFAccess.getPrecisionForType(
								(byte) type, column.getLength(), 8192);
					int scale = 0;
					// Types with a precision get a default scale of 2; the others get precision 0
					// and scale 0 from this calculation.
					if (precision > 0) {
						scale = 2;
					}
					column.setPrecision(precision);
					column.setScale(scale);
					break;
				case iPRECISION :
					try {
						column.setPrecision(Short.parseShort((String) value));
					} catch (NumberFormatException e) {
						AbstractEditorPart.setErrorMessage(NLS.bind(Messages.DDFEditing_Messages_18, DDFGridTableViewer.PRECISION, value));
						return;
					}
					break;
				case iSCALE :
					try {
						column.setScale(Short.parseShort((String) value));
					} catch (NumberFormatException e) {
						AbstractEditorPart.setErrorMessage(NLS.bind(Messages.DDFEditing_Messages_18, DDFGridTableViewer.SCALE, value));
						return;
					}
					break;
				case iCASE :
					column.setCaseSensitive(((Boolean)value).booleanValue());
					break;
				default: 
			}
		}
		
		private void populateTypeList(SQLColumn column) {
			String[] list = PSQLTypes.getBtrieveTypeList(column.getLength(), isVarLastColumn(column));
			((ComboBoxCellEditor)m_editors[iEXTENDEDTYPE]).setItems(list);
		}
		/**
		 * Marks the column with type 99 when its current type no longer fits the new size.
		 */
		private void updateTypeIfRequired(SQLColumn column, int newSize) {
			if (!PSQLTypes.isValidTypeForSize(newSize, 
							BtrieveAccess.getBtrieveTypeString(column.getExtendedDataType()), 
							isVarLastColumn(column))) {
				column.setExtendedType((byte) 99);
			}
		}
	}

	private class NumericVerifyListener implements VerifyListener {

		/**
		 * Text longer than one character, such as a paste, is accepted without checks; a single
		 * character must be a digit, and an empty replacement is found at index 0 and passes.
		 */
		public void verifyText(VerifyEvent e) {
            if (e.text.length() > 1) {
            	e.doit = true;  //allow pasted text
                return;
            }
            String numbers = "0123456789";
            if (numbers.indexOf(e.text) < 0) {
            	e.doit = false;
            } else {
            	e.doit = true;
            }
         } 
	}
}
