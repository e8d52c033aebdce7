package com.altevio.core.facets;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

/**
 * Base of every facet. delete() only takes the facet out of its set (and fires 4); subclasses drop
 * the object they stand for first and then call it. delete(boolean) goes to delete().
 */
public abstract class Facet implements IFacet
{
	protected String name;
	private IFacetSet parent;
	private IFacetRoot root;
	private final Map properties = new LinkedHashMap();
	private int usageCount;
	private PendingOp pendingOp = PendingOp.NONE;

	protected Facet(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		IFacetSet set = getParent();
		if (set == null || set instanceof IFacetRoot)
			return getName();
		return set.getFullName() + "/" + getName();
	}

	public IFacetSet getParent()
	{
		return parent;
	}

	void setParent(IFacetSet parent)
	{
		this.parent = parent;
	}

	public IFacetRoot getFacetRoot()
	{
		if (root != null)
			return root;
		if (this instanceof IFacetRoot)
			return (IFacetRoot) this;
		return parent == null ? null : parent.getFacetRoot();
	}

	public void setFacetRoot(IFacetRoot root)
	{
		this.root = root;
	}

	public void delete() throws CoreException
	{
		deleteFromParent();
	}

	void deleteFromParent()
	{
		IFacetSet set = getParent();
		if (set instanceof FacetSet)
			((FacetSet) set).removeChild(this);
		fireFacetChangeEvent(set, 4);
	}

	public void delete(boolean removeFiles) throws CoreException
	{
		delete();
	}

	/**
	 * Takes this facet out of its set (firing 2). The facet keeps its parent, so getParent() still
	 * names the set it was in.
	 */
	public void removeFromParent()
	{
		IFacetSet set = getParent();
		if (set instanceof FacetSet && ((FacetSet) set).removeChild(this))
			fireFacetChangeEvent(set, 2);
	}

	/**
	 * A facet can't be deleted unless its class says it can.
	 */
	public boolean isPermanent()
	{
		return true;
	}

	public void rename(String newName) throws CoreException
	{
		this.name = newName;
		fireFacetChangeEvent(this, 1);
	}

	public void update(Object newState) throws CoreException
	{
		fireFacetChangeEvent(this, 1);
	}

	public String setProperty(String key, String value)
	{
		return (String) properties.put(key, value);
	}

	public String getProperty(String key)
	{
		return (String) properties.get(key);
	}

	public String getProperty(String key, String defaultValue)
	{
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	public String[] propertyNames()
	{
		return (String[]) properties.keySet().toArray(new String[properties.size()]);
	}

	public String removeProperty(String key)
	{
		return (String) properties.remove(key);
	}

	public boolean isInUse()
	{
		return usageCount > 0;
	}

	public synchronized void incrementUsageCount()
	{
		usageCount++;
	}

	public synchronized void decrementUsageCount()
	{
		if (usageCount > 0)
			usageCount--;
	}

	public void setOperationPending(PendingOp op)
	{
		pendingOp = op == null ? PendingOp.NONE : op;
	}

	public boolean hasOperationPending()
	{
		return pendingOp != PendingOp.NONE;
	}

	public String getPendingOperationPresentation()
	{
		return pendingOp.toString();
	}

	public <T> T getAdapter(Class<T> adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * Passes an event about this facet to the listeners of its root.
	 */
	protected void fireFacetChangeEvent(Object source, int type)
	{
		IFacetRoot facetRoot = getFacetRoot();
		if (facetRoot instanceof FacetRoot)
			((FacetRoot) facetRoot).dispatch(this, source, type, false);
	}

	/**
	 * As fireFacetChangeEvent; returns false when a listener cancelled the event.
	 */
	protected boolean fireFacetChangeEventWithCancel(Object source, int type)
	{
		IFacetRoot facetRoot = getFacetRoot();
		if (facetRoot instanceof FacetRoot)
			return ((FacetRoot) facetRoot).dispatch(this, source, type, true);
		return true;
	}
}
