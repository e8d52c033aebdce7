package com.altevio.psql.utilities.ddfbuilder.data;

import java.beans.PropertyChangeListener;

/*
 * MetaData can be changed from one model's perspective, but another model may
 * not be listening for that event. This interface allows notification of what has
 * changed so the appropriate models can get updated.
 * 
 */
public interface IPropertyChangeNotifier
{
	/**
	 * property name used when the metaData changes
	 */
	public static final String META_DIRTY="METADATA_CHANGED";
	/**
	 * tell the interested party when the property changes
	 * 
	 * @param client
	 */
	public void addPropertyChangeListener(PropertyChangeListener client);
	/**
	 * remove from the broadcaster
	 * 
	 * @param client
	 */
	public void removePropertyChangeListener(PropertyChangeListener client);
	/**
	 * tell interested parties that something (listed by property)
	 * has changed from oldValue to newValue
	 * 
	 * @param property
	 * @param oldValue
	 * @param newValue
	 */
	public void firePropertyChange(String property, Object oldValue, Object newValue);
}
