/*
 * Shared, lazily created broadcaster of key-segment selections. Views register a listener, and
 * each fireSelectionChangedEvent passes the chosen segment, which may be null, to every registered
 * listener.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;

import java.util.Enumeration;
import java.util.Vector;

public class BtrieveKeySegmentSelectionMgr 
{
	Vector listeners = new Vector();
	static BtrieveKeySegmentSelectionMgr mgr;
	
	public synchronized static BtrieveKeySegmentSelectionMgr getInstance() {
           if (mgr == null) {
			mgr = new BtrieveKeySegmentSelectionMgr();
		}
		return mgr;
	}
	
	private BtrieveKeySegmentSelectionMgr() {		
	}
	
	public void addSelectionChangedListener(BtrieveKeySegmentSelectionListener listener) {
		// Nothing checks for duplicates, so adding the same listener twice makes it be called
		// twice per event.
		listeners.addElement(listener);
	}
	
	public void removeSelectionChangedListener(BtrieveKeySegmentSelectionListener listener) {
		listeners.removeElement(listener);
	}
	
	public void fireSelectionChangedEvent(BtrieveSegment bseg) {
		// Calls are synchronous on the caller's thread, in the order added; an exception stops
		// delivery to later listeners.
		for (Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();) {
			BtrieveKeySegmentSelectionListener listener = (BtrieveKeySegmentSelectionListener)enumeration.nextElement();
			listener.selectionChanged(bseg);
		}
	}
}
