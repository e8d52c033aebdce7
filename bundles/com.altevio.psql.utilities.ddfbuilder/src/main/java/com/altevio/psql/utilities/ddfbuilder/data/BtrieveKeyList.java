package com.altevio.psql.utilities.ddfbuilder.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ordered list of keys plus the listeners told about key changes.
 */
public class BtrieveKeyList {
    private Set<IListModifier> changeListeners = new HashSet<IListModifier>();
    private ArrayList<BtrieveKey> keyList = new ArrayList<BtrieveKey>();

    /**
     * Constructor
     */
    public BtrieveKeyList() {
    }

    /**
     * Constructor
     * @param keys table keys
     */
    public BtrieveKeyList( BtrieveKey[] keys ) {
    	// Keys are kept in array order; a null array throws NullPointerException.
    	for( int i = 0; i < keys.length; i++ ) {
    	    keyList.add( keys[i] );
    	}
    }

    /**
     * @return copy of key list as an array
     */
    public BtrieveKey[] getKeys() {
        // New array each call; the key objects are shared, not copied.
        return keyList.toArray( new BtrieveKey[keyList.size()] );
    }

    /**
     * @return list of all the segments from the keys
     */
    public BtrieveSegment[] getSegments() {
        List<BtrieveSegment> list = new ArrayList<BtrieveSegment>();
        // Segments come key by key in list order, and within a key in its sorted order.
        for( int i = 0; i < keyList.size(); i++ ) {
            BtrieveSegment[] segs = keyList.get( i ).getSegments();
            for( int s = 0; s < segs.length; s++ ) {
                list.add( segs[s] );
            }
        }
        return list.toArray( new BtrieveSegment[list.size()] );
    }

    /**
     * Gets the segments for specified key
     * @param keynum segment key number
     * @return BtrieveSegment[] or null if key number doesn't exist
     */
    public BtrieveSegment[] getSegments( int keynum ) {
        BtrieveKey btrKey = getKey( keynum );
        return btrKey == null ? null : btrKey.getSegments();
    }
    
    /**
     * Gets the segment of given key and segment number
     * @param keynum segment key number
     * @param segnum segment number in this key
     * @return BtrieveSegment or null if key or segment number doesn't exist
     */
    public BtrieveSegment getSegment( int keynum, int segnum ) {
        if( getKey( keynum ) == null ) {
            return null;
        }

        BtrieveSegment[] segs = getSegments( keynum );
        for( int s = 0; s < segs.length; s++ ) {
            // Matched on the stored segment number, not on the position in the key.
            if( segs[s].getSegNum() == segnum ) {
                return segs[s];    
            }
        }
        return null;
    }
    
    /**
     * Gets the BtrieveKey for given key num
     * @param keynum
     * @return returns the first occurrence of keyNum, or null if none
     */
    public BtrieveKey getKey( int keynum ) {
        // Linear search; if two keys share a number, the one earlier in the list wins.
        for( int index = 0; index < keyList.size(); index++ ) {
            BtrieveKey btrKey = keyList.get( index );
    		if( btrKey.m_keyNum == keynum ) {
    			return btrKey;
    		}
    	}
    	return null;
    }

    /**
     * Adds a key
     * @param key
     */
    public void addKey( BtrieveKey key ) {
        keyList.add( key );
    }

    /**
     * Remove the key and renumbers all the key numbers
     * @param key key to remove
     */
    public void removeKey( BtrieveKey key ) {
        // Removes by equals, which BtrieveKey leaves as identity. The remaining keys are then
        // renumbered 0..size-1 by position. Example: removing key 1 from keys 0, 1, 2 leaves the
        // old key 2 numbered 1. Segment key numbers are not changed here.
        keyList.remove( key );
        for( int index = 0; index < keyList.size(); index++ ) {
            keyList.get( index ).m_keyNum = index;
        }
    }
    
    /**
     * Adds a segment to the key it belongs to
     * @param segment
     */
    public void addSegment( BtrieveSegment segment ){
        // Throws NullPointerException when no key has the segment's key number.
        getKey( segment.getKeyNum() ).addSegment( segment );
    }

    /**
     * Removes a segment from the key it belongs to
     * @param segment
     */
    public void removeSegment( BtrieveSegment segment ){
        // The segment number is taken as a 1-based position, so segment 3 removes index 2 of the
        // key's sorted segments. Throws NullPointerException if the key is missing.
        getKey( segment.getKeyNum() ).removeSegment( segment.getSegNum() - 1 );
    }

    /**
     * Looks up the key the segment belongs to; nothing is changed
     * @param segment
     */
    public void updateSegment( BtrieveSegment segment ) {
        getKey( segment.getKeyNum() );
    }

    /**
     * @return number of keys in list
     */
    public int size() {
        return keyList.size();
    }
    
    /**
     * Notify modifiers that this keylist has changed
     * @param key 
     */
    public void keyChanged( BtrieveKey key) {
        // Listeners sit in a HashSet, so the call order is unspecified and each registered
        // listener is called once.
        for( IListModifier modifier : changeListeners ) {
            modifier.updateRow( key );
        }
    }

    /**
     * Remove as an object listening to changes in the key list state
     * @param modifier
     */
    public void removeChangeListener( IListModifier modifier ) {
        changeListeners.remove( modifier );
    }

    /**
     * Add object as a listener to changes in the key list state
     * @param modifier 
     */
    public void addChangeListener( IListModifier modifier ) {
        changeListeners.add( modifier );
    }
}
