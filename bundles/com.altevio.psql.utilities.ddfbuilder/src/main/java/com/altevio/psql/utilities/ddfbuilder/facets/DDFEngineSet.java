/*
 * Provides the single root facet, created lazily on first request, whose only child is a
 * DDFServerSet added on load.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetRoot;

public class DDFEngineSet extends FacetRoot {
	private static DDFEngineSet engineSet = null;
	
	public static DDFEngineSet getInstance(){
		if(engineSet == null){
			engineSet = new DDFEngineSet();
		}
		return engineSet;
	}

	private DDFEngineSet() {
		super("DDFEngineSet");
	}

	protected void loadChildren() {
		DDFServerSet dss = new DDFServerSet();
		insert(dss);
	}

	@Override
	public String getName() {
		// getName returns "FacetRoot", not the "DDFEngineSet" string passed to the base
		// constructor.
		return "FacetRoot";
	}

	public boolean isPermanent() {
		return true;
	}

	public boolean isEmpty() {
		return false;
	}
}
