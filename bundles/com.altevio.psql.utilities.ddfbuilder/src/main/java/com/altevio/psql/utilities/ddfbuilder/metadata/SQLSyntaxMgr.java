/*
 * Shared, lazily created broadcaster of SQL text changes. Each fireSyntaxChangedEvent passes the
 * same string to every registered syntax listener.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import java.util.Enumeration;
import java.util.Vector;

public class SQLSyntaxMgr 
{
	Vector listeners = new Vector();
	static SQLSyntaxMgr mgr;
	
	public synchronized static SQLSyntaxMgr getInstance() {
		if (mgr == null) {
			mgr = new SQLSyntaxMgr();
		}
		return mgr;
	}
	
	private SQLSyntaxMgr() {		
	}
	
	public void addSyntaxChangedListener(ISQLSyntaxListener listener) {
		listeners.addElement(listener);
	}
	
	public void removeSyntaxChangedListener(ISQLSyntaxListener listener) {
		// Removes only the first matching entry.
		listeners.removeElement(listener);
	}
	
	public void fireSyntaxChangedEvent(String sql) {
		// Listeners run on the caller's thread in the order added; an exception stops later
		// listeners.
		for (Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();) {
			ISQLSyntaxListener listener = (ISQLSyntaxListener)enumeration.nextElement();
			listener.syntaxChanged(sql);
		}
	}
}
