/*
 * Hides tree elements that are test results with one given status and lets every other element
 * through, so that a filter built with the passed status drops every passed result.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.TestResult;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter out the results to consider based on their completion status.
 * 
 */
public class StatusViewFilter extends ViewerFilter {

	private StatusType filteredStatus;
	
	public StatusViewFilter(StatusType filterCompletionStatus) {
		filteredStatus = filterCompletionStatus;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Elements that are not test results, such as the nodes above them, are never hidden by
		// this filter.
		if (element instanceof TestResult) {
			TestResult result = (TestResult)element;
			if (result.getStatus() == filteredStatus)
				return false;
		}
		return true;
	}
}
