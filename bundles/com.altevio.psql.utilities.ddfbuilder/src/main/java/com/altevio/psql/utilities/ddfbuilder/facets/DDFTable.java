package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.Facet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKeyList;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.Issue;
import com.altevio.psql.utilities.ddfbuilder.data.IssueBundle;
import com.altevio.psql.utilities.ddfbuilder.data.IssueReporting;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndexList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLSegment;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

import pervasive.database.DBURI;

/**
 * This class represents a dictionary file table.
 * 
 */
public class DDFTable extends Facet implements IMetaData {
	
	/** The parent btrieve file set. */
	DDFBtrieveFileSet 	m_btrieve;
	
	/** The tree node. */
	DDFBtrieveFileSet 	m_treeNode;
	
	/** The dictionary file. */
    DDFAccess 		m_ddf;

	/** If the table was created with the legacy 5.X developer tools. */
    boolean isLegacyTable = false;

	/** The table from BTI. */
	ITable m_table;

	/** The issues. */
	IssueReporting m_issueReport;

	/** The SQL column list. */
	SQLColumnList m_columnList;

	/** The SQL index list. */
	SQLIndexList m_indexList;
	
	private String tableName;
	
	private List<PropertyChangeListener> listeners;
	
	public DDFTable(DDFBtrieveFileSet fileSet, ITable table) throws BtrieveException, NotFoundException, DBException,CoreException {
		super(table.getName());
		setParent(fileSet);
		m_table = table;
		// The name is copied, so setTableName changes getTableName but not getName, which reads
		// m_table.
		tableName = m_table.getName();
		
		listeners = new ArrayList<PropertyChangeListener>();
		
		if(m_table == null){
			DDFBuilderPlugin.getDefault().showDialogAndLog(new Exception());
		}
		m_issueReport = new IssueReporting();
		
		// Every constructed table registers itself with DDFTableMgr.
		DDFTableMgr.getInstance().put(this);
	}
	
	/**
	 * Sets the parent.
	 * 
	 * @param fileSet the parent file set
	 */
	public void setParent(DDFBtrieveFileSet fileSet){
		m_btrieve = fileSet;
		// The tree node defaults to the parent file set. setTreeNode may point it elsewhere later.
		m_treeNode = m_btrieve;
	}

	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IssueReporting#getHighestSeverity()
	 */
	public Issue getHighestSeverity() {
		return m_issueReport.getHighestSeverity();
	}

	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IssueReporting#hasIssues()
	 */
	public boolean hasIssues() {
		return m_issueReport.hasIssues();
	}

	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IssueReporting#autoFixIssues()
	 */
	public int autoFixIssues() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IssueReporting#addIssue(com.altevio.psql.utilities.ddfbuilder.data.Issue)
	 */
	public void addIssue(Issue issue) {
		m_issueReport.addIssue(issue);
	}

	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IssueReporting#dropIssue(com.altevio.psql.utilities.ddfbuilder.data.Issue)
	 */
	public void dropIssue(Issue issue) {
		m_issueReport.dropIssue(issue);
	}

	/* 
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IssueReporting#clearIssues()
	 */
	public void clearIssues() {
		m_issueReport.clearIssues();
	}

	/* 
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IssueReporting#getIssues()
	 */
	public Issue[] getIssues() {
		return m_issueReport.getIssues();
	}
	
	/* 
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IssueReporting#getNumIssues()
	 */
	public int getNumIssues() {
		return m_issueReport.getNumIssues();
	}
	
	/**
	 * Sets the tree node.
	 * 
	 * @param treeNode the new tree node
	 */
	public void setTreeNode(DDFBtrieveFileSet treeNode) {
		this.m_treeNode = treeNode;
	}
	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IMetaData#getBtrieve()
	 */
	public BtrieveAccess getBtrieve() throws BtrieveException {
		return  m_btrieve.getBtrieve();
	}

	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IMetaData#getTableName()
	 */
	public String getTableName() {
		return tableName;
	}
	
	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IMetaData#getBtrieveFileSet()
	 */
	public DDFBtrieveFileSet getBtrieveFileSet() {
		return  m_btrieve;
	}
	
	
	public void setTableName(String name) {
		tableName = name;
	}
	
	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IMetaData#getFileName()
	 */
	public String getFileName() {
		return m_btrieve.getFileName(); 
	}
	 
	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IMetaData#getSQLColumnList()
	 */
	public SQLColumnList getSQLColumnList() {
		// Load the column list with the get
		if (m_columnList == null) {
			try {
				buildSQLColumnList();
			}
			catch (BtrieveException e) {
				DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			}
			catch (SQLException e) {
				DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			}
		}	
		return m_columnList;
	}
	
	/**
	 * Gets the sQL index list.
	 * 
	 * @return the sQL index list
	 */
	public SQLIndexList getSQLIndexList() {
		// Loaded on the get
		if (m_indexList == null) {
			try {
				buildSQLIndexList();
			}
			catch (BtrieveException e) {
				DDFBuilderPlugin.getDefault().showDialogAndLog(e);
				m_indexList = new SQLIndexList(new SQLIndex[0]);
			} 
		}
		return m_indexList;
	}

	/**
	 * Gets the databaseURI.
	 * 
	 * @return the database uri
	 */
	public DBURI getDatabaseURI() {
		return m_btrieve.getDatabaseURI();
	}

	/**
	 * Gets the tableURI.
	 * 
	 * @return the table uri
	 */
	public DBURI getTableURI() {
		return DBURI.createTableURI(m_table.getDatabase().getServer().getName(), m_table.getDatabase().getName(), m_table.getName());
	}
	
	/**
	 * Gets the fileSpec.
	 * 
	 * @return my fileSpec
	 * @throws BtrieveException possible exception
	 */
	public FileSpec getFileSpec() throws BtrieveException	{
		return m_btrieve.getFileSpec();
	}
	
	/**
	 * Builds the indexes.
	 * 
	 * @throws BtrieveException the btrieve exception
	 */
	private void buildSQLIndexList() throws BtrieveException{
		// Get the DDF Index info for the table
		List indexInfoVector = null;
		// m_ddf is assigned only in getColumnListFromDDFs, so the column list must be built before
		// the index list.
		indexInfoVector = m_ddf.getSQLIndexesInfoForTable(m_table.getName());

		SQLIndex[] sqlIndexes = (SQLIndex[])indexInfoVector.toArray(
			 	new SQLIndex[ indexInfoVector.size() ] );		
		
		// Get the Btrieve key info
		BtrieveKey[] btrieveKeys = getFileSpec().getKeys();
		// Stale indexes are dropped before the missing ones are added. Otherwise an index without
		// a key could be matched again in the loop below.
		SQLIndex[] mappedIndexes = removeIndexesNotMappedToBtrieveKeys(sqlIndexes, btrieveKeys);
		m_indexList = new SQLIndexList( mappedIndexes);
	
		// Add in any indexes that have not been defined
		addIndexesOnUnrepresentedBtrieveKeys(btrieveKeys);
	}
	
	/**
	 * Adds the indexes on unrepresented btrieve keys.
	 * 
	 * @param btrieveKeys the btrieve keys
	 */
	private void addIndexesOnUnrepresentedBtrieveKeys(BtrieveKey[] btrieveKeys) {
		
		// Indexes created here are named from a running counter that starts at the next free index
		// count.
		int newIndexCount = m_indexList.findNextIndexCount();
		for (int i = 0; i < btrieveKeys.length; i++) {
			SQLIndex index = findMatchingSQLIndex(m_indexList.getIndexes(), btrieveKeys[i]);
			if (index == null) {
				String name = Messages.index + newIndexCount++;
				index = new SQLIndex(name, btrieveKeys[i].getKeyNum());
				BtrieveSegment[] segments = btrieveKeys[i].getSegments();
				for (int j = 0; j < segments.length; j++) {
					// Segments with extended type -1 get no SQL segment, but the rest of the key
					// is still indexed.
					if (segments[j].getExtendedDataType() == -1) {
						continue;  // Skip adding the segment, but not add the entire btrieve key
					}
					else { 
						buildSQLIndex(index, segments[j]);
					}
				}
				// Add this as an issue
				addIssue(new Issue(index,IssueBundle.NO_MATCHING_SQLINDEX));
			}
			m_indexList.addRow(index);
			m_indexList.sort();
		}
	}
	
	/**
	 * Removes the indexes not mapped to btrieve keys.
	 * 
	 * @param indexes the indexes
	 * @param btrieveKeys the btrieve keys
	 * @return the sQL index[]
	 */
	private SQLIndex[] removeIndexesNotMappedToBtrieveKeys(SQLIndex[] indexes, BtrieveKey[] btrieveKeys) {
		
		Vector resultVector = new Vector();
		
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				// Does the index match any key?
				 
				BtrieveKey key = findMatchingBtrieveKey(btrieveKeys, indexes[i]);
				if (key != null) { // Add to legitimate indexes
					resultVector.addElement(indexes[i]);
				} else { // This index must be removed, because there is no match to a B key
					addIssue(new Issue(indexes[i], IssueBundle.NO_MATCHING_BTRIEVE_KEY));
				}
			}
		}
		return (SQLIndex[])resultVector.toArray(new SQLIndex[0]);
	}
	
	/**
	 * Builds the index segments for a Btrieve segment.
	 * 
	 * @param index the index to add the segments to
	 * @param btrieveSegment the parent btrieve segment
	 */
	private void buildSQLIndex(SQLIndex index, BtrieveSegment btrieveSegment) {
		// Get the column names
		SQLColumn[] columns = findMatchingSQLColumn(btrieveSegment);
		// Now build the SQLIndex information
		String indexName = Messages.index;
		String fieldName = "";
		int fileID = -1;
		int fieldID = -1;
		int segmentNum = 0;
		int segNumOffset = 0;
		for (SQLColumn column : columns) {
			indexName = Messages.index + index.getKeyNum(); 
			fieldName = column.getFieldName();
			fileID = column.getFileId();
			fieldID = column.getFieldId();
			// Each column inside one Btrieve segment gets its own SQL segment number, counted up
			// from the Btrieve segment number. For example, segment 2 spanning three columns
			// yields 2, 3 and 4.
			segmentNum = btrieveSegment.getSegNum() + segNumOffset;
			SQLSegment segment = new SQLSegment(indexName, fieldName, fileID, fieldID, index.getKeyNum(), segmentNum, btrieveSegment.getFlags(), 
					btrieveSegment.getExtendedDataType(), column.getOffset(), column.getLength());
			index.addSegment(segment);	
			segNumOffset ++; // In case the segment is made up of multiple columns
		}
	}
	
	/**
	 * Find matching Btrieve key.
	 * 
	 * @param keys the keys
	 * @param index the index
	 * @return the btrieve key
	 */
	public static BtrieveKey findMatchingBtrieveKeyByNumber(BtrieveKey[] keys, SQLIndex index) {
		// Keys are tried in array order and the first match is returned, or null if none matches.
		for (BtrieveKey k : keys) {
			if (index.matchesByNumber(k.getSegments()))	{ 
				return k;
			}
		}
		return null;
	}
	
	/**
	 * Find matching Btrieve key.
	 * 
	 * @param keys the keys
	 * @param index the index
	 * @return the btrieve key
	 */
	public static BtrieveKey findMatchingBtrieveKey(BtrieveKey[] keys, SQLIndex index) {
		for (BtrieveKey k : keys) {
			if (index.matches(k.getSegments()))	{ 
				return k;
			}
		}
		return null;
	}
	
	/**
	 * Find matching SQL index for a Btrieve key.
	 * 
	 * @param indexes the SQL indexes
	 * @param key the Btrieve key
	 * @return the SQL index
	 */
	public static SQLIndex findMatchingSQLIndex(SQLIndex[] indexes, BtrieveKey key) {
		BtrieveSegment[] segments = key.getSegments();
		for (SQLIndex i : indexes){
			if (i.matches(segments)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Finds the matching SQL column.
	 * 
	 * @param segment the segment
	 * @return the sQL column
	 */
	private SQLColumn[] findMatchingSQLColumn(BtrieveSegment segment) {
		ArrayList columns = new ArrayList();
		// Btrieve segment offsets are 1-based and column offsets 0-based, so the segment start is
		// shifted down by one. For example, a segment at offset 5 with length 4 covers column
		// bytes 4 through 7 (koffset 4, kend 8).
		int currentOffset = segment.getOffset() -1;
		int koffset = currentOffset;
		int kend = koffset + segment.getLength();
		for (int i = 0; i < m_columnList.size(); i++) {
			SQLColumn column = m_columnList.getColumn(i);
			int coffset = column.getOffset();
			int cend = coffset + column.getLength();
			// A column is taken only if it lies wholly inside the segment. A column that starts
			// inside the segment but runs past its end is left out.
			if (coffset >= koffset && coffset < kend 
					&& cend <= kend ) {
				columns.add(column);
			}
			// The early exit assumes the column list is sorted by offset. Once a column starts at
			// or past the segment end, no later column can match.
			if (coffset >= kend) {
				break;
			}
		}
		return (SQLColumn[])columns.toArray(new SQLColumn[columns.size()]);
	}
	
	/**
	 * Merge the point of view of the DDF into the Btrieve list.
	 * Stop cases
	 * 1. SQL column wants to start before the end of the current column
	 * 2. SQL column is in the same location of the btrieve column
	 * 
	 * @param btrieveList the SQL column list from the Btrieve file
	 * @param ddfSQLColumn the SQL column from the dictionary file
	 */
	private void mergeDDFColumnIntoBtrieveList(SQLColumnList btrieveList, SQLColumn ddfSQLColumn) {
		int ddfOffset = ddfSQLColumn.getOffset();
		int ddfEnd = ddfOffset + ddfSQLColumn.getLength();
		boolean columnFixed = false;
		// A zero-length bit column occupies no bytes of its own, so it is added directly without
		// looking for a Btrieve column at its location.
		if( ddfSQLColumn.getExtendedDataType() == 16 && ddfSQLColumn.getLength() == 0 ) {
			// insert or replace the LABEL column, not dependent on btrieve keys
			btrieveList.addRow( ddfSQLColumn );
			columnFixed = true;
		}
		// Not based on a btrieve key
		else if( isVariableLengthFile() && ddfSQLColumn.getOffset() >= getRecordLength() ) {
			// Mark as variable length column
			ddfSQLColumn.setVarColumn( true);
			btrieveList.addRow(ddfSQLColumn);
			columnFixed = true;
		}
		else {
			String ddfColumnName = ddfSQLColumn.getFieldName();
			// The true-null flag is captured before it may be cleared below. It is then put back
			// on an exact location match, or copied onto a newly inserted column.
			boolean ddfIsTrueNull = ddfSQLColumn.isTrueNull();
			boolean ddfIsCaseSensitive = ddfSQLColumn.isCaseSensitive();
			
            // Columns without an index do not keep the true null flag
            if ((!ddfSQLColumn.isIndexDefined()) && (ddfSQLColumn.isTrueNull())) {
                ddfSQLColumn.setTrueNull(false);
            }
			
			int btrCount = btrieveList.getColumnCount();
			for( int bc = 0; bc < btrCount ; bc++ ) {
				int compareOffset = btrieveList.getColumn( bc).getOffset();
				int compareEnd = btrieveList.getColumn( bc).getOffset() + btrieveList.getColumn( bc).getLength();
				// A simple replace is used when the columns match in location
				if( isColumnSegmentMatch( ddfSQLColumn, btrieveList.getColumn( bc))) {
					// Here we always replace the btrieve column with the DDF
					ddfSQLColumn.setTrueNull(ddfIsTrueNull);
					ddfSQLColumn.setVarColumn(btrieveList.getColumn( bc).isVarLengthColumn()); // Assign the information about the column
					// Check for column type mismatch.
					fixDDFColumnAttributesIfNecessary(btrieveList.getColumn( bc), ddfSQLColumn);
					btrieveList.setColumn( bc, ddfSQLColumn);
					columnFixed = true;
					break;
				}
				else if ((ddfOffset >= compareOffset) && (ddfEnd <= compareEnd)) {
				  	byte extendedDataType = ddfSQLColumn.getExtendedDataType();
					ISQLColumn insertedColumn = btrieveList.insertRow(ddfSQLColumn);
					if( insertedColumn != null) { // we inserted a new column
						SQLColumn btrNewColumn = (SQLColumn) insertedColumn;
						btrNewColumn.setField( ddfColumnName);
						btrNewColumn.setTrueNull(ddfIsTrueNull);
						btrNewColumn.setCaseSensitive(ddfIsCaseSensitive);
						columnFixed = true;
						
						// Tell us if a mismatch is occurring
						if (extendedDataType != btrNewColumn.getExtendedDataType()) {
							addIssue(new Issue( ddfSQLColumn, IssueBundle.SEGMENT_COLUMN_TYPE_MISMATCH) );
						}
						break;
					}
				}
			}
		}	
	
		// Reaching this point means the DDF column neither matched nor fitted inside any Btrieve
		// column.
		if( !columnFixed ) { // then ddf has columns that don't map to FD keys
			addIssue(new Issue( ddfSQLColumn, IssueBundle.SQL_COLUMN_REPLACED) );
		}
	}
	
	/**
	 * Checks if a column exactly matches a Btrieve segment
	 * 
	 * @param ddfSQLColumn the DDF column
	 * @param bColumn the Btrieve column
	 * @return true if so
	 */
	private boolean isColumnSegmentMatch( SQLColumn ddfSQLColumn, SQLColumn bColumn) {
		int ddfOffset = ddfSQLColumn.getOffset();
		int ddfLength = ddfSQLColumn.getLength();
		// Adjust into the label area if necessary
	  	if( !ddfSQLColumn.isIndexDefined() && ddfSQLColumn.isTrueNull() ) {
	  		ddfOffset --;
	  		ddfLength ++;
	  	}

		if( ( ddfOffset == bColumn.getOffset() && ddfLength == bColumn.getLength() ) 
		// Null column, get it 
		|| (bColumn.isTrueNull() && bColumn.getOffset() -1 == ddfOffset && bColumn.getLength() + 1 == ddfLength ) ) {
			return true;		
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns record length.
	 *
	 * @return record length
	 */
	private int getRecordLength() {
		try {
			return this.getFileSpec().getRecordLength();
		}
		catch( BtrieveException be ) {
			// Failure is logged and 0 returned, so callers see a zero-length record.
			DDFBuilderPlugin.getDefault().log(be);
		}
		return 0;
	}
	
	/**
	 * Returns whether or not this is a variable length file.
	 *
	 * @return variable length file test
	 */
	private boolean isVariableLengthFile() {
		try {
			// Bit 0x01 of the file flags marks a variable-length file. A read failure counts as
			// fixed-length.
			if( ( this.getFileSpec().getFlags() & FileSpec.VAR_RECS ) == FileSpec.VAR_RECS ) {
				return true;
			}
		}
		catch( BtrieveException be ) {
			DDFBuilderPlugin.getDefault().log(be);
		}
		return false;
	}
	
	/**
	 * Builds the SQL column list from the DDF information and the Btrieve file.
	 * 
	 * @throws BtrieveException the btrieve exception
	 * @throws SQLException the SQL exception
	 */
	private void buildSQLColumnList() throws BtrieveException, SQLException {
		// Get the columns currently in the table
		SQLColumnList btrieveColumnList = m_btrieve.getSQLColumnList();
		// Fix the Variable length columns if they are present
		removeVarLengthColumns( btrieveColumnList );
		// Get the DDF columns as they claim to be, but resolve overlapping column issues  
		// The DDF columns should all match a segment in a key, or at least overlap with them.
		SQLColumnList ddfSQLColumnsList = fixOverlappingColumns( getColumnListFromDDFs());
		// Make the DDF column list aware of which columns have indexes
		ddfSQLColumnsList = tagIndexColumns( ddfSQLColumnsList);
		SQLColumn[] ddfSQLColumns = ddfSQLColumnsList.getColumns();
		// Start the fields off at 1
		btrieveColumnList.resetFieldNames( ddfSQLColumnsList.calculateFieldCount() + 1 );
		for( int i = 0; i < ddfSQLColumns.length; i++ ) {
			mergeDDFColumnIntoBtrieveList( btrieveColumnList, ddfSQLColumns[ i]);
		}

		// Take on the new computations
		m_columnList = btrieveColumnList;
		// Sorting must come before the checks below. addMissingBytesIssues relies on offset order,
		// and isVarLastColumn checks the last position.
		m_columnList.sort();  // Make sure we use the correct ordering sort
		// Checks run in a fixed order. Missing-byte columns are removed before sizes, bit masks
		// and index null flags are checked.
		isLegacyTable = m_ddf.isLegacyTable(tableName); 
		// Add issues if there is data loss possible; these checks also fix up the columns
		addMissingBytesIssues();
		fixFieldSizeMisMatchIssues();
		fixBitMaskIssues();
		checkSegmentNullMisMatchIssues();
	}
	
    public boolean isLegacyTable() {
        return isLegacyTable;
    }

	/**
	 * Fixes invalid bit mask columns.
	 *
	 */
	 private void fixBitMaskIssues() {
		// Bit masks need a check here
		int currentBitMaskBit = 0;
		for( int i = 0; i < m_columnList.size(); i++) {
			SQLColumn column = m_columnList.getColumn( i);
			if( column.getExtendedDataType() == 16 ) {
				// A bit column with a real length starts a new byte, so the bit counter restarts.
				// Zero-length bit columns that follow take the next bits. For example, lengths 1,
				// 0, 0 must have scales 1, 2 and 4.
				if( column.getLength() > 0 ) {
					currentBitMaskBit = 0;
				}
				if( column.getScale() != 1 << currentBitMaskBit) {
					column.setScale( 1 << currentBitMaskBit);
					addIssue( new Issue( column, IssueBundle.INVALID_BIT_MASK) );
				}
				currentBitMaskBit++;
			}
			else {
				// Any non-bit column ends the run, so the next bit column starts again at scale 1.
				currentBitMaskBit = 0;
			}
		}
	}
	
	/**
	 * Fixes field size mismatches with SQL Data types.
	 *
	 */
	private void fixFieldSizeMisMatchIssues() {
		for (int i = 0; i < m_columnList.size(); i++) {
			int length = m_columnList.getColumn(i).getLength();
			byte extendedDataType = m_columnList.getColumn(i).getExtendedDataType();
		// The type is read before any reset to 99, so the variable-length check below still sees
		// the original type.
		if( !PSQLTypes.isValidTypeForSize( length, BtrieveAccess.getBtrieveTypeString( extendedDataType ), true) ) {
				m_columnList.getColumn( i ).setExtendedType( (byte) 99 );
				addIssue( new Issue( m_columnList.getColumn( i), IssueBundle.SQL_COLUMN_TYPE_SIZE_MISMATCH) );
			}
			// Types 12 and 13 are accepted only on the trailing variable-length column.
			if( (extendedDataType == 12 || extendedDataType == 13 )
			&& !isVarLastColumn( m_columnList.getColumn( i )) ) {
				m_columnList.getColumn( i ).setExtendedType( (byte) 99 );
				addIssue( new Issue( m_columnList.getColumn( i), IssueBundle.VARLENGTH_TYPE_MISMATCH) );
			}
		}
	}
	
	/**
	 * Returns whether or not the column is the trailing variable length column.
	 *
	 * @return boolean whether or not it's a variable length column
	 */
	private boolean isVarLastColumn(SQLColumn column) {
		int lastColumn = m_columnList.size() -1;
		if( column.isVarLengthColumn() && column == m_columnList.getColumn( lastColumn )) {
			return true;
		}
		return false;
	}

	/**
	 * Removes Variable Length columns.
	 *
	 * @param cl the SQL column list
	 */
	private void removeVarLengthColumns( SQLColumnList cl ) {
		// Fix the Variable length columns if they are present
		SQLColumn lastCol = cl.getColumn( cl.size() -1 );
		if( lastCol.isVarLengthColumn() ) {
			cl.removeRow( lastCol );
		}
	}
	
	/**
	 * Fixes DDF column attributes if necessary and adds issues.
	 * 
	 * @param btrieveColumn the Btrieve column
	 * @param ddfColumn the DDF column
	 */   
	private void fixDDFColumnAttributesIfNecessary(SQLColumn btrieveColumn, SQLColumn ddfColumn) {
		// Only Btrieve columns covered by an index are checked. In every mismatch the Btrieve
		// attribute wins and an issue is recorded.
		if( !btrieveColumn.isIndexDefined() ) { // only check columns that are defined by an index
			return;
		}		
		// Check for column definitions being different from incoming 
		if( !PSQLTypes.areTypesCompatible( ddfColumn.getLength(), btrieveColumn.getExtendedDataType(), ddfColumn.getExtendedDataType()) 
		&& btrieveColumn.getExtendedDataType() != ddfColumn.getExtendedDataType()) {
			ddfColumn.setExtendedType( btrieveColumn.getExtendedDataType() );
			addIssue( new Issue( ddfColumn, IssueBundle.SEGMENT_COLUMN_TYPE_MISMATCH) );
		}
		if( btrieveColumn.isTrueNull() && !ddfColumn.isTrueNull() ) {
			ddfColumn.setTrueNull( btrieveColumn.isTrueNull() );
			addIssue( new Issue( ddfColumn, IssueBundle.SEGMENT_COLUMN_NULL_MISMATCH) );
		}
		if( !btrieveColumn.isTrueNull() && ddfColumn.isTrueNull() ) {
			ddfColumn.setTrueNullFlag( btrieveColumn.isTrueNull());
			addIssue( new Issue( ddfColumn, IssueBundle.SEGMENT_COLUMN_NULL_MISMATCH) );
		}
		if( btrieveColumn.isCaseSensitive() != ddfColumn.isCaseSensitive() ) {
			ddfColumn.setCaseSensitive( btrieveColumn.isCaseSensitive() );
			addIssue( new Issue( ddfColumn, IssueBundle.SEGMENT_COLUMN_CASE_MISMATCH) );
		} 
	}
	
	/**
	 * Returns my current definition from the dictionary.
	 *
	 * @return SQLColumnList my current definition from the dictionary
	 * @throws BtrieveException possible exception
	 * @throws SQLException possible exception
	 */
	protected SQLColumnList getExistingDefinition() throws BtrieveException, SQLException {
		return tagIndexColumns( this.getColumnListFromDDFs() );
	}
	
	/**
	 * Indicates whether or not a column is already defined in a select index segment.
	 *
	 * @param cl the SQL column list
	 * @return the corrected list
	 * @throws BtrieveException possible exception
	 */
	private SQLColumnList tagIndexColumns( SQLColumnList cl) throws BtrieveException {
		// The same list is updated in place and returned. Every column's index flag is
		// overwritten, not just set.
		FileSpec fileSpec = m_btrieve.getFileSpec();
		for( int i = 0; i < cl.size(); i++) {
			SQLColumn column = cl.getColumn( i);
			if(column.getIndex(fileSpec) != null){
				column.setIsIndexDefined( true);
			}
			else{
				column.setIsIndexDefined(false);
			}
		}
		return cl;
	}
	
	/**
	 * Return the DDF equivalents of the Btrieve column list.
	 * 
	 * @return SQLColumnList the DDF equivalents of the Btrieve column list
	 * @throws SQLException possible exception
	 */
	private SQLColumnList getColumnListFromDDFs() throws SQLException {		
		// Keep the dictionary file available to the table for fixing up
		// column issues. 
		m_ddf = new DDFAccess(this.getDatabase()); 
		SQLColumnList result = null; 
		// Get the column definitions for the table
		try {
			result = m_ddf.getColumnInfo( m_btrieve.getDatabaseURI(), m_table.getName());
		}
		catch (DBException dbe) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(dbe);
			// On a dictionary read failure the merge continues with an empty DDF list, after the
			// error is shown.
			result = new SQLColumnList();
		}
		return result;
	}
	
	/**
	 * Shortens overlapping columns and logs issues.
	 * 
	 * @param columnList the column list
	 * @return the corrected list
	 */
	private SQLColumnList fixOverlappingColumns(SQLColumnList columnList) {
		int count = 0;
		// Each column is compared with its successor, so the loop stops one short of the end. An
		// empty or single-column list passes through unchanged.
		for (int i = 0; i < columnList.getColumnCount() -1; i++) {
			// Collect the current column and the next for comparison
			SQLColumn column = columnList.getColumn(i);
			SQLColumn next = columnList.getColumn(i+1);
			int off = column.getOffset();
			int end = off + column.getLength();
			// We know that certain boolean mappings cause overlaps and we will ignore them
				if( column.getExtendedDataType() == 16 ) {
					count++;
					if( next.getExtendedDataType() == 16
					&& end - next.getOffset() == 1 && count < 8  ) {
						// Not worth fixing up
						continue;
					}
					count = 0; // Reset at end of bitmask
				}
				else {
					count = 0; // Reset if we go to another column type
				}
			// Any other overlap is cut back to where the next column starts. For example, offset 0
			// length 8 followed by a column at offset 6 becomes length 6.
			if (end > next.getOffset()) {
				addIssue(new Issue(column, IssueBundle.SQL_COLUMN_OVERLAP));	
				// Adjust the length
				column.setLength(next.getOffset() - column.getOffset());
			}
		}
		return columnList;
	}
	
	/**
	 * Add issue for missing bytes.
	 * 
	 */
	private void addMissingBytesIssues() {
		List columnsToBeRemoved = new ArrayList();
		// When the file spec cannot be read, this is 0. Every unknown-type column is then removed
		// instead of reported.
		int recordLength = getRecordLength();
		// The column collection is sorted by offset
		for (int i = 0; i < m_columnList.size(); i++) {
			
			// Columns of unknown type cover missing bytes
			if (m_columnList.getColumn(i).isTypeUnknown()) {
				// Records of 4 bytes or fewer are treated as empty tables, so unknown-type filler
				// columns are dropped instead of reported.
				if (recordLength > 4){
					addIssue(new Issue(m_columnList.getColumn(i), IssueBundle.SQL_COLUMN_MISSING_BYTES));
				}
				else {
					// Treat small records a tables with no records until the user populates a table
					columnsToBeRemoved.add(m_columnList.getColumn(i));
				}
			}
		}
		
		// Removal waits until the loop ends, so the list is not shortened while it is indexed by
		// position.
		for( Iterator itor = columnsToBeRemoved.iterator(); itor.hasNext(); ) {
			ISQLColumn rem = (ISQLColumn) itor.next();
			m_columnList.removeRow(rem);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IMetaData#getTable()
	 */
	public ITable getTable() {
		return m_table;
	}

	/** Methods from IMetaData */
	/* (non-Javadoc)
	 * 
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IMetaData#getDatabase()
	 */
	public IServerDatabase getDatabase() {
		return (IServerDatabase)m_table.getDatabase();
	}
	
	/*
	 * (non-Javadoc)
	 * com.altevio.psql.utilities.ddfbuilder.data.IMetaData#delete()
	 */
	public void delete() throws CoreException, DBException {
		try {
			// Make sure there is no open editor
			DdfController controller = DdfController.getController();
			// Deletion is refused while an editor is open on this table.
			if (controller.isEditorOpen(getDatabase().getDatabaseName(), this.getTableName())) {
				throw new DBException(Messages.DDFTable_OpenEditorError);  
			}
			DDFAccess.deleteTableDefinition(m_table);
			super.delete();

		} catch (SQLException e) {
			throw new DBException(e);
		}
		
		// Tree refresh and the refresh event happen only after a successful delete, because any
		// exception leaves the method first.
		m_treeNode.refresh();
		DDFTableMgr.getInstance().fireSQLTableSetRefreshEvent(getDatabase().getName()); // send a notice that this table got deleted
	} 
	
	/*
	 * (non-Javadoc)
	 * com.altevio.core.model.Facet#removeFromParent()
	 */
	public void removeFromParent() {
		
		try {
			if(m_treeNode != null){
				m_treeNode.removefacet(this);
			}
			super.removeFromParent();
		} catch (CoreException e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
	}
	
	/**
	 * Analyze SQL Indexes for the case where the DDF says one
	 * thing and the Btrieve engine discovers a different key without
	 * the null indicator.
	 */
	private void checkSegmentNullMisMatchIssues() {
		// For each index, step through the segments together, 
		// cycling through the segments as necessary
		SQLIndexList indexList = getSQLIndexList();
		SQLIndex[] indexes = indexList.getIndexes();
		try {
			BtrieveKey[] keys = getFileSpec().getKeys();
			BtrieveKeyList keyList = new BtrieveKeyList(keys);
			BtrieveSegment bSegment = null;
			BtrieveKey keyFound = null;
			for (int i = 0; i < indexes.length; i++) {
				SQLIndex index = indexes[i];
				keyFound = keyList.getKey(index.getKeyNum()); 
				if (keyFound == null) continue;
				// j walks the SQL segments and k walks the Btrieve segments. k runs ahead whenever
				// a Btrieve segment with extended type -1 is skipped, so the two sequences can
				// have different lengths.
				for (int j = 0, k = 0; j < index.getNumSegments(); j++, k++) {
					SQLSegment segment = index.getSegment(j);
					// When k passes the last Btrieve segment, bSegment keeps its previous value.
					if (k < keyFound.getNumSegments()) {
						bSegment = keyFound.getSegment(k);
					}
					// Skip over any ACS segments
					if (bSegment.getExtendedDataType() == -1) {
						k++;
						bSegment = keyFound.getSegment(k);
					}
					// A Btrieve segment counts as nullable if either null-key flag is set. That
					// result must agree with the SQL segment's null-key flag.
					if ((bSegment.hasNullKeyForAllSegments() || 
						bSegment.hasNullKeyAnySegment()) != segment.hasNullKey()) {
						segment.addIssue(
							new Issue(IssueBundle.NUL_KEY_FLAG_MISMATCH,Issue.MUSTFIX)
						);

					}
				}
			}
		}	
		catch (BtrieveException be) {
			DdfController.showError(be);
		}
	}

	/**
	 * Gets the key.
	 * 
	 * @return my key
	 */
	public String getKey() {
		return getTableURI().toString();
	}
	
	@Override
	public String getName() {
		if ( m_table != null )
			return m_table.getName();
		else 
			return "<null>";
	}

	public boolean isPermanent() {
		return false;
	}
	
	public void setSQLColumnList(SQLColumnList columnList){
		m_columnList = columnList;
	}

	@Override
	public void addPropertyChangeListener(
			PropertyChangeListener propertyChangeListener) {
		if(propertyChangeListener != null){
			listeners.add(propertyChangeListener);
		}
	}

	@Override
	public void removePropertyChangeListener(
			PropertyChangeListener propertyChangeListener) {
		if(propertyChangeListener != null){
			listeners.remove(propertyChangeListener);
		}
	}
	
	private void firePropertyChange(String propertyName, Object oldValue, Object newValue){
		for(PropertyChangeListener l : listeners){
			l.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only the property name is forwarded, with old and new values as null.
		firePropertyChange(event.getPropertyName(), null, null);
	}

	@Override
	public void initializeListeners() {
		getSQLColumnList().addPropertyChangeListener(this);
		getSQLIndexList().addPropertyChangeListener(this);
		// Changes to the column list are passed on to the index list.
		getSQLColumnList().addChangeListener(getSQLIndexList());
	}

	@Override
	public boolean isModelReadOnly() {
		return false;
	}


}
