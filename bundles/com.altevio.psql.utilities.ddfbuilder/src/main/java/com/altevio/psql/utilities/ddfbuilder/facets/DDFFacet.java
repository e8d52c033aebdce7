/*
 * A named facet that passes each issue-tracking call straight to its held IssueReporting object
 * and returns that object's answers unchanged; autoFixIssues is the one exception and does not
 * delegate.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.Facet;
import com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting;
import com.altevio.psql.utilities.ddfbuilder.data.Issue;
import com.altevio.psql.utilities.ddfbuilder.data.IssueReporting;

/**
 * Facet that delegates its issue reporting to an IssueReporting instance
 * 
 */
public class DDFFacet 
 extends Facet
 implements IIssueReporting
{
	/**
	 * Target of every issue call below; it must be set before any of them runs, because each one
	 * uses it directly.
	 */
	IssueReporting m_issueReport;

	public DDFFacet(String facetName)
	{
		super(facetName);
	}
	
	@Override
	public Issue getHighestSeverity() 
	{
		return m_issueReport.getHighestSeverity();
	}
	
	@Override
	public boolean hasIssues() 
	{
		return m_issueReport.hasIssues();
	}

	@Override
	public int autoFixIssues() 
	{
		// Reports zero issues fixed, without consulting the held reporter.
		return 0;
	}

	@Override
	public void addIssue(Issue issue)
	{
		m_issueReport.addIssue(issue);
	}

	@Override
	public void dropIssue(Issue issue) 
	{
		m_issueReport.dropIssue(issue);
	}

	@Override
	public void clearIssues() 
	{
		m_issueReport.clearIssues();
	}

	@Override
	public Issue[] getIssues() 
	{
		return m_issueReport.getIssues();
	}

	@Override
	public int getNumIssues() 
	{
		return m_issueReport.getNumIssues();
	}
}
