package com.altevio.core.facets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * A facet with children. The children are loaded by loadChildren() on first use (size, item,
 * iterator, array, names). refresh() loads them if that has not happened yet, otherwise calls
 * refreshChildren(), whose default drops the children and loads them again, and refreshes the
 * child sets that are loaded; then it fires 16.
 * While children are loaded or refreshed, a child whose name is already present is not inserted
 * a second time, and the first load fires no insert events.
 */
public abstract class FacetSet extends Facet implements IFacetSet
{
	private final List children = new ArrayList();
	private boolean loaded;
	private boolean loading;
	private boolean refreshing;

	protected FacetSet(String name)
	{
		super(name);
	}

	protected abstract void loadChildren() throws CoreException;

	protected void refreshChildren() throws CoreException
	{
		synchronized (children)
		{
			children.clear();
		}
		loadChildren();
	}

	private void ensureLoaded() throws CoreException
	{
		if (loaded)
			return;
		loaded = true;
		loading = true;
		int before = children.size();
		boolean done = false;
		try
		{
			loadChildren();
			done = true;
		}
		finally
		{
			loading = false;
			if (!done)
			{
				// a failed load is tried again on the next use
				loaded = false;
				synchronized (children)
				{
					while (children.size() > before)
						children.remove(children.size() - 1);
				}
			}
		}
	}

	private List snapshot() throws CoreException
	{
		ensureLoaded();
		synchronized (children)
		{
			return new ArrayList(children);
		}
	}

	public int getSize() throws CoreException
	{
		return snapshot().size();
	}

	public IFacet getItem(String itemName)
	{
		List list;
		try
		{
			list = snapshot();
		}
		catch (CoreException e)
		{
			throw new RuntimeException(e);
		}
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			IFacet facet = (IFacet) it.next();
			String facetName = facet.getName();
			if (facetName != null && facetName.equalsIgnoreCase(itemName))
				return facet;
		}
		return null;
	}

	public Iterator getIterator() throws CoreException
	{
		return snapshot().iterator();
	}

	public IFacet[] toArray() throws CoreException
	{
		List list = snapshot();
		return (IFacet[]) list.toArray(new IFacet[list.size()]);
	}

	public IFacet[] toArray(IFacet[] array) throws CoreException
	{
		return (IFacet[]) snapshot().toArray(array);
	}

	public String[] getNames() throws CoreException
	{
		List list = snapshot();
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((IFacet) list.get(i)).getName();
		return names;
	}

	public boolean isEmpty() throws CoreException
	{
		return getSize() == 0;
	}

	public void insert(IFacet facet)
	{
		if (facet == null)
			return;
		synchronized (children)
		{
			if ((loading || refreshing) && facet.getName() != null)
			{
				for (Iterator it = children.iterator(); it.hasNext();)
				{
					if (facet.getName().equalsIgnoreCase(((IFacet) it.next()).getName()))
						return;
				}
			}
			children.add(facet);
		}
		if (facet instanceof Facet)
			((Facet) facet).setParent(this);
		if (!loading)
		{
			if (facet instanceof Facet)
				((Facet) facet).fireFacetChangeEvent(this, 8);
			else
				fireFacetChangeEvent(facet, 8);
		}
	}

	public void refresh() throws CoreException
	{
		if (!loaded)
		{
			ensureLoaded();
		}
		else
		{
			refreshing = true;
			try
			{
				refreshChildren();
			}
			finally
			{
				refreshing = false;
			}
			for (Iterator it = snapshot().iterator(); it.hasNext();)
			{
				Object child = it.next();
				if (child instanceof FacetSet && ((FacetSet) child).loaded)
					((FacetSet) child).refresh();
			}
		}
		fireFacetChangeEvent(this, 16);
	}

	/**
	 * Drops the children whose lower-cased name is not in the given set, firing 2 for each.
	 */
	protected void keepValidFacets(Set lowerCaseNames)
	{
		List dropped = new ArrayList();
		synchronized (children)
		{
			for (Iterator it = children.iterator(); it.hasNext();)
			{
				IFacet facet = (IFacet) it.next();
				String facetName = facet.getName();
				if (facetName == null || !lowerCaseNames.contains(facetName.toLowerCase()))
				{
					it.remove();
					dropped.add(facet);
				}
			}
		}
		for (Iterator it = dropped.iterator(); it.hasNext();)
			fireRemoved((IFacet) it.next());
	}

	/**
	 * Takes the given child out of this set, firing 2.
	 */
	protected void removeFacet(IFacet facet) throws CoreException
	{
		if (removeChild(facet))
			fireRemoved(facet);
	}

	boolean removeChild(IFacet facet)
	{
		synchronized (children)
		{
			for (Iterator it = children.iterator(); it.hasNext();)
			{
				if (it.next() == facet)
				{
					it.remove();
					return true;
				}
			}
			return false;
		}
	}

	private void fireRemoved(IFacet facet)
	{
		if (facet instanceof Facet)
			((Facet) facet).fireFacetChangeEvent(this, 2);
		else
			fireFacetChangeEvent(facet, 2);
	}

	/**
	 * Only takes this set out of its parent; it does not go to delete(), so a subclass whose
	 * delete() drops something calls this after the drop.
	 */
	public void delete(boolean removeFiles) throws CoreException
	{
		deleteFromParent();
	}

	/**
	 * Closes the loaded children.
	 */
	public void close() throws CoreException
	{
		List list;
		synchronized (children)
		{
			list = new ArrayList(children);
		}
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			Object child = it.next();
			if (child instanceof IFacetSet)
				((IFacetSet) child).close();
		}
	}
}
