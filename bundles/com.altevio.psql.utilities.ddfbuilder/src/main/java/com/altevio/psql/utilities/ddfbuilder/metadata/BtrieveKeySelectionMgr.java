/*
 * Shared, lazily created broadcaster of key selections. A fire call hands the key to each
 * registered listener in turn, and no selection state is kept here.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;

import java.util.Enumeration;
import java.util.Vector;

public class BtrieveKeySelectionMgr 
{
	Vector listeners = new Vector();
	static BtrieveKeySelectionMgr mgr;
	
	public synchronized static BtrieveKeySelectionMgr getInstance() {
           if (mgr == null) {
			mgr = new BtrieveKeySelectionMgr();
		}
		return mgr;
	}
	
	private BtrieveKeySelectionMgr() {		
	}
	
	public void addSelectionChangedListener(BtrieveKeySelectionListener listener) {
		listeners.addElement(listener);
	}
	
	public void removeSelectionChangedListener(BtrieveKeySelectionListener listener) {
		// Removes only the first matching entry if the same listener was added more than once.
		listeners.removeElement(listener);
	}
	
	public void fireSelectionChangedEvent(BtrieveKey btk) {
		// Listeners run one by one on the caller's thread in the order added; if one throws, the
		// rest are skipped.
		for (Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();) {
			BtrieveKeySelectionListener listener = (BtrieveKeySelectionListener)enumeration.nextElement();
			listener.selectionChanged(btk);
		}
	}
}
