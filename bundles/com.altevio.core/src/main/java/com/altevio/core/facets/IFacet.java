package com.altevio.core.facets;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

/**
 * One node of the model tree: a product, a server, a database, a table... A facet has a name, lies
 * in a parent set, belongs to one facet root (which dispatches its change events), carries string
 * properties, a usage count and a pending operation.
 */
public interface IFacet extends IAdaptable
{
	/**
	 * An operation running on a facet in the background.
	 */
	public static final class PendingOp
	{
		public static final PendingOp NONE = new PendingOp("");
		public static final PendingOp DELETE = new PendingOp("Delete");

		private final String presentation;

		private PendingOp(String presentation)
		{
			this.presentation = presentation;
		}

		public String toString()
		{
			return presentation;
		}
	}

	public String getName();

	/**
	 * The names from the top of the tree down to this facet; a facet directly below a root answers
	 * its own name.
	 */
	public String getFullName();

	public IFacetSet getParent();

	public IFacetRoot getFacetRoot();

	/**
	 * Removes this facet; what more happens (dropping the object it stands for) is up to the
	 * facet.
	 */
	public void delete() throws CoreException;

	/**
	 * As delete(); the flag asks to remove the files of the object too where that applies.
	 */
	public void delete(boolean removeFiles) throws CoreException;

	public boolean isPermanent();

	public void rename(String newName) throws CoreException;

	public void update(Object newState) throws CoreException;

	public String setProperty(String key, String value);

	public String getProperty(String key);

	public String getProperty(String key, String defaultValue);

	public String[] propertyNames();

	public String removeProperty(String key);

	public boolean isInUse();

	public void incrementUsageCount();

	public void decrementUsageCount();

	public void setOperationPending(PendingOp op);

	public boolean hasOperationPending();

	public String getPendingOperationPresentation();
}
