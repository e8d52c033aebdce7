/*
 * Shows eleven check labels that mirror the flags of the SQL segment most recently selected,
 * inside a panel that scrolls both ways. The composite subscribes to the SQLSegmentSelectionMgr
 * singleton. On each selection it sets every label from the matching getter on the segment, so no
 * flag state carries over from the previous segment. The subscription is removed when the parent
 * is disposed. The minimum scroll size is fixed once, from the content's preferred size at
 * construction.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.SQLSegment;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLSegmentSelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLSegmentSelectionMgr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Composite with all the pieces for editing the DDF Index flags: Alternate Collating Sequence, etc.
 */
public class DDFIndexFlagsComposite extends ScrolledComposite implements SQLSegmentSelectionListener {


	/**
	 * Declaration order is irrelevant; the creation order below decides where each label sits in
	 * the grid.
	 */
	CheckLabel linkedDups, modifiableKey, defaultACS, nullKeyForAll, segmentedKey,
			caseInsensitive, descendingSortOrder, extendedType, repeatingDups, foreignKey,
			primaryKey;
	
	public DDFIndexFlagsComposite( Composite parent, int style) 
	{
		// the style argument is not used; the composite always scrolls both ways
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		// Inner content holder that the scrolled composite shows through setContent further down.
		Composite c = new Composite(this, SWT.TOP);
		c.setLayout(new GridLayout(1, true));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Group flags = new Group(c, SWT.NONE);
		flags.setText(Messages.SqlIndexFlagsComposite_SQLSegFlagDetail);
		// Three equal columns are filled row by row in creation order: segmentedKey,
		// caseInsensitive and descendingSortOrder form the first row, and the eleven labels give
		// four rows, the last holding extendedType and nullKeyForAll.
		flags.setLayout(new GridLayout(3, true));
		flags.setLayoutData(new GridData(GridData.FILL_BOTH));

		segmentedKey = new CheckLabel(flags, SWT.CHECK);
		caseInsensitive = new CheckLabel(flags, SWT.CHECK);
		descendingSortOrder = new CheckLabel(flags, SWT.CHECK);
		defaultACS = new CheckLabel(flags, SWT.CHECK);
		modifiableKey = new CheckLabel(flags, SWT.CHECK);
		primaryKey = new CheckLabel(flags, SWT.CHECK);
		foreignKey = new CheckLabel(flags, SWT.CHECK);
		linkedDups = new CheckLabel(flags, SWT.CHECK);
		repeatingDups = new CheckLabel(flags, SWT.CHECK);
		extendedType = new CheckLabel(flags, SWT.CHECK);
		nullKeyForAll = new CheckLabel(flags, SWT.CHECK);

		// Texts are assigned after creation, so reordering these lines does not move any label.
		linkedDups.setText(Messages.EditKeyComposite_LinkedDuplicates); 
		modifiableKey.setText(Messages.SqlIndexFlagsComposite_ModifyKeyValues); 
		defaultACS.setText(Messages.SqlIndexFlagsComposite_DefaultACS); 
		nullKeyForAll.setText(Messages.SqlIndexFlagsComposite_NullKeyAllSegments); 
		segmentedKey.setText(Messages.SqlIndexFlagsComposite_SegmentedIndex); 
		caseInsensitive.setText(Messages.SqlIndexFlagsComposite_CaseInsensitiveKey); 
		descendingSortOrder.setText(Messages.SqlIndexFlagsComposite_DescSortOrder); 
		extendedType.setText(Messages.SqlIndexFlagsComposite_ExtendedType); 
		repeatingDups.setText(Messages.EditKeyComposite_RepeatingDuplicates); 
		foreignKey.setText(Messages.SqlIndexFlagsComposite_ForeignKey); 
		primaryKey.setText(Messages.SqlIndexFlagsComposite_PrimaryKey); 

		// From here on, selectionChanged can be called whenever a segment is selected.
		SQLSegmentSelectionMgr.getInstance().addSelectionChangedListener(this);

		// Dispose 
		parent.addDisposeListener(new DisposeListener() 
		{
			public void widgetDisposed(DisposeEvent e) 
			{
				// Tied to the parent's disposal, mirroring the metadata cleanup in
				// DDFIndexComposite.
				SQLSegmentSelectionMgr.getInstance().removeSelectionChangedListener(DDFIndexFlagsComposite.this);
			}
		});
		

		// Both expand flags let the content grow to fill the viewport when that viewport is larger
		// than the minimum size.
		this.setContent(c);
		setExpandHorizontal(true);
		setExpandVertical(true);
		
		// The preferred size is computed after the labels have their texts, so the minimum width
		// fits the longest label; scrollbars appear only when the viewport is smaller than this
		// size.
		Point size = c.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		this.setMinWidth(size.x);
		this.setMinHeight(size.y);
		
		
		
	}
	
	/**
	 * Single point through which every flag label is updated.
	 */
	private void setChecked( CheckLabel w, boolean b)
    {
		w.setSelected(b);
    }
	
	/* (non-Javadoc)
	 * @see com.altevio.psql.utilities.ddfbuilder.metadata.SQLSegmentSelectionListener#selectionChanged(com.altevio.psql.utilities.ddfbuilder.data.SQLSegment)
	 */
	public void selectionChanged(SQLSegment selectedSegment) {
		// selectedSegment must be non-null, since it is dereferenced immediately; all eleven
		// labels are overwritten on each call.
		setChecked(linkedDups, selectedSegment.hasLinkedDups());    	
		setChecked(modifiableKey, selectedSegment.hasModifyableKeyValues());    	
		setChecked(defaultACS, selectedSegment.hasACS());    	
		setChecked(nullKeyForAll, selectedSegment.hasNullKey());    	
		setChecked(segmentedKey, selectedSegment.isSegmentedKey());
		setChecked(caseInsensitive, selectedSegment.hasCaseInsensitiveKey());    	
		setChecked(descendingSortOrder, selectedSegment.hasDecendingSortOrder());    	
		setChecked(extendedType, selectedSegment.usesExtendedDataType());    	
		setChecked(repeatingDups, selectedSegment.hasRepeatingDuplicates());    	
		setChecked(foreignKey, selectedSegment.isForeignKey());    	
		setChecked(primaryKey, selectedSegment.isPrimaryKey());    	

		
	}
}
