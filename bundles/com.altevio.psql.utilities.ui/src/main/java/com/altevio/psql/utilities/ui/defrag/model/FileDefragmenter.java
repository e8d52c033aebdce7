/*
 * Drives a defragmentation of one file through operation 66 on a 32-byte cursor, using key 0 to
 * start it, key 1 to poll progress and key 2 to cancel it. The constructor either adopts an
 * existing DefragOpRecord, flagged as restored, or creates a new record and adds it to the file
 * model. After startDefrag, callers poll updateProgress, which decodes the cursor's data into a
 * DefragProgress for both the record and the file model. endDefrag or close releases the cursor;
 * after that, updateProgress, cancelDefrag and executeDefragOp do nothing. Instances compare equal
 * by file URI.
 */
package com.altevio.psql.utilities.ui.defrag.model;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import pervasive.database.DBURI;
import pervasive.database.Database;
import pervasive.database.PsqlIOException;
import pervasive.database.PsqlInvalidObjectException;
import pervasive.database.PsqlOperationException;
import pervasive.database.SCursor;

public class FileDefragmenter {
	/** The file already exists. */
	private static final int B_FILE_ALREADY_EXISTS = 59;
	
	private static final int DEFRAG_OP = 66;
	private static final int START_KEY = 0;
	private static final int PROGRESS_KEY = 1;
	private static final int CANCEL_KEY = 2;
	
	private static final int PROGRESS_DATA_BUFFER_LEN = 32;
	
	private Database db;
	private DefragFileModel fileModel;
	private DBURI uri;
	private DefragOpRecord opRecord;
	private SCursor cursor;
	private boolean restored;
	
	public FileDefragmenter(Database db, DefragFileModel fileModel) {
		this(db, fileModel, null);
	}
	
	/**
	 * A record that is passed in is not added to the file model again, and restored changes how
	 * updateProgress treats a job that has not started.
	 */
	public FileDefragmenter(Database db, DefragFileModel fileModel, DefragOpRecord opRecord) {
		this.db = db;
		this.fileModel = fileModel;
		if ( opRecord != null ) {
			this.opRecord = opRecord;
			this.restored = true;
		} else {
			this.opRecord = new DefragOpRecord();
			this.fileModel.addLatestOp(this.opRecord);
		}
		this.uri = fileModel.getURI();
		this.cursor = db.createSCursor(FileDefragmenter.PROGRESS_DATA_BUFFER_LEN);
		setCursorURI();
	}
	
	public DefragFileModel getFileModel() {
		return this.fileModel;
	}
	
	public DefragOpRecord getOpRecord() {
		return this.opRecord;
	}
	
	public Database getDatabase() {
		return this.db;
	}
	
	public DBURI getURI() {
		return this.uri;
	}
	
	public synchronized void close() {
		if ( this.cursor != null ) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	public synchronized boolean defragCompletedSuccessfully() {
		return opRecord.isCompletedSuccessfully();
	}
	
	public synchronized boolean isFinished() {
		return this.opRecord.isFinished();
	}

	/**
	 * Opens a fresh cursor on the new database, clears the shown progress, replaces the latest
	 * record with a new non-restored one, and starts again.
	 */
	public synchronized void restartDefrag(Database db) throws PsqlOperationException {
		this.db = db;
		this.cursor = db.createSCursor(FileDefragmenter.PROGRESS_DATA_BUFFER_LEN);
		setCursorURI();
		this.fileModel.setProgress(null);
		this.fileModel.removeLatestOp();
		this.restored = false;
		this.opRecord = new DefragOpRecord();
		this.fileModel.addLatestOp(this.opRecord);
		startDefrag();
	}
	
	/**
	 * On failure the status code and a failed progress are published before the exception is
	 * rethrown; on success the record enters its progress state and is polled once.
	 */
	public synchronized void startDefrag() throws PsqlOperationException {
		DefragProgress failedProgress; 
		try {
			executeDefragStart();
			this.opRecord.setProgressState();
		} catch ( PsqlOperationException e ) {
			// Record the failure, then pass the exception on to the caller.
			failedProgress = DefragProgress.createFailedProgess(e.getErrorCode());
			this.opRecord.setStatusCode(e.getErrorCode());
			this.fileModel.setProgress(failedProgress);
			throw e;
		}
		
		updateProgress();
	}
	
	/**
	 * Returns without effect once the cursor has been released, or while the record is canceling
	 * or canceled.
	 */
	public synchronized void updateProgress() {
		if (cursor == null) {
			return;
		}
		
		DefragProgress progress = null;
		
		if (this.opRecord.isCanceling() || this.opRecord.isCanceled() ) {
			// Don't update the progress while canceling or canceled.
			return;
		}
		
		try {
			executeDefragOp(PROGRESS_KEY);
			// The fields fill the buffer exactly: three 2-byte values at 0 to 5, two single bytes
			// at 6 and 7, two 4-byte ints at 8 to 15 and two 8-byte values at 16 to 31, which is
			// 32 bytes.
			progress = new DefragProgress(cursor.getDUnsigned2(0),
										  cursor.getDUnsigned2(2),
										  cursor.getDUnsigned2(4),
										  cursor.getDUnsigned1(6),
										  cursor.getDUnsigned1(7),
										  cursor.getDInt4(8),
										  cursor.getDInt4(12),
										  cursor.getDInt8(16),
										  cursor.getDInt8(24));
			
			// Store the latest update in the operation record
			this.opRecord.updateOpProgress(progress);

			// A progress that carries an end time clears the file model's progress display.
			if ( progress.getEndTime() != null ) {
				this.fileModel.setProgress(null);
			} else {
				this.fileModel.setProgress(progress);
			}
			
			if ( progress.isNotStarted() ) {
				// A restored record whose job reports that it has not started is marked with
				// results unknown.
				if ( this.restored ) {
					this.opRecord.setResultsUnknown();
				}
			}
			
		} catch ( PsqlOperationException e ) {
			// A failed poll stamps the end time; endDefrag keeps that time instead of overwriting
			// it.
			this.opRecord.setStatusCode(e.getErrorCode());
			this.opRecord.setEndTime(new Date());
		}
	}
	
	public synchronized void cancelDefrag() throws PsqlOperationException {
		executeDefragOp(CANCEL_KEY);
	}

	public synchronized void endDefrag() {
		if ( this.cursor == null ) {
			return;
		}
		// Runs only while the cursor is open, so a second call after the cursor is released
		// returns at once.
		this.opRecord.setEndingState();
		if ( this.opRecord.getEndTime() == null ) {
			this.opRecord.setEndTime(new Date());
		}
		// Release the cursor now that the operation is over
		if ( this.cursor != null ) {
			this.cursor.close();
			this.cursor = null;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null ||
				obj instanceof FileDefragmenter == false) {
			return false;
		}
		
		// Compares the URI alone, so defragmenters for the same file are equal whatever their
		// database or record.
		return ((FileDefragmenter)obj).uri.equals(this.uri);
	}
	
	@Override
	public int hashCode() {
		return this.uri.hashCode();
	}
	
	private void setCursorURI() {
		// Determine byte array representation of the file with escaped characters.
		String escFile = uri.toEscapedString();
		byte[] buffer = null;
		try {
			buffer = escFile.getBytes(cursor.getDatabase().getCharsetName());
		} catch (UnsupportedEncodingException uee) {
			// This should never happen
		}

		// Write the escaped file name as the key
		cursor.setKBytes(0, buffer.length, buffer);
		cursor.setKeySize(buffer.length + 1);
	}

	private void executeDefragStart() throws PsqlOperationException {
		try {
			executeDefragOp(START_KEY);
		} catch ( PsqlOperationException e ) {
			// A "file already exists" status is tolerated; anything else is rethrown.
			if ( e.getErrorCode() != B_FILE_ALREADY_EXISTS) {
				// Status 59 counts as success, so startDefrag goes on to its progress state and
				// polls.
				throw e;
			}
		}
	}
	
	private void executeDefragOp(int key) throws PsqlOperationException {
		int result = 0;
		
		if (cursor == null) {
			return;
		}
		
		// The key is rewritten before every call, so each operation is issued against this file's
		// URI.
		setCursorURI();
		try {
			result = cursor.BTRV(DEFRAG_OP, key);
		} catch (PsqlIOException ioe) {
			// An I/O failure takes its own error code and an invalid object takes status 95; every
			// nonzero result is raised as a PsqlOperationException.
			result = ioe.getErrorCode();
		} catch (PsqlInvalidObjectException ioe) {
			result = 95;
		}
		
		if (result != 0) {
			throw new PsqlOperationException(DEFRAG_OP, result);
		}
	}
}
