/*
 * Shared, lazily created broadcaster of metadata selections. Unlike the other selection managers,
 * it also remembers the last item fired. Code that was not listening can read that item later
 * through getMetaData.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;

import java.util.Enumeration;
import java.util.Vector;

public class MetaDataSelectionMgr 
{
	Vector listeners = new Vector();
	/**
	 * Null until the first fire call; afterwards it holds the latest fired value, which can itself
	 * be null.
	 */
	private IMetaData metaData;
	private static MetaDataSelectionMgr mgr;
	
	public synchronized static MetaDataSelectionMgr getInstance() {
          if (mgr == null) {
			mgr = new MetaDataSelectionMgr();
		}
		return mgr;
	}
	
	private MetaDataSelectionMgr() {		
	}
	
	public void addSelectionChangedListener(MetaDataSelectionListener listener) {
		listeners.addElement(listener);
	}
	
	public void removeSelectionChangedListener(MetaDataSelectionListener listener) {
		listeners.removeElement(listener);
	}
	
	public void fireSelectionChangedEvent(IMetaData metadata) {
		// Stored before listeners are called, so a listener calling getMetaData during its
		// callback already sees the new value.
		this.metaData = metadata;
		for (Enumeration enumeration = listeners.elements();enumeration.hasMoreElements();) {
			// Calls run on the caller's thread in the order added; an exception from one listener
			// skips the rest but keeps the stored value.
			MetaDataSelectionListener listener = (MetaDataSelectionListener)enumeration.nextElement();
			listener.selectionChanged(metadata);
		}
	}
	
	public IMetaData getMetaData() {
		return metaData;
	}
}
