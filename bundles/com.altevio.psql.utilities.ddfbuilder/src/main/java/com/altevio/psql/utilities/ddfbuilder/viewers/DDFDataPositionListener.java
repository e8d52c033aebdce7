/*
 * Callback interface that receives the table's position after each chunk loads.
 */
package com.altevio.psql.utilities.ddfbuilder.viewers;

public interface DDFDataPositionListener {
	public void updateJCLPosition(PositionInfo posInfo);
}
