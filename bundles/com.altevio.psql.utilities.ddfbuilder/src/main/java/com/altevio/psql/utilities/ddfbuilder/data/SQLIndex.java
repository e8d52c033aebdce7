/*
 * Models one SQL index as a list of key segments, each covering a byte range of the record, and
 * keeps those segments in step when a column inside a keyed range is added, removed or resized.
 * Column edits arrive through insert, remove and resize, which split, merge or move segments found
 * by byte range or field name. The matches methods compare the segment layout against a set of
 * Btrieve key segments. Renaming the index fires INDEX_CHANGED to registered
 * PropertyChangeListeners, such as a containing SQLIndexList.
 */
package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.ISQLIndex;
import com.altevio.psql.utilities.core.ddfs.ISQLSegment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class SQLIndex extends IssueReporting implements Comparator<ISQLIndex>, ISQLIndex, IPropertyChangeNotifier {
    String m_name;
    int m_keyNum;
    /**
     * Kept sorted by segment number, then part, whenever addSegment runs; insert instead places
     * new pieces by position next to the segment they split, without re-sorting.
     */
    List<ISQLSegment> m_segments = new ArrayList<>();
    
    public final static String INDEX_CHANGED = "index_changed";
    /**
     * Notified in registration order by firePropertyChange; within this class only setIndexName
     * leads to a notification.
     */
    private List<PropertyChangeListener> m_metaListeners = new ArrayList<>();

    public SQLIndex(String indexName, int keyNum) {
        m_name = indexName;
        m_keyNum = keyNum;
    }
    
    /**
     * True as soon as any segment has one of the two listed type codes; an index with no segments
     * is never identity.
     */
    public boolean isIdentity() {
        for (ISQLSegment seg : m_segments) {
            byte type = seg.getType();
            // identity / auto-increment segment types
            if (type == 15 || type == 32)
                return true;
        }
        return false;
    }
    
    @Override
	public String getIndexName() {
        return m_name;
    }
    
    @Override
	public int getKeyNum() {
        return m_keyNum;
    }
    
    @Override
	public int getNumSegments() {
        return m_segments.size();
    }
    
    /**
     * Returns a new array, so callers cannot reorder the index's own list, but the segment objects
     * are shared and edits to them show in the index; each element must be an SQLSegment for the
     * typed array to hold it.
     */
    @Override
	public SQLSegment[] getSegments() {
        return m_segments.toArray(new SQLSegment[m_segments.size()]);
    }
    
    /**
     * Position i follows the list's current order; an out-of-range i throws
     * IndexOutOfBoundsException.
     */
    @Override
	public SQLSegment getSegment(int i) {
        return (SQLSegment) m_segments.get(i);
    }
    
    /**
     * Re-sorts the whole list after each add, so segments may be added in any order and still end
     * up ordered by number, then part.
     */
    @Override
	public void addSegment(ISQLSegment segment) {
        m_segments.add(segment);
        Collections.sort(m_segments, new SQLSegmentComparator());
    }

    /**
     * The new name is compared after trimming but stored as given, so " K1 " against a current
     * "K1" changes nothing and fires nothing; a real change fires INDEX_CHANGED with null old and
     * new values.
     */
    public void setIndexName(String indexName) {
        if (!indexName.trim().equals(m_name)) {
            m_name = indexName;
            columnDataChanged();
        }
    }
    
    /**
     * Orders indexes by key number alone, so two indexes with the same key number compare equal; o
     * must be an SQLIndex, and a null argument also compares equal.
     */
    @Override
	public int compareTo(ISQLIndex o) {
        SQLIndex lhs = this;
        SQLIndex rhs = (SQLIndex) o;
        
        if (rhs == null)
            return 0;
        
        int i1 = lhs.getKeyNum();
        int i2 = rhs.getKeyNum();
        
        if (i1 < i2)
            return -1;
        
        if (i1 == i2)
            return 0;
        
        if (i1 > i2)
            return 1;
        
        return 0;
    }
    
    @Override
	public int compare(ISQLIndex arg0, ISQLIndex arg1) {
        return arg0.compareTo(arg1);
    }
    
    /**
     * True when one single segment fully holds the range from offset to end; a range spanning two
     * segments is not contained.
     */
    @Override
	public boolean contains(int offset, int end) {
        for (ISQLSegment s : m_segments)
            if (s.contains(offset, end))
                return true;
        
        return false;
    }
    
    /**
     * Splits the one segment that fully holds the column's byte range so the column gets its own
     * segment with the column's name, type, offset and length. findSegment guarantees the column
     * starts at or after the segment and ends at or before it, so the four branches cover every
     * case. Example with a segment covering bytes 10 to 30: a column 10 to 30 replaces it; 10 to
     * 14 goes in front, leaving 14 to 30; 26 to 30 goes after, leaving 10 to 26; 15 to 20 yields
     * pieces 10 to 15, 15 to 20 and 20 to 30.
     */
    @Override
	public void insert(ISQLColumn col) {
        int colOffset = col.getOffset();
        int colEnd = colOffset + col.getLength();

        SQLSegment seg = (SQLSegment)findSegment(colOffset, colEnd);
        // A column outside every segment, or straddling two, leaves the index unchanged.
        if (seg == null) 
            return;

        int segOffset = seg.getOffset();
        int segEnd = segOffset + seg.getLength();
        
        if (colOffset == segOffset) {
            if (colEnd == segEnd) {
                SQLSegment newSegment = getNewSegmentBasedOnColumn(col, seg);
                int ind = m_segments.indexOf(seg);
                m_segments.set(ind, newSegment);
            } else if (colEnd < segEnd) {
                SQLSegment newSegment = getNewSegmentBasedOnColumn(col, seg);
                int newSegLength = colEnd - colOffset;
                newSegment.setOffset(colOffset);
                newSegment.setLength(newSegLength);

                seg.setOffset(colEnd);
                seg.setLength(seg.getLength() - newSegLength);
                // Looks up seg's position after shrinking it and inserts in front of it, so the
                // column's piece comes first in the list.
                m_segments.add(m_segments.indexOf(seg), newSegment);
            }
        } else if (colOffset > segOffset) {
            if (colEnd == segEnd) {
                SQLSegment newSegment = getNewSegmentBasedOnColumn(col, seg);
                int newSegLength = colEnd - colOffset;
                newSegment.setOffset(colOffset);
                newSegment.setLength(newSegLength);

                seg.setLength(seg.getLength() - newSegLength);
                // Inserting one past seg keeps the column's piece right after the shrunken head.
                m_segments.add(m_segments.indexOf(seg) + 1, newSegment);
            } else if (colEnd < segEnd) {
                SQLSegment newSegment0 = getNewSegmentBasedOnColumn(col, seg);
                // The tail piece keeps seg's type and flags and starts where the column ends.
                SQLSegment newSegment1 = new SQLSegment(m_name, seg.getFieldName(), seg.getFile(),
                        seg.getField(), seg.getNumber(), seg.getPart(), seg.getFlags(),
                        seg.getType(), colEnd, segEnd - colEnd);
                int newSeg0Length = colOffset - segOffset;
                int newSeg2Length = segEnd - colEnd;

                newSegment0.setOffset(colOffset);
                newSegment0.setLength(colEnd - colOffset);
                newSegment0.setFieldName(col.getFieldName());

                // The original segment stays as the piece before and keeps its type. The middle
                // piece takes the column's name and type. All pieces keep seg's file, field,
                // number and part.
                seg.setLength(newSeg0Length);
                seg.setFieldName("?????? 1 ??????");

                newSegment1.setOffset(colEnd);
                newSegment1.setLength(newSeg2Length);
                newSegment1.setFieldName("?????? 2 ??????");

                // The middle and tail pieces follow seg in byte order. The list is not re-sorted,
                // because all three pieces share one number and part.
                int segInd = m_segments.indexOf(seg);
                m_segments.add(segInd + 1, newSegment0);
                m_segments.add(segInd + 2, newSegment1);
            }
        }
    }
    
    /**
     * Merges the segment holding the column's range into a neighbour so no gap is left: the
     * previous segment grows by its length, or, when it is first, the next segment takes its
     * offset and grows. Example: segments 0 to 4 and 4 to 10, removing a column inside 4 to 10,
     * leave one segment 0 to 10. A sole segment is simply dropped.
     */
    @Override
	public void remove(ISQLColumn col) {
        int colOffset = col.getOffset();
        
        SQLSegment seg = findSegment(colOffset, colOffset + col.getLength());
        if (seg == null) 
            return;
        
        int ind = m_segments.indexOf(seg);
        if (ind - 1 > -1) {
            SQLSegment prevSeg = (SQLSegment)m_segments.get(ind - 1);
            prevSeg.setLength(prevSeg.getLength() + seg.getLength());
        } else if (m_segments.size() > 1) {
            SQLSegment nextSeg = (SQLSegment)m_segments.get(ind + 1);
            nextSeg.setOffset(seg.getOffset());
            nextSeg.setLength(nextSeg.getLength() + seg.getLength());
        }
        m_segments.remove(seg);
    }
    
    /**
     * Finds the segment by the column's field name, not by range, and moves it to the column's
     * offset and length; neighbouring segments are not adjusted.
     */
    @Override
	public void resize(ISQLColumn col) {
        int colOffset = col.getOffset();
        int colLength = col.getLength();

        ISQLSegment seg = findByField(col.getFieldName());
        if (seg == null)
            return;
        
        seg.setOffset(colOffset);
        seg.setLength(colLength);
    }
    
    /**
     * Returns the first segment whose field name equals the given one exactly, case included, or
     * null.
     */
    @Override
	public ISQLSegment findByField(String fieldName) {
        for (ISQLSegment seg : m_segments)
            if (seg.getFieldName().equals(fieldName))
                return seg;
        
        return null;
    }
    
    /**
     * Returns the first segment in list order whose range holds offset through end, or null.
     */
    private SQLSegment findSegment(int offset, int end) {
        ISQLSegment ret = null;

        for (ISQLSegment seg : m_segments) {
            if (offset >= seg.getOffset() &&
                end <= seg.getOffset() + seg.getLength()) {
                ret = seg;
                break;
            }
        }
        
        return (SQLSegment)ret;
    }
    
    /**
     * Index name, column name, extended data type, offset and length come from the column; file,
     * field, number, part and flags come from the segment being split.
     */
    private SQLSegment getNewSegmentBasedOnColumn(ISQLColumn col, SQLSegment segment) {
        return new SQLSegment(
                    m_name,
                    col.getFieldName(),
                    segment.getFile(),
                    segment.getField(),
                    segment.getNumber(),
                    segment.getPart(),
                    segment.getFlags(),
                    col.getExtendedDataType(),
                    col.getOffset(),
                    col.getLength());
    }
    
    /**
     * Runs the full layout check only when a Btrieve segment with a usable data type carries this
     * index's key number; Btrieve segments whose extended data type is -1 are skipped here and in
     * matches.
     */
    public boolean matchesByNumber(BtrieveSegment[] bSegments) {
        for (BtrieveSegment bS : bSegments) {
            if (bS.getExtendedDataType() == -1)
                continue;
            
            if (bS.getKeyNum() == getKeyNum())
                return matches(bSegments);
        }
        
        return false;
    }
    
    /**
     * Walks the Btrieve segments in order against this index's segments, letting consecutive SQL
     * segments together cover one Btrieve segment. Example: a Btrieve segment at offset 1, length
     * 8 becomes the range 0 to 8; SQL segments 0 to 4 and 4 to 8 add up to end 8 and match. Each
     * covered range must start and end exactly where the Btrieve one does.
     */
    public boolean matches(BtrieveSegment[] bSegments) {
        int segCur = 0;
        Vector segs = new Vector();

        for (BtrieveSegment bS : bSegments) {
            if (bS.getExtendedDataType() == -1) continue;
            
            // Shifts the Btrieve offset down by one before comparing, so Btrieve offset 1 lines up
            // with SQL offset 0.
            int bOfs = bS.getOffset() - 1;
            int bEnd = bOfs + bS.getLength();
            
            if (segCur >= m_segments.size())
                return false;

            SQLSegment curSeg = (SQLSegment)m_segments.get(segCur);
            segs.add(curSeg);

            int curOfs = curSeg.getOffset();
            int curEnd = curOfs + curSeg.getLength();

            while (curEnd < bEnd) {
                segCur++;
                
                if (segCur >= m_segments.size())
                    return false;

                curSeg = (SQLSegment)m_segments.get(segCur);
                segs.add(curSeg);

                // Only lengths are added, so the covered range is measured from the first SQL
                // segment's offset.
                curEnd += curSeg.getLength();
            }
            
            if (curOfs != bOfs || curEnd != bEnd)
                return false;

            segCur++;
        }
        
        if (!m_segments.containsAll(segs))
            return false;
        // Fails when SQL segments are left over after the last Btrieve segment, so every SQL
        // segment must be consumed for a match.
        if (!segs.containsAll(m_segments))
            return false;
        
        return true;
    }

    /**
     * Adding and removing listeners is guarded by this object's lock.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		m_metaListeners.add(listener);
	}
	
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		m_metaListeners.remove(listener);
	}
    
    /**
     * Builds one event with this index as source and hands it to each listener in registration
     * order.
     */
    public void firePropertyChange(String property, Object oldValue, Object newValue) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this,property,oldValue,newValue);
		for (int i = 0; i < m_metaListeners.size(); i++) {
			m_metaListeners.get(i).propertyChange(evt);
		}
	}
	
	private void columnDataChanged() {
		firePropertyChange(INDEX_CHANGED,null,null);
	}
    
    private class SQLSegmentComparator implements Comparator<ISQLSegment> {
        @Override
		public int compare(ISQLSegment arg0, ISQLSegment arg1) {
            return arg0.compareTo(arg1);
        }
        
    }

}
