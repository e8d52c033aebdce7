/*
 * Supplies the DDF tree: each IFacetSet expands to its items, other elements are leaves, and
 * parents come from IFacet.getParent. When the input is a DDFEngineSet, the provider listens to it
 * for facet changes. It turns each change into a remove, a collapse and refresh, a label update or
 * a refresh on the stored TreeViewer. inputChanged must run with a TreeViewer before change events
 * arrive, because facetChanged uses that viewer.
 */
package com.altevio.psql.utilities.ddfbuilder.views;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetChangeEvent;
import com.altevio.core.facets.IFacetChangeListener;
import com.altevio.core.facets.IFacetSet;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFEngineSet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * DDFTreeContentProvider - content provider for the JFace viewer.
 */
public class DDFTreeContentProvider implements ITreeContentProvider, IFacetChangeListener {

	private TreeViewer viewer;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parent) {
		// Any Throwable from toArray is printed and an empty array is returned, so the node shows
		// no children instead of failing.
		Object[] result = null;
		try {
			if (parent instanceof IFacetSet) {
				result = ((IFacetSet) parent).toArray();
			} 
			else {
				result = new Object[0];
			}
			return result;
		} catch (Throwable t) {
			t.printStackTrace();
			// return empty element
		}
		if (result == null) {
			result = new Object[0];
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object parent) {
		// The root input is expanded the same way as any node, so it shows content only when it is
		// an IFacetSet.
		return getChildren(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		if (element instanceof IFacet) {
			return ((IFacet) element).getParent();
		}
		// An element that is not a facet gets a new placeholder string built from the localized
		// null text, never null.
		return (new String("<"+Messages.TableDefinition_Null+">"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// Every set reports children, even an empty one, so its expand arrow can open onto no
		// items.
		if (element instanceof IFacetSet)
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer context, Object old, Object input) {
		// Detaches from the old engine set first so that it stops notifying this provider.
		if (old instanceof DDFEngineSet)
			((DDFEngineSet) old).removeFacetChangeListener(this);
		// For a viewer that is not a tree, the method stops here, so no listener is added and the
		// stored viewer stays unchanged.
		if ( !(context instanceof TreeViewer) )
			return;
		viewer = (TreeViewer)context;
		if (input instanceof DDFEngineSet) {
			((DDFEngineSet) input).addFacetChangeListener(null, this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altevio.core.facets.IFacetChangeListener#facetChanged(com.altevio.core.facets.IFacetChangeEvent)
	 */
	public void facetChanged(IFacetChangeEvent event) {
		// Types 2 and 4 drop the facet's item. Type 16 collapses the item and rebuilds its
		// children. Type 1 updates only its label and image. Any other type refreshes its subtree.
		if (event.getType() == 2
				|| event.getType() == 4) {
			viewer.remove(event.getFacet());
		} 
		else if (event.getType() == 16) {
			viewer.setExpandedState(event.getFacet(),false);
			viewer.refresh(event.getFacet());
		} 
		else if (event.getType() == 1) {
			viewer.update(event.getFacet(), null);
		}
		else {
			viewer.refresh(event.getFacet());
		}
	}
}
