/*
 * Shared, lazily created broadcaster of SQL column selections. The selection is an array, so one
 * event can carry several columns. The same array object goes to every listener.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;

import java.util.Enumeration;
import java.util.Vector;

public class SQLColumnSelectionMgr 
{
	Vector listeners = new Vector();
	static SQLColumnSelectionMgr mgr;
	
	public synchronized static SQLColumnSelectionMgr getInstance() {
          if (mgr == null) {
			mgr = new SQLColumnSelectionMgr();
		}
		return mgr;
	}
	
	private SQLColumnSelectionMgr() {		
	}
	
	public void addSelectionChangedListener(SQLColumnSelectionListener listener) {
		// No duplicate check: a listener added twice is called twice per event.
		listeners.addElement(listener);
	}
	
	public void removeSelectionChangedListener(SQLColumnSelectionListener listener) {
		listeners.removeElement(listener);
	}
	
	public void fireSelectionChangedEvent(SQLColumn[] scol) {
		// Listeners run synchronously in the order added; any of them may change the shared array
		// before the next one sees it.
		for (Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();) {
			SQLColumnSelectionListener listener = (SQLColumnSelectionListener)enumeration.nextElement();
			listener.selectionChanged(scol);
		}
	}
}
