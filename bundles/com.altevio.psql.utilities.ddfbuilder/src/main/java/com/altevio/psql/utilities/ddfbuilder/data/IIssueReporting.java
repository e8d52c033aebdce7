package com.altevio.psql.utilities.ddfbuilder.data;

/**
 * Interface describing behavior required to
 * report issues for a particular object.
 *
 */
public interface IIssueReporting  {
	/**
	 * @return the highest seveirty issue in the list
	 */
	Issue getHighestSeverity();
	/**
	 * @return true if the issue list has entries
	 */
	boolean hasIssues();
	/**
	 * @return the number of autofixes applied to the collection
	 */
	int autoFixIssues();
	/**
	 * @param issue
	 */
	void addIssue(Issue issue);
	/**
	 * @param issue
	 */
	void dropIssue(Issue issue);
	/** 
	 * removes all the issues
	 */
	void clearIssues();
	/**
	 * @return the issueList
	 */
	Issue[] getIssues();
	/**
	 * @return the number of issues
	 */
	int getNumIssues();
}
