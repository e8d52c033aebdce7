/*
 * Shows a read-only grid of the definition held by a DDF editor's metadata. The grid is built
 * once: either at part creation from the active editor, or on the first setMetaData call after
 * that. Later setMetaData calls reuse the grid and only reload its model. A DDFTable is wrapped as
 * a DDFTableReadOnly built from its Btrieve file set and table. A DDFBtrieveFileSet is wrapped as
 * a DDFBtrieveFileReadOnly built from its parent and database URI. Any other metadata kind yields
 * no grid. Exceptions raised while building or reloading are logged rather than thrown.
 */
package com.altevio.psql.utilities.ddfbuilder.views;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFGridComposite;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileReadOnly;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTableReadOnly;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ExistingDefinitionView extends AbstractViewPart {
	public static String ID_VIEW =  "com.altevio.psql.utilities.ddfbuilder.views.ExistingDefinitionView"; //$NON-NLS-1$
	private IMetaData metaData;
	/**
	 * Null until a grid is built for a DDFTable or DDFBtrieveFileSet.
	 */
	DDFGridComposite grid;
	/**
	 * Kept so that setMetaData can build the grid later if creation time had no usable editor.
	 */
	private Composite gridParent;
	
	@Override
	public void createPartControl(Composite parent) {
	    // The grid is built here when a DDFEditor is active at creation time; otherwise grid stays
	    // null until setMetaData supplies metadata, and setFocus does nothing meanwhile.
	    gridParent = parent;
	    IEditorPart e= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if(e!=null && e instanceof DDFEditor){
			metaData = ((DDFEditor)e).getMetaData();
			createDefinitionGrid(parent);
		}			
		
	    //register the view for context sensitive help
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent.getParent(), "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_original_definition"); //$NON-NLS-1$
	}
	
	@Override
	public void setFocus() {
		if(grid != null)
			grid.setFocus();
	}
	
	private void createDefinitionGrid(Composite parent){
		SashForm sash = null;
		try{
			// The sash is the grid's direct parent. Only one of the two branches below sets grid.
			sash = new SashForm(parent, SWT.NONE);
			if(metaData instanceof DDFTable){
				grid = new DDFGridComposite(sash, SWT.NONE, new DDFTableReadOnly(((DDFTable)metaData).getBtrieveFileSet(),metaData.getTable()));
			}
			else if(metaData instanceof DDFBtrieveFileSet){
				grid = new DDFGridComposite(sash, SWT.NONE, new DDFBtrieveFileReadOnly(((DDFBtrieveFileSet)metaData).getParent(),metaData.getDatabaseURI()));
			}			
		}
		catch(Exception e){
			DDFBuilderPlugin.getDefault().log(e);
		}		
		// An empty sash is removed so that a later call from setMetaData can try again.
		if(grid == null && sash != null)
			sash.dispose();
	}

	@Override
	public void setMetaData(IMetaData metaData) {
		this.metaData = metaData;
		// Layout is needed after building so the new sash gets a size and becomes visible inside
		// the already laid-out parent.
		if(grid == null && gridParent != null){
			createDefinitionGrid(gridParent);
			gridParent.layout();
			return;
		}
		try{
			// If the metadata is neither kind, initModel is not called and the grid keeps showing
			// the previous model.
			if(this.metaData instanceof DDFTable){
				grid.getTableViewer().initModel(new DDFTableReadOnly(((DDFTable)this.metaData).getBtrieveFileSet(),this.metaData.getTable()));
			}
			else if(this.metaData instanceof DDFBtrieveFileSet){
				grid.getTableViewer().initModel(new DDFBtrieveFileReadOnly(((DDFBtrieveFileSet)this.metaData).getParent(),this.metaData.getDatabaseURI()));
			}			
		}
		catch(Exception e){
			DDFBuilderPlugin.getDefault().log(e);
		}
		
	}
}
