/*
 * Runs one analysis of a file's disorder and records its outcome on an AnalyzeOpRecord. The
 * constructor stamps that record with the current time and the analysis type, and adds it to the
 * file model as the latest operation. analyze opens a cursor, writes the file's escaped URI as the
 * key, issues operation 66 with key 3, and reads sixteen unsigned 4-byte values from the data
 * buffer into a DisorderInfo. The record's status code carries the result. restartAnalyze replaces
 * the record and runs the analysis again.
 */
package com.altevio.psql.utilities.ui.defrag.model;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import pervasive.database.Database;
import pervasive.database.PsqlIOException;
import pervasive.database.PsqlInvalidObjectException;
import pervasive.database.PsqlOperationException;
import pervasive.database.SCursor;

public class FileAnalyzer {
	private static final int DEFRAG_OP = 66;
	private static final int ANALYZE_KEY = 3;
	
	private Database db;
	private DefragFileModel fileModel;
	private AnalyzeOpRecord opRecord;
	
	public FileAnalyzer(Database db, DefragFileModel file, int analyzeType) {
		this.db = db;
		this.fileModel = file;
		this.opRecord = new AnalyzeOpRecord(new Date(), analyzeType);
		file.addLatestOp(this.opRecord);
	}
	
	public DefragFileModel getFileModel() {
		return this.fileModel;
	}

	public synchronized boolean completedSuccessfully() {
		if ( opRecord.getStatusCode() == 0 ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPreAnalyzeType() {
		return opRecord.isPreAnalyzeOp();
	}

	public boolean isPostAnalyzeType() {
		return opRecord.isPostAnalyzeOp();
	}
	
	public boolean isUserAnalyzeType() {
		return opRecord.isUserAnalyzeOp();
	}
	
	public int getAnalyzeType() {
		return opRecord.getType();
	}
	
	public Database getDatabase() {
		return this.db;
	}

	public synchronized void analyze() {
		SCursor cursor = null;
		
		try {
			// The 1024-byte data buffer is larger than the 64 bytes that createDisorderInfo reads.
			cursor = db.createSCursor(1024);
			setCursorURI(cursor);
			executeDefragAnalyzeOp(cursor);
			
			// Status 0 is set before the results are read; if reading them throws, the Throwable
			// branch marks the results unknown instead.
			opRecord.setStatusCode(0);
			opRecord.setDisorderInfo(createDisorderInfo(cursor));
		} catch ( PsqlOperationException e ) {
			// A nonzero status from executeDefragAnalyzeOp arrives here and becomes the record's
			// status code.
			opRecord.setStatusCode(e.getErrorCode());
			return;
		} catch ( PsqlInvalidObjectException e ) {
			opRecord.setStatusCode(95);
			return;
		} catch ( Throwable err ) {
			// Any other failure leaves the results unknown
			opRecord.setResultsUnknown();
			return;
		} finally {
			// The finally block runs on every return path, so the end time is always stamped and
			// the cursor is always released.
			opRecord.setEndTime(new Date());
			if ( cursor != null ) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Swaps out the latest operation on the file model for a new record of the same type, then
	 * runs analyze; the monitor is reentrant, so that nested synchronized call does not block.
	 */
	public synchronized void restartAnalyze(Database db) {
		this.db = db;
		this.fileModel.removeLatestOp();
		int type = this.opRecord.getType(); 
		this.opRecord = new AnalyzeOpRecord(type);
		this.fileModel.addLatestOp(this.opRecord);
		analyze();
	}
	
	public synchronized void discard() {
		this.fileModel.removeLatestOp();
	}

	private DisorderInfo createDisorderInfo(SCursor cursor) {
		int dataOffset = 0;
		long[] analyzeData = new long[16];
		
		//Store the contents of the cursor in the analyzeData array.
		for ( int i = 0; i < analyzeData.length; i++ ) {
			// Offsets 0, 4, ..., 60 cover 64 bytes; unsigned reads keep every value between 0 and
			// 4294967295.
			analyzeData[i] = cursor.getDUnsigned4(dataOffset);
			dataOffset = dataOffset + 4;
		}
		
		return new DisorderInfo(analyzeData);
	}

	private void setCursorURI(SCursor cursor) {
		// Determine byte array representation of the file with escaped characters.
		String escFile = fileModel.getURI().toEscapedString();
		byte[] buffer = null;
		try {
			// Encodes the name with the charset that the cursor's database reports.
			buffer = escFile.getBytes(cursor.getDatabase().getCharsetName());
		} catch (UnsupportedEncodingException uee) {
			// This should never happen
		}
		
		// Write the escaped file name as the key
		cursor.setKBytes(0, buffer.length, buffer);
		cursor.setKeySize(buffer.length + 1);
	}

	private void executeDefragAnalyzeOp(SCursor cursor) throws PsqlOperationException {
		if (cursor == null) {
			return;
		}
		
		int status = 0;
		
		try {
			status = cursor.BTRV(DEFRAG_OP, ANALYZE_KEY);
		} catch (PsqlIOException ioe) {
			// Report the failure so the caller records the results as unknown.
			throw new RuntimeException(ioe);
		}
		
		if (status != 0) {
			throw new PsqlOperationException(DEFRAG_OP, status);
		}
	}
}
