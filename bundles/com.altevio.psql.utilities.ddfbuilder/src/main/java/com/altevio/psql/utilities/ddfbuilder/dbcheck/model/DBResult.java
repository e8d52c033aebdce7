/*
 * A facet result that shows the registry's database image in the tree; everything else comes from
 * FacetResults.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;

import org.eclipse.swt.graphics.Image;

public class DBResult extends FacetResults {
	public DBResult(String facetName) {
		super(facetName);
	}
	@Override
	public Image getNodeImage() {
		return ImageMgr.getImageRegistry().get("database");
	}
}
