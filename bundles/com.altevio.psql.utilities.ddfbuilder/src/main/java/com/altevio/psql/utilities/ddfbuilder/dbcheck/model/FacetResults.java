/*
 * Collects the test results of one named facet into a tree node whose status is the most severe
 * status among them. Each added result gets this node as its parent, and its status bit is ORed
 * into a running mask that getStatus decodes by severity.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class FacetResults extends NodeElement implements Comparator<TestResult> {
	private List<TestResult> results;
	private String tableName;
	private int status;
	
	public FacetResults(String tableName) {
		// Starts at UNKNOWN's bit 1, so with no results getStatus returns UNKNOWN; adding a PASSED
		// and a WARNING result gives 1|2|4 = 7, which decodes to WARNING.
		status = StatusType.UNKNOWN.getIntVal();
		this.tableName = tableName;
		results = new ArrayList<TestResult>();
	}
	
	/**
	 * The status is updated as results arrive, so a facet should be complete before ResultsModel
	 * files it, because ResultsModel reads the status only once.
	 */
	public void addResult(List<TestResult> rsList)
	{
		for (TestResult tr : rsList) {
			status |= tr.getStatus().getIntVal();
			tr.setParent(this);
			results.add(tr);
		}
	}
	
	public StatusType getStatus()
	{
		if ((status & StatusType.ERROR.getIntVal()) ==  StatusType.ERROR.getIntVal()) return StatusType.ERROR;
		if ((status & StatusType.WARNING.getIntVal()) ==  StatusType.WARNING.getIntVal()) return StatusType.WARNING;
		if ((status & StatusType.PASSED.getIntVal()) ==  StatusType.PASSED.getIntVal()) return StatusType.PASSED;
		return StatusType.UNKNOWN;
	}

	/**
	 * @return the tableName
	 */
	public String getFacetName() {
		return tableName;
	}
	
	/**
	 * @return the results
	 */
	public TestResult[] getResults() {
		// Sorts the stored list in place on every call, errors first, since compare orders by
		// descending status value (8, 4, 2, 1).
		Collections.sort(results, this);
		return results.toArray(new TestResult[results.size()]);
	}

	@Override
	public int compare(TestResult r1, TestResult r2) {
		return r2.getStatus().getIntVal() - r1.getStatus().getIntVal();
	}

	//INodeElement Methods
	@Override
	public INodeElement[] getChildren() {
		return getResults();
	}

	@Override
	public String getNodeDesc() {
		return getFacetName();
	}

	@Override
	public Image getNodeImage() {
		return ImageMgr.getImageRegistry().get("table");
	}
	
	public void dispose() {
		// After this, addResult and getResults fail on the null list, so dispose must be the last
		// call.
		results.clear();
		results = null;
	}
}
