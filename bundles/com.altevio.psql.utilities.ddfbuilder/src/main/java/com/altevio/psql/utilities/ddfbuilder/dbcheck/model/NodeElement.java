/*
 * Keeps the parent link for every tree node; each container class sets it on a child when the
 * child is added.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

public abstract class NodeElement implements INodeElement {

	private INodeElement parent;

	public void setParent(INodeElement parent)
	{
		this.parent = parent;
	}
	
	@Override
	public INodeElement getParent() {
		return parent;
	}
}
