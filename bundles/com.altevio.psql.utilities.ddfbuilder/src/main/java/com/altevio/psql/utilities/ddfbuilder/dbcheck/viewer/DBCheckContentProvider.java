package com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.INodeElement;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ResultsModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Content provider for the column/table tree viewer.  Provides nodes for the root elements
 * defined in the data model.
 *
 *
 */
public class DBCheckContentProvider implements ITreeContentProvider, PropertyChangeListener {

	private TreeViewer viewer;
	private ResultsModel model;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		 // Only INodeElement values have children. Any other object, including null, gets an empty
		 // array and never null, so hasChildren and getElements can read its length directly.
		 if (parentElement instanceof INodeElement) {
			 return ((INodeElement)parentElement).getChildren();
		 } else
			return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Elements outside the INodeElement tree report a null parent.
		if (element instanceof INodeElement) {
			return ((INodeElement)element).getParent();
		} else {
			return null;
		}	
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// Derived from getChildren, so a node shows an expand arrow exactly when getChildren would
		// return something.
		Object[] children = getChildren(element);
		if (children.length > 0)
			return true;
		else
			return false;
	}

	/**
	 * 
	 * Return the child elements of the input.
	 *  
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The input itself is never shown as a row. Its children become the top-level rows.
		return getChildren(inputElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// refresh() uses this viewer, so it must not run before an input has been set.
		this.viewer = (TreeViewer) viewer;
		if (oldInput != null)
			((ResultsModel)oldInput).removePropertyChangeListener(this);
		if (newInput != null && newInput instanceof ResultsModel) {
			model = (ResultsModel)newInput;
			model.addPropertyChangeListener(this);
		}
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		
		// Only RESULT_ADDED causes a refresh. Any other property name is ignored.
		if (evt.getPropertyName().equals(ResultsModel.RESULT_ADDED)) {
			// Results are added on the check's worker thread, so the tree is refreshed on the UI
			// thread while the worker waits.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (!viewer.getControl().isDisposed())
						refresh();
				}
			});
		}
	}
	
	/**
	 * Each refresh expands the whole tree again, so nodes the user collapsed open back up.
	 */
	public void refresh() {
		viewer.refresh();
		viewer.expandAll();
	}
	
}
