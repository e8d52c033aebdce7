package com.altevio.core.facets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The top of a facet tree. It keeps the change listeners and dispatches the events of every facet
 * of its tree to them. enableFacetChangeEvent(false) holds back all events of all trees until it
 * is turned on again.
 */
public abstract class FacetRoot extends FacetSet implements IFacetRoot
{
	private static volatile boolean eventsEnabled = true;

	private final List listeners = new ArrayList();

	protected FacetRoot(String name)
	{
		super(name);
	}

	public static void enableFacetChangeEvent(boolean enable)
	{
		eventsEnabled = enable;
	}

	public void addFacetChangeListener(IFacet filter, IFacetChangeListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(new Registration(filter, listener));
		}
	}

	public void removeFacetChangeListener(IFacetChangeListener listener)
	{
		synchronized (listeners)
		{
			for (Iterator it = listeners.iterator(); it.hasNext();)
			{
				if (((Registration) it.next()).listener == listener)
					it.remove();
			}
		}
	}

	/**
	 * Passes one event to the listeners whose filter it meets; returns false when one of them
	 * cancelled a cancellable event.
	 */
	boolean dispatch(IFacet facet, Object source, int type, boolean cancellable)
	{
		if (!eventsEnabled)
			return true;
		List registrations;
		synchronized (listeners)
		{
			registrations = new ArrayList(listeners);
		}
		Event event = new Event(facet, source, type, cancellable);
		for (Iterator it = registrations.iterator(); it.hasNext();)
		{
			Registration registration = (Registration) it.next();
			if (registration.accepts(facet))
				registration.listener.facetChanged(event);
		}
		return !event.cancelled;
	}

	private static boolean isAbove(IFacet upper, IFacet lower)
	{
		for (IFacet facet = lower; facet != null; facet = facet.getParent())
		{
			if (facet == upper)
				return true;
		}
		return false;
	}

	private static final class Registration
	{
		final IFacet filter;
		final IFacetChangeListener listener;

		Registration(IFacet filter, IFacetChangeListener listener)
		{
			this.filter = filter;
			this.listener = listener;
		}

		boolean accepts(IFacet facet)
		{
			return filter == null || isAbove(facet, filter) || isAbove(filter, facet);
		}
	}

	private static final class Event implements IFacetChangeEvent
	{
		private final IFacet facet;
		private final Object source;
		private final int type;
		private final boolean cancellable;
		boolean cancelled;

		Event(IFacet facet, Object source, int type, boolean cancellable)
		{
			this.facet = facet;
			this.source = source;
			this.type = type;
			this.cancellable = cancellable;
		}

		public IFacet getFacet()
		{
			return facet;
		}

		public Object getSource()
		{
			return source;
		}

		public int getType()
		{
			return type;
		}

		public void cancel()
		{
			if (cancellable)
				cancelled = true;
		}
	}
}
