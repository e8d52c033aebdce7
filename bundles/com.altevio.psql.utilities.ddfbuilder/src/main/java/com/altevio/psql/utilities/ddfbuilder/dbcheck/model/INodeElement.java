/*
 * One node of the check results tree: its label, image, child nodes and parent.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import org.eclipse.swt.graphics.Image;

public interface INodeElement {
	public String getNodeDesc();
	public Image getNodeImage();
	public INodeElement[] getChildren();
	public INodeElement getParent();
}
