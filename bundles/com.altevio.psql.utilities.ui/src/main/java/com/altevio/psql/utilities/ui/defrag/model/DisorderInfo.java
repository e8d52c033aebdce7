/*
 * Holds the fragmentation statistics for one file as long values, filled from the 16-entry array
 * of unsigned 4-byte results that FileAnalyzer reads, from explicit constructor arguments, or by
 * readExternal. The array constructor joins entries 2 and 3 into the 64-bit totalFileSize, so the
 * remaining entries map one-to-one onto the other 14 statistics. Every path that sets
 * totalFileSize also recomputes the derived totalFileSizeMB through computeFileSizeMB.
 * Serialization writes a version byte and then the 15 stored statistics in a fixed order, and
 * readExternal reads them back in that same order.
 */
package com.altevio.psql.utilities.ui.defrag.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DisorderInfo implements Externalizable {
	private static final long serialVersionUID = 1L;
	/**
	 * Written as the first byte of the external form, ahead of all the statistics.
	 */
	private static final byte VERSION = 1;
	
	/**
	 * Value marking a disorder value as unsupported.
	 */
	public static long UNSUPPORTED_VALUE = 0xFFFFFFFFL;
	
	/** Used in the calculation for totalFileSizeMB */
	private static final long MB = 1024 * 1024;
	
	/**
	 * writeExternal and readExternal handle these 15 fields in declaration order, so a new field
	 * must be added at the same position in both, and in the constructors.
	 */
	private long numActiveLogicPagesInFile;
	private long totalNumPhysPagesInFile;
	private long totalFileSize;
	private long avgNumInOrderPages;
	private long numInOrderSequences;
	private long totalNumInOrderPages;
	private long percentOutOfOrder;
	private long avgPhysHoleSize;
	private long numPhysHoles;
	private long totalPhysHoleSize;
	private long percentUnused;
	private long avgPhysFragmentSize;
	private long numPhysFragments;
	private long totalPhysFragmentSize;
	private long percentFragmented;
	
	/** Calculated from the totalFileSize variable. */
	private long totalFileSizeMB;

	/**
	 * Externalizable needs this public no-argument constructor to create the instance before
	 * readExternal fills it; until then every field is zero.
	 */
	public DisorderInfo() {
	}
	
	/*
	 * Offsets in the results array:
	 * 
	 *            Byte        Long
	 *            Offset      Index
	 * 		 	---------   --------
	 * 			 0 -  3        0
	 * 			 4 -  7        1
	 * 			 8 - 11        2
	 *          12 - 15        3
	 *          16 - 19        4
	 *          20 - 23        5
	 *          24 - 27        6
	 *          28 - 31        7
	 *          32 - 35        8
	 *          36 - 39        9
	 *          40 - 43       10
	 *          44 - 47       11
	 *          48 - 51       12
	 *          52 - 55       13
	 *          56 - 59       14
	 *          60 - 63       15
	 */
	public DisorderInfo(long[] info) {
		// The array must hold at least 16 entries because index 15 is read; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		this.numActiveLogicPagesInFile = info[0];
		this.totalNumPhysPagesInFile = info[1];
		// Entries 2 and 3 are the low and high halves of the file size; for example, low 5 and
		// high 1 give 4294967301 bytes.
		this.totalFileSize = assembleLong(info[2], info[3]);
		// Because two entries went into the size, each field from here takes the next index, so
		// avgNumInOrderPages is index 4 rather than 3.
		this.avgNumInOrderPages = info[4];
		this.numInOrderSequences = info[5];
		this.totalNumInOrderPages = info[6];
		this.percentOutOfOrder = info[7];
		this.avgPhysHoleSize = info[8];
		this.numPhysHoles = info[9];
		this.totalPhysHoleSize = info[10];
		this.percentUnused = info[11];
		this.avgPhysFragmentSize = info[12];
		this.numPhysFragments = info[13];
		this.totalPhysFragmentSize = info[14];
		this.percentFragmented = info[15];
		
		// Runs after totalFileSize is assigned, because the MB figure is derived from it.
		this.totalFileSizeMB = computeFileSizeMB(this.totalFileSize);
	}
	
	/**
	 * Stores the 15 statistics as passed; totalFileSizeMB is then set from totalFileSize by
	 * computeFileSizeMB.
	 */
	public DisorderInfo(long numActiveLogicPagesInFile,
			long totalNumPhysPagesInFile, long totalFileSize,
			long avgNumInOrderPages, long numInOrderSequences,
			long totalNumInOrderPages, long percentOutOfOrder,
			long avgPhysHoleSize, long numPhysHoles, long totalPhysHoleSize,
			long percentUnused, long avgPhysFragmentSize,
			long numPhysFragments, long totalPhysFragmentSize,
			long percentFragmented, long totalFileSizeMB) {
		this.numActiveLogicPagesInFile = numActiveLogicPagesInFile;
		this.totalNumPhysPagesInFile = totalNumPhysPagesInFile;
		this.totalFileSize = totalFileSize;
		this.avgNumInOrderPages = avgNumInOrderPages;
		this.numInOrderSequences = numInOrderSequences;
		this.totalNumInOrderPages = totalNumInOrderPages;
		this.percentOutOfOrder = percentOutOfOrder;
		this.avgPhysHoleSize = avgPhysHoleSize;
		this.numPhysHoles = numPhysHoles;
		this.totalPhysHoleSize = totalPhysHoleSize;
		this.percentUnused = percentUnused;
		this.avgPhysFragmentSize = avgPhysFragmentSize;
		this.numPhysFragments = numPhysFragments;
		this.totalPhysFragmentSize = totalPhysFragmentSize;
		this.percentFragmented = percentFragmented;
		this.totalFileSizeMB = computeFileSizeMB(this.totalFileSize);
	}

	public long getNumActiveLogicPagesInFile() {
		return numActiveLogicPagesInFile;
	}

	public long getTotalNumPhysPagesInFile() {
		return totalNumPhysPagesInFile;
	}

	public long getTotalFileSize() {
		return totalFileSize;
	}

	public long getAvgNumInOrderPages() {
		return avgNumInOrderPages;
	}

	public long getNumInOrderSequences() {
		return numInOrderSequences;
	}

	public long getTotalNumInOrderPages() {
		return totalNumInOrderPages;
	}

	public long getPercentOutOfOrder() {
		return percentOutOfOrder;
	}

	public long getAvgPhysHoleSize() {
		return avgPhysHoleSize;
	}

	public long getNumPhysHoles() {
		return numPhysHoles;
	}

	public long getTotalPhysHoleSize() {
		return totalPhysHoleSize;
	}

	public long getPercentUnused() {
		return percentUnused;
	}

	public long getAvgPhysFragmentSize() {
		return avgPhysFragmentSize;
	}

	public long getNumPhysFragments() {
		return numPhysFragments;
	}

	public long getTotalPhysFragmentSize() {
		return totalPhysFragmentSize;
	}

	public long getPercentFragmented() {
		return percentFragmented;
	}
	
	public long getTotalFileSizeMB() {
		return totalFileSizeMB;
	}

	/**
	 * Lists the 15 stored statistics in declaration order.
	 */
	@Override
	public String toString() {
		return "DisorderInfo [numActiveLogicPagesInFile="
				+ numActiveLogicPagesInFile + ", totalNumPhysPagesInFile="
				+ totalNumPhysPagesInFile + ", totalFileSize=" + totalFileSize
				+ ", avgNumInOrderPages=" + avgNumInOrderPages
				+ ", numInOrderSequences=" + numInOrderSequences
				+ ", totalNumInOrderPages=" + totalNumInOrderPages
				+ ", percentOutOfOrder=" + percentOutOfOrder
				+ ", avgPhysHoleSize=" + avgPhysHoleSize + ", numPhysHoles="
				+ numPhysHoles + ", totalPhysHoleSize=" + totalPhysHoleSize
				+ ", percentUnused=" + percentUnused + ", avgPhysFragmentSize="
				+ avgPhysFragmentSize + ", numPhysFragments="
				+ numPhysFragments + ", totalPhysFragmentSize="
				+ totalPhysFragmentSize + ", percentFragmented="
				+ percentFragmented + "]";
	}

	void setNumActiveLogicPagesInFile(long numActiveLogicPagesInFile) {
		this.numActiveLogicPagesInFile = numActiveLogicPagesInFile;
	}

	void setTotalNumPhysPagesInFile(long totalNumPhysPagesInFile) {
		this.totalNumPhysPagesInFile = totalNumPhysPagesInFile;
	}

	void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
		// Recomputes the MB figure together with the byte count, so the two fields stay in step.
		this.totalFileSizeMB = computeFileSizeMB(this.totalFileSize);
	}
	
	void setAvgNumInOrderPages(long avgNumInOrderPages) {
		this.avgNumInOrderPages = avgNumInOrderPages;
	}

	void setNumInOrderSequences(long numInOrderSequences) {
		this.numInOrderSequences = numInOrderSequences;
	}

	void setTotalNumInOrderPages(long totalNumInOrderPages) {
		this.totalNumInOrderPages = totalNumInOrderPages;
	}

	void setPercentOutOfOrder(long percentOutOfOrder) {
		this.percentOutOfOrder = percentOutOfOrder;
	}

	void setAvgPhysHoleSize(long avgPhysHoleSize) {
		this.avgPhysHoleSize = avgPhysHoleSize;
	}

	void setNumPhysHoles(long numPhysHoles) {
		this.numPhysHoles = numPhysHoles;
	}

	void setTotalPhysHoleSize(long totalPhysHoleSize) {
		this.totalPhysHoleSize = totalPhysHoleSize;
	}

	void setPercentUnused(long percentUnused) {
		this.percentUnused = percentUnused;
	}

	void setAvgPhysFragmentSize(long avgPhysFragmentSize) {
		this.avgPhysFragmentSize = avgPhysFragmentSize;
	}

	void setNumPhysFragments(long numPhysFragments) {
		this.numPhysFragments = numPhysFragments;
	}

	void setTotalPhysFragmentSize(long totalPhysFragmentSize) {
		this.totalPhysFragmentSize = totalPhysFragmentSize;
	}

	void setPercentFragmented(long percentFragmented) {
		this.percentFragmented = percentFragmented;
	}
	
	/**
	 * Shifts the high half into bits 32 to 63 and adds the low half; with low in 0..0xFFFFFFFF, as
	 * getDUnsigned4 returns, the add never carries into the high half.
	 */
	private long assembleLong(long low, long high) {
		/* Low ints always clear the top 32 bits, so no need to mask. */
	    return (high << 32) + low;
	}
	

	/*------------ Externalizable Interface Methods -----------*/
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// readExternal consumes this byte before any field, so it must stay first.
		out.writeByte(VERSION);
		
		// totalFileSizeMB is not written; readExternal derives it again from totalFileSize.
		out.writeLong(this.numActiveLogicPagesInFile);
		out.writeLong(this.totalNumPhysPagesInFile);
		out.writeLong(this.totalFileSize);
		out.writeLong(this.avgNumInOrderPages);
		out.writeLong(this.numInOrderSequences);
		out.writeLong(this.totalNumInOrderPages);
		out.writeLong(this.percentOutOfOrder);
		out.writeLong(this.avgPhysHoleSize);
		out.writeLong(this.numPhysHoles);
		out.writeLong(this.totalPhysHoleSize);
		out.writeLong(this.percentUnused);
		out.writeLong(this.avgPhysFragmentSize);
		out.writeLong(this.numPhysFragments);
		out.writeLong(this.totalPhysFragmentSize);
		out.writeLong(this.percentFragmented);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Consumes the version byte so that the following readLong calls line up with the longs
		// writeExternal wrote.
		in.readByte();
		
		this.numActiveLogicPagesInFile = in.readLong();
		this.totalNumPhysPagesInFile = in.readLong();
		this.totalFileSize = in.readLong();
		this.avgNumInOrderPages = in.readLong();
		this.numInOrderSequences = in.readLong();
		this.totalNumInOrderPages = in.readLong();
		this.percentOutOfOrder = in.readLong();
		this.avgPhysHoleSize = in.readLong();
		this.numPhysHoles = in.readLong();
		this.totalPhysHoleSize = in.readLong();
		this.percentUnused = in.readLong();
		this.avgPhysFragmentSize = in.readLong();
		this.numPhysFragments = in.readLong();
		this.totalPhysFragmentSize = in.readLong();
		this.percentFragmented = in.readLong();
		
		// Restores the derived field, which is not part of the external form.
		this.totalFileSizeMB = computeFileSizeMB(this.totalFileSize);
	}

	/**
	 * Integer division rounds down, and any result below 1 becomes 1: 3,500,000 bytes gives 3,
	 * while 500,000 bytes, zero or a negative size all give 1.
	 */
	private long computeFileSizeMB(long totalBytes) {
		long megas = totalBytes / MB;
		return megas > 0 ? megas : 1;
	}
}
