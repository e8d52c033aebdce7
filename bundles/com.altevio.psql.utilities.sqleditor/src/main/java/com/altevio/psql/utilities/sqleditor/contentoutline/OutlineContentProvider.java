/*
 * Casts the viewer input to OutlineModel for the roots, and each element to SqlNode for its
 * children and parent, so any other element type fails with ClassCastException.
 */
package com.altevio.psql.utilities.sqleditor.contentoutline;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The outline tree of an OutlineModel: the document node and its statements.
 */
public class OutlineContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object input) {
		return ((OutlineModel) input).getData();
	}

	public Object[] getChildren(Object element) {
		// A fresh array is built from the node's live list on each call.
		return ((SqlNode) element).getChildren().toArray();
	}

	public Object getParent(Object element) {
		return ((SqlNode) element).getParent();
	}

	public boolean hasChildren(Object element) {
		return !((SqlNode) element).getChildren().isEmpty();
	}

	/**
	 * Nothing is cached, so a new input needs no handling.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
