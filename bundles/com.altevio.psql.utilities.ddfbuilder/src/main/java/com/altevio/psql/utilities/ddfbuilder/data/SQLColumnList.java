package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.ddfbuilder.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import pervasive.database.DBURI;

/**
 * <p>This is a class to manage the contents of a list of columns.</p>
 * <p>A file record position is defined as containing its Offset into the file.</p>
 * <p>Note when referencing the column offset, that these are 0-based, while
 * offsets in DDF fields are 1-base.</p>
 */
public class SQLColumnList extends SQLMetaNotifier implements	PropertyChangeListener {

	public static String COLUMN_DATA_CHANGED = "column_data_changed";
	/**
	 * A set, so adding a modifier twice has no effect; notify order is unspecified.
	 */
	private Set<IListModifier> changeListeners = new HashSet<IListModifier>();
	/**
	 * findNextRow, resizing and bit runs take list order as record order; setColumns and sort
	 * restore it, indexed inserts do not.
	 */
	@SuppressWarnings("unchecked")
	Vector<ISQLColumn> m_columnList = new Vector();
	private boolean metaNotificationEnabled = true;
	private int m_fieldCount = 0;
	
	/**
	 * Constructs an empty column list.
	 */
	public SQLColumnList() {
	}
		
	/**
	 * Constructs Column list with an array of columns.
	 * @param columnList Column array.
	 */
	public SQLColumnList(SQLColumn [] columnList) {
		// Unlike setColumns, keeps the given order and sends no notification.
		for (int i=0; i<columnList.length; i++) {
			m_columnList.addElement(columnList[i]);
			columnList[i].addPropertyChangeListener(this);
		}
	}
	
	/**
	 * (Re)sets the contents of this list.
	 * @param columns Columns replacing the current contents.
	 */
	public void setColumns(SQLColumn [] columns) {
		// (Re)Set the columns, then sort.
		for (int i=0; i<m_columnList.size(); i++) ((SQLColumn)m_columnList.get(i)).removePropertyChangeListener(this);
		// Old columns are unhooked first so they stop reporting into this list.
		m_columnList.removeAllElements();
		for (int i=0; i<columns.length; i++) {
			m_columnList.addElement(columns[i]);
			columns[i].addPropertyChangeListener(this);
		}
		// Sorted before notifying so listeners see offset order.
		Collections.sort(m_columnList, new SQLColumnComparator());
		// With a null previous column only the property event fires, since columnUpdated ignores
		// null.
		columnDataChanged(null);
	}

	
	/**
	 * @return The # of columns in the list
	 */
	public int getColumnCount() {
		return m_columnList.size();
	}	
	
	/**
	 * Moves listener registration so only list members report here; no list notice is sent.
	 */
	public void setColumn(int index, ISQLColumn column) {
	    ((SQLColumn)m_columnList.get(index)).removePropertyChangeListener(this);
	    m_columnList.set(index, column);
	    ((SQLColumn)column).addPropertyChangeListener(this);
	}	
	
	/**
	 * Searches for a column based on offset and length.
	 * @param columnOffset The column offset.
	 * @param columnLength The column length.
	 * @return First column encountered with given offset and length.
	 */
	public SQLColumn getColumnByOffsetSize(int columnOffset, int columnLength) {
		for (int i=0; i<m_columnList.size(); i++) {
			SQLColumn column = (SQLColumn)m_columnList.elementAt(i);
			if ((columnOffset == column.getOffset()) && (columnLength == column.getLength())) {
				return column;
			}
		}
		return null;
	}
	
	/**
	 * Searches for a column based on offset.
	 * @param offset The column offset to search for.
	 * @return First column encountered containing given offset.
	 */
	public SQLColumn getColumnByOffset(int offset) {
		for (int i=0; i<m_columnList.size(); i++) {
			SQLColumn column = (SQLColumn)m_columnList.elementAt(i);
			// Half-open: offset 10 length 4 matches 10..13; zero-length columns never match.
			if ((offset >= column.getOffset()) && (offset < (column.getOffset()+column.getLength()))) {
				return column;
			}
		}
		return null;
	}
	
	/**
	 * @return The columns lying completely within the given offset and length.
	 */
	public ISQLColumn [] getColumns(int offset, int length) {
	    // end is exclusive. Example: offset 4 length 6 gives end 10; a column at 8 length 2
	    // qualifies, at 8 length 3 does not.
	    int end = offset + length;
	    ArrayList<ISQLColumn> foundColumns = new ArrayList<ISQLColumn>();
        for (int i = 0; i<m_columnList.size()  ; i++) {
            ISQLColumn column = m_columnList.elementAt(i);
            int colOffset = column.getOffset();
            if (colOffset >= offset && colOffset+column.getLength() <= end) {
                foundColumns.add(column);
            } 
        }
        return foundColumns.toArray(new ISQLColumn[foundColumns.size()]);

	}
		
	/**
	 * @param offset Starting offset in file.
	 * @param length Length starting at offset.
	 * @return The index(es) in this record list to the columns in the field table which have at least
	 * one byte occurring in the offset and length of the requested field.
	 */
	public int[] getColumnIndexes(int offset, int length) {
		ArrayList indexesList = new ArrayList();
		SQLColumn column = null;
		int loopCount=0;
		int startOffset = offset;
		// endOffset is inclusive: offset 10 length 4 covers 10..13; with length 0 it is offset-1.
		int endOffset   = offset + length - 1;
		int columnStartOffset = 0;
		int columnEndOffset = 0;
		int indexes[] = null;
		
		while (loopCount < m_columnList.size()) {
			column = (SQLColumn)m_columnList.elementAt(loopCount);
			// See if the field and the record occupies any of the same bytes in the file
			columnStartOffset = column.getOffset() ;
			columnEndOffset   = column.getOffset() + column.getLength() - 1;
			// A true-null column also claims the byte before its offset.
			if (column.isTrueNull()) {
				columnStartOffset--;
			}
			
			// Length 0 marks an insertion point: a column matches when start or end falls inside
			// it, but not on its last byte.
			if (length == 0) {
				// Insert move
				if (((startOffset >= columnStartOffset) && (startOffset < columnEndOffset)) ||
                    ((endOffset   >= columnStartOffset) && (endOffset   < columnEndOffset))) {
				    indexesList.add(new Integer(loopCount));      
				} 
			} else {
				if (((startOffset > columnStartOffset) && (startOffset <= columnEndOffset)) ||
		                ((endOffset   >= columnStartOffset) && (endOffset   <= columnEndOffset)) ||
		                ((startOffset <= columnStartOffset) && (endOffset   >= columnEndOffset))) {
				    indexesList.add(new Integer(loopCount));
		         }

			}
			loopCount++;
		}
		if (indexesList.size() > 0) {
			indexes = new int[indexesList.size()]; 
			int index = 0;
			for(Iterator iter = indexesList.iterator(); iter.hasNext();){
				indexes[index++] = ((Integer)iter.next()).intValue();
			}
		}
		// Null, not an empty array, when no column overlaps.
		return indexes;
	}
	
	
	public boolean addBitFieldAfter(ISQLColumn column) {
	    int foundInsertPoint = 0;
	    int fieldCount = 0;
	    for (ISQLColumn col : m_columnList) {
	        if (col.getExtendedDataType() == 16) {
	            // A type-16 column with length > 0 starts a new shared byte; zero-length ones
	            // after it share it. fieldCount counts the run holding column.
	            if (col.getLength() > 0) {
	                if (foundInsertPoint == 1) break;
	                fieldCount = 0;
	            } 
	            fieldCount++;
	            if (col == column) foundInsertPoint = 1;
	        } else if (foundInsertPoint == 1) {
	            break;
	        } else {
	            fieldCount = 0;
	        }
	    }
	    
	    boolean isAdded = false;
	    
	    // At most 8 bit columns share one byte
	    if (foundInsertPoint == 1 && fieldCount < 8) {
	            // Length 0 so the new bit shares column's byte; the list is non-empty because
	            // column was found in it.
	            SQLColumn bitCol = (SQLColumn) getSQLColumn(((SQLColumn)m_columnList.elementAt(0)).getURI(), column.getOffset(), 0);
	            bitCol.setExtendedType((byte) 16);
	            bitCol.setVarColumn(column.isVarLengthColumn());
	            bitCol.setIsIndexDefined(column.isIndexDefined());
	            bitCol.setField(getNextFieldName());
	            insertRow(bitCol,m_columnList.indexOf(column)+1);
	            // Masks depend on position in the run, so they are recomputed after the insert.
	            resetBitFieldMasks();
	            isAdded = true;
	    }
	    return isAdded;
	}
	
	private void resetBitFieldMasks() {
	    int bitCounter=0;
	    for (ISQLColumn col : m_columnList) {
	        if (col.getExtendedDataType() != 16) {
	            bitCounter = 0;
	            continue;
	        }
	        if (col.getLength() > 0) {
	            bitCounter = 0;
	        }
	        // Scale is the bit's mask within its byte: 1 for the first column of a run, then 2, 4,
	        // up to 128 for the eighth. A non-16 column or a type-16 column with length > 0
	        // restarts the run.
	        int colSize = 1 << bitCounter;
	        ((SQLColumn)col).setScale(colSize);
	        bitCounter++;
	    }
	}

	
	public ISQLColumn createColumn(int offset, int length) {
	    return insertRow(getSQLColumn(((SQLColumn)m_columnList.elementAt(0)).getURI(), offset, length));
	}


	
	public void mergeColumns(SQLColumn[] selectedColumns) {
        if (selectedColumns.length<2) {
            return;
        }
        boolean trueNull = false;
        // A zero-length first column is moved forward one byte at the end once the merged length
        // is positive.
        if (selectedColumns[0].getLength() == 0) {
            trueNull = true;
        }
        boolean isBitCol = true;
        int totalLength = 0;
        for (int i=0; i<selectedColumns.length; i++) {  // TODO this needs to ensure the columns are contiguous
            totalLength += selectedColumns[i].getLength();
            // Each later true-null column also brings the byte before its offset. Example: lengths
            // 4 and 2 (true null) merge to 7.
            if (i>0 && selectedColumns[i].isTrueNull()) totalLength++;

            if (selectedColumns[i].getExtendedDataType() != 16) {
                isBitCol = false;
            }
        }
        for (int i=1; i<selectedColumns.length; i++) {
            // Each removal fires its own notices before the first column's length changes.
            removeRow(selectedColumns[i]);
        }
        selectedColumns[0].setLength(totalLength);
        
        // The merged column becomes type 99 unless index-defined or every merged column is type
        // 16.
        if (!selectedColumns[0].isIndexDefined() && !isBitCol) {
            selectedColumns[0].setExtendedType((byte) 99);
        }
        if (totalLength>0 && trueNull) selectedColumns[0].setOffset(selectedColumns[0].getOffset()+1);
        resetBitFieldMasks();
    }	
	


/**
	 * Resizes the column and shifts the following columns up to the last resizable column,
	 * which absorbs the change in length.
	 * @param column    Column to resize.
	 * @param newLength New column length.
	 * @return 0 on success or when nothing can be resized, -1 when the change does not fit.
	 */
   public int resizeLastColumn(SQLColumn column, int newLength) {
        SQLColumn lastColumn = findLastResizableColumn(column);
        if (lastColumn == null ) {
            return 0;
        }
        int delta = newLength - column.getLength();
        // The absorbing column must keep at least one byte. Example: last length 5 accepts delta
        // up to 4; delta 5 returns -1. A negative delta grows it.
        if (delta+1 > lastColumn.getLength()) {
            return -1;
        }
        boolean updatedAll = false;
        // The resized column gets newLength; each following column up to and including lastColumn
        // shifts by delta, and lastColumn shrinks by delta, so the record length stays the same.
        int loopCount=m_columnList.indexOf(column);
        ((SQLColumn)m_columnList.get(loopCount++)).setLength(newLength);
        SQLColumn curColumn;
        while (!updatedAll) {
            curColumn = (SQLColumn)m_columnList.get(loopCount++);
            if (curColumn == lastColumn) {
                updatedAll = true;
                curColumn.setLength(curColumn.getLength() - delta);
            }
            curColumn.setOffset(curColumn.getOffset()+delta);
        }
        return 0;
   }
   public void resizeColumn(SQLColumn column, int newLength) {
       SQLColumn nextRow = findNextRow(column);
       int nextOffset;
       int nextLength;
       // Last column: only a variable-length one may change size, as nothing follows to absorb it.
       if (nextRow==null) {
           if (column.isVarLengthColumn()) column.setLength(newLength);
           return;
       }
       
       if (newLength < column.getLength()) {
           nextLength = nextRow.getLength()+(column.getLength()-newLength);
       } else {
           nextLength = nextRow.getLength()-(newLength-column.getLength());
       }
       // The next column starts right after the resized one, a byte later if true-null. Example:
       // column at 10 resized from 4 to 6: next moves to 16 (or 17) and loses 2 bytes.
       nextOffset = column.getOffset() + newLength;
       if (nextRow.isTrueNull()) nextOffset++;

	    column.setLength(newLength);
	    nextRow.setOffset(nextOffset);
	    nextRow.setLength(nextLength);
	    if (!nextRow.isIndexDefined()) nextRow.setExtendedType((byte) 99);
	}
	
	/**
	 * Locates a column based on field name.
	 * @param fieldName The field name to search for.
	 * @return SQLcolumn with field name or null.
	 */
	public SQLColumn getColumn(String fieldName) {
		for (int i=0; i<m_columnList.size(); i++) {
			SQLColumn column = (SQLColumn)m_columnList.elementAt(i);
			if (column.getFieldName().equalsIgnoreCase(fieldName)) {
				return column;
			}
		}
		return null;
	}
	
	/**
	 * Gets a column at given index.
	 * @param offset The index in the list.
	 * @return The SQLcolumn at given index.
	 * @exception ArrayIndexOutOfBoundsexception Thrown when index beyond list.
	 */
	public SQLColumn getColumn(int offset) throws ArrayIndexOutOfBoundsException {
		return (SQLColumn)m_columnList.elementAt(offset);
	}
	
	/**
	 * Gets a copy of the internal column array.
	 * @return Column array.
	 */
	public SQLColumn [] getColumns() {
		SQLColumn[] colArray = new SQLColumn[0];
		return m_columnList.toArray(colArray);
	}
	
	/**
	 * Adds an index definition.  Must also be reflected in the ddf.
	 * @param columnObject Column object representing the index.
	 */
	public void addIndexRow(Object columnObject) {
		// insertRow(ISQLColumn) never adds to an empty list, so the first column goes in directly
		// with a generated field name.
		if (m_columnList.size() == 0) {
		    ((SQLColumn)columnObject).setField(getNextFieldName());
			insertRow((ISQLColumn)columnObject, 0);
		} else {
			insertRow((ISQLColumn)columnObject);
		}
	}
	
	/**
	 * Adds a variant column as the last row of the record.  Handles calculating offset and length.
	 * @return The variant column.
	 */
	public SQLColumn addVariantColumn(DBURI URI) {
		SQLColumn columnArray[] = getColumns();

		// Needs a non-empty list; the last element's end is taken as the record end.
		int lastIndex = columnArray.length - 1;
		int offset = columnArray[lastIndex].getOffset() + columnArray[lastIndex].getLength();

		SQLColumn column = new SQLColumn(URI,  "", -1, -1, offset+1, 50, (byte) 99, 0, 0, 8);
		addRow(column);
		return column;
	}
	
	/**
	 * Smarter insertRow.  Will not insert when existing column with offset, except for bit columns.
	 * @param column The column to insert
	 */
	public void addRow(SQLColumn column) {
		// Duplicates are judged by offset alone; a non-bit column at a taken offset is silently
		// dropped. Appends without sorting.
		SQLColumn existingColumn = findRow(column);
		if (existingColumn == null) {
			insertRow(column, m_columnList.size());
		} else {
			// Absolutely no duplicates for normal columns,
			if (existingColumn.getExtendedDataType() == 16 && 
			    column.getExtendedDataType() == 16) {
				// Case of BIT being sorted out to 1 byte, but multiple bits.
				insertRow(column, m_columnList.size());
			}
		}
	}
	
	/**
	 * @return Size of column list.
	 */
	public int size() {
		return m_columnList.size();
	}
	
	/**
	 * Sorts the column list based on loctions.
	 */
	public void sort() {
		Collections.sort(m_columnList, new SQLColumnComparator());
	}	
	
	/**
	 * Removes a column.
	 * @param column The column to remove.
	 */
	public void removeRow(ISQLColumn column) {
		// Removes the first equal element; notices fire even if column was not in the list.
		m_columnList.removeElement(column);
		((SQLColumn)column).removePropertyChangeListener(this);
		columnDataChanged(column);
		columnRemoved(column);
	}
	
	/**
	 * Inserts a column.
	 * @param index Index to insert the column.
	 */
	public void insertRow(ISQLColumn column, int index) {
		m_columnList.insertElementAt((SQLColumn)column, index);
		((SQLColumn)column).addPropertyChangeListener(this);
		columnDataChanged(column);
		columnAdded(column);
	}
	
	/**
	 * Adds a column correctly with respect to existing offsets in the list.
	 * @param column The column to add.
	 * @return SQLcolumn added or changed.
	 */
	public ISQLColumn insertRow(ISQLColumn column) {

			// Nested inserts and updates below skip columnUpdated and the property event, but
			// columnAdded still fires for each one. Every return path must turn notification back
			// on.
			enableMetaNotification(false);  //Prevent all this work from sending out an update notification.
			
			@SuppressWarnings("unused")
			ISQLColumn retVal = null;
			ISQLColumn byteCol = null;
			int columnStep = 0;
			int columnOffset = column.getOffset();
			int columnLength = column.getLength();
			int columnEndOffset = columnOffset + columnLength;
			int columnHandled = 0;
			int columnsProcessed = 0;
			int index = 0;
			SQLColumn column1 = null;
			
			// Finds the first column whose half-open range [offset, offset+length) holds the new
			// offset; zero-length columns never match.
			while (columnHandled == 0 && columnsProcessed < m_columnList.size()) {
				column1 = (SQLColumn)m_columnList.elementAt(columnsProcessed++);
				if ((columnOffset >= (column1.getOffset())) && 
					(columnOffset < (column1.getOffset() + column1.getLength()))) {
					// Case of Offset % offset+length
					columnHandled = 1;
					index = columnsProcessed-1;
				}
			}
			
			// column1 is null only for an empty list; then nothing is added and null is returned,
			// which is why addIndexRow inserts into an empty list directly. If no column contains
			// the offset, column1 ends as the last column.
			if (column1 != null) {
				int column1Offset = column1.getOffset();
				int column1Length = column1.getLength();
				int column1EndOffset = column1Offset + column1Length;
				int column1LengthResized = 0;
				
				if (columnOffset == column1Offset) {
					// Same start, shorter: the new column takes the head and inherits column1's
					// attributes and field name; column1 keeps the tail under a fresh name.
					// Example: column1 at 10 length 8, new length 3: column1 becomes offset 13
					// length 5.
					if (columnEndOffset < column1EndOffset) {
						// Case of Offset%, % offset+length
						column1LengthResized = column1Length - columnLength;
						// Notification was turned off above, so this early return must turn it
						// back on itself.
						if (column1LengthResized <= 0) {
							enableMetaNotification(true);
						    return column1;
						}
						column1.setOffset(columnEndOffset);
						column1.setLength(column1LengthResized);
						if (column1.isIndexDefined()) {
							((SQLColumn)column).setExtendedType(column1.getExtendedDataType());
						}						
						((SQLColumn)column).setVarColumn(column1.isVarLengthColumn());
						((SQLColumn)column).setIsIndexDefined(column1.isIndexDefined());
						((SQLColumn)column).setTrueNullFlag(column1.isTrueNull());
						((SQLColumn)column).setCaseSensitive(column1.isCaseSensitive());
						((SQLColumn)column).setField(column1.getFieldName());
						column1.setField(getNextFieldName());
						column1.setTrueNullFlag(false);
						insertRow(column, index);
						columnUpdated(column1);
						retVal = column;
					} else if (columnEndOffset > column1EndOffset) {
						// Case of Offset%, % column1Offset+column1Length
						((SQLColumn)column).setOffset(column1EndOffset);
						((SQLColumn)column).setLength(columnEndOffset - column1EndOffset);
						// Same start, longer: only the part past column1 is inserted. Example:
						// column1 at 10 length 4, new length 6: inserted at 14 length 2. retVal
						// stays null, so this path returns null.
						insertRow(column, ++index);
					} else {
						// Case of Offset%, column * column1Offset%  column1Offset+column1Length
						((SQLColumn)column).setVarColumn(column1.isVarLengthColumn());
						// Same span: column1 is replaced in place, and setColumn sends no add or
						// remove notice.
						setColumn(index, column);
						retVal = column;
					}
				} else if (columnOffset > column1Offset) {
					// Strictly inside: column1 is split into byteCol (head), the new column and
					// column1 (tail). Example: column1 at 10 length 10, new at 13 length 4: head
					// length 3, tail at 17 length 3.
					if (columnEndOffset < column1EndOffset) {
						// Case of Offset%column1Offset% offset+length, (offset+length)% column1Offset+column
						boolean isTrueNull = column1.isTrueNull();
						// A true-null column1 spans one byte before its offset; widening here puts
						// that byte in the head, which keeps the true-null flag.
						if (isTrueNull) {
							column1Offset--;
							column1Length++;
						}
						column1.setTrueNull(false);
						// byteCol copies column1's extended type before the tail may be reset to
						// 99 below, so this order matters.
						byteCol = getSQLColumn(column1.getURI(), column1Offset, columnOffset - column1Offset);
						column1.setOffset(columnEndOffset);
						columnStep = columnOffset - column1Offset + columnLength;
						column1.setLength(column1Length - columnStep);

						((SQLColumn)byteCol).setExtendedType(column1.getExtendedDataType());
						if (column1.isIndexDefined()) {
							((SQLColumn)column).setExtendedType(column1.getExtendedDataType());
						} else {
							column1.setExtendedType((byte) 99);
						}
						((SQLColumn)byteCol).setVarColumn(column1.isVarLengthColumn());
						((SQLColumn)byteCol).setIsIndexDefined(column1.isIndexDefined());
						((SQLColumn)byteCol).setField(column1.getFieldName());
						((SQLColumn)byteCol).setTrueNull(isTrueNull);
						((SQLColumn)byteCol).setCaseSensitive(column1.isCaseSensitive());
						
						((SQLColumn)column).setVarColumn(column1.isVarLengthColumn());
						((SQLColumn)column).setIsIndexDefined(column1.isIndexDefined());
						((SQLColumn)column).setField(getNextFieldName());
						((SQLColumn)column).setCaseSensitive(column1.isCaseSensitive());
						
						column1.setField(getNextFieldName());
						column1.setTrueNull(false);
						
						// Head goes at column1's old index and the new column after it, pushing
						// the tail to index+2 so list order follows offsets.
						insertRow(byteCol, index);
						insertRow(column, ++index);
						columnUpdated(column1);
						retVal = column;
					} else if (columnEndOffset == column1EndOffset) {
						// Case of Offset%column1Offset% offset+length (offset+length)%column1Offset+column1Len
						 column1LengthResized = column1Length - columnLength;
						column1.setOffset(column1Offset);
						column1.setLength(column1LengthResized);
						if (column1.isIndexDefined()) {
							((SQLColumn)column).setExtendedType(column1.getExtendedDataType());
						}
						column1.setField(column1.getFieldName());
						((SQLColumn)column).setVarColumn(column1.isVarLengthColumn());
						((SQLColumn)column).setIsIndexDefined(column1.isIndexDefined());
						((SQLColumn)column).setField(getNextFieldName());
						((SQLColumn)column).setCaseSensitive(column1.isCaseSensitive());
						insertRow(column, ++index);
						retVal = column;
					} else if (columnEndOffset > column1EndOffset && columnOffset < column1EndOffset) {
					    // Case of Existing column in Placeholder, and new column must span beyond placeholder
					    // New column shall be split over existing column and placeholder if both exist
					    if (column1.isIndexDefined() && column1.getExtendedDataType() != 0) {
					        ((SQLColumn)column).setOffset(column1EndOffset);
					    } else {
					        ((SQLColumn)column).setLength(columnLength - (columnEndOffset - column1EndOffset));
					        // This nested call turns meta notification back on when it returns, so
					        // the byteCol insert below fires columnDataChanged.
					        insertRow(column);
					    }
					    
					    // byteCol covers the part of the new column past column1's end and copies
					    // the new column's attributes. retVal stays null on this path.
					    byteCol = getSQLColumn(column1.getURI(), column1EndOffset, columnEndOffset-column1EndOffset);
                        ((SQLColumn)byteCol).setExtendedType(column.getExtendedDataType());
                        ((SQLColumn)byteCol).setVarColumn(column.isVarLengthColumn());
                        ((SQLColumn)byteCol).setIsIndexDefined(column.isIndexDefined());
                        ((SQLColumn)byteCol).setField(column.getFieldName());
                        ((SQLColumn)byteCol).setTrueNull(false);
                        ((SQLColumn)byteCol).setCaseSensitive(column.isCaseSensitive());
                        insertRow(byteCol);
					} else {
						// Case of Offset%column1Offset%column1Offset+column1Len% offset+length
						((SQLColumn)column).setField(getNextFieldName());
						// Reached only when the offset lies past column1's end, so no column
						// contains it.
						insertRow(column, columnsProcessed);
						retVal = column;
					}
				}
			} else {
				// Case of List Empty
				sort();
			}

			// Resume notification to listeners
			enableMetaNotification(true);

			columnDataChanged(column);
			return retVal;
	}
	
	/**
	 * Post-increment: a counter of 3 yields suffix 3 and leaves 4.
	 */
	private String getNextFieldName() {
        return Messages.field + m_fieldCount++;
    }
	
	public void resetFieldNames(int newFieldCount) {
	    m_fieldCount = newFieldCount;
	    for (ISQLColumn column1 : m_columnList) {
	        ((SQLColumn)column1).setField(getNextFieldName());
	    }
	}
	
	/**
	 * Returns the highest numeric suffix among names with the Messages.field prefix, or
	 * m_fieldCount if larger, not one past it. Example: counter 2, suffixes 5 and 7 give 7.
	 * Non-numeric suffixes are skipped.
	 */
	public int calculateFieldCount() {
	    int fieldCount = m_fieldCount;
	    for (ISQLColumn column1 : m_columnList) {
	        String field = ((SQLColumn)column1).getFieldName();
	        if (field.startsWith(Messages.field)) {
	            String count = field.replace(Messages.field, "");
	            try {
	                int curCount = Integer.parseInt(count);
	                if (curCount > fieldCount) fieldCount = curCount;
	            } catch (NumberFormatException nfe) {
	                
	            }
	        }
	    }
	    return fieldCount;
	}
		
	private void enableMetaNotification(boolean enable) {
	    metaNotificationEnabled = enable;
	}
	

	
	public ISQLColumn getSQLColumn(DBURI table, int offset, int length) {
	    return new SQLColumn(table,  "<field>", -1, -1, offset+1, length, (byte) 99, 0, 0, false, false, false);
	    
	}
	
	private SQLColumn findRow(SQLColumn column) {
		boolean found = false;
		SQLColumn returnColumn = null;
		for(Enumeration enumTmp = m_columnList.elements();
		found == false && enumTmp.hasMoreElements(); ) {
			returnColumn = (SQLColumn)enumTmp.nextElement();
			if (returnColumn.getOffset() == column.getOffset()) {
				found = true;
			}
		}
		return found ? returnColumn : null;
	}
	
	/**
	 * Walks forward: returns the column just before the first index-defined or variable-length
	 * one, or the final column if none. Null when column is absent, last, or directly followed by
	 * such a column.
	 */
	private SQLColumn findLastResizableColumn(SQLColumn column) {
		if (m_columnList.contains(column)) {
			SQLColumn nextColumn = null;
			int loopCount=m_columnList.indexOf(column);
			boolean columnResolved = false;
			while (!columnResolved && loopCount + 1 < m_columnList.size()) {
				loopCount++;
				nextColumn = (SQLColumn)m_columnList.elementAt(loopCount);
				if (nextColumn.isIndexDefined() || nextColumn.isVarLengthColumn()) {
					columnResolved = true;
				} else if (loopCount+1 == m_columnList.size()){
					return nextColumn;
				}
			}
			if (columnResolved) {
				nextColumn = (SQLColumn)m_columnList.elementAt(loopCount-1); 
				if(column.equals(nextColumn)) {
					return null;
				} else {
					return nextColumn;
				}
			}
		} 
		return null;
	}
	
	public SQLColumn findNextRow(SQLColumn column) {
		if (m_columnList.contains(column)) {
			int currRow = m_columnList.indexOf(column) + 1;
			if (currRow < m_columnList.size()) {
				return (SQLColumn)m_columnList.elementAt(currRow);
			}
		}
		return null;
	}
	
	public ISQLColumn findFirstLargeObject() {
	    for (ISQLColumn col : m_columnList) {
	        switch (col.getExtendedDataType()) {
	            case 22:
	            case 21:
	            case 98:
	                return col;
	        }
	    }
	    return null;
	}
	
	
	private class SQLColumnComparator implements Comparator<ISQLColumn> {
		public int compare(ISQLColumn column1, ISQLColumn column2) {
			return column1.compareTo(column2);
		}
	}
	

	private void columnUpdated(ISQLColumn column) {
	    if (column == null) return;
	    for (IListModifier modifier : changeListeners) {
	        modifier.updateRow(column);
	    }
	}
	
	private void columnAdded(ISQLColumn column) {
	    for (IListModifier modifier : changeListeners) {
	        modifier.addRow(column);
	    }
	}
	
	private void columnRemoved(ISQLColumn column) {
        for (IListModifier modifier : changeListeners) {
            modifier.removeRow(column);
        }
    }
	
	public void removeChangeListener(IListModifier modifier) {
	    changeListeners.remove(modifier);
	}
	public void addChangeListener(IListModifier modifier) {
	    changeListeners.add(modifier);
	}
	
	/**
	 * Gated by the flag insertRow clears; columnAdded and columnRemoved are not.
	 */
	private void columnDataChanged(ISQLColumn previousColumn) {
	    if (metaNotificationEnabled) {
	        columnUpdated(previousColumn);
	        firePropertyChange(COLUMN_DATA_CHANGED, previousColumn, previousColumn);
	    }
	}

	/**
	 * Column property changes are relayed as list changes; the new value must be an ISQLColumn or
	 * the cast throws.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
	    columnDataChanged((ISQLColumn)evt.getNewValue());
	}
}
