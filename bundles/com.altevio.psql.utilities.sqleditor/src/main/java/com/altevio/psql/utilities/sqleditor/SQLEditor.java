/*
 * Provides a workbench text editor for SQL that loads its text from several kinds of input, tracks
 * the database it runs against, and keeps the outline view, status line and shared execute actions
 * in step with the caret and the text. init picks a document provider by input type and may prompt
 * for a database; createPartControl then wires caret listeners, the outline view and the status
 * line area. Caret moves and a debounced document-change timer update the outline, and that sets
 * the haveValidStmt flag which, with the database and the input's permission, enables execution.
 * The execute actions are static and shared by every editor, so updateGlobalActionsEditor aims
 * them at one instance.
 */
package com.altevio.psql.utilities.sqleditor;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.actions.ExecAllAction;
import com.altevio.psql.utilities.sqleditor.actions.ExecInGridAction;
import com.altevio.psql.utilities.sqleditor.actions.ExecInTextAction;
import com.altevio.psql.utilities.sqleditor.actions.LogQueryPlanAction;
import com.altevio.psql.utilities.sqleditor.actions.SelectDBAction;
import com.altevio.psql.utilities.sqleditor.components.SQLCodeScanner;
import com.altevio.psql.utilities.sqleditor.contentoutline.SqlEditorContentOutlinePage;
import com.altevio.psql.utilities.sqleditor.contentoutline.SqlNode;
import com.altevio.psql.utilities.sqleditor.dm.ISQLSource;
import com.altevio.psql.utilities.sqleditor.utils.SqlStringParser;
import com.altevio.psql.utilities.ui.dialogs.SelectDbDialog;
import com.altevio.ui.Plugin;
import com.altevio.ui.editors.FileEditorInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.Timer;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;
import org.eclipse.ui.texteditor.StatusLineContributionItem;
import org.eclipse.ui.texteditor.TextOperationAction;

public class SQLEditor extends TextEditor implements IPropertyChangeListener, ISelectionChangedListener, IDocumentListener, ISQLSource, BusyIndicatableEditor {
	
	private Logger logger = Logger.getLogger("com.altevio.psql.utilities.sqleditor"); //$NON-NLS-1$
	
	/**
	 * Listens for the outline word-count preference; kept so dispose can unregister it, and stays
	 * null for editors that do not set up the outline.
	 */
	private	Preferences.IPropertyChangeListener	prefListener = null;

	/**
	 * Static, so every editor shares one scanner; each init replaces it with a new instance, and
	 * getSQLCodeScanner returns the latest.
	 */
	static private SQLCodeScanner	fSQLCodeScanner;
	private ISqlDocumentProvider 	docProvider;
	public static final String 		UPDATE_TITLE = "UPDATE_TITLE"; //$NON-NLS-1$
	public static final String 		EDITOR_ID = "com.altevio.psql.utilities.sqleditor"; //$NON-NLS-1$
	public static final String 		OUTLINE_VIEW_ID = "org.eclipse.ui.views.ContentOutline"; //$NON-NLS-1$	
	protected SqlEditorContentOutlinePage outlinePage;

    private IDatabase	database = null;
	/**
	 * Stays null unless createPartControl finds or creates the status item, which makes
	 * updateStatusLine a no-op.
	 */
	private StatusLineContributionItem statusLineArea = null;
	private static final String STATUS_AREA_ID = "com.altevio.psql.utilities.sqleditor.statusarea"; //$NON-NLS-1$
	/**
	 * Single-shot Swing timer that delays outline refreshes until typing pauses; created on the
	 * first change seen while the outline is visible, then reused.
	 */
	private Timer timer = null;
	/**
	 * Dirty state used only for ISqlEditorInput inputs; other inputs take the base class's dirty
	 * state.
	 */
	private boolean isDirty = false;
	/**
	 * Set when the editor moves the outline selection itself, so the next selection event is
	 * consumed instead of moving the caret back.
	 */
	private boolean editorGeneratedEvent = false;
	/**
	 * False while the timer rebuilds the outline model; outline selections arriving then are
	 * ignored.
	 */
	private boolean transactionComplete = true;
	/**
	 * Whether there is a statement to run at the caret; it gates the execute actions together with
	 * the database and the input's permission.
	 */
	private	boolean haveValidStmt = true;

	/**
	 * These actions are static and shared across all editor instances, so their enabled state and
	 * target editor reflect whichever editor last updated them.
	 */
	public static ExecAllAction executeAllAction = new ExecAllAction();
	public static ExecInTextAction executeInTextAction = new ExecInTextAction();
	public static ExecInGridAction executeInGridAction = new ExecInGridAction();
	public static SelectDBAction selectDBAction = new SelectDBAction();
	public static LogQueryPlanAction logQueryPlanAction = new LogQueryPlanAction();

	/**
	 * Plain flag read and written through the BusyIndicatableEditor methods; nothing else in this
	 * class reads it.
	 */
	private boolean backgroundTaskRunning = false;
	private SqlHoverManager hoverManager = null;
		
	/*------------------------------------------------------------------------------
	 * Public Methods
	 *----------------------------------------------------------------------------*/
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// The base class builds the source viewer here, so every getSourceViewer call below
		// depends on this coming first.
		super.createPartControl(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getSourceViewer().getTextWidget(), "com.altevio.psql.utilities.ui.sqlEditor");	//$NON-NLS-1$
		
		getSourceViewer().getTextWidget().addMouseListener(new MouseAdapter() {
			// A click moves the caret; the outline is told the new offset, and its result decides
			// whether there is a runnable statement there.
			public void mouseUp(MouseEvent e) {
				// Marks the outline selection change that updatePosition may cause as editor-made,
				// so selectionChanged does not jump the caret back.
				editorGeneratedEvent = true;
				if (outlinePage != null && outlinePage.isVisible()) {
					haveValidStmt = outlinePage.updatePosition(getCursorOffset());
					updateGlobalActionState();
				}
			}
		});

		getSourceViewer().getTextWidget().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// SWT numbers ARROW_UP through END consecutively, so this range catches the arrow
				// keys, Page Up, Page Down, Home and End and ignores typing, which the document
				// listener handles.
				if (e.keyCode >= SWT.ARROW_UP && e.keyCode <= SWT.END) {
					editorGeneratedEvent = true;
					if (outlinePage != null && outlinePage.isVisible()) {
						haveValidStmt = outlinePage.updatePosition(getCursorOffset());
						updateGlobalActionState();
					}
				}
			}
		});

		// The outline view, status area and preference listener are set up only when the editor
		// of this site is a SQLEditor (in 4.31 the opening editor is not yet the active one here),
		// not for an SQLEditor embedded in another editor. Otherwise statusLineArea stays null and
		// updateStatusLine does nothing.
		IWorkbenchPage activePage = Plugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (getSite().getPart() instanceof SQLEditor) {
	        String outlineviewid = SQLEditor.OUTLINE_VIEW_ID;

			// If the outline view is not currently open, open it up.
			try {
				// showView also brings an already open outline view forward; a failure is only
				// logged so the editor still opens.
				activePage.showView(outlineviewid);
			} catch (PartInitException e) {			
				SqlEditorPlugin.getDefault().log(e);
			}
			// The status item is looked up first so editors sharing the action bars reuse one item
			// rather than each adding its own.
			statusLineArea = (StatusLineContributionItem) getEditorSite().getActionBars().getStatusLineManager().find(STATUS_AREA_ID);
			if (statusLineArea == null) {
				// The item is created visible and 30 characters wide, then placed in the status
				// line's END_GROUP.
				statusLineArea = new StatusLineContributionItem(STATUS_AREA_ID, true, 30);
				getEditorSite().getActionBars().getStatusLineManager().appendToGroup("END_GROUP", statusLineArea); //$NON-NLS-1$
			}
			// Both updates run once here because the database may already be set by init before
			// the status item existed.
			updateStatusLine();
			updateGlobalActionState();
			
			prefListener = new Preferences.IPropertyChangeListener() {
				public void propertyChange(Preferences.PropertyChangeEvent event) {
					if (event.getProperty().equals("pref.outline.word.count")) { //$NON-NLS-1$
						// The stored word count is doubled and reduced by one before it reaches
						// the parser, so a preference of 5 becomes 9; the outline is then rebuilt
						// with the new setting.
						SqlStringParser.setWordCount(SqlEditorPlugin.getDefault().getPluginPreferences().getInt("pref.outline.word.count")*2 - 1); //$NON-NLS-1$
						updateOutlinePage();
					}
				}
			};
			
			SqlEditorPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(prefListener);			
		}
	}

	/**
	 * Called from createActions, so it runs once per editor and binds the shared static actions to
	 * this editor site's action bars.
	 */
	private void addGlobalHandlers() {
		IActionBars actionBars = getEditorSite().getActionBars();

		// register the sqleditor global action handlers
    	actionBars.setGlobalActionHandler("com.altevio.psql.utilities.sqleditor.selectDbAction", selectDBAction); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("com.altevio.psql.utilities.sqleditor.dm.execute.all", executeAllAction); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("com.altevio.psql.utilities.sqleditor.dm.execute.text", executeInTextAction); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("com.altevio.psql.utilities.sqleditor.dm.execute.grid", executeInGridAction); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("com.altevio.psql.utilities.sqleditor.logQueryPlanAction", logQueryPlanAction); //$NON-NLS-1$
		
		// add the find action to the edit menu if it is missing
		IMenuManager editmm = actionBars.getMenuManager().findMenuUsingPath("edit"); //$NON-NLS-1$
		// Find is added only when the edit menu exists and lacks it, so opening several editors
		// does not add duplicates.
		if (editmm != null && editmm.find(ActionFactory.FIND.getId()) == null) {
			editmm.appendToGroup("find.ext", ActionFactory.FIND.create(getEditorSite().getWorkbenchWindow()));	 //$NON-NLS-1$
		}

		// register workbench actions with the key binding service
		ActionFactory.IWorkbenchAction saveActionContribution = ActionFactory.SAVE.create(getEditorSite().getWorkbenchWindow());
		ActionFactory.IWorkbenchAction saveallActionContribution = ActionFactory.SAVE_ALL.create(getEditorSite().getWorkbenchWindow());
		ActionFactory.IWorkbenchAction closeActionContribution = ActionFactory.CLOSE.create(getEditorSite().getWorkbenchWindow());
		ActionFactory.IWorkbenchAction closeallActionContribution = ActionFactory.CLOSE_ALL.create(getEditorSite().getWorkbenchWindow());
		ActionFactory.IWorkbenchAction nexteditorActionContribution = ActionFactory.NEXT_EDITOR.create(getEditorSite().getWorkbenchWindow());
		// The next-editor action is bound to this plug-in's own command id so its key binding
		// applies inside the SQL editor.
		nexteditorActionContribution.setActionDefinitionId("com.altevio.psql.utilities.sqleditor.command.nextEditor"); //$NON-NLS-1$
		ActionFactory.IWorkbenchAction prevContribution = ActionFactory.PREVIOUS_EDITOR.create(getEditorSite().getWorkbenchWindow());

		// Linking makes next and previous editor share one cycle state, so each can step back what
		// the other did.
		ActionFactory.linkCycleActionPair(nexteditorActionContribution, prevContribution);

		IKeyBindingService kbs = getEditorSite().getKeyBindingService();		
		kbs.registerAction(saveActionContribution);
		kbs.registerAction(saveallActionContribution);
		kbs.registerAction(closeActionContribution);
		kbs.registerAction(closeallActionContribution);
		kbs.registerAction(nexteditorActionContribution);
		kbs.registerAction(prevContribution);
	}

	public void updateGlobalActionState() {
		// All three must hold: the input permits execution, a database is chosen, and the caret is
		// on a statement; if any fails, the execute and query plan actions are disabled.
		boolean editorValid = allowsSQLExecution() && database != null && haveValidStmt;

		// Only the three execute actions are null-checked, though logQueryPlanAction is also used
		// below.
		if (executeAllAction != null && executeInTextAction != null && executeInGridAction != null) {
			executeAllAction.setEnabled(editorValid);
			executeInTextAction.setEnabled(editorValid);
			executeInGridAction.setEnabled(editorValid);
			logQueryPlanAction.setEnabled(editorValid);
			getEditorSite().getActionBars().updateActionBars();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input type picks the document provider; where the input carries a file, its text is
		// read and put into the provider.
		if (input instanceof IFileEditorInput) {			
			docProvider = new SqlFileEditorDocumentProvider();
			setDocumentProvider(docProvider);
        } else if (input instanceof IFileSqlEditorInput) {
        	// An input that is both IFileSqlEditorInput and ISqlEditorInput lands here because
        	// this test comes first, so its file text is loaded before the database is taken; a
        	// null file leaves the provider's current text.
        	docProvider = ((ISqlEditorInput)input).getDocumentProvider();
        	File	file = ((IFileSqlEditorInput)input).getFile();
        	if (file != null) {
	        	String	text = getTextFromFile(file);
	        	docProvider.setSqlString(text);
        	}
			docProvider.setFile(file);
			setDocumentProvider(docProvider);
	        // The database is only replaced when the input supplies one, so a null from the input
	        // keeps whatever was set before.
	        if (((ISqlEditorInput)input).getDatabase() != null)
	        	database = ((ISqlEditorInput)input).getDatabase();
		} else if(input instanceof ISqlEditorInput){
			docProvider = ((ISqlEditorInput) input).getDocumentProvider();
			setDocumentProvider(docProvider);

			database = ((ISqlEditorInput) input).getDatabase();
		} else if (input instanceof IPathEditorInput) {
			File	file = ((IPathEditorInput)input).getPath().toFile();
			String	text = getTextFromFile(file);
			docProvider = new SqlEditorDocumentProvider(text);
			docProvider.setFile(file);
			setDocumentProvider(docProvider);
	        // Path and location inputs carry no database, so the user is asked to choose one while
	        // the editor opens.
	        setEditorInputDatabase();
        } else if (input instanceof ILocationProvider) {
        	ILocationProvider	provider = (ILocationProvider)input;
        	File	file = provider.getPath(provider).toFile();
        	String	text = getTextFromFile(file);
        	docProvider = new SqlEditorDocumentProvider(text);
        	docProvider.setFile(file);
			setDocumentProvider(docProvider);
	        setEditorInputDatabase();
		} else {
			docProvider = new SqlEditorDocumentProvider();
			setDocumentProvider(docProvider);
		}
		// The editor listens to its own document so documentChanged can mark it dirty and schedule
		// outline refreshes.
		docProvider.addDocumentListener(this);
		// An empty document has no statement to run, so execution starts disabled until text is
		// typed.
		if (docProvider.getSqlString().equals("")) //$NON-NLS-1$
			haveValidStmt = false;
		
		if (input instanceof SqlEditorInput) {
			((SqlEditorInput)input).addPropertyChangeListener(this);
			// Grid data held by the input is shown at once, using the database chosen above, which
			// may be null.
			if (((SqlEditorInput)input).hasGridData())
				SqlEditorPlugin.getExecutionController().showTableData(input, input.getName(), database);	
		}
		
		setSourceViewerConfiguration(new SqlEditorSourceViewerConfiguration());
		fSQLCodeScanner = new SQLCodeScanner();

		setRangeIndicator(new DefaultRangeIndicator());
		setHighlightRange(10, 20, true);
		// The base init runs last so the document provider and viewer configuration are already in
		// place when it loads the input.
		super.init(site, input);
	}

	/**
	 * Opens a modal database dialog during init; if the dialog yields null, execution stays
	 * disabled and the status line shows the no-database text.
	 */
	private void setEditorInputDatabase() {
		Shell shell;
		shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		SelectDbDialog	dlg = new SelectDbDialog(shell);
		dlg.open();
		database = dlg.getDatabase();
	}
	
	/**
	 * Rebuilds the text line by line and ends each line with a newline, so "a\r\nb" becomes
	 * "a\nb\n"; a null file gives an empty string, and on a read error the text read so far is
	 * returned after the error is shown.
	 */
	private String getTextFromFile(File file) {
    	StringBuffer		   		sb = new StringBuffer(250);
    	
    	if (file == null)
    		return sb.toString();
		
    	BufferedReader		br = null;
    	try {
	    	br = new BufferedReader(new FileReader(file));
	    	String					line;

		    while ((line = br.readLine()) != null) {
		    	sb.append(line);
		    	sb.append('\n');
		    }
    	} catch (IOException e) {
    		SqlEditorPlugin.getDefault().showDialogAndLog(e);
    	} finally {
    		// Closing is attempted even after a read error; a close failure is also reported
    		// rather than thrown.
    		try {
    			if (br != null)
    				br.close();
    		} catch (IOException e) {
    			SqlEditorPlugin.getDefault().showDialogAndLog(e);
    		}
    	}
    	return sb.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#createActions()
	 */
	protected void createActions() {
		super.createActions();
		ResourceBundle	bundle = SqlEditorPlugin.getDefault().getResourceBundle();

		// Format, content assist and context tip are registered under the message keys so key
		// bindings and menus can look them up by those names.
		Action action = new TextOperationAction(bundle, Messages.SQLEDITOR_ACTION_CONTENTFORMAT.get(), this, SourceViewer.FORMAT);
		setAction(Messages.SQLEDITOR_ACTION_CONTENTFORMAT.get(), action);

		action = new TextOperationAction(bundle, Messages.SQLEDITOR_ACTION_CONTENTASSIST.get(), this, SourceViewer.CONTENTASSIST_PROPOSALS);
		setAction(Messages.SQLEDITOR_ACTION_CONTENTASSIST.get(), action);

		action = new TextOperationAction(bundle, Messages.SQLEDITOR_ACTION_CONTENTTIP.get(), this, SourceViewer.CONTENTASSIST_CONTEXT_INFORMATION);
		setAction(Messages.SQLEDITOR_ACTION_CONTENTTIP.get(), action);

		// Global handlers are registered here because the action bars are available once actions
		// are being created.
		addGlobalHandlers();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#dispose()
	 */
	public void dispose() {
		super.dispose();

		// Stopping the timer prevents a pending outline refresh from firing after the editor is
		// gone.
		if (timer != null)
			timer.stop();
    	// Clearing outlinePage also makes any already queued outline refresh return early.
    	outlinePage = null;
    	docProvider = null;
		if (prefListener != null)
			SqlEditorPlugin.getDefault().getPluginPreferences().removePropertyChangeListener(prefListener);
	}
	
	static public SQLCodeScanner getSQLCodeScanner() {
		return fSQLCodeScanner;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		// ISqlEditorInput inputs report the flag kept by setDirty; other inputs defer to the base
		// class.
		if (getEditorInput() instanceof ISqlEditorInput)
			return isDirty; 
		else
			return super.isDirty();
	}
	
	private void setDirty(boolean value) {
		isDirty = value;
		// Firing PROP_DIRTY makes the workbench redraw the title and save state.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void setSqlString(String string){
	    // Before init sets a provider, this call does nothing.
	    if (docProvider != null)
	    	docProvider.setSqlString(string);
	}
	
	public String getEditorContents() {
		if (docProvider != null)
			return docProvider.getSqlString();
		return ""; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// For file-backed inputs the base class writes the document; the flags are cleared only
		// when the monitor was not cancelled.
		if (getEditorInput() instanceof IFileEditorInput || getEditorInput() instanceof IFileSqlEditorInput) {
			super.doSave(monitor);
			if (!monitor.isCanceled()) {
				setDirty(false);
				if (getEditorInput() instanceof SqlEditorInput)
					((SqlEditorInput)getEditorInput()).setIsDirty(false);
				if (getEditorInput() instanceof IFileSqlEditorInput)
					((IFileSqlEditorInput)getEditorInput()).setFile(((SqlEditorDocumentProvider)docProvider).getFile());
			}
		} else if (getEditorInput() instanceof ISqlEditorInput) {
			// The input saves itself; if it reports failure, the method returns before the dirty
			// flag, title and outline are touched.
			if (((ISqlEditorInput)getEditorInput()).doSave() == false)
				return;
			setDirty(false);
		} else {
			super.doSave(monitor);
		}
		
		// The title follows the input's name, which may have changed with the file just saved.
		if (!monitor.isCanceled())
			setPartName(getEditorInput().getName());
		updateOutlinePage();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doSaveAs()
	 */
	public void doSaveAs() {
		// The input type picks the save-as route; each route ends with an outline refresh below.
		if (getEditorInput() instanceof IFileEditorInput) {
			super.doSaveAs();
		} else if (getEditorInput() instanceof IFileSqlEditorInput) {
			IProgressMonitor	monitor = new NullProgressMonitor();
			// A cancelled or empty file dialog gives null, and then nothing is saved.
			File				file = getFileName();
			if (file != null) {		
				ISqlDocumentProvider	sqlDocProvider = ((ISqlEditorInput)getEditorInput()).getDocumentProvider();	
				// The new file goes to the input's own provider, and doSave then writes it and
				// syncs the input's file.
				sqlDocProvider.setFile(file);
				doSave(monitor);
			}
		} else if (getEditorInput() instanceof ISqlEditorInput) {
			// The input runs its own save-as; the editor is marked clean only on success.
			if (((ISqlEditorInput)getEditorInput()).doSaveAs())
				setDirty(false);
		} else if (getEditorInput() instanceof FileEditorInput) {
			// The text is taken before saving so it can be put back into the provider before the
			// new input is set.
			String					text = getEditorContents();
			// The provider's file is cleared before saving; the file it holds afterwards is used
			// to build the new input.
			docProvider.setFile(null);
			IProgressMonitor	    monitor = new NullProgressMonitor();
			doSave(monitor);
			if (!monitor.isCanceled()) {
				FileEditorInput		fileInput = new FileEditorInput(docProvider.getFile());
				docProvider.setSqlString(text);
				setInput(fileInput);
				setPartName(getEditorInput().getName());	
			}
		} else {				
			super.doSaveAs();
		}

		updateOutlinePage();
	}
	
	/**
	 * Rebuilds the outline view from the full text; nothing happens while the outline is not
	 * shown.
	 */
	private void updateOutlinePage() {
		if (outlinePage != null && outlinePage.isVisible())
			outlinePage.updateView(getEditorInput().getName(), getEditorContents());
	}
	
	/**
	 * Updates only the outline's model; runs on the timer thread, so the view refresh is posted
	 * separately to the display thread.
	 */
	private void updateOutlineModel() {
		if (outlinePage != null && outlinePage.isVisible() && getEditorInput() != null)
			outlinePage.updateModel(getEditorInput().getName(), getEditorContents());
	}

	
	/**
	 * Updates the status line area.  
	 */
	public void updateStatusLine() {
		if (statusLineArea == null)	return;
		// With no database, or if reading its server name fails, the status line shows the
		// no-database text.
		if (database == null)
			statusLineArea.setText(Messages.SQLEDITOR_NODB_STATUSTEXT.get());
		else {
			try {
				String[] subs = new String[2];
				subs[0] = database.getServer().getName();
				subs[1] = database.getDatabaseName();
				// The server name and database name fill the two placeholders of the status
				// message.
				statusLineArea.setText(Messages.SQLEDITOR_STATUSTEXT.get(subs));
			} catch (DBException e) {
				statusLineArea.setText(Messages.SQLEDITOR_NODB_STATUSTEXT.get());
			}
		}
	}

	private File getFileName() {
		File file = null;
	
		FileDialog		dlg = new FileDialog(SqlEditorPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getShell(), SWT.SAVE);
		dlg.setText(Messages.SQLEDITOR_QUERY_ENTERFILE.get());
		String	filename = dlg.open();
		// A cancelled dialog returns null and an empty name is treated the same, so callers get
		// null in both cases.
		if (filename != null && filename.length() > 0) {
			file = new File(filename);
		}
		return file;
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		// SqlEditorInput sends this event after init registers the editor as its listener; only
		// UPDATE_TITLE renames the tab.
		if (event.getProperty().equals(UPDATE_TITLE))
			setPartName(getEditorInput().getName());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		// Plain ISqlEditorInput inputs disallow Save As unless they are also IFileSqlEditorInput
		// inputs, which are tested first.
		if (getEditorInput() instanceof IFileSqlEditorInput)
			return true;
		else if (getEditorInput() instanceof ISqlEditorInput)
			return false;
		else
			return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// The platform adapter manager is asked first; when it supplies the outline page, the
		// editor keeps it and listens to its selections.
		IAdapterManager	 adapterManager = Platform.getAdapterManager();
		Object result = adapterManager.getAdapter(this, adapter);
		if (result instanceof SqlEditorContentOutlinePage) {
			outlinePage = (SqlEditorContentOutlinePage)result;
			outlinePage.addSelectionChangedListener(this);
			return outlinePage;
		}
		return super.getAdapter(adapter);
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		if(event.getSelection() instanceof IStructuredSelection){
			IStructuredSelection	selection = (IStructuredSelection)event.getSelection();

			// Only statement nodes move the caret; the node's offset is revealed with zero length,
			// placing the caret at the statement start.
			if (selection.getFirstElement() instanceof SqlNode) {
				if (!editorGeneratedEvent && transactionComplete) {
					SqlNode	node = (SqlNode) selection.getFirstElement();
					selectAndReveal(node.getOffset(), 0);
				} else {
					// An editor-made or mid-rebuild selection is consumed here and the flag reset,
					// so the next user click in the outline works again.
					editorGeneratedEvent = false;
				}
			}
		}
	}

	public String getCurrentSqlString(){
		String	fullText = getEditorContents();
		int	offset = getCursorOffset();
		// The caret offset is adjusted with skipNewLineChars before the statement at that offset
		// is extracted from the full text.
		offset = SqlStringParser.skipNewLineChars(fullText, offset);
		return SqlStringParser.getSqlStringAtOffset(getEditorContents(), offset);
	}
	
	/**
	 * The caret's offset in the document: the start of the selection (the 4.31 cursor position
	 * text counts tab widths and carries the selection, so it is not parsed).
	 */
	private int getCursorOffset() {
		return ((ITextSelection) getSelectionProvider().getSelection()).getOffset();
	}

	/**
	 * The statements of the selected text, or else the statement at the caret.
	 */
	public String[] getCurrentSqlStrings() {
		// A non-empty selection is split into all its statements; otherwise only the statement at
		// the caret is used, and a blank result gives an empty array.
		ITextSelection selection = (ITextSelection) getSelectionProvider().getSelection();
		if (selection.getLength() > 0)
			return SqlStringParser.getAllSqlStrings(selection.getText());
		String sql = getCurrentSqlString();
		return sql.length() == 0 ? new String[0] : new String[] { sql };
	}

	public SqlHoverManager getHoverManager() {
		// Created on first use because it needs the source viewer, which exists only after
		// createPartControl.
		if (hoverManager == null)
			hoverManager = new SqlHoverManager(this, getSourceViewer());
		return hoverManager;
	}

	public boolean isBackgroundTaskRunning() {
		return backgroundTaskRunning;
	}

	public void setBackgroundTaskRunning(boolean running) {
		backgroundTaskRunning = running;
	}

	/**
	 * Splits the whole document into statements, regardless of caret or selection.
	 */
	public String[] getAllSqlStrings(){
		return SqlStringParser.getAllSqlStrings(getEditorContents());
	}

	/**
	 * Required by IDocumentListener; all work happens after the change in documentChanged.
	 */
	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		// Every change marks the editor dirty, even when the outline is hidden and no refresh is
		// scheduled.
		setDirty(true);
		if (outlinePage != null && outlinePage.isVisible()) {
			if (timer == null) {
				// Restarting this single-shot timer on each change delays the refresh until 750 ms
				// after the last edit; keystrokes 300 ms apart keep pushing it back.
				timer = new Timer(750, new ActionListener() {
					// The display is captured when the listener is created, because
					// actionPerformed runs on the Swing timer thread, not the SWT thread.
					Display		display = getSite().getWorkbenchWindow().getShell().getDisplay();

					public void actionPerformed(ActionEvent e) {
						// Outline selections are ignored while the model is rebuilt; the flag is
						// set back once the refresh has been queued.
						transactionComplete = false;
						updateOutlineModel();
						// Widgets may only be touched on the SWT display thread, so the view
						// refresh and action updates are posted there.
						display.asyncExec(new Runnable() {
							public void run() {
								if (outlinePage == null)
									return;
								logger.finer("Outline view refresh"); //$NON-NLS-1$
								editorGeneratedEvent = true;
								outlinePage.refresh(getCursorOffset());
								// The statement under the caret is recomputed after the edit, so
								// deleting it disables execution and typing one enables it.
								if (getCurrentSqlString().equals("")) //$NON-NLS-1$
									haveValidStmt = false;
								else
									haveValidStmt = true;
								updateGlobalActionState();
							}
						});
						transactionComplete = true;
					}
				});
				timer.setRepeats(false);
		    }

			if (timer.isRunning()) {
		        timer.restart();
		    } else {
		    	timer.start();
		    }
		}
	}
	
	/**
	 * Inputs other than SqlEditorInput are treated as having grid data.
	 */
	public boolean hasGridData() {
		if (getEditorInput() instanceof SqlEditorInput)
			return ((SqlEditorInput)getEditorInput()).hasGridData();
		else
			return true;
	}

	/**
	 * Inputs other than SqlEditorInput always permit execution; a SqlEditorInput decides for
	 * itself.
	 */
	public boolean allowsSQLExecution() {
		if (getEditorInput() instanceof SqlEditorInput)
			return ((SqlEditorInput)getEditorInput()).allowsSQLExecution();
		else
			return true;
	}
	
	public IDatabase getDatabase() {
		return database;
	}

	/**
	 * Changing the database also refreshes the status line and re-evaluates which execute actions
	 * are enabled.
	 */
	public void setDatabase(IDatabase aDatabase) {
		database = aDatabase;
		updateStatusLine();
		updateGlobalActionState();
	}
	
	/**
	 * Points the shared global actions at this editor.
	 */
	public void updateGlobalActionsEditor() {
		// Because the actions are static, each call retargets them from the previously active
		// editor to this one.
		executeAllAction.setEditor(this);
		executeInTextAction.setEditor(this);
		executeInGridAction.setEditor(this);
		logQueryPlanAction.setEditor(this);
		selectDBAction.setEditor(this);
		updateGlobalActionState();
	}

	/**
	 * Only the field changes; the provider given to the base class in init stays in place.
	 */
	public void setDocProvider(ISqlDocumentProvider docProvider) {
		this.docProvider = docProvider;
	}

	public StyledText getTextControl() {
		return  getSourceViewer().getTextWidget();
		
	}

}
