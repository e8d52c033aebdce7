/*
 * Holds the indexes of one table and relays their changes: it registers itself as a listener on
 * each member SQLIndex and re-fires INDEX_CHANGED to its own listeners whenever a member changes
 * or the list is edited. As an IListModifier it receives column additions, removals and updates
 * and passes each on to the indexes whose segments cover that column's byte range or field name.
 * Sorting orders the indexes by key number.
 */
package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.ddfs.ISQLSegment;
import com.altevio.psql.utilities.ddfbuilder.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class SQLIndexList extends SQLMetaNotifier implements IListModifier, PropertyChangeListener {
    private Set<IListModifier> changeListeners = new HashSet<>();
    /**
     * Unique by key number only when filled through addRow(SQLIndex); the constructors and
     * setColumns add whatever they are given.
     */
    Vector<ISQLIndex> m_indexList = new Vector<>();

    public static String INDEX_CHANGED = "index_changed";

    public SQLIndexList() {
	}

    public SQLIndexList(SQLIndex[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            insertRow(indexes[i]);
        }
    }
    
    /**
     * Takes names that start with the Messages.index prefix, strips every occurrence of that
     * prefix and parses the rest as a number, returning the largest plus one. With names prefix+0
     * and prefix+3 the result is 4; with no such names it is 0, and non-numeric suffixes are
     * ignored.
     */
    public int findNextIndexCount() {
        int maxCount = -1;
        for (ISQLIndex idx : m_indexList) {
            String name = idx.getIndexName();
            if (name.startsWith(Messages.index)) {
                // Parse the suffix
                String suffix = name.replace(Messages.index, "");
                try {
                    int count = Integer.parseInt(suffix);
                    if (count > maxCount)
                        maxCount = count;
                } catch (NumberFormatException ex) {
                }
            }
        }
        return maxCount + 1;
    }

    /**
     * Compares by object identity, unlike findRow, which matches by key number.
     */
    public boolean inList(ISQLIndex indx) {
        for (ISQLIndex i : m_indexList) {
            if (i == indx) 
                return true;
        }

        return false;
    }

    /**
     * Replaces every index and sorts by key number; listeners get INDEX_CHANGED once for the clear
     * and once per inserted index.
     */
    public void setColumns(SQLIndex[] indexes) {
        removeAllRows();

        for (int i = 0; i < indexes.length; i++) {
            insertRow(indexes[i]);
        }

        Collections.sort(m_indexList, new SQLIndexComparator());
    }

    public SQLIndex getIndex(int keyNum) {
        for (Enumeration e = m_indexList.elements(); e.hasMoreElements();) {
            SQLIndex indx = (SQLIndex) e.nextElement();
            if (indx.getKeyNum() == keyNum) {
                return indx;
            }
        }

        return null;
    }

    public SQLIndex[] getIndexes() {
        SQLIndex[] tmp = new SQLIndex[0];
        return m_indexList.toArray(tmp);
    }

    public void addRow(SQLIndex index) {
        if (findRow(index) == null) {
            insertRow(index);
        }
    }

    /**
     * Unregisters this list from each index first, so removed indexes no longer trigger its
     * events.
     */
    private void removeAllRows() {
    	for (ISQLIndex isqlindex1 : m_indexList) {
            ((SQLIndex)isqlindex1).removePropertyChangeListener(this);
        }
    	m_indexList.removeAllElements();
    	indexDataChanged();

    }

    /**
     * Registering this list on the index lets later renames be relayed as INDEX_CHANGED.
     */
    private void insertRow(SQLIndex row) {
        m_indexList.addElement(row);
        row.addPropertyChangeListener(this);
        indexDataChanged();
    }

    public int size() {
        return m_indexList.size();
    }

    public void sort() {
        Collections.sort(m_indexList, new SQLIndexComparator());
    }
    
    public SQLIndex findRow(SQLIndex index) {
        for (Enumeration e = m_indexList.elements(); e.hasMoreElements();) {
            SQLIndex i = (SQLIndex) e.nextElement();
            if (i.getKeyNum() == index.getKeyNum()) {
                return i;
            }
        }
        
        return null;
    }
    
    
    
    public void removeChangeListener(IListModifier listener) {
    	changeListeners.remove(listener);
    }
    
    public void addChangeListener(IListModifier listener) {
    	changeListeners.add(listener);
    }
    
    /**
     * value must be an ISQLColumn; each index with a segment fully holding the column's range
     * splits that segment around it.
     */
    public void addRow(Object value) {
		ISQLColumn col = (ISQLColumn)value;
		
		for (ISQLIndex i : m_indexList) {
			if (i.contains(col.getOffset(), col.getOffset() + col.getLength())) {
				i.insert(col);
			}
		}
	}

	/**
	 * value must be an ISQLColumn; each index with a segment fully holding the column's range
	 * merges that segment into a neighbour.
	 */
	public void removeRow(Object value) {
		ISQLColumn col = (ISQLColumn)value;
		
		for (ISQLIndex i : m_indexList) {
			if (i.contains(col.getOffset(), col.getOffset() + col.getLength())) {
				i.remove(col);
			}
		}
		
	}
	/**
	 * Runs in two passes: segments whose offset and length exactly match the column are first
	 * renamed to the column's name, then resize finds segments by that name and moves them to the
	 * column's offset and length. Renaming first lets a column that was renamed but not moved
	 * still be found by resize.
	 */
	@SuppressWarnings("unused")
	public void updateRow(Object value) {
            SQLColumn val = (SQLColumn) value;
            
            updateIndexSegment(val);
            
            for (ISQLIndex i : m_indexList) {
		SQLColumn col = (SQLColumn)value;
		ISQLSegment seg = i.findByField(col.getFieldName());
		if (seg != null)
                    i.resize(col);
            }
	}
        
    private void updateIndexSegment(SQLColumn col)
    {
        Enumeration e = m_indexList.elements();
	while(e.hasMoreElements())
        {
            SQLIndex index = (SQLIndex)e.nextElement();
            SQLSegment segments[] = index.getSegments();
            for(int i = 0; i < segments.length; i++)
            {
                if(isSegmentMatchingColumn(segments[i], col))
                    segments[i].setFieldName(col.getFieldName());
            }
        }
    }
        
    /**
     * A segment matches only when offset and length are both equal to the column's.
     */
    private boolean isSegmentMatchingColumn(SQLSegment seg, SQLColumn col)
    {
	if(col.getOffset() == seg.getOffset() && col.getLength() == seg.getLength())
            return true;
        else
            return false;
    }
    
    private void indexDataChanged() {
		firePropertyChange(INDEX_CHANGED,null,null);
	}
        
	/**
	 * Any event from a member index is re-fired as INDEX_CHANGED with this list as source and null
	 * values.
	 */
	public void propertyChange(PropertyChangeEvent arg0) {
		indexDataChanged();
		
	}
    
    private class SQLIndexComparator implements Comparator<ISQLIndex> {
        @Override
		public int compare(ISQLIndex arg0, ISQLIndex arg1) {
            return arg0.compareTo(arg1);
        }
        
    }

}
