/*
 * Gathers the facet results that share one status into a tree node, labelled with the status name
 * and the number of facets. ResultsModel creates it, sets its status and parent, and adds the
 * first facet in the same step, so the list and the status are in place before any label, image or
 * children are read.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class StatusModel extends NodeElement {
	private StatusType status;
	private List<FacetResults> tableResults;
	
	public StatusModel() {
	}
	
	public void addTableResult(FacetResults result)
	{
		// The list exists only after the first add, so getChildren, getNodeDesc and dispose need
		// at least one call here first.
		if (tableResults == null) {
			tableResults = new ArrayList<FacetResults>();
		}
		
		result.setParent(this);
		tableResults.add(result);
	}
	
	//INodeElement Methods
	@Override
	public INodeElement[] getChildren() {
		return tableResults.toArray(new INodeElement[tableResults.size()]);
	}

	@Override
	public String getNodeDesc() {
		return new StringBuilder()
				.append(status.getName())
				.append(" (") //$NON-NLS-1$
				.append(getChildren().length)
				.append(" ") //$NON-NLS-1$
				.append(Messages.StatusModel_1)
				.append(")").toString(); //$NON-NLS-1$
	}

	@Override
	public Image getNodeImage() {
		return status.getImage();
	}

	/**
	 * @return the status
	 */
	public StatusType getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(StatusType status) {
		this.status = status;
	}
	
	public void dispose() {
		for (FacetResults fr : tableResults) {
			fr.dispose();
		}
		tableResults.clear();
		tableResults = null;
	}
}
