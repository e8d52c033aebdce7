/*
 * Holds the export wizard's state: a DatabaseHelper and a StoredProcedureHelper built over the
 * same database, plus the output file, encoding and option flags. It also keeps the selected dump
 * tables and entities and the statuses gathered during the export. Values arrive through setters,
 * so any getter that reads a list or the file needs its setter called first.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

import com.altevio.psql.utilities.core.IDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class ExportSchemaWizardModel {
		
	private Display display;
	private DatabaseHelper databaseHelper;
	private StoredProcedureHelper spHelper;
	private File outFile;
	private boolean inDict;
	private String fileEncoding;
	private boolean showErrors;
	private boolean showWarnings;
	private List<String> dumpTableNames;
	private List<DatabaseEntity> selectedEntities;
	/**
	 * Starts empty and only grows: addErrorMessages appends to it, and getErrorList returns this
	 * same list rather than a copy.
	 */
	private List<StatusExt> errorList = new ArrayList<StatusExt>();

	public ExportSchemaWizardModel(Display display, IDatabase database) {
		this.display = display;	
		this.databaseHelper = new DatabaseHelper(database);
		this.spHelper = new StoredProcedureHelper(database);
	}
	
	public Display getDisplay() {
		return display;
	}
	
	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}
	
	public StoredProcedureHelper getSPHelper() {
		return spHelper;
	}	
	
	public File getOutFile() {
		return outFile;
	}

	public void setOutFile(File outFile) {
		this.outFile = outFile;
	}
	
	/**
	 * Needs setOutFile first. Every ".sql" in the name becomes ".log", so schema.sql gives
	 * schema.log in the same folder. A name without ".sql", such as schema.txt, gets ".log"
	 * appended and becomes schema.txt.log.
	 */
	public File getErrorLogFile() {
		File outFileFolder = this.outFile.getParentFile();
		String errorLogFileName = this.outFile.getName().replace(".sql", ".log");
		if (errorLogFileName.equals(this.outFile.getName())) {
			errorLogFileName = errorLogFileName + ".log";
		}
		return new File(outFileFolder, errorLogFileName);		
	}

	public String getFileEncoding() {
		return fileEncoding;
	}

	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}

	public boolean isInDict() {
		return inDict;
	}

	public void setInDict(boolean inDict) {
		this.inDict = inDict;
	}	
	
	public boolean isShowErrors() {
		return showErrors;
	}

	public void setShowErrors(boolean showErrors) {
		this.showErrors = showErrors;
	}

	public boolean isShowWarnings() {
		return showWarnings;
	}

	public void setShowWarnings(boolean showWarnings) {
		this.showWarnings = showWarnings;
	}

	public List<String> getDumpTableNames() {
		return dumpTableNames;
	}

	public void setDumpTableNames(List<String> dumpTableNames) {
		this.dumpTableNames = dumpTableNames;
	}
	
	public void setSelectedEntities(List<DatabaseEntity> selectedEntities) {
		this.selectedEntities = selectedEntities;
	}

	public List<DatabaseEntity> getSelectedEntities() {
		return selectedEntities;
	}

	/**
	 * Counts dumpTableNames, so setDumpTableNames must have been called first; the result is the
	 * number of table names, not of entities.
	 */
	public int getSelectedTablesCount() {
		return dumpTableNames.size();
	}

	public int getSelectedEntitiesCount() {
		return selectedEntities.size();
	}

	public List<StatusExt> getErrorList() {
		return errorList;
	}

	public void addErrorMessages(List<StatusExt> msgList) {
		errorList.addAll(msgList);		
	}

}
