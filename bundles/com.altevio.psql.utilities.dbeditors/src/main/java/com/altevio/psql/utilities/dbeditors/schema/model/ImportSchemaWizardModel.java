/*
 * Holds the import wizard's state: a DatabaseHelper over the chosen database, the input script
 * file, the error and warning display flags, and the statuses collected while importing.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

import com.altevio.psql.utilities.core.IDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class ImportSchemaWizardModel {
	
	private Display display;
	private DatabaseHelper databaseHelper;
	private File inFile;
	private boolean showErrors;
	private boolean showWarnings;
	/**
	 * Accumulates across addErrorMessages calls; getErrorList returns this live list.
	 */
	private List<StatusExt> errorList = new ArrayList<StatusExt>();

	public ImportSchemaWizardModel(Display display, IDatabase database) {
		this.display = display;	
		this.databaseHelper = new DatabaseHelper(database);
	}
	
	public Display getDisplay() {
		return display;
	}
	
	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}
	
	public File getInFile() {
		return inFile;
	}

	public void setInFile(File inFile) {
		this.inFile = inFile;
	}
	
	/**
	 * Requires setInFile first. The log file goes beside the input file and is named by the export
	 * model's rule, so import.sql gives import.log and import.txt gives import.txt.log.
	 */
	public File getErrorLogFile() {
		File inFileFolder = this.inFile.getParentFile();
		String errorLogFileName = this.inFile.getName().replace(".sql", ".log");
		if (errorLogFileName.equals(this.inFile.getName())) {
			errorLogFileName = errorLogFileName + ".log";
		}
		return new File(inFileFolder, errorLogFileName);		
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

	public List<StatusExt> getErrorList() {
		return errorList;
	}

	public void addErrorMessages(List<StatusExt> msgList) {
		errorList.addAll(msgList);		
	}

}
