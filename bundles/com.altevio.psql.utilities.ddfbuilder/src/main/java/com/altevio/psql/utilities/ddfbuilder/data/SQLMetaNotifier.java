/*
 * Base class that keeps a list of PropertyChangeListeners and delivers events to them; subclasses
 * call firePropertyChange to announce their changes.
 */
package com.altevio.psql.utilities.ddfbuilder.data;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public abstract class SQLMetaNotifier implements IPropertyChangeNotifier {
    protected List<PropertyChangeListener> m_metaListeners = new ArrayList<>();

	public SQLMetaNotifier() {
		super();
	}

	@Override
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		m_metaListeners.add(listener);
	}
	
	@Override
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		m_metaListeners.remove(listener);
	}
	
	/**
	 * Builds one event with this object as source and calls each listener in registration order on
	 * the calling thread.
	 */
	@Override
    public void firePropertyChange(String property, Object oldValue, Object newValue) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this,property,oldValue,newValue);
		for (int i = 0; i < m_metaListeners.size(); i++) {
			m_metaListeners.get(i).propertyChange(evt);
		}
	}

}
