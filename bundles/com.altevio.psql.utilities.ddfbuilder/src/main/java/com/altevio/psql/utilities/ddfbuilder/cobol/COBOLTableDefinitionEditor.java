package com.altevio.psql.utilities.ddfbuilder.cobol;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFDataComposite;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFIndexComposite;
import com.altevio.psql.utilities.ddfbuilder.composite.EditorChangedListener;
import com.altevio.psql.utilities.ddfbuilder.editors.AbstractEditorPart;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IEditorPart;

/**
 * Editor with three tabs at the bottom: Table (hex view above the column definition editor),
 * Indexes and Preview. It tracks its dirty state from the definition editor.
 */
public class COBOLTableDefinitionEditor
		extends AbstractEditorPart
		implements EditorChangedListener {

	public static String EDITOR_ID = "com.altevio.psql.utilities.ddfbuilder.editors.COBOLTableDefinitionEditor"; //$NON-NLS-1$
	
	HexAsciiComposite m_hexEditor;
	COBOLTableDefinitionComposite 	m_defnEditor;
	DDFIndexComposite		m_indexEditor;
	DDFDataComposite		m_jcldata;
	
	/**
	 * Does nothing for this editor.
	 *  
	 */
	public void onCopy() {
	}
	/**
	 * Does nothing for this editor.
	 *  
	 */
	public void onRefresh() {
	}
	/**
	 * Does nothing for this editor.
	 *  
	 */
	public void onPrint() {
	}
	/**
	 * Saves the table definition and then the indexes.
	 */
	public void doSave(IProgressMonitor monitor) {
		// The definition is saved first, and the indexes, where the editor has an index editor,
		// only if that succeeded. If either fails, the editor stays dirty and done() is not called.
		// monitor must not be null once both succeed.
		if(!m_defnEditor.doSave(monitor)) {
			return;
		}
		if(m_indexEditor != null && !m_indexEditor.doSave(monitor)) {
			return;
		}
		monitor.done();
		b_dirty = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	/**
	 * SAVEAS is not supported.
	 *  
	 */
	public void doSaveAs() {
	}
	/**
	 * The definition has been changed.
	 */
	public void definitionChanged() {
		// Set the flag and tell the workbench that the dirty state changed.
		b_dirty = true; 
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	/**
	 * The definition has been saved.
	 */
	public void definitionSaved() {
		// The composite calls this as soon as its table is created, so the flag clears before the
		// indexes are saved.
		b_dirty = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	/**
	 * Has the file been modified?
	 */
	public boolean isDirty() {
		return b_dirty;
	}
	/**
	 * Saving the file is supported.
	 */
	public boolean isSaveAllowed() {
		return true;
	}
	/**
	 * SAVEAS is not supported.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
	/**
	 * Creates the tabs of the editor.
	 */
	public void createPartControl(Composite parent) {
		
		//  Create the composite.
		TabFolder tabFolder = new TabFolder(parent,SWT.BOTTOM);
		tabFolder.setLayout(new GridLayout(1,true));
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//  Create the file definition tab object.
		TabItem tableItem = new TabItem(tabFolder,SWT.NONE);
		tableItem.setText(Messages.Table); 
		
		//  The index composite tab.
		TabItem indexItem = new TabItem(tabFolder,SWT.NONE);
		indexItem.setText(Messages.Indexes); 
		
		//  The preview tab.
		TabItem previewItem = new TabItem(tabFolder,SWT.NONE);
		previewItem.setText(Messages.Preview); 
		
		SashForm sash = new SashForm(tabFolder,SWT.VERTICAL | SWT.BORDER);
	    // The divider between the hex view and the definition editor is 2 pixels wide.
	    sash.SASH_WIDTH = 2;
	    sash.setLayout(new GridLayout(1,true));
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		m_hexEditor = new HexAsciiComposite(sash,SWT.NONE);
	       
		m_defnEditor = new COBOLTableDefinitionComposite(sash,SWT.NONE);
		
		// Weights follow the order the children were created: the hex view gets 40% of the height
		// and the definition editor 60%.
		sash.setWeights(new int[] {40,60});
		
		//  Let the definition editor tell this editor that it has changed.
		m_defnEditor.addDefinitionChangedListener(this);
				
		tableItem.setControl(sash);
		indexItem.setControl(m_indexEditor);
		previewItem.setControl(m_jcldata);
		
		//  Set the image for the page.
		setTitleImage(ImageMgr.getImageRegistry().get("table")); //$NON-NLS-1$
		
		//  Nothing needs to be done on disposal.
		parent.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent arg0) {
			}});
		
		//  Add the global action handlers.
		addGlobalHandlers();
	}
	public void setFocus() {
		m_defnEditor.setFocus();
	}
	public void setHelpContextIDs() {
	}
}
