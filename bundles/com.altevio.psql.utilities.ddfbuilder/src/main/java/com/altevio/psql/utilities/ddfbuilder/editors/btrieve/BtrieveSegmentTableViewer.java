package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKeyList;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.IListModifier;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveKeySelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveKeySelectionMgr;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class BtrieveSegmentTableViewer extends TableViewer implements BtrieveKeySelectionListener
{
	// Column header labels
	public final String SEGNUM							= Messages.BtrvSegTblViewer_Segment;
	public final String OFFSET							= Messages.EditSegmentComposite_Offset;
	public final String SIZE							= Messages.TableDefinition_Size;
	public final String EXTENDEDTYPE					= Messages.TableDefinition_BtrieveType;
	public final String FLAGS							= Messages.BtrvSegTblViewer_Flags;
	public final String NULLVALUES						= Messages.EditSegmentComposite_NullValue;
	public final String ACS							= Messages.BtrvSegTblViewer_ACS;
	
	// Integer field indexes into the row
	public final int iSEGNUM						= 0;
	public final int iOFFSET						= 1;
	public final int iSIZE							= 2;
	public final int iEXTENDEDTYPE					= 3;
	public final int iFLAGS							= 4;
	public final int iNULLVALUES					= 5;
	public final int iACS							= 6;
	
	// Holds the columns names
	String[] columnNames = {SEGNUM,OFFSET, SIZE, EXTENDEDTYPE, FLAGS, NULLVALUES, ACS};
		
	BtrieveKeyList m_keyList;
	BtrieveKey m_key;
	
	/**
	 * @param parent
	 * @param style
	 */
	public BtrieveSegmentTableViewer(Composite parent, int style)
	{
		// A border is always added, whatever style the caller passes.
		super(parent, style | SWT.BORDER);
		
		// The order of columnNames must match the i* indexes and the indexes used in
		// createTableColumns. getColumnIndex and the label switch both rely on it.
		setColumnProperties(columnNames);
		// Hash lookup maps each element to its row item, and disassociate unmaps it.
		setUseHashlookup(true);	

		// Set up the columns
		createTableColumns();
		
		// Set up content provider
		setContentProvider(new BtrieveKeyContentProvider());
		
		// Set up the label provider
		setLabelProvider(new BtrieveKeyLabelProvider());
		
		setSorter(new BtrieveKeySorter(iSEGNUM));

		// When the parent of this control is disposed then notify the BtrieveKeySelectionMgr 
		// that we are going away.
		BtrieveKeySelectionMgr.getInstance().addSelectionChangedListener(this);
		// The listener is removed when the parent is disposed, not this table, so it stays
		// registered with the singleton for the parent's whole lifetime.
		parent.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				BtrieveKeySelectionMgr.getInstance().removeSelectionChangedListener(BtrieveSegmentTableViewer.this);
			}
		});
	}

	/**
	 * @see org.eclipse.jface.viewers.Viewer#setInput(java.lang.Object)
	 */
	public void setInput(BtrieveKeyList keyList)
	{
		// This overloads rather than overrides Viewer.setInput(Object). It only stores the list
		// and does not refresh the table; rows appear on the next selectionChanged.
		m_keyList = keyList;
	}

	/**
	 * @see org.eclipse.jface.viewers.Viewer#setFocus()
	 */
	public void setFocus()
	{
		getTable().setFocus();
	}
	
	/**
	 * @see com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveKeySelectionListener#selectionChanged(com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey)
	 */
	public void selectionChanged(BtrieveKey key)
	{	
		// m_key must be set before super.setInput, because setInput calls getElements, which reads
		// the segments from m_key.
		m_key = key;
		
		// This is the only place the viewer input is actually set. It passes the list stored by
		// setInput(BtrieveKeyList), which triggers inputChanged and a full reload.
		super.setInput(m_keyList);
	}
	
	/**
	 * Populate the table object and creates the columns of the table.
	 */
	private void createTableColumns()
	{
		TableColumn tableColumn = null;
		Table table = getTable();
		
		tableColumn = new TableColumn(table, SWT.RIGHT, iSEGNUM);
		tableColumn.setText(SEGNUM);
		tableColumn.pack();
		
		tableColumn = new TableColumn(table, SWT.RIGHT, iOFFSET);
		tableColumn.setText(OFFSET);
		tableColumn.pack();
	
		tableColumn = new TableColumn(table, SWT.RIGHT, iSIZE);
		tableColumn.setText(SIZE);
		tableColumn.pack();
		
		tableColumn = new TableColumn(table, SWT.LEFT, iEXTENDEDTYPE);
		tableColumn.setText(EXTENDEDTYPE);
		// Type and flag texts vary in length, so these columns get fixed widths instead of being
		// packed to the header.
		tableColumn.setWidth(110);
		
		tableColumn = new TableColumn(table, SWT.LEFT, iFLAGS);
		tableColumn.setText(FLAGS);
		tableColumn.setWidth(100);
		
		tableColumn = new TableColumn(table, SWT.RIGHT, iNULLVALUES);
		tableColumn.setText(NULLVALUES);
		tableColumn.pack();
		
		tableColumn = new TableColumn(table, SWT.RIGHT, iACS);
		tableColumn.setText(ACS);
		tableColumn.pack();
	}
	
  // -------------------------------
  // Content manager for the key list
  // -------------------------------
  /**
   * Content Manager for the segment list table.
   */
  public class BtrieveKeyContentProvider implements IStructuredContentProvider, IListModifier
  {
    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput)
    {
      if (oldInput != null)
        ((BtrieveKeyList)oldInput).removeChangeListener(this);
      if (newInput != null)
        ((BtrieveKeyList)newInput).addChangeListener(this);
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose()
    {
      if (m_keyList != null)
        m_keyList.removeChangeListener(this);
    }

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement)
    {
      // A null m_key throws here, so input must not be set before a key has been selected.
      return m_key.getSegments();
    }
    
		/**
		 * Adds a segment row to the viewer and then adds the segment to the key list.
		 */
		public void addRow(Object o)
		{			
			BtrieveSegmentTableViewer.this.add(o);
			m_keyList.addSegment((BtrieveSegment)o);
		} // addRow()
		
		/**
		 * Removes a row from the table. The model(key), along with other segments in the same key
		 * has to be updated.
		 */
		public void removeRow(Object o)
		{
			BtrieveSegmentTableViewer.this.remove(o);
			m_keyList.removeSegment((BtrieveSegment)o);			
		} // removeRow()
		
		
		/**
		 * Refreshes the segment row in the viewer and updates the segment in the key list.
		 */
		public void updateRow(Object o)
		{
			BtrieveSegmentTableViewer.this.update(o, null);
			m_keyList.updateSegment((BtrieveSegment)o);
		} // updateRow()
  }
  
  // -------------------------------
  // Label provider for the key list
  // -------------------------------
  /**
   * Label provider for the segment list table.
   */
  public class BtrieveKeyLabelProvider extends LabelProvider implements ITableLabelProvider
  {
    /**
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex)
    {
      String text = "";  //$NON-NLS-1$
      BtrieveSegment segment = (BtrieveSegment)element;
      
      switch(columnIndex)
      {
        // These case labels compile only because the i* fields are final and have constant
        // initializers. Making them non-final or computed would break this switch.
        case iSEGNUM:
          text = Integer.toString(segment.getSegNum());
          break;
          
        case iOFFSET:
          text = Integer.toString(segment.getOffset());
          break;
          
        case iSIZE:
        	text = Integer.toString(segment.getLength());
        	break;
        	
        case iEXTENDEDTYPE:
    		text = BtrieveAccess.getBtrieveTypeString(segment.getExtendedDataType());
    		break;
    		
        case iFLAGS:
          // For example, flags 18 are shown as the flag names followed by "(0x012)". The 0 is
          // always inserted after 0x.
          text = segment.getStringFlags()+"(0x0"+Integer.toHexString(segment.getFlags())+")";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
          break;
          
        case iNULLVALUES:
          // A null value of 0 is shown as "--" rather than as a hex number.
          if(segment.getNullValue() == 0)
            text = "--";      //$NON-NLS-1$
          else
            text = "0x"+Integer.toHexString(segment.getNullValue());  //$NON-NLS-1$
          break;
          
        case iACS:
          // An ACS number of -1 means none and is shown as "--".
          if(segment.getACSNum() == -1)
            text = "--";  //$NON-NLS-1$
          else
            text = Byte.toString(segment.getACSNum());
          break;
          
        default:
          break;
      }
      return text;
    }
    /**
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex)
    {
      return null;
    }
  }
  
  // -----------------------
  // Sorter for the key list
  // -----------------------
  /**
   * Sorter class for the segment list table.
   */
  public class BtrieveKeySorter extends ViewerSorter
  {
    public BtrieveKeySorter(int column)
    {
      
    }
    /**
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2)
    {
      // Returns 0 for anything that is not a BtrieveSegment, which leaves those elements
      // unordered.
      if(e1 instanceof BtrieveSegment)
      {
        BtrieveSegment s1, s2;
        
        s1 = (BtrieveSegment)e1;
        s2 = (BtrieveSegment)e2;
        
        if(s1 == null || s2 == null)
          return 0;
          
        // Rows are ordered by key number first and then by segment number. The column passed to
        // the constructor is ignored.
        byte k1 = s1.getKeyNum();
        byte k2 = s2.getKeyNum();
        if(k1 < k2)
          return -1;
        else if(k1 == k2)
        {
          int seg1 = s1.getSegNum();
          int seg2 = s2.getSegNum();
          if(seg1 < seg2)
            return -1;
          else if(seg1 > seg2)
            return 1;
          else
            return 0;
        }
        else if(k1 > k2)
          return 1;        
      }
      return 0;
    }
  }
  
  
	/*
	 * This method helps identify the column from a table item.
	 */
	public int getColumnIndex(String name)
	{
		for(int i = 0; i < columnNames.length; ++i)
		{
			if(name.equalsIgnoreCase(columnNames[i]))
				return i;
		}
		// When no header matches, this falls back to column 0, the segment column. A null name
		// throws.
		return 0;
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#disassociate(org.eclipse.swt.widgets.Item)
	 */
	protected void disassociate(Item item)
	{
		Object data = item.getData();
		if (data != null) 
		{
			// Hash lookup is enabled, so the element-to-item mapping is removed before the item's
			// data is cleared. This keeps a disposed item from being found again.
			unmapElement(data, item);
		}
		item.setData(null);
	}
	
	/**
	 * Add a key segment to the key segment list if it belongs to the currently
	 * selected key.
	 * 
	 * @param segment The segment to add
	 */
	public void addSegment(BtrieveSegment segment)
	{
		if (m_key != null)
		{
			// Segments of keys other than the selected one are ignored, so they never show as
			// rows.
			if (m_key.getKeyNum() == segment.getKeyNum())
			{
				((BtrieveKeyContentProvider)getContentProvider()).addRow(segment);
			}
		}	
	}//end of addSegment(BtrieveSegment)
	
	/**
	 * Removes a segment from the data set. This needs to ensure that the key 
	 * is modified accordingly. If there are other Segments for the key then the
	 * value(s) of those segment(s) have to be modified so that they become 
	 * sequential once again.
	 * @param segment
	 */
	public void removeSegment(BtrieveSegment segment)
	{
		// Segments of other keys are left untouched, with no renumbering or removal.
		if (m_key.getKeyNum() != segment.getKeyNum())
		{
			return;
		}
		
		
		// Need to ensure that the next segments get renumbered so that no hole 
		// will exist in the table.
		if (m_key.getNumSegments() > 1)
		{
			// Get the ordinal number of the segment
			int nSegmentSeqNo = segment.getSegNum();
			
			// See if this segment is the last segment
			// If so then just remove it
			// If it's not the last segment then need to do a bit for work
			if (nSegmentSeqNo != m_key.getNumSegments())
			{
				// Get the list of segments for the key
				BtrieveSegment[]  segments = m_key.getSegments();
				
				// Loop through the segments and update all segment sequence number
				// that are > the segment sequence number for the segment being deleted. 
				for (int i=nSegmentSeqNo; i<segments.length; i++)
				{
					// Adjust the current ordinal number
					int nNewSegmentSeqNo = segments[i].getSegNum();
					// Segment numbers are 1-based, so array index nSegmentSeqNo holds the segment
					// right after the one being removed. For example, removing segment 2 of 4
					// renumbers the segments at indexes 2 and 3 from 3 and 4 down to 2 and 3.
					segments[i].setSegNumber(--nNewSegmentSeqNo);
				}					
			}
			else
			{
				// This segment is the last segment so don't renumber the following segments
				// but, we will need to readjust the segmented flag of the second to last
				// segment since it now is the last segment.
				int nPreviousSegmentSeqNo = --nSegmentSeqNo;
				// Reached only when the removed segment is the last one and the key has at least
				// two segments, so nSegmentSeqNo is at least 2 here. For example, removing segment
				// 3 of 3 gives 2 here, and getSegment is then asked for 1.
				if (nPreviousSegmentSeqNo > -1)
				{
					BtrieveSegment previousSegment = m_key.getSegment(--nPreviousSegmentSeqNo);
					if (previousSegment != null)
						previousSegment.setSegmented(false);
				}
			}
		}
			
		// Remove the row from the data set
		((BtrieveKeyContentProvider)getContentProvider()).removeRow(segment);	
		
		// The renumbered segments were changed in place without a per-row update, so a full
		// refresh is needed to redraw their numbers.
		refresh();
	}//end of removeSegment(BtrieveSegment)
	
	
	/**
	 * Update the segment information and mark the previous segment of the key
	 * as segmented.
	 * 
	 * @param segment
	 */
	public void updateSegment(BtrieveSegment segment)
	{
		// The previous segment is marked segmented before the key-number check below, so it is
		// marked even when that check returns early.
		int nSegmentSeqNo = segment.getSegNum();
		int nPreviousSegmentSeqNo = --nSegmentSeqNo;
		if (nPreviousSegmentSeqNo > 0)
		{
			// Only segment number 1 skips this. Segment 2 asks getSegment for 0, and segment 3
			// asks for 1.
			BtrieveSegment previousSegment = m_key.getSegment(--nPreviousSegmentSeqNo);
			if (previousSegment != null)
				previousSegment.setSegmented(true);
		}
		
		if (m_key.getKeyNum() != segment.getKeyNum())
		{
			System.out.println("BtrieveSegmentTableViewer.updateSegment() segment does not match key number.");
			System.out.println(" key = "+m_key.getKeyNum() + " seg = "+segment.getKeyNum());
			return;
		}
		
		((BtrieveKeyContentProvider)getContentProvider()).updateRow(segment);
		
		refresh();
	}//end of updateSegment(BtrieveSegment)

}// end of class
