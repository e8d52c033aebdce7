package com.altevio.psql.utilities.ddfbuilder.viewers;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFRawDataComposite;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;
import com.altevio.psql.utilities.ddfbuilder.util.TypeRecord;

import java.util.ArrayList;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Provides a viewer for valid Btrieve Types and the preview value for the type based on the users selection
 * in the fixed text viewer.
 */
public class BtrieveTypesViewer extends TableViewer implements ISelectionChangedListener{

    private    Table typeTable;
    private    DDFRawDataComposite rdComp;
    private    ArrayList<TypeRecord> typeList;
    private    IMetaData editorModel;
        
    /**
     *  Constructor for create the viewer provides the table structure and default selection listener for 
     *  changes in the fixed text viewer.
     *   
     * @param parent The parent composite.
     * @param style The bit field of the styles
     */
    public BtrieveTypesViewer(Composite parent, int style) {
        // The parent must already use a GridLayout, because its layout is cast and its margins and
        // spacing set to zero; any other layout throws ClassCastException.
        super(parent,style);
        // nuke the margins
        ((GridLayout)parent.getLayout()).marginWidth = 0;
        ((GridLayout)parent.getLayout()).marginHeight = 0;
        ((GridLayout)parent.getLayout()).horizontalSpacing = 0;
        ((GridLayout)parent.getLayout()).verticalSpacing = 0;
      
        buildTypeTableColumns(parent);
        
        setContentProvider(new TypeContentProvider());
        setLabelProvider( new TypeLabelProvider());
        
        // setInput calls TypeContentProvider.inputChanged, which stores this list in typeList
        // before any row is asked for.
        setInput(PSQLTypes.getBtrieveTypeList(PSQLTypes.ALLTYPES));
        
    }
    
    /**
	 *  Creates the columns within the table
	 * @param parent The parent composite.
	 */
	private void buildTypeTableColumns(Composite parent) {
		
		// create data table
        typeTable = this.getTable();
        
        typeTable.setLinesVisible(true);
        typeTable.setHeaderVisible(true);
                
        // create columns
        TableColumn col = new TableColumn(typeTable, SWT.LEFT, 0);
        col.setText(Messages.BtrieveType);
        // Column widths are in pixels. Indices 0 to 3 must stay in step with the cases in
        // TypeLabelProvider.getColumnText.
        col.setWidth(70);

        col = new TableColumn(typeTable, SWT.LEFT, 1);
        col.setText(Messages.Size);
        col.setWidth(40);
        
        col = new TableColumn(typeTable, SWT.LEFT, 2);
        col.setText(Messages.SQLType);
        col.setWidth(80);
        
        col = new TableColumn(typeTable, SWT.LEFT, 3);
        col.setText(Messages.Preview_label);
        col.setWidth(100);

        // align the table to the parent
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true); 
        gridData.horizontalSpan = 1;
        
        typeTable.setLayoutData(gridData);
		
	}

    /**
	 * Sets the text editor composite and adds the selection provider to listen for
	 * text selection changes.
	 *   
	 * @param rdComp The Raw Data viewer composite
	 */
    public void setRDComp(DDFRawDataComposite rdComp) {

    	// if we are getting the same data composite why do the work?
    	if (this.rdComp != null && this.rdComp == rdComp)
    		return;
    	
    	// if we are already have one remove it and add the new one
    	if (this.rdComp != null) {
    		this.rdComp.removeSelectionChangedListener(this);
    	}
    	this.rdComp = rdComp;
    	this.rdComp.addSelectionChangedListener(this);
    	
    	// Fills the preview from whatever is already selected, so the table is correct before the
    	// first change event arrives.
    	refreshPreviewData(this.rdComp.getSelection());
    	
    }

    /**
     * Provides the default application for changes in the text selection to update the table contents with 
     * the selected specific data.
     * @param event - Selection Change Event containing the proposed selection.
     **/
    public void selectionChanged(SelectionChangedEvent event) {
    	
    	// Selection events can still arrive after the table is disposed; refreshing a disposed
    	// widget would throw.
    	if(!this.getTable().isDisposed())
    		refreshPreviewData(event.getSelection());
    		
    }

    /**
     * Stops listening to the raw data composite when the table is disposed.
     * @param event - The dispose event.
     */
    @Override
    protected void handleDispose(DisposeEvent event) {
    	if (this.rdComp != null) {
    		this.rdComp.removeSelectionChangedListener(this);
    	}
    	super.handleDispose(event);
    }

    /**
     * Sets document model for getting table  
     */    
    public void setEditorModel(IMetaData model){
    	editorModel = model;
    	
    }
    
    /**
     * Recomputes the preview values for the selection and refreshes the table.
     * @param selection Raw Data Viewer Selection Object
     */
    private void refreshPreviewData(ISelection selection) {
    	updatePreviewValues(selection);
    	refresh();
    	// Colouring runs after refresh so it reaches the items that refresh has just updated.
    	setTableAttribtutes();
    	
    }
    
    /**
     * Updates the valid type records with the users selected text from the raw data viewer.
     * If the Btrieve type does not match the selected size or does not have the capability to be greater
     * then the selected size the record is set to invalid.
     * 
     * @param selection Raw Data Viewer Selection Object
     */
    private void updatePreviewValues(ISelection selection){
    	String dataString;
    	
    	// The selection must be an ITextSelection, or this cast throws ClassCastException.
    	ITextSelection tSelection = (ITextSelection) selection;
        int offset = tSelection.getOffset();
        int length = tSelection.getLength();
        int line = tSelection.getStartLine();
        
    	// typeList is reloaded on every selection. With an empty selection no row is marked
    	// invalid and no preview is set.
    	typeList = PSQLTypes.getBtrieveTypeList(PSQLTypes.ALLTYPES);
    	if(length > 0){
    		for (TypeRecord typeRec : typeList) {
    			// A row matches on an exact size, an ALLTYPES size (any length) or a GT1TYPES size
    			// (length above 1). Selecting 1 byte matches size-1 and ALLTYPES rows but not
    			// GT1TYPES rows.
    			if(typeRec.getSize() == length || 
    			   typeRec.getSize() == (PSQLTypes.ALLTYPES) ||
    			   (typeRec.getSize() == (PSQLTypes.GT1TYPES) && length > 1)){
    				    				
    				// If the read below fails, the row stays valid with an empty preview.
    				dataString = "";
    				
    				try {
						int dataType = BtrieveAccess.getType(typeRec.getBType());
						int bigEndian = 0;
						// Type code 16 is the only one read with bigEndian = 1.
						if( dataType == 16)
							bigEndian = 1;
						
						// getStartLine is zero-based; the read is given that line plus one.
						dataString = editorModel.getBtrieve().getByteStringAtPos(dataType, offset, length, 0, bigEndian, line+1);
						
					} catch (BtrieveException e) {
						DDFBuilderPlugin.getDefault().log(e);
					}
					
					typeRec.setPreviewData(dataString);
					
				} else { 
					typeRec.setTypeValid(false); 
				}
			} // for
        }
    }
    
    /**
	 * TypeContentProvider returns the content for the table viewer
	 */
    public class TypeContentProvider implements IStructuredContentProvider {

        /**
         * 
         * @param modelElement - not used.
         * @return An array of type record objects.
         */
        public Object[] getElements(Object modelElement) {

        	// The argument is ignored; each call builds a new array from the current typeList.
        	return typeList.toArray(new TypeRecord[typeList.size()]);
        }

		public void dispose() {
		}

		/**
		 * If the model has changed new contents are retrieved.
		 * @param viewer - not used
		 * @param oldInput - not used
		 * @param newInput The collection of ITypes from the new model
		 */
		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The input must be an ArrayList of TypeRecord; the cast is unchecked.
			typeList = (ArrayList<TypeRecord>)newInput;
		}
    }

    /**
	 * TypeLabelProvider supplies the Table viewer with the labels for each row element
	 */
    public class TypeLabelProvider extends LabelProvider implements ITableLabelProvider {
		
    	/**
		 * Returns a string to pass to the viewer that can be used in the viewers columns.
		 * @param element - The current row record.
		 * @param colIndex - The column index for the table row
		 */
		public String getColumnText(Object element, int colIndex) {
			
			String labelString = "";
			TypeRecord typeRec = null;
			
			if(element != null && element instanceof TypeRecord){
				typeRec = (TypeRecord)element;
			}
			switch (colIndex) {
			
				case 0:
					labelString = typeRec.getBType();
					break;
				case 1:
					// ALLTYPES and GT1TYPES sizes are not real lengths, so the Size column is left
					// blank for them.
					if (typeRec.getSize() == (PSQLTypes.ALLTYPES) || 
						typeRec.getSize() == (PSQLTypes.GT1TYPES))
						labelString = "";
					else
						labelString = Integer.toString(typeRec.getSize());
					break;
				case 2:
					labelString = typeRec.getSQLType();
					break;
				case 3:	
					// Invalid rows show no preview even if an older preview value is still stored.
					if(typeRec.isTypeValid()){
						labelString = typeRec.getPreviewData();
					} else { 
						labelString = ""; 
					}
					break;
			}
     
			return labelString;
		}
		
		/**
		 * Returns an image when appropriate to be passed to the viewer
		 * @param element - The current row record
		 * @param colIndex - The column index for the table row
		 */
		public Image getColumnImage(Object element, int colIndex) {
		    return null;
		}
	}

    /**
     * Sets the color of the current table items within the table.  If the TypeRecord is
     * valid the foreground color is black and invalid it is gray.
     */
    private void setTableAttribtutes(){
    	Table table = this.getTable();
    	TableItem tItem;
    	TypeRecord typeRec;
    	
    	for (int i = 0; i < table.getItemCount(); i++) {
    		tItem = table.getItem(i);
    		// Each item's data is the TypeRecord element the viewer assigned to it on refresh.
    		typeRec = (TypeRecord)tItem.getData();
    		if(typeRec.isTypeValid()){
    			tItem.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_BLACK));
    		} else {
    			tItem.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_GRAY));
    		}
		}
    }
}
