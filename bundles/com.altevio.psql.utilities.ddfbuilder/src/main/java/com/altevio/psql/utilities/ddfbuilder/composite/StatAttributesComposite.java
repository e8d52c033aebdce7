/*
 * Shows a Btrieve file's statistics as three pairs of caption and value columns inside a scrolling
 * area. The constructor builds the widgets, fills every value label with blanks, and fixes the
 * scroll minimum from the size those blanks give. Only then does it load the first spec from the
 * metadata. After that, selectionChanged replaces the values in place, and no widgets are rebuilt.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StatAttributesComposite
extends ScrolledComposite
{
	/**
	 * Value labels created by createControls and filled by initInput and setInput; each lines up
	 * with the caption at the same row of its neighbouring caption column.
	 */
	Label versionT;
	Label pagesizeT;
	Label pagepreallocT;
	Label keyonlyT;
	Label extendedT;
	Label recnumT;
	Label reclenT;
	Label datacompT;
	Label pagecompT;
	Label varrecT;
	Label availlinkdupsT;
	Label balancedkeysT;
	Label totnumkeysT;
	Label totnumsegsT;


    /**
     * Constructor for the StatAttributesComposite object
     *
     * @param  parent  parent composite
     * @param  style   not used
     * @param  data    metadata whose file statistics are shown
     */
    public StatAttributesComposite(Composite parent, int style, IMetaData data) {
        // The style argument is ignored; scrollbars in both directions are always requested so the
        // grid can be scrolled when the group is smaller than its minimum size.
        super(parent, SWT.H_SCROLL | SWT.V_SCROLL );
        Composite c = createControls();
        // Must run before computeSize below: empty labels would measure nearly zero wide, so the
        // twelve-space blanks make the minimum width reserve room for the values.
        initInput();
        setContent(c);                  // The area that will get scrollbars
        setExpandHorizontal(true);      // Grow horizontal with allocated space
        setExpandVertical(true);        // grow vertical with allocated space
        // The minimum is taken from the blank-filled grid, so values loaded afterwards by
        // initModel do not change it.
        Point p = c.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        this.setMinWidth(p.x);          // Minimum size for layout algorithm
        this.setMinHeight(p.y);         // minimum size for layout algorithm
        // Runs last so the widgets and scroll setup exist before any text is written; a null model
        // leaves the blanks showing.
        initModel( data );
    }

    private Composite createControls(){
        
        // GridData only takes effect when the parent uses a GridLayout, as the statistics group in
        // StatComposite does.
        setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite c1 = new Composite(this, SWT.NONE);
        // Eight cells in one row: caption, value, spacer, caption, value, spacer, caption, value.
        // Adding or removing a column composite means changing this count, or the grid wraps onto
        // a second row.
        GridLayout gl = new GridLayout(8, false);
        c1.setLayout(gl);
        c1.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, false));
   
    	/////////////////////////////////////
		// Label column.
		Composite labels1 = new Composite(c1, SWT.NONE);
		// A one-column grid stacks the captions; because each value column uses the same layout
		// and label count, row n of the captions aligns with row n of the values.
		GridLayout layout = new GridLayout(1, false);
		labels1.setLayout(layout);
		labels1.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

		Label l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.BtrieveTargetCfgComposite_FileVersion);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.BtrieveTargetCfgComposite_PageSize);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_PagePreallocation);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.BtrieveTargetCfgComposite_KeyOnly);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_Extended);
		
		/////////////////////////////////////
		// Value column.
		Composite c = new Composite(c1, SWT.NONE);
		layout = new GridLayout(1, false);
		c.setLayout(layout);
		// Right-aligned so numbers line up at their right edge.
		c.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));

		versionT = new Label(c, SWT.RIGHT);
		pagesizeT = new Label(c, SWT.RIGHT);
		pagepreallocT = new Label(c, SWT.RIGHT);
		keyonlyT = new Label(c, SWT.RIGHT);
		extendedT = new Label(c, SWT.RIGHT);
		
		// Spacer between the column pairs.
		c = new Composite(c1, SWT.NONE);
		layout = new GridLayout(1, false);
		c.setLayout(layout);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// An empty composite in its own grid cell separates this pair of columns from the next.
		c.setSize(30, 0);
        
    	/////////////////////////////////////
		// Label column.
		labels1 = new Composite(c1, SWT.NONE);
		layout = new GridLayout(1, false);
		labels1.setLayout(layout);
		labels1.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_TotalRecords);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.BtrieveTargetCfgComposite_RecordLength);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_RecordCompression);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_PageCompression);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.BtrieveTargetCfgComposite_VariableRecords);
		
		/////////////////////////////////////
		// Value column.
		c = new Composite(c1, SWT.NONE);
		layout = new GridLayout(1, false);
		c.setLayout(layout);
		c.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));

		recnumT = new Label(c, SWT.RIGHT);
		reclenT = new Label(c, SWT.RIGHT);
		datacompT = new Label(c, SWT.RIGHT);
		pagecompT = new Label(c, SWT.RIGHT);
		varrecT = new Label(c, SWT.RIGHT);
        
		// Spacer between the column pairs.
		c = new Composite(c1, SWT.NONE);
		layout = new GridLayout(1, false);
		c.setLayout(layout);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		c.setSize(30, 0);
        
        
        	
		/////////////////////////////////////
		// Label column.
		labels1 = new Composite(c1, SWT.NONE);
		// The third pair has four rows instead of five, so its bottom row stays empty.
		layout = new GridLayout(1, false);
		labels1.setLayout(layout);
		labels1.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_LinkedDupKeys);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_BalancedKey);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_TotalKeys);
		
		l1 = new Label(labels1, SWT.NONE);
		l1.setText(Messages.FileSpecStatsComposite_TotalSegments);
		
		// Value column.
		c = new Composite(c1, SWT.NONE);
		layout = new GridLayout(1, false);
		c.setLayout(layout);
		c.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
        
        
		availlinkdupsT = new Label(c, SWT.RIGHT);
		balancedkeysT = new Label(c, SWT.RIGHT);
		totnumkeysT = new Label(c, SWT.RIGHT);
		totnumsegsT = new Label(c, SWT.RIGHT);
		
		
        return c1;
    }


    /**
     * Fill all value labels with blanks so the layout reserves room for the values.
     */
    private void initInput() {

    	// Lists all fourteen value labels; any new value label must be added here or it starts
    	// with no text and is left out of the minimum size.
    	Label tabMembers[] = { 
    			versionT,
    			pagesizeT,
    			pagepreallocT,
    			keyonlyT,
    			extendedT,
    			
    			recnumT,
    			reclenT,
    			datacompT,
    			pagecompT,
    			varrecT,
    			
    			availlinkdupsT,
    			balancedkeysT,
    			totnumkeysT,
    			totnumsegsT,
    	};
    	
    	// Twelve spaces set the reserved width per value; longer real values may be clipped until
    	// the layout is redone.
    	String blank = new String("            ");
    	for (int i = 0; i < tabMembers.length; i++)
    	{
    		tabMembers[i].setText(blank);
    	}
    }

    /**
     *  Callback from table viewer widget when selection changed.
     *
     * @param  spec  the selected file specification
     */
    public void selectionChanged(FileSpec spec) {
        // The spec must not be null, since setInput dereferences it for every label.
        setInput(spec);
    }


    /**
     *  Set the values of the labels. Called by selectionChanged method. 
     *
     * @param  spec  the file specification to display
     */
    private void setInput(FileSpec spec) {
    	
    	// Numeric values are turned into text by concatenating with an empty string, so a record
    	// count of 1500 shows as "1500".
    	versionT.setText(spec.getStringVersion() + "");
    	pagesizeT.setText(spec.getPageSize() + "");
    	pagepreallocT.setText(spec.getHasPreallocatedPages()? Messages.Yes: Messages.No);
    	keyonlyT.setText(spec.getIsKeyOnly()? Messages.Yes: Messages.No);
    	// Extended is shown as No for every spec; no spec value is read for it.
    	extendedT.setText(Messages.No);
    	
    	
    	recnumT.setText(spec.getNumRecords() + "");
    	reclenT.setText(spec.getRecordLength() + "");
    	datacompT.setText(spec.getRecordCompression()? Messages.Yes: Messages.No);
    	pagecompT.setText(spec.getPageCompression()? Messages.Yes: Messages.No);
    	varrecT.setText(spec.getHasVariantRecords()? Messages.Yes: Messages.No);
    	
    	
    	// The duplicate pointer count is shown as a number, not as Yes/No like the other flags.
    	availlinkdupsT.setText(spec.getDuplicatePointers() + "");
    	balancedkeysT.setText(spec.getHasBalancedKeys()? Messages.Yes: Messages.No);
    	
    	totnumkeysT.setText(spec.getNumKeys() + "");
    	totnumsegsT.setText(spec.getNumSegments() + "");
    		
    }

    /**
     * Set the model and display its file specification.
     *
     * @param  data  metadata to display; ignored if null
     */
    public void initModel( IMetaData data ) {
        // A null model leaves the labels blank; a later selectionChanged call can still fill them.
        if ( data == null ) {
            return;
        }
        
        // If reading the spec throws, the error is shown and the labels keep whatever text they
        // had, blanks on first load.
        try {
			setInput(data.getFileSpec());
		} catch (BtrieveException e) {
			DdfController.showError( e );
		}
    }

}
