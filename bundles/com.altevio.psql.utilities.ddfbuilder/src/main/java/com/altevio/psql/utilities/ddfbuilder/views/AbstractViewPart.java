/*
 * Makes a base view part that follows metadata selection. addContentDescriptionHandler registers
 * the part with the metadata selection manager and removes it when the given control is disposed.
 * After that, each selectionChanged call puts the database URI in the content description and the
 * file-statistics title with the table name in the part name. addMessageHandler creates the
 * message area that the three set*Message methods write to, so it must run before any of them.
 */
package com.altevio.psql.utilities.ddfbuilder.views;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionMgr;
import com.altevio.ui.widgets.MessageArea;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.part.ViewPart;

/**
 * Shared base for views that follow metadata selection and show messages at the bottom.
 */
public abstract class AbstractViewPart extends ViewPart implements MetaDataSelectionListener
{
	/**
	 * Null until addMessageHandler runs, so a message call made before then throws.
	 */
	MessageArea m_message;

	public AbstractViewPart()
	{
	}

	/**
	 * Registers the next-part/previous-part actions.
	 */
	public void addGlobalHandlers()
	{
		IWorkbenchAction next = ActionFactory.NEXT_PART.create(getViewSite().getWorkbenchWindow());
		IWorkbenchAction previous = ActionFactory.PREVIOUS_PART.create(getViewSite().getWorkbenchWindow());
		ActionFactory.linkCycleActionPair(next, previous);
		IKeyBindingService service = getViewSite().getKeyBindingService();
		service.registerAction(next);
		service.registerAction(previous);
	}

	/**
	 * @param control
	 */
	public void addContentDescriptionHandler(Composite control)
	{
		control.addDisposeListener(new DisposeListener()
		{

			public void widgetDisposed(DisposeEvent e)
			{
				// AbstractViewPart.this is needed because this here is the listener. Removing the
				// part on dispose stops the manager from calling a disposed view.
				MetaDataSelectionMgr.getInstance().removeSelectionChangedListener( AbstractViewPart.this );
			}

		});

		MetaDataSelectionMgr.getInstance().addSelectionChangedListener( this );
	}

	/**
	 * @param parent
	 */
	public void addMessageHandler(Composite parent)
	{
		m_message = new MessageArea(parent);
		GridData messageData = new GridData(GridData.FILL_HORIZONTAL);
		m_message.setLayoutData(messageData);
	}

	/**
	 * Holds the database URI text from the latest selection.
	 */
	String m_name;

	/* (non-Javadoc)
	 * @see com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionListener#selectionChanged(com.altevio.psql.utilities.ddfbuilder.data.IMetaData)
	 */
	@Override
	public void selectionChanged(IMetaData model)
	{
		// A null model or URI throws here, before the description or part name changes.
		m_name = model.getDatabaseURI().toString();
		super.setContentDescription("[ " + m_name + " ]"); //$NON-NLS-1$ //$NON-NLS-2$
		String name = model.getTableName();
		// The part name uses the table name, while the description above uses the database URI.
		setPartName(Messages.DdfController_FileStatistics + " - " + name); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setPartName(java.lang.String)
	 */
	@Override
	public void setPartName(String part)
	{
		super.setPartName(part);
	}
	
	/**
	 * 
	 * @param msg
	 */
	public void setErrorMessage(String msg) {
		m_message.setErrorMessage(msg);
	}
	
	/**
	 * 
	 * @param msg
	 */
	public void setWarningMessage(String msg) {
		m_message.setWarningMessage(msg);
	}
	
	/**
	 * 
	 * @param msg
	 */
	public void setInfoMessage(String msg) {
		m_message.setInfoMessage(msg);
	}

	/**
	 * The metadata of the active table definition editor; views that show it override this.
	 */
	public void setMetaData(IMetaData metaData) {
	}
}
