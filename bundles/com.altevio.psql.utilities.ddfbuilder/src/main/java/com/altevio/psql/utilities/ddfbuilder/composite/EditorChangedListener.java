package com.altevio.psql.utilities.ddfbuilder.composite;

/**
 * <BR><B>Purpose:</B> Listen to changes in the DDFEditor material
 */

public interface EditorChangedListener {
	/**
	 * Separate callbacks for a saved definition and a changed one.
	 */
	public void definitionSaved();
	public void definitionChanged();
}
