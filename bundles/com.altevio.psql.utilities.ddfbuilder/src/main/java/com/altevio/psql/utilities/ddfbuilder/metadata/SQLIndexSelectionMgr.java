/*
 * Shared, lazily created broadcaster of SQL index selections. A fire call passes the chosen index
 * to each registered listener, and no selection is kept here.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;

import java.util.Enumeration;
import java.util.Vector;

public class SQLIndexSelectionMgr 
{
	Vector listeners = new Vector();
	static SQLIndexSelectionMgr mgr;
	
	public synchronized static SQLIndexSelectionMgr getInstance() {
          if (mgr == null) {
			mgr = new SQLIndexSelectionMgr();
		}
		return mgr;
	}
	
	private SQLIndexSelectionMgr() {		
	}
	
	public void addSelectionChangedListener(SQLIndexSelectionListener listener) {
		listeners.addElement(listener);
	}
	
	public void removeSelectionChangedListener(SQLIndexSelectionListener listener) {
		// Removes only the first occurrence of the listener.
		listeners.removeElement(listener);
	}
	
	public void fireSelectionChangedEvent(SQLIndex index) {
		// Calls happen on the caller's thread in the order added; an exception from one listener
		// stops the remaining calls.
		for (Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();) {
			SQLIndexSelectionListener listener = (SQLIndexSelectionListener)enumeration.nextElement();
			listener.selectionChanged(index);
		}
	}
}
