/*
 * Btrieve file facet identical to DDFBtrieveFileSet except that isModelReadOnly reports true.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import pervasive.database.DBURI;

public class DDFBtrieveFileReadOnly extends DDFBtrieveFileSet {

	public DDFBtrieveFileReadOnly(DDFDataPath parent, DBURI uri) {
		super(parent, uri);
		setSQLColumnList(getSQLColumnList());
	}
	
	public boolean isModelReadOnly() {
		return true;
	}

}
