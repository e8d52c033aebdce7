package com.altevio.psql.utilities.ddfbuilder.data;

import java.util.Collections;
import java.util.Vector;

/**
 * A key with its number, key-level flags and segments. The segments stay sorted by key number and
 * then segment number. A key compares to a segment by key number alone.
 */
public class BtrieveKey implements Comparable<BtrieveSegment> {

    private boolean       overlapping = false;
    int 				   m_keyNum;
    /**
     * Set only through setNumberOfNullSegments; it is not worked out from the segments.
     */
    int 				   m_nullSegmentNum;
    /**
     * Key-level flag bits, tested with the same masks as BtrieveSegment.
     */
    int				       m_flags;
    Vector<BtrieveSegment> m_segments;
    
    /**
     * Constructor
     * @param keyNum key number
     */
    public BtrieveKey( int keyNum ) {
        m_keyNum    = keyNum;
        m_segments  = new Vector<BtrieveSegment>();
    }
    
    /**
     * @return true if segments overlap, else false
     */
    public boolean isOverlapping() {
        return overlapping;
    }
    
    /**
     * @return key number
     */
    public int getKeyNum() {
        return m_keyNum;
    }
    
    /**
     * @return total number of null segments
     */
    public int getNumberOfNullSegments() {
        return m_nullSegmentNum;
    }

    /**
     * Sets the number of null segments
     * @param value
     */
    public void setNumberOfNullSegments( int value ) {
        m_nullSegmentNum = value;
    }
    
    /**
     * Sets the key flags
     * @param flags
     */
    public void setFlags( int flags ) {
        m_flags = flags;
    }
    
    /**
     * @return the key flags
     */
    public int getFlags() {
        return m_flags;
    }
    
    /**
     * @return true if keys have modifiable values, otherwise false
     */
    public boolean hasModifyableKeyValues() {
        // Mask-and-compare; for a single-bit mask this equals testing the bit for non-zero.
        if( ( m_flags & BtrieveSegment.MOD ) == BtrieveSegment.MOD ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key allows repeating duplicates, otherwise false
     */
    public boolean hasRepeatingDuplicates() {
        if( ( m_flags & BtrieveSegment.REPEAT_DUPS_KEY ) == 
                BtrieveSegment.REPEAT_DUPS_KEY ) {
            return true;
        }
        return false;
    }

    /**
     * @return true if key has null values for any segment, otherwise false
     */
    public boolean hasNullKeyAnySegment() {
        if( ( m_flags & BtrieveSegment.MANUAL_KEY ) == 
                BtrieveSegment.MANUAL_KEY ) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if key has null values for all segments, otherwise false
     */
    public boolean hasNullKeyForAllSegments() {
        if( ( m_flags & BtrieveSegment.NUL ) == BtrieveSegment.NUL ) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if key has linked duplicates, otherwise false
     */
    public boolean hasLinkedDups() {
        if( ( m_flags & BtrieveSegment.DUP ) == BtrieveSegment.DUP ) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds a string of single characters that represent the different
     * key types, a blank standing for each flag that is not set:
     * <b>R</b>  Repeating Duplicates<br>
     * <b>M</b>  Modifiable Keys Values<br>
     * <b>D</b>  Linked Duplicates<br>
     * <b>A</b>  Null Any Segment<br>
     * <b>L</b>  Null All Segments<br> 
     * @return string of key chars
     */
    public String getStringFlags() {
        // Always five characters in fixed positions R, M, D, A, L, with a blank for each unset
        // flag. Example: flags 0x0081 (DUP and REPEAT_DUPS_KEY) give "R D  ".
        String flags = "";
        
        if( hasRepeatingDuplicates() ) 
            flags += "R";
        else
            flags += " ";

        if( hasModifyableKeyValues() ) 
            flags += "M";
        else
            flags += " ";

        if( hasLinkedDups() ) 
            flags += "D";
        else
            flags += " ";

        if( hasNullKeyAnySegment() ) 
            flags += "A";
        else
            flags += " ";

        if( hasNullKeyForAllSegments() ) 
            flags += "L";
        else
            flags += " ";

        return flags;
    }
    
    /**
     * @return number of key segments
     */
    public int getNumSegments() {
        return m_segments.size();
    }
    
    /**
     * Creates an array of segments.
     * @return array of BtrieveSegments, empty if vector is empty
     */
    public BtrieveSegment[] getSegments() {
        // Returns a new array each call, so changing the array leaves the key untouched, but the
        // segment objects are shared.
        return m_segments.toArray( new BtrieveSegment[m_segments.size()] );
    }

    /**
     * @param segNum element in vector
     * @return segment at the given index
     */
    public BtrieveSegment getSegment( int segNum ) {
        // segNum is a position in the sorted vector, not a segment number; an out-of-range value
        // throws ArrayIndexOutOfBoundsException.
        return m_segments.elementAt( segNum );
    }

    /**
     * Adds a segment to the key and keeps the segments sorted
     * @param segment
     */
    public void addSegment( BtrieveSegment segment ) {
        m_segments.addElement( segment );
        // Re-sorting after each add keeps key-then-segment order. The sort is stable, so segments
        // that compare equal keep their insertion order.
        Collections.sort( m_segments );
    }

    /**
     * Removes a segment from the key
     * @param segmentPosition index of the segment in the vector
     */
    public void removeSegment( int segmentPosition ) {
        // An out-of-range position throws before the null check is reached.
        BtrieveSegment seg = getSegment( segmentPosition );
        if( seg != null ) {
            m_segments.removeElement( seg );
        }
    }
        
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo( BtrieveSegment seg ) {
        // Only key numbers count, so every segment of this key compares as 0 whatever its segment
        // number.
        if( getKeyNum() > seg.getKeyNum() ) {
            return 1;
        } else if( getKeyNum() < seg.getKeyNum() ) {
            return -1;
        } else {
            return 0;
        }
    }


}
