package com.altevio.psql.utilities.ddfbuilder.editors;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFDataComposite;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFEditorComposite;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFIndexComposite;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFRawDataComposite;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFSQLPreviewComposite;
import com.altevio.psql.utilities.ddfbuilder.composite.StatComposite;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveTypesView;
import com.altevio.psql.utilities.ddfbuilder.views.DefinitionErrorsView;
import com.altevio.psql.utilities.ddfbuilder.views.ExistingDefinitionView;
import com.altevio.psql.utilities.ui.dialogs.UtilsInputDialog;
import com.altevio.ui.validaters.FacetSetExcludeNamesValidater;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Registered as a listener on the model so that any model change marks the editor dirty.
 */
public class DDFEditor  extends AbstractEditorPart implements PropertyChangeListener {
	public static String EDITOR_ID = "com.altevio.psql.utilities.ddfbuilder.editors.SQLTableDefinitionEditor"; //$NON-NLS-1$
	private DDFEditorComposite m_columnEditor;
	

	private DDFIndexComposite m_indexEditor;
	private DDFDataComposite  m_jcldata;
	private StatComposite 	  m_statComp;
	DDFSQLPreviewComposite 	  m_sqlTextComp; 
	IMetaData metaData = null;
	DDFAccess ddfAccess = null;
	private IEditorSite site;
	
	/**
	 * Index of the SQL text tab, set in createPartControl and compared against in the tab
	 * selection listener.
	 */
	int sqlTextTabIx;
	
	/**
	 * Makes sure the conversion issues dialog appears at most once per editor, even though
	 * setFocus runs many times.
	 */
	private boolean displayedErrors = false;
	
	/**
	 * Constructor
	 */
	public DDFEditor() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
	 *      org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		this.site = site;
		// Only a DDFEditorInput provides a model; the rest of the editor expects metaData to be
		// set.
		if (input instanceof DDFEditorInput)
			initModel(((DDFEditorInput)input).getModel());
	}

	@Override
	public void dispose() {
		// Reverses initModel: removes the listener and gives back the usage count it took.
		metaData.removePropertyChangeListener(this);
		metaData.getDatabase().decrementUsageCount();
		super.dispose();
	}

	/**
	 * Copy action Override for the abstract method
	 */
	public void onCopy() {
	}

	/**
	 * Refresh action. Override for the abstract method
	 */
	public void onRefresh() {
	}

	/**
	 * Print action. Override for the abstract method
	 */
	public void onPrint() {
	}

	/**
	 * Save table definition
	 */
	public void doSave(IProgressMonitor monitor) {
		saveTableDefinition(monitor);
	}

	/**
	 * Columns are saved before indexes. If either save fails, the monitor is cancelled, the steps
	 * after it are skipped and the dirty flag stays set. The monitor may be null, as it is from
	 * doSaveAs.
	 */
	private void saveTableDefinition(IProgressMonitor monitor) {
		// Column Save
		if (!m_columnEditor.doSave(monitor)) {
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			return;
		}
		// Index Save
		if (!m_indexEditor.doSave(monitor)) {
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			return;
		}
	
		// The dirty flag is cleared only once both the column save and the index save have
		// succeeded.
		if (monitor != null) {
			monitor.done();
		}
		
		// The save has completed - clear the dirty flag
		setDirtyState(false);
		 
		// Notify listeners that the editor title may have changed
		firePropertyChange(IEditorPart.PROP_TITLE);
	}

	/**
	 * Save table definition using a new name
	 */
	public void doSaveAs() {
		
		// Prompt the user for the new table name
		if (getTableName(metaData))
		{
			// getTableName has already stored the new name on metaData, so the save below writes
			// under that name.
			m_columnEditor.setIsNewTable( true ); // Treat the saved table as though it was a 'new' table
			
			// Set the name of the file
			setPartName(this.getTableName());
	
			// Now save the table definition		
			saveTableDefinition(null);
		}
		
	}

	/**
	 * Prompt user for a table name and set it on the given meta data
	 * 
	 * @param sourcedata - The meta data that receives the new table name
	 * @return true if a name was entered, false if the task was cancelled
	 */
	private boolean getTableName( IMetaData sourcedata)
	{
		// Returns true only when the dialog closes with OK; in that case the entered name has been
		// set on sourcedata.
		String title = Messages.SaveTableDefinitionAs_title;
		String text  = Messages.SaveTableDefinitionAs_text;
		String prompt = Messages.CreateTableDefinitionAction_NewTable_Prompt;
	    UtilsInputDialog dialog = new UtilsInputDialog(this.site.getShell(), title, title, text, prompt);
		
		// default the name to the source file name without its extension
		String targetname = sourcedata.getFileName();
		// Only the last extension is removed, e.g. "a.b.mkd" becomes "a.b". A name with no dot is
		// kept unchanged.
		int idx = targetname.lastIndexOf(".");
		if( idx > -1 )
		{
			targetname = targetname.substring(0,idx);
		}
		
	    // Checks names against the database's table list. On CoreException the dialog has no
	    // validator and keeps the default name as it is.
	    try
	    {
	    	IServerDatabase db = sourcedata.getDatabase();
			FacetSetExcludeNamesValidater validater = new FacetSetExcludeNamesValidater( null, db.getTables(), true );
			dialog.setValidator(validater);

			// drop the default name if it is not a valid table name
			if( validater.checkTextValid(targetname) != null)
			{
				targetname = null;
			}
	    }
	    catch (CoreException e ) {}

		dialog.setValue(targetname);
	    
		int result = dialog.open();
		
		if (result == Window.OK) 
		{
			String newTable = dialog.getValue();
			sourcedata.setTableName(newTable);
			
			return true;
		}
		return false;
	}
	

	/**
	 * Get the dirty state of table definition
	 * 
	 * @return boolean
	 */
	public boolean isDirty() {
		return (b_dirty);
	}

	/**
	 * Is Save allowed.
	 * 
	 * @return boolean by default yes
	 */
	public boolean isSaveAllowed() {
		return true;
	}

	/**
	 * Is SaveAs allowed.
	 * 
	 * @return boolean true
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		((GridLayout) parent.getLayout()).marginWidth = 0;
		((GridLayout) parent.getLayout()).marginHeight = 0;
		((GridLayout) parent.getLayout()).horizontalSpacing = 0;
		((GridLayout) parent.getLayout()).verticalSpacing = 0;

		addMessageHandler(parent);

		final CTabFolder folder = new CTabFolder(parent, SWT.BOTTOM);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Regenerate the SQL text whenever its tab is selected
		folder.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Rebuilds the SQL from the current metaData on every visit to the tab, so it
				// includes unsaved edits.
				if (folder.getSelectionIndex() == sqlTextTabIx) {
    				if (metaData != null) {
   						String tbName=metaData.getTableName();
   						String fileName=metaData.getFileName();
   						SQLColumnList sqlColumnList=metaData.getSQLColumnList();
   						SQLIndex[] sqlIndexList = metaData.getSQLIndexList().getIndexes();
   						boolean legacy=false;
   						// Only a DDFTable can be flagged legacy; other models use false.
   						if (metaData instanceof DDFTable) {
   	   						DDFTable ddfTable=(DDFTable) metaData;
   							legacy=ddfTable.isLegacyTable();
   						}
   						String create[]=ddfAccess.getCreateTableStatements(fileName, tbName, sqlColumnList,legacy);
						String alterCreate[]=ddfAccess.getCreateIndexStatements(tbName, sqlIndexList,true);
						// CREATE TABLE statements come first, then the index statements.
						m_sqlTextComp.setSqlText(getFieldFormattedSqlString(create) + getFieldFormattedSqlString(alterCreate));
   					}

   				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing

			}

		});

		// Pre-increment numbers the tabs 0 to 4 in creation order, which makes the SQL text tab
		// index 4.
		int itemctr = -1;
		CTabItem columns = new CTabItem(folder, SWT.NONE, ++itemctr);
		columns.setText(Messages.Table);
		CTabItem indexes = new CTabItem(folder, SWT.NONE, ++itemctr);
		indexes.setText(Messages.Indexes);
		CTabItem jcl = new CTabItem(folder, SWT.NONE, ++itemctr);
		jcl.setText(Messages.Preview);
		CTabItem stats = new CTabItem(folder, SWT.NONE, ++itemctr);
		stats.setText(Messages.Statistics);
		
		CTabItem sqlText = new CTabItem(folder, SWT.NONE, ++itemctr);
		sqlText.setText(Messages.Sql_Text);
		sqlTextTabIx = itemctr;
		

		// All composites share the model from init, so init must have supplied one before this
		// runs.
		m_columnEditor = new DDFEditorComposite(folder, SWT.NONE, this.metaData);
		m_indexEditor = new DDFIndexComposite(folder, SWT.NONE, this.metaData);
		m_jcldata = new DDFDataComposite(folder, SWT.NONE, this.metaData);
		m_statComp = new StatComposite(folder, SWT.NONE, this.metaData);
		m_sqlTextComp = new DDFSQLPreviewComposite(folder, SWT.NONE, this.getEditorSite());
		//set folders
		columns.setControl(m_columnEditor);
		indexes.setControl(m_indexEditor);
		jcl.setControl(m_jcldata);
		stats.setControl(m_statComp);

		sqlText.setControl(m_sqlTextComp);
		
		addGlobalHandlers();

		// SWT does not notify selection listeners on a programmatic setSelection, so no SQL is
		// generated here.
		folder.setSelection(columns);
	}

	/**
	 * Set the help context ids for this editor
	 */
	public void setHelpContextIDs() {

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSystem = workbench.getHelpSystem();
		helpSystem.setHelp(super.getSite().getShell(),
				"com.altevio.psql.utilities.ddfbuilder.ddfbuilder_table_def_editor"); //$NON-NLS-1$
	}

	/**
	 * Set the focus to the Columns panel
	 */
	public void setFocus() {
		// SetFocus on column editor
		m_columnEditor.setFocus();
		
		// Display warning & errors from the conversion process
		displayDefinitionChanges();
		
		// Display the data about the table being edited
		updateTypeDisplayView();
	}

	/**
	 * Obtains a reference to the buffer of DDF records and refreshes the display contained in the Data
	 * Type Display view
	 */
	private void updateTypeDisplayView() {
		// findView returns null when the view is not open; in that case nothing is updated.
		BtrieveTypesView view = (BtrieveTypesView) site.getWorkbenchWindow().getActivePage().findView(BtrieveTypesView.ID_VIEW);
		if( view != null )
		{
			view.setEditorModel( metaData );
			view.setRDComp( getRawDataComposite() );
		}
		
	}

	/**
	 * Determines whether any warnings or errors have been encountered as part of the table editor and 
	 * displays them to the user through a dialog
	 */
	private void displayDefinitionChanges() {
		// Runs only once per editor, and only when the model reports at least one issue.
		if (displayedErrors || metaData.getNumIssues() <= 0)
			return;

		// Open the dialog
		String msg;
		if( metaData instanceof DDFTable )
			msg = Messages.TableDefinitionUpdates_text;
		else
			msg = Messages.TableDefinitionCreateUpdates_text;
		
		// Set before the dialog opens, so setFocus calls while it is open or closing skip this method.
		displayedErrors = true;
		MessageDialog.openWarning(site.getShell(), Messages.TableDefinitionUpdates_title, msg);		
		
		// Open the warning view for investigative purposes
		openErrorsView();
		
		// Set the dirty flag so the user can choose to save.
		setDirtyState( true );
	}

	/** Display the definition errors view along with the existing definition view. */
	private void openErrorsView() {
		// Deferred with asyncExec so the views open after the current focus handling returns.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {

				// Show the two views
				try {
					IWorkbenchWindow activeWndw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					IWorkbenchPage activePage = activeWndw.getActivePage();
					DefinitionErrorsView errorsView = (DefinitionErrorsView) activePage.showView(DefinitionErrorsView.ID_VIEW);
					ExistingDefinitionView existingView = (ExistingDefinitionView) activePage.showView(ExistingDefinitionView.ID_VIEW);

					// Ensure both are associated to the correct object
					errorsView.setMetaData(metaData);
					existingView.setMetaData(metaData);
					// Brought to top last so the errors view is the visible one if both views
					// share a stack.
					activePage.bringToTop(errorsView);
				} catch (PartInitException e) {
					DDFBuilderPlugin.getDefault().log(e);
				}
			}
		});
	}

	/**
	 * create a nullable column
	 */
	public void createNullableColumn() {
		m_columnEditor.createNullableColumn();
	}

	/**
	 * create a column
	 */
	public void createColumn() {
		m_columnEditor.createColumn();
	}

	/**
	 * split a column
	 */
	public void splitColumn() {
		m_columnEditor.splitColumn();
	}

	/**
	 * merge a column
	 */
	public void mergeColumn() {
		m_columnEditor.mergeColumn();
	}

	/**
	 * Obtain the database's name
	 * 
	 * @return The name of the database as known to the PSQL Server
	 */
	public String getDatabaseName() throws DBException {
		return metaData.getDatabase().getDatabaseName();
	}
	
	/**
	 * Obtain the table's name
	 * 
	 * @return The name of the table as known to the PSQL Server
	 */
	public String getTableName() {
		return metaData.getTableName();
	}

	/**
	 * Initialize the model of this editor
	 * 
	 * @param model
	 *            - The meta object to define this editor
	 */
	private void initModel(IMetaData model) {
		// Table name is used for the editor's name
		setPartName(model.getTableName());
		
		// Listener registration and usage increment must be matched by the removal and decrement
		// in dispose.
		this.metaData = model;
		metaData.addPropertyChangeListener(this);
		metaData.initializeListeners();
		IServerDatabase db = metaData.getDatabase();
		db.incrementUsageCount();
		ddfAccess = new DDFAccess(db);

	}

	/**
	 * Access the wrapped model set to this editor
	 * 
	 * @return IMetaData - The model object set to this editor
	 */
	public IMetaData getMetaData() {
		return metaData;
	}

	/**
	 * Format the CREATE TABLE statement for the editor.
	 * 
	 * @param createtablestr
	 *            The raw SQL to be formatted
	 * 
	 * @return String The formatted DDL
	 */
	final String getFieldFormattedSqlString( String createtablestr[] )
	{
		// Breaks long statements after the first "(" and after each following ",". For example,
		// "CREATE TABLE orders(id INT, name CHAR(20))" becomes "CREATE TABLE orders( \n\tid INT,
		// \n\tname CHAR(20))". Statements of 35 characters or fewer stay as they are. Every
		// statement is followed by '\n'.
		StringBuffer formattedstr = new StringBuffer();
		for( int i=0; i<createtablestr.length;i++)
		{
			StringBuffer str = new StringBuffer(createtablestr[i]);
			int minLen=35;
			int lastInsertIdx = 0;
			int paraLoc = 0;
			String openchar="(";
		
			// The string only grows inside the loop, so the loop ends through the break once no
			// further delimiter is found.
			while(minLen < str.length())
			{
				lastInsertIdx = str.indexOf( openchar, paraLoc );
				if( lastInsertIdx != -1 )
				{
					// A delimiter right after a digit is skipped, e.g. the comma in
					// "DECIMAL(10,2)".
					if(!Character.isDigit(str.charAt(lastInsertIdx-1)))
					{
						
						if(str.charAt(lastInsertIdx+1) != ' ' )
						{
							str.insert(lastInsertIdx +1, ' ');
						}
						str.insert(lastInsertIdx + 2, '\n');
						str.insert(lastInsertIdx+3, '\t');
						paraLoc = lastInsertIdx + 1;
						openchar=",";
					}
					else
						paraLoc = lastInsertIdx + 1; // we found ( and digit together which does not need \n and \t
				}
				else break;
			}
			formattedstr.append( str );
			formattedstr.append( '\n' );
		}
		return formattedstr.toString();
	}
	
	/**
	 * @param b whether the table is treated as a new table
	 */
	public void setIsNewTable( boolean b )
	{
		m_columnEditor.setIsNewTable( b );
	}
	public boolean isNewTable()
	{
		return m_columnEditor.isNewTable();
	}

	/**
	 * A change to the meta data marks the editor as dirty - i.e. needs a save.
	 * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Any property change marks the editor dirty, whatever the property.
		setDirtyState(true);
	}
	
	/**
	 * Set the dirty state for this editor. This will
	 * ensure the dirty update is applied to this part in the UI.
	 * 
	 * @param dirty
	 */
	public void setDirtyState(boolean dirty) {
		b_dirty = dirty;
		// Firing PROP_DIRTY makes the workbench call isDirty again and refresh the save state.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	/**
	 * Returns the raw data form the DDF buffer
	 * 
	 * @return <code>DDFRawDataComposite</code> The raw data from the DDF Buffer; **may be NULL**
	 */
	public DDFRawDataComposite getRawDataComposite() {
		// May return null; updateTypeDisplayView passes it on unchanged.
		return m_columnEditor.getRawDataComposite();
	}
}
