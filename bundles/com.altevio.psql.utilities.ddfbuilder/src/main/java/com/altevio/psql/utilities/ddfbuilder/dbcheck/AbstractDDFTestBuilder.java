/*
 * Holds the ordered list of IDDFTest checks that a runner executes. Subclasses fill it in
 * buildTestList.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.IDDFTest;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDDFTestBuilder {

	private List<IDDFTest> testList;

	public AbstractDDFTestBuilder() {
		testList = new ArrayList<IDDFTest>();
		// Runs from this constructor, before any subclass field initialisers, so buildTestList
		// must not depend on subclass fields.
		buildTestList();
	}
	
	protected abstract void buildTestList();
	
	protected void addTest(IDDFTest test) {
		testList.add(test);
	}
	
	public List<IDDFTest> getTestList() {
		return testList;
	}
}
