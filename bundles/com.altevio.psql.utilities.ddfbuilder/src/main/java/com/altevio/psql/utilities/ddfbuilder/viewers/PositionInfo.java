package com.altevio.psql.utilities.ddfbuilder.viewers;

/**
 * Holds a record number, position and chunk. No setters, but the fields are package-private, so
 * code in this package can still change them.
 */
public class PositionInfo {
	int recNum;
	int position;
	int chunk;
	
	
	/**
	 * @return the chunk
	 */
	public int getChunk() {
		return chunk;
	}
	/**
	 * @return the numRecs
	 */
	public int getNumRecs() {
		return recNum;
	}
	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * 
	 * @param recNum
	 * @param position
	 * @param chunk
	 */
	public PositionInfo(int recNum, int position, int chunk) {
		
		super();
		
		this.recNum = recNum;
		this.position = position;
		this.chunk = chunk;
		
	}
	
}
