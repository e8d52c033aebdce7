/*
 * Holds one int position, the value sent to position listeners.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

public class BtrieveFilePosition 
{
	int position;
	
	public BtrieveFilePosition(int pos) {
		position = pos;
	}
	
	public int getPosition() {
		return position;
	}
}
