package com.altevio.psql.utilities.ddfbuilder.cobol;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.composite.EditorChangedListener;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLColumnSelectionMgr;
import com.altevio.ui.widgets.MessageArea;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;

/**
 * Editing panel for the SQL columns of the selected file set: a column table, a message area, a
 * table name field and Insert, Delete and Apply buttons. It handles its own button events and meta
 * data selection changes.
 */
public class COBOLTableDefinitionComposite extends Composite
		implements SelectionListener, MetaDataSelectionListener {

	/**
	 * Controls. 
	 */
	COBOLDefnTableViewer m_COBOLDefnTableViewer;
	Button commitButton,insertRowButton,deleteRowButton;
	Text m_tableText;
	MessageArea		m_message;

	/**
	 * Contains the file set meta data. 
	 */
	IMetaData 	m_metadata;

	/**
	 * Only one change listener is kept, so adding another replaces the previous one.
	 */
	EditorChangedListener listener;
	/**
	 * Shown on the active shell while the controls are disabled, and disposed when they are
	 * enabled again.
	 */
	Cursor waitCursor;
	/**
	 * Constructor. 
	 * <p>
	 * Creates the table viewer.
	 * 
	 * @param parent
	 * @param style 
	 */
	public COBOLTableDefinitionComposite(
			Composite	parent,
			int 		style) {
		super(parent,style);
		
		GridLayout layout;
		
		//  Set the layout.
		layout = new GridLayout(1,false);
		// One column, so the table, message area and bottom row are stacked vertically.
		super.setLayout(layout);
		
		//  Create the table viewer.
		m_COBOLDefnTableViewer = buildSQLDefinitionsTable(this);
		
		//  Create the message area. //
		m_message = new MessageArea(this);
		m_message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//  Create a composite that will act as an overall wrapper to
		//  force the buttons to the bottom of the composite.
		Composite composite = new Composite(this,SWT.NONE);
		// Two columns: the table name area on the left and the buttons on the right.
		layout = new GridLayout(2,false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//  Create a composite that will contain the "Table Name" 
		//  label and associated text box.
		Composite selectionComposite = new Composite(composite,SWT.NONE);
		layout = new GridLayout(1,true);
		selectionComposite.setLayout(layout);
		selectionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//  Create a composite that will hold all of the labels and 
		//  text entry widgets for table name definition.
		Composite selectComposite1 = new Composite(selectionComposite,SWT.NONE);
		selectComposite1.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Label label = new Label(selectComposite1,SWT.CENTER);
		label.setText("Table Name"); //$NON-NLS-1$
	
		m_tableText = new Text(selectComposite1,SWT.CENTER);
		// The name entry is fixed at 100 by 15 pixels.
		m_tableText.setLayoutData(new RowData(100,15));
		m_tableText.addKeyListener(new KeyListener(){
			// Any key press in the name field clears an earlier error, so an old message is gone
			// while the name is being corrected.
			public void keyPressed(KeyEvent event) {
				m_message.setMessage(null);
			}
			public void keyReleased(KeyEvent arg0) {
			}});
		
		//  Pass the message area to the table viewer.
		m_COBOLDefnTableViewer.setMessageArea(m_message);
		
		//  Create the buttons at the bottom of the composite.
		buildSQLDefinitionButtons(composite);
		
		//  Process the tree row selection.
		m_COBOLDefnTableViewer.getCursor().addSelectionListener(
				new SelectionListener(){
					// Both plain and default selection (such as a double click) are handled the
					// same way.
					public void widgetDefaultSelected(SelectionEvent event) {
						rowSelected(event);
					}
					public void widgetSelected(SelectionEvent event) {
						rowSelected(event);
					}});
		//  Register for meta data selection changes.
		MetaDataSelectionMgr.getInstance().addSelectionChangedListener(this);
		
		// The listener is removed when the parent is disposed, so the singleton manager keeps no
		// reference to this disposed composite.
		parent.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent arg0) {
				MetaDataSelectionMgr.getInstance().
						removeSelectionChangedListener(COBOLTableDefinitionComposite.this);
			}});
	}
	/**
	 * Add a listener to know when the definition has been changed. 
	 */
	public void addDefinitionChangedListener(EditorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * A new meta data object has been selected.
	 * 
	 * @param metadata New meta data object.
	 */
	public void selectionChanged(IMetaData metadata) {
		
		// metadata must not be null, because its table name is read below. The listener is told of
		// the change before the name field is filled.
		m_metadata = metadata;
		
		//  Notify listener that the definition has changed.
		if(listener!=null) {
			listener.definitionChanged();
		}		
		
		//  Set the table name.
		m_tableText.setText(m_metadata.getTableName());
		
		//  Clear the message.
		m_message.setMessage(null);
		
	}
	/**
	 * Row selection changed. 
	 */
	private void rowSelected(SelectionEvent event) {
		// On an empty selection nothing happens, and the insert and delete buttons keep their
		// current state.
		TreeItem[] items = m_COBOLDefnTableViewer.getTree().getSelection();
		if(items==null || items.length==0) {
			return;
		}
		List list = new ArrayList();
		for(int i=0;i<items.length;i++) {
			list.add((SQLColumn)items[0].getData());
		}
		
		// The selected columns are published through the shared column selection manager so other
		// views can follow the selection.
		SQLColumnSelectionMgr.getInstance().fireSelectionChangedEvent(
				(SQLColumn[])list.toArray(new SQLColumn[list.size()]));
		
		//  Enable the insert and delete buttons.
		insertRowButton.setEnabled(true);
		// Insert and Delete are enabled only here, because both of them read the first selected
		// row.
		deleteRowButton.setEnabled(true);
		
	}
	/**
	 * Enables or disables the controls and shows the wait cursor while disabled.
	 */
	public void setEnabled(boolean enabled) {
		
		//  Save/reset and table viewer must be enabled/disabled.
		m_COBOLDefnTableViewer.setEnabled(enabled);
		// The commit button, the viewer and the name field always follow the flag. Insert and
		// Delete are only switched off, never on.
		commitButton.setEnabled(enabled);
		m_tableText.setEnabled(enabled);
		
		//  If not enabled, make sure the insert/delete buttons are disabled also.
		if(!enabled) {
			insertRowButton.setEnabled(enabled);
			deleteRowButton.setEnabled(enabled);
			waitCursor = new Cursor(null,SWT.CURSOR_WAIT);
			Display.getCurrent().getActiveShell().setCursor(waitCursor);

		} else {
			// Passing null restores the shell's default cursor. Display.getCurrent() is non-null
			// only on the UI thread, so this method must run there.
			Display.getCurrent().getActiveShell().setCursor(null);
			if(waitCursor!=null) {
				waitCursor.dispose();
				waitCursor = null;
			}
		}
	}
	public void widgetDefaultSelected(SelectionEvent event) {
	}
	public boolean setFocus() {
		m_COBOLDefnTableViewer.setFocus();
		return super.setFocus();
	}
	/**
	 * Validates the definition and creates the SQL table.
	 */
	public boolean doSave(IProgressMonitor progressMonitor) {
		
		//  Make sure all enabled columns have a valid data type.
		SQLColumnList list = m_metadata.getSQLColumnList();
		// Checks run in this order: column types, then a name is present, then its length, then
		// that it does not already exist. The first failure shows a message and returns false.
		for(int i=0;i<list.size();i++) {
			SQLColumn column = list.getColumn(i);
			if(column.isEnabled()) {
				// 99 is the type that Insert gives a new column. An enabled column that still has
				// it has no type chosen yet. Disabled columns are not checked.
				if(column.getExtendedDataType()==99) {
					showError(
						"SQL column \"" + //$NON-NLS-1$
						column.getFieldName() + "\" must have a valid Btrieve data type defined." //$NON-NLS-1$
						);
				return false;
				}
			}
		}
		
		//  Get the database that owns the DDF file.
		IServerDatabase database = m_metadata.getDatabase();
		
		//  Check the table name.
		String	tableName = m_tableText.getText();
		String FE_fileName = m_metadata.getFileName();
		
		//  First check to see if one has been specified.
		if(tableName==null || tableName.equals("")) { //$NON-NLS-1$
			m_message.setErrorMessage("Please enter a SQL table name."); //$NON-NLS-1$
			m_tableText.setFocus();
			return false;
		}
		
		//  Check the length.
		if(tableName.length() > 20 ) {
			// For example, a 21-character name is rejected, and a 20-character name is accepted.
			m_message.setErrorMessage("SQL table name is too long.  It must be 20 characters or less."); //$NON-NLS-1$
			m_tableText.setFocus();
			return false;
		}
		
		//  Check to make sure that a table with the same name does not already exist.
		if(database.getTables().getItem(tableName) != null) {
			// The message shows the database-qualified name, for example "db.Orders".
			m_message.setErrorMessage("SQL table \"" +  //$NON-NLS-1$
					database.getName() + '.' + 
					tableName + "\" already exists."); //$NON-NLS-1$
			m_tableText.setFocus();
			return false;
		}
		
		//  Create the table.
		try {
			//  Create the table on the server. 
			DDFAccess access = new DDFAccess(database);
			// The table is built from the current column list and the selected file set's file
			// name.
			access.createSQLTable(
					tableName,
					FE_fileName,
					list,
					false);
			// The database is refreshed after creation so that its table list includes the new
			// table.
			m_metadata.getDatabase().refresh();
			
			m_metadata.getDatabase().getTables().getTable(tableName);
			
			//  Notify listener that the definition has been saved.
			if(listener!=null) {
				// The listener hears of a save only after creation succeeds. Every failure returns
				// false without notifying it.
				listener.definitionSaved();
			}
			
			return true;
			
		} catch(DBException dbe) {
			// Database, SQL and core failures are each printed and reported through the
			// controller, and the method then returns false.
			dbe.printStackTrace();
			DdfController.showError(dbe);
		} catch (SQLException e) {
			e.printStackTrace();
			DdfController.showError(e);
		} catch (CoreException e) {
			e.printStackTrace();
			DdfController.showError(e);
		}
		return false;
	}
	/**
	 * One of the push buttons was pressed. 
	 * 
	 */
	public void widgetSelected(SelectionEvent event) {
		
		Object source = event.getSource();
		
		// The controls are disabled and the wait cursor is shown for the whole save. They are
		// re-enabled whatever the result, and no progress monitor is passed.
		if(source==commitButton ) {
			if(m_metadata==null) {
				return;
			}
			setEnabled(false);
			doSave(null);
			setEnabled(true);
			
		} else if(source==insertRowButton ) {
			
			//  Get the currently selected field.
		    TreeItem[] items = 
		    		m_COBOLDefnTableViewer.getTree().getSelection();
		    // A selected row is needed here. The buttons are enabled only by rowSelected and are
		    // disabled again after each use.
		    SQLColumn currentColumn = (SQLColumn)items[0].getData();
			
			//  Create a new column.
			SQLColumn column = new SQLColumn(
					m_metadata.getDatabaseURI(),
					"<field name>", //$NON-NLS-1$
					-1,
					-1,
					currentColumn.getOffset()+1,
					0,
					(byte)99,
					0,
					0,
					false,
					false,
					false);
			
			//  Add the new column.
			m_metadata.getSQLColumnList().insertRow(column, m_COBOLDefnTableViewer.getTree().indexOf(items[0]) + 1);
			
			//  Disable the insert and delete buttons.
			insertRowButton.setEnabled(false);
			// After an insert or delete the buttons stay disabled until a row is selected again.
			deleteRowButton.setEnabled(false);
			
		} else if(source==deleteRowButton ) {
			
			//  Get the currently selected field.
		    TreeItem[] items = 
		    		m_COBOLDefnTableViewer.getTree().getSelection();
		    
		    //  Remove the currently selected item.
		    SQLColumn column = (SQLColumn)items[0].getData();
			m_COBOLDefnTableViewer.remove(column);
			
			//  Disable the insert and delete buttons.
			insertRowButton.setEnabled(false);
			deleteRowButton.setEnabled(false);
		}
	}
	/**
	 * syncExec lets this be called from any thread. The caller waits until the message is set, and
	 * any exception is printed and dropped.
	 */
	private void showError(final String msg) {
		try {
			Runnable runnable = new Runnable() {
				public void run() {
					m_message.setErrorMessage(msg);
				}
			};
			Display.getDefault().syncExec(runnable);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Create the push buttons that serve the table.  
	 */
	private void buildSQLDefinitionButtons(
			Composite parent) {
		//  Create a composite with a grid layout.
		Composite group;
		GridData data;
		
		//  Create a composite to hold the buttons.
		group = new Composite(parent,SWT.NONE);
		// Three columns, one for each button, placed in a row aligned to the right end.
		GridLayout grid = new GridLayout(3,false);
		group.setLayout(grid);
		
		data = new GridData(GridData.HORIZONTAL_ALIGN_END |
				GridData.VERTICAL_ALIGN_BEGINNING);
		group.setLayoutData(data);
		
		//  Create the INSERT button.
		insertRowButton = new Button(group,SWT.PUSH);
		insertRowButton.setText("&Insert"); //$NON-NLS-1$
		// Insert and Delete start disabled until a row is selected. Apply is enabled from the
		// start.
		insertRowButton.setEnabled(false);
		insertRowButton.addSelectionListener(this);
		
		deleteRowButton = new Button(group,SWT.PUSH);
		deleteRowButton.setText("&Delete"); //$NON-NLS-1$
		deleteRowButton.setEnabled(false);
		deleteRowButton.addSelectionListener(this);
		
		//  Create the SAVE button.
		commitButton = new Button(group,SWT.PUSH);
		commitButton.setText("&Apply"); //$NON-NLS-1$
		commitButton.addSelectionListener(this);
	}
	/**
	 * Create the table that shows the table definition data. 
	 */
	private COBOLDefnTableViewer buildSQLDefinitionsTable(
			Composite parent) {
		
		//  Create the viewer.
		COBOLDefnTableViewer tViewer = new COBOLDefnTableViewer(parent,SWT.FULL_SELECTION);
		
		//  Get the table so we can set the display specifics.
		Tree table = tViewer.getTree();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// This is only an initial size. After layout, the grid data below sets the size.
		table.setSize(300, 100);
		
		// The table fills and grabs space both ways, so it takes the room left over by the message
		// area and the buttons.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | 
				GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL |
				GridData.GRAB_VERTICAL);
		table.setLayoutData(data);
		
		//  Must use pack in order to get the correct column widths.
		table.pack();
		
		return tViewer;
	}
}
