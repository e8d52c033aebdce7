package com.altevio.psql.utilities.ddfbuilder.editors;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;
import com.altevio.ui.widgets.MessageArea;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

/**
 * 
 *
 * A factored class providing common toolbar actions and a message area for the editors.
 *  
 */
public abstract class AbstractEditorPart extends EditorPart
{	
	/**
	 * Same object passed to setInput in init; kept for subclasses in this package.
	 */
	IEditorInput m_input;		// Input from editor manager

	private IToolBarManager toolbar;

	private RefreshAction refreshAction;
	private CopyAction copyAction;
	private PrintAction printAction;
	private SaveAction saveAction;
	String m_name;
	MessageArea m_messageArea;
	
	protected boolean b_dirty = false;	
	IEditorSite m_site;

	/** 
	 * Copy action. Subclass should implement. 
	 */
	abstract public void onCopy();

	/** 
	 * Refresh action. Subclass should implement.
	 */
	abstract public void onRefresh();
	
	/** 
	 * Print action. Subclass should implement.
	 */
	abstract public void onPrint();
	
    /**
     * Install the copy, refresh, save and print buttons in the toolbar of subclasses.
     */
    public void addToolbarActions()
    {
    	refreshAction = new RefreshAction();
    	copyAction = new CopyAction();
    	printAction = new PrintAction();
    	saveAction = new SaveAction();
    	
    	// Buttons appear in the order added: copy, refresh, save, print.
    	IEditorSite esite = super.getEditorSite();
    	toolbar = esite.getActionBars().getToolBarManager();
    	toolbar.add(copyAction);
    	toolbar.add(refreshAction);
    	toolbar.add(saveAction);
    	toolbar.add(printAction);
    	// Forces the toolbar to redraw now so the new buttons show without waiting for another
    	// update.
    	toolbar.update(true);
    }
	
    /**
     * Set the context help for the editor
     */
    abstract public void setHelpContextIDs();
        
	/**
	 * Define action handlers for all of the global actions
	 */
	public void addGlobalHandlers()
	{
		ActionFactory.IWorkbenchAction actionNext = ActionFactory.NEXT_PART.create(getEditorSite().getWorkbenchWindow());
		ActionFactory.IWorkbenchAction actionPrevious = ActionFactory.PREVIOUS_PART.create(getEditorSite().getWorkbenchWindow());
		
		// Links the pair so each cycle action knows its opposite direction.
		ActionFactory.linkCycleActionPair(actionNext, actionPrevious);
		
		// Now register the retargetable actions to the key binding service
		IKeyBindingService service = super.getEditorSite().getKeyBindingService();
		service.registerAction(actionNext);
		service.registerAction(actionPrevious);
	}

	public void setPartName(String partName)
	{
		super.setPartName(partName);
	}
	
	/**
	 * Shows the database URI in brackets as the content description, e.g. "[ uri ]".
	 */
	public void selectionChanged(IMetaData metadata)
	{
		m_name = metadata.getDatabaseURI().toString();
		super.setContentDescription("[ "+ m_name+" ]"); 
	}
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		super.setSite(site);
		super.setInput(input);
			
		m_site = site;
		m_input = input;
		
		// Called last because implementations may use getSite(), which is only set by the setSite
		// call above.
		setHelpContextIDs();
	}
	
	/**
	 * Install the message handler in the editor
	 * @param parent the parent composite
	 */
	public void addMessageHandler(Composite parent) 
	{
		// Must run before any static message setter targets this editor, since those setters use
		// m_messageArea directly.
		m_messageArea = new MessageArea(parent);
		m_messageArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * Sets the error message.
	 * @param message
	 */
	 
	public static void setErrorMessage(String message)
	{
		getEditor().m_messageArea.setErrorMessage(message);
	}
	
	/**
	 * sets the WarningMessage
	 * @param message
	 */
	public static void setWarningMessage(String message)
	{
		getEditor().m_messageArea.setWarningMessage(message);
	}
	
	/**
	 * sets the InfoMessage
	 * @param message
	 */
	public static void setInfoMessage(String message)
	{
		getEditor().m_messageArea.setInfoMessage(message);
	}
	
	/**
	 * Clears, not hides the messageArea 
	 */
	public static void clearMessage()
	{
		getEditor().m_messageArea.setMessage("");
	}

	public static void clearWarning()
	{
		getEditor().m_messageArea.clearWarning();
	}
	
	/**
	 * Gets the active editor so we can set Error, Warning, Info messages on it
	 */
	private static AbstractEditorPart getEditor()
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage(); 
		AbstractEditorPart editor = (AbstractEditorPart)page.getActiveEditor();
		return editor;
	}

	/**
	 * Action for Refresh
	 * 
	 */
    class RefreshAction extends Action
    {
		public RefreshAction()
		{
			super();
			setToolTipText(Messages.Refresh);		
			// Image files are resolved relative to the ImageMgr class.
			ImageDescriptor imageSelectAll = ImageDescriptor.createFromFile(ImageMgr.class, "refresh.gif");
			setImageDescriptor(imageSelectAll);
		}
		public void run()
		{
			onRefresh();
		}
	};
	
	/**
	 * Action for Copy 
	 * 
	 */
    class CopyAction extends Action
    {		
		public CopyAction()
		{
			super();
			setToolTipText(Messages.Copy);
			ImageDescriptor imageCopy = ImageDescriptor.createFromFile(ImageMgr.class, "copy.gif");
			setImageDescriptor(imageCopy);
		}
		
		public void run()
		{
			onCopy();
		}			
	};
   
	/**
	 * Action for Print 
	 * 
	 */
    class PrintAction extends Action
    {		
		public PrintAction()
		{
			super();
			setToolTipText(Messages.Print);
			ImageDescriptor imagePrint = ImageDescriptor.createFromFile(ImageMgr.class, "print.gif");
			setImageDescriptor(imagePrint);
		}
		
		public void run()
		{
			onPrint();
		}			
	};
	
	/**
	 * Action for Save 
	 * 
	 */
    class SaveAction extends Action
    {		
		public SaveAction()
		{
			super();
			setToolTipText(Messages.Save);
            
			ImageDescriptor imageSave = ImageDescriptor.createFromFile(ImageMgr.class, "save.gif");
			setImageDescriptor(imageSave);
		}
		
		public void run()
		{
			// The Save button runs Save As, so it always prompts for a table name.
			doSaveAs();
		}			
	};
}
