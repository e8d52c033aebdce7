package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveMgr;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import pervasive.database.DBURI;

/**
 * Represents a Btrieve file.  This class encapsulates a Btrieve file(fileSpec 
 * and keys) and the corresponding SQL columns and indexes.  
 * 
 * This class is responsible for building column and index information
 * for the Btrieve file.
 */
public class BtrieveFile {
    
	DBURI 		m_uri;
	BtrieveAccess 		m_btr;
	FileSpec 	m_spec;
	BtrieveKey 	m_keys[];
	IIssueReporting 		m_issueReporting;
	
	SQLIndexList 		m_indexList;			// SQL indexes based on keys.
	SQLColumnList 		m_columnList;			// SQL columns in the table.
	
    private int messageCount = 0;
    private final int MESSAGES_MAX = 10; // only output 10 lines of errors.
    private String errorMsg = "";
	
	
	/**
	 * Constructor without issue reporting.
	 * 
	 * @param uri
	 */
	public BtrieveFile( DBURI uri ) {
		m_uri = uri;
	}
	
	/**
	 * Constructor builds a Btrieve file relative to the URI passed in.
	 * 
	 * @param uri
	 * @param issueReporting
	 */
    public BtrieveFile( DBURI uri, IIssueReporting issueReporting  ) {
        this(uri);
        m_issueReporting = issueReporting;
    }


	
	/**
	 * Returns URI for this file.
	 * @return
	 */
	public DBURI getURI() {
		return m_uri;
	}
	
	/**
	 * Return a table name from the URI.  The URI is the file name, and the
	 * table name is the part of the file name before the first '.'.
	 * 
	 * @return
	 */
	public String getTableName(){
		// Worked example: "orders.btr" gives "orders", "a.b.c" gives "a", and a name with no dot
		// is returned whole.
		String fileName = m_uri.getDBFile();
		int idx = fileName.indexOf( '.' );
		if ( idx < 0 ) {
			return fileName;
		}
		return fileName.substring( 0, idx );
	}
	
	
	/**
	 * Get the fileSpec from the Btrieve file.
	 * 
	 * @return
	 * @throws BtrieveException
	 */
	public FileSpec getFileSpec() throws BtrieveException  {
		// Loaded once; m_keys is set together with m_spec, so a null m_keys means the spec has not
		// been read.
		if ( m_spec == null ) {
			m_btr = getBtrieve();
			m_spec = m_btr.getFileSpec( "" ); //$NON-NLS-1$
	        m_keys = m_spec.getKeys();
		}
		return m_spec;
	}
	
	public boolean open() throws BtrieveException {
		if ( m_btr == null ) {
			m_btr = getBtrieve();
		}
		
		return m_btr.open("");
	}
	
	/**
	 * Return true if the file has incompatible
	 * keys. This is considered an error by ODBC.
	 * <p/>
	 * Pertinent errors include:<br>
	 *  1) duplicate segments (same offset and length)<br>
	 *  2) overlapping segments which are not identical (offset and length) padded<br>
	 *  	(only this one) <br>
	 *  3) mismatches in case/charset for overlapping segments in 1 or 2 above.<br>
	 *   
	 */
    public boolean checkForIncompatibleKeys( ) {
    	// True if any key has a null segment or an incompatible segment. A read failure returns
    	// false with no dialog.
    	boolean result = false;
    	try {
			getFileSpec( );
		} catch (BtrieveException e) {
			return false;
		}
    	for ( int k = 0; k < m_keys.length; k++ )
    	{
    		BtrieveKey key = m_keys[ k ];
    		
    	 	// run through table looking for any keys that match the segment or overlap in weird ways
    		for ( int i = 0; i < key.getNumSegments(); i++ )
   	 		{
    			BtrieveSegment seg = key.getSegment( i );
    			
    			if (isValidNullSegment(key, seg))
    			{
    				result = true;
    				// Stops only this key's segments; later keys are still scanned.
    				break;
    			}
    			// Also checks seg against itself: seg == segItem only skips the overlap tests, so
    			// its type and size checks still run.
    			result |= isIncompatibleSegment(k, i, seg);
    		}
    	}
    	if (result)
    		displayErrors();
    	
    	return result;
    }

	/**
	 * Check for a true NULL indicator segment: a segment without an extended
	 * data type that is not sorted in descending order. Such a key is reported
	 * as incompatible.
	 * 
	 * @param key The key to check if it contains the 1-byte marker key.
	 * @param seg The segment to be checked
	 * @return TRUE if problem with segment, FALSE otherwise. Error already logged.
	 */
	private boolean isValidNullSegment(BtrieveKey key, BtrieveSegment seg) {
		// -1 means no extended data type. Such a segment counts as incompatible unless it sorts
		// descending.
		if (seg.getExtendedDataType() == -1 &&
			  !seg.hasDecendingSortOrder())
		{
			String location = NLS.bind(Messages.BtrieveKeySegmentNumber, key.getKeyNum(), seg.getSegNum());  // $NON-NLS$
			addErrorMessage(location, Messages.IncompatbileNullKey);
			return true;
		}
		return false;
	}
	
	/**
	 *  Display the error message in a dialog.
	 *
	 */
    private void displayErrors( ) {
    	// The cap is only tested after each segment, so errorMsg can hold more than MESSAGES_MAX
    	// lines when the ellipsis format is applied.
    	if ( messageCount >= MESSAGES_MAX )
    		errorMsg = NLS.bind(Messages.IncompatibleKeysFormatingEllipses, errorMsg) + "\n";  // $NON-NLS$
    	errorMsg += "\n";  // $NON-NLS-1$
  
    	// getActiveWorkbenchWindow returns null off the UI thread, so this must run on it.
    	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 
    	MessageDialog dialog = new MessageDialog( shell, Messages.IncompatibleKeys_title,
    			null,
    			NLS.bind(Messages.IncompatibleKeys_message, errorMsg),
    			MessageDialog.ERROR,
    			new String[]{ Messages.Ok}, 0 );
    	dialog.open();
    }
    
	/**
	 * Determine if the Btrieve Segment is incompatible or segment / keys.
	 * 
	 * @param k Key being examined. Previous keys have already been examined and segment
	 *  	    counts as incompatible. Firing an error for each key is redundant.
	 * @param i Segment being examined. Checking starts at this segment number.
	 * @param segItem Segment details.
	 * @return TRUE if there is an incompatibility, otherwise FALSE.
	 */
	private boolean isIncompatibleSegment(int k, int i, BtrieveSegment segItem) {
		
		boolean result = false;
		
		for ( int currentKeyNum = k; currentKeyNum < m_keys.length; currentKeyNum++ )
    	{
    		BtrieveKey key = m_keys[ currentKeyNum ];     
    		
    		// run through table looking for any keys that match the segment or overlap in weird ways
    		for ( int segNum = i; segNum < key.getNumSegments(); segNum++ )
   	 		{
    			BtrieveSegment seg = key.getSegment( segNum );
    			String location = 
    				NLS.bind(Messages.BtrieveKeySegmentNumber, key.getKeyNum(), seg.getSegNum());  // $NON-NLS-1$
 
    			// Check to see if segment has same offset and length as another segment.
    			if (segItem != seg)
    			{
    				// Identical segments need equal types; merely overlapping ones only need
    				// compatible types. Both need compatible case.
    				if ( seg.matches(segItem))
	    	   		{
	    	   			if ( ! seg.isTypeEqual( segItem ) ) {
							addErrorMessage(location, Messages.IncompatibleKeysOverlappingTypeError); // $NON-NLS-1$
							result = true;
			     		}
		    			
		    	    	// Must have same code page.
		    	    	if ( ! seg.isCaseCompatible( segItem ) ) {
							addErrorMessage(location, Messages.IncompatibleKeysOverlappingCaseError); // $NON-NLS-1$
							result = true;
		    	    	}
		    		}
	    	   		else if ( seg.overlaps(segItem) ) {
		    			if ( !seg.isTypeCompatible( segItem ) ) {
		    				addErrorMessage(location, Messages.IncompatibleKeysOverlappingTypeError); // $NON-NLS-1$
		    				result = true;
		    			}
		    			if ( ! seg.isCaseCompatible( segItem ) ) {
		    				addErrorMessage(location, Messages.IncompatibleKeysOverlappingCaseError); // $NON-NLS-1$
		    				result = true;
		    			}
		    		}
    			}
    			
    			// A segment with no extended type must be exactly 1 byte long.
    			if (seg.getExtendedDataType() == -1)
    			{
    				if (seg.getLength() != 1)
    				{
    					addErrorMessage(location, Messages.IncompatibleKeysTypeSizeError); // $NON-NLS-1$
    					result = true;
    				}
    			}
    			else
    			{
	    			if ( ! PSQLTypes.isValidTypeForSize( seg.getLength(), 
	    					BtrieveAccess.getBtrieveTypeString( seg.getExtendedDataType() ), false ) ) {
	    				addErrorMessage(location, Messages.IncompatibleKeysTypeSizeError); // $NON-NLS-1$
	    				result = true;
	    			}
    			}
    			
    			// Once past the cap, the rest of the segments are not checked.
    			if ( messageCount > MESSAGES_MAX )
    				return result;
     		}
    	}
		return result;
	}


	
	/**
	 * Append a formatted message to the error text and count it.
	 * 
	 * @param location
	 * @param message
	 */
	private void addErrorMessage(String location, String message) {
		errorMsg += NLS.bind(Messages.IncompatibleKeysFormating, location, message) + "\n";  // $NON-NLS-1$
		messageCount++;
	}

	

    /**
     * Get access to Btrieve to obtain data from the file.
     * 
     * @return BtrieveAccess object opened against the Btrieve file.
     * @throws BtrieveException
     */
	public BtrieveAccess getBtrieve() throws BtrieveException {
		// The access object is fetched once from BtrieveMgr and reused by open and getFileSpec.
		if ( m_btr == null ) {
			m_btr = BtrieveMgr.getInstance().getBtrieve( m_uri );	
		}
		return m_btr;
	}
	
	

	
	/**
	 * Get the column list, and build it if not built.
	 * 
	 * @return
	 */
	public SQLColumnList getSQLColumnList() {
		// A list preset with setSQLColumnList is returned without building.
		if ( m_columnList == null ) {
			buildSQLColumns();
		}
		
		return m_columnList;
	}
	


	/**
	 * Get the index list, and build it if not built.
	 * 
	 * @return
	 */
	public SQLIndexList getSQLIndexList() {
		if ( m_indexList == null ) {
			buildSQLIndexes();
		}
		
		return m_indexList;
	}

	
	
	
	
	/**
	 * Builds the indexes based upon the keys and segments of the Btrieve
	 * specifications.  If the Btrieve key/segment does not have an extended
	 * data type (NULL indicator for instance) then we don't have a real field
	 * value to build the index onto.
	 * 
	 * This builds this.m_indexList.
	 */
	private void buildSQLIndexes() {
		// On a read failure the error is shown and logged, and m_indexList stays null, so
		// getSQLIndexList returns null.
		if ( m_keys == null ) {
    		try {
				getFileSpec();
			} catch (BtrieveException e) {
				DdfController.showError( e );
				DDFBuilderPlugin.getDefault().log(e);
				return;
			}
    	}
        
        if ( m_indexList == null ) {
        	m_indexList = new SQLIndexList();
        }
        
        // Loop through all of the keys.
        for ( int i = 0; i < m_keys.length; i++ ) {
            BtrieveKey key = m_keys[i];
            // The number is the key's array position, not key.getKeyNum().
            SQLIndex newIndex = new SQLIndex( Messages.index + i, i );
            
            // Loop through each segment (field) in the key.
            for ( int j = 0; j < key.getNumSegments(); j++ ) {
                BtrieveSegment seg = key.getSegment( j );
                
                // Don't create a null indicator as a segment in the index.
                if ( seg.getExtendedDataType() == -1 ) {
                	continue;
                }
                
                // Get the SQL columns that correspond with the offset of this segment.
                ISQLColumn cols[] = getSQLColumnList().getColumns( seg.getOffset() - 1, seg.getLength() );
                int cnt = 0;
                // Loop through the SQL columns building and index for each.
                for ( int col = 0; col < cols.length; col++ ) {
                    // One-based position within the index: j = 0 spanning two columns gives 1 and
                    // 2.
                    SQLSegment sqlSeg = new SQLSegment( Messages.index + i, cols[col].getFieldName(), 
                            -1, -1, i, j + cnt + 1, 
                            SQLSegment.convertBtrieveFlagsToSQL( seg.getFlags() ), cols[col].getExtendedDataType(),
                            cols[col].getOffset(), cols[col].getLength() );
                    newIndex.addSegment( sqlSeg );
                    cnt++;

                    m_indexList.addRow( newIndex );
                }
            }
        }
	}
	
	
	
	
	
	
	
	
	/**
	 * Build the m_columnList and reset the field names
	 * that may have an incorrect naming convention.  
	 */
	private void buildSQLColumns() {
		// Order matters: gaps between index columns are filled only after those columns exist, the
		// variant field comes after, and names are reset last over the full list.
		addIndexBasedColumns();
		if ( m_columnList == null ) {
			return;
		}
		addUnknownColumns();
		addVarLengthField();
		m_columnList.resetFieldNames( 0 );  // 0 is the lowest offset value on page.
	}

	
	
	
	
	/**
	 * Add all of the columns based upon segment keys.  This builds the
	 * this.m_columnList.  The SQLColumn is created with default name of "" and
	 * the name is updated later to guarentee no naming collisions.
	 */
	private void addIndexBasedColumns(  ) {
		if ( m_keys == null ) {
    		try {
				getFileSpec();
			} catch (BtrieveException e) {
				DdfController.showError( e );
				DDFBuilderPlugin.getDefault().log(e);
				return;
			}
    	}
        
        if ( m_columnList == null ) {
        	m_columnList = new SQLColumnList();
        }

        // -1 ensures the first real segment always creates a column.
        int lastOffset = -1;
        int lastLength = -1;
        boolean nullable = false;
        
        
        // Loop through segments sorted by offset.
        BtrieveSegment segArray[] = getSegmentSortedByOffsetAndSizeList();
        for ( int tempIdx = 0; tempIdx < segArray.length; tempIdx++ ) {
        	BtrieveSegment seg = segArray[tempIdx];

        	// A null indicator segment makes the following column nullable.
        	if ( seg.getExtendedDataType() == -1 ) {
        		nullable = true;
        		continue;
        	}

        	// Only create a column if the offset/length combination differs
        	// from the previously created column.
        	if ( lastOffset != seg.getOffset()  ||
        			  lastLength != seg.getLength() ) {

        		int precision = DDFAccess.getPrecisionForType( seg.getExtendedDataType(), 
        				seg.getLength(), 8192 );
        		// keyType is 2 when the type has a positive precision, else 0.
        		int keyType = precision > 0? 2: 0;

        		SQLColumn col = 
        			new SQLColumn( m_uri, "", // field name will change later
        					-1, -1, 
        					seg.getOffset(), seg.getLength(), 
        					seg.getExtendedDataType(),
        					precision, keyType,
        					nullable,
        					seg.hasCaseInsensitiveKey(),
        					true
        			);
        		col.setACSFileName( getACSFileInfo( seg ) );
        		
        		m_columnList.addIndexRow( col );
        		lastOffset = seg.getOffset();
        		lastLength = seg.getLength();
        		nullable = false;
        	}

        }
        
	}
	


	
	/**
	 * Get the ACS File name associated with the segment.
	 * Otherwise return <code>null</code>
	 * 
	 * @param seg the segment whose ACS is desired.
	 * 
	 * @return the ACS File name if the segment uses the default or a numbered ACS. Otherwise null.
	 * 
	 */
    private String getACSFileInfo( BtrieveSegment seg ) {

    	// If segment doesn't use an ACS there is no file name.
    	if (!seg.usesDefaultACS() && !seg.usesNumberedACSinFile())
    		return null;
    
    	// Look up the ACS in the file spec by its number.
    	byte acsCode = seg.getACSNum();
    	// Relies on m_spec, loaded by addIndexBasedColumns.
    	return m_spec.getACS( acsCode ).getACSFileName();
	}





	/**
	 * Add unknown column. If offset is < 0 or length is <= 0, ignore column.
	 * 
	 * @param offset The zero based offset of the unknown column.
	 * @param length The length of the unknown column.
	 */
	private void addUnknownColumn(int offset, int length)
	{
		// Gaps of zero or negative length from overlapping columns end here.
		if (offset < 0)
			return;
		if (length <= 0)
			return;
				
		// The stored offset is the zero-based argument plus one: offset 0 is stored as 1.
		SQLColumn column = new SQLColumn( m_uri, "", //$NON-NLS-1$ default name handled elsewhere.
				-1, -1,  // filler info
				offset+1, length,
				(byte) 99, //type 
				0, // precision
				0, // key type
				false,	// nullable
				false,	// case insensitive col
				false   // part of index
		);		
		m_columnList.addRow( column );
	}

	
	/**
	 * Add unknown columns for the parts of the record not covered by
	 * index based columns.  If the spec has no keys then one unknown
	 * column covering the whole record is created.
	 */
	private void addUnknownColumns() {

		// No keys so generate one unknown column for the whole record.
		if ( m_keys.length == 0 ) {
			addUnknownColumn( 0, m_spec.getRecordLength() );
		}
		else {
			// Sort col list and get an array
			m_columnList.sort();
			SQLColumn indexCols[] = m_columnList.getColumns();
				
			// Add an unknown column before the first indexed column if it doesn't start the record.
			int offset = indexCols[0].getOffset();

			if ( offset > 0 ) {
				
				// Exclude the null indicator byte preceding the column.
				if ( indexCols[0].isTrueNull() )
					offset--;
				addUnknownColumn( 0, offset );				
			}
			
			int idx = 0;
			int size = indexCols.length;

			// Go through the columns and attempt to stick an unknown in.
			for ( idx = 0; idx < size-1; idx++ ) {
				
				// Worked example: a column at 10 of length 4 ends at 14; a next column at 20 with
				// a null byte gives 19, so an unknown of length 5 starts at 14.
				int iTemp1 = indexCols[idx].getOffset() + indexCols[idx].getLength();
				int iTemp2 = indexCols[idx+1].getOffset();
				
				if ( indexCols[idx+1].isTrueNull() )
					iTemp2--;
				int len = iTemp2 - iTemp1;
				if ( len > 0 )
					addUnknownColumn( iTemp1, len );
			}
			
			// Take the last one and see if it needs an unknown column.
			int lastColEnd   = indexCols[idx].getOffset() + indexCols[idx].getLength();
			int recLength    = m_spec.getRecordLength();
			if ( lastColEnd < recLength )
				addUnknownColumn( lastColEnd, recLength - lastColEnd );
			
			// Now that the columns have been added, 
			// we must make sure they are sorted.
			m_columnList.sort();
		} // end if !=0
		
	}

	
	
	/**
	 * Add a variant length field to the columns just like other fields.
	 * <p/>
	 * Only included if variant records enabled.
	 */
	private void addVarLengthField() {

		// Only added if variant records exist.
		// Bit 0 of the spec flags tells whether var records exist.
		if ( (m_spec.getFlags() & 0x01 ) == 0x01 ) {
			m_columnList.addVariantColumn( m_uri );
		}
	}


	/**
	 * Allow setting of column data by this class from another class.
	 * This is to prevent a refetching of the metadata.
	 * @param columnList Set the column list.
	 */
	public void setSQLColumnList( SQLColumnList columnList) {
		m_columnList = columnList;
	}
	

	/**
	 * Allow setting of index data by this class from another class.
	 * This is to prevent a refetching of the metadata.
	 * @param indexList Set the index list.
	 */
	public void setSQLIndexList( SQLIndexList indexList) {
		m_indexList = indexList;
	}
	


	
	/**
	 * Sort the segments of all keys by offset and size.
	 * @return the sorted segments, or null if the file spec can't be read.
	 */
	public BtrieveSegment[] getSegmentSortedByOffsetAndSizeList() {
        try {
			getFileSpec( );
		} catch (BtrieveException e) {
			return null;
		}
		
		List<BtrieveSegment> segList = new ArrayList<BtrieveSegment>();
        // Loop through all of the keys.
        for ( int i = 0; i < m_keys.length; i++ ) {
			BtrieveSegment segArray[] = m_keys[i].getSegments();
			for ( int seg = 0; seg < segArray.length; seg++ ) {
				segList.add( segArray[seg] );
			}
        }
        // Collections.sort is stable, so segments with equal offset and length keep their key
        // order.
        Collections.sort( segList, new BtrieveSegmentOffsetAndSizeComparator() );
        return (BtrieveSegment [])segList.toArray(new BtrieveSegment[segList.size()]);
	}

	/**
	 * Comparator for sorting BtrieveSegment objects by offset, then by length.
	 * 
	 */
	private class BtrieveSegmentOffsetAndSizeComparator implements Comparator<BtrieveSegment> {

		@Override
		public int compare(BtrieveSegment s0, BtrieveSegment s1) {
			// Sort by offset ascending order.
			if ( s0.getOffset() == s1.getOffset() ) {
				// Sort by size second.
				return s0.getLength() - s1.getLength();
			}
			return s0.getOffset() - s1.getOffset();
		}
		
	}
}
