package com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.INodeElement;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides images and label text for elements in the column/table tree viewer.
 *
 */
public class DBCheckLabelProvider extends LabelProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		// Both label methods hand off to the node. Other elements get no image (null) and an empty
		// label instead of null text.
		if (element instanceof INodeElement) {
			return ((INodeElement)element).getNodeImage();
		} else
			return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (element instanceof INodeElement) {
			return ((INodeElement)element).getNodeDesc();
		} else
			return "";
	}
	
}
