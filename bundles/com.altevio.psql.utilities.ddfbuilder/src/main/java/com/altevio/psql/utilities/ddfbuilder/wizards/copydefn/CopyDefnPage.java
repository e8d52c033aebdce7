package com.altevio.psql.utilities.ddfbuilder.wizards.copydefn;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.ui.validaters.veto.CharListVetoer;
import com.altevio.ui.validaters.veto.NonLetterStartTextVetoer;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The first page of the copy tab definition wizard.
 *
 */

public class CopyDefnPage extends WizardPageExt
{
	/**
	 * The parent composite.
	 */
	Composite m_parent;
	
	/**
	 * List of servers.
	 */
	private IServer m_serverList[];
	
	/**
	 * Combo Box to select a Server.
	 */
	private Combo m_serverCombo;

	/**
	 * List of databases for a particular server.
	 */
	private IDatabase m_dbList[];
	
	/**
	 * Combo Box to select the database to copy into.
	 */
	private Combo m_dbCombo;

	/**
	 * Label for the target table name.
	 */
	private Label m_tableL;
	
	/**
	 * Text Box for the target table name.
	 */
	private Text m_tableT;

	/**
	 * Construct the Wizard page for copying a table.
	 * @param pageName Name for the page
	 * @param title page title
	 * @param description page description
	 */
	public CopyDefnPage( String pageName, String title, String description )
	{
		super( pageName, title, description, null );
	}
	/**
	 * Create all of the widgets on this page.
	 * @param parent the parent composite.
	 */
	public void createContent( Composite parent )
	{
		String title = getTitle();
		
		CopyDefnWizardModel wm = (CopyDefnWizardModel)getModel();
		
		title += " - " + wm.getSourceTable().getName(); //$NON-NLS-1$
		setTitle( title);
		
		m_parent = parent;
		Composite composite = new Composite( parent, SWT.NONE );
		composite.setLayout( new GridLayout( 2, false ) );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		
		// The server control must be created before the database control. populateDBList reads
		// m_serverList and the server combo's selection index.
		createServerControl( composite );
		
		createTargetDatabaseCtrl( composite );
		
		createTableNameCtrl( composite );
	}
	/**
	 * Create controls for the target table name
	 * @param parent
	 */
	private void createTableNameCtrl( Composite parent)
	{
		m_tableL = new Label( parent, SWT.NONE );
		m_tableL.setText( Messages.Wizard_TargetTblPageDesc );

		m_tableT = new Text( parent, SWT.BORDER );
		GridData dt = new GridData( GridData.FILL_HORIZONTAL );
		m_tableT.setLayoutData( dt );
		
		m_tableT.addKeyListener( new KeyListener()
		{
			public void keyPressed( KeyEvent e )
			{
				setMessage("");   //$NON-NLS-1$
			}
			
			public void keyReleased( KeyEvent e )
			{
				// Page completeness is recomputed after every keystroke. keyPressed has already
				// cleared any informational message.
				if ( canFlipToNextPage())
				{
					setPageComplete( true );
				}
				else
				{
					setPageComplete( false );
				}
			}
		});
	}
	
	private void createServerControl( Composite parent)
	{
		new Label( parent, SWT.NONE ).setText( Messages.Wizard_TargetSrvrPageDesc );
		m_serverCombo = new Combo( parent, SWT.READ_ONLY );
		try 
		{
			m_serverList = ServerManager.getManager().getAllServers();
		} 
		catch (CoreException ce)
		{
			m_serverList = new IServer[0];
			DBNavigatorPlugin.getDefault().showDialogAndLog(ce);
			return;
		}
		for(int i = 0 ; i < m_serverList.length ; ++i)
		{
			// Items are added in array order, so combo index i always maps to m_serverList[i].
			m_serverCombo.add(m_serverList[i].getName());
		}

		m_serverCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL) );

		WizardExt theWizard = (WizardExt)getWizard();
		CopyDefnWizardModel wm = (CopyDefnWizardModel)theWizard.getModel();
		// On a read-only combo, setText selects the matching item. That sets the selection index
		// populateDBList uses to preselect the source server.
		m_serverCombo.setText( wm.getSourceServer().getName());

		/**
		 * Repopulate the list of databases when a new
		 * server is selected.
		 */
		m_serverCombo.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent e )
			{
				populateDBList();
			}
		});
	}
	
	private void createTargetDatabaseCtrl( Composite parent )
	{
		new Label( parent, SWT.NONE ).setText( Messages.Wizard_TargetDbPageDesc );
		m_dbCombo = new Combo( parent, SWT.READ_ONLY);
		m_dbCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ));
		
		m_dbCombo.removeAll();
		
		populateDBList();
	}

	private void populateDBList()
	{
		WizardExt theWizard = (WizardExt)getWizard();
		CopyDefnWizardModel wm = (CopyDefnWizardModel)theWizard.getModel();
		if ( m_serverCombo.getSelectionIndex() < 0 )
		{
			m_dbList = new IDatabase[0];
			m_dbCombo.removeAll();
			return;
		}
		try
		{
			m_dbList = m_serverList[m_serverCombo.getSelectionIndex()]
	                                  .getAllDatabases();
		}
		catch(DBException e1)
		{
			m_dbList = new IDatabase[0];
			m_dbCombo.removeAll();
			DBNavigatorPlugin.getDefault().showDialogAndLog(e1);
			return;
		}

		// If getAllDatabases throws, m_dbList and the combo are cleared above and the method
		// returns.
		m_dbCombo.removeAll();

		for(int i = 0 ; i < m_dbList.length ; ++i)
		{
			// Combo index i maps to m_dbList[i], which isValidTableName and applyPage rely on.
			m_dbCombo.add(m_dbList[i].getName());
		}
		try
		{
			// Server names are compared case-insensitively. On the source server the source
			// database is preselected; otherwise the first database is. On a server with no
			// databases, select(0) changes nothing.
			if ( wm.getSourceServer().getName().equalsIgnoreCase( m_serverCombo.getText()))
			{
				m_dbCombo.setText( wm.getSourceDatabase().getDatabaseName());
			}
			else
			{
				m_dbCombo.select( 0 );
			}
		}
		catch(DBException e1)
		{
			DBNavigatorPlugin.getDefault().showDialogAndLog(e1);
			return;
		}
	}
	
	public boolean canFlipToNextPage()
	{
		return isValidTableName();
	}
	public boolean isPageComplete()
	{
		return isValidTableName();
	}
	public boolean isValidTableName()
	{
		// Checks run in order: empty, longer than 20 characters, forbidden characters, already
		// present in the selected database. A 21-character name stops at the length check. Each
		// failure moves focus to the text box and sets the error message. Because
		// canFlipToNextPage and isPageComplete both call this, merely querying page state has
		// these side effects.
		String tblName = m_tableT.getText();
		if ( tblName == null || tblName.length() == 0 )
		{
			m_tableT.setFocus();
			setErrorMessage( Messages.SqlTableDefnComposite_TableNameError );
			return false;
		}
		if ( tblName.length() > 20 )
		{
			m_tableT.setFocus();
			setErrorMessage( Messages.SqlTableDefnComposite_LongTableNameError );
			return false;
		}
		
		// The forbidden set includes the space character as well as the path and wildcard
		// characters.
		CharListVetoer v = new CharListVetoer( "\\/:*?\"<>| " ); //$NON-NLS-1$
		if ( v.vetoInsert( "", "", tblName, 0, 0 ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			m_tableT.setFocus();
			setErrorMessage( v.getVetoReason() );
			return false;
		}
		if ( m_dbCombo.getSelectionIndex() < 0 )
		{
			setErrorMessage( null );
			return false;
		}
		// getItem returns null when the selected database has no table of that name.
		if ( m_dbList[ m_dbCombo.getSelectionIndex()].getTables().getItem( tblName) != null)
		{
			setErrorMessage( NLS.bind( Messages.SqlTableDefnComposite_TableExistsError,
					new String[]{ m_dbList[ m_dbCombo.getSelectionIndex()].getName(), tblName}));
			m_tableT.setFocus();
			return false;
		}
		// Clearing the error is needed so a message from an earlier failed check does not linger.
		setErrorMessage( null );
		return true;
	}
	
	/**
	 * Copy the values from the page into the data module.
	 */
	public void applyPage()
	{
		WizardExt theWizard = (WizardExt)getWizard();
		CopyDefnWizardModel wm = (CopyDefnWizardModel)theWizard.getModel();		
	
		setMessage("");   //$NON-NLS-1$
		
		wm.setTargetTable( m_tableT.getText() );
		// Combo indexes are resolved back to objects through the parallel arrays filled when the
		// combos were populated.
		wm.setTargetServer( m_serverList[ m_serverCombo.getSelectionIndex()]);
		wm.setTargetDatabase( m_dbList[ m_dbCombo.getSelectionIndex()]);
	}
	
	public void pageVisible()
	{
		m_tableT.setFocus();
	}
	
	/**
	 * Check to make sure the table name is
	 * valid before moving to the next page;
	 * otherwise show an error and stay here.
	 */
	public IWizardPage getNextPage()
	{
		// The letter-first rule is not part of isValidTableName, so the page can be complete while
		// Next still refuses. Returning null keeps the wizard on this page after the error dialog.
		boolean tableNameValid = isTableNameValid( m_tableT.getText());
		if ( tableNameValid )
		{
			return super.getNextPage();
		}
		m_tableT.setFocus();
		MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				Messages.Wizard_TargetTblPageDesc, Messages.CopyDefnWizard_TableNameError);
		return null;
	}
	
	/**
	 * Check if the table name starts with a letter.
	 */
	public boolean isTableNameValid( String tableName)
	{
		NonLetterStartTextVetoer verif = new NonLetterStartTextVetoer();
		if ( verif.vetoInsert( "", tableName, "", 0, 0)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return false;
		}
		return true;
	}
}
