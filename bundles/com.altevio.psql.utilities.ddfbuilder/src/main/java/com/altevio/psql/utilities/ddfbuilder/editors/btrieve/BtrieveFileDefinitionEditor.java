/*
 * Eclipse editor for defining a new Btrieve file on two tabs and creating it on the server.
 * createPartControl builds a message area, a tab folder with a target composite and a key
 * composite, and an Apply button. setInput must come after createPartControl, because it builds a
 * BtrieveFileDataModel from a data path and hands it to both composites. doSave runs from the
 * workbench or from Apply. It has each composite write into the shared model, then has the model
 * create the file. The dirty flag is cleared only if every step succeeds.
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.editors.AbstractEditorPart;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;
import com.altevio.ui.widgets.MessageArea;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

public class BtrieveFileDefinitionEditor extends AbstractEditorPart
{
	public static String EDITOR_ID = "com.altevio.psql.utilities.ddfbuilder.editors.BtrieveFileDefinitionEditor"; //$NON-NLS-1$
	
	MessageArea m_message;
	Button m_applyButton;
	
	BtrieveTargetConfigComposite m_target;
	BtrieveKeyConfigComposite m_keys;
	/**
	 * Built by setInput and shared with both composites; it is null until setInput runs.
	 */
	BtrieveFileDataModel m_model;
	
	public BtrieveFileDefinitionEditor () {
		
	}

	@Override
	public void onCopy() {
		
	}

	@Override
	public void onPrint() {
		
	}

	@Override
	public void onRefresh() {
		
	}
	
	/**
	 * A DBException while reading the server, database or path names is shown and logged. In that
	 * case m_model and the composites are left as they were.
	 */
	public void setInput(DDFDataPath path) {
		try {
			m_model = new BtrieveFileDataModel(path.getDatabase().getServer().getName(), 
					path.getDatabase().getDatabaseName(), path.getName());
			
			m_target.setInput(m_model);
			m_keys.setInput(m_model);
			// A newly loaded definition has not been written yet, so the editor starts out
			// unsaved.
			b_dirty = true;
		} catch (DBException e) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
		}
	}
	
	public void definitionChanged() {
		b_dirty = true;
	}
	
	public void definitionSaved() {
		b_dirty = false;
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * The target tab saves first, then the key tab, and both write into the model before
	 * model.save. If either returns false, the save stops and the editor stays dirty.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Clear any old messages
		m_message.setMessage(""); //$NON-NLS-1$
		
		if (!m_target.save()) {
			return;
		}
		if (!m_keys.save()) {
			return;
		}
		try {
			m_model.save();
		} catch (BtrieveException e) {
			// The error is shown and the dirty flag is kept, so the user can correct the
			// definition and apply again.
			DdfController.showError(e);
			return;
		}
		b_dirty = false;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
		
	}

	@Override
	public boolean isDirty() {
		return b_dirty;
	}

	public boolean isSaveAllowed() {
		return true;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public IStatusLineManager getStatusLineManager() {
		return getEditorSite().getActionBars().getStatusLineManager();		
	}
	
	@Override
	public void createPartControl (Composite parent) {
		/*
		 * Called by workbench to create editor part
		 */
		b_dirty = true;
		Composite tabsComp = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout(1,true);
		tabsComp.setLayout(mainLayout);
		GridData data = new GridData(GridData.FILL_BOTH);
		tabsComp.setLayoutData(data);
		
		m_message = new MessageArea(tabsComp);
		GridData mData = new GridData(GridData.FILL_HORIZONTAL);
		m_message.setLayoutData(mData);
		
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				
			}
		
		});
				
		addGlobalHandlers();

		// add the tabs
		buildTabs(tabsComp);
		buildButtons(tabsComp);
	}

	private void buildTabs(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent,
				SWT.BOTTOM);	
		GridLayout folderLayout = new GridLayout();
		tabFolder.setLayout(folderLayout);
		GridData folderData = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(folderData);
		
		TabItem item1 = new TabItem(tabFolder, SWT.NONE);
		item1.setText(Messages.BtrvFileDefnEditor_FileSpecifications);
		
		TabItem item2 = new TabItem(tabFolder, SWT.NONE);
		item2.setText(Messages.BtrvFileDefnEditor_KeySpecifications);
				
		// The target composite gets m_message, the same area above the tabs that doSave clears at
		// the start of each save.
		m_target = new BtrieveTargetConfigComposite(tabFolder, SWT.NONE, this.m_message);
		m_keys = new BtrieveKeyConfigComposite(tabFolder, SWT.NONE);

		
		// Each tab shows the composite set as its control; SWT needs that control to be a child of
		// tabFolder, which is why both were created with tabFolder as parent.
		item1.setControl(m_target);
		item2.setControl(m_keys);
	}
	
	private void buildButtons(Composite parent) {
		Composite btnComp = new Composite(parent, SWT.NONE);
		RowLayout btnLayout = new RowLayout(SWT.HORIZONTAL);
		btnComp.setLayout(btnLayout);
		GridData btnData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		btnComp.setLayoutData(btnData);

		m_applyButton = new Button(btnComp, SWT.PUSH);
		m_applyButton.setText(Messages.BtrieveKeyConfigComposite_Apply);
		m_applyButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Apply uses the same save path as the workbench but passes no progress monitor.
				doSave(null);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}			
		});
	}
	
	@Override
	public void setHelpContextIDs() {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this.getSite().getShell(), 
				"com.altevio.psql.utilities.ddfbuilder.ddfbuilder_btrieve_file_editor"); //$NON-NLS-1$
	}

	
	/**
	 * Focus goes to the first control in the target composite's tab list, so that list must not be
	 * empty once the part exists.
	 */
	@Override
	public void setFocus() {
		Control[] c = m_target.getTabList();
		c[0].setFocus();
	}

}
