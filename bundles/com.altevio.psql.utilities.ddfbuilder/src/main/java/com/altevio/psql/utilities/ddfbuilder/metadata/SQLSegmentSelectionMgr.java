/*
 * Shared, lazily created broadcaster of SQL segment selections. Listeners register once, and each
 * fire call passes the chosen segment to all of them in turn.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.SQLSegment;

import java.util.Enumeration;
import java.util.Vector;

public class SQLSegmentSelectionMgr 
{
	Vector listeners = new Vector();
	static SQLSegmentSelectionMgr mgr;
	
	public synchronized static SQLSegmentSelectionMgr getInstance() {
          if (mgr == null) {
			mgr = new SQLSegmentSelectionMgr();
		}
		return mgr;
	}
	
	private SQLSegmentSelectionMgr() {		
	}
	
	public void addSelectionChangedListener(SQLSegmentSelectionListener listener) {
		// Nothing checks for duplicates; adding the same listener twice makes it be called twice.
		listeners.addElement(listener);
	}
	
	public void removeSelectionChangedListener(SQLSegmentSelectionListener listener) {
		listeners.removeElement(listener);
	}
	
	public void fireSelectionChangedEvent(SQLSegment sseg) {
		// Synchronous, in the order added; if one listener throws, the later ones are not called
		// for this event.
		for (Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();) {
			SQLSegmentSelectionListener listener = (SQLSegmentSelectionListener)enumeration.nextElement();
			listener.selectionChanged(sseg);
		}
	}
}
