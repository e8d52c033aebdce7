/*
 * Shared, lazily created broadcaster of file-position changes to registered listeners. Components
 * register through addPositionChangedListener, and a fire call passes the same position object to
 * each of them.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import java.util.Enumeration;
import java.util.Vector;

public class BtrieveFilePositionMgr 
{
	Vector listeners = new Vector();
	static BtrieveFilePositionMgr mgr;
	
	public synchronized static BtrieveFilePositionMgr getInstance() {
          if (mgr == null) {
			mgr = new BtrieveFilePositionMgr();
		}
		return mgr;
	}
	
	private BtrieveFilePositionMgr() {		
	}
	
	public void addPositionChangedListener(BtrieveFilePositionListener listener) {
		listeners.addElement(listener);
	}
	
	public void removePositionChangedListener(BtrieveFilePositionListener listener) {
		// Removes only the first matching entry, so a listener added twice stays registered once.
		listeners.removeElement(listener);
	}
	
	public void firePositionChangedEvent(BtrieveFilePosition bfpos) {
		// Listeners run one after another on the caller's thread, in the order added; an exception
		// from one skips the rest.
		for (Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();) {
			BtrieveFilePositionListener listener = (BtrieveFilePositionListener)enumeration.nextElement();
			listener.positionChanged(bfpos);
		}
	}
}
