/*
 * Labels each tree node with its facet name and with an image from the shared registry, looked up
 * by the element's runtime class name; every element must be an IFacet.
 */
package com.altevio.psql.utilities.ddfbuilder.views;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DDFTreeLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return ((IFacet)element).getName();
	}

	public Image getImage(Object element) {
		return ImageMgr.getImageRegistry().get(element.getClass().getName());
	}
}
