/*
 * Keeps a table's issues in one insertion-ordered list that every method reads or changes.
 * addIssue appends, dropIssue and clearIssues remove, and getIssues copies the list into an array
 * that getHighestSeverity then scans for the largest severity number.
 */
package com.altevio.psql.utilities.ddfbuilder.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation class for handling issues and issue reporting.
 * 
 */
public class IssueReporting implements IIssueReporting {
	List<Issue> m_issueList = new ArrayList<Issue>();
	
	/*
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting#getHighestSeverity()
	 */
	public Issue getHighestSeverity(){
		Issue i[] = getIssues();
		// Callers must check hasIssues first, because with an empty list i[0] throws
		// ArrayIndexOutOfBoundsException.
		Issue highestSeverity = i[0];
		//returns the issue with the highest severity
		for(int x=1; x < i.length; x++){
			// Strict comparison keeps the earliest issue on ties: for severities [1, 2, 2] the
			// first issue with 2 is returned.
			if (i[x].getSeverity() > highestSeverity.getSeverity()){
				highestSeverity = i[x];
			}
		}
		return highestSeverity;
	}
	
	/*
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting#hasIssues()
	 */
	public boolean hasIssues() {
		if(m_issueList.size() > 0)
			return true;
		else
			return false;
	}	
	
	public boolean checkForIssues(){
		return false;
	}

	/*
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting#autoFixIssues()
	 */
	public int autoFixIssues() {
		return 0;
	}

	/*
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting#addIssue(com.altevio.psql.utilities.ddfbuilder.data.Issue)
	 */
	public void addIssue(Issue i){
		m_issueList.add(i);
	}

	/*
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting#dropIssue(com.altevio.psql.utilities.ddfbuilder.data.Issue)
	 */
	public void dropIssue(Issue i){
		// Only the first matching entry is removed, and since Issue does not override equals, it
		// matches by object identity.
		m_issueList.remove(i);
	}
	
	/*
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting#clearIssues()
	 */
	public void clearIssues(){
		m_issueList.clear();
	}

	/*
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting#getIssues()
	 */
	public Issue[] getIssues(){
		// Returns a new array on each call, so changing the array leaves the list itself
		// untouched.
		return m_issueList.toArray(new Issue[m_issueList.size()]);
	}
	
	/*
	 * @see com.altevio.psql.utilities.ddfbuilder.data.IIssueReporting#getNumIssues()
	 */
	public int getNumIssues(){
		return m_issueList.size();
	}
}
